package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the about box, which ends the modal wait in refreshAndShow.
 */
class AboutOkAction implements ActionListener {
   final AboutDialog dialog;

   AboutOkAction(AboutDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      dialog.setVisible(false);
   }
}
