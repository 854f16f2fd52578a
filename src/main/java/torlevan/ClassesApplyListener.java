/*
 * Applies thresholds typed into a TorlevanPanel's threshold field. If parseThresholds rejects the
 * text, the field is restored from owner.thresholdText. Otherwise the parsed list replaces
 * owner.thresholds, and with the median box ticked the median is made one of the thresholds and
 * its class is selected. The plot is then cleared and refreshed, and the controller switches to
 * classification mode.
 */
package torlevan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

class ClassesApplyListener implements ActionListener {
    final TorlevanPanel owner;

    ClassesApplyListener(TorlevanPanel v) {
        owner = v;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // redraw plot
        if (e.getSource() == owner.thresholdField) {
            Vector newThresholds = new Vector();
            newThresholds = owner.parseThresholds();
            if (newThresholds == null) {
                owner.thresholdField.setText(owner.thresholdText);
                owner.thresholds = owner.parseThresholds();
            } else {
                // Clearing needsRefresh lets ModeSelectListener switch modes without rebuilding
                // these hand-entered thresholds.
                owner.needsRefresh = false;
                owner.thresholds = newThresholds;
                owner.classMode = 1;
                if (owner.medianCheck.isSelected()) {
                    owner.selectedIndex = -1;
                    // The loop stops at the first threshold equal to or above the median.
                    // Thresholds 1, 3, 5 with median 2 become 1, 2, 3, 5, with selectedIndex 1 and
                    // classMode 2. If every threshold is below the median, selectedIndex stays -1
                    // and classMode becomes 0.
                    for (int i = 0; i < owner.thresholds.size(); i++) {
                        if ((Double) owner.thresholds.get(i) == owner.statistics.median) {
                            owner.selectedIndex = i;
                            break;
                        }
                        if ((Double) owner.thresholds.get(i) > owner.statistics.median) {
                            owner.selectedIndex = i;
                            owner.thresholds.insertElementAt(owner.statistics.median, i);
                            owner.showThresholds(owner.thresholds);
                            break;
                        }
                    }
                    owner.classMode = (owner.selectedIndex) + 1;
                }
                owner.plot.setDataset((EmpiricalTorlevan) null);
                // Plot modes 6 and 7 are dropped back to mode 1, with the histogram radio
                // selected.
                if (owner.plot.getMode() == 6
                        || owner.plot.getMode() == 7) {
                    owner.plot.setMode(1);
                    owner.controller.histogramRadio.setSelected(true);
                    owner.controller.torlevanMapRadio.setSelected(false);
                }
                owner.plot.refresh();
            }
            owner.refreshValueItems();
            if (owner.medianCheck.isSelected()) {
                owner.valueSelector.setSelectedIndex(owner.selectedIndex);
            }

            owner.controller.applyIndicatorMode("classification");
        }
    }
}
