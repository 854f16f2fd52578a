/*
 * Hides the layer style dialog when its window is closed, so the same instance stays available for
 * reuse instead of being disposed.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {
    final LayerStyleDialog dialog;
    DialogCloseListener( LayerStyleDialog t ) {
        dialog = t;
    }

    public void windowClosing( WindowEvent e ) {
        dialog.setVisible( false );
    }
}
