/*
 * Records an "OK" result on the surface settings dialog, applies its changes and then hides the
 * dialog without disposing it.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Applies the current settings and hides the dialog.
 */
class OkAction implements ActionListener {
    final SurfaceSettings owner;

    OkAction(SurfaceSettings owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.result = "OK";
        owner.applyChanges();
        owner.setVisible(false);
    }
}
