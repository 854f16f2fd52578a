/*
 * OK button of CoordinateDialog. takeFields parses both fields, and only when it succeeds is
 * result set to "OK" and the dialog hidden.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class CoordinateOkListener implements ActionListener {
    final CoordinateDialog dialog;

    CoordinateOkListener(CoordinateDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * A field that holds no number keeps the dialog open with a warning.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // On failure the dialog stays open, result keeps "Canceld" and both coordinates keep their
        // earlier values.
        if (!dialog.takeFields()) {
            JOptionPane.showMessageDialog(dialog, MainApp.localize("ist keine gueltige Zahl"),
                    MainApp.localize("Ungueltige Eingabe"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        dialog.result = "OK";
        dialog.setVisible(false);
    }
}
