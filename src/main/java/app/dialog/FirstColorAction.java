/*
 * Opens a color chooser for the first surface color, starting from the current color. When the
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
 * Lets the user choose the first surface color.
 */
class FirstColorAction implements ActionListener {
    final SurfaceSettings owner;

    FirstColorAction(SurfaceSettings owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Color old = owner.pendingFirstColor;
        owner.pendingFirstColor = JColorChooser.showDialog(
                owner.firstButton,
                MainApp.localize("Auswahl der Oberflaechenfarbe"),
                owner.firstColor);

        if (owner.pendingFirstColor != null) {
            owner.firstColor = owner.pendingFirstColor;
            owner.firstButton.setIcon(ColorIcon.colorIcon(owner.firstColor));
        } else {
            // The chooser returns null when cancelled, so the previous pending color is restored
            // and cancelling changes nothing.
            owner.pendingFirstColor = old;
        }
    }
}
