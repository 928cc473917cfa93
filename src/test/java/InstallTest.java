import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Installのテスト。
 */
public class InstallTest {
    /**
     * mainはレジストリのデスクトップにプログラムフォルダへのtest.lnkを作る
     */
    @Test
    void mainCreatesTestLinkOnDesktop() throws IOException {
        Install.main(new String[0]);
        String desktop = Install.getDesktopPath();
        assertEquals(Arrays.asList(Install.getProgramsPath(), desktop, "\"-e\""),
                Files.readAllLines(Paths.get(desktop, "test.lnk")));
    }

    /**
     * 32KBを超えるファイルもそのままコピーし、コピー元がなければIOException
     */
    @Test
    void copyFileCopiesEveryByte(@TempDir File dir) throws IOException {
        byte[] data = new byte[100000];
        new Random(1).nextBytes(data);
        File src = new File(dir, "src.bin");
        File dest = new File(dir, "dest.bin");
        Files.write(src.toPath(), data);
        Install.copyFile(src.getPath(), dest.getPath());
        assertArrayEquals(data, Files.readAllBytes(dest.toPath()));
        assertThrows(IOException.class, () ->
                Install.copyFile(new File(dir, "missing").getPath(), dest.getPath()));
    }
}
