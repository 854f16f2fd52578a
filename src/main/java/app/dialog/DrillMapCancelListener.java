package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DrillMapCancelListener implements ActionListener {
	final DrillMapSettingsDialog owner;

	DrillMapCancelListener(DrillMapSettingsDialog owner) {
		this.owner = owner;
	}

	/**
	 * Records the cancel and hides the dialog; the layer is not told of any change.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.result = "Canceld";
		owner.setVisible(false);
	}
}
