/*
 * Each time it fires, replaces the objective function with the next of nine preset shapes built
 * from the geofactor's legend. The proposal index cycles from 1 to 9, and the range comes from the
 * min and max fields. The level count is set to match the preset before the levels, points label
 * and chart are refreshed.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import contour.PiecewiseCurve;

/**
 * Builds a preset objective function.
 */
class ProposalAction implements ActionListener {
    final GeoFactorDialog owner;

    ProposalAction(GeoFactorDialog dialog) {
    	super();
        this.owner=dialog;
    }

    public void actionPerformed(ActionEvent e) {
      if(owner.geoFactor==null) { return; }
      // Advances, then wraps: index 9 becomes 10 and then 1. The first press after
      // EnableCheckboxAction sets 1 yields 2.
      owner.proposalIndex+=1;
      if (owner.proposalIndex > 9) { owner.proposalIndex = 1; }
      // Updating stays cleared until the preset is in place, so handlers that check it return
      // early while the fields are rewritten.
      owner.updating=false;
      System.out.println("Proposal number for a target function: "+owner.proposalIndex);
      owner.objectiveFunction=new PiecewiseCurve();
      double left=0.0,right=1.0;
      try{
        left=Double.parseDouble(owner.minRangeField.getText());
        right=Double.parseDouble(owner.maxRangeField.getText());
        // When min is not below max, no range is set and the fields are left as typed.
        if(left<right){
          owner.objectiveFunction.setRange(left,right);
          owner.chartPanel.setShowMarkers(true);
          owner.chartPanel.repaint();
        }
      }catch(Exception eX){
        left=0.0;
        right=1.0;
        owner.objectiveFunction.setRange(left,right);
        owner.minRangeField.setText("0");
        owner.maxRangeField.setText("1");
      }
      // The presets come in pairs that differ only in the boolean flag: 1-2 linear, 3-4
      // two-segment, 5-6 three-segment, 7-8 bounded, and 9 full. Presets 1 to 4 use two levels,
      // and 5 to 9 use three.
      if(owner.proposalIndex==1){
        owner.objectiveFunction.initLinear(owner.geoFactor.getLegend(),true);
        owner.levelCountField.setText("2");
        owner.levelCount=2;
      } else if(owner.proposalIndex==2){
          owner.objectiveFunction.initLinear(owner.geoFactor.getLegend(),false);
          owner.levelCountField.setText("2");
          owner.levelCount=2;
      } else if(owner.proposalIndex==3){
          owner.objectiveFunction.initTwoSegment(owner.geoFactor.getLegend(),true);
          owner.levelCountField.setText("2");
          owner.levelCount=2;
      } else if(owner.proposalIndex==4){
          owner.objectiveFunction.initTwoSegment(owner.geoFactor.getLegend(),false);
          owner.levelCountField.setText("2");
          owner.levelCount=2;
      } else if(owner.proposalIndex==5){
          owner.objectiveFunction.initThreeSegment(owner.geoFactor.getLegend(),true);
          owner.levelCountField.setText("3");
          owner.levelCount=3;
      } else if(owner.proposalIndex==6){
          owner.objectiveFunction.initThreeSegment(owner.geoFactor.getLegend(),false);
          owner.levelCountField.setText("3");
          owner.levelCount=3;
      } else if(owner.proposalIndex==7){
          owner.objectiveFunction.initBounded(owner.geoFactor.getLegend(),true);
          owner.levelCountField.setText("3");
          owner.levelCount=3;
      } else if(owner.proposalIndex==8){
          owner.objectiveFunction.initBounded(owner.geoFactor.getLegend(),false);
          owner.levelCountField.setText("3");
          owner.levelCount=3;
      } else if(owner.proposalIndex==9){
          owner.objectiveFunction.initFull(owner.geoFactor.getLegend());
          owner.levelCountField.setText("3");
          owner.levelCount=3;
      }
      owner.updating=true;
      owner.rebuildLevels();
      owner.updatePointsLabel();
      owner.chartPanel.repaint();
    }
}
