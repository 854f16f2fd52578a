/*
 * Handles the ExportDialog cancel button: it sets the result to "Canceld" and hides the dialog, so
 * takeFields never runs and the stored values stay.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportCancelListener implements ActionListener {
    final ExportDialog dialog;

    ExportCancelListener(ExportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.result = "Canceld";
        dialog.setVisible(false);
    }
}
