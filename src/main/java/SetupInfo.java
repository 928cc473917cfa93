/*
 * Holds the installer settings read once from a "setup.inf" file in the working directory into a
 * Properties table. Each line is split at its first "=" into key and value. The getters expose the
 * application name, the default install path, the numbered file list and the numbered shortcut
 * entries. getSetupInfo creates and loads the single instance on first use.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * セットアップ定義。
 */
public class SetupInfo {
    /**
     * インスタンスを返す
     */
    public static SetupInfo getSetupInfo() {
        // Only the first call reads the file; later calls return the same instance without
        // rereading it.
        if (setupInfo == null) {
            setupInfo = new SetupInfo();
            setupInfo.load();
        }
        return setupInfo;
    }
    
    /**
     * 設定ファイルを読み込む
     */
    public void load() {
        FileReader reader = null;
        try {
            // On a missing or unreadable file the error is printed and props stays empty, so
            // getName and getPath return null and the list getters return empty arrays.
            reader = new FileReader("setup.inf");
            BufferedReader bufReader = new BufferedReader(reader);
            String buf;
            while ((buf = bufReader.readLine()) != null) {
                int index = buf.indexOf("=");
                // Lines without "=" or starting with "=" are skipped. Keys and values are not
                // trimmed, so "name = App" stores key "name " with value " App". A repeated key
                // keeps its last value.
                if (index <= 0) {
                    continue;
                }
                String key = buf.substring(0, index);
                String value = buf.substring(index + 1);
                props.setProperty(key, value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * アプリケーション名を取得
     */
    public String getName() {
        return props.getProperty("name");
    }
    
    /**
     * インストール先パスを表す
     */
    public String getPath() {
        return props.getProperty("path");
    }

    /**
     * インストールファイルを得る
     */
    public String[] getFiles() {
        // インストールするファイル
        Vector v = new Vector();
        int i = 0;
        String filename;
        // Numbering starts at 1 and stops at the first gap: file.1, file.2 and file.4 yield only
        // two files.
        while ((filename = props.getProperty("file." + (i + 1))) != null) {
            v.addElement(filename);
            ++i;
        }
        String[] files = new String[v.size()];
        for (i = 0; i < files.length; ++i) {
            files[i] = (String) v.elementAt(i);
        }
        return files;
    }

    /**
     * ショートカット設定を得る。
     */
    public String[][] getShortCuts() {
        Vector vMenu = new Vector();
        int i = 0;
        String menu;
        // "menu." + "index" とそのショートカットを関連づける。
        while ((menu = props.getProperty("menu." + (i + 1))) != null) {
            vMenu.addElement(menu);
            ++i;
        }
        // ショートカット設定を得る
        String[][] scData = new String[vMenu.size()][];
        for (i = 0; i < scData.length; ++i) {
            scData[i] = new String[2]; // 対象ファイル,パラメータ
            String menuStr = (String) vMenu.elementAt(i);
            // Split at the first comma: "bin\app.exe,-e" gives "bin\app.exe" and "-e". A value
            // without a comma, or one starting with a comma, is kept whole with "" as parameter.
            int index = menuStr.indexOf(",");
            if (index > 0) {
                scData[i][0] = menuStr.substring(0, index);
                scData[i][1] = menuStr.substring(index + 1);
            } else {
                scData[i][0] = menuStr;
                scData[i][1] = "";
            }
        }
        return scData;
    }


    /** プロパティ */
    private Properties props = new Properties();

    /**
     * インスタンス
     */
    private static SetupInfo setupInfo;

    /**
     * 構築
     */
    private SetupInfo() {
    }
}
