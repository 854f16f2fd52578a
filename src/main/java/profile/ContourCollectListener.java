/*
 * Each entry of activeContours is read as a Vector that holds the level as a Float and a Vector of
 * lines, where each line is a Vector of points.
 */
package profile;

import app.MainApp;
import app.math.Point3d;
import app.ui2.NamedList;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * Isolinien kopieren: hands the isolines the unit currently shows to the program selection, one
 * named entry per line, named after its level.
 */
class ContourCollectListener implements ActionListener {
	final GeologicalUnit owner;
	ContourCollectListener(GeologicalUnit owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		if (owner.activeContours == null)
			return;
		NamedList selections = new NamedList();
		for (int i = 0; i < owner.activeContours.size(); i++) {
			Vector level = (Vector) owner.activeContours.get(i);
			Vector lines = (Vector) level.get(1);
			if (lines == null)
				continue;
			for (int j = 0; j < lines.size(); j++) {
				Vector line = (Vector) lines.get(j);
				NamedList nl = new NamedList(((Float) level.get(0)).toString());
				for (int p = 0; p < line.size(); p++) {
					Object pt = line.get(p);
					// Only x and y are kept. Elements that are neither Point3d nor Point2D are
					// skipped, so a line's entry may end up shorter or empty.
					if (pt instanceof Point3d)
						nl.add(new Point2D.Double(((Point3d) pt).x, ((Point3d) pt).y));
					else if (pt instanceof Point2D)
						nl.add(new Point2D.Double(((Point2D) pt).getX(), ((Point2D) pt).getY()));
				}
				selections.add(nl);
			}
		}
		// Replaces any earlier selection. Two lines at level 10.0 become two entries, both named
		// 10.0.
		MainApp.copiedLines = selections;
	}
}
