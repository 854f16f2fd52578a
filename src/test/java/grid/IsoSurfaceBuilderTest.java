/*
 * Tests iso-surface extraction on a 3 x 3 x 3 value cube, where extractSurface returns a flat
 * array of triangle vertices, three per triangle.
 */
package grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.math.Point3d;

import org.junit.jupiter.api.Test;

class IsoSurfaceBuilderTest {

	static float[][][] rampInX(int n) {
		float[][][] v = new float[n][n][n];
		for (int x = 0; x < n; x++)
			for (int y = 0; y < n; y++)
				for (int z = 0; z < n; z++)
					v[x][y][z] = x;
		return v;
	}

	@Test
	void surfaceOfAValueRampLiesWhereTheRampCrossesTheLevel() {
		// Values equal x, so level 1.5 lies between the x = 1 and x = 2 slices, and every vertex
		// must land at x 1.5.
		Point3d[] triangles = IsoSurfaceBuilder.extractSurface(rampInX(3), 3, 3, 3, 1, 1.5);
		assertTrue(triangles.length > 0);
		assertEquals(0, triangles.length % 3);
		for (Point3d p : triangles)
			assertEquals(1.5, p.x, 1e-9);
	}

	@Test
	void cellsWithoutDataGiveNoSurface() {
		float[][][] v = rampInX(3);
		for (int y = 0; y < 3; y++)
			for (int z = 0; z < 3; z++)
				v[1][y][z] = 1e33f;
		// Every cell touches the x = 1 slice, now set to 1e33, so no triangles are expected.
		assertEquals(0, IsoSurfaceBuilder.extractSurface(v, 3, 3, 3, 1, 1.5).length);
	}
}
