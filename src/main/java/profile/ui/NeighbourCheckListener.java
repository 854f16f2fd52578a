/*
 * Asks the project for the profile types adjacent to the selected one. When the result holds at
 * least two entries, it replaces the layout of the top panel's profile panel with them. A null,
 * empty or single-entry result shows the same error dialog and leaves the layout unchanged.
 */
package profile.ui;

import app.MainApp;
import app.profile.ProfileType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Lays out the profile types that project.findAdjacentProfiles returns for the selected one.
 */
class NeighbourCheckListener implements ActionListener {

   final ProfilePanel owner;

   NeighbourCheckListener(ProfilePanel owner,
      ModelViewerDialog controller) {
      super();
      this.owner = owner;
      this.controller = controller;
   }

   private final ModelViewerDialog controller;

   @Override
   public void actionPerformed(ActionEvent arg0) {

      // rufe die berechnung der nachbarn auf
      // dann hole die nachbarn und lays jene per
      // layouteprofiles an
      Vector<ProfileType> v =
         controller.project
            .findAdjacentProfiles(owner.profiles[owner.selectedIndex]);

      // A null result, an empty vector and a single entry all lead to the same message, so a lone
      // entry is treated the same as no neighbours at all.
      if (v == null) {
         JOptionPane.showMessageDialog(MainApp.mainWindow,
            MainApp
               .localize("Ich konnte keine Nachbarn finden."),
            MainApp.localize("Nachbarn-Check"),
            JOptionPane.ERROR_MESSAGE);
         return;
      }

      if (v.isEmpty()) {
         JOptionPane.showMessageDialog(MainApp.mainWindow,
            MainApp
               .localize("Ich konnte keine Nachbarn finden."),
            MainApp.localize("Nachbarn-Check"),
            JOptionPane.ERROR_MESSAGE);
         return;
      }

      // Only a result of two or more entries gets past this check and is laid out.
      if (v.size() == 1) {
         JOptionPane.showMessageDialog(MainApp.mainWindow,
            MainApp
               .localize("Ich konnte keine Nachbarn finden."),
            MainApp.localize("Nachbarn-Check"),
            JOptionPane.ERROR_MESSAGE);
         return;
      }

      // hier nun bei positivem ergebnis...umlayouten...
      controller.topPanel.profilePanel.layoutProfiles(v);
      // The owner is repainted after layoutProfiles has rearranged the top panel's profile panel,
      // so the new arrangement is drawn.
      owner.repaint();
   }
}
