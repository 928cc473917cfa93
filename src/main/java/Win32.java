/**
 * Win32メソッドを集めたクラス。
 */
public class Win32 {
    /**
     * WINDOWSディレクトリを取得する
     */
    public static final String getWindowsDir() {
        // The native code returns raw bytes, which are decoded with the platform default charset.
        byte[] data = getWindowsDirImpl();
        return new String(data);
    }

    /**
     * レジストリから値を読み込む
     */
    public static final String getRegistry(
            int rootKey, String subKey, String valueName) {
        // Key and value names are encoded with the platform default charset before crossing into
        // native code.
        byte[] data = getRegistryImpl(
                rootKey, subKey.getBytes(), valueName.getBytes());
        // A null result from the native side is passed on as null, so callers such as
        // Install.getDesktopPath can receive null.
        if (data == null) {
            return null;
        }
        // 文字列に変換
        return new String(data);
    }
    
    /**
     * レジストリに値を格納する
     */
    public static final void setRegistry(
            int rootKey, String subKey, String valueName, String value) {
        // All three strings are encoded with the default charset; calling getBytes on a null
        // argument throws NullPointerException before native code runs.
        setRegistryImpl(
                rootKey, subKey.getBytes(), valueName.getBytes(),
                value.getBytes());
    }

    /**
     * ショートカットを作成する。
     * @param targetPath ショートカット実行ファイル
     * @param currentDir 作業ディレクトリ
     * @param linkPath ショートカットを作るパス
     * @param args 引数
     */
    public static final void createShortCut(String targetPath,
            String currentDir, String linkPath, String args) {
        // Each of the four strings is converted with getBytes, so none may be null;
        // SetupInfo.getShortCuts supplies "" when an entry has no parameters.
        createShortCutImpl(targetPath.getBytes(), currentDir.getBytes(),
                linkPath.getBytes(), args.getBytes());
    }

    /** Windowsフォルダを取得する */
    private static final native byte[] getWindowsDirImpl();

    /** レジストリから値を読み込む */
    private static final native byte[] getRegistryImpl(int rootKey,
                                        byte[] subKey, byte[] valueName);

    /** レジストリに値を格納する */
    private static final native void setRegistryImpl(int rootKey,
                        byte[] subKey, byte[] valueName, byte[] value);

    /** ショートカットを作成する */
    private static final native void createShortCutImpl(
            byte[] targetPath,
            byte[] currentDir,
            byte[] linkPath,
            byte[] arg);

    /** HKEY_CLASSES_ROOT */
    public static final int HKEY_CLASSES_ROOT = 0;
    /** HKEY_CURRENT_USER */
    public static final int HKEY_CURRENT_USER = 1;
    /** HKEY_LOCAL_MACHINE */
    public static final int HKEY_LOCAL_MACHINE = 2;
    /** HKEY_USERS */
    public static final int HKEY_USERS = 3;
    /** HKEY_PERFORMANCE_DATA */
    public static final int HKEY_PERFORMANCE_DATA = 4;
    /** HKEY_CURRENT_CONFIG */
    public static final int HKEY_CURRENT_CONFIG = 5;
    /** HKEY_DYN_DATA */
    public static final int HKEY_DYN_DATA = 6;
}
