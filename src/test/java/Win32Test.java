/*
 * Exercises the native Win32 calls after loading the library once. Registry values are written
 * under a dedicated test key and read back, and the Windows directory, set through WINDIR,
 * determines the Program Files path.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Win32のネイティブ呼び出しのテスト。
 */
public class Win32Test {
    /** テスト用のキー */
    private static final String KEY = "Software\\InstallerTest";

    /**
     * DLLをロード
     */
    @BeforeAll
    static void loadLibrary() {
        Install.loadLibrary();
    }

    /**
     * setRegistryで書いた値をgetRegistryで読み戻す。ない値、ないキー、別のルートキーはnull
     */
    @Test
    void registryReadsBackWhatWasSet() {
        Win32.setRegistry(Win32.HKEY_LOCAL_MACHINE, KEY, "Folder", "C:\\Test Dir");
        assertEquals("C:\\Test Dir", Win32.getRegistry(Win32.HKEY_LOCAL_MACHINE, KEY, "Folder"));
        assertNull(Win32.getRegistry(Win32.HKEY_LOCAL_MACHINE, KEY, "Missing"));
        // A missing value, a missing subkey and the same key under HKEY_CURRENT_USER all return
        // null rather than throwing.
        assertNull(Win32.getRegistry(Win32.HKEY_LOCAL_MACHINE, KEY + "\\Missing", "Folder"));
        assertNull(Win32.getRegistry(Win32.HKEY_CURRENT_USER, KEY, "Folder"));
    }

    /**
     * WINDOWSディレクトリ(pom.xmlでWINDIR=D:\Windows)とそのドライブのProgram Files
     */
    @Test
    void programFilesIsOnTheWindowsDrive() {
        assertEquals("D:\\Windows", Win32.getWindowsDir());
        // The Program Files path takes the drive "D:" from the Windows directory and appends the
        // separator and "Program Files".
        assertEquals("D:" + File.separator + "Program Files", Install.getProgramFilesPath());
    }
}
