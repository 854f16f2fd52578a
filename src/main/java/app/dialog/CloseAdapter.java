package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/*
 * Hides the dialog when its window is closed.
 */
class CloseAdapter extends WindowAdapter {
	final MapDialog dialog;

	CloseAdapter(final MapDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Only hides; status keeps its previous value, so a first close reads "Canceld".
	 */
	public void windowClosing(final WindowEvent we) {
		dialog.setVisible(false);
	}
}
