package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;
import app.ui2.ColorIcon;

/**
 * This class is used by the drill hole map settings dialog to handle a click 
 * on the color button to change the color of some bore holes
 * 
 *
 */
class PointColorListener2 implements ActionListener {

	final DrillMapSettingsDialog owner;

    /**
     * Constructor which stores the dialog to be handled.
     * 
     * @param owner dialog to handle by this listener
     */
	PointColorListener2(DrillMapSettingsDialog owner) {
		this.owner = owner;
	}

	
    /**
     * Handle the event when color button is pressed by showing the
     * color selector dialog and update the color
     */
	@Override
	public void actionPerformed(ActionEvent e) {
		// pointColorRef receives the chooser result, which is null on cancel. On cancel it gets
		// back its previous value.
		Color oldColor = owner.pointColorRef;
		// The chooser opens with pointColor.
		owner.pointColorRef = JColorChooser.showDialog(owner.pointColorButton, MainApp.localize("Auswahl der Bohrpunktfarbe"), owner.pointColor);
		if (owner.pointColorRef != null) {
			// pointColor and the button icon change only on a confirmed pick.
			owner.pointColor=owner.pointColorRef;
			owner.pointColorButton.setIcon(ColorIcon.colorIcon(owner.pointColor));
		} else {
			owner.pointColorRef=oldColor;
		}
	} 


}
