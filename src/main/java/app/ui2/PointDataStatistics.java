/*
 * Computes descriptive statistics for a one-dimensional sample taken from point heights, segment
 * values, or plain, float or 3D float arrays. Each constructor drops entries at or above 1.0E32,
 * NaN entries and those that truncate to -99999. It copies the rest into one sorted array, takes
 * min and max from its ends and runs computeStatistics, which fills the public fields in
 * dependency order. Later calls turn the sorted sample into chart data: empirical distribution
 * points, normal QQ-plot data, a density grid, histogram bins and outlier lists, plus a text
 * report. The probStep field is shared state: the point builders set it to 1 / n before
 * computeLineCoefficients reads it to interpolate between neighbouring sorted values.
 */
package app.ui2;

import app.math.Point3d;
import app.math.Segment;
import app.velromex.NormalDistribution;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

public class PointDataStatistics {

        /**
         * Kept sample in double precision, sorted ascending. At most one of values and floatValues
         * is non-null; both stay null when the constructor gets null input, and the one in use is
         * zero-length when every input value was filtered out.
         */
        private double [] values = null;
        /**
         * Float storage, used by the 3D-array constructor and by the float[] constructor when more
         * than 10,000,000 values survive filtering; every statistics method branches on which of
         * the two arrays is set.
         */
        private float [] floatValues = null;

        /**
         * Running total of the kept values, built while copying and divided by the count in
         * computeMean.
         */
        private double sum;

        /**
         * Probability step 1 / n, written by getSamplePoints, getFloatSamplePoints, the binned
         * builders and getDensityPoints, and read by computeLineCoefficients; every caller of that
         * method sets it first.
         */
        private double probStep = 0;

        /**
         * The plain figures divide by n, the bessel ones by n - 1; all stay 0.0 when no value
         * survives filtering.
         */
        public double mean = 0.0;
        public double stdDev = 0.0;
        public double besselStdDev = 0.0;
        public double variance = 0.0;
        public double besselVariance = 0.0;

        public double median = 0.0;

        public double min = 0.0;
        public double max = 0.0;

        /**
         * Lower and upper quartile; iqr is their difference, and both outlier bound pairs are
         * derived from them inside computeStatistics.
         */
        public double [] quartiles = new double [] {0.0, 0.0};
        public double iqr = 0.0;
        /**
         * Whisker ends: the most extreme data values inside the 1.5 * iqr fences, not the fences
         * themselves; extremeOutlierBounds holds the raw 3 * iqr fences.
         */
        public double [] mildOutlierBounds = new double [] {0.0, 0.0};
        public double [] extremeOutlierBounds = new double [] {0.0, 0.0};

        public double spare = 0.0;
        public double [] placeholderBounds = new double [] {0.0, 0.0};
        public double [] placeholderRange = new double [] {0.0, 0.0};

        /**
         * Ranges of the standard normal quantiles and of their mean/stdDev-scaled form; NaN until
         * getQQPlotInfo computes them.
         */
        public double cdfMin = Double.NaN;
        public double cdfMax = Double.NaN;
        public double scaledMin = Double.NaN;
        public double scaledMax = Double.NaN;

        /**
         * Result of the most recent isIntegerValued call; false until that method runs.
         */
        public boolean integerValued = false;

        /**
         * Takes each point's z as the sample value. Null input returns at once and leaves every
         * field at its default.
         */
        public PointDataStatistics (Point3d [] points) {

            if (points == null) {
                return;
            }

            sum = 0.0;

            Vector vec = new Vector ();

            for (int i = 0; i < points.length; i++) {
                double val = points[i].z;
                // A value is kept only below 1.0E32, not NaN, and not truncating to -99999 as an
                // int; because the cast truncates toward zero, -99999.5 is dropped as well.
                if (val < 1.0E32 && ! Double.isNaN(val)) {
                    if (( (int) val) != -99999) {
                        vec.add(val);
                    }
                }
            }
            values = new double [vec.size()];

            // With nothing kept, values stays zero-length and the statistics keep their defaults;
            // everything below needs at least one element.
            if (values.length == 0) {
                return;
            }
            
            for (int i = 0; i < values.length; i++) {
                // The raw Vector returns Object, and the cast unboxes the Double that was added
                // above.
                double val = (double) vec.get(i);
                values[i] = val;
                sum += val;
            }
            points = null;
            vec = null;
            // Sorting must come before min/max, which are read from the array ends, and before
            // computeStatistics, whose median and quartiles index the sorted order.
            sortValues();
            min = values[0];
            max = values[values.length - 1];
            computeStatistics();
            // Requests a garbage collection once the temporary Vector of boxed values is no longer
            // referenced.
            System.gc();
        }
        
        /**
         * Same filtering and pipeline as the Point3d constructor, reading each segment's value
         * field.
         */
        public PointDataStatistics(Segment [] segments) {

            if (segments == null) {
                return;
            }

            sum = 0.0;

            Vector vec = new Vector();

            for (int i = 0; i < segments.length; i++) {

                double val = segments[i].value;
                if (val < 1.0E32 && ! Double.isNaN(val)) {
                    if (( (int) val) != -99999) {
                        vec.add(val);
                    }
                }

            }
            values = new double[vec.size()];

            if (values.length == 0) {
                return;
            }
            for (int i = 0; i < values.length; i++) {
                double val = ( (Double) vec.get(i)).doubleValue();
                values[i] = val;
                sum += val;
            }

            segments = null;
            vec = null;
            sortValues();
            min = values[0];
            max = values[values.length - 1];
            computeStatistics();
            System.gc();

        }

        /**
         * Same pipeline over a plain double array. The caller's array is not reordered, because
         * sorting happens on the freshly allocated values array.
         */
        public PointDataStatistics (double [] lst) {
            if (lst == null) {
                return;
            }
            sum = 0.0;
            Vector vec = new Vector();

            for (int i = 0; i < lst.length; i++) {
                double val = lst[i];
                if (val < 1.0E32 && ! Double.isNaN(val)) {
                    if (((int) val) != -99999) {
                        vec.add(val);
                    }
                }
            }
            values = new double [vec.size()];

            if (values.length == 0) {
                return;
            }

            for (int i = 0; i < values.length; i++) {
                double val = ((Double) vec.get(i)).doubleValue();
                values[i] = val;
                sum += val;
            }
            lst = null;
            vec = null;
            sortValues();
            min = values[0];
            max = values[values.length - 1];
            computeStatistics();
            System.gc();

        }

