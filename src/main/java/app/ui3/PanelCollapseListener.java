/*
 * Flips owner.collapsed on each action and rebuilds the profile window to match the new state. The
 * section button's icon changes, the split pane's layout changes, and the optional text field and
 * buttons are shown or hidden together.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import torlevan.Torlevan;

/**
 * Toggles between one pane and a split view.
 */
class PanelCollapseListener implements ActionListener {

    final ProfileWindow owner;

    PanelCollapseListener(ProfileWindow main) {
        owner = main;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Collapsing removes the right pane, clears the canvas's torlevan model and hides and
        // disables the optional controls.
        if (!owner.collapsed) {
            owner.collapsed = true;
            owner.secondSectionButton.setIcon(owner.multiscreenIcon);
            // A null right component removes the second pane. The expand branch only moves the
            // divider and sets no right component.
            owner.profileSplitPane.setRightComponent(null);
            owner.profileCanvas.setTorlevanModel((Torlevan)null);
            // Each optional control may be null, so each is checked before use, and a null control
            // is simply skipped.
            if (owner.textField != null) {
                owner.textField.setVisible(false);
                owner.textField.setEnabled(false);
            }
            if (owner.extraButton != null) {
                owner.extraButton.setVisible(false);
                owner.extraButton.setEnabled(false);
            }
            if (owner.auxButton != null) {
                owner.auxButton.setEnabled(false);
                owner.auxButton.setVisible(false);
            }
            if (owner.secondBackButton != null) {
                owner.secondBackButton.setEnabled(false);
                owner.secondBackButton.setVisible(false);
            }
        } else {
            // Expanding mirrors the collapse branch: the icon is switched back and each existing
            // control is made visible and enabled again.
            owner.collapsed = false;
            owner.secondSectionButton.setIcon(owner.panelMaximize);
            if (owner.textField != null) {
                owner.textField.setVisible(true);
                owner.textField.setEnabled(true);
            }
            if (owner.extraButton != null) {
                owner.extraButton.setVisible(true);
                owner.extraButton.setEnabled(true);
            }
            // The double overload is proportional, so 0.5 puts the divider at the middle of the
            // pane.
            owner.profileSplitPane.setDividerLocation(0.5);
            if (owner.auxButton != null) {
                owner.auxButton.setEnabled(true);
                owner.auxButton.setVisible(true);
            }
            if (owner.secondBackButton != null) {
                owner.secondBackButton.setEnabled(true);
                owner.secondBackButton.setVisible(true);
            }
        }
    }
}
