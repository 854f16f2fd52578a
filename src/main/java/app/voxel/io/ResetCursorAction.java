/*
 * Refreshes the dialog's view, then restores the default cursor, clears the main window's busy
 * state and resets the filter panel.
 */
package app.voxel.io;

import app.MainApp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetCursorAction implements ActionListener {
    final VoxelViewDialog owner;

    ResetCursorAction(VoxelViewDialog owner) { this.owner = owner; }

    public void actionPerformed(ActionEvent e) {
        owner.refreshView();
        // waitCursor is reused here to hold the default cursor.
        owner.waitCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        MainApp.mainWindow.setBusy(false);
        owner.setCursor(owner.waitCursor);
        owner.filterPanel.reset();
    }
}
