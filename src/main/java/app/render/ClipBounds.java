package app.render;

class ClipBounds {
	/**
	 * All bounds start at 0.0 until assigned. The state is shared statically.
	 */
	static double minX,minY,maxX,maxY,maxZ;
}
