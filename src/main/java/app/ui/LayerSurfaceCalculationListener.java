/*
 * Recalculates every geological unit in MainApp.layers, but only when an active terrain layer is
 * set. Progress is shown and the 3D view is refreshed after each unit. Units are counted first so
 * that the progress step can be derived.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.MainApp;
import profile.GeologicalUnit;

// recalculate surfaces of all geological units
class LayerSurfaceCalculationListener implements ActionListener {
    final MainFrame frame;

    LayerSurfaceCalculationListener(MainFrame frame) {
        this.frame = frame;
    }

  public void actionPerformed(ActionEvent ae) {
    if (MainApp.activeLayer == null) {
      JOptionPane.showMessageDialog(MainApp.mainWindow,
                                  MainApp.localize("DGM nicht definiert - Berechnung nicht moeglich"),
                                  MainApp.localize("Schichtoberflaechenberechnung nicht moeglich"), JOptionPane.ERROR_MESSAGE);
        return;
   }
   frame.setBusy(true);
   Vector geoList = MainApp.layers;
   int geoUnits = 0;
   for (int i=0; i<geoList.size(); i++) {
       if (geoList.get(i) instanceof GeologicalUnit) geoUnits++;
   }
   int count = 0;
   // Integer division gives the step. With 3 units it is 33, so progress reads 33, 66 and 99
   // before being reset to 0; with no units the step is 0.
   float incr = geoUnits > 0 ? 100/geoUnits : 0;
   for (int i=0; i<geoList.size(); i++) {
       if (geoList.get(i) instanceof GeologicalUnit) {
        ((GeologicalUnit) geoList.get(i)).recalculate();
        count++;
        frame.setProgress((int)(count*incr));
        frame.refresh3DView();
       }
   }
   frame.setProgress(0);
   frame.refreshAllViews();
   frame.setBusy(false);
 }
}
