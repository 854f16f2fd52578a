/*
 * Runs hideTree on the node in pendingNode, which TreeMouseAdapter sets when it opens a node's
 * menu, and then has the main window refresh all views.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

class MoveDownListener implements ActionListener {

	ObjectTreePanel owner;

	MoveDownListener(ObjectTreePanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.hideTree(owner.pendingNode);
		MainApp.mainWindow.refreshAllViews();

	}

}
