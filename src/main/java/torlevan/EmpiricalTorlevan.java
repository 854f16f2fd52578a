package torlevan;

import app.ui2.GeometryUtil;
import app.math.Point3d;
import app.math.Segment;

import java.util.Vector;

/**
 *
 * A class for the storage of empirical torlevan data.
 *
 */

public class EmpiricalTorlevan {

    /**
     * Uniformly incremented distances.
     */
    private double[] lagBounds = null;

    /**
     * A <code>Vector</code> containing a gamma value and a mean for each
     * lag in each direction.
     */
    private Vector sums = null;

    /**
     * <code>Vector</code> containing the number of pairs falling into a lag
     * for each direction.
     */
    private Vector counts = null;

    /**
     * The largest lag upper bound.
     */
    private double maxLag = -1.0;

    /**
     * The minimum gamma value computed.
     */
    private double minGamma = 1E33;

    /**
     * The maximum gamma value computed.
     */
    private double maxGamma = -1E33;

    /**
     * The minimum mean value computed.
     */
    private double minMean = 1E33;

    /**
     * The maximum mean value computed.
     */
    private double maxMean = -1E33;

    /**
     * Default constructor.
     */
    public EmpiricalTorlevan() {
    }

    /**
     * 2D constructor.
     */
    public EmpiricalTorlevan(Point3d[] points, TorlevanParameters params) {
        // Bins every point pair by planar distance into lagCount lags and by azimuth into 72
        // sectors of 5 degrees. Each lag then stores the averaged squared difference of z and the
        // averaged pair mean.
        double lagBound;
        double deltaX;
        double deltaY;
        double distance;
        double angle;
        double oppositeAngle;
        int directionIndex;
        int oppositeIndex;
        // sums holds 72 tables of double[lagCount][2], with gamma in column 0 and mean in column
        // 1. counts holds 72 int[lagCount]. Both are indexed by azimuth / 5.
        sums = new Vector();
        counts = new Vector();
        lagBounds = new double[params.lagCount];
        // One table per 5 degree direction.
        for (int i=0; i<72; i++) {
            double tempTable[][] = new double[params.lagCount][2];
            int tempCounts[] = new int[params.lagCount];
            sums.add(tempTable);
            counts.add(tempCounts);
        }
        // Lag width is maxDistance / lagCount. For example, 100 / 25 = 4, so lag k covers
        // distances from 4k up to, but not including, 4k+4.
        lagBound = (double)params.maxDistance * 1.0/(double)params.lagCount;
        // Each unordered pair is visited once. With fewer than two points no pair is binned: every
        // lag ends NaN, maxLag stays -1 and lagBounds stays all zero.
        for (int i=0; i<points.length-1; i++) {
            for (int j=i+1; j<points.length; j++) {
                deltaX = points[i].x - points[j].x;
                deltaY = points[i].y - points[j].y;
                // The pair is counted in both its own sector and the opposite one. For example,
                // 200 degrees gives 380, which becomes 20, so sectors 40 and 4 receive it.
                angle = Math.toDegrees(GeometryUtil.pointAzimuth(points[i], points[j]));
                oppositeAngle = angle + 180.0;
                if (oppositeAngle >= 360.0) {
                    oppositeAngle -= 360.0;
                }
                distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                // Coincident points are skipped.
                if (distance > 0.000001) {
                    for (int k=0; k<params.lagCount; k++) {
                        double lowerBound = (double)k * lagBound;
                        double upperBound = (double)(k+1) * lagBound;
                        // Upper bounds are filled as the k loop advances. Lags beyond the one
                        // where a pair stops stay 0 until some farther pair reaches them.
                        if (lagBounds[k] == 0) {
                            lagBounds[k] = upperBound;
                        }
                        if (maxLag < upperBound) {
                            maxLag = upperBound;
                        }
                        directionIndex = (int)((double)angle/5.0);
                        oppositeIndex = (int)((double)oppositeAngle/5.0);
                        // The lower bound is inclusive. A distance exactly on a boundary, such as 4.0
                        // with width 4, falls into the upper lag, and pairs at or beyond maxDistance are
                        // dropped.
                        if (distance >= lowerBound && distance < upperBound) {
                            double sumOfunsquaredDifferences = (points[i].z - points[j].z) * (points[i].z - points[j].z);
                            double mean = ((double)points[i].z + (double)points[j].z)/2.0;
                            ((double[][])sums.get(directionIndex))[k][0] += sumOfunsquaredDifferences;
                            ((double[][])sums.get(directionIndex))[k][1] += mean;
                            ((int[])counts.get(directionIndex))[k]++;
                            ((double[][])sums.get(oppositeIndex))[k][0] += sumOfunsquaredDifferences;
                            ((double[][])sums.get(oppositeIndex))[k][1] += mean;
                            ((int[])counts.get(oppositeIndex))[k]++;
                            // A pair contributes to at most one lag.
                            break;
                        }
                    }
                }
            }
        }
        // Divide the gamma sums by twice the pair count and the mean sums by the pair count;
        // empty lags become NaN.
        for (int i=0; i<sums.size(); i++) {
            for (int j=0; j<params.lagCount; j++) {
                // Column 0 becomes the semivariance, sum / (2n). Column 1 becomes the average mean,
                // sum / n, so two pairs with means 10 and 20 give 30 / 2 = 15.
                if (((int[])counts.get(i))[j] == 0) {
                    ((double[][])sums.get(i))[j][0] = Double.NaN;
                    ((double[][])sums.get(i))[j][1] = Double.NaN;
                } else {
                    ((double[][])sums.get(i))[j][0] /= (2 * ((int[])counts.get(i))[j]);
                    // Extremes come only from non-empty lags. If every lag is empty they keep
                    // their 1E33 / -1E33 starting values.
                    if (maxGamma < ((double[][])sums.get(i))[j][0]) {
                        maxGamma = ((double[][])sums.get(i))[j][0];
                    }
                    if (minGamma > ((double[][])sums.get(i))[j][0]) {
                        minGamma = ((double[][])sums.get(i))[j][0];
                    }
                    ((double[][])sums.get(i))[j][1] /= ((int[])counts.get(i))[j];
                    if (maxMean < ((double[][])sums.get(i))[j][1]) {
                        maxMean = ((double[][])sums.get(i))[j][1];
                    }
                    if (minMean > ((double[][])sums.get(i))[j][1]) {
                        minMean = ((double[][])sums.get(i))[j][1];
                    }
                }
            }
        }
    }

