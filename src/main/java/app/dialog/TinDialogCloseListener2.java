/*
 * Handles the window-close button of a TinDialog by only hiding it; result keeps its current
 * value, which is "Canceld" unless a button set it earlier.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TinDialogCloseListener2 extends WindowAdapter {
    final TinDialog dialog;

    TinDialogCloseListener2(TinDialog tinDialog) {
        this.dialog = tinDialog;
    }

    @Override // java.awt.event.WindowAdapter, java.awt.event.WindowListener
    public void windowClosing(WindowEvent event) {
        this.dialog.setVisible(false);
    }
}
