/*
 * Lets the user pick the panel's yellow colour in a Swing colour chooser and shows the chosen
 * colour on the yellow button's icon.
 */
package app.ui4;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.ColorIcon;

class BackgroundColorListener implements ActionListener {
    final GeofactorPanel owner;

    BackgroundColorListener(GeofactorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // The previous value is kept because the chooser returns null on cancel, and
        // currentYellowColor must then get its old colour back instead of staying null.
        Color old = owner.currentYellowColor;
        owner.currentYellowColor = JColorChooser.showDialog(owner.yellowColorButton,
                MainApp.localize("Auswahl der Oberflaechenfarbe"), owner.yellowColor);
        if (owner.currentYellowColor != null) {
            owner.yellowColor = owner.currentYellowColor;
            owner.yellowColorButton.setIcon(ColorIcon.colorIcon(owner.yellowColor));
        } else {
            owner.currentYellowColor = old;
        }
    }
}
