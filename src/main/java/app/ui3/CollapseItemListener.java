/*
 * Passes pendingNode, the tree node whose context menu TreeMouseAdapter last opened, to the
 * owner's confirmClearNodes.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CollapseItemListener implements ActionListener {

	ObjectTreePanel owner;

	CollapseItemListener(ObjectTreePanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.confirmClearNodes(owner.pendingNode);
	}

}
