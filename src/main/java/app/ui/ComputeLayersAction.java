/*
 * Checks preconditions before opening the layer calculation dialog: the active layer held in
 * MainApp must exist and be a TinViewObject, and the main frame's element list must contain at
 * least one GeologicalUnit. Each failed check is reported in a dialog instead of running the
 * calculation.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;
import profile.GeologicalUnit;
import profile.TinViewObject;

/**
 * ActionListener that computes the layers against the DGM, which has to be a TIN.
 */
class ComputeLayersAction implements ActionListener {
  final MainFrame mainFrame;

  ComputeLayersAction(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // A missing active layer and a non-TIN active layer both end the action with an error dialog
    // before any element is scanned.
    if (MainApp.activeLayer == null) {
      JOptionPane.showMessageDialog(mainFrame.ownerFrame, MainApp.localize("DGM nicht definiert - Berechnung nicht moeglich"),
                                    MainApp.localize("Schichtberechnung nicht moeglich"),
                                    JOptionPane.ERROR_MESSAGE);
      return;
    } else {
      if (! (MainApp.activeLayer instanceof TinViewObject)) {
        JOptionPane.showMessageDialog(mainFrame.ownerFrame, MainApp.localize("DGM ist kein TIN - Bitte TIN als DGM definieren"),
                                      MainApp.localize("Schichtberechnung nicht moeglich"),
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    // Linear scan that stops at the first GeologicalUnit; an empty element list leaves the flag
    // false and leads to the warning dialog.
    boolean levelsAvailable = false;
    for (int i = 0; i < mainFrame.elements.size(); i++) {
      if (mainFrame.elements.get(i) instanceof GeologicalUnit) {
        levelsAvailable = true;
        break;
      }
    }
    if (levelsAvailable) {
      mainFrame.showCalculationDialog();
    } else {
      JOptionPane.showMessageDialog(mainFrame.parentWindow, MainApp.localize("Keine Schichten vorhanden"),
                                    MainApp.localize("Berechnung nicht moeglich"),
                                    JOptionPane.WARNING_MESSAGE);
    }
    // Views are refreshed on both the dialog path and the warning path, but not after the two
    // early returns above.
    mainFrame.refreshAllViews();
  }
}
