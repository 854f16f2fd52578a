/*
 * Switches measuring according to measureButton: a selected button leads to setMeasuring(false),
 * and an unselected one leads to setMeasuring(true).
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToggleFlagListener implements ActionListener {

	ProfileWindow owner;

	ToggleFlagListener(ProfileWindow owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (owner.measureButton.isSelected()) {
			owner.setMeasuring(false);
		} else {
			owner.setMeasuring(true);
		}
	}

}
