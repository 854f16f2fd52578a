/*
 * Lets the user pick the options dialog's selection color in a standard color chooser that starts
 * from the current selection color, and shows the result as the button's icon.
 */
package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.ColorIcon;

class SecondColorChooserListener implements ActionListener {

    final OptionsDialog dialog;

    SecondColorChooserListener(OptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Color c = JColorChooser.showDialog(dialog.selectionColorButton,
                MainApp.localize("Farbwahl"), dialog.selectionColor);
        // Cancelling returns null, which keeps the previous color and icon.
        if (c != null) {
            dialog.selectionColor = c;
            dialog.selectionColorButton.setIcon(ColorIcon.colorIcon(dialog.selectionColor));
        }
    }
}
