/*
 * Hides a TinDisplayDialog when its window is closed, which lets the modal setVisible call in
 * showDialog return; the dialog's result field is left untouched.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TinDisplayCloseListener extends WindowAdapter {
    final TinDisplayDialog dialog;

    TinDisplayCloseListener(TinDisplayDialog tinDisplayDialog) {
        this.dialog = tinDisplayDialog;
    }

    @Override // java.awt.event.WindowAdapter, java.awt.event.WindowListener
    public void windowClosing(WindowEvent event) {
        this.dialog.setVisible(false);
    }
}
