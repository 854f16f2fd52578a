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

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.result = ("OK");
        owner.setVisible( false );
    }
}
