/*
 * Keeps the five view radio buttons mutually exclusive by setting each one by hand, and switches
 * the plot to the matching mode: 1 histogram, 2 boxplot, 3 cumulative plot, 4 Q-Q plot, and 6 or 7
 * for the torlevan map. The buttons are updated before the data check, so the chosen button stays
 * selected even when there is no data and the plot is left unchanged.
 */
package torlevan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An <code>ActionListener</code> for the view selection.
 *
 */

class ViewChoiceListener implements ActionListener {
    final TorlevanDialog owner;

    ViewChoiceListener(TorlevanDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source is compared by identity, so an event from any other component changes
        // nothing.
        if (e.getSource() == owner.histogramRadio) {
            owner.histogramRadio.setSelected(true);
            owner.boxplotRadio.setSelected(false);
            owner.cumulativePlotRadio.setSelected(false);
            owner.qqPlotRadio.setSelected(false);
            owner.torlevanMapRadio.setSelected(false);
            // With no currentPoints the method returns after the buttons are updated, and the plot
            // keeps its previous mode.
            if (owner.currentPoints == null) {
                return;
            }
            // The mode is set before refresh so that the redraw uses the new mode.
            owner.plot.setMode(1);
            owner.plot.refresh();
        }
        // Each branch selects its own button and clears the other four.
        if (e.getSource() == owner.boxplotRadio) {
            owner.boxplotRadio.setSelected(true);
            owner.histogramRadio.setSelected(false);
            owner.cumulativePlotRadio.setSelected(false);
            owner.qqPlotRadio.setSelected(false);
            owner.torlevanMapRadio.setSelected(false);
            if (owner.currentPoints == null) {
                return;
            }
            owner.plot.setMode(2);
            owner.plot.refresh();
        }
        if (e.getSource() == owner.cumulativePlotRadio) {
            owner.cumulativePlotRadio.setSelected(true);
            owner.histogramRadio.setSelected(false);
            owner.boxplotRadio.setSelected(false);
            owner.qqPlotRadio.setSelected(false);
            owner.torlevanMapRadio.setSelected(false);
            if (owner.currentPoints == null) {
                return;
            }
            owner.plot.setMode(3);
            owner.plot.refresh();
        }
        if (e.getSource() == owner.qqPlotRadio) {
            owner.qqPlotRadio.setSelected(true);
            owner.histogramRadio.setSelected(false);
            owner.boxplotRadio.setSelected(false);
            owner.cumulativePlotRadio.setSelected(false);
            owner.torlevanMapRadio.setSelected(false);
            if (owner.currentPoints == null) {
                return;
            }
            owner.plot.setMode(4);
            owner.plot.refresh();
        }
        if (e.getSource() == owner.torlevanMapRadio) {
            owner.torlevanMapRadio.setSelected(true);
            owner.histogramRadio.setSelected(false);
            owner.boxplotRadio.setSelected(false);
            owner.qqPlotRadio.setSelected(false);
            owner.cumulativePlotRadio.setSelected(false);
            // The torlevan map needs at least one of points2D, points3D or points5D;
            // currentPoints is not consulted.
            if ((owner.points2D == null) && (owner.points3D == null) && (owner.points5D == null)) {
                return;
            }
            // When a series already exists the mode is switched directly: 7 in MEANS_MODE, 6
            // otherwise. With no series, showTorlevanMap is called before the redraw.
            if (owner.plot.dataset != null) {
                if (owner.settingsPanel.currentMode == TorlevanPanel.MEANS_MODE) {
                    owner.plot.setMode(7);
                } else {
                    owner.plot.setMode(6);
                }
                owner.plot.refresh();
            } else {
                // With no dataset yet, showTorlevanMap runs before the refresh, and the mode is
                // not chosen in this branch.
                owner.showTorlevanMap();
                owner.plot.refresh();
            }
        }
    }
}
