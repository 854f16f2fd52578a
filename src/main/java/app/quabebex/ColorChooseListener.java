/*
 * Lets the user pick a new colour for the button that fired the event, starting from that button's
 * current background.
 */
package app.quabebex;

import app.MainApp;
import app.ui2.ColorIcon;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;

class ColorChooseListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent ev) {
	JButton aButton = (JButton)ev.getSource();
	Color newColor=JColorChooser.showDialog(aButton,MainApp.localize("Auswahl der Farbe"),aButton.getBackground());
	// A cancelled chooser returns null, which leaves the button's background and icon unchanged.
	if(newColor!=null) {
	    aButton.setBackground(newColor);
	    aButton.setIcon(ColorIcon.colorIcon(newColor));
	}
    }
}
