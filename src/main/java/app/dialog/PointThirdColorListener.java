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
 * 
 *
 */
class PointThirdColorListener implements ActionListener {

	final DrillMapSettingsDialog owner;

    /**
     * Constructor which stores the dialog to be handled.
     * 
     * @param owner dialog to handle by this listener
     */
	PointThirdColorListener(DrillMapSettingsDialog owner) {
		this.owner = owner;
	}
	
	
    /**
     * Handle the event when color button is pressed by showing the
     * color selector dialog and update the color
     */
	@Override
	public void actionPerformed(ActionEvent e) {
		// endDepthColorRef receives the chooser result, which is null on cancel. On cancel it gets
		// back its previous value.
		Color oldColor = owner.endDepthColorRef;
		// The chooser opens with endDepthColor.
		owner.endDepthColorRef = JColorChooser.showDialog(owner.endDepthColorButton, MainApp.localize("Auswahl der Bohrpunktfarbe"), owner.endDepthColor);
		if (owner.endDepthColorRef != null) {
			// endDepthColor and the button icon change only on a confirmed pick.
			owner.endDepthColor=owner.endDepthColorRef;
			owner.endDepthColorButton.setIcon(ColorIcon.colorIcon(owner.endDepthColor));
		} else {
			owner.endDepthColorRef=oldColor;
		}
	}
}
