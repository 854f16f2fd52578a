package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

/**
 * Exports the traces of the cross-sections as a shape file through the main window; the owner field
 * is not read.
 */
class ProjectListener implements ActionListener {

	ObjectTreePanel owner;

	ProjectListener(ObjectTreePanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		MainApp.mainWindow.exportProfiles();

	}

}
