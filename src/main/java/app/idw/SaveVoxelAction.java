/*
 * Passes each action event from the save button to VoxelDialog.saveVoxelModel, which asks for a
 * path and writes the stored results.
 */
package app.idw;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveVoxelAction implements ActionListener { // Klasse fuer Ereignis
	// "Voxel speichern"
	final VoxelDialog dialog;

	SaveVoxelAction(VoxelDialog dial) {
		super();
		this.dialog = dial;
	}

	public void actionPerformed(ActionEvent ev) {
		dialog.saveVoxelModel();
	}
}
