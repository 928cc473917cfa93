/*
 * Stand-in for Windows, written for this project: declares the part of the Windows API that
 * win32jni.cpp uses (the Windows folder, the registry and text conversion), so that the library
 * builds and runs on Linux. win32.cpp beside this file implements it.
 */
#ifndef STUB_WINDOWS_H
#define STUB_WINDOWS_H

#include <cstddef>
#include <cstdint>

typedef int BOOL;
typedef unsigned char BYTE;
typedef uint32_t DWORD;
typedef int32_t LONG;
typedef uint32_t ULONG;
typedef unsigned int UINT;
typedef LONG HRESULT;
typedef DWORD REGSAM;
typedef wchar_t WCHAR;
typedef char *LPSTR;
typedef const char *LPCSTR;
typedef WCHAR *LPWSTR;
typedef BYTE *LPBYTE;
typedef DWORD *LPDWORD;
typedef void *LPVOID;
typedef struct SECURITY_ATTRIBUTES *LPSECURITY_ATTRIBUTES;
typedef struct HKEY__ *HKEY;
typedef HKEY *PHKEY;

#define TRUE 1
#define MAX_PATH 260
#define CP_ACP 0

#define HKEY_CLASSES_ROOT ((HKEY) (uintptr_t) 0x80000000)
#define HKEY_CURRENT_USER ((HKEY) (uintptr_t) 0x80000001)
#define HKEY_LOCAL_MACHINE ((HKEY) (uintptr_t) 0x80000002)
#define HKEY_USERS ((HKEY) (uintptr_t) 0x80000003)
#define HKEY_PERFORMANCE_DATA ((HKEY) (uintptr_t) 0x80000004)
#define HKEY_CURRENT_CONFIG ((HKEY) (uintptr_t) 0x80000005)
#define HKEY_DYN_DATA ((HKEY) (uintptr_t) 0x80000006)

#define ERROR_SUCCESS 0L
#define ERROR_FILE_NOT_FOUND 2L
#define ERROR_ACCESS_DENIED 5L
#define ERROR_INVALID_PARAMETER 87L
#define ERROR_MORE_DATA 234L
#define KEY_READ 0x20019
#define KEY_WRITE 0x20006
#define REG_OPTION_NON_VOLATILE 0
#define REG_SZ 1

UINT GetWindowsDirectoryA(LPSTR buffer, UINT size);
LONG RegOpenKeyExA(HKEY key, LPCSTR subKey, DWORD options, REGSAM access, PHKEY result);
LONG RegCreateKeyExA(HKEY key, LPCSTR subKey, DWORD reserved, LPSTR keyClass, DWORD options,
        REGSAM access, LPSECURITY_ATTRIBUTES security, PHKEY result, LPDWORD disposition);
LONG RegQueryValueExA(HKEY key, LPCSTR valueName, LPDWORD reserved, LPDWORD type,
        LPBYTE data, LPDWORD dataSize);
LONG RegSetValueExA(HKEY key, LPCSTR valueName, DWORD reserved, DWORD type,
        const BYTE *data, DWORD dataSize);
LONG RegCloseKey(HKEY key);
int MultiByteToWideChar(UINT codePage, DWORD flags, LPCSTR text, int textSize,
        LPWSTR wideText, int wideSize);

#endif
