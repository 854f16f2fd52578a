/*
 * Asks for a name and builds a TIN layer from this layer's 3D points, then adds it to the main
 * window and selects it when the calculation succeeds.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.MainApp;
import app.dialog.TinDisplayDialog;
import app.math.Point3d;

class CreateTinListener implements ActionListener {

	/**
	 * Listener to build a TIN layer from the 3D points of the layer
	 */

	final Geometry2DLayer ownerRef;

	CreateTinListener(Geometry2DLayer owner) {
		super();
		this.ownerRef = owner;

	}

	public void actionPerformed(ActionEvent e) {
		String tinName = JOptionPane.showInputDialog(MainApp.mainWindow,
				MainApp.localize("TIN-Name :"), MainApp.localize("Eingabe des Tin-Namens"),
				JOptionPane.QUESTION_MESSAGE);
		// Cancelling returns null, and an empty name also leaves everything unchanged.
		if (tinName != null && tinName.length() > 0) {
			ownerRef.updateBounds();
			Vector<Point3d> points = ownerRef.getPoints3D();

			// At least three points are needed to form a triangle. With fewer, a warning titled
			// with the layer name is shown.
			if (points.size() > 2) {
				TinViewObject newLayer = new TinViewObject(tinName, new TinDisplayDialog(
						MainApp.mainFrame, tinName));
				newLayer.setPoints(points);
				// If the calculation reports failure, the new layer is discarded without any
				// message.
				if (newLayer.calculateFromPoints()) {
          MainApp.mainWindow.addLayer(newLayer);
          MainApp.mainWindow.selectLayer(newLayer);
				} else
					newLayer = null;
			} else
				JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp
						.localize("Keine Punkte fuer TIN-Berechnung vorhanden"), ownerRef.getName(),
						JOptionPane.WARNING_MESSAGE);
		}
	}
}
