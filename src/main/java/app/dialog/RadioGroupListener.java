/*
 * Keeps the histogram, boxplot and cumulative radios exclusive by hand and switches the chart:
 * histogramRadio sets mode 1, boxplotRadio 2, cumulativeRadio 3, each followed by a repaint.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

 class RadioGroupListener implements ActionListener {

	final GeoFactorDialog owner;

	RadioGroupListener(GeoFactorDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent ae) {

		if (ae.getSource() == owner.histogramRadio) {

			owner.histogramRadio.setSelected(true);
			owner.boxplotRadio.setSelected(false);
			owner.cumulativeRadio.setSelected(false);

			// With both noStatisticsCheck and objectiveCheck checked only the radios change and
			// the chart keeps its previous mode; the same rule holds in the other two branches.
			if (owner.noStatisticsCheck.isSelected() && owner.objectiveCheck.isSelected()) {
				return;
			}

			owner.chartPanel.setMode(1);
			owner.chartPanel.repaint();

		}

		if (ae.getSource() == owner.boxplotRadio) {

			owner.histogramRadio.setSelected(false);
			owner.boxplotRadio.setSelected(true);
			owner.cumulativeRadio.setSelected(false);

			if (owner.noStatisticsCheck.isSelected() && owner.objectiveCheck.isSelected()) {
				return;
			}

			owner.chartPanel.setMode(2);
			owner.chartPanel.repaint();

		}

		if (ae.getSource() == owner.cumulativeRadio) {

			owner.histogramRadio.setSelected(false);
			owner.boxplotRadio.setSelected(false);
			owner.cumulativeRadio.setSelected(true);

			if (owner.noStatisticsCheck.isSelected() && owner.objectiveCheck.isSelected()) {
				return;
			}

			owner.chartPanel.setMode(3);
			owner.chartPanel.repaint();

		}

	}

}
