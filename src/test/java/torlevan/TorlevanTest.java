/*
 * Unit tests of the empirical Torlevan: how point pairs are sorted into lag classes and direction
 * sectors, which mean a class keeps, how a power model evaluates, and that a trend transform of
 * Segment input leaves the results null instead of throwing. Each test builds TorlevanParameters
 * with a model type, sets the maximum distance and lag count, and reads sums or classes back.
 */
package torlevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.math.Point3d;
import app.math.Segment;
import app.ui2.PointDataStatistics;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class TorlevanTest {

    @Test
    void empiricalTorlevanOfThreePointsOnALine() {
        // Pairs (0,1) and (1,2) lie at distance 1 with squared difference 4; pair (0,2) lies at
        // distance 2 with squared difference 16.
        Point3d[] points = { new Point3d(0, 0, 0), new Point3d(1, 0, 2), new Point3d(2, 0, 4) };
        TorlevanParameters params = new TorlevanParameters(Torlevan.SPHERICAL, false, false);
        params.setMaxDistance(2);
        params.setLagCount(2);
        Vector classes = new Torlevan(points, params).getClasses();
        assertEquals(2, classes.size());
        // A lag class takes the pairs within half a lag beyond its bounds: the first the two pairs
        // at distance 1, the second those and the pair at distance 2.
        Segment first = (Segment) classes.get(0);
        Segment second = (Segment) classes.get(1);
        // The lag width is 2 / 2 = 1, so x is the class centre. y is the sum of squares over twice
        // the pair count: 8/4 = 2 and 24/6 = 4.
        assertEquals(0.5, first.x, 1e-12);
        assertEquals((4 + 4) / (2.0 * 2), first.y, 1e-12);
        assertEquals(1.5, second.x, 1e-12);
        assertEquals((4 + 4 + 16) / (2.0 * 3), second.y, 1e-12);
    }

    @Test
    void empiricalTorlevanOfAPairDueSouthFillsSectorsZeroAndThirtySix() {
        // azimuth 180 degrees: the opposite direction 360 is sector 0, not a 73rd sector
        Point3d[] points = { new Point3d(0, 10, 1), new Point3d(0, 0, 3) };
        TorlevanParameters params = new TorlevanParameters(Torlevan.SPHERICAL, false, false);
        params.setMaxDistance(30);
        params.setLagCount(2);
        // The lag width is 30 / 2 = 15, so the pair at distance 10 falls in lag 0 of both sectors.
        Vector sums = new EmpiricalTorlevan(points, params).getSums();
        assertEquals(2.0, ((double[][]) sums.get(0))[0][0], 1e-12);
        assertEquals(2.0, ((double[][]) sums.get(36))[0][0], 1e-12);
    }

    @Test
    void empiricalTorlevanPutsAPairOnALagBoundaryIntoTheUpperLagWithItsMean() {
        // distance 15 with lag width 15: the pair belongs to lag 1
        Point3d[] points = { new Point3d(0, 15, 1), new Point3d(0, 0, 3) };
        TorlevanParameters params = new TorlevanParameters(Torlevan.SPHERICAL, false, false);
        params.setMaxDistance(30);
        params.setLagCount(2);
        // Both entries of lag 1 are 2.0, and the test name ties one of them to the pair mean (1 +
        // 3) / 2 = 2.
        double[] lag = ((double[][]) new EmpiricalTorlevan(points, params).getSums().get(0))[1];
        assertEquals(2.0, lag[0], 1e-12);
        assertEquals(2.0, lag[1], 1e-12);
    }

    @Test
    void torlevanOfThreeSegmentsOnALineKeepsPairMeansAndAPositivePowerModel() {
        // The values 0, 2 and 4 lie along x, one apart.
        Segment[] points = { new Segment(0, 0, 0, 0), new Segment(1, 0, 0, 2), new Segment(2, 0, 0, 4) };
        TorlevanParameters params = new TorlevanParameters(Torlevan.POWER, false, false);
        params.setMaxDistance(2);
        params.setLagCount(2);
        Torlevan torlevan = new Torlevan(points, params);
        // the two pairs at distance 1 have means 1 and 3
        assertEquals(2.0, ((Segment) torlevan.getClasses().get(0)).value, 1e-12);
        // The model is set on params after the Torlevan is built, and semivariance picks up these
        // values.
        params.setModelType(Torlevan.POWER);
        params.setSill(10);
        params.setNugget(0);
        params.setExponent(1);
        assertEquals(0.1, torlevan.semivariance(1), 1e-12);
    }

    @Test
    void detrendingSegmentsGivesNoTrendSamplesInsteadOfFailing() {
        // Only point input gets a trend surface.
        Segment[] samples = { new Segment(0, 0, 0, 1), new Segment(1, 0, 0, 2), new Segment(0, 1, 0, 3) };
        DataTransform transform = new DataTransform(samples, new PointDataStatistics(samples));
        transform.setTransformType(3);
        // Both results must stay null, and transform() must return normally.
        transform.transform();
        assertNull(transform.transformed);
        assertNull(transform.trendSamples);
    }
}
