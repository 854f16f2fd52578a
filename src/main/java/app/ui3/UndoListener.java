/*
 * Undoes the last change on the selected line, cast to ProfileEditor, then recalculates and
 * repaints the profile canvas and rebuilds the popup menu.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import profile.ProfileEditor;

class UndoListener implements ActionListener {

	LineEditorPanel owner;

	UndoListener(LineEditorPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		((ProfileEditor) owner.selectedLine).undo();
		owner.lineView.getProfileCanvas().recalculate();
		owner.lineView.getProfileCanvas().repaint();
		owner.rebuildPopupMenu();
	}

}
