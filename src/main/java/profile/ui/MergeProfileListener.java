/*
 * Merges the selected profile type of the owning ProfilePanel into the type at targetIndex once
 * the user confirms. The selected type is flagged deleted and linked by name to the target, and
 * the owner merges its categories. A deleted copy then goes onto removedProfiles, and the removed
 * panel is rebuilt from that list.
 */
package profile.ui;

import app.MainApp;
import app.profile.ProfileType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class MergeProfileListener implements ActionListener {

   final ProfilePanel owner;

   MergeProfileListener(ProfilePanel owner,
      ModelViewerDialog controller) {
      super();
      this.owner = owner;
      this.controller = controller;
   }

   private final ModelViewerDialog controller;

   @Override
   public void actionPerformed(ActionEvent arg0) {

      // A targetIndex of -1 means no merge target is chosen, so nothing is asked or changed.
      if (owner.targetIndex == -1) {
         return;
      }
      // fenster mit ok/nicht abfragen
      int ret = JOptionPane.showConfirmDialog(
         MainApp.mainWindow,
         MainApp.localize("Wirklich mit Profiltyp: ")
            + owner.profiles[owner.targetIndex].getName() + " "
            + MainApp.localize("vereinen?!"),
         MainApp.localize("Profiltypen vereinen"),
         JOptionPane.YES_NO_OPTION);

      if (ret == JOptionPane.YES_OPTION) {
         // hier nun den copy transferieren
         ProfileType p = owner.profiles[owner.selectedIndex].copy();
         p.setDeleted(true);
         // The target's name is stored as linkName on both the copy and the original; restoring
         // the type clears linkName again.
         p.linkName = owner.profiles[owner.targetIndex].getName();
         owner.profiles[owner.selectedIndex].setDeleted(true);
         owner.profiles[owner.selectedIndex].linkName =
            owner.profiles[owner.targetIndex].getName();
         owner.mergeCategory();
         owner.removedProfiles.add(p);
         // neu layouten
         if (owner.legend != null) {
            // The removed panel is shown as a list when the owner has a legend, and otherwise as a
            // map coloured by the colour ramp.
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
