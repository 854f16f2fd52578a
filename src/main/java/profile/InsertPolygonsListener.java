/*
 * Pastes MainApp's clipboard into a Geometry2DLayer. Polygon contours are rebuilt as new lists of
 * Point2D.Double and appended, while lines are passed to insertLines. Each clipboard field is
 * cleared after use, so one copy can be pasted only once. Bounds are then recomputed and the view
 * redrawn.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Vector;

import app.MainApp;
import app.math.Point3d;

/**
   * Listener insert polygons from Clipboard
   */
class InsertPolygonsListener implements ActionListener {
  final Geometry2DLayer ownerRef;

  InsertPolygonsListener(Geometry2DLayer owner){
   super();
   this.ownerRef=owner;
 
}

  /**
	 * Inserts the clipboard polygons as 2D contours and the clipboard lines into the layer
	 */

public void actionPerformed(ActionEvent e) {

	if (MainApp.copiedPolygons != null) {

		Vector<Vector<Object>> contourVecs = null;
		for (int contourCount = 0; contourCount < MainApp.copiedPolygons
				.size(); contourCount++) {

			Vector<Object> contour = new Vector<Object>();
			Vector<?> rawContourVec = (Vector<?>) MainApp.copiedPolygons.get(contourCount);
			for (int pointCount = 0; pointCount < rawContourVec.size(); pointCount++) {
				// Float, Double and Point3d points all become Point2D.Double, and z is dropped. A
				// point of any other type is skipped without notice.
				if (rawContourVec.get(pointCount) instanceof Point2D.Float) {
					Point2D.Float p2d = (Point2D.Float) rawContourVec
							.get(pointCount);
					contour.add(new Point2D.Double((double) p2d.x,
							(double) p2d.y));
				}
				if (rawContourVec.get(pointCount) instanceof Point2D.Double) {
					Point2D.Double p2d = (Point2D.Double) rawContourVec
							.get(pointCount);
					contour.add(new Point2D.Double(p2d.x, p2d.y));
				}
				if (rawContourVec.get(pointCount) instanceof Point3d) {
					Point3d p3d = (Point3d) rawContourVec
							.get(pointCount);
					contour.add(new Point2D.Double((double) p3d.x,
							(double) p3d.y));
				}
			}
			// The layer's polygons list must not be null here, because this call is made without a
			// check.
			ownerRef.polygons.add(contour);
		}
		System.out.println(MainApp.copiedPolygons.size()
				+ " polygons inserted");
		// Cleared after pasting, so the polygons cannot be pasted again until they are copied
		// anew.
		MainApp.copiedPolygons = null;
	}

	if (MainApp.copiedLines != null) {
		ownerRef.insertLines(MainApp.copiedLines);
		System.out.println("Number of lines =" + ownerRef.lines.size());
		MainApp.copiedLines = null;
		MainApp.modelLayers = null;
	}

	// Bounds are recomputed so the pasted geometry is included before the view redraws.
	ownerRef.updateBounds();
	MainApp.mainWindow.refreshView();
}

}
