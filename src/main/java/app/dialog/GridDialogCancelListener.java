/*
 * Handles the grid dialog's cancel button: it sets the owner's result to "Canceld" and hides it,
 * ending its modal wait.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Interface Aktion abzbrechen
 */
	class GridDialogCancelListener implements ActionListener {

		final GridSettingsDialog2 owner;

		GridDialogCancelListener(GridSettingsDialog2 owner) {
			this.owner = owner;
		}

		public void actionPerformed(ActionEvent e) {
			owner.result = "Canceld";
			owner.setVisible(false);
		}
	}
