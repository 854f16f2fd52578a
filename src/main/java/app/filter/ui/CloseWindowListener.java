/*
 * Hides and then disposes the DimensionDialog it was built for when the user closes that dialog's
 * window.
 */
package app.filter.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseWindowListener extends WindowAdapter {
    final DimensionDialog dialog;

    CloseWindowListener(final DimensionDialog p) {
        super();
        dialog = p;
    }

    @Override
    public void windowClosing(final WindowEvent event) {
        dialog.setVisible(false);
        dialog.dispose();
    }
}
