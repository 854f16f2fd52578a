/*
 * Handles the OK button of RangeDialog by setting result to "OK" and hiding the dialog, after
 * which the caller reads readRange.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RangeOkListener implements ActionListener {
	
	final private RangeDialog dialog;
	
	RangeOkListener(RangeDialog dialog)
	{ this.dialog = dialog; }
		
	public void actionPerformed(ActionEvent e) {
		
		dialog.result = "OK";
		dialog.setVisible(false);
		
	}
}
