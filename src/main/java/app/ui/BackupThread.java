package app.ui;

import app.AppContext;
import profile.GeologicalUnit;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Background thread that writes all current layers to a timestamped backup file in the app data
 * directory.
 */
class BackupThread extends Thread {
    final MainFrame mainWindow;

    BackupThread(MainFrame mainWindow) {
        super();
        this.mainWindow = mainWindow;
    }

    public void run() {
        // buffersAllocated stays true for the whole save and is cleared only after saveProject
        // returns; an exception in between leaves it true.
        AppContext.MainApp.buffersAllocated = true;
        // The name has one-second resolution, so two backups started within the same second get
        // the same file name.
        SimpleDateFormat dateFormat =
            new SimpleDateFormat(
                    "dd-MM-yyyy-HH-mm-ss");
        String gsprName =
            AppContext.MainApp.getAppDataDir() +
            dateFormat.format(
                new Date(
                    System.currentTimeMillis()))
            + "_BackUp.gsipr";
        System.out.println("Backup at  " + gsprName);
        // The reader edition saves units with the first display flag off; all other editions
        // switch all three flags on.
        if (!AppContext.MainApp.isReaderEdition) {
            for (int i = 0; i < AppContext.MainApp.layers.size(); i++) {
                if (AppContext.MainApp.layers.get(i) instanceof GeologicalUnit) {
                    ((GeologicalUnit) AppContext.MainApp.layers.get(i)).setDisplayFlags(true, true, true);
                }
            }
        } else {
            for (int i = 0; i < AppContext.MainApp.layers.size(); i++) {
                if (AppContext.MainApp.layers.get(i) instanceof GeologicalUnit) {
                    ((GeologicalUnit) AppContext.MainApp.layers.get(i)).setDisplayFlags(false, true, true);
                }
            }
        }

        mainWindow.saveProject(gsprName, AppContext.MainApp.layers, false, false,false);
        AppContext.MainApp.buffersAllocated = false;
    }
}
