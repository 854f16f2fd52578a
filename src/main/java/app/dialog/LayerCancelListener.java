/*
 * Handles the layer choice dialog's cancel button by setting its result to "Canceld" and hiding
 * it.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayerCancelListener implements ActionListener {
	final LayerChoiceDialog dialog;

	LayerCancelListener(LayerChoiceDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent event) {
		dialog.result = "Canceld";
		dialog.setVisible(false);
	}
}
