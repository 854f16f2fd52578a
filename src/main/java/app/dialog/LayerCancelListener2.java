/*
 * Cancel in the layer selection dialog: sets result to "Canceld" and hides the modal dialog,
 * returning control to its caller.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

 class LayerCancelListener2 implements ActionListener {

	final LayerSelectionDialog owner;

	LayerCancelListener2(LayerSelectionDialog  owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent ae) {

		
		owner.result = "Canceld";
		owner.setVisible(false);
	
	
	}
	
}
