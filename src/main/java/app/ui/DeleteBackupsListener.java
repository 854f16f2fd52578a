/*
 * After the user confirms, deletes backup files from the application data directory.
 */
package app.ui;

import app.MainApp;
import app.ui2.FaultRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class DeleteBackupsListener implements ActionListener {
    final MainFrame mainWindow;

    DeleteBackupsListener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }

    public void actionPerformed(ActionEvent e) {
        if (JOptionPane.showConfirmDialog(mainWindow.ownerFrame,
            MainApp.localize("Alle Backup-Dateien loeschen") + " ?",
            MainApp.localize("Backup-Dateien loeschen"),
            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;
        // The first pattern matches the names BackupThread writes, and the second removes .ASC
        // files from the same directory. Any answer other than Yes, including closing the dialog,
        // returns before either deletion.
        FaultRegistry.deleteMatching(MainApp.getAppDataDir(), "_BackUp.gsipr");
        FaultRegistry.deleteMatching(MainApp.getAppDataDir(), ".ASC");
    }
}
