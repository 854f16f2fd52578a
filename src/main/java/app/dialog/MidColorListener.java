/*
 * Middle-colour button of the Voronoi dialog: it opens a colour chooser seeded with the current
 * middle colour, and when a colour is chosen, stores it in the dialog and shows it as the button
 * icon.
 */
package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.ColorIcon;

class MidColorListener implements ActionListener {
	
	final VoronoiDialog owner;
	
	MidColorListener(VoronoiDialog owner) {
		this.owner = owner;
	}
	
	/**
	 * Shows a colour chooser; cancel (null) keeps the previous colour.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Color color = JColorChooser.showDialog(owner.midColorButton, MainApp.localize("Auswahl der mittleren Farbe"), owner.midColor);
		if (color != null) {
			owner.midColor = color;
			// Updated together with the field, so the button shows the stored colour.
			owner.midColorButton.setIcon(ColorIcon.colorIcon(color));
		}
	}
}
