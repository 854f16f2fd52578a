/*
 * Handles the second surface-color button of GeoFactorDialog. It opens a modal color chooser over
 * that button, seeded with secondChooserColor, and on confirmation stores the pick in both
 * secondColor and secondChooserColor and repaints the button icon with it.
 */
package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.ColorIcon;

class AltSurfaceColorAction implements ActionListener {
   final GeoFactorDialog owner;

   AltSurfaceColorAction(GeoFactorDialog owner) {
      super();
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent e) {
      // Kept because the chooser returns null on cancel, which would otherwise leave
      // secondColor null.
      Color prevColor = this.owner.secondColor;
      this.owner.secondColor = JColorChooser.showDialog(this.owner.secondColorButton,
                                                           MainApp.localize("Auswahl der Oberflaechenfarbe"),
                                                           this.owner.secondChooserColor);
      if (this.owner.secondColor != null) {
         // The next opening of the chooser starts from this pick.
         this.owner.secondChooserColor = this.owner.secondColor;
         this.owner.secondColorButton.setIcon(ColorIcon.colorIcon(this.owner.secondChooserColor));
      } else {
         // dialog was cancelled, keep the previous choice
         this.owner.secondColor = prevColor;
      }

   }
}
