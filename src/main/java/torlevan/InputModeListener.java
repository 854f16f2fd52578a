/*
 * Rebuilds a TorlevanPanel's classification when the indicator or categorical boxes change, and
 * does nothing while the indicator box is clear. Both branches leave the perpendicular view, use
 * interval thresholds, and rebuild the thresholds, value items and plot. Categorical data gets a
 * fixed, non-editable threshold list with the mode radios and median box disabled. Numerical data
 * gets an editable list with the categories radio chosen.
 */
package torlevan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InputModeListener implements ActionListener {
    final TorlevanPanel owner;

    InputModeListener(TorlevanPanel v) {
        owner = v;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // refresh threshold dropdown and container
        if (owner.indicatorCheck.isSelected()) {
            // Leaving the perpendicular view so the result handler falls back to the primary
            // result.
            owner.perpendicularView = false;
            owner.resultHandler.setUseSecondary(false);
            // categorical data
            if (owner.categoricalCheck.isSelected()) {
                owner.thresholdMode = TorlevanPanel.THRESHOLD_INTERVAL;
                owner.thresholdField.setEditable(false);
                owner.categoriesRadio.setEnabled(false);
                owner.thresholdsRadio.setEnabled(false);
                owner.medianCheck.setEnabled(false);
                owner.medianCheck.setSelected(false);
                // refreshThresholds runs before showThresholds so the field displays the rebuilt
                // list.
                owner.refreshThresholds();
                owner.showThresholds(owner.thresholds);
                // Only categorical data uses the alternate plot style.
                owner.plot.setUseAlternate(true);
                owner.plot.setShowSelection(true);
                owner.controller.applyIndicatorMode("classification");
                owner.refreshValueItems();
                owner.plot.setDataset((EmpiricalTorlevan) null);
                // For plot types 6 and 7 the torlevan map view is shown instead.
                if (owner.plot.getMode() == 6
                        || owner.plot.getMode() == 7) {
                    owner.controller.showTorlevanMap();
                }
                // Paints at once with the component's own Graphics instead of queueing a repaint.
                owner.plot.paintComponent(owner.plot.getGraphics());
            } // numerical data
            else if (!owner.categoricalCheck.isSelected()) {
                owner.thresholdMode = TorlevanPanel.THRESHOLD_INTERVAL;
                owner.thresholdField.setEditable(true);
                owner.categoriesRadio.setEnabled(true);
                // Numerical data starts in categories mode, with the thresholds radio cleared.
                owner.categoriesRadio.setSelected(true);
                owner.thresholdsRadio.setEnabled(true);
                owner.thresholdsRadio.setSelected(false);
                if (owner.thresholdsRadio.isSelected()) {
                    owner.medianCheck.setEnabled(true);
                }
                owner.refreshThresholds();
                owner.plot.setUseAlternate(false);
                owner.plot.setShowSelection(true);
                owner.showThresholds(owner.thresholds);
                owner.controller.applyIndicatorMode("classification");
                owner.refreshValueItems();
                owner.plot.setDataset((EmpiricalTorlevan) null);
                if (owner.plot.getMode() == 6
                        || owner.plot.getMode() == 7) {
                    owner.controller.showTorlevanMap();
                }
                owner.plot.paintComponent(owner.plot.getGraphics());
            }

        }
    }
}
