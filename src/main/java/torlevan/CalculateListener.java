/*
 * When the calculate button fires, clears the dialog's saved-grid name display, then runs the
 * velromex calculation.
 */
package torlevan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CalculateListener implements ActionListener {
	final VelromexDialog dialog;

	CalculateListener(VelromexDialog dialog) {
		this.dialog = dialog;
	}
    public void actionPerformed(ActionEvent event) {
        dialog.gridNameField.setText("");
        dialog.calculate();
    }
}
