/*
 * Reads per-user shell folder paths from the registry and the Windows directory through the native
 * Win32 helpers, derives a Program Files path from the drive letter, and copies single files.
 * InstallDlg uses these helpers during installation, and main is a standalone run that prints the
 * paths and creates a test shortcut. Every method that reaches Win32 needs loadLibrary to have run
 * first.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Windowsのシェル機能を使う例。
 */
public class Install {
    /**
     * デスクトップのパスを求める
     */
    public static String getDesktopPath() {
        // SHELL_FOLDERS under HKEY_CURRENT_USER holds one value per folder; this reads "Desktop",
        // and Win32.getRegistry returns null when the native side gives no data.
        return Win32.getRegistry(
                Win32.HKEY_CURRENT_USER, SHELL_FOLDERS, "Desktop");
    }

    /**
     * プログラムのパスを求める
     */
    public static String getProgramsPath() {
        return Win32.getRegistry(
                Win32.HKEY_CURRENT_USER, SHELL_FOLDERS, "Programs");
    }

    /**
     * スタートアップのパスを求める
     */
    public static String getStartupPath() {
        return Win32.getRegistry(
                Win32.HKEY_CURRENT_USER, SHELL_FOLDERS, "Startup");
    }

    /**
     * プログラムファイルのパスを求める
     */
    public static String getProgramFilesPath() {
        String windows = Win32.getWindowsDir();
        String path = "C:";
        // Example: "C:\WINDOWS" gives "C:" + separator + "Program Files" = "C:\Program Files";
        // without a colon in second position the result stays the bare "C:".
        if (windows.charAt(1) == ':') {
            // ドライブ名が取れた場合だけ
            path = windows.substring(0, 2)
                    + File.separator + "Program Files";
        }
        return path;
    }

    /**
     * DLLをロード
     */
    public static void loadLibrary() {
        try {
            // The Win32 methods are native, so this library must be loaded before any of them
            // runs.
            System.loadLibrary("win32jni");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ファイルをコピー
     * @param src  コピー元
     * @param dest コピー先
     */
    public static void copyFile(String src, String dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        // Opening the source first makes a missing source throw before the destination is created
        // or truncated.
        try {
            in = new FileInputStream(src);
            // コピー先を開くと中身が消えるので、同じファイルへはコピーしない
            if (new File(src).getCanonicalFile().equals(new File(dest).getCanonicalFile())) {
                // Returning here still runs the finally block, which closes the already opened
                // input.
                return;
            }
            out = new FileOutputStream(dest);
            byte[] data = new byte[32768];
            int size;
            // read returns -1 at end of stream; the fixed 32768-byte buffer keeps memory use the
            // same for any file size.
            while ((size = in.read(data)) > 0) {
                out.write(data, 0, size);
            }
            out.flush();
        } finally {
            // Close errors are swallowed so the output stream is still closed and an exception
            // from the copy itself is not replaced.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 起動メソッド
     */
    public static void main(String[] args) {
        try {
            loadLibrary();
            String windows = Win32.getWindowsDir();
            System.out.println("windows = " + windows);
            String files = getProgramFilesPath();
            System.out.println("program files = " + files);
            
            String desktopDir = getDesktopPath();
            String programsDir = getProgramsPath();
            System.out.println("desktop = " + desktopDir);
            System.out.println("programs = " + programsDir);
            System.out.println("startup = " + getStartupPath());
            String link = desktopDir + File.separator + "test.lnk";
            // Shortcut target is the Programs folder, working directory the desktop, link file
            // test.lnk on the desktop, argument "-e" in quotes.
            Win32.createShortCut(programsDir, desktopDir, link, "\"-e\"");
        } catch (Exception e) {
                e.printStackTrace();
        }
    }

    /** Shell FoldersのレジストリKey */
    public static final String SHELL_FOLDERS =
                "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\" +
                "Shell Folders";
}
