/*
 * Window listener of ImageSaveDialog2: the close box sets its result to "Canceld" and hides it,
 * just as a cancel does.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseImageDialogListener extends WindowAdapter {
	final ImageSaveDialog2 dialog;

	CloseImageDialogListener(ImageSaveDialog2 dialog) {
		this.dialog = dialog;
	}

	/**
	 * Closing the window counts as cancel.
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		dialog.result = "Canceld";
		dialog.setVisible(false);
	}
}
