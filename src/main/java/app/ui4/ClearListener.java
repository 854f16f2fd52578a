package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import contour.PiecewiseCurve;

/**
 * Drops every point of the score function and starts a new one with the same levels and range.
 */
class ClearListener implements ActionListener {
  final GeofactorPanel owner;

  ClearListener(GeofactorPanel owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (owner.scoreFunction == null) {
      return;
    }
    owner.scoreFunction = new PiecewiseCurve(owner.levelCount, owner.scoreFunction.getLower(),
        owner.scoreFunction.getUpper(), new Vector());
    owner.selectPoint(-1);
    owner.refreshSelectedValue();
    owner.graph.repaint();
  }
}
