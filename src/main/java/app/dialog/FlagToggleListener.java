package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FlagToggleListener implements ActionListener {
    
    final GeoFactorDialog owner;
    FlagToggleListener( GeoFactorDialog h ) {
        owner = h;
    }
    
    public void actionPerformed( ActionEvent e ) {
        // Only the decision checkbox is handled here; other sources are ignored.
        if( e.getSource() == owner.decisionCheck ) {
            if( owner.decisionCheck.isSelected() ) {
                owner.setDecisionMode( true );
                owner.settings.decisionMode = true;
            }
            else {
                // For a result geofactor (profileResult) decision mode is forced: unchecking
                // leaves the decision controls on but
                // still clears the stored flag.
                if( ! owner.settings.profileResult ) {
                    owner.setDecisionMode( false );
                }
                owner.settings.decisionMode = false;
            }
        }
    }
}
