/*
 * Handles the end colour button of the VoronoiDialog. A colour chooser opens on the current
 * endColor, and an accepted colour is stored in the dialog and shown as the button's swatch icon.
 */
package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.ColorIcon;

class EndColorListener implements ActionListener {
	
	final VoronoiDialog owner;
	
	EndColorListener(VoronoiDialog owner) {
		this.owner = owner;
	}
	
	/**
	 * Shows a colour chooser; cancel (null) keeps the previous colour.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Color color = JColorChooser.showDialog(owner.endColorButton, MainApp.localize("Auswahl der Endfarbe"), owner.endColor);
		if (color != null) {
			owner.endColor = color;
			owner.endColorButton.setIcon(ColorIcon.colorIcon(color));
		}
	}
}
