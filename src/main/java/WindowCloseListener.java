/*
 * Ends the whole program through InstallDlg.exit when the user closes the installer window with
 * the window's close control.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * ウィンドウクローズリスナー
 */
class WindowCloseListener extends WindowAdapter {
    /** 対応するダイアログ */
    private final InstallDlg dialog;

    /**
     * コンストラクタ
     */
    WindowCloseListener(InstallDlg dlg) {
        this.dialog = dlg;
    }
    /**
     * クローズ処理
     */
    public void windowClosing(WindowEvent e) {
        InstallDlg.exit();
    }
}
