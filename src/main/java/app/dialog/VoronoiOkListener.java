package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VoronoiOkListener implements ActionListener {
	
	final VoronoiDialog owner;
	
	VoronoiOkListener(VoronoiDialog owner) {
		this.owner = owner;
	}
	
	/**
	 * An invalid transparency keeps the dialog open; otherwise the result becomes "OK", an edited
	 * diagram is refreshed with the new settings, and the dialog is hidden.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (!owner.isInputValid()) return;
		owner.result = "OK";
		if (owner.target != null) owner.target.refresh();
		owner.setVisible(false);
	}
}
