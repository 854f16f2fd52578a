/*
 * Passes each action event from the load button to VoxelDialog.loadPoints, which opens the
 * point-file chooser and reads the chosen file.
 */
package app.idw;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoadPointsAction implements ActionListener { // Klasse fuer Ereignis
	// "Punktdaten einlesen"
	final VoxelDialog dialog;

	LoadPointsAction(VoxelDialog dial) {
		super();
		this.dialog = dial;
	}

	public void actionPerformed(ActionEvent ev) {
		dialog.loadPoints();
	}
}
