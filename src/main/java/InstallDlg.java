/*
 * Installer dialog driven by a two-step phase counter. The constructor builds a message area, a
 * path field with a browse button, and Next/Cancel buttons, filling texts from SetupInfo. In phase
 * 0, Next creates the target directory, copies every listed file, makes one desktop shortcut and
 * switches the dialog to a finished state. In phase 1, Next ends the program. Field initializers
 * call native code through Install, so the native library must be loaded before construction, as
 * main does.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * インストーラメインダイアログ
 */
public class InstallDlg extends JDialog {
    /**
     * コンストラクタ
     */
    public InstallDlg() {
        // Field initializers run before this body, so setupInfo and programFiles are already set
        // here.
        setTitle(setupInfo.getName() + "のインストール");
        addWindowListener( new WindowCloseListener(this) );
        
        Container contentPane = this.getContentPane();
        // 中心部分
        JPanel msgPanel = new JPanel(new GridLayout(4, 1));
        // The four grid rows are, from top: this message, the path row, then message2Lbl and
        // message3Lbl.
        JPanel message1Panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        message1Lbl.setText(
                setupInfo.getName() + "のインストール先を指定してください。");
        message1Panel.add(message1Lbl);
        msgPanel.add(message1Panel);
        
        JPanel dirPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        dirPanel.add(pathField);
        // Default target, e.g. programFiles "C:\Program Files" and path "App" give "C:\Program
        // Files\App".
        pathField.setText(programFiles + File.separator +
                setupInfo.getPath());
        // FlowLayout sizes components by preferred size, so this fixes the field at 200 by 24
        // pixels.
        pathField.setPreferredSize(new Dimension(200, 24));
        dirPanel.add(refBtn);
        refBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectFile();
            }
        });

        msgPanel.add(dirPanel);
        JPanel message2Panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        message2Panel.add(message2Lbl );
        msgPanel.add(message2Panel);
        JPanel message3Panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        message3Panel.add(message3Lbl );
        msgPanel.add(message3Panel);

        contentPane.add(msgPanel, BorderLayout.CENTER);
        
        // 最下部
        JPanel southPanel = new JPanel(new BorderLayout());
        JPanel btnPanel = new JPanel();
        nextBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                next();
            }
        });
        btnPanel.add(nextBtn);
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exit();
            }
        });
        btnPanel.add(cancelBtn);
        southPanel.add(btnPanel, BorderLayout.EAST);
        
        contentPane.add(southPanel, BorderLayout.SOUTH);
        pack();
    }
    
    /**
     * ファイル選択ダイアログ
     */
    private void selectFile() {
        JFileChooser chooser = new JFileChooser();
        // The chooser starts in the process working directory and only allows directories to be
        // picked.
        chooser.setCurrentDirectory(new File("."));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int result = chooser.showOpenDialog(this);
        // Cancelling the chooser leaves the current path text unchanged.
        if (result == JFileChooser.APPROVE_OPTION) {
            File dir = chooser.getSelectedFile();
            pathField.setText(dir.getPath());
        }
    }

    /**
     * 次へボタン
     */
    private void next() {
        // phase 0 performs the installation; phase 1 only exits.
        switch (phase) {
        case 0:
            // インストール開始
            String dirName = pathField.getText();
            File dir = new File(dirName);
            if (!dir.exists()) {
                // mkdirs also creates any missing parent directories of the chosen path.
                dir.mkdirs();
            }
            String[] files = setupInfo.getFiles();
            boolean copyFailed = false;
            // The loop keeps going after a failure so that every file is attempted before the
            // result is judged.
            for (int i = 0; i < files.length; ++i) {
                // インストールファイルをコピーする
                try {
                    // The same relative name is used for source and destination, e.g. "app.jar"
                    // copies to "C:\Program Files\App\app.jar"; copyFile overwrites an existing
                    // file.
                    Install.copyFile(files[i], dirName + File.separator + files[i]);
                } catch (IOException e) {
                    e.printStackTrace();
                    copyFailed = true;
                }
            }
            // phase stays 0, so another Next press repeats the directory creation and every copy.
            if (copyFailed) {
                // 完了にせず、もう一度「次へ」を押せるようにする
                message1Lbl.setText("ファイルのコピーに失敗しました。");
                break;
            }
            // ショートカット作成する
            String desktopPath = Install.getDesktopPath();
            // Only the first menu entry becomes a shortcut; without a menu.1 key none is made.
            String[][] scData = setupInfo.getShortCuts();
            if (scData.length > 0) {
                // Target is the first entry's file inside the install directory, the working
                // directory is the install directory, and the link is named after the application
                // on the desktop.
                Win32.createShortCut(
                        dirName + File.separator + scData[0][0],
                        dirName,
                        desktopPath + File.separator + setupInfo.getName() + ".lnk",
                        scData[0][1]);
            }

            // メッセージやボタンの表示を終了を含むものに変える
            message1Lbl.setText("インストールが完了しました。");
            message2Lbl.setText(
                "このソフトを削除するにはコントロールパネルの");
            message3Lbl.setText(
                "「アプリケーションの追加と削除」を使ってください。");

            // 各部品を非表示にする
            pathField.setVisible(false);
            // Hiding the path field and browse button stops the path from being changed after
            // installation.
            refBtn.setVisible(false);
            
            // ボタンを終了ボタンにして、キャンセルボタンを無効にする
            nextBtn.setText("完了");
            // Disabling Cancel leaves the relabelled Next button and the window close as the ways
            // out.
            cancelBtn.setEnabled(false);

            // The next Next press falls into case 1 and exits.
            ++phase; // 次のフェイズへ
            break;
        case 1:
            // 終了する
            exit();
            break;
        }
    }

    /**
     * 終了する。
     */
    static void exit() {
        // Shared exit path for Cancel, finish and window close; it ends the whole JVM with status
        // 0.
        System.exit(0);
    }

    /** テキストボックス */
    private JTextField pathField = new JTextField();
    /** 次へボタン */
    private JButton nextBtn = new JButton("次へ");
    /** キャンセルボタン */
    private JButton cancelBtn = new JButton("キャンセル");
    /** メッセージ*/
    private JLabel message1Lbl = new JLabel();
    /** メッセージ*/
    private JLabel message2Lbl =
            new JLabel("注意:古いバージョンが起動されている場合は終了させてから");
    /** メッセージ*/
    private JLabel message3Lbl =
            new JLabel("　　 「次へ」を押してください。");
    /** 参照ボタン */
    private JButton refBtn = new JButton("参照...");
    /** 実行状態 */
    private int phase = 0; // 最初の状態
    /** プログラムファイルパス */
    private String programFiles = Install.getProgramFilesPath();
    /** セットアップ定義 */
    private SetupInfo setupInfo = SetupInfo.getSetupInfo();

    /**
     * 開始
     */
    public static void main(String[] args) {
        // Must precede construction, because the field initializer for programFiles calls native
        // code.
        Install.loadLibrary();
        new InstallDlg().show();
    }
}
