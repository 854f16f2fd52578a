/*
 * Forwards any button action to the voxel model dialog's runCalculation method, ignoring the event
 * itself.
 */
package torlevan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonListener implements ActionListener {
    final VoxelModelDialog dialog;

	ButtonListener(VoxelModelDialog dialog) {
		this.dialog = dialog;
	}
	public void actionPerformed(ActionEvent event) {
		dialog.runCalculation();
	}
}
