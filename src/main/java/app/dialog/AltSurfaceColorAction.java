package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.AppContext;
import app.ui2.ColorIcon;

/**
 * Same as SurfaceColorAction, but for the alternate surface color and its own button and fields.
 */
class AltSurfaceColorAction implements ActionListener {
   final GeoFactorDialog owner;

   AltSurfaceColorAction(GeoFactorDialog owner) {
      super();
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent e) {
      // Kept because the chooser returns null on cancel, which would otherwise leave
      // chosenAltColor null.
      Color prevColor = this.owner.chosenAltColor;
      this.owner.chosenAltColor = JColorChooser.showDialog(this.owner.altSurfaceColorButton,
                                                           AppContext.MainApp.localize("Auswahl der Oberflaechenfarbe"),
                                                           this.owner.altSurfaceColor);
      if (this.owner.chosenAltColor != null) {
         this.owner.altSurfaceColor = this.owner.chosenAltColor;
         this.owner.altSurfaceColorButton.setIcon(ColorIcon.colorIcon(this.owner.altSurfaceColor));
      } else {
         // dialog was cancelled, keep the previous choice
         this.owner.chosenAltColor = prevColor;
      }

   }
}
