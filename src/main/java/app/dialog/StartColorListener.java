/*
 * Start colour button of the Voronoi dialog: picks a colour seeded with the current start colour,
 * then stores it on the dialog and repaints the button's icon with it.
 */
package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.ColorIcon;

class StartColorListener implements ActionListener {
	
	final VoronoiDialog owner;
	
	StartColorListener(VoronoiDialog owner) {
		this.owner = owner;
	}
	
	/**
	 * Shows a colour chooser; cancel (null) keeps the previous colour.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Color color = JColorChooser.showDialog(owner.startColorButton, MainApp.localize("Auswahl der Anfangsfarbe"), owner.startColor);
		if (color != null) {
			// The field and the icon are updated together, so the button shows the colour just
			// stored.
			owner.startColor = color;
			owner.startColorButton.setIcon(ColorIcon.colorIcon(color));
		}
	}
}
