package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CalculateListener extends WindowAdapter {
	final DrillMapSettingsDialog owner;

	CalculateListener(DrillMapSettingsDialog owner) {
		this.owner = owner;
	}

	/**
	 * Closing the window counts as cancel and hides the dialog.
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		owner.result = "Canceld";
		owner.setVisible(false);
	}
}
