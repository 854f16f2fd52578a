package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the settings dialog of the layer.
 */
class SettingsActionListener implements ActionListener {
	final Layer target;

	SettingsActionListener(Layer target) {
		this.target = target;
	}

	public void actionPerformed(ActionEvent e) {
		target.settingsDialog();
	}
}
