/*
 * Forwards every event to the main frame's updateLevelsAndGeometry and ignores the event object,
 * so all the work happens there.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener that updates levels and geometry.
 */
class RecalculateAction implements ActionListener {
  final MainFrame mainFrame;

  RecalculateAction(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    mainFrame.updateLevelsAndGeometry();
  }
}
