/*
 * On window closing, hides and disposes the owning fix-geofactors dialog, then calls this
 * listener's own finalize and prints any Throwable it raises.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Hides and disposes the dialog when its window is closed.
 */
class FixDialogCloseListener extends WindowAdapter {
    final FixGeofactorsDialog owner;

    FixDialogCloseListener(FixGeofactorsDialog dialog) {
    	super();
        this.owner=dialog;
    }

    public void windowClosing(WindowEvent e) {
      owner.setVisible(false);
      owner.dispose();
      try {
				finalize();
			} catch (Throwable e1) {
			   e1.printStackTrace();
			}
    }
}
