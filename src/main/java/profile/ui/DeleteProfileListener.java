/*
 * Asks the user to confirm deleting the selected profile type of the owning ProfilePanel. On yes,
 * it flags that type as deleted and adds a deleted copy to the owner's removedProfiles list. It
 * then rebuilds the removed panel of the dialog's top panel from that list.
 */
package profile.ui;

import app.MainApp;
import app.profile.ProfileType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class DeleteProfileListener implements ActionListener {

   final ProfilePanel owner;

   DeleteProfileListener(ProfilePanel owner,
      ModelViewerDialog controller) {
      super();
      this.owner = owner;
      this.controller = controller;
   }

   private final ModelViewerDialog controller;

   @Override
   public void actionPerformed(ActionEvent arg0) {

      // fenster mit ok/nicht abfragen
      int ret = JOptionPane.showConfirmDialog(
         MainApp.mainWindow, owner.profiles[owner.selectedIndex]
            .getName()
            + " "
            + MainApp.localize("wirklich loeschen?!"),
         MainApp.localize("Profiltyp loeschen"),
         JOptionPane.YES_NO_OPTION);

      // alternativ dann auf die liste der zu loeschenden schieben
      if (ret == JOptionPane.YES_OPTION) {
         // hier nun den copy transferieren
         ProfileType p = owner.profiles[owner.selectedIndex].copy();
         // Both the queued copy and the original in the owner's array are flagged, so the removed
         // list and the displayed entry agree on the deleted state.
         p.setDeleted(true);
         owner.profiles[owner.selectedIndex].setDeleted(true);
         owner.removedProfiles.add(p);
         // neu layouten
         if (owner.legend != null) {
            // The removed panel is laid out as a list when the owner has a legend, and otherwise
            // as a map coloured by the owner's colorRamp.
            controller.topPanel.removedPanel.layoutProfileList(
               owner.removedProfiles, owner.legend);
         } else {
            controller.topPanel.removedPanel.layoutProfileMap(
               owner.removedProfiles, owner.colorRamp);
         }
         owner.repaint();
      }
   }
}
