package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;
import app.dialog.ListDialog;

class SortTreeListener implements ActionListener {

	ObjectTreePanel owner;

	SortTreeListener(ObjectTreePanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Does nothing while the tree holds no objects.
		if (owner.objects.isEmpty()) {
			return;
		}
		// The dialog is created once and reused; later calls only refresh it before showing.
		if (owner.statusPanel == null) {
			owner.statusPanel = new ListDialog(MainApp.mainWindow, MainApp.localize("Sortiere 2D Kartenansicht"), owner.asPanel());
		} else {
			owner.statusPanel.refresh();
		}
		owner.statusPanel.setLocationRelativeTo(MainApp.mainFrame);
		owner.statusPanel.toFront();
		owner.statusPanel.setVisible(true);
	}

}
