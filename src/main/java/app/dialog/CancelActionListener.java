/*
 * Cancel in the license data dialog: sets result to "Canceld" and hides the modal dialog without
 * saving anything.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

 class CancelActionListener implements ActionListener {

	final LicenceCheckDialog owner;

	CancelActionListener(LicenceCheckDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent ae) {

		owner.result = "Canceld";
		owner.setVisible(false);

	}

}
