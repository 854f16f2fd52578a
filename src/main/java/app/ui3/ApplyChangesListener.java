/*
 * Rebuilds the owner's current profile when it is a ProfileEditor, then refreshes the window's
 * extra labels and has the main window refresh all views; for any other profile it does nothing.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;
import profile.ProfileEditor;

class ApplyChangesListener implements ActionListener {

	ProfileWindow owner;

	ApplyChangesListener(ProfileWindow owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (owner.currentProfile != null && owner.currentProfile instanceof ProfileEditor) {
			((ProfileEditor) owner.currentProfile).rebuild();
			owner.refreshExtraLabels();
			MainApp.mainWindow.refreshAllViews();
		}
	}

}
