/*
 * Rebuilds the value statistics of the owning panel's geofactor when its normalize check changes.
 * Both branches load a fresh grid, first from the geofactor's grid URL and, if that throws, from a
 * copy of its secondary grid. The checked branch passes the grid through GridOperations.normalize
 * first. The resulting PointDataStatistics become both the geofactor's legend and the graph's
 * data.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.ui2.PointDataStatistics;
import contour.ElevationGrid;
import contour.GridOperations;

class RasterToggleListener implements ActionListener {
    final GeofactorPanel owner;

    RasterToggleListener(GeofactorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (owner.geofactor == null) {
            return;
        }
        if (e.getSource() == owner.normalizeCheck) {
            if (owner.normalizeCheck.isSelected()) {
                // Settings and panel mode change before the grid is loaded, so they stay switched
                // even when loading fails and the method returns early.
                owner.settings.normalizedMode = true;
                owner.setNormalizedMode(true);
                ElevationGrid sourceGrid = null;
                try {
                    sourceGrid = new ElevationGrid(owner.geofactor.getGridUrl(), false);
                } catch (Exception ex) {
                    try {
                        ElevationGrid secondary = owner.geofactor.getSecondaryGrid();
                        // The raw values are cloned, so the new grid does not share its array with
                        // the secondary grid.
                        sourceGrid = new ElevationGrid(secondary.getXCoords(), secondary.getYCoords(),
                                secondary.getOriginX(), secondary.getOriginY(),
                                (float[]) secondary.getRawValues().clone(), false, null);
                    } catch (NullPointerException npe) {
                        // Only a NullPointerException, such as one from a missing secondary grid,
                        // is caught here; the message is printed and the legend and graph are left
                        // unchanged.
                        System.out.println("ERROR: Did not found the original raster from this geofactors. STOP!");
                        return;
                    }
                }
                if (sourceGrid == null) {
                    return;
                }
                // Normalization starts from the freshly loaded grid rather than the geofactor's
                // current legend, so toggling repeatedly does not normalize already normalized
                // values.
                ElevationGrid normalized = GridOperations.normalize(sourceGrid);
                PointDataStatistics stats = new PointDataStatistics(normalized.getRawValues());
                owner.geofactor.setLegend(stats);
                owner.graph.setData(stats);
                owner.graph.repaint();
            } else {
                owner.settings.normalizedMode = false;
                owner.setNormalizedMode(false);
                ElevationGrid sourceGrid = null;
                try {
                    sourceGrid = new ElevationGrid(owner.geofactor.getGridUrl(), false);
                } catch (Exception ex) {
                    try {
                        ElevationGrid secondary = owner.geofactor.getSecondaryGrid();
                        sourceGrid = new ElevationGrid(secondary.getXCoords(), secondary.getYCoords(),
                                secondary.getOriginX(), secondary.getOriginY(),
                                (float[]) secondary.getRawValues().clone(), false, null);
                    } catch (NullPointerException npe) {
                        System.out.println("ERROR: Did not found the original raster from this geofactors. STOP!");
                        return;
                    }
                }
                if (sourceGrid == null) {
                    return;
                }
                // Unchecking builds statistics from the untransformed values, which replaces the
                // normalized legend.
                PointDataStatistics stats = new PointDataStatistics(sourceGrid.getRawValues());
                owner.geofactor.setLegend(stats);
                owner.graph.setData(stats);
                owner.graph.repaint();
            }
        }
    }
}
