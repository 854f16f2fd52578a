/*
 * Lets the user pick the panel's red colour in a Swing colour chooser and puts the choice on the
 * red button's icon.
 */
package app.ui4;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.ColorIcon;

class ForegroundColorListener implements ActionListener {
    final GeofactorPanel owner;

    ForegroundColorListener(GeofactorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // The chooser returns null when cancelled, so the old currentRedColor is saved here and
        // written back in that case.
        Color old = owner.currentRedColor;
        owner.currentRedColor = JColorChooser.showDialog(owner.redColorButton,
                MainApp.localize("Auswahl der Oberflaechenfarbe"), owner.redColor);
        if (owner.currentRedColor != null) {
            owner.redColor = owner.currentRedColor;
            owner.redColorButton.setIcon(ColorIcon.colorIcon(owner.redColor));
        } else {
            owner.currentRedColor = old;
        }
    }
}
