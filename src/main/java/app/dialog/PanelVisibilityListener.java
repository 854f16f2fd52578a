/*
 * Shows or hides the geofactor dialog's evaluation panel to match its checkbox, then packs the
 * dialog so its size fits the changed content.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelVisibilityListener implements ActionListener {
    
    final GeoFactorDialog owner;
    PanelVisibilityListener( GeoFactorDialog h ) {
        owner = h;
    }
    
    public void actionPerformed( ActionEvent e ) {
        if( owner.evaluationCheck.isSelected() ) {
            owner.evaluationPanel.setVisible( true );
            owner.pack();
        }
        else {
            owner.evaluationPanel.setVisible( false );
            owner.pack();
        }
    }
}
