/*
 * Asks the main window to refresh all views; the owner field is stored but not read.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

class RefreshListener implements ActionListener {

	ObjectTreePanel owner;

	RefreshListener(ObjectTreePanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		MainApp.mainWindow.refreshAllViews();

	}

}
