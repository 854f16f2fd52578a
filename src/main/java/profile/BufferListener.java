/*
 * Replaces every polygon of a Geometry2DLayer with its JTS buffer at a distance the user types in.
 * The layer's polygons are first gathered into a PolygonSet, which yields JTS polygons. The layer
 * list is emptied, and each buffered result is turned back into contours and added to the layer
 * again.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;

import app.MainApp;
import app.ui2.PolygonSet;

/**
   * Listener to replace all polygons by buffered polygons
   */
class BufferListener implements ActionListener {
  final Geometry2DLayer ownerRef;

  BufferListener(Geometry2DLayer owner){
   super();
   this.ownerRef=owner;
 
}

  /**
   * Action implementation
   */
 
public void actionPerformed(ActionEvent e) {
	if (ownerRef.polygons != null) {
		double bufferDist;
		String input = javax.swing.JOptionPane.showInputDialog(
				MainApp.mainWindow,
				MainApp.localize("Buffer-Breite"),
				MainApp.localize("Buffer berechnen"),
				javax.swing.JOptionPane.QUESTION_MESSAGE);
		if (input != null) {
			try {
				// Unparseable input falls back to a distance of zero, as does cancelling the
				// dialog, and the polygons are rebuilt either way.
				bufferDist = Double.parseDouble(input);
			} catch (Exception nfe) {
				bufferDist = 0.0d;
			}
		} else
			bufferDist = 0.0d;

		PolygonSet set = new PolygonSet(ownerRef.polygons);
		Vector<Polygon> jts = set.extractOuterContoursAsGeometry();

		System.out.println(jts.size() + " polygons detected");
		// The list is emptied only after extraction, so the loop below refills it with buffered
		// contours alone.
		ownerRef.polygons.removeAllElements();
		for (int index = 0; index < jts.size(); index++) {
			org.locationtech.jts.geom.Polygon p = jts.get(index);
			System.out.print(index + " number of interior rings ="
					+ p.getNumInteriorRing());
			System.out.print(" Area " + p.getArea());

			// JTS buffer grows the polygon for a positive distance and shrinks it for a negative
			// one.
			Geometry buffered = p.buffer(bufferDist);
			System.out.println("Area buffered " + buffered.getArea());
			PolygonSet s = new PolygonSet(buffered);
			ownerRef.addPolygons(s.getContours(), true);
		}

	}
}

}
