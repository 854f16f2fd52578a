/*
 * Handles the OK button of ParameterDialog. It sets result to OK before hiding the dialog, so the
 * caller, released when the modal dialog disappears, already gets OK from getResult.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*****************************************************************************************
 Wird nach dem OK-Knopf ausgeführt
 ****************************************************************************************/
class ParameterOkListener implements ActionListener {
    final ParameterDialog dialog;

    ParameterOkListener(ParameterDialog dialog) {this.dialog = dialog;}

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.result = "OK";
        dialog.close();
        dialog.setVisible(false);
    }
}

// end class ParameterOkListener
