/*
 * Opens a colour chooser over the TIN display dialog's section colour button, starting from the
 * current section colour, and passes a picked colour to the dialog's setSectionColor.
 */
package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;

class SectionColorListener implements ActionListener {
    final TinDisplayDialog dialog;

    SectionColorListener(TinDisplayDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Cancel returns null and leaves the colour unchanged.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // The button is the chooser's parent component, so the chooser is placed relative to that
        // button.
        Color color = JColorChooser.showDialog(dialog.sectionColorButton, MainApp.localize("Auswahl der Farbe in Profilschnitten"), dialog.sectionColor);
        if (color != null) {
            dialog.setSectionColor(color);
        }
    }
}
