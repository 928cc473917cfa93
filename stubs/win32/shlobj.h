/*
 * Stand-in for Windows, written for this project: declares the part of COM and the shell that
 * win32jni.cpp uses to make a shortcut (CoCreateInstance, IShellLinkA, IPersistFile).
 * win32.cpp beside this file implements it.
 */
#ifndef STUB_SHLOBJ_H
#define STUB_SHLOBJ_H

#include <windows.h>

struct GUID {
    DWORD data1;
    unsigned short data2, data3;
    BYTE data4[8];
};
typedef GUID IID;
typedef GUID CLSID;
typedef const IID &REFIID;
typedef const CLSID &REFCLSID;
typedef const WCHAR *LPCOLESTR;

#define S_OK ((HRESULT) 0)
#define E_FAIL ((HRESULT) 0x80004005)
#define E_NOINTERFACE ((HRESULT) 0x80004002)
#define SUCCEEDED(hr) ((HRESULT) (hr) >= 0)
#define CLSCTX_INPROC_SERVER 1

extern const CLSID CLSID_ShellLink;
extern const IID IID_IShellLinkA;
extern const IID IID_IPersistFile;

struct IUnknown {
    virtual HRESULT QueryInterface(REFIID iid, LPVOID *object) = 0;
    virtual ULONG Release() = 0;
};

struct IShellLinkA : IUnknown {
    virtual HRESULT SetPath(LPCSTR path) = 0;
    virtual HRESULT SetWorkingDirectory(LPCSTR dir) = 0;
    virtual HRESULT SetArguments(LPCSTR args) = 0;
};

struct IPersistFile : IUnknown {
    virtual HRESULT Save(LPCOLESTR fileName, BOOL remember) = 0;
};

HRESULT CoInitialize(LPVOID reserved);
void CoUninitialize();
HRESULT CoCreateInstance(REFCLSID clsid, IUnknown *outer, DWORD context, REFIID iid,
        LPVOID *object);

#endif
