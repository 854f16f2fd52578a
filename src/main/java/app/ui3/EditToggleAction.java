package app.ui3;

import app.MainApp;
import profile.Fault;
import profile.GeologicalUnit;
import profile.Geometry2DLayer;
import profile.TinViewObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Toggles edit mode for the layer of one tree node. The flags passed to setElementState say
 * whether the layer, its polygons and its lines may be edited, in that order.
 */
class EditToggleAction implements ActionListener {

    final TreeNodeData owner;

    EditToggleAction(TreeNodeData owner1) {
        owner = owner1;
    }

    public void actionPerformed(ActionEvent a) {
        if (owner.object.isEditing()) {
            owner.setEditing(false);
            owner.owner.controller.setElementState(owner.object, false, true, true);
            owner.editItem.setText(MainApp.localize("Bearbeiten einschalten"));
        } else {
            // Editing ends on every entry before it starts here. The type checks are not exclusive,
            // so a layer matching several types gets one call per match, in this order.
            owner.owner.endAllEditing();
            owner.setEditing(true);
            owner.editItem.setText(MainApp.localize("Bearbeiten auschalten"));
            if (owner.object instanceof Fault) {
                owner.owner.controller.setElementState(owner.object, true, false, true);
            }
            if (owner.object instanceof TinViewObject) {
                owner.owner.controller.setElementState(owner.object, true, true, false);
            }
            if (owner.object instanceof GeologicalUnit) {
                owner.owner.controller.setElementState(owner.object, true, true, false);
            }
            if (owner.object instanceof Geometry2DLayer) {
                owner.owner.controller.setElementState(owner.object, true, true, true);
            }
        }
    }
}
