/*
 * Hides the layer selection dialog when its window is closed, without changing result or the
 * selected layer.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

 class LayerDialogCloseListener extends WindowAdapter {
	
	final LayerSelectionDialog owner;

	LayerDialogCloseListener(LayerSelectionDialog owner) {
		super();
		this.owner = owner;
	}

	public void windowClosing(WindowEvent evt) {
		
		   owner.setVisible(false);
	}
	
	
}
