/*
 * Hides the dialog and stores a fixed marker string in its pendingPath in place of a chosen path.
 */
package app.voxel.io;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelAction implements ActionListener {
    final VoxelViewDialog owner;

    CancelAction(VoxelViewDialog owner) { this.owner = owner; }

    public void actionPerformed(ActionEvent e) {
        owner.pendingPath = "Canceld";
        owner.setVisible(false);
    }
}
