/*
 * Wraps a recompute in the main window's busy state: first the unit's bounds, then the static unit
 * lists and the hit tests, and finally a refresh of all views.
 */
package profile;

import app.MainApp;
import app.model2.TinModelBuilder;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RecomputeAction implements ActionListener {

	final GeologicalUnit owner ;

	RecomputeAction(GeologicalUnit owner) {
		this.owner=owner ;
	}


	public void actionPerformed(ActionEvent e) {
		MainApp.mainWindow.setBusy(true);
		owner.computeBounds() ;
		TinModelBuilder.refreshUnitLists() ;
		owner.refreshHitTests() ;
		MainApp.mainWindow.setBusy(false);
		MainApp.mainWindow.refreshAllViews();
	}
}
