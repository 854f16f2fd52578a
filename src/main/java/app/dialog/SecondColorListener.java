package app.dialog;

import static app.MainApp.localize;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.ui2.ColorIcon;

/**
 * Lets the user pick the second gradient color of the layer.
 */
class SecondColorListener implements ActionListener {
    final LayerSettingsDialog owner;

    SecondColorListener(LayerSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Cancel returns null and leaves the color and the icon unchanged.
        Color color = JColorChooser.showDialog( owner.secondColorButton, localize( "Auswahl der Oberflaechenfarbe"), owner.secondChooserColor );

        if( color != null ) {
            owner.secondColor = color;
            owner.secondChooserColor = color;
            owner.secondColorButton.setIcon( ColorIcon.colorIcon(color) );
        }
    }
}
