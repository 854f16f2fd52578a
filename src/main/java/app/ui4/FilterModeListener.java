/*
 * Switches the owner's graph between mode 8 and the mode of the selected plot radio when the
 * no-statistics check changes, but only while the target-function check is on.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FilterModeListener implements ActionListener {
    final GeofactorPanel owner;

    FilterModeListener(GeofactorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == owner.noStatisticsCheck) {
            // Without a target function the check does not affect the graph, though its state
            // still counts in RadioGroupListener.
            if (!owner.targetFunctionCheck.isSelected()) {
                return;
            }
            if (owner.noStatisticsCheck.isSelected()) {
                owner.graph.setMode(8);
                // Mode 8 keeps histogram as the radio selection, so a selected box plot is moved
                // over to the histogram radio.
                if (owner.boxplotRadio.isSelected()) {
                    owner.histogramRadio.setSelected(true);
                    owner.boxplotRadio.setSelected(false);
                    owner.cumulativeRadio.setSelected(false);
                }
                owner.graph.repaint();
            } else {
                // Clearing the check restores mode 1, 2 or 3 from the selected radio; with no
                // radio selected the mode is left unchanged but the graph still repaints.
                if (owner.histogramRadio.isSelected()) {
                    owner.graph.setMode(1);
                } else if (owner.boxplotRadio.isSelected()) {
                    owner.graph.setMode(2);
                } else if (owner.cumulativeRadio.isSelected()) {
                    owner.graph.setMode(3);
                }
                owner.graph.repaint();
            }
        }
    }
}
