/*
 * Cancel button of CoordinateDialog: it sets result to "Canceld" and hides the dialog without
 * calling takeFields, so valueX and valueY keep their earlier values.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CoordinateCancelListener implements ActionListener {
    final CoordinateDialog dialog;

    CoordinateCancelListener(CoordinateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.result = "Canceld";
        dialog.setVisible(false);
    }
}
