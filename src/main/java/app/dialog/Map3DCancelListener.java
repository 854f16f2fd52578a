/*
 * Cancel button of the 3D map dialog: it marks the result as cancelled and hides the modal dialog,
 * which returns control to the caller of showDialog.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Map3DCancelListener implements ActionListener {
    final Map3DDialog dialog;

    Map3DCancelListener(Map3DDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.result = "Canceld";
        dialog.setVisible(false);
    }
}
