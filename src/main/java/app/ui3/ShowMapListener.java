/*
 * Asks the main window to restore its views; the owner window is stored but not read.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

class ShowMapListener implements ActionListener {

	ProfileWindow owner;

	ShowMapListener(ProfileWindow owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		MainApp.mainWindow.restoreViews();
	}

}
