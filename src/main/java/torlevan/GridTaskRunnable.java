package torlevan;

import app.math.Cell3d;
import app.math.Point3d;

import java.util.List;

/**
 * Runs computeGridWeights for one task. Every per-task list must hold an element at index, of the
 * type cast in run. options is passed whole, and mode, rows and cols are shared by all tasks.
 */
class GridTaskRunnable implements Runnable {
    private final List grids;
    private final int index;
    private final List parameters;
    private final List matrices;
    private final int mode;
    private final List variograms;
    private final List options;
    private final List weights;
    private final List covariances;
    private final int rows;
    private final int cols;
    private final List means;
    private final List sills;
    private final List ranges;
    private final List extras;

    GridTaskRunnable(List grids, int index, List parameters, List matrices, int mode, List variograms, List options,
            List weights, List covariances, int rows, int cols, List means, List sills, List ranges, List extras) {
        this.grids = grids;
        this.index = index;
        this.parameters = parameters;
        this.matrices = matrices;
        this.mode = mode;
        this.variograms = variograms;
        this.options = options;
        this.weights = weights;
        this.covariances = covariances;
        this.rows = rows;
        this.cols = cols;
        this.means = means;
        this.sills = sills;
        this.ranges = ranges;
        this.extras = extras;
    }

    @Override
    public void run() {
        // A missing or differently typed element at index throws here, inside the worker thread.
        VelromexEstimator.computeGridWeights((Cell3d[]) this.grids.get(this.index), (Point3d[]) this.parameters.get(this.index), (double[][]) this.matrices.get(this.index),
                this.mode, (Torlevan) this.variograms.get(this.index), this.options, (double[][]) this.weights.get(this.index),
                (double[][]) this.covariances.get(this.index), this.rows, this.cols, (double[]) this.means.get(this.index),
                (double[]) this.sills.get(this.index), (double[]) this.ranges.get(this.index), (double[]) this.extras.get(this.index));
    }
}
