/*
 * Hides the group dialog when its window is closed, leaving its result field exactly as it was.
 */
package app.ui4;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowListener extends WindowAdapter {
    final GroupSelectionDialog dialog;

    DialogWindowListener(GroupSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dialog.setVisible(false);
    }
}
