/*
 * Opens the settings dialog of the layer given at construction; TreeNodeData passes the node's own
 * layer and makes this the first popup entry.
 */
package app.ui3;

import profile.Layer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * SettingsAction. triggers object settings dialog
 */

class SettingsAction implements ActionListener {

	private final Layer layer;
	final TreeNodeData parent;
	
	SettingsAction(TreeNodeData parent, Layer layer) {
		this.parent = parent;
		this.layer = layer;
	}
	public void actionPerformed(ActionEvent actionEvent) {
		layer.settingsDialog();
	}

}
