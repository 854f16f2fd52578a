package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

/**
 * Clips the faults vertically to their layers through the main window; no confirmation is asked here.
 */
class ClearListener implements ActionListener {

	ObjectTreePanel owner;

	ClearListener(ObjectTreePanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		MainApp.mainWindow.clipFaultsToVerticalExtent();

	}

}
