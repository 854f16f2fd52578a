package app.ui4;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Leaving the value field applies it like Return does.
 */
class ValueFieldFocusListener implements FocusListener {
  final GeofactorPanel owner;

  ValueFieldFocusListener(GeofactorPanel owner) {
    this.owner = owner;
  }

  @Override
  public void focusGained(FocusEvent e) {
  }

  @Override
  public void focusLost(FocusEvent e) {
    ValueFieldActionListener.moveSelectedPoint(owner);
  }
}
