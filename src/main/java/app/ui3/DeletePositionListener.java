/*
 * Deletes the position at selectedIndex from the selected profile after a warning confirmation,
 * recording an undo entry first. It then rebuilds the profile, recalculates the canvas and
 * refreshes the views and the popup menu.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import app.MainApp;
import profile.ProfileEditor;

class DeletePositionListener implements ActionListener {

	LineEditorPanel owner;
	private final JPopupMenu popupMenu;

	DeletePositionListener(LineEditorPanel owner, JPopupMenu popupMenu) {
		this.owner = owner;
		this.popupMenu = popupMenu;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ProfileEditor profile;
		// The delete entry is disabled and taken out of the popup menu before the dialog appears,
		// so this happens whether or not the user confirms; rebuildPopupMenu runs only on the
		// confirmed path.
		owner.deletePositionItem.setEnabled(false);
		popupMenu.remove(owner.deletePositionItem);
		String st1 = MainApp.localize("Position");
		String st2 = MainApp.localize("ausgewaehlt");
		String message[] = new String[3];
		message[0] = " ";
		// The message shows the plain numeric index, for example < 3 > for selectedIndex 3.
		message[1] = st1 + ": < " + Integer.toString(owner.selectedIndex) + " > " + st2;
		message[2] = MainApp.localize("Position/Bohrung wirklich loeschen ?");
		String title = MainApp.localize("Position/Bohrung loeschen");
		if (JOptionPane.showConfirmDialog(MainApp.mainFrame, message, title,
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
			// If the line is not a ProfileEditor, a confirmed delete does nothing beyond the menu
			// change above.
			if (owner.selectedLine instanceof ProfileEditor) {
				profile = (ProfileEditor) owner.selectedLine;
				// The entry is added before removeAt; rebuild() here runs without touching
				// MainApp.limitedUpdate, unlike the line actions.
				profile.pushUndo(MainApp.localize("Position oder Bohrung loeschen"), -1);
				profile.removeAt(owner.selectedIndex);
				profile.rebuild();
				owner.lineView.getProfileCanvas().recalculate();
				owner.refreshAllViews();
				owner.rebuildPopupMenu();
			}
		}
	}
}
