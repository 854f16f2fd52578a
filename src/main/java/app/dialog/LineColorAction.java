/*
 * Opens a color chooser for a LayerSettingsDialog's line and point color and stores an accepted
 * choice in the dialog.
 */
package app.dialog;

import static app.MainApp.localize;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.ui2.ColorIcon;

class LineColorAction implements ActionListener {
    final LayerSettingsDialog owner;

    LineColorAction(LayerSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The chooser starts from the button's background color.
        Color color = JColorChooser.showDialog( owner.lineColorButton, localize( "Auswahl der Linienfarbe"), owner.lineColorButton.getBackground() );

        // A cancelled chooser returns null, which leaves the icon and lineColor unchanged.
        if( color != null ) {
            owner.lineColorButton.setIcon( ColorIcon.colorIcon(color) );
            owner.lineColor = color;
        }
    }
}
