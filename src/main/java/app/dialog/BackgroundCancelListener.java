/*
 * Cancel button of the background image dialog: it sets result to "Canceld" and hides the modal
 * dialog without calling takeFields.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BackgroundCancelListener implements ActionListener {
    final BackgroundImageDialog2 dialog;

    BackgroundCancelListener(BackgroundImageDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.result = "Canceld";
        dialog.setVisible(false);
    }
}
