package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Hides the about box when its window is closed, so refreshAndShow can show it again.
 */
class AboutCloseAdapter extends WindowAdapter {
   final AboutDialog dialog;

   AboutCloseAdapter(AboutDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void windowClosing(WindowEvent e) {
      dialog.setVisible(false);
   }
}
