/*
 * Writes a timestamped backup of the shared layer list on a separate thread. It raises
 * MainApp.backupRunning, builds the file name, sets export flags on every GeologicalUnit layer,
 * and then passes the layers to MainFrame.saveProject.
 */
package app.ui;

import app.MainApp;
import profile.GeologicalUnit;

import java.text.SimpleDateFormat;
import java.util.Date;

class BackupThread extends Thread {
    final MainFrame mainWindow;

    BackupThread(MainFrame mainWindow) {
        super();
        this.mainWindow = mainWindow;
    }

    public void run() {
        // backupRunning stays true for the whole save and is cleared only after saveProject
        // returns; an exception in between leaves it true.
        MainApp.backupRunning = true;
        SimpleDateFormat dateFormat =
            new SimpleDateFormat(
                    "dd-MM-yyyy-HH-mm-ss");
        // The name joins the app data directory, a dd-MM-yyyy-HH-mm-ss timestamp and the
        // _BackUp.gsipr suffix that DeleteBackupsListener matches. Two backups started in the same
        // second get the same name.
        String gsprName =
            MainApp.getAppDataDir() +
            dateFormat.format(
                new Date(
                    System.currentTimeMillis()))
            + "_BackUp.gsipr";
        System.out.println("Backup at  " + gsprName);
        // The reader edition passes false as the first export flag; the other two flags are true
        // in both branches.
        if (!MainApp.isReaderEdition) {
            for (int i = 0; i < MainApp.layers.size(); i++) {
                if (MainApp.layers.get(i) instanceof GeologicalUnit) {
                    ((GeologicalUnit) MainApp.layers.get(i)).setExportFlags(true, true, true);
                }
            }
        } else {
            for (int i = 0; i < MainApp.layers.size(); i++) {
                if (MainApp.layers.get(i) instanceof GeologicalUnit) {
                    ((GeologicalUnit) MainApp.layers.get(i)).setExportFlags(false, true, true);
                }
            }
        }

        mainWindow.saveProject(gsprName, MainApp.layers, false, false,false);
        MainApp.backupRunning = false;
    }
}
