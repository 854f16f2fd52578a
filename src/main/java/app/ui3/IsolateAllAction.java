package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * IsolateAllAction. clears the states of all objects and shows only this one
 */

class IsolateAllAction implements ActionListener {

	final TreeNodeData parent;
	IsolateAllAction(TreeNodeData parent) {
		this.parent = parent;
	}
	public void actionPerformed(ActionEvent actionEvent) {
		// States are cleared before this node is made visible, so the clearing cannot undo it. The
		// refresh then redraws.
		parent.owner.hideAllEntries();
		parent.self.setVisible(true);
		parent.self.applyVisibility(true);
		parent.owner.controller.refresh();
	}

}
