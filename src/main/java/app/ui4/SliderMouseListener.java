package app.ui4;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener for the intensity sliders. On release, propagates values
 * to both sliders (reciprocal), updates the matrix data model and delegates
 * priority computation and display refresh.
 */
class SliderMouseListener extends MouseAdapter {
	final PairwiseComparisonPanel panel;

	SliderMouseListener(PairwiseComparisonPanel panel) {
		this.panel = panel;
	}

	/**
	 * The sliders mirror each other around 9, which means equal weight. For example, 5 on one
	 * slider sets the other to 13, giving 1/5 and 5.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.getSource() == panel.firstSlider) {
			// Nothing is stored while syncEnabled is false.
			if (!panel.syncEnabled) return;

			// The edited flag is raised on the first release only.
			if (!panel.registered) {
				panel.context.leftPanel.setWeightsDone(true);
				panel.registered = true;
			}

			// Echo given value to second slider.
			int value = panel.firstSlider.getValue();

			// Set preferences to given value.
			if (value < 9) {
				// For example, value 5 gives firstValue 1/(9-5+1) = 1/5 and secondValue 5.
				panel.firstValue = Math.abs(1. / (9 - value + 1));
				panel.secondValue = Math.abs((double) (9 - value + 1));
				panel.secondSlider.setValue(9 + (9 - value));
			}
			else if (value == 9) {
				panel.firstValue = 1;
				panel.secondValue = 1;
				panel.secondSlider.setValue(9);
			}
			else if (value > 9) {
				panel.secondValue = Math.abs(1. / (value - 9 + 1));
				panel.firstValue = Math.abs((double) (value - 9 + 1));
				panel.secondSlider.setValue(9 - (value - 9));
			}

			// Save user's choice.
			int i = panel.criteria.indexOf(panel.firstSelected);
			// Both selections must be in criteria. indexOf returns -1 otherwise, and the array
			// writes below then throw.
			int j = panel.criteria.indexOf(panel.secondSelected);

			// The cells are written as a reciprocal pair: matrix[j][i] holds 1/matrix[i][j].
			panel.matrix[i][j] = panel.firstValue;
			panel.matrix[j][i] = panel.secondValue;

			// matrixData and the table model are offset by one because row 0 and column 0 hold the
			// headers.
			panel.matrixData[i + 1][j + 1] = panel.firstValue;
			panel.matrixData[j + 1][i + 1] = panel.secondValue;

			panel.matrixModel.setValueAt(panel.firstValue, i + 1, j + 1);
			panel.matrixModel.setValueAt(panel.secondValue, j + 1, i + 1);

			// Refresh the local document cache.
			panel.context.model.setUserWeights(panel.matrix);

			// Refresh normalized values and also display them.
			panel.refreshNormalizedTable();

			// Compute priorities and refresh the printout.
			panel.computePriorities();
			// Priorities must be computed before consistency is updated and before they are handed
			// to the view.
			panel.updateConsistency();
			panel.comparisonView.setValues(panel.priorities);

			// Paint it.
			panel.comparisonView.refresh();
		}

		if (e.getSource() == panel.secondSlider) {
			if (!panel.syncEnabled) return;

			if (!panel.registered) {
				panel.context.leftPanel.setWeightsDone(true);
				panel.registered = true;
			}

			// Echo given value to first slider.
			int value = panel.secondSlider.getValue();

			// Set preferences to given value.
			if (value < 9) {
				// Both values come from the first slider's new position, so either slider yields
				// identical results. For example, second 5 moves first to 13, giving firstValue 5
				// and secondValue 1/5.
				panel.firstSlider.setValue(9 + (9 - value));
				double val = (double) panel.firstSlider.getValue();

				panel.secondValue = Math.abs(1. / (val - 9 + 1));
				panel.firstValue = Math.abs(val - 9 + 1);
			}
			else if (value == 9) {
				panel.firstSlider.setValue(9);
				panel.firstValue = 1;
				panel.secondValue = 1;
			}
			else if (value > 9) {
				panel.firstSlider.setValue(9 - (value - 9));
				double val = (double) panel.firstSlider.getValue();

				panel.firstValue = Math.abs(1. / (9 - val + 1));
				panel.secondValue = Math.abs(9 - val + 1);
			}

			// Save user's choice.
			int i = panel.criteria.indexOf(panel.firstSelected);
			int j = panel.criteria.indexOf(panel.secondSelected);

			panel.matrix[i][j] = panel.firstValue;
			panel.matrix[j][i] = panel.secondValue;

			panel.matrixData[i + 1][j + 1] = panel.firstValue;
			panel.matrixData[j + 1][i + 1] = panel.secondValue;

			panel.matrixModel.setValueAt(panel.firstValue, i + 1, j + 1);
			panel.matrixModel.setValueAt(panel.secondValue, j + 1, i + 1);

			// Refresh the local document cache.
			panel.context.model.setUserWeights(panel.matrix);

			// Refresh normalized values and also display them.
			panel.refreshNormalizedTable();

			// Compute priorities and refresh the printout.
			panel.computePriorities();
			panel.updateConsistency();
			panel.comparisonView.setValues(panel.priorities);

			// Paint it.
			panel.comparisonView.refresh();
		}
	}
}
