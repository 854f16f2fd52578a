/*
 * Runs showTree for the tree node stored in pendingNode and then has the main window refresh all
 * views.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

class CopyItemListener implements ActionListener {

	ObjectTreePanel owner;

	CopyItemListener(ObjectTreePanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.showTree(owner.pendingNode);
		MainApp.mainWindow.refreshAllViews();
	}

}
