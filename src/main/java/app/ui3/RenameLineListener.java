/*
 * Renames the selected line by replacing its entry in selectedNodes with the name typed into an
 * input dialog. It then rebuilds the line and redraws the canvas and the popup menu.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class RenameLineListener implements ActionListener {

	LineEditorPanel owner;

	RenameLineListener(LineEditorPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String oldName = (String) owner.selectedNodes.get(owner.selectedPointIndex);
		String newName = null;
		// The old name is shown as the dialog's message.
		newName = JOptionPane.showInputDialog(MainApp.mainFrame, oldName, MainApp.localize("Linien-Name"), JOptionPane.QUESTION_MESSAGE);
		// A cancel (null) and an empty name both leave the line unchanged; a name made only of
		// spaces is accepted as typed.
		if (newName != null && newName.length() > 0) {
			owner.selectedNodes.setElementAt(newName, owner.selectedPointIndex);
			boolean limitedUpdate = MainApp.limitedUpdate;
			MainApp.limitedUpdate = true;
			owner.selectedLine.rebuild();
			MainApp.limitedUpdate = limitedUpdate;
			owner.lineView.getProfileCanvas().lineCoords = -1;
			owner.lineView.getProfileCanvas().recalculate();
			owner.lineView.getProfileCanvas().repaint();
			owner.rebuildPopupMenu();
		}
	}

}
