/*
 * Copies each non-null combo selection into the dialog's selectedLayer, so a cleared combo box
 * keeps the last chosen name.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayerSelectionListener implements ActionListener {
	final LayerChoiceDialog dialog;

	LayerSelectionListener(LayerChoiceDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent event) {
		if (dialog.layerCombo.getSelectedItem() != null) {
			dialog.selectedLayer = (String) dialog.layerCombo.getSelectedItem();
		}
	}
}
