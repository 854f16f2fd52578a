package app.dialog;

import static app.MainApp.localize;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.ui2.ColorIcon;

/**
 * Lets the user pick the third gradient color of the layer.
 */
class ThirdColorListener implements ActionListener {
    final LayerSettingsDialog owner;

    ThirdColorListener(LayerSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Cancel returns null and leaves the color and the icon unchanged.
        Color color = JColorChooser.showDialog( owner.thirdColorButton, localize( "Auswahl der Oberflaechenfarbe"), owner.thirdChooserColor );

        if( color != null ) {
            owner.thirdColor = color;
            owner.thirdChooserColor = color;
            owner.thirdColorButton.setIcon( ColorIcon.colorIcon(color) );
        }
    }
}
