/*
 * Handles window closing for a ListSelectionDialog owned by a panel; it only hides the window and
 * leaves result and the owner's selection unchanged.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PanelListDialogCloseListener extends WindowAdapter {
	
	final private ListSelectionDialog dialog;
	
	PanelListDialogCloseListener( ListSelectionDialog dialog ){ this.dialog = dialog; }
		
	public void windowClosing(WindowEvent e) {
			dialog.setVisible(false); 	}
}
