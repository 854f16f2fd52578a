/*
 * Each click is passed straight to the owning GeologicalUnit, whose exportShapefile method does
 * the whole export.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Export der Isolinien als Shape-Datei
class RefreshListener2 implements ActionListener {
	final GeologicalUnit owner;
	RefreshListener2(GeologicalUnit owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		owner.exportShapefile();
	}
}
