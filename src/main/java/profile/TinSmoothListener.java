/*
 * Smooths the layer's TIN using the main window's sections with the arguments 0.01 and true, then
 * copies the resulting triangle vertices back to the layer.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;
import app.math.Point3d;

// Glaetten
class TinSmoothListener implements ActionListener {
	final TinViewObject layer;

	TinSmoothListener(TinViewObject layer) {
		this.layer = layer;
	}

	public void actionPerformed(ActionEvent aev) {
		try {
			if (layer.tin != null) {
				layer.tin.smooth(MainApp.mainWindow.getSections(),
						0.01, true);
				Point3d[] trianglePoints=layer.tin.getTriangleVertices();
				layer.setTriangles(layer.tin
						.getTriangleVertices());
			}
		} catch (NumberFormatException nf) {
			// invalid parameters are ignored
		}
	}
}
