/*
 * Cancel button of the vertical slice dialog: records the cancel result, then hides the dialog.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SliceCancelListener implements ActionListener {
    final VerticalSliceDialog dialog;

    SliceCancelListener(VerticalSliceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.result = "Canceld";
        // Hiding comes last because it ends the modal showing, after which the caller reads the
        // result.
        dialog.setVisible(false);
    }
}
