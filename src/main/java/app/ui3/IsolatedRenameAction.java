/*
 * Asks for a new name for the node's layer and applies it unless another layer in the
 * application's layer list already has that name, compared ignoring case; a clash shows a warning
 * instead. TreeNodeData offers it in view mode 4 for profile editors.
 */
package app.ui3;

import app.MainApp;
import profile.Layer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * IsolatedRenameAction. renames object
 */

class IsolatedRenameAction implements ActionListener {

	
	final TreeNodeData parent;
	IsolatedRenameAction(TreeNodeData parent) {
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
			// Runs in every case, even when the dialog was cancelled or the name was rejected.
			MainApp.mainWindow.refreshAllViews();
		}
}
