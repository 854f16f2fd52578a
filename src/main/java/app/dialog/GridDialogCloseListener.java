package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class GridDialogCloseListener extends WindowAdapter {
	final GridSettingsDialog2 dialog;

	GridDialogCloseListener(GridSettingsDialog2 dialog) {
		this.dialog = dialog;
	}

	/**
	 * Closing the window counts as cancel and hides the dialog, which ends the modal wait.
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		dialog.result = "Canceld";
		dialog.setVisible(false);
	}
}
