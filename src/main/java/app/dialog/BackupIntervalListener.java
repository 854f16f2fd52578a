package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class BackupIntervalListener implements ActionListener {

    final OptionsDialog dialog;

    BackupIntervalListener(OptionsDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Offers backup intervals in minutes, 0 meaning no backup. The choice is only shown in the
     * field; applying the dialog stores it in MainApp.backupInterval. Cancel leaves the field.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String[] possibleValues = {"0", "5", "10", "15", "20", "30", "45", "60", "90", "120"};
        String selectedInterval = (String) JOptionPane.showInputDialog(MainApp.mainWindow,
                MainApp.localize("Festlegen des automatischen Backup-Intervalls in Minuten - 0 bedeutet kein Backup"),
                MainApp.localize("Backup Intervall"),
                JOptionPane.PLAIN_MESSAGE, null, possibleValues, dialog.backupIntervalField.getText());
        if (selectedInterval != null) {
            dialog.backupIntervalField.setText(selectedInterval);
        }
    }
}
