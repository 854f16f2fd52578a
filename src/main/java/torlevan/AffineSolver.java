package torlevan;

import app.math.Point3d;
import app.ui2.GaussSolver;

/**
 * Solves for affine (linear trend) coefficients A, B, C from N 3D points.
 * Model: z' = A*x + B*y + C
 */
public class AffineSolver {

	/**
	 * Compute affine coefficients using least squares.
	 * @param points Array of 3D points (x, y, z)
	 * @return solution of the normal equations for A, B, C
	 */
	public static double[] computeAffineCoefficients(Point3d[] points) {
		// Empty input leaves every sum and n at zero, so the system has no unique solution. At
		// least three non-collinear points are needed.
		double sumX = 0, sumY = 0, sumZ = 0;
		double sumXX = 0, sumYY = 0, sumXY = 0;
		double sumXZ = 0, sumYZ = 0;
		int n = points.length;

		for (int i = 0; i < n; i++) {
			Point3d p = points[i];
			sumX += p.x;
			sumY += p.y;
			sumZ += p.z;
			sumXX += p.x * p.x;
			sumYY += p.y * p.y;
			sumXY += p.x * p.y;
			sumXZ += p.x * p.z;
			sumYZ += p.y * p.z;
		}

		// Normal equations: [sumXX sumXY sumX] [A]   [sumXZ]
		//                   [sumXY sumYY sumY] [B] = [sumYZ]
		//                   [sumX  sumY  n   ] [C]   [sumZ ]
		double[][] matrix = new double[3][4];
		// Each row is one normal equation with its right-hand side in column 3, the augmented form
		// passed to the solver.
		matrix[0][0] = sumXX; matrix[0][1] = sumXY; matrix[0][2] = sumX; matrix[0][3] = sumXZ;
		matrix[1][0] = sumXY; matrix[1][1] = sumYY; matrix[1][2] = sumY; matrix[1][3] = sumYZ;
		matrix[2][0] = sumX;  matrix[2][1] = sumY;  matrix[2][2] = n;    matrix[2][3] = sumZ;

		// The result holds A, B and C in that order, matching columns 0 to 2.
		return GaussSolver.solve(matrix, 3);
	}
}
