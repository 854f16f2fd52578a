/*
 * Saves a LayerSettingsDialog's controls into its settings and refreshes the assigned layer while
 * the dialog stays open, showing a wait cursor while this runs.
 */
package app.dialog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyAction implements ActionListener {
    final LayerSettingsDialog owner;

    ApplyAction(LayerSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The cursor is kept in currentCursor so the dialog's mouseEntered can apply it again.
        owner.currentCursor = Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR );
        owner.setCursor( owner.currentCursor );

        owner.saveSettings();

        if( owner.unit != null )
            owner.unit.refreshDisplay();
        owner.currentCursor = Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR );
        owner.setCursor( owner.currentCursor );
    }
}
