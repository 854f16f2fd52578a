/*
 * Lets the user pick a fill colour for the selected profile type and applies it through the owner.
 * The colour is wrapped in a new SymbolEntry that keeps the old name, description and texture key.
 * The chooser reopens until the picked colour differs in red, green or blue from every other
 * profile type's fill colour. Cancelling the chooser ends the loop and changes nothing.
 */
package profile.ui;

import app.MainApp;
import app.ui2.SymbolEntry;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JOptionPane;

class PickColorListener implements ActionListener {

   final ProfilePanel owner;

   PickColorListener(ProfilePanel owner) {
      super();
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent arg0) {

      // Name, description and texture are read once before the loop, so the new entry carries them
      // over unchanged.
      SymbolEntry legend =
         owner.profiles[owner.selectedIndex].getLegend();
      String name = legend.getName();
      String description = legend.getDescription();
      String texture = legend.getTextureKey();

      boolean colorOK = false;
      Color color = null;
      // A cancelled chooser returns null, which skips every comparison, leaves badColor false and
      // so ends the loop.
      while (colorOK == false) {
         color = JColorChooser
            .showDialog(
               null,
               MainApp
                  .localize("Auswahl der Profiltypen Farbe"),
               owner.profiles[owner.selectedIndex].getLegend()
                  .getFillColor());

         // check for uniqueness of color ...
         boolean badColor = false;

         for (int i = 0; i < owner.profiles.length; i++) {

            if (i != owner.selectedIndex) {
               Color otherColor = owner.profiles[i].getLegend()
                  .getFillColor();
               if (otherColor == null || color == null) {
                  continue;
               }
               // The components are ints, so the 1e-6 tolerance amounts to exact equality of red,
               // green and blue; alpha is not compared.
               if ((Math.abs(otherColor.getRed() - color.getRed()) < 1e-6)
                  && (Math.abs(otherColor.getGreen()
                     - color.getGreen()) < 1e-6)
                  && (Math
                     .abs(otherColor.getBlue() - color.getBlue()) < 1e-6)) {
                  JOptionPane
                     .showMessageDialog(
                        MainApp.mainWindow,
                        MainApp
                           .localize("Diese Farbe ist schon von einem anderen Profiltyp belegt! Setzen nicht moeglich!"),
                        MainApp
                           .localize("Uneindeutige Farbvergabe"),
                        JOptionPane.ERROR_MESSAGE);
                  badColor = true;
                  break;
               }
            }
         }
         if (!badColor) {
            colorOK = true;
         }
      }

      // A null colour means the chooser was cancelled, so nothing is applied.
      if (color != null) {
         SymbolEntry s = new SymbolEntry(name, description, color,
            texture);
         owner.applyColor(s);
      }
   }
}
