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

    final ObjectStyleDialog dialog;

    SurfaceColorChooserListener(ObjectStyleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.chosenColor = JColorChooser.showDialog(dialog.colorButton,
                MainApp.localize("Auswahl der Oberflaechenfarbe"), dialog.surfaceColor);
        // After a cancel chosenColor goes back to surfaceColor; the icon stays unchanged.
        if (dialog.chosenColor != null) {
            dialog.surfaceColor = dialog.chosenColor;
            dialog.colorButton.setIcon(ColorIcon.colorIcon(dialog.surfaceColor));
        } else {
            dialog.chosenColor = dialog.surfaceColor;
        }
    }
}
