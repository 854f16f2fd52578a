/*
 * Retriangulates the layer's TIN within its existing clip area and copies the new triangle
 * vertices to the layer. A NumberFormatException leaves the layer as it was.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.math.Point3d;

// Neu verzahnen
class TinRecalculateListener implements ActionListener {
	final TinViewObject layer;

	TinRecalculateListener(TinViewObject layer) {
		this.layer = layer;
	}

	public void actionPerformed(ActionEvent aev) {
		try {
			if (layer.tin != null) {
				layer.tin.retriangulate(layer.tin
						.getClipArea());
				Point3d[] trianglePoints=layer.tin.getTriangleVertices();
				layer.setTriangles(layer.tin
						.getTriangleVertices());
			}
		} catch (NumberFormatException nf) {
			// invalid parameters are ignored
		}
	}
}
