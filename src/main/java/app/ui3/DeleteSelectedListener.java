package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

import profile.ProfileEditor;

/**
 * Shows the crossing profile in selectedInfo: it leaves the tree, is registered again by
 * refreshFromWindow and so becomes the line that refresh shows; the view then pans to the crossing.
 * The show-profile menu entry is dropped.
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
				owner.treePanel.removeObject(owner.selectedInfo.getStyle());
				((ProfileEditor) owner.selectedInfo.getStyle()).refreshFromWindow();
			}
			owner.refresh();
			owner.rebuildPopupMenu();
			owner.lineView.getProfileCanvas().recalculate();
			owner.lineView.panTo(owner.selectedInfo.getIndex(),
					(float) owner.selectedInfo.getGroup().z);
			// Cleared last because panTo above still reads its index and point.
			owner.selectedInfo = null;
		}

	}
}
