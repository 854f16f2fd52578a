package app.ui2;

import app.math.Point3d;
import app.math.Segment;

/**
 * Least squares fits of a plane to scattered values and of a line to a point cloud.
 */
public class LinearFit {
	/**
	 * Fits the plane z = a*x + b*y + c and returns {a, b, c}. With fewer than three points, or
	 * points on one line, the plane is flat at the mean value.
	 */
	public static double[] fit(Segment[] points) {
		int n = points.length;
		double sx = 0, sy = 0, sz = 0, sxx = 0, syy = 0, sxy = 0, sxz = 0, syz = 0;
		for (int i = 0; i < n; i++) {
			double x = points[i].x, y = points[i].y, z = points[i].z;
			sx += x;
			sy += y;
			sz += z;
			sxx += x * x;
			syy += y * y;
			sxy += x * y;
			sxz += x * z;
			syz += y * z;
		}
		if (n == 0)
			return new double[] { 0, 0, 0 };
		// Normal equations of the fit, solved by Cramer's rule.
		double[][] m = { { sxx, sxy, sx }, { sxy, syy, sy }, { sx, sy, n } };
		double[] r = { sxz, syz, sz };
		double det = det3(m);
		if (Math.abs(det) < 1e-12)
			return new double[] { 0, 0, sz / n };
		double[] result = new double[3];
		for (int k = 0; k < 3; k++) {
			double[][] mk = { m[0].clone(), m[1].clone(), m[2].clone() };
			for (int row = 0; row < 3; row++)
				mk[row][k] = r[row];
			result[k] = det3(mk) / det;
		}
		return result;
	}

	/**
	 * Fits the line y = a*x + b through the points and returns {a, b}. With fewer than two
	 * distinct x values the line is flat at the mean y.
	 */
	public static double[] fit(Point3d[] points) {
		int n = points.length;
		if (n == 0)
			return new double[] { 0, 0 };
		double sx = 0, sy = 0, sxx = 0, sxy = 0;
		for (int i = 0; i < n; i++) {
			sx += points[i].x;
			sy += points[i].y;
			sxx += points[i].x * points[i].x;
			sxy += points[i].x * points[i].y;
		}
		double d = n * sxx - sx * sx;
		if (Math.abs(d) < 1e-12)
			return new double[] { 0, sy / n };
		double a = (n * sxy - sx * sy) / d;
		return new double[] { a, (sy - a * sx) / n };
	}

	private static double det3(double[][] m) {
		return m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1]) - m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
				+ m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
	}
}
