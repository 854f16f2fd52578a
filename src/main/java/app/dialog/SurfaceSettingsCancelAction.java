package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SurfaceSettingsCancelAction implements ActionListener {
    final SurfaceSettings owner;

    SurfaceSettingsCancelAction(SurfaceSettings owner) {
        this.owner = owner;
    }

    /**
     * Nothing is taken over; the 3D boxes, which are read while drawing, are put back.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        owner.result = "Canceld";
        owner.discardChanges();
        owner.setVisible(false);
    }
}
