/*
 * Hides the owning StatisticsDialog when its window is closed, so showDialog can display the same
 * instance again.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class HideOnCloseAdapter extends WindowAdapter {
   final StatisticsDialog owner;

   HideOnCloseAdapter(StatisticsDialog owner) {
      super();
      this.owner = owner;
   }

   public void windowClosing(WindowEvent e) {
      this.owner.setVisible(false);
   }
}
