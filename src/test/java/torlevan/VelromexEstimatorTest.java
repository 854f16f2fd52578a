package torlevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.math.Point3d;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class VelromexEstimatorTest {

    private static final Point3d[] SAMPLES = {
        new Point3d(0, 0, 10), new Point3d(10, 0, 20), new Point3d(0, 10, 30), new Point3d(10, 10, 40) };

    private static Torlevan sphericalModel() {
        TorlevanParameters params = new TorlevanParameters(Torlevan.SPHERICAL, false, false);
        params.setMaxDistance(15);
        params.setLagCount(3);
        Torlevan model = new Torlevan(SAMPLES, params);
        params.setColorIndex(Torlevan.SPHERICAL);
        params.setSill(100);
        params.setEffectiveRange(20);
        params.setOffset(0);
        return model;
    }

    @Test
    void ordinaryEstimateHonoursSamplesAndStaysBetweenThem() {
        // 3 x 3 grid with 5 m cells over the samples: corners on the samples, the centre between.
        Vector result = VelromexEstimator.estimateGrid(SAMPLES, null, 0, 0, 0, 0, 5, 5, 3, 3, 10,
                sphericalModel(), new Torlevan(), 0, null, null, 0, false);
        double[] estimates = (double[]) result.get(0);
        assertEquals(10, estimates[0], 1e-6);
        assertEquals(20, estimates[2], 1e-6);
        assertEquals(30, estimates[6], 1e-6);
        assertEquals(40, estimates[8], 1e-6);
        assertEquals(25, estimates[4], 1e-6);
        assertTrue(estimates[1] > 10 && estimates[1] < 40);
        double[] variances = (double[]) result.get(1);
        assertTrue(variances[4] > variances[0]);
    }

    @Test
    void crossValidationEstimatesEachSampleFromTheOthers() {
        double[] estimates = VelromexEstimator.crossValidate(SAMPLES, null, sphericalModel(), new Torlevan(), null, 0, false);
        assertEquals(SAMPLES.length, estimates.length);
        for (int i = 0; i < estimates.length; i++) {
            assertTrue(estimates[i] > 10 && estimates[i] < 40);
            assertTrue(Math.abs(estimates[i] - SAMPLES[i].z) > 1e-6);
        }
    }
}
