package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.ColorIcon;

 class SurfaceColorListener implements ActionListener {

	final GeoFactorDialog owner;

	SurfaceColorListener(GeoFactorDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent ae) {
		// Oberflaechenfarbe geaendert
		Color old = owner.thirdColor;
		// The chooser starts with thirdChooserColor and returns null on cancel. In that case the
		// previous thirdColor is put back below.
		owner.thirdColor = JColorChooser.showDialog(owner.thirdColorButton, MainApp.localize("Auswahl der Oberflaechenfarbe"), owner.thirdChooserColor);
		if(  owner.thirdColor != null){
			
			// On accept, both colour fields hold the chosen colour and the button icon shows it.
			owner.thirdChooserColor    =  owner.thirdColor;
			
			owner.thirdColorButton.setIcon(ColorIcon.colorIcon(owner.thirdChooserColor)); 
			return;
			
		}
		
		owner.thirdColor = old;
	
	}
	
}
