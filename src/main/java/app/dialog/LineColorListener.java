/*
 * Lets the user pick the layer style dialog's line color with a Swing color chooser and shows the
 * chosen color as the line button's icon.
 */
package app.dialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import app.MainApp;

class LineColorListener implements ActionListener {
    final LayerStyleDialog dialog;
    LineColorListener( LayerStyleDialog t ) {
        dialog = t;
    }

    public void actionPerformed( ActionEvent e ) {
        Color oldColor = dialog.lineColor;
        dialog.lineColor = JColorChooser.showDialog( dialog.lineColorButton, MainApp.localize( "Auswahl der Farbe" ), dialog.lineColor );
        // showDialog returns null when the chooser is cancelled, so the previous color is put
        // back.
        if( dialog.lineColor != null )
            dialog.lineColorButton.setIcon( app.ui2.ColorIcon.colorIcon( dialog.lineColor ) );
        else dialog.lineColor = oldColor;
    }
}
