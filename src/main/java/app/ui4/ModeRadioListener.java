package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.weights.DecisionDocument;
import profile.GridView;

/**
 * Listens to radio button operations and sets the appropriate method in the document model.
 * Automatically initializes suggested weights for the given method. If some computed weights
 * already exist in the document model, they are restored.
 */
class ModeRadioListener implements ActionListener {
	final WeightingPanel panel;

	ModeRadioListener(WeightingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == panel.ahpRadio) {
			panel.ahpRadio.setSelected(true);
			panel.linearRadio.setSelected(false);

			// Selecting the active mode again keeps the stored weights untouched.
			if (panel.owner.model.method == DecisionDocument.METHOD_AHP) return;

			// The stored weights and panel.matrix swap places. The outgoing mode's weights are
			// parked in panel.matrix, and the parked ones are restored when their row count
			// matches. With no stored weights, nothing is seeded or swapped.
			if (panel.owner.model.getUserWeights() != null) {
				// Set recommended values.
				double[][] matrix2 = panel.owner.model.getUserWeights();

				// Only the row count is compared. The AHP default is an n×n matrix of 1s; for
				// example, 3 factors give 3×3 ones.
				if (panel.matrix == null || (panel.matrix.length != panel.owner.model.getGeofactors().length)) {
					double[][] matrixX = new double[panel.owner.model.getGeofactors().length][panel.owner.model.getGeofactors().length];
					GridView[] geofactors = panel.owner.model.getGeofactors();

					for (int i = 0; i < geofactors.length; i++) {
						for (int j = 0; j < geofactors.length; j++) {
							matrixX[i][j] = 1;
						}
					}

					panel.owner.model.setUserWeights(matrixX);
				}
				else {
					panel.owner.model.setUserWeights(panel.matrix);
				}

				if (matrix2 != null) {
					panel.matrix = matrix2;
				}
			}

			// Reset numeric values.
			panel.owner.model.setResultingWeights((double[]) null);

			// Select mode.
			panel.owner.model.method = DecisionDocument.METHOD_AHP;

			// Refresh UI.
			panel.owner.topPanel.refreshWeightTab();
		}

		if (e.getSource() == panel.linearRadio) {
			panel.ahpRadio.setSelected(false);
			panel.linearRadio.setSelected(true);

			if (panel.owner.model.method == DecisionDocument.METHOD_SWP) return;

			// Save the data from the matrix and set the vector.
			if (panel.owner.model.getUserWeights() != null) {
				// User weights is a vector in SWP mode.
				double[][] matrix2 = panel.owner.model.getUserWeights();

				// The SWP default is an n×1 column sharing 100 equally. For example, 4 factors
				// give 25 each.
				if (panel.matrix == null || (panel.matrix.length != panel.owner.model.getGeofactors().length)) {
					double[][] vector = new double[panel.owner.model.getGeofactors().length][1];
					GridView[] geofactors = panel.owner.model.getGeofactors();

					for (int i = 0; i < geofactors.length; i++) {
						vector[i][0] = 100. / geofactors.length;
					}

					panel.owner.model.setUserWeights(vector);
				}
				else {
					panel.owner.model.setUserWeights(panel.matrix);
				}

				if (matrix2 != null) {
					panel.matrix = matrix2;
				}
			}

			// Reset numeric values.
			panel.owner.model.setResultingWeights((double[]) null);

			// Select mode.
			panel.owner.model.method = DecisionDocument.METHOD_SWP;

			// Refresh UI.
			panel.owner.topPanel.refreshWeightTab();
		}
	}
}
