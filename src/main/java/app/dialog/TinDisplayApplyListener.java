package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TinDisplayApplyListener implements ActionListener {
    final TinDisplayDialog dialog;

    TinDisplayApplyListener(TinDisplayDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Stores the controls in the settings and hands them to the layer at once; the dialog stays
     * open.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        this.dialog.saveSettings();
        if (this.dialog.owner != null) {
            this.dialog.owner.applySettings();
        }
    }
}
