/*
 * Calls the main frame's showSideWindow on every event; this listener keeps no state of its own
 * besides the frame reference.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener that shows the side window.
 */
class ToggleLayoutAction implements ActionListener {
  final MainFrame mainFrame;

  ToggleLayoutAction(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    mainFrame.showSideWindow();
  }
}
