/*
 * Lets the user pick the profile colour, color4 in the settings, of a GridOptionsDialog in a
 * colour chooser preset to profileColorValue.
 */
package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.ColorIcon;

class ProfileColorListener implements ActionListener {
	final GridOptionsDialog option_dialog;

	ProfileColorListener(final GridOptionsDialog newDialog) {
		option_dialog = newDialog;
	}

	public void actionPerformed(ActionEvent ae) {
		Color tmpColor=option_dialog.profileColor;
		option_dialog.profileColor = JColorChooser.showDialog(option_dialog.profileColorButton, MainApp.localize("Auswahl der Oberflaechenfarbe"), option_dialog.profileColorValue);
		// On cancel the chooser yields null and the previous profileColor is restored; only a real
		// choice updates profileColorValue and the icon.
		if (option_dialog.profileColor != null) {
			option_dialog.profileColorValue = option_dialog.profileColor;
			option_dialog.profileColorButton.setIcon(ColorIcon.colorIcon(option_dialog.profileColorValue));
		} else
			option_dialog.profileColor=tmpColor;
		}
}
