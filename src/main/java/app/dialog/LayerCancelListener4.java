/*
 * Handles the Cancel button of LayerSelectDialog by storing "Canceld" as the result and hiding the
 * modal dialog, which lets showDialog return to its caller.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayerCancelListener4 implements ActionListener {
	
	final private LayerSelectDialog dialog;
	
	LayerCancelListener4(LayerSelectDialog dialog)
	{ this.dialog = dialog; } 
		
	public void actionPerformed(ActionEvent e) {
		dialog.result = "Canceld";
		dialog.setVisible(false); 	}
}
