/*
 * Hides the license data dialog when its window is closed; result keeps its previous value, null
 * if never set.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

 class HideOnCloseListener2 extends WindowAdapter {
	
	final LicenceCheckDialog owner;

	HideOnCloseListener2(LicenceCheckDialog  owner) {
		super();
		this.owner = owner;
	}

	public void windowClosing(WindowEvent evt) {
		
		   owner.setVisible(false);

	}
	
	
}
