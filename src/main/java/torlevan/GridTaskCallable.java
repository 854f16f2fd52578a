/*
 * Wraps one task of a batch of weight computations so it can be submitted to an executor. The
 * constructor only stores references. call reads the entry at index from each per-task list, adds
 * the shared dataTransforms list and three ints, and passes them to
 * VelromexEstimator.computeSampleWeights, returning its result.
 */
package torlevan;

import app.math.Cell3d;
import app.math.Point3d;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Callable form of the per-task weight computation. Its result reaches the caller through the
 * Future, and unlike GridTaskRunnable it takes no warp matrices list.
 */
class GridTaskCallable implements Callable {
    /**
     * The per-task lists are read only when call runs, so an entry replaced after construction is
     * the one used.
     */
    private final List kernelPoints;
    private final int index;
    private final List cellPoints;
    private final List kernelMatrices;
    private final int velromexType;
    private final List torlevans;
    private final List dataTransforms;
    private final List rotationMatrices;
    /**
     * driftTerms, neighbourSize and velromexType are the same for every task built from one batch.
     */
    private final int driftTerms;
    private final int neighbourSize;
    private final List estimates;
    private final List variances;
    private final List stdErrors;
    private final List lagrangeMultipliers;

    GridTaskCallable(List kernelPoints, int index, List cellPoints, List kernelMatrices, int velromexType, List torlevans, List dataTransforms,
            List rotationMatrices, int driftTerms, int neighbourSize, List estimates, List variances, List stdErrors, List lagrangeMultipliers) {
        this.kernelPoints = kernelPoints;
        this.index = index;
        this.cellPoints = cellPoints;
        this.kernelMatrices = kernelMatrices;
        this.velromexType = velromexType;
        this.torlevans = torlevans;
        this.dataTransforms = dataTransforms;
        this.rotationMatrices = rotationMatrices;
        this.driftTerms = driftTerms;
        this.neighbourSize = neighbourSize;
        this.estimates = estimates;
        this.variances = variances;
        this.stdErrors = stdErrors;
        this.lagrangeMultipliers = lagrangeMultipliers;
    }

    @Override
    public Object call() {
        // A list entry of a different type throws ClassCastException here, and an index past a
        // list's end throws IndexOutOfBoundsException. Through a Future, either one appears as an
        // ExecutionException.
        return VelromexEstimator.computeSampleWeights((Cell3d[]) this.kernelPoints.get(this.index), (Point3d[]) this.cellPoints.get(this.index),
                (double[][]) this.kernelMatrices.get(this.index), this.velromexType, (Torlevan) this.torlevans.get(this.index), this.dataTransforms,
                (double[][]) this.rotationMatrices.get(this.index), this.driftTerms, this.neighbourSize, (double[]) this.estimates.get(this.index),
                (double[]) this.variances.get(this.index), (double[]) this.stdErrors.get(this.index), (double[]) this.lagrangeMultipliers.get(this.index));
    }
}
