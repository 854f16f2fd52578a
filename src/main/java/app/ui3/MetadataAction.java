/*
 * Opens the main window's property panel on the node's layer; TreeNodeData adds this entry to the
 * popup in view mode 0.
 */
package app.ui3;

import app.MainApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * MetadataAction. open properties dialog for object
 */

class MetadataAction implements ActionListener {
	final TreeNodeData parent;
	
	MetadataAction(TreeNodeData parent) {
		this.parent = parent;
	}
	
	public void actionPerformed(ActionEvent event) {
		MainApp.mainWindow.getPropertyPanel().openForSource(parent.object);
	}

}
