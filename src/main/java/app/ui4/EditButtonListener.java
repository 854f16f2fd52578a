package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

/**
 * The first press frees the minimum and maximum fields of the score function for editing; the
 * second confirms them as the function's range. Invalid input keeps the fields open.
 */
class EditButtonListener implements ActionListener {
  final GeofactorPanel owner;

  EditButtonListener(GeofactorPanel owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (owner.scoreFunction == null) {
      return;
    }
    if (!owner.minValueField.isEnabled()) {
      owner.minValueField.setEnabled(true);
      owner.maxValueField.setEnabled(true);
      owner.editButton.setText(MainApp.localize("Bestaetigen"));
      return;
    }
    double[] range = owner.readMinMax();
    if (range == null) {
      return;
    }
    owner.scoreFunction.setRange(range[0], range[1]);
    owner.minValueField.setText(GeofactorPanel.format.format(owner.scoreFunction.getLower()));
    owner.maxValueField.setText(GeofactorPanel.format.format(owner.scoreFunction.getUpper()));
    owner.minValueField.setEnabled(false);
    owner.maxValueField.setEnabled(false);
    owner.editButton.setText(MainApp.localize("Editieren"));
    owner.refreshSelectedValue();
    owner.graph.repaint();
  }
}
