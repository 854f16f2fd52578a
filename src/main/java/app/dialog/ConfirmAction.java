/*
 * Applies the dialog's edited settings to its geofactor through commitSettings, marks the status
 * as confirmed and refreshes the geofactor; with no geofactor it does nothing.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Applies the edited geofactor settings.
 */
class ConfirmAction implements ActionListener {
    final GeoFactorDialog owner;

    ConfirmAction(GeoFactorDialog dialog) {
    	super();
        this.owner=dialog;
    }

    public void actionPerformed(ActionEvent e) {
      if(owner.geoFactor!=null) {
        owner.status="Confirmed";
        owner.commitSettings();
        owner.geoFactor.refresh();
      }
    }
}
