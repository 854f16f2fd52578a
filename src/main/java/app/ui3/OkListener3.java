package app.ui3;

/**
 * One view of the map canvas: the map x at the left edge, the map y at the top edge and the
 * metres per pixel, kept in the canvas' view history.
 */
class OkListener3 {
	final double originX;
	final double topY;
	final double scale;

	OkListener3(double originX, double topY, double scale) {
		this.originX = originX;
		this.topY = topY;
		this.scale = scale;
	}
}
