/*
 * Reacts only to the owning panel's geo-normalized check and switches the panel's normalized mode
 * together with the decisionMode flag in its settings; events from any other source are ignored.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OverlayToggleListener implements ActionListener {
    final GeofactorPanel owner;

    OverlayToggleListener(GeofactorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // decisionMode always follows the check. Turning it off leaves geo-normalized mode on while
        // locked is set.
        if (e.getSource() == owner.geoNormalizedCheck) {
            if (owner.geoNormalizedCheck.isSelected()) {
                owner.setNormalizedMode(true);
                owner.settings.decisionMode = true;
            } else {
                if (!owner.settings.locked) {
                    owner.setNormalizedMode(false);
                }
                owner.settings.decisionMode = false;
            }
        }
    }
}
