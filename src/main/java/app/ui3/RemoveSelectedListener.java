/*
 * Aligns the selected profile line using the entry in selectedInfo, then has the profile reload
 * through refreshFromWindow and redraws the canvas and the popup menu.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

import profile.ProfileEditor;

/**
 * Passes selectedInfo to the line's alignToNeighbor and disables the adjust-profile entry.
 */
class RemoveSelectedListener implements ActionListener {

	LineEditorPanel owner;
	private final JPopupMenu popupMenu;

	RemoveSelectedListener(LineEditorPanel owner, JPopupMenu popupMenu) {
		this.owner = owner;
		this.popupMenu = popupMenu;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The entry leaves the popup menu before the null check, so it is removed even when
		// selectedInfo is null and nothing else happens.
		owner.adjustProfileItem.setEnabled(false);
		popupMenu.remove(owner.adjustProfileItem);
		ProfileEditor profile;
		if (owner.selectedInfo != null) {
			if (owner.selectedLine instanceof ProfileEditor) {
				profile = (ProfileEditor) owner.selectedLine;

				profile.alignToNeighbor(owner.selectedInfo);
				profile.refreshFromWindow();
				owner.lineView.getProfileCanvas().recalculate();
				owner.lineView.getProfileCanvas().repaint();
				owner.rebuildPopupMenu();
			}
			// The entry is disabled again after rebuildPopupMenu, whether or not the line was a
			// ProfileEditor.
			owner.adjustProfileItem.setEnabled(false);
		}

	}

}