        /**
         * Chooses storage by the kept count: more than 10,000,000 values stay float, otherwise
         * they are widened to double. Either way the same statistics run, only on a different
         * backing array.
         */
        public PointDataStatistics (float [] flst) {
            if (flst == null) {
                return;
            }
            sum = 0.0;
            Vector vec = new Vector();
            for (int i = 0; i < flst.length; i++) {
                float val = flst[i];
                // 1.0E32d widens the float for the comparison; NaN fails any < test, so the isNaN
                // check excludes nothing further.
                if (val < 1.0E32d && ! Float.isNaN(val)) {
                    if (((int) val) != -99999) {
                        vec.add(val);
                    }
                }
            }

            if (vec.size() > 10000000) {
                floatValues = new float [vec.size()];
                if (floatValues.length == 0) {
                    return;
                }
                for (int i = 0; i < floatValues.length; i++) {
                    float val = ((Float) vec.get(i)).floatValue();
                    floatValues[i] = val;
                    sum += val;
                }
                flst = null;
                vec = null;
                sortFloatValues();
                min = floatValues[0];
                max = floatValues[floatValues.length - 1];
                computeStatistics();
            } else {
                values = new double [vec.size()];
                if (values.length == 0) {
                    return;
                }
                for (int i = 0; i < values.length; i++) {
                    double val = ((Float) vec.get(i)).floatValue();
                    values[i] = val;
                    sum += val;
                }
                flst = null;
                vec = null;
                sortValues();
                min = values[0];
                max = values[values.length - 1];
                computeStatistics();
            }

            System.gc();
        }


        /**
         * Flattens the 3D array in index order into float storage regardless of size. The inner
         * loop bounds come from farr[0] and farr[0][0], so every slab and row must share those
         * lengths. NaN is dropped because it fails the < comparison.
         */
        public PointDataStatistics (float [][][] farr) {
            if (farr == null) {
                return;
            }
            Vector vec = new Vector();
            for (int i = 0; i < farr.length; i++) {
                for (int r = 0; r < farr[0].length; r++) {
                    for (int p = 0; p < farr[0][0].length; p++) {
                        float val = farr[i][r][p];
                        if (val < 1.0E32d && ((int) val) != -99999) {
                            vec.add(val);
                        }
                    }
                }
            }

            floatValues = new float [vec.size()];

            if (floatValues.length == 0) {
                return;
            }
            for (int i = 0; i < floatValues.length; i++) {
                float val = ((Float) vec.get(i)).floatValue();
                floatValues[i] = val;
                sum += val;
            }
            vec = null;
            farr = null;
            sortFloatValues();
            min = floatValues[0];
            max = floatValues[floatValues.length - 1];
            computeStatistics();
            System.gc();
        }


        private double [] sortValues () {
            Arrays.sort (values);
            return values;
        }

        private float [] sortFloatValues () {
            Arrays.sort(floatValues);
            return floatValues;
        }

        /**
         * Order matters: computeStdDev reads the mean field, the Bessel and variance figures read
         * stdDev or besselStdDev, iqr reads quartiles, and both outlier bound pairs read iqr; mild
         * bounds also need min and max, which the constructor set. Building the sample points for
         * the quartiles also sets probStep.
         */
        private void computeStatistics () {
            mean = computeMean();
            stdDev = computeStdDev();
            besselStdDev = computeBesselStdDev();
            variance = computeVariance();
            besselVariance = computeBesselVariance();

            median = computeMedian();

            if (values != null) {
                quartiles = computeQuartilesFromPoints(getSamplePoints());
            } else if (floatValues != null) {
                quartiles = computeQuartilesFromFloatPoints(getFloatSamplePoints());
            }
            iqr = computeIqr();
            extremeOutlierBounds = computeExtremeOutlierBounds();
            mildOutlierBounds = computeMildOutlierBounds();
        }

        /**
         * Divides the sum gathered during copying by the stored count; NaN when neither array is
         * set.
         */
        private double computeMean () {
            double mean = Double.NaN;
            if (values != null) {
                    mean = sum / values.length;
            } else if (floatValues != null) {
                 mean = sum / floatValues.length;
            }
            return mean;
        }

        /**
         * Population standard deviation, the root of the mean squared distance from mean. Example
         * 1, 2, 3, 4: mean 2.5, squares 2.25 + 0.25 + 0.25 + 2.25 = 5, divided by 4 gives 1.25,
         * root 1.118.
         */
        private double computeStdDev () {
            double nenner = 0.0;
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    double value_i = values[i];
                    nenner += Math.pow ( (value_i - mean), 2.0);
                }

