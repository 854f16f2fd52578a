/*
 * Handles the OK button: sets the layer dialog's result to "OK", hides the dialog and repaints it.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayerOkListener implements ActionListener {
	final LayerChoiceDialog dialog;

	LayerOkListener(LayerChoiceDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent event) {
		dialog.result = "OK";
		dialog.setVisible(false);
		dialog.update(dialog.getGraphics());
	}
}
