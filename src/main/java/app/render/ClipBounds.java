package app.render;

class ClipBounds {
	/**
	 * Frustum of the second eye and its sideways shift. All bounds start at 0.0 until assigned.
	 * The state is shared statically.
	 */
	static double bottom,left,eyeShift,right,top;
}
