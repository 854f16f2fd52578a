package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls showTree on pendingNode, the node whose menu TreeMouseAdapter last opened.
 */
class MoveUpListener implements ActionListener {

	ObjectTreePanel owner;

	MoveUpListener(ObjectTreePanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.showTree(owner.pendingNode);
	}

}
