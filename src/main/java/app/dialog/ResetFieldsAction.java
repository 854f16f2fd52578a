/*
 * Discards the objective function for an empty one whose range is taken from the min and max
 * fields, then refreshes the levels, points label and chart.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import contour.PiecewiseCurve;

/**
 * Replaces the objective function with an empty one over the entered range.
 */
class ResetFieldsAction implements ActionListener {
    final GeoFactorDialog owner;

    ResetFieldsAction(GeoFactorDialog dialog) {
    	super();
        this.owner=dialog;
    }

    public void actionPerformed(ActionEvent e) {
      owner.objectiveFunction=new PiecewiseCurve();
      double left=0.0,right=1.0;
      try{
        left=Double.parseDouble(owner.minRangeField.getText());
        right=Double.parseDouble(owner.maxRangeField.getText());
        // A min that is not below max sets no range and leaves the fields unchanged; for example,
        // 5 and 2 keep both fields as typed.
        if(left<right){
          owner.objectiveFunction.setRange(left,right);
          owner.chartPanel.setShowMarkers(true);
          owner.chartPanel.repaint();
        }
      }catch(Exception eX){
        owner.objectiveFunction.setRange(0.0,1.0);
        owner.minRangeField.setText("0");
        owner.maxRangeField.setText("1");
      }
      owner.rebuildLevels();
      owner.updatePointsLabel();
      owner.chartPanel.repaint();
    }
}
