package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.ColorIcon;

/**
 * Picks the surface color of an ObjectStyleDialog (as ColorChooserListener2 does); the button icon always shows the current
 * choice.
 */
class SurfaceColorChooserListener implements ActionListener {

    final ObjectStyleDialog surfacePanel;

    SurfaceColorChooserListener(ObjectStyleDialog surfacePanel) {
        this.surfacePanel = surfacePanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        surfacePanel.chosenColor = JColorChooser.showDialog(surfacePanel.colorButton,
                MainApp.localize("Auswahl der Oberflaechenfarbe"), surfacePanel.surfaceColor);
        // After a cancel chosenColor goes back to surfaceColor; the icon stays unchanged.
        if (surfacePanel.chosenColor != null) {
            surfacePanel.surfaceColor = surfacePanel.chosenColor;
            surfacePanel.colorButton.setIcon(ColorIcon.colorIcon(surfacePanel.surfaceColor));
        } else {
            surfacePanel.chosenColor = surfacePanel.surfaceColor;
        }
    }
}
