/*
 * Clips this layer's TIN against the TIN of the active layer. The active layer's vertices build a
 * TriangleMesh, the mesh is partitioned by that TIN, and the first result array becomes this
 * layer's triangles.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import app.math.Point3d;
import contour.TriangleMesh;

// TIN mit DGM verschneiden
class TinClipListener implements ActionListener {
	final TinViewObject layer;

	TinClipListener(TinViewObject layer) {
		this.layer = layer;
	}

	public void actionPerformed(ActionEvent aev) {
		Layer lay = MainApp.getActiveLayer();
		if (lay == null)
			return;
		if (!(lay instanceof TinViewObject))
			return;
		TinViewObject laye = (TinViewObject) lay;
		// If the active layer has the same TIN or no TIN, only a message is printed and nothing
		// changes.
		if (laye.getTin() == layer.tin)
			System.out
					.println("Same TIN selected. Clipping not possible");
		else if (laye.getTin() == null)
			System.out
					.println("DTM is not a TIN. Clipping not possible");
		else {
			MainApp.mainWindow.setBusy(true);
			// The other TIN's vertices form the clipping mesh. Fewer than three points cannot form a
			// mesh.
			Point3d[] fixedPoints = laye
					.getTin().getVertices();
			if (fixedPoints == null) {
				MainApp.mainWindow.setBusy(false);
				return;
			}
			if (fixedPoints.length < 3) {
				MainApp.mainWindow.setBusy(false);
				return;
			}
			TriangleMesh mesh = new TriangleMesh(fixedPoints, "NN");
			Vector res = mesh.partitionByTinSelective(laye.getTin(), false);
			layer.setTriangles((Point3d[]) res.get(0));
			MainApp.mainWindow.setBusy(false);
		}
	}
}
