/*
 * Handles the grid dialog's cancel button: it stores "Canceld" as the dialog result and hides the
 * dialog.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GridCancelListener implements ActionListener {
	final GridSettingsDialog dialog;

	GridCancelListener(GridSettingsDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent event) {
		dialog.result = "Canceld";
		dialog.setVisible(false);
	}
}
