/*
 * Cancels the ShpSettingsDialog by setting its result to the cancel value and hiding it, without
 * calling updateSelection.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener2 implements ActionListener {

	final ShpSettingsDialog owner;

	CancelActionListener2(ShpSettingsDialog owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.result = "Canceld";
		owner.setVisible(false);
	}
}
