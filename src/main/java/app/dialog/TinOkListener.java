/*
 * OK handler for TinDialog: stores "OK" as the value getResult returns, then hides the modal
 * dialog so the blocked showDialog call returns.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TinOkListener implements ActionListener {
    final TinDialog dialog;

    TinOkListener(TinDialog tinDialog) {
        this.dialog = tinDialog;
    }

    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent event) {
        this.dialog.result = "OK";
        this.dialog.setVisible(false);
    }
}
