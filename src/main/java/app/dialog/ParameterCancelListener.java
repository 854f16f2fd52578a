/*
 * Handles the Abbruch button. It sets the ParameterDialog result to Canceld and hides the dialog,
 * which lets a caller blocked in the modal showDialog continue and read getResult.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*****************************************************************************************
 Wird nach dem Abbrechen-Knopf ausgeführt
 ****************************************************************************************/
class ParameterCancelListener implements ActionListener {
    final ParameterDialog dialog;

    ParameterCancelListener(ParameterDialog dialog) {this.dialog = dialog;}

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.result = "Canceld";
        dialog.setVisible(false);
    }
}

// end class ParameterCancelListener
