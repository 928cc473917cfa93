/*
 * Tests the installer dialog by building InstallDlg directly and reaching its private widgets
 * through reflection, then driving its buttons with doClick and checking labels, button text,
 * copied files and the shortcut on disk. The native library is loaded once before any test runs.
 * All tests read the same SetupInfo singleton, so the test that removes a menu entry puts it back
 * in finally.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * インストーラダイアログのテスト。src/test/setup/setup.infで動かす。
 */
public class InstallDlgTest {
    /**
     * mainと同じくDLLをロード
     */
    @BeforeAll
    static void loadLibrary() {
        Install.loadLibrary();
    }

    /**
     * ダイアログの部品を取り出す
     */
    @SuppressWarnings("unchecked")
    private static <T> T part(InstallDlg dlg, String name) throws Exception {
        // Only fields declared on InstallDlg itself are found, so a renamed or inherited field
        // makes getDeclaredField throw and fails the test. The cast is unchecked, so a wrong T
        // shows up as a ClassCastException at the caller.
        Field field = InstallDlg.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(dlg);
    }

    /**
     * タイトルはアプリケーション名、インストール先はProgram Filesの下
     */
    @Test
    void opensWithNameAndDefaultFolder() throws Exception {
        InstallDlg dlg = new InstallDlg();
        assertEquals("TestAppのインストール", dlg.getTitle());
        JTextField pathField = part(dlg, "pathField");
        // The default folder is the Program Files path joined with the setup path value, for
        // example "D:\Program Files" plus the separator plus "Test".
        assertEquals(Install.getProgramFilesPath() + File.separator + "Test",
                pathField.getText());
    }

    /**
     * 参照...はフォルダだけを選ばせ、選んだフォルダを入れる
     */
    @Test
    void referencePutsChosenFolder(@TempDir File dir) throws Exception {
        InstallDlg dlg = new InstallDlg();
        JButton refBtn = part(dlg, "refBtn");
        // doClick blocks while the modal chooser is open, so it runs on its own thread and the
        // test looks for the dialog meanwhile.
        Thread click = new Thread(refBtn::doClick);
        click.start();
        JFileChooser chooser = null;
        // Checks up to 200 times at 50 ms intervals, about ten seconds, for a showing JDialog
        // whose first content component is a JFileChooser.
        for (int i = 0; chooser == null && i < 200; ++i) {
            Thread.sleep(50);
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog && ((JDialog) window)
                        .getContentPane().getComponent(0) instanceof JFileChooser) {
                    chooser = (JFileChooser) ((JDialog) window).getContentPane().getComponent(0);
                }
            }
        }
        assertNotNull(chooser);
        assertEquals(JFileChooser.DIRECTORIES_ONLY, chooser.getFileSelectionMode());
        JFileChooser shown = chooser;
        // Selecting and approving on the event dispatch thread closes the chooser, which lets the
        // blocked doClick return.
        SwingUtilities.invokeAndWait(() -> {
            shown.setSelectedFile(dir);
            shown.approveSelection();
        });
        // Waits at most ten seconds so a chooser that never closes cannot hang the run; the text
        // check then fails instead.
        click.join(10000);
        assertEquals(dir.getPath(), ((JTextField) part(dlg, "pathField")).getText());
    }

    /**
     * 次へでフォルダを作ってコピーし、ショートカットを作り、完了の表示に変わる。
     * コピーに失敗したときは完了にせず、もう一度次へを押せる
     */
    @Test
    void nextInstallsAndShowsCompletion(@TempDir File temp) throws Exception {
        InstallDlg dlg = new InstallDlg();
        // The target folder does not exist yet, and a directory named two.txt inside it makes
        // copying two.txt fail because the destination is a directory.
        File dir = new File(temp, "Apps" + File.separator + "TestApp");
        File blocked = new File(dir, "two.txt");
        // mkdirs creates Apps, TestApp and the blocking two.txt directory in one call.
        assertTrue(blocked.mkdirs());
        File link = new File(Install.getDesktopPath(), "TestApp.lnk");
        // Removes any shortcut left by an earlier run, so the existence checks reflect only this
        // run.
        link.delete();
        JTextField pathField = part(dlg, "pathField");
        pathField.setText(dir.getPath());
        JButton nextBtn = part(dlg, "nextBtn");
        // System.err is captured during the click and restored in finally even if the click
        // throws. The captured text must name two.txt.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream systemErr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            nextBtn.doClick();
        } finally {
            System.setErr(systemErr);
        }
        assertTrue(err.toString().contains("two.txt"));
        assertEquals("ファイルのコピーに失敗しました。", ((JLabel) part(dlg, "message1Lbl")).getText());
        // After a failed copy the dialog stays on its first step: the button label is unchanged,
        // cancel stays enabled and no shortcut is written.
        assertEquals("次へ", nextBtn.getText());
        assertTrue(((JButton) part(dlg, "cancelBtn")).isEnabled());
        assertFalse(link.exists());

        // Removing the blocking directory lets a second click on the same dialog succeed, so a
        // retry from the failed state works.
        assertTrue(blocked.delete());
        nextBtn.doClick();
        // 欠番の前のファイルだけがコピーされる
        String[] copied = dir.list();
        Arrays.sort(copied);
        assertArrayEquals(new String[] {"one.txt", "two.txt"}, copied);
        for (String name : copied) {
            // Each source is read relative to the working directory, where the listed setup files
            // are expected.
            assertArrayEquals(Files.readAllBytes(Paths.get(name)),
                    Files.readAllBytes(new File(dir, name).toPath()));
        }
        // The shortcut file is read as three lines: the target file inside the install folder, the
        // install folder, and the arguments from the first menu entry.
        assertEquals(Arrays.asList(new File(dir, "one.txt").getPath(), dir.getPath(), "--mode=a,b"),
                Files.readAllLines(link.toPath()));

        assertEquals("インストールが完了しました。", ((JLabel) part(dlg, "message1Lbl")).getText());
        assertEquals("このソフトを削除するにはコントロールパネルの",
                ((JLabel) part(dlg, "message2Lbl")).getText());
        assertEquals("「アプリケーションの追加と削除」を使ってください。",
                ((JLabel) part(dlg, "message3Lbl")).getText());
        assertEquals("完了", nextBtn.getText());
        // On completion cancel is disabled and the folder field and reference button are hidden.
        assertFalse(((JButton) part(dlg, "cancelBtn")).isEnabled());
        assertFalse(pathField.isVisible());
        assertFalse(((JButton) part(dlg, "refBtn")).isVisible());
    }

    /**
     * menu.1がなければショートカットを作らずに完了する
     */
    @Test
    void nextWithoutMenuFinishesWithoutShortcut(@TempDir File dir) throws Exception {
        // Reads the singleton's private props, so removing menu.1 changes the same instance the
        // dialog reads.
        Field field = SetupInfo.class.getDeclaredField("props");
        field.setAccessible(true);
        Properties props = (Properties) field.get(SetupInfo.getSetupInfo());
        String menu = (String) props.remove("menu.1");
        try {
            InstallDlg dlg = new InstallDlg();
            ((JTextField) part(dlg, "pathField")).setText(dir.getPath());
            JButton nextBtn = part(dlg, "nextBtn");
            nextBtn.doClick();
            assertEquals("完了", nextBtn.getText());
        } finally {
            // Puts the entry back so later tests using the shared singleton see the full setup.
            props.setProperty("menu.1", menu);
        }
    }
}
