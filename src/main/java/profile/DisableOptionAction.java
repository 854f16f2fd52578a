/*
 * Calls importTin(false) on the owning GeologicalUnit when fired; EnableOptionAction does the same
 * with true.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisableOptionAction implements ActionListener {

	final GeologicalUnit owner ;

	DisableOptionAction(GeologicalUnit owner) {
		this.owner=owner ;
	}

	public void actionPerformed(ActionEvent e) {
		owner.importTin(false) ;

	}
}
