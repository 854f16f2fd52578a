package app.ui3;

import app.MainApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.JPopupMenu;

class QuabebexMenuListener implements ActionListener {
	
	final ViewSplitPane owner;
	private final JPopupMenu _menu;
	
	QuabebexMenuListener(ViewSplitPane owner, JPopupMenu menu) {
		this.owner = owner;
		_menu = menu;
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		owner.insertQuabebexItem.setEnabled(false);
		_menu.remove(owner.insertQuabebexItem);
		// Uses the quabebex and index stored by selectQuabebexAt. The new point is placed at
		// minCorner, then rebuild and refresh make it visible.
		owner.selectedQuabebex.pushUndo(MainApp.localize("Bohrung einfuegen"), -1);
		owner.selectedQuabebex.insertPoint(
		    owner.selectedIndex,
		    new Point2D.Double(MainApp.pickedPoint.x, MainApp.pickedPoint.y),
		    MainApp.selectedBorehole);
		owner.selectedQuabebex.rebuild();
		MainApp.mainWindow.refreshAllViews();
	}
}
