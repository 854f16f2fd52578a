package app.dialog;

import static app.MainApp.localize;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.ui2.ColorIcon;

/**
 * Lets the user pick the first gradient color of the layer.
 */
class FirstColorListener implements ActionListener {
    final LayerSettingsDialog owner;

    FirstColorListener(LayerSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Cancel returns null and leaves the color and the icon unchanged.
        Color color = JColorChooser.showDialog( owner.firstColorButton, localize( "Auswahl der Oberflaechenfarbe"), owner.firstChooserColor );

        if( color != null ) {
            owner.firstColor = color;
            owner.firstChooserColor = color;
            owner.firstColorButton.setIcon( ColorIcon.colorIcon(color) );
        }
    }
}
