/*
 * Opens the main window's property panel on the node's layer; TreeNodeData adds it in view mode 4
 * for profile editor layers only.
 */
package app.ui3;

import app.MainApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * IsolatedMetadataAction. open properties dialog
 */

class IsolatedMetadataAction implements ActionListener {

	final TreeNodeData parent;
	
	IsolatedMetadataAction(TreeNodeData parent) {
		this.parent = parent;
	}
	public void actionPerformed(ActionEvent event) {
		MainApp.mainWindow.getPropertyPanel().openForSource(parent.object);
	}

}
