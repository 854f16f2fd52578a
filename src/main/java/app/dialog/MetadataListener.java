/*
 * Opens a new metadata editor for the loaded geofactor, replacing any earlier one in
 * owner.metadataEditor; nothing happens without a geofactor.
 */
package app.dialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;
import app.ui2.MetadataEditor;

  class MetadataListener implements ActionListener {

	final GeoFactorDialog owner;

	MetadataListener(GeoFactorDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent ae) {
		// Metadatenbutton gedrueckt
		if (owner.geoFactor == null) {
			return;
		}

		owner.metadataEditor = null;
		owner.metadataEditor = new MetadataEditor(MainApp.localize("Metadaten"));
		owner.metadataEditor.openForSource(owner.geoFactor);
		owner.metadataEditor.setLocationRelativeTo(MainApp.mainFrame);

		owner.metadataEditor.toFront();
		// Set before setVisible so no application-modal dialog blocks input to the editor; the
		// type takes effect when the window is shown.
		owner.metadataEditor.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);

		owner.metadataEditor.setVisible(true);

	}

}
