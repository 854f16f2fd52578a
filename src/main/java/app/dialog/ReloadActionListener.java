/*
 * Delegates the button press to the options dialog's chooseDefaultDirectory method; the listener
 * keeps no state of its own.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReloadActionListener implements ActionListener {

    final OptionsDialog dialog;

    ReloadActionListener(OptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.chooseDefaultDirectory();
    }
}
