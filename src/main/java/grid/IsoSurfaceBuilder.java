package grid;

import app.math.Point3d;

import java.util.Vector;

/**
 * Extracts the surface of equal value from a 3D value grid by marching tetrahedra. Each cube of
 * eight neighbouring grid nodes is split into six tetrahedra; in each tetrahedron the surface is
 * one or two triangles whose corners are interpolated along the edges that cross the level.
 * Nodes with a value of 1E32 or more are no data, and cubes touching them are skipped.
 */
public class IsoSurfaceBuilder {
	/** Corner offsets of a cube (x, y, z). */
	private static final int[][] CORNERS = {
		{0, 0, 0}, {1, 0, 0}, {1, 1, 0}, {0, 1, 0},
		{0, 0, 1}, {1, 0, 1}, {1, 1, 1}, {0, 1, 1}};
	/** The six tetrahedra of a cube, all sharing the diagonal 0-6. */
	private static final int[][] TETRAHEDRA = {
		{0, 5, 1, 6}, {0, 1, 2, 6}, {0, 2, 3, 6},
		{0, 3, 7, 6}, {0, 7, 4, 6}, {0, 4, 5, 6}};

	/**
	 * Returns the triangles of the surface at the given level as a flat list, three points per
	 * triangle, in grid node coordinates. step is the node spacing used (1 takes every node).
	 */
	public static Point3d[] extractSurface(float[][][] values, int sizeX, int sizeY, int sizeZ, int step,
			double level) {
		if (values == null)
			return null;
		if (step < 1)
			step = 1;
		Vector triangles = new Vector();
		double[] v = new double[8];
		Point3d[] p = new Point3d[8];
		for (int x = 0; x + step < sizeX; x += step) {
			for (int y = 0; y + step < sizeY; y += step) {
				for (int z = 0; z + step < sizeZ; z += step) {
					boolean valid = true;
					for (int c = 0; c < 8; c++) {
						int ix = x + CORNERS[c][0] * step;
						int iy = y + CORNERS[c][1] * step;
						int iz = z + CORNERS[c][2] * step;
						v[c] = values[ix][iy][iz];
						if (v[c] >= 1E32) {
							valid = false;
							break;
						}
						p[c] = new Point3d(ix, iy, iz);
					}
					if (!valid)
						continue;
					for (int t = 0; t < 6; t++)
						polygonise(p, v, TETRAHEDRA[t], level, triangles);
				}
			}
		}
		Point3d[] result = new Point3d[triangles.size()];
		triangles.copyInto(result);
		return result;
	}

	private static void polygonise(Point3d[] p, double[] v, int[] tet, double level, Vector out) {
		int inside = 0;
		int[] in = new int[4];
		int[] outside = new int[4];
		int outCount = 0;
		for (int i = 0; i < 4; i++) {
			if (v[tet[i]] < level)
				in[inside++] = tet[i];
			else
				outside[outCount++] = tet[i];
		}
		if (inside == 0 || inside == 4)
			return;
		if (inside == 1) {
			int a = in[0];
			out.add(edge(p, v, a, outside[0], level));
			out.add(edge(p, v, a, outside[1], level));
			out.add(edge(p, v, a, outside[2], level));
		} else if (inside == 3) {
			int a = outside[0];
			out.add(edge(p, v, a, in[0], level));
			out.add(edge(p, v, a, in[1], level));
			out.add(edge(p, v, a, in[2], level));
		} else {
			// Two corners on each side: the cut is a quad, split into two triangles.
			Point3d p0 = edge(p, v, in[0], outside[0], level);
			Point3d p1 = edge(p, v, in[0], outside[1], level);
			Point3d p2 = edge(p, v, in[1], outside[1], level);
			Point3d p3 = edge(p, v, in[1], outside[0], level);
			out.add(p0);
			out.add(p1);
			out.add(p2);
			out.add(p0);
			out.add(p2);
			out.add(p3);
		}
	}

	private static Point3d edge(Point3d[] p, double[] v, int a, int b, double level) {
		double d = v[b] - v[a];
		double f = d == 0 ? 0.5 : (level - v[a]) / d;
		return new Point3d(p[a].x + f * (p[b].x - p[a].x), p[a].y + f * (p[b].y - p[a].y),
				p[a].z + f * (p[b].z - p[a].z));
	}
}
