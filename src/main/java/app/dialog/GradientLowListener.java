/*
 * Handles the TinDisplayDialog button for the lower gradient colour. A colour chooser anchored to
 * lowColorButton opens on the current lowColor, and an accepted colour goes to
 * setGradientLowColor.
 */
package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;

class GradientLowListener implements ActionListener {
    final TinDisplayDialog dialog;

    GradientLowListener(TinDisplayDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Cancel returns null and leaves the colour unchanged.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        Color color = JColorChooser.showDialog(dialog.lowColorButton, MainApp.localize("Auswahl der unteren Farbe des Farbverlaufs"), dialog.lowColor);
        if (color != null) {
            dialog.setGradientLowColor(color);
        }
    }
}
