/*
 * Opens a statistics window titled "Statistics for: " plus the geofactor name, showing the
 * statistics of its legend; does nothing while no geofactor is loaded.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.ui2.DesignFrame;

 class StatisticsListener implements ActionListener {

	final GeoFactorDialog owner;

	StatisticsListener(GeoFactorDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent ae) {
		// zeige Statistikfenster fuer Messvektor
		if (owner.geoFactor == null) {
			return;
		}

		String statImage = "Statistics for: ";
		statImage = statImage + owner.geoFactor.getName();

		DesignFrame statFrame = new DesignFrame(statImage);

		statFrame.displayPointStatistics(owner.geoFactor.getLegend());

	}

}
