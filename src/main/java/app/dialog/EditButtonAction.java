/*
 * Makes the edit button a two-step toggle for the function's range fields. The first press unlocks
 * both fields and relabels the button "OK". The second press reads the fields back through
 * readRange and applies them to the objective function.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

/**
 * Toggles editing of the function range fields.
 */
class EditButtonAction implements ActionListener {
    final GeoFactorDialog owner;

    EditButtonAction(GeoFactorDialog dialog) {
    	super();
        this.owner=dialog;
    }

    public void actionPerformed(ActionEvent e) {
      if(!owner.updating) { return; }
      if(owner.objectiveFunction==null) { return; }
      if(e.getSource()==owner.editButton){
        if(!owner.minRangeField.isEnabled()){
          owner.minRangeField.setEnabled(true);
          owner.maxRangeField.setEnabled(true);
          owner.editButton.setText("OK");
        } else{
          // A null range leaves the fields unlocked and rewrites them with the function's current
          // bounds, so the user can try again.
          double[] range=owner.readRange();
          if (range != null) {
            owner.objectiveFunction.setRange(range[0],range[1]);
            owner.chartPanel.setShowMarkers(true);
            owner.chartPanel.repaint();
            owner.editButton.setText(MainApp.localize("Editieren"));
            owner.minRangeField.setEnabled(false);
            owner.maxRangeField.setEnabled(false);
          } else {
            owner.minRangeField.setText(Double.toString(owner.objectiveFunction.getLower()));
            owner.maxRangeField.setText(Double.toString(owner.objectiveFunction.getUpper()));
          }
        }
      }
    }
}