    /**
     * Constructor method for 3D variograms.
     */
    public EmpiricalTorlevan(Segment[] points, TorlevanParameters params) {
        // Same binning as the 2D constructor, but over Segment values. The vertical offset is
        // scaled by zScale, and azimuth comes from segmentAzimuth.
        double lagBound;
        double deltaX;
        double deltaY;
        double deltaZ;
        double distance;
        double angle;
        double oppositeAngle;
        int directionIndex;
        int oppositeIndex;
        sums = new Vector();
        counts = new Vector();
        lagBounds = new double[params.lagCount];
        // One table per 5 degree direction.
        for (int i=0; i<72; i++) {
            double tempTable[][] = new double[params.lagCount][2];
            int tempCounts[] = new int[params.lagCount];
            sums.add(tempTable);
            counts.add(tempCounts);
        }
        lagBound = (double)params.maxDistance * 1.0/(double)params.lagCount;
        for (int i=0; i<points.length-1; i++) {
            for (int j=i+1; j<points.length; j++) {
                deltaX = points[i].x - points[j].x;
                deltaY = points[i].y - points[j].y;
                deltaZ = points[i].z - points[j].z;
                angle = Math.toDegrees(GeometryUtil.pointAzimuth(points[i], points[j]));
                oppositeAngle = angle + 180.0;
                if (oppositeAngle >= 360.0) {
                    oppositeAngle -= 360.0;
                }
                // zScale stretches only the vertical part. For example, a dz of 2 with zScale 10
                // adds as 20, so dx 0, dy 0 gives distance 20.
                distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY + (deltaZ * params.zScale) * (deltaZ * params.zScale));
                // Coincident points are skipped.
                if (distance > 0.000001) {
                    for (int k=0; k<params.lagCount; k++) {
                        double lowerBound = (double)k * lagBound;
                        double upperBound = (double)(k+1) * lagBound;
                        if (lagBounds[k] == 0) {
                            lagBounds[k] = upperBound;
                        }
                        if (maxLag < upperBound) {
                            maxLag = upperBound;
                        }
                        directionIndex = (int)((double)angle/5.0);
                        oppositeIndex = (int)((double)oppositeAngle/5.0);
                        if (distance >= lowerBound && distance < upperBound) {
                            // Pairs are compared by value here, not by z, because z enters only
                            // the distance.
                            double sumOfunsquaredDifferences = (points[i].value - points[j].value) * (points[i].value - points[j].value);
                            double mean = ((double)points[i].value + (double)points[j].value)/2.0;
                            ((double[][])sums.get(directionIndex))[k][0] += sumOfunsquaredDifferences;
                            ((double[][])sums.get(directionIndex))[k][1] += mean;
                            ((int[])counts.get(directionIndex))[k]++;
                            ((double[][])sums.get(oppositeIndex))[k][0] += sumOfunsquaredDifferences;
                            ((double[][])sums.get(oppositeIndex))[k][1] += mean;
                            ((int[])counts.get(oppositeIndex))[k]++;
                            break;
                        }
                    }
                }
            }
        }
        // Divide the gamma sums by twice the pair count and the mean sums by the pair count;
        // empty lags become NaN.
        for (int i=0; i<sums.size(); i++) {
            for (int j=0; j<params.lagCount; j++) {
                if (((int[])counts.get(i))[j] == 0) {
                    ((double[][])sums.get(i))[j][0] = Double.NaN;
                    ((double[][])sums.get(i))[j][1] = Double.NaN;
                } else {
                    ((double[][])sums.get(i))[j][0] /= (2 * ((int[])counts.get(i))[j]);
                    if (maxGamma < ((double[][])sums.get(i))[j][0]) {
                        maxGamma = ((double[][])sums.get(i))[j][0];
                    }
                    if (minGamma > ((double[][])sums.get(i))[j][0]) {
                        minGamma = ((double[][])sums.get(i))[j][0];
                    }
                    ((double[][])sums.get(i))[j][1] /= ((int[])counts.get(i))[j];
                    if (maxMean < ((double[][])sums.get(i))[j][1]) {
                        maxMean = ((double[][])sums.get(i))[j][1];
                    }
                    if (minMean > ((double[][])sums.get(i))[j][1]) {
                        minMean = ((double[][])sums.get(i))[j][1];
                    }
                }
            }
        }
    }

    /**
     * Returns the gamma and mean <code>Vector</code>.
     */
    public Vector getSums() {
        // This is the internal Vector itself, so changes made by callers affect this object.
        return sums;
    }

    /**
     * Returns the maximum lag value.
     */
    public double getMaxLag() {
        return maxLag;
    }

    /**
     * Returns the minimum gamma value.
     */
    public double getMinGamma() {
        return minGamma;
    }

    /**
     * Returns the maximum gamma value.
     */
    public double getMaxGamma() {
        return maxGamma;
    }

    /**
     * Returns the minimum mean value.
     */
    public double getMinMean() {
        return minMean;
    }

    /**
     * Returns the maximum mean value.
     */
    public double getMaxMean() {
        return maxMean;
    }

    /**
     * Returns the lag bounds array.
     */
    public double[] getLagBounds() {
        // This is the internal array. It is null after the default constructor.
        return lagBounds;
    }

}
