/*
 * OK button of the fault settings dialog: it records OK and hides the dialog without checking any
 * field, because the getters fall back on defaults for text that holds no number.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScalarOkListener implements ActionListener {
    final ScalarDialog dialog;

    ScalarOkListener(ScalarDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.result = "OK";
        dialog.setVisible(false);
    }
}
