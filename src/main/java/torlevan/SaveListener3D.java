/*
 * Saves the 3D dialog's results again when clicked, and ignores clicks while predictions is still
 * null.
 */
package torlevan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveListener3D implements ActionListener{
	final CrossValidation3DDialog owner;

	SaveListener3D(CrossValidation3DDialog owner) {
		this.owner=owner;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		if(owner.predictions!=null) {
			owner.saveResults();
		}
	}
}
