/*
 * Saves the 2D dialog's results again on demand; clicks before compute has set predictions do
 * nothing.
 */
package torlevan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveListener2D implements ActionListener{
	final CrossValidation2DDialog owner;

	SaveListener2D(CrossValidation2DDialog owner) {
		this.owner=owner;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		if(owner.predictions!=null) {
			owner.saveResults();
		}
	}
}
