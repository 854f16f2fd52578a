/*
 * Cancel button of the ViewListener dialog: it records "Canceld" as its result and hides the
 * dialog without calling takeFields.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CheckCancelListener implements ActionListener {
    final ViewListener dialog;

    CheckCancelListener(ViewListener dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.result = "Canceld";
        dialog.setVisible(false);
    }
}
