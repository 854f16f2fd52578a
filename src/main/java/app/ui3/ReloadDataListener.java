package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

/**
 * Asks the main window to create a new fault; the owner field is not read.
 */
class ReloadDataListener implements ActionListener {

	ObjectTreePanel owner;

	ReloadDataListener(ObjectTreePanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		MainApp.mainWindow.createFaultObject();
	}

}
