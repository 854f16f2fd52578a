/*
 * Handles the Reset button of RangeDialog by setting result to "RESET" and hiding the dialog; the
 * fields are not changed here, so the caller decides what a reset does.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RangeResetListener implements ActionListener {
	
	final private RangeDialog dialog;
	
	RangeResetListener( RangeDialog dialog )
	{ this.dialog = dialog; }
		
	public void actionPerformed(ActionEvent e) {
		
		dialog.result = "RESET";
		dialog.setVisible(false);
		
	}
}
