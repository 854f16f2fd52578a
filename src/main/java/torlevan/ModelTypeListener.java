/*
 * Records the value combo's current item as the dialog's selectedVariable each time the combo
 * fires; items must be Strings.
 */
package torlevan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModelTypeListener implements ActionListener {
	final VoxelModelDialog owner;

	ModelTypeListener(VoxelModelDialog owner) {
		this.owner=owner;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		owner.selectedVariable=(String)owner.valueCombo.getSelectedItem();
	}
}
