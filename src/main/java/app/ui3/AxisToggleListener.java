/*
 * Toggles the edit button: a first click puts the profile canvas in mode 4 and selects the button,
 * a second click sets mode -1 and clears it.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AxisToggleListener implements ActionListener {

    final ProfileWindow owner;

    AxisToggleListener(ProfileWindow main) {
        owner = main;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!owner.editButton.isSelected()) {
            owner.profileCanvas.setMode(4);
            owner.resetButtons();
            // Set after resetButtons, so the button's final state is the value written here.
            owner.editButton.setSelected(true);
        } else {
            owner.profileCanvas.setMode(- 1);
            owner.resetButtons();
            owner.editButton.setSelected(false);
        }
    }
}
