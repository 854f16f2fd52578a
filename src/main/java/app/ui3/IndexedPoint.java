/*
 * Pairs an index with a point copied from the one passed in.
 */
package app.ui3;

import java.awt.geom.Point2D;

final class IndexedPoint
{
	final int index;

	final Point2D.Double point;

	IndexedPoint(int ind, Point2D.Double pt)
	{
		this.index = ind;
		this.point = new Point2D.Double(pt.x, pt.y);
	}
}
