/*
 * Recomputes the fault intersection lines of every geological unit in MainApp.layers and skips
 * other layer types. It then prints the elapsed milliseconds to the console and redraws all views
 * so the new lines appear.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import profile.GeologicalUnit;

// calculate fault - unit intersections
class FaultIntersectionListener implements ActionListener {
    final MainFrame frame;

    FaultIntersectionListener(MainFrame frame) {
        this.frame = frame;
    }

  public void actionPerformed(ActionEvent ae) {
   Vector layers = MainApp.layers;
   long time = System.currentTimeMillis();
   for (int i=0; i<layers.size(); i++) {
       if (layers.get(i) instanceof GeologicalUnit) ((GeologicalUnit) layers.get(i)).updateIntersections();
   }
   System.out.println("time (ms) to calculate fault - unit intersection lines :"+(System.currentTimeMillis() - time));
   frame.refreshAllViews();
 }
}
