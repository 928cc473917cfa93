/*
 * Tests Install's static helpers. It covers main writing a shortcut to the registry desktop path,
 * and copyFile on a large file, a copy onto the same file, a missing source, and a named pipe
 * whose writer pauses partway.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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
        // The expected lines are the programs path as target, the desktop as working folder, and
        // the quoted argument "-e".
        assertEquals(Arrays.asList(Install.getProgramsPath(), desktop, "\"-e\""),
                Files.readAllLines(Paths.get(desktop, "test.lnk")));
    }

    /**
     * 32KBを超えるファイルも、短く返る読み込みもそのままコピーし、同じファイルへのコピーでは
     * 中身を消さず、コピー元がなければIOException
     */
    @Test
    void copyFileCopiesEveryByte(@TempDir File dir) throws Exception {
        byte[] data = new byte[100000];
        // A fixed seed gives identical content on every run; 100000 bytes is well over 32KB.
        new Random(1).nextBytes(data);
        File src = new File(dir, "src.bin");
        File dest = new File(dir, "dest.bin");
        Files.write(src.toPath(), data);
        Install.copyFile(src.getPath(), dest.getPath());
        assertArrayEquals(data, Files.readAllBytes(dest.toPath()));
        // This path reaches src.bin through ".", so the strings differ but name the same file, and
        // src must still hold all the data afterwards.
        Install.copyFile(src.getPath(), new File(dir, ".").getPath() + File.separator + "src.bin");
        assertArrayEquals(data, Files.readAllBytes(src.toPath()));
        assertThrows(IOException.class, () ->
                Install.copyFile(new File(dir, "missing").getPath(), dest.getPath()));

        // 読み込みが途中で短く返っても最後までコピーする
        File pipe = new File(dir, "pipe");
        // mkfifo creates a named pipe; the assertion fails if the command exits with a nonzero
        // status.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        Thread writer = new Thread(() -> {
            try (OutputStream out = new FileOutputStream(pipe)) {
                // Writing 10 bytes, sleeping 200 ms and then writing the rest makes the first read
                // from the pipe return only 10 bytes.
                out.write(data, 0, 10);
                Thread.sleep(200);
                out.write(data, 10, data.length - 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        writer.start();
        Install.copyFile(pipe.getPath(), dest.getPath());
        // The copy reads until end of stream, which comes when the writer closes the pipe; join
        // then makes sure the writer thread has ended.
        writer.join();
        assertArrayEquals(data, Files.readAllBytes(dest.toPath()));
    }
}
