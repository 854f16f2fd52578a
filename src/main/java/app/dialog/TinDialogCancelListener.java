/*
 * Handles the TIN dialog's cancel button: it sets the owner's result to "Canceld" and hides the
 * dialog.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//Interface Aktion abzbrechen
class TinDialogCancelListener implements ActionListener {

	final TinCalcDialog owner;

	TinDialogCancelListener(TinCalcDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.result = "Canceld";
		owner.setVisible(false);
	}

}
