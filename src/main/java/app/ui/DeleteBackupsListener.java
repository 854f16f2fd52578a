package app.ui;

import app.AppContext;
import app.ui2.FileUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class DeleteBackupsListener implements ActionListener {
    final MainFrame mainWindow;

    DeleteBackupsListener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }

    /**
     * After confirmation, deletes app data files matching the backup suffix "_BackUp.gsipr" and
     * also those matching ".ASC".
     */
    public void actionPerformed(ActionEvent e) {
        if (JOptionPane.showConfirmDialog(mainWindow.ownerFrame,
            AppContext.MainApp.localize("Alle Backup-Dateien loeschen") + " ?",
            AppContext.MainApp.localize("Backup-Dateien loeschen"),
            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;
        FileUtil.deleteMatching(AppContext.MainApp.getAppDataDir(), "_BackUp.gsipr");
        FileUtil.deleteMatching(AppContext.MainApp.getAppDataDir(), ".ASC");
    }
}
