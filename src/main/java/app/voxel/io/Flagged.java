package app.voxel.io;

/**
 * A voxel that tells which of its six sides are exposed and have to be drawn.
 */
public interface Flagged {
	boolean isXMin();

	boolean isXMax();

	boolean isYMin();

	boolean isYMax();

	boolean isZMin();

	boolean isZMax();
}
