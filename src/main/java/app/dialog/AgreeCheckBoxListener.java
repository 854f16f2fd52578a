/*
 * Makes the agree and disagree boxes exclusive: a click clears both, then selects the clicked box,
 * even one that was already checked.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

 class AgreeCheckBoxListener implements ActionListener {

	final LicenseAgreementDialog owner;

	AgreeCheckBoxListener(LicenseAgreementDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent ae) {
	
	  owner.agreeBox.setSelected(false);		
	  owner.disagreeBox.setSelected(false);
	  JCheckBox sel = (JCheckBox) ae.getSource();
	 
	  sel.setSelected(true);	
	  

	}

}
