/*
 * Casts the owner's controller to ViewPane and calls editDefaultStyle on it.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TreeBackListener implements ActionListener {

	ObjectTreePanel owner;

	TreeBackListener(ObjectTreePanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		((ViewPane) owner.controller).editDefaultStyle();

	}

}
