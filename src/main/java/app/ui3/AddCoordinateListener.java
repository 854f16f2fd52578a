/*
 * Handles a request to add a coordinate to the profile canvas. It prefills the owner's coordinate
 * dialog from MainApp.pickedPoint, shows the dialog, and on OK checks the entered values against
 * the extent that the main window computes. An accepted point goes to profileCanvas.addCoordinate,
 * and any other point raises a warning. Afterwards the canvas layout, the 2D map and the active
 * section layer are refreshed and the busy state is cleared.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.JOptionPane;

import app.MainApp;
import app.ui2.BoundingBox;

/**
 * Lets the user enter a coordinate, prefilled from MainApp.pickedPoint, and adds it to the canvas if
 * it lies near the project area.
 */
class AddCoordinateListener implements ActionListener {

	ProfileWindow owner;

	AddCoordinateListener(ProfileWindow owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A missing pick, or one whose x exceeds 1.0E32, ends the action before any dialog is
		// shown.
		if (MainApp.pickedPoint == null || MainApp.pickedPoint.x > 1.0E32) {
			return;
		}
		owner.newCoordDialog.setX(MainApp.pickedPoint.x);
		owner.newCoordDialog.setY(MainApp.pickedPoint.y);
		owner.newCoordDialog.showDialog();
		// Any result other than OK in any letter case, such as a cancel, returns without marking
		// the window busy.
		if (owner.newCoordDialog.getResult().compareToIgnoreCase("OK") != 0) {
			return;
		}
		MainApp.mainWindow.setBusy(true);
		try {
			BoundingBox bb = MainApp.mainWindow.computeExtent();
			// Each side of the box is widened by the box's own width or height. For minX 100 and
			// maxX 200, deltaX is 100 and the accepted x range runs from 0 to 300.
			double deltaX = bb.maxX - bb.minX;
			double deltaY = bb.maxY - bb.minY;
			// accept coordinates within one extent around the project area
			if (bb.minX - deltaX <= owner.newCoordDialog.getValueX() && bb.maxX + deltaX >= owner.newCoordDialog.getValueX()
					&& bb.minY - deltaY <= owner.newCoordDialog.getValueY() && bb.maxY + deltaY >= owner.newCoordDialog.getValueY()) {
				owner.profileCanvas.addCoordinate(new Point2D.Double(owner.newCoordDialog.getValueX(), owner.newCoordDialog.getValueY()));
			} else {
				JOptionPane.showMessageDialog(MainApp.mainWindow,
						MainApp.localize("Koordinate liegt zu weit ausserhalb des Projektgebiets"),
						MainApp.localize("Funktion nicht moeglich"),
						JOptionPane.WARNING_MESSAGE);
			}
		} catch (Exception ex) {
			System.out.println(MainApp.localize("Koordinate kann nicht hinzugefuegt werden"));
			System.out.println(ex);
			ex.printStackTrace();
		}
		// These refreshes and setBusy(false) run after acceptance, after rejection and after a
		// caught exception alike.
		owner.profileCanvas.refreshLayout();
		MainApp.mainWindow.getView2DPane().getInfoPanel().repaintMap();
		MainApp.mainWindow.getSectionPanel().getActiveLayer().refresh();
		MainApp.mainWindow.setBusy(false);
	}

}
