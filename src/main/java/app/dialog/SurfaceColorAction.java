package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.AppContext;
import app.ui2.ColorIcon;

/**
 * Opens a color chooser for the owner's surface color and, on a pick, shows the new color as the
 * button's icon.
 */
class SurfaceColorAction implements ActionListener {
   final GeoFactorDialog owner;

   SurfaceColorAction(GeoFactorDialog owner) {
      super();
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent e) {
      // Kept because the chooser returns null on cancel, which would otherwise leave chosenColor
      // null.
      Color prevColor = this.owner.chosenColor;
      this.owner.chosenColor = JColorChooser.showDialog(this.owner.surfaceColorButton,
                                                        AppContext.MainApp.localize("Auswahl der Oberflaechenfarbe"),
                                                        this.owner.surfaceColor);
      if (this.owner.chosenColor != null) {
         this.owner.surfaceColor = this.owner.chosenColor;
         this.owner.surfaceColorButton.setIcon(ColorIcon.colorIcon(this.owner.surfaceColor));
      } else {
         // dialog was cancelled, keep the previous choice
         this.owner.chosenColor = prevColor;
      }

   }
}
