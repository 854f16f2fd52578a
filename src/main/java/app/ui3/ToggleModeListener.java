/*
 * Switches the profile canvas between mode 3 and mode -1 according to the current state of
 * drawButton.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToggleModeListener implements ActionListener {

	ProfileWindow owner;

	ToggleModeListener(ProfileWindow owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!owner.drawButton.isSelected()) {
			owner.profileCanvas.setMode(3);
			// resetButtons runs before drawButton.setSelected, so the draw button ends in the
			// state that is set here.
			owner.resetButtons();
			owner.drawButton.setSelected(true);
		} else {
			owner.profileCanvas.setMode(-1);
			owner.resetButtons();
			owner.drawButton.setSelected(false);
		}
	}

}
