/*
 * Turns objective-function mode on or off from the objective checkbox, keeping the dialog, its
 * settings and the chart in step. On first activation it creates a default two-level linear
 * function from the geofactor's legend, over the range in the min and max fields.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import contour.PiecewiseCurve;

/**
 * Enables or disables the objective function mode.
 */
class EnableCheckboxAction implements ActionListener {
    final GeoFactorDialog owner;

    EnableCheckboxAction(GeoFactorDialog dialog) {
    	super();
        this.owner=dialog;
    }

    public void actionPerformed(ActionEvent e) {
      if((e.getSource()==owner.objectiveCheck)) {
        if(owner.geoFactor==null) { return; }
        if(owner.objectiveCheck.isSelected()){
          owner.setObjectiveMode(true);
          if(owner.objectiveFunction==null) {
            owner.objectiveFunction=new PiecewiseCurve();
            // Marks the default as proposal 1, so the next ProposalAction press moves on to
            // proposal 2.
            owner.proposalIndex=1;
            double left=0,right=1;
            try{
              left=Double.parseDouble(owner.minRangeField.getText());
              right=Double.parseDouble(owner.maxRangeField.getText());
            }catch(Exception eX){
              left=0;
              right=1;
              owner.minRangeField.setText("0");
              owner.maxRangeField.setText("1");
            }
            owner.objectiveFunction.setRange(left,right);
            owner.objectiveFunction.initLinear(owner.geoFactor.getLegend(),true);
            owner.levelCount=2;
            owner.levelCountField.setText("2");
            owner.levelCountListener();
            owner.classIdCombo.setSelectedItem(Integer.valueOf(1));
            owner.classIndex=0;
            owner.updatePointsLabel();
          }
          owner.settings.objectiveFunction=owner.objectiveFunction;
          owner.settings.objectiveMode=true;
          owner.chartPanel.setHighlightIndex(owner.classIndex);
          owner.chartPanel.setShowMarkers(true);
          owner.chartPanel.repaint();
        } else {
          owner.setObjectiveMode(false);
    	  // Only the settings lose the function; the owner keeps it, so checking the box again
    	  // reuses the edited function instead of building a new one.
    	  owner.settings.objectiveFunction=null;
          owner.settings.objectiveMode=false;
          owner.chartPanel.setShowMarkers(false);
          owner.chartPanel.repaint();
        }
      }
    }
}
