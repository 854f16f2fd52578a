/*
 * Hides the options dialog without applying any settings, recording the cancel outcome in the
 * dialog's cancelText field.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {

    final OptionsDialog dialog;

    CancelButtonListener(OptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.cancelText = "Canceld";
        dialog.setVisible(false);
    }
}
