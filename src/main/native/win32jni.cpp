/**
 * Win32クラスのネイティブメソッド。
 */
#include <windows.h>
#include <shlobj.h>
#include <string>
#include "Win32.h"

/** Win32.javaのルートキー番号(0から6)に対応するキー */
static const HKEY ROOT_KEYS[] = {
    HKEY_CLASSES_ROOT, HKEY_CURRENT_USER, HKEY_LOCAL_MACHINE, HKEY_USERS,
    HKEY_PERFORMANCE_DATA, HKEY_CURRENT_CONFIG, HKEY_DYN_DATA
};

/**
 * バイト配列をNUL終端の文字列にする
 */
static std::string toString(JNIEnv *env, jbyteArray array) {
    // The arrays from Java carry no terminating zero; std::string adds one for c_str().
    std::string str(env->GetArrayLength(array), '\0');
    env->GetByteArrayRegion(array, 0, (jsize) str.size(), (jbyte *) &str[0]);
    return str;
}

/**
 * バイト列をバイト配列にする
 */
static jbyteArray toByteArray(JNIEnv *env, const char *data, jsize size) {
    jbyteArray array = env->NewByteArray(size);
    env->SetByteArrayRegion(array, 0, size, (const jbyte *) data);
    return array;
}

/**
 * WINDOWSディレクトリを取得する
 */
JNIEXPORT jbyteArray JNICALL Java_Win32_getWindowsDirImpl(JNIEnv *env, jclass) {
    char dir[MAX_PATH];
    UINT size = GetWindowsDirectoryA(dir, MAX_PATH);
    return toByteArray(env, dir, size < MAX_PATH ? size : 0);
}

/**
 * レジストリから値を読み込む。キーか値がなければnullを返す
 */
JNIEXPORT jbyteArray JNICALL Java_Win32_getRegistryImpl(JNIEnv *env, jclass,
        jint rootKey, jbyteArray subKey, jbyteArray valueName) {
    HKEY key;
    if (RegOpenKeyExA(ROOT_KEYS[rootKey], toString(env, subKey).c_str(), 0, KEY_READ, &key)
            != ERROR_SUCCESS) {
        return NULL;
    }
    // 大きさを聞いてから読む
    std::string name = toString(env, valueName);
    DWORD type;
    DWORD size = 0;
    LONG result = RegQueryValueExA(key, name.c_str(), NULL, &type, NULL, &size);
    std::string data(size, '\0');
    if (result == ERROR_SUCCESS && size > 0) {
        result = RegQueryValueExA(key, name.c_str(), NULL, &type, (LPBYTE) &data[0], &size);
    }
    RegCloseKey(key);
    if (result != ERROR_SUCCESS) {
        return NULL;
    }
    // 終端のNULは返さない
    if (size > 0 && data[size - 1] == '\0') {
        --size;
    }
    return toByteArray(env, data.data(), (jsize) size);
}

/**
 * レジストリに値を格納する。キーがなければ作る
 */
JNIEXPORT void JNICALL Java_Win32_setRegistryImpl(JNIEnv *env, jclass,
        jint rootKey, jbyteArray subKey, jbyteArray valueName, jbyteArray value) {
    HKEY key;
    if (RegCreateKeyExA(ROOT_KEYS[rootKey], toString(env, subKey).c_str(), 0, NULL,
            REG_OPTION_NON_VOLATILE, KEY_WRITE, NULL, &key, NULL) != ERROR_SUCCESS) {
        return;
    }
    // REG_SZは終端のNULまで書く
    std::string data = toString(env, value);
    RegSetValueExA(key, toString(env, valueName).c_str(), 0, REG_SZ,
            (const BYTE *) data.c_str(), (DWORD) data.size() + 1);
    RegCloseKey(key);
}

/**
 * ショートカットを作成する
 */
JNIEXPORT void JNICALL Java_Win32_createShortCutImpl(JNIEnv *env, jclass,
        jbyteArray targetPath, jbyteArray currentDir, jbyteArray linkPath, jbyteArray arg) {
    HRESULT init = CoInitialize(NULL);
    IShellLinkA *link;
    if (SUCCEEDED(CoCreateInstance(CLSID_ShellLink, NULL, CLSCTX_INPROC_SERVER,
            IID_IShellLinkA, (LPVOID *) &link))) {
        link->SetPath(toString(env, targetPath).c_str());
        link->SetWorkingDirectory(toString(env, currentDir).c_str());
        link->SetArguments(toString(env, arg).c_str());
        IPersistFile *file;
        if (SUCCEEDED(link->QueryInterface(IID_IPersistFile, (LPVOID *) &file))) {
            // IPersistFileはワイド文字のパスを取る
            WCHAR path[MAX_PATH];
            if (MultiByteToWideChar(CP_ACP, 0, toString(env, linkPath).c_str(), -1,
                    path, MAX_PATH) > 0) {
                file->Save(path, TRUE);
            }
            file->Release();
        }
        link->Release();
    }
    if (SUCCEEDED(init)) {
        CoUninitialize();
    }
}
