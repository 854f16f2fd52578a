/*
 * Selects the layer named by the combo box's current item on the profile canvas and repaints the
 * canvas; when no item is selected, nothing happens.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectItemListener implements ActionListener {

	ProfileWindow owner;

	SelectItemListener(ProfileWindow owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (owner.layerCombo.getSelectedItem() != null) {
			owner.profileCanvas.selectLayer((String) owner.layerCombo.getSelectedItem());
			owner.profileCanvas.repaint();
		}
	}

}
