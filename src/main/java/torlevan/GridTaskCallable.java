package torlevan;

import app.math.Cell3d;
import app.math.Point3d;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Callable form of the per-task weight computation. Its result reaches the caller through the
 * Future, and unlike GridTaskRunnable it takes no covariances list.
 */
class GridTaskCallable implements Callable {
    private final List grids;
    private final int index;
    private final List parameters;
    private final List matrices;
    private final int mode;
    private final List variograms;
    private final List options;
    private final List weights;
    private final int rows;
    private final int cols;
    private final List means;
    private final List sills;
    private final List ranges;
    private final List extras;

    GridTaskCallable(List grids, int index, List parameters, List matrices, int mode, List variograms, List options,
            List weights, int rows, int cols, List means, List sills, List ranges, List extras) {
        this.grids = grids;
        this.index = index;
        this.parameters = parameters;
        this.matrices = matrices;
        this.mode = mode;
        this.variograms = variograms;
        this.options = options;
        this.weights = weights;
        this.rows = rows;
        this.cols = cols;
        this.means = means;
        this.sills = sills;
        this.ranges = ranges;
        this.extras = extras;
    }

    @Override
    public Object call() {
        // Every per-task list must hold an element at index, of the type cast here.
        return VelromexEstimator.computeSampleWeights((Cell3d[]) this.grids.get(this.index), (Point3d[]) this.parameters.get(this.index),
                (double[][]) this.matrices.get(this.index), this.mode, (Torlevan) this.variograms.get(this.index), this.options,
                (double[][]) this.weights.get(this.index), this.rows, this.cols, (double[]) this.means.get(this.index),
                (double[]) this.sills.get(this.index), (double[]) this.ranges.get(this.index), (double[]) this.extras.get(this.index));
    }
}
