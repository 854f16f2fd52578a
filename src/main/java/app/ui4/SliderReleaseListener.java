/*
 * Mouse-release handler for the weight slider. While the panel is listening, it stores the slider
 * value, at least 1, as the selected factor's raw weight. It then renormalizes the weights and
 * pushes them to the field, the tables, the owner's model and the chart.
 */
package app.ui4;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SliderReleaseListener extends MouseAdapter {
	
	final WeightPanel panel;
	
	SliderReleaseListener(WeightPanel panel) {
		super();
		this.panel = panel;		
	}
	
 	public void mouseReleased(MouseEvent e) {
 		
 		if (e.getSource() == panel.weightSlider) {
 			// do slider listeners respond?
 			if (!panel.sliderListening)
 				return;
 			double value = panel.weightSlider.getValue();
 			// A release at 0 stores 1.0, matching the slider's label "1" at that position.
 			if ( value < 1.0) {
 				value = 1.0;
 				
 			}
 			int row = panel.factorNames.indexOf(panel.selectedFactor);
 			
 			// store back new value
 			panel.rawWeights[row][0] = value;
 			panel.importanceRows[row  + 1][1] = value; 
 			
 			// The model was handed importanceRows by setData, so this call fires the cell repaint.
 			panel.importanceModel.setValueAt(value, row + 1, 1);
 			// update label value
 			panel.fieldListening = false;
 			panel.weightField.setText(Double.toString(value));
 			panel.fieldListening = true;
 			panel.owner.model.setUserWeights(panel.rawWeights);
 			
 			panel.normalizeWeights();
 			panel.updateNormalizedTable();
 			
 			panel.owner.model.setResultingWeights(panel.normalized);
 			
 			// update chart
 			panel.chart.setValues(panel.normalized);
 			
 			panel.chart.refresh();
 			
 			panel.owner.leftPanel.setWeightsDone(true);
 		}
 	}


}
