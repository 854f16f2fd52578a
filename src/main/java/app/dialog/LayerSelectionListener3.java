/*
 * On each combo action, replaces the layer dialog's selectedLayers with the selected entries; with
 * no selected item the old array stays.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayerSelectionListener3 implements ActionListener {
	final LayerDialog dialog;

	LayerSelectionListener3(LayerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (dialog.layerCombo.getSelectedItem() != null) {
			// A JComboBox returns at most its one selected item here.
			Object[] layers = dialog.layerCombo.getSelectedObjects();
			if (layers != null && layers.length > 0) {

				dialog.selectedLayers = new String[layers.length];
				for (int i = 0; i < layers.length; i++) {
					dialog.selectedLayers[i] = (String) layers[i];
				}

			}

		}
	}
}
