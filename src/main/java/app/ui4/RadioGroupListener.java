/*
 * Keeps the histogram, box plot and cumulative radios of the owning panel mutually exclusive and
 * switches the graph to mode 1, 2 or 3 for the chosen one.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RadioGroupListener implements ActionListener {
    final GeofactorPanel owner;

    RadioGroupListener(GeofactorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == owner.histogramRadio) {
            // Each branch sets all three radios, so exactly one stays selected whichever was
            // clicked.
            owner.histogramRadio.setSelected(true);
            owner.boxplotRadio.setSelected(false);
            owner.cumulativeRadio.setSelected(false);
            // With both no-statistics and target-function checked, the graph stays in mode 8 as
            // FilterModeListener set it. Only the radio selection changes here, and
            // FilterModeListener reads that selection when the check is cleared.
            if (owner.noStatisticsCheck.isSelected() && owner.targetFunctionCheck.isSelected()) {
                return;
            }
            owner.graph.setMode(1);
            owner.graph.repaint();
        }
        if (e.getSource() == owner.boxplotRadio) {
            owner.histogramRadio.setSelected(false);
            owner.boxplotRadio.setSelected(true);
            owner.cumulativeRadio.setSelected(false);
            if (owner.noStatisticsCheck.isSelected() && owner.targetFunctionCheck.isSelected()) {
                return;
            }
            owner.graph.setMode(2);
            owner.graph.repaint();
        }
        if (e.getSource() == owner.cumulativeRadio) {
            owner.histogramRadio.setSelected(false);
            owner.boxplotRadio.setSelected(false);
            owner.cumulativeRadio.setSelected(true);
            if (owner.noStatisticsCheck.isSelected() && owner.targetFunctionCheck.isSelected()) {
                return;
            }
            owner.graph.setMode(3);
            owner.graph.repaint();
        }
    }
}
