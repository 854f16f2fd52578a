/*
 * Confirms the group dialog by setting result to "OK", handing the selected combo item to the
 * callback if one is set, and then hiding the dialog.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener implements ActionListener {
    final GroupSelectionDialog dialog;

    OkListener(GroupSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.result = "OK";
        if (dialog.callback != null) {
            dialog.callback.setGroupName((String)dialog.groupCombo.getSelectedItem());
        }
        dialog.setVisible(false);
    }
}
