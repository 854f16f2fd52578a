package app.dialog;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import contour.PiecewiseCurve;

/**
 * Updates the level count when the level count field loses focus.
 */
class IterationsFocusListener implements FocusListener {
    final GeoFactorDialog owner;

    IterationsFocusListener(GeoFactorDialog dialog) {
    	super();
        this.owner=dialog;
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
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
        // This is the same update as IterationsFieldAction, triggered by leaving the field
        // instead.
        owner.levelCount = Integer.parseInt(owner.levelCountField.getText());
        owner.rebuildLevels();
        owner.chartPanel.setHighlightIndex(0);
        owner.chartPanel.repaint();
      } catch(Exception eX){
        // level count is kept unchanged when the field cannot be parsed
      }
    }
}
