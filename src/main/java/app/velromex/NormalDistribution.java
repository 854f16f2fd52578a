package app.velromex;

/**
 * Computes cumulative, inverse cumulative, and density functions for the standard Normal (Gaussian) distribution.
 */
public class NormalDistribution {

    /**
     * Returns the value of the standard Normal density function at z
     *
     * @param z
     * @return f(z)
     */
    public static double density(double z) {
        return Math.exp(-z * z / 2.0) / Math.sqrt(2 * Math.PI);
    }

    /**
     * Returns the value of Normal cumulative distribution function at z
     * Uses taylor series expansion for [-8, 8]  and 0 or 1 outside the interval
     *
     * @param z the real number
     * @return cumulative distibution N(z)
     */
    public static double cumulative(double z) {
        // Beyond plus or minus 8 the tails are returned as exactly 0 or 1.
        if (z < -8.0) return 0.0;
        if (z > 8.0) return 1.0;
        double sum = 0.0, term = z;
        // Sums z + z^3/3 + z^5/(3*5) + ... until adding the next term no longer changes the
        // double, e.g. z=1 gives 1, 1/3, 1/15, ...
        for (int i = 3; sum + term != sum; i += 2) {
            sum = sum + term;
            term = term * z * z / i;
        }
        return 0.5 + sum * density(z);
    }

    /**
     * Returns the inverse cumulative number
     *
     * @param cumulative value of the cumulative
     * @return number for which cumulative(x) = cumulative
     */
    public static double inverseCumulative(double cumulative) {
	    double epsy =1.0e-8;
	    // The search range is [-8, 8], so targets at 0 or 1 return values near those ends.
	    return bisect(cumulative, epsy, -8.0, 8.0);
    }

    /**
     * Returns the inverse of cumulative using binary search
     *
     * @param cumulative  value of the cumulative
     * @param epsy        the tolerance on the width of the x interval
     * @param a           minimum value of x
     * @param b           maximum value of x
     * @return            the number x for which cumulative(x) = cumulative
     */
    private static double bisect(double cumulative, double epsy, double a, double b) {
        double x;
        x = a + (b - a) / 2;
        // Each call halves the interval: a width of 16 falls below 1e-8 after 31 halvings.
        if (b-a < epsy) return x;
        // cumulative is increasing, so a midpoint value above the target puts the root in the left
        // half.
        if (cumulative(x) > cumulative) return bisect(cumulative, epsy, a, x);
		else return bisect(cumulative, epsy, x, b);
    }

}
