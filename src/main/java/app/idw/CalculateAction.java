/*
 * Forwards each action event from the dialog's calculate button to VoxelDialog.calculate, keeping
 * only the dialog it was built with.
 */
package app.idw;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CalculateAction implements ActionListener { // Klasse fuer Ereignis
	// "Berechnen"
	final VoxelDialog dialog;

	CalculateAction(VoxelDialog dial) {
		super();
		this.dialog = dial;
	}

	public void actionPerformed(ActionEvent ev) {
		dialog.calculate();
	}
}
