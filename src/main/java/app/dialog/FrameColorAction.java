package app.dialog;

import app.ui2.ColorIcon;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.IconFactory;

/**
 * Lets the user choose the line color of the fault in the map.
 */
class FrameColorAction implements ActionListener {
    final SurfaceSettings owner;

    FrameColorAction(SurfaceSettings owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The previous pending color is kept so that cancelling the chooser leaves it unchanged.
        Color old = owner.pendingFrameColor;
        // The chooser opens on the current line color and returns null when the user cancels.
        owner.pendingFrameColor = JColorChooser.showDialog(
                owner.frameButton,
                MainApp.localize("Auswahl der Linienfarbe"),
                owner.frameColor);

        // Only an accepted choice updates the color and the button's swatch icon.
        if (owner.pendingFrameColor != null) {
            owner.frameColor = owner.pendingFrameColor;
            owner.frameButton.setIcon(ColorIcon.colorIcon(owner.frameColor));
        } else {
            owner.pendingFrameColor = old;
        }
    }
}
