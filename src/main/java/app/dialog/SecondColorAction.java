/*
 * Opens a color chooser for the second surface color, starting from the current color. When the
 * user picks a color, it is stored and shown as the button's icon.
 */
package app.dialog;

import app.ui2.ColorIcon;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.IconFactory;

/**
 * Lets the user choose the second surface color.
 */
class SecondColorAction implements ActionListener {
    final SurfaceSettings owner;

    SecondColorAction(SurfaceSettings owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Color old = owner.pendingSecondColor;
        owner.pendingSecondColor = JColorChooser.showDialog(
                owner.secondButton,
                MainApp.localize("Auswahl der Oberflaechenfarbe"),
                owner.secondColor);

        if (owner.pendingSecondColor != null) {
            owner.secondColor = owner.pendingSecondColor;
            owner.secondButton.setIcon(ColorIcon.colorIcon(owner.secondColor));
        } else {
            // The chooser returns null when cancelled, so the previous pending color is restored
            // and cancelling changes nothing.
            owner.pendingSecondColor = old;
        }
    }
}
