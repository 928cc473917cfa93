/*
 * Stand-in for Windows, written for this project: the Windows folder, the registry and shell
 * links that win32jni.cpp calls, kept under one state folder so that the library runs on Linux.
 * The state folder is $WIN32_STUB, or ~/.win32-stub when it isn't set. A registry key is the
 * folder <state>/registry/<root key>/<subkey>, a value the file holding its data, and a shortcut
 * a text file with one line each for the target, the working folder and the arguments.
 */
#include <windows.h>
#include <shlobj.h>
#include <cstdlib>
#include <cstring>
#include <fstream>
#include <sstream>
#include <string>
#include <sys/stat.h>

/** An open key: its folder */
struct HKEY__ {
    std::string path;
};

/** Folder names of the root keys, in the order of their handles */
static const char *ROOT_NAMES[] = {
    "HKEY_CLASSES_ROOT", "HKEY_CURRENT_USER", "HKEY_LOCAL_MACHINE", "HKEY_USERS",
    "HKEY_PERFORMANCE_DATA", "HKEY_CURRENT_CONFIG", "HKEY_DYN_DATA"
};

/** Whether a folder is there */
static bool isFolder(const std::string &path) {
    struct stat info;
    return stat(path.c_str(), &info) == 0 && S_ISDIR(info.st_mode);
}

/** Makes a folder and its parents; false when it isn't there afterwards */
static bool makeFolders(const std::string &path) {
    for (size_t i = 1; i <= path.size(); ++i) {
        if (i == path.size() || path[i] == '/') {
            mkdir(path.substr(0, i).c_str(), 0777);
        }
    }
    return isFolder(path);
}

/**
 * The state folder. On first use, as Windows does for a new user, it makes the Desktop,
 * Programs and Startup folders and names them under Shell Folders.
 */
static std::string stateFolder() {
    const char *env = getenv("WIN32_STUB");
    const char *home = getenv("HOME");
    std::string state = env ? env : std::string(home ? home : ".") + "/.win32-stub";
    if (!isFolder(state + "/registry") && makeFolders(state + "/registry")) {
        HKEY key;
        RegCreateKeyExA(HKEY_CURRENT_USER,
                "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders",
                0, NULL, REG_OPTION_NON_VOLATILE, KEY_WRITE, NULL, &key, NULL);
        const char *names[] = { "Desktop", "Programs", "Startup" };
        for (const char *name : names) {
            std::string path = state + "/" + name;
            makeFolders(path);
            RegSetValueExA(key, name, 0, REG_SZ, (const BYTE *) path.c_str(),
                    (DWORD) path.size() + 1);
        }
        RegCloseKey(key);
    }
    return state;
}

/** The folder of a subkey under an open or root key */
static std::string keyFolder(HKEY key, LPCSTR subKey) {
    uintptr_t root = (uintptr_t) key - (uintptr_t) HKEY_CLASSES_ROOT;
    std::string path = root < 7 ? stateFolder() + "/registry/" + ROOT_NAMES[root] : key->path;
    std::string sub = subKey ? subKey : "";
    for (size_t i = 0; i < sub.size(); ++i) {
        if (sub[i] == '\\') {
            sub[i] = '/';
        }
    }
    return sub.empty() ? path : path + "/" + sub;
}

UINT GetWindowsDirectoryA(LPSTR buffer, UINT size) {
    const char *windir = getenv("WINDIR");
    std::string dir = windir ? windir : "C:\\WINDOWS";
    if (dir.size() >= size) {
        return (UINT) dir.size() + 1;
    }
    strcpy(buffer, dir.c_str());
    return (UINT) dir.size();
}

LONG RegOpenKeyExA(HKEY key, LPCSTR subKey, DWORD, REGSAM, PHKEY result) {
    std::string path = keyFolder(key, subKey);
    if (!isFolder(path)) {
        return ERROR_FILE_NOT_FOUND;
    }
    *result = new HKEY__ { path };
    return ERROR_SUCCESS;
}

LONG RegCreateKeyExA(HKEY key, LPCSTR subKey, DWORD, LPSTR, DWORD, REGSAM,
        LPSECURITY_ATTRIBUTES, PHKEY result, LPDWORD) {
    std::string path = keyFolder(key, subKey);
    if (!makeFolders(path)) {
        return ERROR_ACCESS_DENIED;
    }
    *result = new HKEY__ { path };
    return ERROR_SUCCESS;
}

LONG RegQueryValueExA(HKEY key, LPCSTR valueName, LPDWORD, LPDWORD type,
        LPBYTE data, LPDWORD dataSize) {
    std::ifstream in((key->path + "/" + valueName).c_str(), std::ios::binary);
    if (!in) {
        return ERROR_FILE_NOT_FOUND;
    }
    std::ostringstream value;
    value << in.rdbuf();
    std::string stored = value.str();
    // The stand-in keeps only REG_SZ values (see RegSetValueExA).
    if (type) {
        *type = REG_SZ;
    }
    DWORD room = dataSize ? *dataSize : 0;
    if (dataSize) {
        *dataSize = (DWORD) stored.size();
    }
    if (data) {
        if (stored.size() > room) {
            return ERROR_MORE_DATA;
        }
        memcpy(data, stored.data(), stored.size());
    }
    return ERROR_SUCCESS;
}

