/*
 * Copies the layer combo's current choice into the dialog's selectedLayer each time the combo
 * fires an action event.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayerComboListener implements ActionListener {
	
	final private LayerSelectDialog dialog;
	
	LayerComboListener(LayerSelectDialog dialog)
	{ this.dialog = dialog; } 
		
	public void actionPerformed( ActionEvent e) {
		
		// A null choice is skipped, so selectedLayer keeps the last layer name instead of being
		// cleared.
		if ( dialog.layerCombo.getSelectedItem() != null )
			dialog.selectedLayer = (String)dialog.layerCombo.getSelectedItem();
	}
}
