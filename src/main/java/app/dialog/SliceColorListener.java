/*
 * Each of the vertical slice dialog's three ramp buttons gets one of these listeners, bound to its
 * index 0, 1 or 2. A click opens a colour chooser seeded with that colour and hands a picked
 * colour to setColor.
 */
package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;

class SliceColorListener implements ActionListener {
    final VerticalSliceDialog dialog;
    /**
     * Index into both colors and colorButtons, so it must be below 3.
     */
    final int index;

    SliceColorListener(VerticalSliceDialog dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    /**
     * Cancel returns null and leaves the colour unchanged.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        Color color = JColorChooser.showDialog(dialog.colorButtons[index],
                MainApp.localize("Auswahl der Farbe des Farbverlaufs"), dialog.colors[index]);
        if (color != null) {
            dialog.setColor(index, color);
        }
    }
}
