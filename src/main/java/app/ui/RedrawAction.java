package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener that opens the project save dialog for all elements.
 */
class RedrawAction implements ActionListener {
  final MainFrame mainFrame;

  RedrawAction(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    mainFrame.saveProjectDialog(mainFrame.elements, false);
  }
}
