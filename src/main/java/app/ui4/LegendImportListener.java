package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Builds the score function from a range legend file chosen by the user.
 */
class LegendImportListener implements ActionListener {
  final GeofactorPanel owner;

  LegendImportListener(GeofactorPanel owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Vector points = owner.readLegendPoints();
    if (points != null && owner.scoreFunction != null) {
      owner.addPoints(points);
    }
  }
}
