package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Vector;

import app.MainApp;
import app.math.Point3d;

class PolygonInsertListener implements java.awt.event.ActionListener {
	final TinViewObject layer;

	PolygonInsertListener(TinViewObject layer) {
		this.layer = layer;
	}

	/**
	 * Each entry of copiedPolygons becomes one polygon of Point2D.Double. Float, Double and Point3d
	 * points are accepted, Z is dropped, and other types are skipped.
	 */
	public void actionPerformed(ActionEvent e) {
		if (MainApp.copiedPolygons != null) {
			Point2D.Double pDouble = null;
			for (int i = 0; i < MainApp.copiedPolygons.size(); i++) {
				Vector pPoints = new Vector();
				Vector pVec = (Vector) MainApp.copiedPolygons.get(i);
				for (int j = 0; j < pVec.size(); j++) {
					if (pVec.get(j) instanceof Point2D.Float) {
						Point2D.Float pVal = (Point2D.Float) pVec.get(j);
						pDouble = new Point2D.Double(pVal.x, pVal.y);
						pPoints.add(pDouble);
					}
					if (pVec.get(j) instanceof Point2D.Double) {
						Point2D.Double pVal = (Point2D.Double) pVec.get(j);
						pDouble = new Point2D.Double(pVal.x, pVal.y);
						pPoints.add(pDouble);
					}
					if (pVec.get(j) instanceof Point3d) {
						Point3d pVal = (Point3d) pVec.get(j);
						pDouble = new Point2D.Double(pVal.x, pVal.y);
						pPoints.add(pDouble);
					}
				}
				// A list with no accepted points still adds an empty polygon.
				layer.polygons.add(pPoints);
			}
			System.out.println(MainApp.copiedPolygons.size()
					+ " polygons inserted");
			// Clearing copiedPolygons makes a second call add nothing instead of adding the same
			// polygons again.
			MainApp.copiedPolygons = null;
		}
		MainApp.mainWindow.refreshAllViews();
	}
}
