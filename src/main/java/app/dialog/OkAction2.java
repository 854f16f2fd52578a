/*
 * Sets the result of the TinCalculationDialog it was built with to "OK", then hides that dialog,
 * so the result is in place before it disappears.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkAction2 implements ActionListener {
    final TinCalculationDialog dialog;

    OkAction2(TinCalculationDialog tinCalculationDialog) {
        this.dialog = tinCalculationDialog;
    }

    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent event) {
        this.dialog.result = "OK";
        this.dialog.setVisible(false);
    }
}
