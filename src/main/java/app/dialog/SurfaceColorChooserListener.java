package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.ColorIcon;

/**
 * Picks the surface color of a ColorSettingsPanel; the button icon always shows the current
 * choice.
 */
class SurfaceColorChooserListener implements ActionListener {

    final ColorSettingsPanel surfacePanel;

    SurfaceColorChooserListener(ColorSettingsPanel surfacePanel) {
        this.surfacePanel = surfacePanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        surfacePanel.chosenColor = JColorChooser.showDialog(surfacePanel.colorButton,
                MainApp.localize("Auswahl der Oberflaechenfarbe"), surfacePanel.surfaceColor);
        // chosenColor is overwritten with null after a cancel, while surfaceColor and the icon
        // stay unchanged.
        if (surfacePanel.chosenColor != null) {
            surfacePanel.surfaceColor = surfacePanel.chosenColor;
            surfacePanel.colorButton.setIcon(ColorIcon.colorIcon(surfacePanel.surfaceColor));
        }
    }
}
