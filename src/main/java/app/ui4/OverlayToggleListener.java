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
        // showLabels always follows the check. Turning it off leaves geo-normalized mode on while
        // showClassLines is set.
        if (e.getSource() == owner.geoNormalizedCheck) {
            if (owner.geoNormalizedCheck.isSelected()) {
                owner.setNormalizedMode(true);
                owner.settings.showLabels = true;
            } else {
                if (!owner.settings.showClassLines) {
                    owner.setNormalizedMode(false);
                }
                owner.settings.showLabels = false;
            }
        }
    }
}
