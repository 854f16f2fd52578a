/*
 * Lets the user pick a point color, starting from standardColor. A chosen color becomes both
 * currentColor and standardColor and updates the button icon. Closing the chooser without a choice
 * returns null, so currentColor is restored.
 */
package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.ColorIcon;

class PointColorListener implements ActionListener {

	final ShpSettingsDialog owner;

	PointColorListener(ShpSettingsDialog owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Color oldColor = owner.currentColor;
		owner.currentColor = JColorChooser.showDialog(owner.colorButton, MainApp.localize("Auswahl der Bohrpunktfarbe"), owner.standardColor);
		if (owner.currentColor != null) {
			owner.standardColor = owner.currentColor;
			owner.colorButton.setIcon(ColorIcon.colorIcon(owner.standardColor));
		} else {
			owner.currentColor = oldColor;
		}
	}
}
