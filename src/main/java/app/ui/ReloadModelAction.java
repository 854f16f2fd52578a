/*
 * Refreshes the unit lists in TinModelBuilder, has the main frame update its lowest level, then
 * starts fault handling for the currently selected units, in that fixed order.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.model2.TinModelBuilder;

/**
 * ActionListener that reloads the model.
 */
class ReloadModelAction implements ActionListener {
  final MainFrame mainFrame;

  ReloadModelAction(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    TinModelBuilder.refreshUnitLists();
    mainFrame.updateLowestLevel();
    TinModelBuilder.initFaultHandling(TinModelBuilder.getSelectedUnits());
  }
}
