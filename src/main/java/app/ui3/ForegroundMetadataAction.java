/*
 * Opens the main window's property panel on the node's layer; TreeNodeData adds it in view mode 2,
 * except for horizontal slice layers.
 */
package app.ui3;

import app.MainApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ForegroundMetadataAction. shows properties dialog
 */

class ForegroundMetadataAction implements ActionListener {

	final TreeNodeData parent;
	ForegroundMetadataAction(TreeNodeData parent) {
		this.parent = parent;
	}
	 public void actionPerformed(ActionEvent event) {
		 MainApp.mainWindow.getPropertyPanel().openForSource(parent.object);
	 }

}
