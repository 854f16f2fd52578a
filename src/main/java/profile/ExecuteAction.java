/*
 * Calls updateIntersections on the owning GeologicalUnit each time the action fires, and refreshes
 * no views itself.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExecuteAction implements ActionListener {

	final GeologicalUnit owner ;

	ExecuteAction(GeologicalUnit owner) {
		this.owner=owner ;
	}

	public void actionPerformed(ActionEvent e) {
		owner.updateIntersections() ;
	}
}
