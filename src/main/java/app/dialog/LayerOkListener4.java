package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Marks the dialog as confirmed and hides it, ending the modal showDialog call. Settings are not
 * saved here.
 */
class LayerOkListener4 implements ActionListener {
    final LayerSettingsDialog owner;

    LayerOkListener4(LayerSettingsDialog owner) {
        this.owner = owner;
    }

    /**
     * Takes the controls over into the layer's settings, as Apply does, before the caller
     * refreshes the layer.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        owner.result = ("OK");
        owner.saveSettings();
        owner.setVisible( false );
    }
}
