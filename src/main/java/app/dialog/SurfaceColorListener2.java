/*
 * Lets the user pick the surface colour of a GridOptionsDialog, stored as color1 by
 * collectSettings, in a chooser preset to surfaceColorValue.
 */
package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.ColorIcon;

class SurfaceColorListener2	implements ActionListener {
	final GridOptionsDialog option_dialog;

	SurfaceColorListener2(final GridOptionsDialog newDialog)	{
	  option_dialog = newDialog;

	}

	public void actionPerformed (ActionEvent ae)	{
		Color tmpColor=option_dialog.surfaceColor;
		option_dialog.surfaceColor = JColorChooser.showDialog(option_dialog.surfaceColorButton,
				MainApp.localize("Auswahl der Oberflaechenfarbe"), option_dialog.surfaceColorValue);
		// A null result means the chooser was cancelled; the saved surfaceColor is restored and
		// the button icon stays as it was.
		if (option_dialog.surfaceColor != null) {
			option_dialog.surfaceColorValue = option_dialog.surfaceColor;
			option_dialog.surfaceColorButton.setIcon(ColorIcon.colorIcon(option_dialog.surfaceColorValue));
		} else
			option_dialog.surfaceColor=tmpColor;
	}
}
