/*
 * Checks the fields SetupInfo parses from the setup file: name, path, the file list and the
 * shortcut pairs.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * SetupInfoのテスト。src/test/setup/setup.infを読む。
 */
public class SetupInfoTest {
    /**
     * 最初の'='で分け、'='のない行を飛ばし、file.Nは最初の欠番まで、menu.Nは最初の','で分ける
     */
    @Test
    void readsSetupInf() {
        SetupInfo info = SetupInfo.getSetupInfo();
        assertEquals("TestApp", info.getName());
        assertEquals("Test", info.getPath());
        assertArrayEquals(new String[] {"one.txt", "two.txt"}, info.getFiles());
        // The second menu entry has no comma, so its argument comes back as an empty string.
        assertArrayEquals(new String[][] {{"one.txt", "--mode=a,b"}, {"two.txt", ""}},
                info.getShortCuts());
    }
}
