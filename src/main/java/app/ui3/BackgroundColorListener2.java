/*
 * Lets the user pick a background color for a LegendFrame's view in a Swing color chooser that
 * opens over the frame's color button, and remembers the last accepted color as the dialog's
 * starting color.
 */
package app.ui3;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;

/**
 * Listener checks for pressed button,sets background color and stores background color 
 * 
 */
class BackgroundColorListener2 implements ActionListener {

    Color backgroundColor;
    Color lastColor;
    final LegendFrame ownerRef;

	/**
	 *construct listener
	 */
	BackgroundColorListener2(LegendFrame owner){
        ownerRef=owner;
		backgroundColor = Color.white;
        lastColor=Color.lightGray;
     }
 
	/**
     * Listener implementation
     */
	public void actionPerformed(ActionEvent e) {
		// The chooser returns null when cancelled, so backgroundColor can become null here while
		// lastColor and the view keep their previous colors.
		backgroundColor=JColorChooser.showDialog(ownerRef.colorButton, MainApp.localize("Auswahl der Hintergrundfarbe"),lastColor);
        if(backgroundColor!=null){
          lastColor=backgroundColor;
          ownerRef.view.setBackground(backgroundColor);
        }
       }

}
