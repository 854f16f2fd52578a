package app.idw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.math.Point3d;
import app.math.Segment;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class GridInterpolatorTest {

	@Test
	void idw2dGivesTheInverseDistanceWeightedMeanBetweenTwoSamples() {
		Point3d[] samples = { new Point3d(0, 0, 10), new Point3d(2, 0, 20) };
		// cells at x = 0, 0.5, 1, 1.5, 2 on one row, power 2, no trend
		Vector result = GridInterpolator.idwGrid2D(samples, 0, 0, 0.5, 0.5, 5, 1, 0, 2, false, null);
		double[] values = (double[]) result.get(0);
		assertEquals(10, values[0], 1e-9);
		// weights 1/0.25 and 1/2.25: (10*4 + 20/2.25) / (4 + 1/2.25) = 11
		assertEquals(11, values[1], 1e-9);
		assertEquals(15, values[2], 1e-9);
		assertEquals(20, values[4], 1e-9);
	}

	@Test
	void idw3dInterpolatesTheSampleValuesBetweenTwoDepths() {
		Segment[] samples = { new Segment(5, 5, 0, 10), new Segment(5, 5, 2, 20) };
		// one column at the samples' x and y with cells at z = 0, 1, 2
		Vector result = GridInterpolator.idwGrid3D(samples, 5, 5, 0, 1, 1, 1, 1, 1, 3, 0, 1, 2, null, null);
		double[] values = (double[]) result.get(0);
		assertEquals(10, values[0], 1e-9);
		assertEquals(15, values[1], 1e-9);
		assertEquals(20, values[2], 1e-9);
	}
}
