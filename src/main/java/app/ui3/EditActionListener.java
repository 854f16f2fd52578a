/*
 * Moves the pending node's children to the end of the owning tree panel's order, then refreshes
 * that panel's controller so the view shows the new order.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditActionListener implements ActionListener {

    final ObjectTreePanel owner;

    EditActionListener(ObjectTreePanel owner1) {
        owner = owner1;
    }

    public void actionPerformed(ActionEvent a) {
        owner.moveChildrenLast(owner.pendingNode);

        owner.controller.refresh();

    }

}
