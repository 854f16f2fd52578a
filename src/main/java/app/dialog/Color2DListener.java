/*
 * Button handler of the TIN display dialog. It opens a colour chooser over the 2D colour button,
 * starting from the dialog's current color2D, and passes a chosen colour to setColor2D.
 */
package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;

class Color2DListener implements ActionListener {
    final TinDisplayDialog dialog;

    Color2DListener(TinDisplayDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Cancel returns null and leaves the colour unchanged.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        Color color = JColorChooser.showDialog(dialog.color2DButton, MainApp.localize("Auswahl der Farbe im Kartenfenster"), dialog.color2D);
        if (color != null) {
            dialog.setColor2D(color);
        }
    }
}
