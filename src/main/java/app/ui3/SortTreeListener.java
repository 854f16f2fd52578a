/*
 * Opens a dialog for ordering the 2D map view. The dialog is created on first use, kept in
 * mapOrderDialog, and refreshed before each later showing.
 */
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
		// With no objects, the dialog is neither built nor shown.
		if (owner.objects.isEmpty()) {
			return;
		}
		if (owner.mapOrderDialog == null) {
			owner.mapOrderDialog = new ListDialog(MainApp.mainWindow, MainApp.localize("Sortiere 2D Kartenansicht"), owner.asPanel());
		} else {
			owner.mapOrderDialog.refresh();
		}
		// Each time it opens, the dialog is centred on the main frame and brought to the front.
		owner.mapOrderDialog.setLocationRelativeTo(MainApp.mainFrame);
		owner.mapOrderDialog.toFront();
		owner.mapOrderDialog.setVisible(true);
	}

}
