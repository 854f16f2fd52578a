/*
 * OK in the license agreement dialog: records "OK" as result whichever box is checked, then hides
 * the modal dialog.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

 class AgreeOkListener implements ActionListener {

	final LicenseAgreementDialog owner;

	AgreeOkListener(LicenseAgreementDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent ae) {
	    
	owner.result = "OK";  
	owner.setVisible(false);
	
	}
	
	
	
}
