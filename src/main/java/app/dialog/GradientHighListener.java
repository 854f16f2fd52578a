/*
 * Handles the TinDisplayDialog button for the upper gradient colour. A colour chooser anchored to
 * highColorButton opens on the current highColor, and an accepted colour is passed to
 * setGradientHighColor.
 */
package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;

class GradientHighListener implements ActionListener {
    final TinDisplayDialog dialog;

    GradientHighListener(TinDisplayDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Cancel returns null and leaves the colour unchanged.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        Color color = JColorChooser.showDialog(dialog.highColorButton, MainApp.localize("Auswahl der oberen Farbe des Farbverlaufs"), dialog.highColor);
        if (color != null) {
            dialog.setGradientHighColor(color);
        }
    }
}
