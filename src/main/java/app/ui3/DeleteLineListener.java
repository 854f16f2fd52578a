/*
 * Deletes the selected line after a warning confirmation. The entry at selectedPointIndex is
 * removed from both selectedNodes and selectedValues, the line is rebuilt with
 * MainApp.limitedUpdate briefly forced to true, and the canvas and popup menu are refreshed.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;
import profile.ProfileEditor;

class DeleteLineListener implements ActionListener {

	LineEditorPanel owner;

	DeleteLineListener(LineEditorPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String st1 = MainApp.localize("Linie");
		String st2 = MainApp.localize("ausgewaehlt");
		String message[] = new String[3];
		message[0] = " ";
		message[1] = st1 + ": < " + (String) owner.selectedNodes.get(owner.selectedPointIndex) + " > " + st2;
		message[2] = MainApp.localize("Linie wirklich loeschen ?");
		String title = MainApp.localize("Linie loeschen");
		if (JOptionPane.showConfirmDialog(MainApp.mainFrame, message, title,
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
			// The undo entry is pushed only for ProfileEditor lines, and it is pushed before the
			// vectors are changed.
			if (owner.selectedLine instanceof ProfileEditor) {
				((ProfileEditor) owner.selectedLine).pushUndo(MainApp.localize("Linie loeschen"), -1);
			}
			// Both vectors are shortened at the same index, which keeps names and values aligned
			// position by position; removing from only one would pair every later name with the
			// wrong value.
			owner.selectedNodes.removeElementAt(owner.selectedPointIndex);
			owner.selectedValues.removeElementAt(owner.selectedPointIndex);
			boolean limitedUpdate = MainApp.limitedUpdate;
			MainApp.limitedUpdate = true;
			owner.selectedLine.rebuild();
			MainApp.limitedUpdate = limitedUpdate;
			// lineCoords is reset to -1 before the canvas is recalculated and repainted.
			owner.lineView.getProfileCanvas().lineCoords = -1;
			owner.lineView.getProfileCanvas().recalculate();
			owner.lineView.getProfileCanvas().repaint();
			owner.rebuildPopupMenu();
		}

	}

}
