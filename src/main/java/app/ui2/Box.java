/*
 * Holds a contour's min and max corners and tests points and segments against that rectangle;
 * points on its border count as inside.
 */
package app.ui2;

import java.awt.geom.Rectangle2D;

/**
 * The axis-aligned bounding box of one contour.
 */
class Box {
	double minX;
	double minY;
	double maxX;
	double maxY;

	Box(double minX, double minY, double maxX, double maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

	boolean contains(double x, double y) {
		return x >= minX && x <= maxX && y >= minY && y <= maxY;
	}

	boolean intersectsLine(double x1, double y1, double x2, double y2) {
		// Rectangle2D needs origin, width and height, so these are derived from the corners.
		return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY).intersectsLine(x1, y1, x2, y2);
	}
}
