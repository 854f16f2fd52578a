/*
 * Handles the Cancel button of ListSelectionDialog by storing "Canceld" and hiding the dialog
 * without passing any selection to its owner.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ListCancelListener implements ActionListener {
	
	final private ListSelectionDialog dialog;
	
	ListCancelListener(ListSelectionDialog dialog)
	{ this.dialog = dialog; } 
		
	public void actionPerformed(ActionEvent e) {
		dialog.result = "Canceld";
		dialog.setVisible(false); 	}
}
