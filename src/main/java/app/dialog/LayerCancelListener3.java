/*
 * Records a canceled outcome on the layer dialog and hides it.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayerCancelListener3 implements ActionListener {
	final LayerDialog dialog;

	LayerCancelListener3(LayerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Overwrites an OK left from an earlier showing.
		dialog.result = "Canceld";
		dialog.setVisible(false);
	}
}
