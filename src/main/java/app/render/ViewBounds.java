package app.render;

class ViewBounds {
	/**
	 * Frustum of the first eye and its sideways shift. The default view spans -1 to 1.
	 */
	static double bottom=-1.0,left=-1.0,eyeShift=1.0,right=1.0,top=1.0;
}
