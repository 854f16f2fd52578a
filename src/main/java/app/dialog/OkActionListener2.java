/*
 * Confirms the ShpSettingsDialog: sets result to OK, calls updateSelection while the dialog is
 * still visible, then hides it.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener2 implements ActionListener {

	final ShpSettingsDialog owner;

	OkActionListener2(ShpSettingsDialog owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.result = "OK";
		owner.updateSelection();
		owner.setVisible(false);
	}
}
