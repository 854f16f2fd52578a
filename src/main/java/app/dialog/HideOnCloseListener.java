package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Hides the dialog when its window is closed.
 */
class HideOnCloseListener extends WindowAdapter {
    final GeoFactorDialog owner;

    HideOnCloseListener(GeoFactorDialog dialog) {
    	super();
        this.owner=dialog;
    }

    /**
     * The dialog is only hidden, not disposed, so it can be shown again with its state intact.
     */
    public void windowClosing(WindowEvent e) {
      owner.setVisible(false);
    }
}
