/*
 * Static helpers for deriving weights from a pairwise comparison matrix: column normalisation,
 * squaring, row means, an iterative principal-eigenvector estimate and a consistency ratio. Each
 * treats its input as square, taking n from values.length.
 */
package app.weights;

public class MatrixUtils {

	/**
	 * Divides each entry by its column sum; [[1,3],[1/3,1]] has column sums 4/3 and 4, giving
	 * [[0.75,0.75],[0.25,0.25]]. A zero column sum gives NaN or infinity.
	 */
	public static double[][] normalizeColumns(double[][] values) {
		double[][] res = new double[values.length][values.length];
		for (int j = 0; j < values[0].length; j++) {
			double[] column = new double[values[0].length];
			double sum = 0.0;
			for (int i = 0; i < values.length; i++) {
				column[i] = values[i][j];
				sum += values[i][j];
			}
			for (int i = 0; i < values.length; i++) {
				column[i] = column[i] / sum;
				res[i][j] = column[i];
			}
		}
		return res;
	}

	public static double[][] multiplySquare(double[][] values) {
		double[][] product = new double[values.length][values.length];
		for (int i = 0; i < values.length; i++) {
			for (int j = 0; j < values.length; j++) {
				product[i][j] = 0.0;
				for (int k = 0; k < values.length; k++) {
					product[i][j] += values[i][k] * values[k][j];
				}
			}
		}
		return product;
	}

	/**
	 * For the normalised example above the means are [0.75,0.25].
	 */
	public static double[] rowMeans(double[][] values) {
		double[] means = new double[values.length];
		double mean = 0.0;
		for (int i = 0; i < values.length; i++) {
			mean = 0.0;
			for (int j = 0; j < values.length; j++) {
				mean += values[i][j];
			}
			means[i] = mean / values.length;
		}
		return means;
	}

	/**
	 * Squares the working matrix on each pass and scales its row sums to add up to 1. It stops
	 * when no entry moves by 1e-3 or more, or after 101 passes, and returns the estimate from
	 * before the last pass. For [[1,3],[1/3,1]] the square [[2,6],[2/3,2]] gives [0.75,0.25], and
	 * the next pass repeats it, so [0.75,0.25] is returned.
	 */
	public static double[] principalEigenvector(double[][] values) {
		double[] principle = new double[values.length];
		boolean converged = false;
		double[][] v = new double[values.length][values.length];
		for (int i = 0; i < values.length; i++) {
			for (int j = 0; j < values.length; j++) {
				v[i][j] = values[i][j];
			}
		}
		int cnt = 0;
		do {
			v = multiplySquare(v);
			double[] v1 = new double[values.length];
			for (int i = 0; i < values.length; i++) {
				double sum = 0.0;
				for (int j = 0; j < values.length; j++) {
					sum += v[i][j];
				}
				v1[i] = sum;
			}
			double sum = 0.0;
			for (int i = 0; i < v1.length; i++) {
				sum += v1[i];
			}
			for (int i = 0; i < v1.length; i++) {
				v1[i] = v1[i] / sum;
			}
			if (cnt == 0) {
				principle = new double[v1.length];
				for (int i = 0; i < v1.length; i++) {
					principle[i] = v1[i];
				}
			} else {
				// Starts below any absolute difference, so eps ends as the largest change between
				// the two estimates.
				double eps = -1.0e33;
				for (int i = 0; i < principle.length; i++) {
					double diff = Math.abs(principle[i] - v1[i]);
					if (eps < diff) {
						eps = diff;
					}
				}
				if (eps < 1.0e-3) {
					converged = true;
				}
			}
			cnt++;
			if (cnt > 100) {
				converged = true;
			}
			if (!converged) {
				principle = new double[v1.length];
				for (int i = 0; i < v1.length; i++) {
					principle[i] = v1[i];
				}
			}
		} while (!converged);
		return principle;
	}

	/**
	 * lambda is the mean of (A·w)_i / w_i, the index is (lambda − n)/(n − 1), and the ratio
	 * divides it by table entry n − 1. The entries for n of 1 and 2 are zero, giving 0, and n
	 * above 15 throws ArrayIndexOutOfBoundsException. For the 2×2 example A·w is [1.5,0.5], so
	 * lambda is 2 and the ratio is 0.
	 */
	public static double consistencyRatio(double[][] matrix, double[] eigenvector) {
		double ratio = 0.0;
		double[] randomIndices = new double[] { 0.0, 0.0, 0.52d, 0.89d, 1.11d, 1.25d, 1.35d, 1.4d, 1.45d, 1.49d,
				1.52d, 1.54d, 1.56d, 1.58d, 1.59d };
		double lambda = 0.0;
		double[] consistencyVector = new double[matrix.length];
		lambda = 0.0;
		for (int i = 0; i < matrix.length; i++) {
			double sum = 0.0;
			for (int j = 0; j < matrix.length; j++) {
				sum = sum + matrix[i][j] * eigenvector[j];
			}
			consistencyVector[i] = sum / eigenvector[i];
		}
		double sum = 0.0;
		for (int i = 0; i < consistencyVector.length; i++) {
			sum += consistencyVector[i];
		}
		lambda = sum / consistencyVector.length;
		double index = (lambda - consistencyVector.length) / (consistencyVector.length - 1);
		double value = randomIndices[consistencyVector.length - 1];
		if (value > 0.0) {
			ratio = index / value;
		} else {
			ratio = 0.0;
		}
		return ratio;
	}
}
