/*
 * Accepts the layer dialog: sets result to OK, hides the dialog and repaints it with its current
 * graphics.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayerOkListener2 implements ActionListener {
	final LayerDialog dialog;

	LayerOkListener2(LayerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		dialog.result = "OK";
		dialog.setVisible(false);
		dialog.update(dialog.getGraphics());

	}
}
