/*
 * Hides a LayerSettingsDialog when its window is closed, without saving or changing result, so the
 * same dialog can be shown again.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class HideOnCloseAdapter2 extends WindowAdapter {
    
    final LayerSettingsDialog owner;

    HideOnCloseAdapter2(LayerSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.setVisible( false );
    }
}
