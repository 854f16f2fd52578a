package calc;

public class PercentResult {
	private int region = 0;
	private double percent = 0.0D;

	public PercentResult(double perc, int type) {
		region = type;
		percent = perc;
	}

	public double getPercent() {
		return percent;
	}

	public int getRegion() {
		return region;
	}

	public static PercentResult calculate(final double start, final double end, final double limit1,
			final double limit2) {
		// Expects start above end; a non-positive length leaves percent 0. Example: start 10, end
		// 0, limits 8 and 2 give region 2, overlap 6, percent 60.
		final double length = start - end;
		double overlap = 0.0D;
		double percent = 0.0D;
		// Region stays 0 with percent 0 when the interval matches none of the cases below.
		int region = 0;

		// overlap of the interval [end, start] with the range [limit2, limit1]
		if (start >= limit1 && end < limit1 && end <= limit2 && start > limit2) { // interval spans the whole range
			overlap = limit1 - limit2;
			region = 2;
		} else if (start < limit1 && end < limit1 && end <= limit2 && start > limit2) { // starts inside, ends
			// below limit2
			overlap = start - limit2;
			region = 3;
		} else if (start >= limit1 && end < limit1 && end > limit2 && start > limit2) { // starts above limit1,
			// ends inside
			overlap = limit1 - end;
			region = 4;
		} else if (start < limit1 && end < limit1 && end > limit2 && start > limit2) { // interval lies inside
			overlap = start - end;
			region = 1;
		}

		if (length > 0.0D) {
			percent = 100.0D * overlap / length;
		}
		// Values within 0.01 of 100 are snapped to exactly 100, so rounding on a full overlap
		// still yields 100.
		if (percent > 99.99D && percent < 100.01D) {
			percent = 100.0D;
		}

		return new PercentResult(percent, region);
	}
}
