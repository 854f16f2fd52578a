/*
 * Hides the layer choice dialog when its window is closed, leaving result unchanged so it reads as
 * cancelled.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LayerDialogCloseAdapter extends WindowAdapter {
	final LayerChoiceDialog dialog;

	LayerDialogCloseAdapter(LayerChoiceDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public void windowClosing(WindowEvent e) {
		dialog.setVisible(false);
	}
}
