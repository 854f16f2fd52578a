package app.ui4;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Leaving the level count field applies it like Return does.
 */
class BinCountFocusListener implements FocusListener {
  final GeofactorPanel owner;

  BinCountFocusListener(GeofactorPanel owner) {
    this.owner = owner;
  }

  @Override
  public void focusGained(FocusEvent e) {
  }

  @Override
  public void focusLost(FocusEvent e) {
    BinCountActionListener.applyLevelCount(owner);
  }
}
