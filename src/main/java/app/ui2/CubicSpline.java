package app.ui2;

/**
 * Natural cubic spline over values at unit spacing: the second derivatives at both ends stay zero.
 */
public class CubicSpline {
    private double[] y2;
    private double[] y;

    public CubicSpline(double[] values) {
        y = values;
        int n = values.length;
        y2 = new double[n];      // values of the second derivatives
        double[] u = new double[n];      // help vector

        // establish differential equation system for second derivatives
        for (int i = 1; i < n - 1; i++) {
            // Forward sweep of the tridiagonal 1-4-1 system whose right side is six times the
            // second difference.
            y2[i] = - 1.0 / (4.0 + y2[i-1]);
            u[i] = (6.0 * (values[i+1] - 2.0 * values[i] + values[i-1]) - u[i-1]) / (4.0 + y2[i-1]);
        }

        // solve euqation system by back substitution
        for (int i = n - 2; i >= 0; i--) {
            y2[i] = y2[i] * y2[i+1] + u[i];
        }
    }

    // position is the offset within the segment starting at index
    public double interpolate(int index, double position) {
        return position * y[index+1] - (position - 1.0) * position * ((position - 2.0) * y2[index] - (position + 1.0) * y2[index+1]) / 6.0 + y[index] - position * y[index];
    }
}
