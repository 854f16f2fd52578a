/*
 * Tests VelromexEstimator and MedianIndicatorVelromex on four samples at the corners of a 10 m
 * square with values 10 to 40, using a spherical model fitted from those samples. Most grids use 5
 * m cells and 3 x 3 nodes, so nodes fall on the samples and midway between them. Indicator tests
 * build one raw set followed by one 0/1 set per threshold and pass one model per threshold. They
 * cover constant sets, the failure of a threshold task, median cross-validation, block
 * cross-validation and median estimation from a limited number of points.
 */
package torlevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.math.Point3d;
import app.math.Segment;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import javax.swing.JProgressBar;
import org.junit.jupiter.api.Test;

class VelromexEstimatorTest {

    private static final Point3d[] SAMPLES = {
        new Point3d(0, 0, 10), new Point3d(10, 0, 20), new Point3d(0, 10, 30), new Point3d(10, 10, 40) };

    /**
     * Fits classes with 3 lags up to distance 15, then sets a spherical model on params with sill
     * 100, effective range 20 and no nugget; the returned model reads these values.
     */
    private static Torlevan sphericalModel() {
        TorlevanParameters params = new TorlevanParameters(Torlevan.SPHERICAL, false, false);
        params.setMaxDistance(15);
        params.setLagCount(3);
        Torlevan model = new Torlevan(SAMPLES, params);
        params.setModelType(Torlevan.SPHERICAL);
        params.setSill(100);
        params.setEffectiveRange(20);
        params.setNugget(0);
        return model;
    }

    @Test
    void ordinaryEstimateHonoursSamplesAndStaysBetweenThem() {
        // 3 x 3 grid with 5 m cells over the samples: corners on the samples, the centre between.
        Vector result = VelromexEstimator.estimateGrid(SAMPLES, null, 0, 0, 0, 0, 5, 5, 3, 3, 10,
                sphericalModel(), new Torlevan(), 0, null, null, 0, false);
        // Estimates are stored row by row with x varying fastest. Indices 0, 2, 6 and 8 are the
        // corners, and index 4 is the centre, where four equidistant samples average 25.
        double[] estimates = (double[]) result.get(0);
        assertEquals(10, estimates[0], 1e-6);
        assertEquals(20, estimates[2], 1e-6);
        assertEquals(30, estimates[6], 1e-6);
        assertEquals(40, estimates[8], 1e-6);
        assertEquals(25, estimates[4], 1e-6);
        assertTrue(estimates[1] > 10 && estimates[1] < 40);
        double[] variances = (double[]) result.get(1);
        // The variance at a sample node is smaller than at the centre, which is farthest from all
        // samples.
        assertTrue(variances[4] > variances[0]);
    }

    @Test
    void crossValidationEstimatesEachSampleFromTheOthers() {
        // Each sample is estimated without itself, so it is never reproduced exactly and lands
        // strictly between 10 and 40.
        double[] estimates = VelromexEstimator.crossValidate(SAMPLES, null, sphericalModel(), new Torlevan(), null, 0, false);
        assertEquals(SAMPLES.length, estimates.length);
        for (int i = 0; i < estimates.length; i++) {
            assertTrue(estimates[i] > 10 && estimates[i] < 40);
            assertTrue(Math.abs(estimates[i] - SAMPLES[i].z) > 1e-6);
        }
    }

    /** The samples followed by one indicator set per row of indicators. */
    private static Vector indicatorSets(Point3d[] samples, double[][] indicators) {
        Vector sets = new Vector();
        sets.add(samples);
        for (double[] values : indicators) {
            Point3d[] set = new Point3d[samples.length];
            for (int i = 0; i < set.length; i++)
                set[i] = new Point3d(samples[i].x, samples[i].y, values[i]);
            sets.add(set);
        }
        return sets;
    }

    private static Vector copies(Torlevan t, int n) {
        // The same model object is repeated n times, once per threshold.
        return new Vector(Collections.nCopies(n, t));
    }

    @Test
    void multiThreadedIndicatorVelromexKeepsAConstantSetInItsOwnThreshold() {
        // thresholds 5, 25 and 50: the first and the last set are constant
        Vector sets = indicatorSets(SAMPLES, new double[][] { { 0, 0, 0, 0 }, { 1, 1, 0, 0 }, { 1, 1, 1, 1 } });
        Vector thresholds = new Vector(Arrays.asList(5.0, 25.0, 50.0));
        Vector result = MedianIndicatorVelromex.krigeAllThresholds2D(sets, copies(sphericalModel(), 3),
                copies(new Torlevan(), 3), thresholds, false, 0, 0, 0, 0, 5, 5, 3, 3, 10, new JProgressBar(), null, true);
        assertEquals(3, result.size());
        for (int cell = 0; cell < 9; cell++) {
            assertEquals(0, ((double[]) result.get(0))[cell], 1e-6);
            assertEquals(1, ((double[]) result.get(2))[cell], 1e-6);
        }
        // The middle set is 1 at the two samples on y = 0 and 0 on y = 10, so cell 0 gets 1 and
        // cell 8 gets 0.
        assertEquals(1, ((double[]) result.get(1))[0], 1e-6);
        assertEquals(0, ((double[]) result.get(1))[8], 1e-6);
    }

