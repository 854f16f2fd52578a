/*
 * Moves the node's layer to the end of the owner's object list, then hands the whole reordered
 * list to the controller and refreshes the map order dialog when one is open.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * BringToFrontAction. moves the object on top
 */

class BringToFrontAction implements ActionListener {

	final TreeNodeData parent;
	BringToFrontAction( TreeNodeData parent) {
		this.parent = parent;
	}
	 public void actionPerformed(ActionEvent event) {
		 parent.owner.objects.removeElement(parent.object);
		 parent.owner.objects.add(parent.object);
		
		 parent.owner.controller.setItems(parent.owner.objects);
			if (parent.owner.mapOrderDialog != null)
				parent.owner.mapOrderDialog.refresh();
		}

}
