/*
 * Recalculates the frame's incomplete units and then refreshes only the 3D view. Without an active
 * terrain layer it shows an error dialog and does nothing else.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class UpdateTerrainListener implements ActionListener {
    final MainFrame frame;

    UpdateTerrainListener(MainFrame frame) {
        this.frame = frame;
    }

  public void actionPerformed(ActionEvent ae) {
    if (MainApp.activeLayer == null) {
       JOptionPane.showMessageDialog(MainApp.mainWindow,
                                   MainApp.localize("DGM nicht definiert - Berechnung nicht moeglich"),
                                    MainApp.localize("Aktualisierung nicht moeglich"), JOptionPane.ERROR_MESSAGE);
        return;
   }
   frame.recalculateIncompleteUnits();
   frame.refresh3DView();
  }
}
