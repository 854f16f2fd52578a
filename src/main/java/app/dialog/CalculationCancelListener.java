/*
 * Handles the cancel button of a CalculationDialog: sets its status and cancelled flag, restores
 * the default cursor, clears the main window's busy state and hides the dialog.
 */
package app.dialog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

class CalculationCancelListener implements ActionListener {
	final CalculationDialog owner;

	CalculationCancelListener(CalculationDialog owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.status = "Canceld";
		owner.cancelled = true;
		owner.savedCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		owner.setCursor(owner.savedCursor);
		MainApp.mainWindow.setBusy(false);
		owner.setVisible(false);

	}
};
