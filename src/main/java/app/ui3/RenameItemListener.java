/*
 * Calls promptNewFolder on pendingNode, the node whose menu TreeMouseAdapter last opened, then has
 * the main window refresh all views.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

class RenameItemListener implements ActionListener {

	ObjectTreePanel owner;

	RenameItemListener(ObjectTreePanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.promptNewFolder(owner.pendingNode);
		MainApp.mainWindow.refreshAllViews();
	}

}
