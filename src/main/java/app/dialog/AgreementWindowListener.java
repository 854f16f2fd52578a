/*
 * Another closing handler for the license agreement dialog: it hides the dialog and leaves result
 * unchanged.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

 class AgreementWindowListener extends WindowAdapter {
	
	final LicenseAgreementDialog owner;

	AgreementWindowListener(LicenseAgreementDialog owner) {
		super();
		this.owner = owner;
	}

	public void windowClosing(WindowEvent evt) {
		
		 owner.setVisible(false);

	}
	
	
}
