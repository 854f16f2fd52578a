package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.math.Point3d;

/**
 * Return in the points field adds one score-function point per comma-separated x value, all on
 * the level chosen in the class combo. Unreadable values are skipped; the field is emptied.
 */
class ComputeIntervalsListener implements ActionListener {
  final GeofactorPanel owner;

  ComputeIntervalsListener(GeofactorPanel owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (owner.scoreFunction == null) {
      return;
    }
    Vector levels = owner.scoreFunction.getGrid();
    if (owner.selectedLevel < 0 || owner.selectedLevel >= levels.size()) {
      return;
    }
    double y = ((Double) levels.get(owner.selectedLevel)).doubleValue();
    Vector points = new Vector();
    String[] values = owner.addPointsField.getText().split(",");
    for (int i = 0; i < values.length; i++) {
      try {
        points.add(new Point3d(Double.parseDouble(values[i].trim()), y, 0.0));
      } catch (NumberFormatException ex) {
      }
    }
    if (points.size() > 0) {
      owner.addPoints(points);
    }
    owner.addPointsField.setText("");
  }
}
