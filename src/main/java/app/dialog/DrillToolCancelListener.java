/*
 * Handles the DrillTool cancel button: it sets the dialog's result to "Canceld" and hides the
 * dialog, without touching any other field.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DrillToolCancelListener implements ActionListener {
    final DrillTool dialog;

    DrillToolCancelListener(DrillTool dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.result = "Canceld";
        dialog.setVisible(false);
    }
}
