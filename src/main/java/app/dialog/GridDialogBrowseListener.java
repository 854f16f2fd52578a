/*
 * Forwards a browse button click to the owning grid dialog, which opens the grid file chooser.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GridDialogBrowseListener implements ActionListener {

	final GridSettingsDialog2 owner;

	GridDialogBrowseListener(GridSettingsDialog2 owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.chooseGridFile();
	}
}
