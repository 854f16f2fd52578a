package app.ui2;

import app.math.Point3d;

/**
 * The edge where a plane cuts one face of a cell: the first two points added are its ends.
 */
public class FaceEdge {
	private Point3d startPoint = null;
	private Point3d endPoint = null;

	public void clearPoints() {
		startPoint = null;
		endPoint = null;
	}

	/**
	 * Takes the point as start, then as end; further points are ignored.
	 */
	public void addPoint(Point3d p) {
		if (startPoint == null)
			startPoint = p;
		else if (endPoint == null)
			endPoint = p;
	}

	public boolean hasBothPoints() {
		return startPoint != null && endPoint != null;
	}

	public Point3d getStartPoint() {
		return startPoint;
	}

	public Point3d getEndPoint() {
		return endPoint;
	}
}
