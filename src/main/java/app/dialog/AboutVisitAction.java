package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the maker's web site in the browser.
 */
class AboutVisitAction implements ActionListener {
   final AboutDialog dialog;

   AboutVisitAction(AboutDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      dialog.openWebsite();
   }
}
