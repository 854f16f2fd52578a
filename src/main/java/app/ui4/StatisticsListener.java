/*
 * Opens a DesignFrame titled with the geofactor's name that shows point statistics from its
 * legend, and does nothing while the panel has no geofactor.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.ui2.DesignFrame;

class StatisticsListener implements ActionListener {
    final GeofactorPanel owner;

    StatisticsListener(GeofactorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (owner.geofactor == null) {
            return;
        }
        String title = new StringBuilder().append("Statistics for: ").append(owner.geofactor.getName()).toString();
        DesignFrame dialog = new DesignFrame(title);
        dialog.displayPointStatistics(owner.geofactor.getLegend());
    }
}
