/*
 * Opens a text view of the descriptive statistics dialog's data: the polygon-clipped statistics
 * while usePolygon is set, the full statistics otherwise.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.ui2.DesignFrame;

class ShowTextStatisticsListener implements ActionListener {

    final DescriptiveStatisticsDialog dialog;

    ShowTextStatisticsListener(DescriptiveStatisticsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Returns only when both are null; if just the one chosen by usePolygon is null, it is
        // still passed on.
        if ((dialog.statistics == null) && (dialog.polygonStatistics == null))
            return;
        // short path

        if (dialog.usePolygon) {
            DesignFrame display = new DesignFrame("Statistics for chosen polygons: ");
            display.displayPointStatistics(dialog.polygonStatistics);
        } else {
            DesignFrame display = new DesignFrame("Statistics for chosen polygons: ");
            display.displayPointStatistics(dialog.statistics);
        }
    }
}
