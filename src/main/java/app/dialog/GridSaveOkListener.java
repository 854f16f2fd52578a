/*
 * OK button of the grid save dialog: it asks the dialog to take its fields over, and only when
 * that succeeds does it mark the result OK and hide the modal dialog.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class GridSaveOkListener implements ActionListener {
    final GridSaveDialog dialog;

    GridSaveOkListener(GridSaveDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Invalid input keeps the dialog open with a warning.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (!dialog.takeFields()) {
            JOptionPane.showMessageDialog(dialog, MainApp.localize("Verzeichnis, Zellengroesse und Bereich pruefen"),
                    MainApp.localize("Ungueltige Eingabe"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Set before hiding, because hiding ends the modal wait and the caller reads the result
        // straight after.
        dialog.result = "OK";
        dialog.setVisible(false);
    }
}
