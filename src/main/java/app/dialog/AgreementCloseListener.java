/*
 * Hides the license agreement dialog when its window is closed, without changing its result.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

 class AgreementCloseListener extends WindowAdapter {
	
	final LicenseAgreementDialog owner;

	AgreementCloseListener(LicenseAgreementDialog owner) {
		super();
		this.owner = owner;
	}

	public void windowClosing(WindowEvent evt) {
		
		 owner.setVisible(false);

	}
	
	
}
