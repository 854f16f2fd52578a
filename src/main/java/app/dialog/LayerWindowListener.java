/*
 * Hides the layer dialog on window close without setting result, so its earlier outcome is kept.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LayerWindowListener extends WindowAdapter {
	final LayerDialog dialog;

	LayerWindowListener(LayerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent evt) {
		dialog.setVisible(false);
	}
}
