/*
 * Records the OK outcome in the options dialog's cancelText field, applies the dialog's settings,
 * then hides it.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkButtonListener implements ActionListener {

    final OptionsDialog dialog;

    OkButtonListener(OptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.cancelText = "OK";
        dialog.applySettings();
        dialog.setVisible(false);
    }
}
