/*
 * Forwards every action event to the owning panel's loadTargetFunction and passes nothing from the
 * event, so the panel does all the work.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Copies the score function of another geofactor.
 */
class RefreshListener2 implements ActionListener {
  final GeofactorPanel owner;

  RefreshListener2(GeofactorPanel owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    owner.loadTargetFunction();
  }
}
