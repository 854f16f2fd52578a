/*
 * Lets the user pick the gradient end colour of a GridOptionsDialog in a modal colour chooser
 * preset to gradientEndValue.
 */
package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.ColorIcon;

class GradientEndColorListener implements ActionListener {
	final GridOptionsDialog option_dialog;

	GradientEndColorListener(final GridOptionsDialog newDialog) {
		option_dialog = newDialog;
	}

	public void actionPerformed(ActionEvent ae) {
		Color tmpColor=option_dialog.gradientEndColor;
		option_dialog.gradientEndColor = JColorChooser.showDialog(option_dialog.gradientEndButton,
				MainApp.localize("Auswahl der Oberflaechenfarbe"), option_dialog.gradientEndValue);
		// showDialog returns null when the chooser is cancelled; the saved colour is then put
		// back, so collectSettings keeps reading the previous gradientEndColor.
		if (option_dialog.gradientEndColor != null) {
			option_dialog.gradientEndValue = option_dialog.gradientEndColor;
			option_dialog.gradientEndButton.setIcon(ColorIcon.colorIcon(option_dialog.gradientEndValue));
		} else
			option_dialog.gradientEndColor=tmpColor;
	}
}
