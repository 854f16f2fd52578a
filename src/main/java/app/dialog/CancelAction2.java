/*
 * Sets the result of the TinCalculationDialog it was built with to "Canceld", then hides that
 * dialog, so the result is in place before it disappears.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelAction2 implements ActionListener {
    final TinCalculationDialog dialog;

    CancelAction2(TinCalculationDialog tinCalculationDialog) {
        this.dialog = tinCalculationDialog;
    }

    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent event) {
        this.dialog.result = "Canceld";
        this.dialog.setVisible(false);
    }
}
