/*
 * Handles the Cancel button of RangeDialog by recording "Canceld" as the result and hiding the
 * modal dialog so that showDialog returns.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RangeCancelListener implements ActionListener {
	
	final private RangeDialog dialog;
	
	RangeCancelListener(RangeDialog dialog)
	{ this.dialog = dialog; } 
		
	public void actionPerformed(ActionEvent e) {
		dialog.result = "Canceld";
		dialog.setVisible(false); 	}
}
