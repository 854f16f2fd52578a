/*
 * Hides the layer dialog when its window is closed and leaves result untouched, so the value that
 * showDialog reset to stays in place.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LayerDialogCloseListener2 extends WindowAdapter {

	final private LayerSelectDialog dialog;

	LayerDialogCloseListener2(LayerSelectDialog dialog) {
		this.dialog = dialog;
	}

	public void windowClosing(WindowEvent e) {
		dialog.setVisible(false);
	}
}
