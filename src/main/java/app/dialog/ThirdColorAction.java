/*
 * Opens a color chooser for the third surface color, starting from the current color. When the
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
 * Lets the user choose the third surface color.
 */
class ThirdColorAction implements ActionListener {
    final SurfaceSettings owner;

    ThirdColorAction(SurfaceSettings owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Color old = owner.pendingThirdColor;
        owner.pendingThirdColor = JColorChooser.showDialog(
                owner.thirdButton,
                MainApp.localize("Auswahl der Oberflaechenfarbe"),
                owner.thirdColor);

        if (owner.pendingThirdColor != null) {
            owner.thirdColor = owner.pendingThirdColor;
            owner.thirdButton.setIcon(ColorIcon.colorIcon(owner.thirdColor));
        } else {
            // The chooser returns null when cancelled, so the previous pending color is restored
            // and cancelling changes nothing.
            owner.pendingThirdColor = old;
        }
    }
}
