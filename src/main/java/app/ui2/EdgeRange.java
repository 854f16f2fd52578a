package app.ui2;

/**
 * One edge of a contour: index is the edge's first point in the contour, lowerIndex and
 * upperIndex are its end points with the smaller and the larger y.
 */
class EdgeRange {
	int index;
	int lowerIndex;
	int upperIndex;

	EdgeRange(int index, int lowerIndex, int upperIndex) {
		this.index = index;
		this.lowerIndex = lowerIndex;
		this.upperIndex = upperIndex;
	}
}
