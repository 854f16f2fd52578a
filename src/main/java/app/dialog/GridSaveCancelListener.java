/*
 * Handles the GridSaveDialog cancel button: it sets the result to "Canceld" and hides the dialog,
 * leaving the stored values untouched.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GridSaveCancelListener implements ActionListener {
    final GridSaveDialog dialog;

    GridSaveCancelListener(GridSaveDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.result = "Canceld";
        dialog.setVisible(false);
    }
}
