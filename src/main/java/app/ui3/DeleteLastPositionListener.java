package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

/**
 * After confirmation, removes the last position from the canvas and reloads the layout and the
 * section editor.
 */
class DeleteLastPositionListener implements ActionListener {

	ProfileWindow owner;

	DeleteLastPositionListener(ProfileWindow owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Any answer but Yes, including closing the dialog, returns without change.
		if (JOptionPane.showConfirmDialog(MainApp.mainFrame,
				MainApp.localize("Letzte Bohrung / Position loeschen") + " ?",
				MainApp.localize("Bohrung / Position loeschen"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;

		}
		MainApp.mainWindow.setBusy(true);
		owner.profileCanvas.removeLastPosition();
		owner.profileCanvas.refreshLayout();
		owner.editorPanel.refresh();
		MainApp.mainWindow.setBusy(false);
	}

}
