package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveActionListener implements ActionListener {

    final ObjectTreePanel owner;

    MoveActionListener(ObjectTreePanel owner1) {
        owner = owner1;
    }

    /**
     * Moves the pending node's children first and refreshes. The map order dialog is optional, so it
     * is skipped when null.
     */
    public void actionPerformed(ActionEvent a) {
        owner.moveChildrenFirst(owner.pendingNode);
        owner.controller.refresh();
        if (owner.mapOrderDialog != null) {
            owner.mapOrderDialog.refresh();
        }
    }

}