LONG RegSetValueExA(HKEY key, LPCSTR valueName, DWORD, DWORD type,
        const BYTE *data, DWORD dataSize) {
    if (type != REG_SZ) {
        return ERROR_INVALID_PARAMETER;
    }
    std::ofstream out((key->path + "/" + valueName).c_str(), std::ios::binary);
    out.write((const char *) data, dataSize);
    return out ? ERROR_SUCCESS : ERROR_ACCESS_DENIED;
}

LONG RegCloseKey(HKEY key) {
    delete key;
    return ERROR_SUCCESS;
}

/** Decodes UTF-8 text, the ANSI code page here, to wide characters */
int MultiByteToWideChar(UINT, DWORD, LPCSTR text, int textSize, LPWSTR wideText,
        int wideSize) {
    // A size of -1 takes the text up to and with its terminating zero.
    std::string in = textSize < 0 ? std::string(text, strlen(text) + 1)
            : std::string(text, textSize);
    std::wstring out;
    for (size_t i = 0; i < in.size(); ++i) {
        unsigned char c = in[i];
        int more = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
        wchar_t ch = more ? c & (0x3F >> more) : c;
        for (; more > 0 && i + 1 < in.size(); --more) {
            ch = (ch << 6) | (in[++i] & 0x3F);
        }
        out += ch;
    }
    if (wideSize == 0) {
        return (int) out.size();
    }
    if ((int) out.size() > wideSize) {
        return 0;
    }
    wmemcpy(wideText, out.data(), out.size());
    return (int) out.size();
}

/** Encodes wide characters back to UTF-8, for file names */
static std::string toUtf8(LPCOLESTR wideText) {
    std::string out;
    for (; *wideText; ++wideText) {
        uint32_t ch = (uint32_t) *wideText;
        int more = ch >= 0x10000 ? 3 : ch >= 0x800 ? 2 : ch >= 0x80 ? 1 : 0;
        out += (char) (more ? (0xFF00 >> (more + 1)) | (ch >> (6 * more)) : ch);
        while (more-- > 0) {
            out += (char) (0x80 | ((ch >> (6 * more)) & 0x3F));
        }
    }
    return out;
}

const CLSID CLSID_ShellLink = { 0x00021401, 0, 0, { 0xC0, 0, 0, 0, 0, 0, 0, 0x46 } };
const IID IID_IShellLinkA = { 0x000214EE, 0, 0, { 0xC0, 0, 0, 0, 0, 0, 0, 0x46 } };
const IID IID_IPersistFile = { 0x0000010B, 0, 0, { 0xC0, 0, 0, 0, 0, 0, 0, 0x46 } };

/** A shell link that Save writes as a text file */
class ShellLink final : public IShellLinkA, public IPersistFile {
public:
    HRESULT QueryInterface(REFIID iid, LPVOID *object) {
        if (!memcmp(&iid, &IID_IShellLinkA, sizeof(IID))) {
            *object = static_cast<IShellLinkA *>(this);
        } else if (!memcmp(&iid, &IID_IPersistFile, sizeof(IID))) {
            *object = static_cast<IPersistFile *>(this);
        } else {
            *object = NULL;
            return E_NOINTERFACE;
        }
        ++references;
        return S_OK;
    }

    ULONG Release() {
        ULONG left = --references;
        if (left == 0) {
            delete this;
        }
        return left;
    }

    HRESULT SetPath(LPCSTR path) {
        target = path;
        return S_OK;
    }

    HRESULT SetWorkingDirectory(LPCSTR dir) {
        workingDir = dir;
        return S_OK;
    }

    HRESULT SetArguments(LPCSTR args) {
        arguments = args;
        return S_OK;
    }

    /** Fails when the link's folder isn't there */
    HRESULT Save(LPCOLESTR fileName, BOOL) {
        std::ofstream out(toUtf8(fileName).c_str());
        out << target << '\n' << workingDir << '\n' << arguments << '\n';
        return out ? S_OK : E_FAIL;
    }

private:
    ULONG references = 1;
    std::string target, workingDir, arguments;
};

HRESULT CoInitialize(LPVOID) {
    return S_OK;
}

void CoUninitialize() {
}

HRESULT CoCreateInstance(REFCLSID clsid, IUnknown *, DWORD, REFIID iid, LPVOID *object) {
    if (memcmp(&clsid, &CLSID_ShellLink, sizeof(CLSID))) {
        *object = NULL;
        return E_NOINTERFACE;
    }
    ShellLink *link = new ShellLink();
    HRESULT result = link->QueryInterface(iid, object);
    link->Release();
    return result;
}
