/*
 * Toggles the cut button: a first click puts the profile canvas in mode 6 and selects the button,
 * a second click sets mode -1 and clears it.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GridToggleListener implements ActionListener {

    final ProfileWindow owner;

    GridToggleListener(ProfileWindow main) {
        owner = main;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!owner.cutButton.isSelected()) {
            owner.profileCanvas.setMode(6);
            owner.resetButtons();
            // Set after resetButtons, so the button's final state is the value written here.
            owner.cutButton.setSelected(true);
        } else {
            owner.profileCanvas.setMode(- 1);
            owner.resetButtons();
            owner.cutButton.setSelected(false);
        }
    }
}
