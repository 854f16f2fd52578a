/*
 * Handles window closing for a ListSelectionDialog owned by a dialog; it only hides the window, so
 * result keeps whatever value it had.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ListDialogCloseListener extends WindowAdapter {
	
	final private ListSelectionDialog dialog;
	
	ListDialogCloseListener( ListSelectionDialog dialog){ this.dialog = dialog; }
		
	public void windowClosing(WindowEvent e) { dialog.setVisible(false); } 	
}
