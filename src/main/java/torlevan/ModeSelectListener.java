/*
 * Switches a TorlevanPanel between interval classes (categories radio) and above-threshold classes
 * (thresholds radio). Either choice leaves the perpendicular view, resets classMode to 1 and sets
 * the matching thresholdMode. Choosing categories clears and disables the median option.
 * Thresholds, value items and plot are rebuilt only while needsRefresh is set; otherwise the
 * controller just reapplies classification mode.
 */
package torlevan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModeSelectListener implements ActionListener {
    final TorlevanPanel owner;

    ModeSelectListener(TorlevanPanel v) {
        owner = v;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.perpendicularView = false;
        owner.resultHandler.setUseSecondary(false);
        if (e.getSource() == owner.categoriesRadio) {
            owner.categoriesRadio.setSelected(true);
            owner.thresholdsRadio.setSelected(false);
            owner.medianCheck.setSelected(false);
            owner.medianCheck.setEnabled(false);
            owner.thresholdMode = TorlevanPanel.THRESHOLD_INTERVAL;
            owner.classMode = 1;
            // ClassesApplyListener clears needsRefresh after thresholds are typed in, so that list
            // survives a mode switch here.
            if (owner.needsRefresh) {
                owner.refreshThresholds();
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
            } else {
                owner.controller.applyIndicatorMode("classification");
            }
        }
        if (e.getSource() == owner.thresholdsRadio) {
            owner.thresholdsRadio.setSelected(true);
            owner.categoriesRadio.setSelected(false);
            // The median option becomes available but is not ticked.
            owner.medianCheck.setEnabled(true);
            owner.thresholdMode = TorlevanPanel.THRESHOLD_ABOVE;
            owner.classMode = 1;
            if (owner.needsRefresh) {
                owner.refreshThresholds();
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
            } else {
                owner.controller.applyIndicatorMode("classification");
            }
        }

    }
}
