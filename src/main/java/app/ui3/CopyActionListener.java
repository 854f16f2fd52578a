package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyActionListener implements ActionListener {

    final ObjectTreePanel owner;

    CopyActionListener(ObjectTreePanel owner1) {
        owner = owner1;
    }

    /**
     * Restores the layer order of the pending node, refreshes, then updates the map order dialog if
     * one exists.
     */
    public void actionPerformed(ActionEvent a) {
        owner.restoreLayerOrder(owner.pendingNode);

        owner.controller.refresh();
        if (owner.mapOrderDialog != null) {
            owner.mapOrderDialog.refresh();
        }

    }

}
