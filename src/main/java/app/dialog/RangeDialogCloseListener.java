package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class RangeDialogCloseListener extends WindowAdapter {
	final RangeDialog dialog;

	RangeDialogCloseListener(RangeDialog dialog) {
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
