/*
 * Copies a Geometry2DLayer's polygons, lines and 3D cross lines into MainApp's shared clipboard
 * fields, where paste listeners read them. Polygons and lines go into new vectors that hold the
 * same contour objects. Cross-line points are flattened into one list of new Point3d copies. A
 * list that is null leaves the matching clipboard field unchanged.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import app.math.Point3d;

class CopyToClipboardListener implements ActionListener{
  final Geometry2DLayer ownerRef;

  CopyToClipboardListener(Geometry2DLayer owner){
   super();
   this.ownerRef=owner;
 
}


	public void actionPerformed(ActionEvent e) {
		/* polygons */
		if (ownerRef.polygons != null) {
			// Only the outer vector is new. Each contour element is shared with the layer, so
			// later edits to a contour also show up in the clipboard.
			Vector<Object> polygonsClone = new Vector<Object>();
			for (int i = 0; i < ownerRef.polygons.size(); i++)
				polygonsClone.add(ownerRef.polygons.get(i));
			MainApp.copiedPolygons = polygonsClone;
		}
		/* lines */
		if (ownerRef.lines != null) {
			Vector<Object> linesClone = new Vector<Object>();
			for (int i = 0; i < ownerRef.lines.size(); i++)
				linesClone.add(ownerRef.lines.get(i));
			MainApp.copiedLines = linesClone;
		}

		/* 3DLines */
		if (ownerRef.crossLines != null) {
			Vector<Object> pointCloud = new Vector<Object>();

			// Contour boundaries are lost here: two cross lines of 3 and 4 points become one list
			// of 7 points.
			for (int contourCount = 0; contourCount < ownerRef.crossLines
					.size(); contourCount++) {
				Vector<?> l3d = (Vector<?>) ownerRef.crossLines
						.get(contourCount);
				for (int pointCount = 0; pointCount < l3d.size(); pointCount++) {
					Point3d p3d = (Point3d) l3d.get(pointCount);
					pointCloud.add(new Point3d(p3d.x, p3d.y, p3d.z));

				}
			}
			MainApp.copiedPoints = pointCloud;
			System.out.println("3D-Linepoints =" + pointCloud.size());
		}
	}
}
