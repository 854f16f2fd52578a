package app.render;

class ViewBounds {
	/**
	 * The default view spans -1 to 1. Only a maximum is kept for z.
	 */
	static double minX=-1.0,minY=-1.0,maxX=1.0,maxY=1.0,maxZ=1.0;
}
