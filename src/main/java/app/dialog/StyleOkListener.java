/*
 * Handles the OK button of ObjectStyleDialog: it sets result to OK and then hides the modal
 * dialog, which returns control to the caller of showDialog.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/***************************************
 Wird nach dem "OK"-Knopf ausgeführt
 ****************************************/
class StyleOkListener implements ActionListener {
    final ObjectStyleDialog dialog;

    StyleOkListener(ObjectStyleDialog dialog) {this.dialog = dialog;}

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.result = "OK";
        dialog.setVisible(false);
    }
}
// end class StyleOkListener