    @Test
    void multiThreadedIndicatorVelromexFailsWithTheFailureOfAThresholdTask() {
        Vector sets = indicatorSets(SAMPLES, new double[][] { { 1, 1, 0, 0 }, { 1, 0, 1, 0 } });
        Vector thresholds = new Vector(Arrays.asList(25.0, 50.0));
        // the variogram of threshold 50 was never defined, so its task fails
        Vector models = new Vector(Arrays.asList(sphericalModel(), new Torlevan()));
        // The worker's failure surfaces as an IllegalStateException that wraps the
        // ExecutionException.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> MedianIndicatorVelromex.krigeAllThresholds2D(sets, models,
                copies(new Torlevan(), 2), thresholds, false, 0, 0, 0, 0, 5, 5, 3, 3, 10, new JProgressBar(), null, true));
        assertTrue(e.getCause() instanceof ExecutionException);
    }

    @Test
    void constantIndicatorSetsFillEveryLayerOfA3DGrid() {
        Vector sets = new Vector();
        // The same all-ones set serves as the raw data and as both indicator sets, so every cell
        // of every layer should estimate 1.
        Segment[] ones = { new Segment(0, 0, 0, 1), new Segment(10, 0, 5, 1) };
        sets.add(ones);
        sets.add(ones);
        sets.add(ones);
        Vector thresholds = new Vector(Arrays.asList(25.0, 50.0));
        // The sequential and the multi-threaded paths must give the same result.
        for (boolean multiThreaded : new boolean[] { false, true }) {
            Vector result = MedianIndicatorVelromex.krigeAllThresholds3D(sets, copies(sphericalModel(), 2), copies(new Torlevan(), 2),
                    thresholds, false, 0, 0, 0, 0, 0, 0, 5, 5, 5, 3, 3, 2, 10, new JProgressBar(), null, null, multiThreaded);
            assertEquals(2, result.size());
            // 3 · 3 · 2 = 18 cells, and index 17 is the last of them.
            assertEquals(3 * 3 * 2, ((double[]) result.get(0)).length);
            assertEquals(1, ((double[]) result.get(1))[17], 1e-6);
        }
    }

    @Test
    void medianCrossValidationDoesNotSeeTheLeftOutSample() {
        // The sample at x 10 (value 10) lies 2 m from one with value 40: left out, it is
        // estimated from its neighbours as above 25.
        Point3d[] samples = { new Point3d(0, 0, 10), new Point3d(10, 0, 10), new Point3d(12, 0, 40), new Point3d(40, 0, 40) };
        // The set for 25 is 1 at the two samples valued 10; the set for 50 is all ones.
        Vector sets = indicatorSets(samples, new double[][] { { 1, 1, 0, 0 }, { 1, 1, 1, 1 } });
        Vector thresholds = new Vector(Arrays.asList(25.0, 50.0));
        double[] medians = MedianIndicatorVelromex.crossValidateMedian2D(sets, copies(sphericalModel(), 2), copies(new Torlevan(), 2),
                thresholds, 0, false, null, false);
        // Index 1 is the sample at x 10. A median of 50 shows its own value of 10 was not used.
        assertEquals(50, medians[1], 1e-12);
    }

    @Test
    void blockCrossValidationEstimatesEverySampleWhenATenthRoundsDown() {
        // A tenth of 44 rounds down to 4, and ten folds of 4 would never leave out 4 of the samples.
        Point3d[] samples = new Point3d[44];
        // An 11 x 4 raster spaced 10 apart with values 10 to 53, so any estimate made from these
        // samples exceeds 5.
        for (int i = 0; i < samples.length; i++) {
            samples[i] = new Point3d(i % 11 * 10, i / 11 * 10, 10 + i);
        }
        double[] estimates = VelromexEstimator.crossValidateBlocks(samples, null, sphericalModel(), new Torlevan(), null, 0, false);
        for (int i = 0; i < estimates.length; i++) {
            assertTrue(estimates[i] > 5, "sample " + i + " never left out");
        }
    }

    @Test
    void medianIndicatorWithFewerPointsWeighsTheNearestSamples() {
        // Only the sample at (10, 10) is in the first class; the cell lies on it.
        Vector sets = indicatorSets(SAMPLES, new double[][] { { 0, 0, 0, 1 }, { 1, 1, 1, 1 } });
        Vector thresholds = new Vector(Arrays.asList(25.0, 50.0));
        Vector result = MedianIndicatorVelromex.krigeMedianThreshold2D(sets, copies(sphericalModel(), 2), copies(new Torlevan(), 2),
                thresholds, false, 0, 0, 10, 10, 5, 5, 1, 1, 0, 2, null, null, false);
        // The cell sits on the only sample of the first class, so its indicator estimate is 1.
        assertEquals(1, ((double[]) result.get(0))[0], 1e-6);
        Vector sets3D = new Vector();
        // The same sets are rebuilt as Segments at depth 0 so the 3D version runs on identical
        // data.
        for (int s = 0; s < sets.size(); s++) {
            Segment[] set = new Segment[SAMPLES.length];
            for (int i = 0; i < set.length; i++)
                set[i] = new Segment(SAMPLES[i].x, SAMPLES[i].y, 0, ((Point3d[]) sets.get(s))[i].z);
            sets3D.add(set);
        }
        result = MedianIndicatorVelromex.krigeMedianThreshold3D(sets3D, copies(sphericalModel(), 2), copies(new Torlevan(), 2),
                thresholds, false, 0, 0, 0, 10, 10, 0, 5, 5, 5, 1, 1, 1, 0, 2, null, null, null, false);
        assertEquals(1, ((double[]) result.get(0))[0], 1e-6);
    }
}
