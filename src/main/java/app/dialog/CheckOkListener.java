/*
 * OK button of the ViewListener dialog. It calls takeFields, and only when that returns true does
 * it record "OK" and hide the dialog; the warning text asks for a maximum height deviation of at
 * least zero.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class CheckOkListener implements ActionListener {
    final ViewListener dialog;

    CheckOkListener(ViewListener dialog) {
        this.dialog = dialog;
    }

    /**
     * Invalid input keeps the dialog open with a warning.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (!dialog.takeFields()) {
            JOptionPane.showMessageDialog(dialog, MainApp.localize("Maximale Hoehenabweichung (>= 0) eingeben"),
                    MainApp.localize("Ungueltige Eingabe"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        dialog.result = "OK";
        dialog.setVisible(false);
    }
}
