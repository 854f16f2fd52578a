package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener {
    final ObjectTreePanel owner;

    RefreshActionListener(ObjectTreePanel owner1) {
        owner = owner1;
    }

    /**
     * Delegates to the owner's showSettingsDialog; nothing else changes here.
     */
    public void actionPerformed(ActionEvent a) {
        owner.showSettingsDialog();
    }

}
