package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import contour.PiecewiseCurve;

/**
 * Updates the level count when the level count field is confirmed.
 */
class IterationsFieldAction implements ActionListener {
    final GeoFactorDialog owner;

    IterationsFieldAction(GeoFactorDialog dialog) {
    	super();
        this.owner=dialog;
    }

    public void actionPerformed(ActionEvent e) {
      // The handler is ignored while the dialog fills its fields from code.
      if(!owner.updating){ return; }
      if(owner.objectiveFunction==null) {
        owner.objectiveFunction=new PiecewiseCurve();
      }
      try{
        // A count below 2 is refused, and the field goes back to the current count. For example,
        // "1" reverts to "2".
        if (Integer.parseInt(owner.levelCountField.getText()) < 2){
          owner.levelCountField.setText(Integer.toString(owner.levelCount));
          return;
        }
        owner.levelCount = Integer.parseInt(owner.levelCountField.getText());
        // After the levels are rebuilt, the chart selects class 0.
        owner.rebuildLevels();
        owner.chartPanel.setHighlightIndex(0);
        owner.chartPanel.repaint();
      } catch(Exception eX){
        // level count is kept unchanged when the field cannot be parsed
      }
    }
}
