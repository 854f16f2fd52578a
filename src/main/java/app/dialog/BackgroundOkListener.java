/*
 * OK button of the background image dialog. takeFields parses the limits and loads the image, and
 * only when it succeeds is result set to "OK" and the dialog hidden, which releases the modal
 * showDialog call.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class BackgroundOkListener implements ActionListener {
    final BackgroundImageDialog2 dialog;

    BackgroundOkListener(BackgroundImageDialog2 dialog) {
        this.dialog = dialog;
    }

    /**
     * A limit that holds no number keeps the dialog open with a warning.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // On failure the dialog stays visible and result keeps "Canceld", so the user can correct
        // the fields.
        if (!dialog.takeFields()) {
            JOptionPane.showMessageDialog(dialog, MainApp.localize("ist keine gueltige Zahl"),
                    MainApp.localize("Ungueltige Eingabe"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        dialog.result = "OK";
        dialog.setVisible(false);
    }
}
