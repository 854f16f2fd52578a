/*
 * Asks for a new name for the node's layer and applies it unless another layer in the
 * application's list already uses it, ignoring case. A clash shows a warning, while empty or
 * cancelled input changes nothing; all views are refreshed afterwards.
 */
package app.ui3;

import app.MainApp;
import profile.Layer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * RenameAction. renames the object
 */

class RenameAction implements ActionListener {

	
	final TreeNodeData parent;
	
	RenameAction(TreeNodeData parent) {
		this.parent = parent;
	}
	 public void actionPerformed(ActionEvent event) {
			String input = (String) JOptionPane.showInputDialog(MainApp.mainWindow,
					MainApp.localize("Neuer Name"),
					MainApp.localize("Objekt umbenennen") + ": " + parent.object.getName(),
					JOptionPane.QUESTION_MESSAGE);
			if (input != null && input.length() > 0) {
				boolean ok = true;
				for (int i = 0; i < MainApp.layers.size(); i++) {
					Layer l = (Layer) MainApp.layers.get(i);
					// Skipping the layer itself allows a change of letter case only, e.g. Sand to
					// SAND.
					if (parent.object != l) {
						if (input.compareToIgnoreCase(l.getName()) == 0)
							ok = false;
					}
				}
				if (ok) {
					parent.object.setName(input);
				} else
					JOptionPane.showMessageDialog(MainApp.mainWindow, input + " " + MainApp.localize("existiert bereits"),
							MainApp.localize("Umbenennen nicht moeglich"), JOptionPane.WARNING_MESSAGE);
			}
			MainApp.mainWindow.refreshAllViews();}

}
