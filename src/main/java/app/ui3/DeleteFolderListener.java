/*
 * After a yes/no confirmation warning that the subfolders and all their objects will be deleted,
 * removes pendingNode through the owner's deleteNode. Any answer but yes, including closing the
 * dialog, deletes nothing.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class DeleteFolderListener implements ActionListener {

	ObjectTreePanel owner;

	DeleteFolderListener(ObjectTreePanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (JOptionPane.showConfirmDialog(MainApp.mainFrame,
				MainApp.localize("Unterordner und alle Objekte werden geloescht - fortsetzen") + "?",
				MainApp.localize("Unterordner loeschen"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		owner.deleteNode(owner.pendingNode);
	}

}
