/*
 * Marks the group dialog as cancelled by setting its result, then hides it without passing any
 * group to the callback.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener {
    final GroupSelectionDialog dialog;

    CancelListener(GroupSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.result = "Canceld";
        dialog.setVisible(false);
    }
}
