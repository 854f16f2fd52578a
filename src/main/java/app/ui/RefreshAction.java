/*
 * Delegates straight to the main frame's importProfileSections; the event object is ignored, and
 * no state is kept besides the frame reference.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener that imports the profile sections.
 */
class RefreshAction implements ActionListener {
  final MainFrame mainFrame;

  RefreshAction(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    mainFrame.importProfileSections();
  }
}
