/*
 * Applies the selected-point field to the objective function's currently selected node when the
 * field's action fires. The node keeps its class value and only its x is replaced.
 */
package app.dialog;

import app.math.Point3d;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import contour.PiecewiseCurve;

/**
 * Applies the editable point value to the selected node.
 */
class PointValueAction implements ActionListener {
    final GeoFactorDialog owner;

    PointValueAction(GeoFactorDialog dialog) {
    	super();
        this.owner=dialog;
    }

    public void actionPerformed(ActionEvent e) {
      if(!owner.updating) { return; }
      if(owner.objectiveFunction==null) {
        owner.objectiveFunction=new PiecewiseCurve();
      }
      // Index -1 means no node is selected, so the field is just cleared.
      if(owner.selectedPointIndex==-1){
        owner.selectedField.setText("");
        return;
      }
      // An empty field deletes the selected node and clears both the selection and the chart
      // highlight.
      if(owner.selectedField.getText().equals("")){
        owner.objectiveFunction.removePoint(owner.selectedPointIndex);
        owner.selectedPointIndex=-1;
        owner.chartPanel.setHighlightIndex(-1);
        owner.chartPanel.repaint();
        return;
      }
      double val=((Point3d) owner.objectiveFunction.getNodes().get(owner.selectedPointIndex)).x;
      try{
        val = Double.parseDouble(owner.selectedField.getText());
      } catch(NumberFormatException eX){
                          return;
      }
      double cls=((Point3d) owner.objectiveFunction.getNodes().get(owner.selectedPointIndex)).y;
      Point3d pp=new Point3d(val,cls,0);
      owner.movePoint(pp,owner.selectedPointIndex);
    }
}
