/*
 * Casts the owner's controller to ViewPane and calls editHoverStyle on it.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TreeForwardListener implements ActionListener {

	ObjectTreePanel owner;

	TreeForwardListener(ObjectTreePanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		((ViewPane) owner.controller).editHoverStyle();

	}

}
