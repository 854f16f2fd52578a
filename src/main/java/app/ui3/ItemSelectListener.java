/*
 * Passes the label chosen in extraLabelCombo to the profile canvas's selectLabel, and does nothing
 * when the combo has no selection.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ItemSelectListener implements ActionListener {

    final ProfileWindow owner;

    ItemSelectListener(ProfileWindow main) {
        owner = main;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (owner.extraLabelCombo.getSelectedItem() != null) {
            // The cast requires the combo's items to be Strings.
            owner.profileCanvas.selectLabel((String)owner.extraLabelCombo.getSelectedItem());
        }
    }
}
