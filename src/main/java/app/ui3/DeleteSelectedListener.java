package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

import profile.ProfileEditor;

/**
 * Removes the item in selectedInfo from the editor and drops the show-profile menu entry.
 */
class DeleteSelectedListener implements ActionListener {

	LineEditorPanel owner;
	private final JPopupMenu popupMenu;

	DeleteSelectedListener(LineEditorPanel owner, JPopupMenu popupMenu) {
		this.owner = owner;
		this.popupMenu = popupMenu;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs before the null check, so the entry is disabled and removed even with no selection.
		owner.showProfileItem.setEnabled(false);
		popupMenu.remove(owner.showProfileItem);

		if (owner.selectedInfo != null) {
			if (owner.selectedInfo.getStyle() instanceof ProfileEditor) {
				owner.editor.removeItem(owner.selectedInfo.getStyle());
				((ProfileEditor) owner.selectedInfo.getStyle()).refreshFromWindow();
			}
			owner.refresh();
			owner.rebuildPopupMenu();
			owner.lineView.getProfileCanvas().recalculate();
			owner.lineView.setPosition(owner.selectedInfo.getIndex(),
					(float) owner.selectedInfo.getGroup().z);
			// Cleared last because setPosition above still reads its index and point.
			owner.selectedInfo = null;
		}

	}
}
