package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.math.Point3d;

/**
 * Return in the value field moves the selected point of the score function to the typed x, on
 * the level chosen in the class combo.
 */
class ValueFieldActionListener implements ActionListener {
  final GeofactorPanel owner;

  ValueFieldActionListener(GeofactorPanel owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    moveSelectedPoint(owner);
  }

  static void moveSelectedPoint(GeofactorPanel owner) {
    if (owner.scoreFunction == null || owner.selectedIndex < 0) {
      return;
    }
    double x;
    try {
      x = Double.parseDouble(owner.selectedField.getText().trim());
    } catch (NumberFormatException ex) {
      return;
    }
    Vector levels = owner.scoreFunction.getGrid();
    int level = owner.classIdCombo.getSelectedIndex();
    if (level < 0 || level >= levels.size()) {
      return;
    }
    double y = ((Double) levels.get(level)).doubleValue();
    int i = owner.replacePoint(new Point3d(x, y, 0.0), owner.selectedIndex);
    owner.selectPoint(i);
  }
}
