/*
 * Handles the TinDisplayDialog button for the middle gradient colour. A colour chooser anchored to
 * midColorButton opens on the current midColor, and an accepted colour goes to
 * setGradientMidColor.
 */
package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;

class GradientMidListener implements ActionListener {
    final TinDisplayDialog dialog;

    GradientMidListener(TinDisplayDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Cancel returns null and leaves the colour unchanged.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        Color color = JColorChooser.showDialog(dialog.midColorButton, MainApp.localize("Auswahl der mittleren Farbe des Farbverlaufs"), dialog.midColor);
        if (color != null) {
            dialog.setGradientMidColor(color);
        }
    }
}