                nenner /= (double) values.length;
            } else if (floatValues != null) {
                for (int i = 0; i < floatValues.length; i++) {
                    float value_i = floatValues[i];
                    nenner += Math.pow ( (value_i - mean), 2.0);
                }

                nenner /= (double) floatValues.length;
            }

            return Math.sqrt (nenner);
        }

        /**
         * Rescales the population variance by n / (n - 1) rather than summing again. For 1, 2, 3,
         * 4: 1.25 * 4 / 3 = 1.667, root 1.291. With one value the step is 0.0 / 0 and the result
         * is NaN.
         */
        private double computeBesselStdDev () {
            double stdDev = 0.0;
            double stdDev2 = Math.pow (this.stdDev, 2.0);

            if (values != null) {
                stdDev2 *= values.length;
                stdDev2 /= (values.length - 1);
            } else if (floatValues != null) {
                stdDev2 *= floatValues.length;
                stdDev2 /= (floatValues.length - 1);
            }


            return Math.sqrt (stdDev2);
        }

        /**
         * Squares the stored stdDev, so it must run after computeStdDev.
         */
        private double computeVariance () {
            double variance = 0.0;
            variance = Math.pow (stdDev, 2.0);
            return variance;
        }

        /**
         * Squares besselStdDev, so it must run after computeBesselStdDev.
         */
        private double computeBesselVariance () {
            double besselVariance = 0.0;
            besselVariance = Math.pow (besselStdDev, 2.0);
            return besselVariance;
        }

        /**
         * For odd n the middle element values[n / 2] is the last entry of the first n / 2 + 1
         * values; for even n it averages values[n / 2 - 1] and values[n / 2]. Example n = 5:
         * halfLength 3, median values[2]; n = 4: (values[1] + values[2]) / 2.
         */
        private double computeMedian () {
            boolean evenLength = false;
            if (values != null) {
                if (values.length % 2 == 0) {
                    evenLength = true;
                }
            } else if (floatValues != null) {
                if (floatValues.length % 2 == 0) {
                    evenLength = true;
                }
            }

            double median = 0.0;

            if (values != null) {
                int halfLength;
                if (evenLength) {
                    halfLength = values.length / 2;
                } else {
                    halfLength = values.length / 2 + 1;
                }
                double [] firstHalf = Arrays.copyOfRange (values, 0, halfLength);
                if (! evenLength) {
                    median = firstHalf[firstHalf.length - 1];
                } else {
                    median = (firstHalf[firstHalf.length - 1] + values[halfLength]) / 2.0;
                }
            } else if (floatValues != null) {
                int halfLength;
                if (evenLength) {
                    halfLength = floatValues.length / 2;
                } else {
                    halfLength = floatValues.length / 2 + 1;
                }
                float [] firstHalf = Arrays.copyOfRange (floatValues, 0, halfLength);
                if (! evenLength) {
                    median = firstHalf[firstHalf.length - 1];
                } else {
                    median = (double) (firstHalf[firstHalf.length - 1] + floatValues[halfLength]) / 2.0;
                }
            }
            return median;
        }

        /**
         * Walks the rows from getSamplePoints, where row i holds probability (i + 1) / n and
         * values[i]. Q1 comes from the first row whose probability, after ArrayUtils.round to 3
         * places, reaches 0.25, and Q3 from the first that reaches 0.75. When n / 2 is even, each
         * quartile is the mean of that row's value and the next. Example n = 8: steps of 0.125, n
         * / 2 = 4 is even, so Q1 = (values[1] + values[2]) / 2 and Q3 = (values[5] + values[6]) /
         * 2.
         */
        private double [] computeQuartilesFromPoints (double [][] pts) {
            double [] iqr = new double [2];
            double iqr_lo = Double.NaN;
            double iqr_hi = Double.NaN;
            boolean evenIndexedPoint = false;

            if (values != null) {
                int pointInHalfIndex = values.length / 2;

                if (pointInHalfIndex % 2 == 0) {
                    evenIndexedPoint = true;
                }

                for (int i = 0; i < values.length; i++) {
                    double pt_prob = pts [i][0];
                    // For n = 10, n / 2 = 5 is odd, so Q1 is values[2] at probability 0.3 and Q3
                    // is values[7] at 0.8, with no averaging.
                    if (ArrayUtils.round (pt_prob, 3) >= 0.25 && Double.isNaN (iqr_lo)) {
                        if (! evenIndexedPoint) {
                            iqr_lo = pts [i] [1];
                        } else {
                            if (i < values.length - 1) { // must check array bounds
                                iqr_lo = (pts[i][1] + pts[i + 1][1]) / 2.0;
                            } else {
                                iqr_lo = pts[i][1];
                            }
                        }
                    }
                    if (ArrayUtils.round (pt_prob, 3) >= 0.75 && Double.isNaN (iqr_hi)) {
                        if (!evenIndexedPoint) {
                            iqr_hi = pts[i] [1];
                        } else {
                            if (i < values.length - 1) { // must check array bounds
                                iqr_hi = (pts[i][1] + pts[i + 1][1]) / 2.0;
                            } else {
                                iqr_hi = pts[i] [1];
                            }
                        }
                    }

                    if (! Double.isNaN (iqr_lo) && ! Double.isNaN (iqr_hi)) {
                        break;
                    }
                }
            }

            iqr [0] = iqr_lo;
            iqr [1] = iqr_hi;
            return iqr;
        }

    /**
     * Same rule over float rows; the (double) cast makes the midpoint sum in double precision. For
     * the binned grid, row k carries about (k + 1) * 1.0E-6, so both thresholds are met near rows
     * 249,999 and 749,999, and the loop breaks before the grid ends.
     */
    private double [] computeQuartilesFromFloatPoints (float [][] pts) {
        double [] iqr = new double [2];
        double iqr_lo = Double.NaN;
        double iqr_hi = Double.NaN;
        boolean evenIndexedPoint = false;

        if  (floatValues != null) {
            int pointInHalfIndex = floatValues.length / 2;
            if (pointInHalfIndex % 2 == 0) {
                evenIndexedPoint = true;
            }
            for (int i = 0; i < floatValues.length; i++) {
                double pt_prob = pts [i][0];
                if (ArrayUtils.round (pt_prob, 3) >= 0.25 && Double.isNaN (iqr_lo)) {
                    if (! evenIndexedPoint) {
                        iqr_lo = pts [i] [1];
                    } else {
                        if (i < floatValues.length - 1) { // must check array bounds
                            iqr_lo = ((double) pts[i][1] + pts[i + 1][1]) / 2.0;
                        } else {
                            iqr_lo = pts[i][1];
                        }
                    }
                }
                if (ArrayUtils.round (pt_prob, 3) >= 0.75 && Double.isNaN (iqr_hi)) {
                    if (! evenIndexedPoint) {
                        iqr_hi = pts [i] [1];
                    } else {
                        if (i < floatValues.length - 1) { // must check array bounds
                            iqr_hi = ((double) pts[i][1] + pts[i + 1][1]) / 2.0;
                        } else {
                            iqr_hi = pts[i][1];
                        }
                    }
                }

                if (! Double.isNaN (iqr_lo) && ! Double.isNaN (iqr_hi)) {
                    break;
                }
            }
        }

        iqr [0] = iqr_lo;
        iqr [1] = iqr_hi;
        return iqr;
    }

        /**
         * Q3 - Q1; for the sample 1, 2, 3, 4, 5, 6, 7, 100 the quartiles are 2.5 and 6.5, so iqr
         * is 4.
         */
        private double computeIqr () {
            double iqr = 0.0;
            iqr = quartiles[1] - quartiles[0];
            return iqr;
        }

        /**
         * Builds box-plot whisker ends. Fences at Q1 - 1.5 * iqr and Q3 + 1.5 * iqr are clamped
         * into [min, max]. They are then replaced by the smallest value at or above the lower
         * fence that is still below Q1, and by the largest value at or below the upper fence that
         * is still above Q3. If no value qualifies, the clamped fence stays. Example 1..7, 100:
         * fences -3.5 and 12.5, the low one clamped to 1; the scans give 1 and 7, leaving 100
         * beyond the upper whisker.
         */
        private double [] computeMildOutlierBounds () {
            double [] outliers = new double [] {Double.NaN, Double.NaN};
            double outlier_lo = Double.NaN;
            double outlier_hi = Double.NaN;
            outlier_lo = quartiles[0] - 1.5 * iqr;
            outlier_hi = quartiles[1] + 1.5 * iqr;

            if (outlier_lo < min) {
                outlier_lo = min;
            }
            if (outlier_hi > max) {
                outlier_hi = max;
            }

            outliers[0] = outlier_lo;
            outliers[1] = outlier_hi;

            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    if (values[i] >= outlier_lo && values[i] < quartiles[0]) {

                        // Index 0 is the minimum, so min is stored, which holds the same number as
                        // values[0].
                        if (i == 0) {
                            outliers[0] = min;
                        } else {
                            outliers[0] = values[i];
                        }
                        break;
                    }
                }

                for (int i = values.length - 1; i >= 0; i--) {
                    if (values[i] <= outlier_hi && values[i] > quartiles[1]) {
                        if (i == values.length - 1) {
                            outliers[1] = max;
                        } else {
                            outliers[1] = values[i];
                        }
                        break;
                    }
                }
            } else if (floatValues != null) {
                for (int i = 0; i < floatValues.length; i++) {
                    if (floatValues[i] >= outlier_lo && floatValues[i] < quartiles[0]) {

                        if (i == 0) {
                            outliers[0] = min;
                        } else {
                            outliers[0] = floatValues[i];
                        }
                        break;
                    }
                }

                for (int i = floatValues.length - 1; i >= 0; i--) {
                    if (floatValues[i] <= outlier_hi && floatValues[i] > quartiles[1]) {
                        if (i == floatValues.length - 1) {
                            outliers[1] = max;
                        } else {
                            outliers[1] = floatValues[i];
                        }
                        break;
                    }
                }
            }

            return outliers;
        }

        /**
         * Plain 3 * iqr fences, neither clamped nor snapped to data; for the 1..7, 100 sample they
         * are 2.5 - 12 = -9.5 and 6.5 + 12 = 18.5.
         */
        private double [] computeExtremeOutlierBounds () {
            double [] extremeOutliers = new double [2];
            double outlier_lo = 0.0;
            double outlier_hi = 0.0;

            outlier_lo = quartiles[0] - (3.0 * iqr);
            outlier_hi = quartiles[1] + (3.0 * iqr);
            extremeOutliers [0] = outlier_lo;
            extremeOutliers [1] = outlier_hi;
            return extremeOutliers;
        }

        /**
         * Reads from whichever backing array is set and widens floats, so interpolation works for
         * both storage kinds.
         */
        private double valueAt (int i) {
            return (values != null) ? values[i] : floatValues[i];
        }

        /**
         * Returns slope a and offset b of p = a * x + b, the straight piece of the empirical
         * distribution between two neighbouring sorted values, so callers can invert it as x = (p
         * - b) / a. Reads probStep, which must already be 1 / n. A flat piece with equal
         * neighbours, or a single value, returns {0, 0}, which callers treat as taking the data
         * value.
         */
        private double [] computeLineCoefficients (int i) {
            double [] coeff = new double [] {0.0, 0.0};
            
            // The first segment runs through (values[0], 1/n) toward values[1]; with a single
            // value there is no line.
            if (i == 0) {
                double x0 = valueAt(0);
                double dx = (size() > 1) ? (valueAt(1) - x0) : 0.0;
                if (dx == 0.0) {
                    return coeff;
                }
                double a = probStep / dx;
                double b = 1.0 / size() - a * x0;
                coeff[0] = a;
                coeff[1] = b;
            } else {
                // Here x0 holds the probability i / n and y0 the value values[i - 1]; the line
                // rises probStep up to values[i]. Example n = 4, values[1] = 2, values[2] = 4, i =
                // 2: a = 0.25 / 2 = 0.125, b = 0.5 - 0.125 * 2 = 0.25, so p = 0.625 maps back to x
                // = 3.
                double x0 = (double) i / (double) size();
                double y0 = valueAt(i - 1);
                double dy = (valueAt(i) - y0);
                if (dy == 0.0) {
                    return coeff;
                }
                double a = probStep / dy;
                double b = x0 - a * y0;
                coeff [0] = a;
                coeff [1] = b;
                }
            return coeff;
        } 

        /**
         * Builds nSamples rows of (k * probStep, standard normal quantile at that probability) for
         * k = 1..nSamples, with the probability accumulated by repeated addition. The smallest and
         * largest quantile go into cdfMin and cdfMax; starting from the ±1.0E33 values lets the
         * first row set both.
         */
        private double [][] computeTheoreticalQuantiles (double probStep, int nSamples) {
            double [][] computedValues = new double [nSamples][2];
            double x_i = 0;
            cdfMin = 1.0E33;
            cdfMax = -1.0E33;
            for (int i = 0; i < nSamples; i++) {
                x_i += probStep;
                computedValues [i][0] = x_i;
                computedValues [i][1] = NormalDistribution.inverseCumulative(x_i);
                if (cdfMin > computedValues [i][1]) {
                    cdfMin = computedValues [i][1];
                }
                if (cdfMax < computedValues [i][1]) {
                    cdfMax = computedValues [i][1];
                }
            }

            return computedValues;
        }

        /**
         * Maps each sample row's probability to mean + stdDev * z, the value a normal distribution
         * with this sample's population mean and standard deviation puts at that probability. Only
         * column 1 of each row is written, and scaledMin and scaledMax collect the range.
         */
        private double [][] computeScaledQuantiles (double probStep, int nSamples, double [][] probAndTheorValues) {
            double [][] computedValues = new double[nSamples][2];

            scaledMin = 1.0E33;
            scaledMax = -1.0E33;

            for (int i = 0; i < nSamples; i++) {
                double x_i = probAndTheorValues [i] [0];
                computedValues [i][1] = NormalDistribution.inverseCumulative(x_i) * this.stdDev + this.mean;
                if (scaledMin > computedValues [i][1]) {
                    scaledMin = computedValues [i][1];
                }
                if (scaledMax < computedValues[i][1]) {
                    scaledMax = computedValues [i][1];
                }
            }

            return computedValues;
        }

        /**
         * Empirical distribution points: row i is (i + 1) / n, built by repeated addition, paired
         * with values[i]. Sets the probStep field as a side effect. Float storage above 10,000,000
         * values gets the 1,000,000-row grid from computeBinnedPoints instead. Returns null when
         * neither array is set.
         */
        public double [][] getSamplePoints () {

            if (values != null) {

                double [][] tuples = new double [values.length][2]; //prob, value
                probStep = 1.0 / values.length;

                double p = 0;
                for (int i = 0; i < values.length; i++) {
                    p += probStep;
                    tuples [i][0] = p;
                    tuples [i][1] = values [i];
                }


                return tuples;

            } else if  (floatValues != null) {

                if (floatValues.length > 10000000) {
                    return computeBinnedPoints ();
                } else {
                    double[][] tuples = new double[floatValues.length][2]; //prob, value
                    probStep = 1.0 / floatValues.length;

                    double p = 0;
                    for (int i = 0; i < floatValues.length; i++) {
                        p += probStep;
                        tuples[i][0] = p;
                        tuples[i][1] = floatValues[i];
                    }


                    return tuples;
                }
            }
            return null;
        }

    /**
     * Float counterpart that works only on float storage and returns null for double storage,
     * which is why computeStatistics calls it only in the float branch.
     */
    private float [][] getFloatSamplePoints () {

        if  (floatValues != null) {

            if (floatValues.length > 10000000) {
                return computeFloatBinnedPoints ();
            } else {
                float[][] tuples = new float[floatValues.length][2]; //prob, value
                probStep = 1.0 / floatValues.length;

                double p = 0;
                for (int i = 0; i < floatValues.length; i++) {
                    p += probStep;
                    tuples[i][0] = (float) p;
                    tuples[i][1] = floatValues[i];
                }
                return tuples;
            }
        }
        return null;
    }

        /**
         * Thins a long sorted sample to a fixed grid of probabilities pp = 1.0E-6, 2.0E-6 and so
         * on, emitting at most one grid row per data index. When an index's cumulative p matches
         * pp, the data value is taken; when pp lies below p, the value is interpolated on the
         * segment ending at that index. Example n = 20,000,000: probStep = 5.0E-8, so index 19
         * reaches p = 1.0E-6 and supplies the first row directly.
         */
        private double [][] computeBinnedPoints () {
        if  (floatValues != null) {

            double[][] selectedTuples = new double[1000000][2]; //prob, value

            double[] coeffs = null;

            probStep = 1.0 / ((double) floatValues.length);

            double p = 0;
            double pp = 1.0E-6;
            double ppInc = 1.0E-6;
            int nSamples = 0;
            double lastP = Double.NaN;

            for (int i = 0; i < floatValues.length; i++) {
                p += probStep;
                // Because p is (i + 1) * probStep up to rounding, lowerP works out to about one
                // step, probStep.
                double lowerP = p - (double) i * probStep;

                // Rounding both sides to 6 digits and using a 1.0E-7 tolerance turns this into an
                // exact grid hit; pp then advances one grid step.
                if (Math.abs(ArrayUtils.round(p, 6) - ArrayUtils.round(pp, 6)) < 1.0E-7) {
                    selectedTuples[nSamples][0] = pp;
                    selectedTuples[nSamples][1] = floatValues[i];
                    pp += ppInc;
                    nSamples++;
                } else if (ArrayUtils.round(pp, 6) > ArrayUtils.round(lowerP, 6) && (ArrayUtils.round(pp, 6) < ArrayUtils.round(p, 6) || i == 0)) {
                    coeffs = computeLineCoefficients(i);
                    double slope = coeffs[0];
                    double offset = coeffs[1];
                    selectedTuples[nSamples][0] = pp;
                    if (slope < 1.0E-10 && offset < 1.0E-10) { // avoid division by zero
                        selectedTuples[nSamples][1] = floatValues[i];
                    } else {
                        // (pp - offset) / slope inverts p = slope * x + offset from
                        // computeLineCoefficients.
                        selectedTuples[nSamples][1] = (pp - offset) / slope;
                    }
                    pp += ppInc;
                    nSamples++;
                }
            }

            // Rows past nSamples, if any, remain {0, 0}.
            return selectedTuples;
        } else if  (values != null) {

            double[][] selectedTuples = new double[1000000][2]; //prob, value

            double[] coeffs = null;

            probStep = 1.0 / ((double) values.length);

            double p = 0;
            double pp = 1.0E-6;
            double ppInc = 1.0E-6;
            int nSamples = 0;
            double lastP = Double.NaN;

            for (int i = 0; i < values.length; i++) {
                p += probStep;
                double lowerP = p - (double) i * probStep;

                if (Math.abs(ArrayUtils.round(p, 6) - ArrayUtils.round(pp, 6)) < 1.0E-7) {
                    selectedTuples[nSamples][0] = pp;
                    selectedTuples[nSamples][1] = values[i];
                    pp += ppInc;
                    nSamples++;
                } else if (ArrayUtils.round(pp, 6) > ArrayUtils.round(lowerP, 6) && (ArrayUtils.round(pp, 6) < ArrayUtils.round(p, 6) || i == 0)) {
                    coeffs = computeLineCoefficients(i);
                    double slope = coeffs[0];
                    double offset = coeffs[1];
                    selectedTuples[nSamples][0] = pp;
                    if (slope < 1.0E-10 && offset < 1.0E-10) { // avoid division by zero
                        selectedTuples[nSamples][1] = values[i];
                    } else {
                        selectedTuples[nSamples][1] = (pp - offset) / slope;
                    }
                    pp += ppInc;
                    nSamples++;
                }
            }

            return selectedTuples;
        }

        return null;
    }

    /**
     * Float-output twin of the float branch of computeBinnedPoints, feeding
     * computeQuartilesFromFloatPoints for stores above 10,000,000 values; pp here is a float
     * advanced by 1.0E-6F.
     */
    private float [][] computeFloatBinnedPoints () {
        if  (floatValues != null) {

            float[][] selectedTuples = new float[1000000][2]; //prob, value

            double[] coeffs = null;
            probStep = 1.0 / ((double) floatValues.length);

            double p = 0;
            float pp = 1.0E-6F;
            float ppInc = 1.0E-6F;
            int nSamples = 0;
            double lastP = Double.NaN;

            for (int i = 0; i < floatValues.length; i++) {
                p += probStep;
                double lowerP = p - (double) i * probStep;

                if (Math.abs(ArrayUtils.round(p, 6) - ArrayUtils.round(pp, 6)) < 1.0E-7) {
                    selectedTuples[nSamples][0] = pp;
                    selectedTuples[nSamples][1] = floatValues[i];
                    pp += ppInc;
                    nSamples++;
                } else if (ArrayUtils.round(pp, 6) > ArrayUtils.round(lowerP, 6) && (ArrayUtils.round(pp, 6) < ArrayUtils.round(p, 6) || i == 0)) {
                    coeffs = computeLineCoefficients(i);
                    double slope = coeffs[0];
                    double offset = coeffs[1];
                    selectedTuples[nSamples][0] = pp;

                    if (slope < 1.0E-10 && offset < 1.0E-10) { // avoid division by zero
                        selectedTuples[nSamples][1] = floatValues[i];
                    } else {
                        selectedTuples[nSamples][1] = (float) ((pp - offset) / slope);
                    }
                    pp += ppInc;
                    nSamples++;
                }
            }

            return selectedTuples;
        }
        return null;
    }

        /**
         * Samples the empirical distribution of the double array on up to 1,000 probabilities
         * 0.001 apart. The mode depends on n. With fewer than 1,000 values (flag lowerProbs) every
         * grid point up to each index's p is interpolated. With exactly 1,000 the data rows are
         * copied. With more, at most one grid point per index is emitted, as in
         * computeBinnedPoints.
         */
        public double [][] getDensityPoints () {

            double [][] tuples = new double [1000][2]; //prob, value

            double [] coeffs = null;
            boolean lowerProbs = false;
            boolean equalProbs = false;
            boolean greaterProbs = false;

            double stepWidth;

            probStep = 1.0 / values.length;
            double p = 0.0;

            double desiredStepWidth = 1.0E-3;

            stepWidth = desiredStepWidth;

            if (probStep > desiredStepWidth) {
                lowerProbs = true;
            } else if (probStep == desiredStepWidth) {
                equalProbs = true;
            } else if (probStep < desiredStepWidth) {
                greaterProbs = true;
            }


            double pp = stepWidth;

            int nSamples = 0;
            double lastP = Double.NaN;

            for (int i = 0; i < values.length; i++) {


                p += probStep;
                // Example values 0, 4, 8, 12: at i = 0 the line is p = 0.0625 * x + 0.25, so grid
                // points 0.001 to 0.25 land from about -3.98 up to 0, extrapolating below
                // values[0]; i = 1 then continues from 0.251 up to 0.5.
                if (lowerProbs) {
                    coeffs = computeLineCoefficients(i);
                    double slope = coeffs[0];
                    double offset = coeffs[1];

                    if (ArrayUtils.round(pp, 3) < ArrayUtils.round(p, 3)) {

                        while (ArrayUtils.round(pp, 3) <= ArrayUtils.round(p, 3) && ArrayUtils.round(pp, 3) <= 1.0) {
                            tuples[nSamples][0] = pp;
                            if (slope == 0 && offset == 0) {
                                tuples[nSamples][1] = values[i];
                            } else {
                                tuples[nSamples][1] = (pp - offset) / slope;
                            }
                            pp += stepWidth;
                            nSamples++;
                        }
                    }
                } else if (equalProbs) {
                    // Writes by data index, so the rows are exactly the sample points.
                    tuples[i][0] = p;
                    tuples[i][1] = values[i];
                } else if (greaterProbs) {



                    double lowerP = p - (double) i * probStep;

                    if (Math.abs(ArrayUtils.round(p, 3) - ArrayUtils.round(pp, 3)) < 1.0E-4) {
                        tuples[nSamples][0] = pp;
                        tuples[nSamples][1] = values[i];
                        pp += stepWidth;
                        nSamples++;
                    } else if (ArrayUtils.round(pp, 3) > ArrayUtils.round(lowerP, 3) && (ArrayUtils.round(pp, 3) < ArrayUtils.round(p, 3) || i == 0)) {
                        coeffs = computeLineCoefficients(i);
                        double slope = coeffs[0];
                        double offset = coeffs[1];
                        tuples[nSamples][0] = pp;
                        if (slope == 0 && offset == 0) {
                            tuples[nSamples][1] = values[i];
                        } else {
                            tuples[nSamples][1] = (pp - offset) / slope;
                        }
                        pp += stepWidth;
                        nSamples++;
                    }
                }

            }
            return tuples;
        }

        /**
         * Returns Point3d bins with x the lower edge, y the upper edge and z the count.
         * Integer-valued data is handed to unit-width bins. Otherwise the width follows Scott's
         * rule 3.49 * stdDev / n^(1/3): n = 1000 and stdDev = 10 give width 3.49, and a range of
         * 70 gives round(20.06) = 20 bins.
         */
        public Vector getHistogramBins () {
            Vector bins = new Vector();

            if (isIntegerValued()) {
                return getIntegerHistogramBins();
            }

            double intervalLength = 1.0;
            int nbins = 0;

            if (values != null) {
                intervalLength = Math.abs (3.49 * stdDev / Math.pow ( (double) values.length, 0.3333333333333333));
                // A zero width would make the division useless, so it falls back to a single bin.
                if (intervalLength != 0.0) {
                    nbins = (int) ArrayUtils.round( (max - min) / intervalLength, 0);
                } else {
                    nbins = 1;
                }


                // With fewer than 4 bins the width is reset to the largest gap between
                // neighbouring sorted values, held in minSpace, and the count is recomputed with a
                // floor of 1. Example 1..7, 100: Scott width is about 55.5, giving 2 bins, then
                // the gap 93 gives round(99 / 93) = 1 bin.
                if (nbins < 4) {

                    double minSpace = -1.0E33;
                    for (int i = 0; i < values.length - 1; i++) {
                        double space = Math.abs (values[i + 1] - values[i]);

                        if (space > minSpace) {
                            minSpace = space;
                        }
                    }

                    intervalLength = minSpace;
                    nbins = Math.max (1, (int) ArrayUtils.round ( (max - min) / intervalLength, 0));
                }


                double binMin = min;
                double binMax = min + intervalLength;

                double[] values = new double[this.values.length];
                for (int i = 0; i < this.values.length; i++) {
                    values[i] = this.values[i];
                }

                for (int i = 0; i < nbins; i++) {
                    if (i > 0) {
                        binMin += intervalLength;
                        binMax += intervalLength;
                    }

                    // The last bin's search range reaches past the largest value, to max + |max /
                    // 10|, while its reported upper edge y stays max; when max is 0 this adds
                    // nothing.
                    if (i == nbins - 1) {
                        binMax = max + Math.abs (max / 10);
                    }

                    int [] amountValues = new int [2];
                    int [] indices = ArrayUtils.rangeIndices (values, binMin, binMax);

                    // The count is the length of the index range [indices[0], indices[1]) that
                    // ArrayUtils.rangeIndices returns for this bin.
                    double [] extract = Arrays.copyOfRange (values, indices[0], indices[1]);
                    amountValues[1] = extract.length;

                    Point3d p3d = new Point3d ();
                    p3d.x = binMin;
                    if (i == nbins - 1) {
                        p3d.y = max;
                    } else {
                        p3d.y = binMax;
                    }
                    p3d.z = amountValues [1];
                    bins.add (p3d);
                }

            } else if (floatValues != null) {
                // Same binning over float storage, with gaps taken in double precision.
                intervalLength = Math.abs (3.49 * stdDev / Math.pow ((double) floatValues.length, 0.3333333333333333));
                if (intervalLength != 0.0) {
                    nbins = (int) ArrayUtils.round ((max - min) / intervalLength, 0);
                } else {
                    nbins = 1;
                }


                if (nbins < 4) {

                    double minSpace = -1.0E33;
                    for (int i = 0; i < floatValues.length - 1; i++) {
                        double space = Math.abs ((double) floatValues[i + 1] - floatValues[i]);

                        if (space > minSpace) {
                            minSpace = space;
                        }
                    }

                    intervalLength = minSpace;
                    nbins = Math.max (1, (int) ArrayUtils.round ((max - min) / intervalLength, 0));
                }


                double binMin = min;
                double binMax = min + intervalLength;

                float[] values = new float[this.floatValues.length];
                for (int i = 0; i < this.floatValues.length; i++) {
                    values[i] = this.floatValues[i];
                }

                for (int i = 0; i < nbins; i++) {
                    if (i > 0) {
                        binMin += intervalLength;
                        binMax += intervalLength;
                    }

                    if (i == nbins - 1) {
                        binMax = max + Math.abs (max / 10);
                    }

                    int [] amountValues = new int [2];
                    int [] indices = ArrayUtils.rangeIndices (values, binMin, binMax);

                    float [] extract = Arrays.copyOfRange (values, indices[0], indices[1]);
                    amountValues[1] = extract.length;

                    Point3d p3d = new Point3d ();
                    p3d.x = binMin;
                    if (i == nbins - 1) {
                        p3d.y = max;
                    } else {
                        p3d.y = binMax;
                    }
                    p3d.z = amountValues [1];
                    bins.add (p3d);
                }
            }

            return bins;
        }


        /**
         * One unit-wide bin per integer from min to max: min 2 and max 5 give 4 bins with edges
         * 2-3, 3-4, 4-5 and 5-6. Each histogram method hands off to the other when its
         * isIntegerValued test disagrees; both test the same unchanged data, so the hand-off
         * happens at most once.
         */
        public Vector getIntegerHistogramBins () {

            Vector bins = new Vector();

            if (!isIntegerValued()) {
                return getHistogramBins();
            }

            double intervalLength = 1.0;
            int nbins = 0;
            // (int) truncates the range; since every value is integral here, range plus one covers
            // each integer from min to max.
            nbins = (int) (max - min) + 1;

            double binMin = min;
            double binMax = min + intervalLength;

            if (values != null) {
                double [] values = new double [this.values.length];
                for (int i = 0; i < this.values.length; i++) {
                    values [i] = this.values [i];
                }

                for (int i = 0; i < nbins; i++) {
                    if (i > 0) {
                        binMin += intervalLength;
                        binMax += intervalLength;
                    }

                    int [] amountValues = new int [2];
                    int [] indices = ArrayUtils.rangeIndices (values, binMin, binMax);

                    double [] extract = Arrays.copyOfRange (values, indices[0], indices[1]);
                    amountValues[1] = extract.length;

                    Point3d p3d = new Point3d ();
                    p3d.x = binMin;
                    p3d.y = binMax;
                    p3d.z = amountValues [1];
                    bins.add (p3d);
                }

            } else if (floatValues != null) {
                float [] values = new float [this.floatValues.length];
                for (int i = 0; i < this.floatValues.length; i++) {
                    values [i] = this.floatValues [i];
                }

                for (int i = 0; i < nbins; i++) {
                    if (i > 0) {
                        binMin += intervalLength;
                        binMax += intervalLength;
                    }

                    int [] amountValues = new int [2];
                    int [] indices = ArrayUtils.rangeIndices (values, binMin, binMax);

                    float [] extract = Arrays.copyOfRange (values, indices[0], indices[1]);
                    amountValues[1] = extract.length;

                    Point3d p3d = new Point3d ();
                    p3d.x = binMin;
                    p3d.y = binMax;
                    p3d.z = amountValues [1];
                    bins.add (p3d);
                }
            }
            return bins;
        }

        /**
         * Lists values outside the unclamped 1.5 * iqr fences under the keys LowerExtremes and
         * UpperExtremes, each a Vector of Double. Each scan starts at one end of the sorted array
         * and stops at a value equal to the quartile; when the quartile is an averaged value that
         * matches no element, the scan covers the whole array. Example 1..7, 100: nothing lies
         * below -3.5, and 100 above 12.5 is the single upper extreme. With no array set the map is
         * empty.
         */
        public HashMap getExtremeValues () {
            HashMap<String, Vector> map = new HashMap<String, Vector>();
            double realOutlier_lo = quartiles[0] - (1.5 * iqr);
            double realOutlier_hi = quartiles[1] + (1.5 * iqr);

            if (values != null) {
                Vector lowExtreme = new Vector();

                for (int i = 0; i < values.length; i++) {
                    if (values[i] < realOutlier_lo) {
                        lowExtreme.add(values [i]);
                    }
                    if (values[i] == quartiles[0]) {
                        break;
                    }
                }
                map.put("LowerExtremes", lowExtreme);
                Vector highExtreme = new Vector();
                for (int i = values.length - 1; i >= 0; i--) {
                    if (values [i] > realOutlier_hi) {
                        highExtreme.add(values [i]);
                    }
                    if (values[i] == quartiles[1]) {
                        break;
                    }
                }
                map.put("UpperExtremes", highExtreme);

            } else if (floatValues != null) {
                Vector lowExtreme = new Vector();

                for (int i = 0; i < floatValues.length; i++) {
                    if (floatValues[i] < realOutlier_lo) {
                        lowExtreme.add((double) floatValues [i]);
                    }
                    if (floatValues[i] == quartiles[0]) {
                        break;
                    }
                }
                map.put("LowerExtremes", lowExtreme);
                Vector highExtreme = new Vector();
                for (int i = floatValues.length - 1; i >= 0; i--) {
                    if (floatValues [i] > realOutlier_hi) {
                        highExtreme.add((double) floatValues [i]);
                    }
                    if (floatValues[i] == quartiles[1]) {
                        break;
                    }
                }
                map.put("UpperExtremes", highExtreme);
            }

            return map;
        }


        /**
         * Packs three arrays in order: the empirical sample points, the standard normal quantiles
         * at the same probability steps, and those quantiles scaled by mean and stdDev. With
         * neither array set it prints an error and returns an empty Vector.
         */
        public Vector getQQPlotInfo () {
            Vector vec = new Vector ();

            if (this.values == null && this.floatValues == null) {
                System.out.println ("ERROR: Could not deliver QQPlotInfo. Probably this is a voxel model source?! Service is not provided for voxel!!");
            } else {
                double [][] samplePoints = getSamplePoints();
                vec.add(samplePoints);
                // The step is read from the first sample row: 1 / n for unbinned data, 1.0E-6 for
                // the binned grid, so the theoretical grid matches the sample grid. Zero-length
                // data gives an empty sample array and a step of 0.
                double probStep = (samplePoints.length > 0) ? samplePoints[0][0] : 0.0;
                int len = samplePoints.length;
                double [][] theorQuant = computeTheoreticalQuantiles (probStep, len);
                vec.add(theorQuant);
                double [][] scaledPoints = computeScaledQuantiles (probStep, len, samplePoints);
                vec.add(scaledPoints);
            }
            return vec;
        }

        /**
         * Same array as the first entry of getQQPlotInfo; calling it also resets probStep.
         */
        public double [][] getQQPoints () {
            return getSamplePoints();
        }

    public float [][] getFloatQQPoints () {
        return getFloatSamplePoints();
    }

        /**
         * True only when every value is within 1.0E-6 of its int truncation and, after each value,
         * the distinct integers seen stay at most 20 and below n / 2. So 10 values drawn from {1,
         * 2, 3} qualify, while n = 3 never does: n / 2 = 1, and the first value already makes one
         * distinct integer. -2.5 fails because it truncates to -2. An empty array returns true.
         * The result is also stored in integerValued.
         */
        public boolean isIntegerValued () {
            // here we can try and see, all are integers applied:
            Vector integerSet = new Vector ();

            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    int coarseValue = (int) values[i];
                    if ((Math.abs (coarseValue - values[i]) > 1.0E-6)) {
                        integerValued = false;
                        return false;
                    }

                    if (! integerSet.isEmpty()) {
                        boolean isIncluded = false;
                        for (int k = 0; k < integerSet.size(); k++) {
                            if (coarseValue == ((Integer) integerSet.get(k)).intValue()) {
                                isIncluded = true;
                                break;
                            }
                        }

                        if (! isIncluded) {
                            integerSet.add (coarseValue);
                        }

                    } else {
                        integerSet.add (coarseValue);
                    }
                 
                    if (integerSet.size() > 20 || integerSet.size() >= values.length / 2) {
                        integerValued = false;
                        return false;
                    }
                }
            } else if (floatValues != null) {
                for (int i = 0; i < floatValues.length; i++) {
                    int coarseValue = (int) floatValues[i];
                    if (Math.abs(coarseValue - floatValues[i]) > 1.0E-6) {
                        integerValued = false;
                        return false;
                    }

                    if (! integerSet.isEmpty()) {
                        boolean isIncluded = false;
                        for (int k = 0; k < integerSet.size(); k++) {
                            if (coarseValue == ((Integer) integerSet.get(k)).intValue()) {
                                isIncluded = true;
                                break;
                            }
                        }

                        if (! isIncluded) {
                            integerSet.add (coarseValue);
                        }

                    } else {
                        integerSet.add (coarseValue);
                    }

                    if (integerSet.size() > 20 || integerSet.size() >= floatValues.length / 2) {
                        integerValued = false;
                        return false;
                    }
                }
            }
            integerValued = true;
            return true;
        }

    /**
     * Prefers float storage and expects a constructor to have set one of the two arrays.
     */
    public int size () {
        if (floatValues != null) {
            return floatValues.length;
        }
        return values.length;
    }

        /**
         * Prints the same report as toStatisticsString to standard output; besselStdDev and the
         * extreme bounds are not part of it.
         */
        public void printStatistics  () {
            System.out.println ("");
            System.out.println ("--------------------- Point Data Statistics: ------------------------------");
            if (values != null) {
                System.out.println("Number of Points after clean routine: " + values.length);
            } else if (floatValues != null) {
                System.out.println("Number of Points after clean routine: " + floatValues.length);
            }
            System.out.println("Minimum: " + min);
            System.out.println("Maximum: " + max);
            System.out.println("Mean: " + mean);
            System.out.println("Standard deviation : " + stdDev);
            System.out.println("Variance : " + variance);
            System.out.println("Variance with Bessel's correction: " + besselVariance);
            System.out.println("Median: " + median);
            System.out.println("");

            System.out.println ("*** data values approach (robust) ***");
            System.out.println("Interquartile range (25-75%): " + iqr);
            System.out.println("Lower iqr: " + quartiles [0]);
            System.out.println("Upper iqr: " + quartiles [1]);
            System.out.println("Lower bound mild outlier: " + mildOutlierBounds [0]);
            System.out.println("Upper bound mild outlier: " + mildOutlierBounds [1]);
            System.out.println ("");
            System.out.println  ("---------------------------------------------------");
        }

        /**
         * Same report written to the given writer, which is neither flushed nor closed here.
         */
        public void printStatistics (PrintWriter fout) {
            fout.println ("");
            fout.println ("--------------------- Point Data Statistics: ------------------------------");
            if (values != null) {
                fout.println("Number of Points after clean routine: " + values.length);
            } else if (floatValues != null) {
                fout.println("Number of Points after clean routine: " + floatValues.length);
            }
            fout.println ("Minimum: " + min);
            fout.println ("Maximum: " + max);
            fout.println ("Mean: " + mean);
            fout.println ("Standard deviation : " + stdDev);
            fout.println ("Variance : " + variance);
            fout.println ("Variance with Bessel's correction: " + besselVariance);
            fout.println ("Median: " + median);
            fout.println ("");

            fout.println ("*** data values approach (robust) ***");
            fout.println ("Interquartile range (25-75%): " + iqr);
            fout.println ("Lower iqr: " + quartiles [0]);
            fout.println ("Upper iqr: " + quartiles [1]);
            fout.println ("Lower bound mild outlier: " + mildOutlierBounds [0]);
            fout.println ("Upper bound mild outlier: " + mildOutlierBounds [1]);
            fout.println ("");
            fout.println  ("---------------------------------------------------");
        }

        /**
         * Builds the report with the platform line separator; the count line is left out when
         * neither array is set.
         */
        public String toStatisticsString () {
            String statStr = "";
            statStr += "--------------------- Point Data Statistics: ------------------------------"+ System.lineSeparator();
            if (values != null) {
                statStr += "Number of Points after clean routine: " + values.length + System.lineSeparator();
            } else if (floatValues != null) {
                statStr += "Number of Points after clean routine: " + floatValues.length + System.lineSeparator();
            }
            statStr += "Minimum: " + min + System.lineSeparator();
            statStr += "Maximum: " + max + System.lineSeparator();
            statStr += "Mean: " + mean + System.lineSeparator();
            statStr += "Standard deviation : " + stdDev + System.lineSeparator();
            statStr += "Variance : " + variance+ System.lineSeparator();
            statStr += "Variance with Bessel's correction: " + besselVariance+ System.lineSeparator();
            statStr += "Median: " + median+ System.lineSeparator();
            statStr += System.lineSeparator();
            statStr += "*** data values approach (robust) ***"+ System.lineSeparator();
            statStr += "Interquartile range (25-75%): " + iqr+ System.lineSeparator();
            statStr += "Lower iqr: " + quartiles [0]+ System.lineSeparator();
            statStr += "Upper iqr: " + quartiles [1]+ System.lineSeparator();
            statStr += "Lower bound mild outlier: " + mildOutlierBounds [0]+ System.lineSeparator();
            statStr += "Upper bound mild outlier: " + mildOutlierBounds [1]+ System.lineSeparator();
            statStr += System.lineSeparator();
            statStr += "---------------------------------------------------"+ System.lineSeparator();
            return statStr;
        }
    }
