/*
 * Menu listener that triggers building the volume model through the static TinModelBuilder entry
 * point; the held main frame is never consulted.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.model2.TinModelBuilder;

/**
 * ActionListener that builds the volume model.
 */
class ClearModelAction implements ActionListener {
  final MainFrame mainFrame;
  ClearModelAction(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    TinModelBuilder.buildVolumeModel();
  }
}
