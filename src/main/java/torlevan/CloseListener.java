/*
 * Hides the voxel model dialog through setVisible(false) whenever a close of its window is
 * requested.
 */
package torlevan;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseListener extends WindowAdapter {
	final VoxelModelDialog dialog;

	CloseListener(VoxelModelDialog dialog) {
		super();
		this.dialog = dialog;
	}
    public void windowClosing(WindowEvent event) {
        dialog.setVisible(false);
    }
}
