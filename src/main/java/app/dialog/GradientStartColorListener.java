/*
 * Lets the user pick the gradient start colour of a GridOptionsDialog in a modal colour chooser
 * preset to gradientStartValue.
 */
package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.ColorIcon;

class GradientStartColorListener implements ActionListener {
	final GridOptionsDialog option_dialog;

	GradientStartColorListener(final GridOptionsDialog newDialog) {
		option_dialog = newDialog;
	}

	public void actionPerformed(ActionEvent ae) {
		Color tmpColor=option_dialog.gradientStartColor;
		option_dialog.gradientStartColor = JColorChooser.showDialog(option_dialog.gradientStartButton,
				MainApp.localize("Auswahl der Oberflaechenfarbe"), option_dialog.gradientStartValue);
		// A cancelled chooser returns null; the saved colour is then restored, so collectSettings
		// keeps reading the previous gradientStartColor.
		if (option_dialog.gradientStartColor != null) {
			option_dialog.gradientStartValue = option_dialog.gradientStartColor;
			option_dialog.gradientStartButton.setIcon(ColorIcon.colorIcon(option_dialog.gradientStartValue));
		} else
			option_dialog.gradientStartColor=tmpColor;
	}
}
