package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TinDisplayOkListener implements ActionListener {
    final TinDisplayDialog dialog;

    TinDisplayOkListener(TinDisplayDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Stores the controls in the settings and records OK before hiding, so the caller that waits
     * on the modal dialog applies them.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        this.dialog.saveSettings();
        this.dialog.result = "OK";
        this.dialog.setVisible(false);
    }
}
