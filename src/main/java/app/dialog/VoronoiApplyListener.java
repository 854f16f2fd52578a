package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VoronoiApplyListener implements ActionListener {
	
	final VoronoiDialog owner;
	
	VoronoiApplyListener(VoronoiDialog owner) {
		this.owner = owner;
	}
	
	/**
	 * Refreshes the edited diagram with the current settings and leaves the dialog open.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (!owner.isInputValid()) return;
		owner.result = "OK";
		if (owner.target != null) owner.target.refresh();
	}
}
