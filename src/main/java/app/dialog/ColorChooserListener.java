/*
 * Lets the user pick the options dialog's background color in a standard color chooser that starts
 * from the current color, and shows the result as the button's icon.
 */
package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.ColorIcon;

class ColorChooserListener implements ActionListener {

    final OptionsDialog dialog;

    ColorChooserListener(OptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Color c = JColorChooser.showDialog(dialog.backgroundColorButton,
                MainApp.localize("Farbwahl"), dialog.backgroundColor);
        // A null result means the chooser was cancelled, so the color and the icon stay unchanged.
        if (c != null) {
            dialog.backgroundColor = c;
            dialog.backgroundColorButton.setIcon(ColorIcon.colorIcon(dialog.backgroundColor));
        }
    }
}
