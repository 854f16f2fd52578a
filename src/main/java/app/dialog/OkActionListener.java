/*
 * OK in the license data dialog: sets result to "OK", saves the entered user name and key through
 * submit, then hides it.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

 class OkActionListener implements ActionListener {

	final LicenceCheckDialog owner;

	OkActionListener(LicenceCheckDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent ae) {
	    
		owner.result = "OK";
		owner.submit();
		owner.setVisible(false);
    
	
	}
	
}
