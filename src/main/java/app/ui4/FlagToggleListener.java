/*
 * Keeps the owner's gradient flag in step with its palette check box.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FlagToggleListener implements ActionListener {
    final GeofactorPanel owner;

    FlagToggleListener(GeofactorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // settings.useGradient always mirrors the palette check. Events from other sources are
        // ignored.
        if (e.getSource() == owner.usePaletteCheck) {
            // Only useGradient changes here; settings.colorMap is left as it is.
            if (!owner.usePaletteCheck.isSelected()) {
                owner.settings.useGradient = false;
            } else {
                owner.settings.useGradient = true;
            }
        }
    }
}
