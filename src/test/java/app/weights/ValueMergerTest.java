/*
 * Tests weight normalisation and the node-by-node merge of criterion grids into one weighted grid,
 * including a no-data node in one criterion, with the final boolean argument off and on.
 */
package app.weights;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import contour.ElevationGrid;
import org.junit.jupiter.api.Test;
import profile.GridView;

class ValueMergerTest {

    /**
     * Builds one cell of 2 x 2 nodes at x and y 0 and 10, holding the four scores in node order.
     */
    private static GridView criterion(String name, float[] scores) {
        GridView view = new GridView(name);
        view.setGrid(new ElevationGrid(new float[] {0, 10}, new float[] {0, 10}, 0, 0, scores));
        return view;
    }

    @Test
    void weightsSumToOneAndGiveTheWeightedScores() {
        // Raw weights 2 and 6 add up to 8, so they become 2/8 = 0.25 and 6/8 = 0.75.
        double[] weights = WeightNormalizer.normalize(new double[][] {{2}, {6}});
        assertArrayEquals(new double[] {0.25, 0.75}, weights, 1e-12);
        assertEquals(1.0, weights[0] + weights[1], 1e-12);

        GridView[] criteria = {criterion("slope", new float[] {0, 5, 10, 10}),
                               criterion("distance", new float[] {10, 5, 0, 10})};
        // Both criteria are scaled over 0..10. Node 0 gives 0 and 1, so 0.25 * 0 + 0.75 * 1 =
        // 0.75. Node 3 gives 1 and 1, so 1.
        GridView merged = ValueMerger.merge("suitability", criteria, weights, null, "range",
                new double[] {0, 0}, new double[] {10, 10}, false);
        // Each criterion is scaled to 0..1 over its range, then weighted: 0.25 * a + 0.75 * b.
        assertArrayEquals(new float[] {0.75f, 0.5f, 0.25f, 1f}, merged.getGrid().getRawValues(), 1e-6f);
    }

    @Test
    void weightOfAMissingCriterionGoesToTheOthers() {
        // Node 0 of criterion a holds 1E33, the value this test uses as no data.
        GridView[] criteria = {criterion("a", new float[] {1E33F, 10, 10, 10}),
                               criterion("b", new float[] {10, 10, 10, 10})};
        GridView merged = ValueMerger.merge("m", criteria, new double[] {0.5, 0.5}, null, "range",
                new double[] {0, 0}, new double[] {10, 10}, false);
        // With the last argument false, node 0 takes b alone at its full weight: 10 scaled over
        // 0..10 is 1.
        assertEquals(1.0f, merged.getGrid().getRawValues()[0], 1e-6f);
        GridView forced = ValueMerger.merge("m", criteria, new double[] {0.5, 0.5}, null, "range",
                new double[] {0, 0}, new double[] {10, 10}, true);
        // With the last argument true, the no-data value of a is expected unchanged in the merged
        // node.
        assertEquals(1E33F, forced.getGrid().getRawValues()[0]);
    }
}
