/*
 * Handles the first surface-color button of GeoFactorDialog. It opens a modal color chooser over
 * that button, seeded with firstChooserColor, and on confirmation stores the pick in both
 * firstColor and firstChooserColor and puts a swatch icon of it on the button.
 */
package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.ColorIcon;

class SurfaceColorAction implements ActionListener {
   final GeoFactorDialog owner;

   SurfaceColorAction(GeoFactorDialog owner) {
      super();
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent e) {
      // Kept because the chooser returns null on cancel, which would otherwise leave firstColor
      // null.
      Color prevColor = this.owner.firstColor;
      this.owner.firstColor = JColorChooser.showDialog(this.owner.firstColorButton,
                                                        MainApp.localize("Auswahl der Oberflaechenfarbe"),
                                                        this.owner.firstChooserColor);
      if (this.owner.firstColor != null) {
         // The next opening of the chooser starts from this pick.
         this.owner.firstChooserColor = this.owner.firstColor;
         this.owner.firstColorButton.setIcon(ColorIcon.colorIcon(this.owner.firstChooserColor));
      } else {
         // dialog was cancelled, keep the previous choice
         this.owner.firstColor = prevColor;
      }

   }
}
