/*
 * Sets the dialog's class index from the class combo, then refreshes the points label and
 * highlights that class in the chart.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Selects the class represented by the selected combo item.
 */
class SelectionComboAction implements ActionListener {
    final GeoFactorDialog owner;

    SelectionComboAction(GeoFactorDialog dialog) {
    	super();
        this.owner=dialog;
    }

    public void actionPerformed(ActionEvent e) {
      if(!owner.updating) { return; }
      // Combo items are 1-based class numbers, so item 3 gives index 2; an empty selection gives
      // -1.
      if(owner.classIdCombo.getSelectedItem()==null){
        owner.classIndex=-1;
      } else {
        owner.classIndex=((Integer)owner.classIdCombo.getSelectedItem()).intValue()-1;
      }
      owner.updatePointsLabel();
      owner.chartPanel.setHighlightIndex(owner.classIndex);
      owner.chartPanel.repaint();
    }
}
