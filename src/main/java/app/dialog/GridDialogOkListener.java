/*
 * Handles the grid dialog's OK button: it sets the owner's result to "OK" and hides it.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GridDialogOkListener implements ActionListener {

	final GridSettingsDialog2 owner;

	GridDialogOkListener(GridSettingsDialog2 owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.result = "OK";
		owner.setVisible(false);
	}

}
