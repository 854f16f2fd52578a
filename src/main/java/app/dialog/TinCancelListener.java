/*
 * Cancel handler for TinDialog: stores "Canceld" as the value getResult returns, then hides the
 * modal dialog so the blocked showDialog call returns.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TinCancelListener implements ActionListener {
    final TinDialog dialog;

    TinCancelListener(TinDialog tinDialog) {
        this.dialog = tinDialog;
    }

    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent event) {
        this.dialog.result = "Canceld";
        this.dialog.setVisible(false);
    }
}
