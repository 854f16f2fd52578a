package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * SendToBackAction. moves the object to the bottom.
 */

class SendToBackAction implements ActionListener {
	
	final TreeNodeData parent;
	SendToBackAction( TreeNodeData parent) {
		this.parent = parent;
	}
	 /**
	  * Removing, then inserting at index 0 makes the object first in owner.objects. The controller
	  * gets the full reordered list, and the map order dialog is optional.
	  */
	 public void actionPerformed(ActionEvent event) {
		 parent.owner.objects.removeElement(parent.object);
		 parent.owner.objects.insertElementAt(parent.object,0);
		parent.owner.controller.setItems(parent.owner.objects);
			if (parent.owner.mapOrderDialog != null)
				parent.owner.mapOrderDialog.refresh();
		}

}
