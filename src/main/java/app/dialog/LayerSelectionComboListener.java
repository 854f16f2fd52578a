package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayerSelectionComboListener implements ActionListener {

	final LayerSelectionDialog owner;

	LayerSelectionComboListener(LayerSelectionDialog owner) {
		this.owner = owner;
	}

	/**
	 * Takes over the chosen Geometry2D name. The null selection that occurs while refreshLayers
	 * empties the combo is skipped.
	 */
	public void actionPerformed(ActionEvent e) {
		if (owner.layerCombo.getSelectedItem() != null)
			owner.selectedLayer = (String) owner.layerCombo.getSelectedItem();
	}
}
