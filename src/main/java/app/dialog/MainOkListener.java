/*
 * OK in the geofactor dialog: marks status "OK", commits the settings before applying the
 * geofactor's changes when one is loaded, then hides the dialog.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

 class MainOkListener implements ActionListener {

	final GeoFactorDialog owner;

	MainOkListener(GeoFactorDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent ae) {

		owner.status = "OK";
		if (owner.geoFactor != null) {
			owner.commitSettings();
			// Aenderungen anwenden erzwingen
			owner.geoFactor.applyChanges();
		}
		owner.setVisible(false);

	}
	
}
