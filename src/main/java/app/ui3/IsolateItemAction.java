/*
 * Isolates one entry in view mode 4: the other entries' states are reset, then this node is marked
 * visible and its layer put into preview, and finally the controller redraws.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * IsolateItemAction. shows only the current profile in profilepreview mode
 */

class IsolateItemAction implements ActionListener {

	final TreeNodeData parent;
	IsolateItemAction( TreeNodeData parent) {
		this.parent = parent;
	}
	public void actionPerformed(ActionEvent actionEvent) {
		parent.owner.resetOtherStates();
		parent.self.setVisible(true);
		parent.self.applyVisibility(true);

		parent.owner.controller.refresh();
	}

}
