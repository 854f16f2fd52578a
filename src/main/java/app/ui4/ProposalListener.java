package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Each press replaces the score function by the next proposal built from the percentiles of the
 * geofactor's value distribution: a step, a slope, three levels, a bounded range and a plateau,
 * then the same again.
 */
class ProposalListener implements ActionListener {
  final GeofactorPanel owner;
  private int next = 0;

  ProposalListener(GeofactorPanel owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (owner.scoreFunction == null || owner.geofactor == null || owner.geofactor.getLegend() == null) {
      return;
    }
    switch (next) {
      case 0:
        owner.scoreFunction.initLinear(owner.geofactor.getLegend(), true);
        break;
      case 1:
        owner.scoreFunction.initTwoSegment(owner.geofactor.getLegend(), true);
        break;
      case 2:
        owner.scoreFunction.initThreeSegment(owner.geofactor.getLegend(), true);
        break;
      case 3:
        owner.scoreFunction.initBounded(owner.geofactor.getLegend(), true);
        break;
      default:
        owner.scoreFunction.initFull(owner.geofactor.getLegend());
    }
    next = (next + 1) % 5;
    owner.selectPoint(-1);
    owner.refreshSelectedValue();
    owner.graph.repaint();
  }
}
