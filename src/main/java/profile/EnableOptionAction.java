/*
 * Calls importTin(true) on the owning GeologicalUnit when fired; DisableOptionAction passes false
 * instead.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnableOptionAction implements ActionListener {

	final GeologicalUnit owner ;

	EnableOptionAction(GeologicalUnit owner) {
		this.owner=owner ;
	}

	public void actionPerformed(ActionEvent e) {
		owner.importTin(true) ;
	}
}
