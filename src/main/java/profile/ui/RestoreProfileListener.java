/*
 * After confirmation, it finds the project's profile type with the selected name and clears its
 * deleted flag and merge link. It drops the selected entry from the profile panel's removed list
 * and rebuilds that type's chart with its previous size, scale, label split and origin. The owner
 * is then laid out again without the selected entry, as a list when it has a legend and as a map
 * otherwise.
 */
package profile.ui;

import app.MainApp;
import app.profile.ProfileType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Brings a removed profile type back among the project's profile types after the user confirms.
 */
class RestoreProfileListener implements ActionListener {

   final ProfilePanel owner;

   RestoreProfileListener(ProfilePanel owner,
      ModelViewerDialog controller) {
      super();
      this.owner = owner;
      this.controller = controller;
   }

   private final ModelViewerDialog controller;

   @Override
   public void actionPerformed(ActionEvent e) {
      // fenster mit ok/nicht abfragen
      int ret = JOptionPane.showConfirmDialog(
         MainApp.mainWindow, owner.profiles[owner.selectedIndex]
            .getName()
            + " "
            + MainApp.localize("wirklich wieder herstellen?!"),
         MainApp.localize("Profiltyp loeschen"),
         JOptionPane.YES_NO_OPTION);

      // seek the project's profile type and retransfer whatever fits
      if (ret == JOptionPane.YES_OPTION) {
         // The project's list is read raw and cast to ProfileType on each access. If no name
         // matches, nothing is restored or removed, but the owner is still laid out again without
         // the selected entry.
         for (int i = 0; i < controller.project.profiles.size(); i++) {
            // Matches by exact name and restores only the first profile type with that name.
            if (((ProfileType) controller.project.profiles.get(i)).getName()
               .compareTo(owner.profiles[owner.selectedIndex].getName()) == 0) {
               ((ProfileType) controller.project.profiles.get(i))
                  .setDeleted(false);
               // Clearing linkName also undoes a merge that was recorded on the profile type.
               ((ProfileType) controller.project.profiles.get(i)).linkName =
                  null;
               // remove from list of removed profiles
               controller.topPanel.profilePanel.removedProfiles
                  .remove(owner.selectedIndex);
               // retransfer whatever fits
               int width =
                  ((ProfileType) controller.project.profiles.get(i))
                     .getChart().getWidth();
               int height =
                  ((ProfileType) controller.project.profiles.get(i))
                     .getChart().getHeight();
               boolean vertical =
                  ((ProfileType) controller.project.profiles.get(i))
                     .getChart().isSplitLabels();
               int offsetX =
                  ((ProfileType) controller.project.profiles.get(i))
                     .getChart().getOrigin()[0];
               int offsetY =
                  ((ProfileType) controller.project.profiles.get(i))
                     .getChart().getOrigin()[1];
               double scale =
                  ((ProfileType) controller.project.profiles.get(i))
                     .getChart().scale;
               // Width, height, split-label flag, origin and scale are read before createChart so
               // the rebuilt chart reuses them. The legend colours the chart when one is present,
               // otherwise the colour ramp does, and adjustChart then puts back the old origin
               // offset.
               if (owner.legend != null) {
                  ((ProfileType) controller.project.profiles.get(i))
                     .createChart(owner.legend, width,
                        height, scale, vertical);
               } else {
                  ((ProfileType) controller.project.profiles.get(i))
                     .createChart(owner.colorRamp, width,
                        height, scale, vertical);
               }
               ((ProfileType) controller.project.profiles.get(i))
                  .adjustChart(offsetX, offsetY);
               break;
            }
         }

         // remove from current cluster outline
         Vector<ProfileType> v = new Vector<ProfileType>();
         // Copies the owner's array minus the selected index: profiles A, B, C with index 1 give
         // A, C, and the owner is laid out from that vector.
         for (int i = 0; i < owner.profiles.length; i++) {
            if (i != owner.selectedIndex) {
               v.add(owner.profiles[i]);
            }
         }
         // neu layouten
         if (owner.legend != null) {
            owner.layoutProfileList(v, owner.legend);
         } else {
            owner.layoutProfileMap(v, owner.colorRamp);
         }
         // The repaint goes to the top panel's profile panel, while the owner's own layout was
         // just rebuilt above.
         controller.topPanel.profilePanel.repaint();
      }
   }
}
