/*
 * Lets the user pick the layer style dialog's fill color with a Swing color chooser and shows the
 * chosen color as the fill button's icon.
 */
package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;

class FillColorListener implements ActionListener {
    final LayerStyleDialog dialog;
    FillColorListener( LayerStyleDialog owner ) {
        dialog = owner;
    }

    public void actionPerformed( ActionEvent e ) {
        Color oldColor = dialog.fillColor;
        dialog.fillColor = JColorChooser.showDialog( dialog.fillColorButton, MainApp.localize( "Auswahl der Farbe" ), dialog.fillColor );
        // showDialog returns null when the chooser is cancelled, so the previous color is put
        // back.
        if( dialog.fillColor != null )
            dialog.fillColorButton.setIcon( app.ui2.ColorIcon.colorIcon( dialog.fillColor ) );
        else dialog.fillColor = oldColor;
    }
}
