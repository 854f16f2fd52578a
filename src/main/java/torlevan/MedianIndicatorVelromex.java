/*
 * Turns per-threshold indicator samples into probability grids or cross-validated thresholds, in
 * 2D over Point3d samples (value in z) and in 3D over Segment samples (value in value). The
 * krigeAllThresholds methods estimate each threshold separately through VelromexEstimator,
 * sequentially or on a fixed thread pool. The krigeMedianThreshold methods solve one system from a
 * chosen threshold's samples and reuse its weights for every indicator set. All results pass
 * through one of two corrections per location: order-relation repair through
 * IndicatorThresholds.updateIsotonicBounds, or an exponential class correction scaled by
 * adjustedPointCount2D or 3D. The cross-validation variants do the same at the sample locations
 * and reduce each location to one threshold, either the most probable one or the one where the
 * estimated CDF rises most, reporting progress on the JProgressBar and statistics on standard
 * output.
 */
package torlevan;

import app.velromex.MatrixMath;
import app.math.Cell3d;
import app.math.Point3d;
import app.math.Segment;
import app.sort.Sorter;
import app.ui2.ArrayUtils;
import app.ui2.PolygonSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JProgressBar;

/**
 * Static helpers for indicator velromex over a list of thresholds. Every method expects
 * allPointsWithTrans to hold the raw samples at index 0 and one indicator set per threshold at
 * index i + 1, so it has one more entry than there are torlevan models. Cells with no estimate
 * carry 1.0E33 throughout.
 */
public class MedianIndicatorVelromex
{

  /**
   * Estimates every threshold on a regular 2D grid and post-processes the results cell by cell.
   * Returns one array per threshold, each numberOfCellsX * numberOfCellsY long, plus a trailing
   * array of the most probable threshold per cell, but only for categorical models. bar must not
   * be null, because both paths and the post-processing write to it without a check. A threshold
   * whose samples all carry the same value is not solved; it gets a constant field of that value
   * instead.
   */
  public static Vector krigeAllThresholds2D(Vector allPointsWithTrans, Vector allTorlevanModels,
      Vector allPerpendicularModels, Vector thresholds, boolean classCorrection, double xWorldOffset, double yWorldOffset, double cellXWorldLeftCorner,
      double cellYWorldLeftCorner, double cellWorldSizeX, double cellWorldSizeY, int numberOfCellsX, int numberOfCellsY, int maxPoints, JProgressBar bar,
      PolygonSet polygon, boolean multiThreaded)
  {

    // Holds one double[] per threshold. The post-processing reads entry i as threshold i, so both
    // the sequential and the pooled path must fill it in threshold order.
    Vector allEstimationsForAllThresholds = new Vector();
    if (!multiThreaded)
    {
      bar.setStringPainted(true);
      // Sequential path. Loop index i picks model i and perpendicular model i but indicator set i
      // + 1, because entry 0 of allPointsWithTrans holds the raw samples.
      for (int i = 0; i < allTorlevanModels.size(); i++)
      {

        System.out.println("Starting velromex solver for: " + (i + 1) + "/" + allTorlevanModels.size());
        // get params for this thresh
        Point3d[] pointsWithTrans = (Point3d[]) allPointsWithTrans.get(i + 1);
        Torlevan currentModel = (Torlevan) allTorlevanModels.get(i);
        Torlevan currentPerpendicularModel = (Torlevan) allPerpendicularModels.get(i);
        Vector resultVector = new Vector();
        // A solver run needs varying indicator values. When every sample is equal, for example all
        // 0.0 because the threshold lies below every sample, the field is filled with that
        // constant instead.
        if (hasDistinctValues2D(pointsWithTrans))
        {
          // The shared polygon is passed directly because runs here happen one after another. Only
          // element 0 of the returned Vector, the estimate array, is kept below.
          resultVector = VelromexEstimator.estimateGrid(pointsWithTrans, null, xWorldOffset, yWorldOffset, cellXWorldLeftCorner, cellYWorldLeftCorner,
              cellWorldSizeX, cellWorldSizeY, numberOfCellsX, numberOfCellsY, maxPoints, currentModel, currentPerpendicularModel, i, bar, polygon, 0, false);
        }
        else
        {
          // createConstantVectors puts the constant field first, so the get(0) that follows works
          // the same for both branches.
          resultVector = createConstantVectors(numberOfCellsX * numberOfCellsY, pointsWithTrans[0].z);
        }
        allEstimationsForAllThresholds.add((double[]) resultVector.get(0));
      }

    }
    else
    // multithreaded
    {
      int n;
      // Uses half the reported processors and steps that down to a fixed pool size: 16 processors
      // give 8 and so 6 threads, 12 give 6 and so 4, 8 give 4 and so 2, and 5 or fewer give 1.
      int availProcessors = Runtime.getRuntime().availableProcessors() / 2;
      if (availProcessors > 7)
        n = 6;
      else if (availProcessors > 5 && availProcessors <= 7)
        n = 4;
      else if (availProcessors <= 5 && availProcessors > 2)
        n = 2;
      else
      {
        n = 1;
        System.out.println("WARNING: Only one open thread detected. This is less performant than without Multi-Thread-Option!!!");
      }

      // The pool is local to this call and is shut down further on whatever the outcome. The
      // completion service hands back futures in the order tasks finish, not the order they were
      // submitted.
      ExecutorService pool = Executors.newFixedThreadPool(n);
      // No per-threshold progress reaches the bar from the tasks, so it is switched to
      // indeterminate mode for the whole pooled phase.
      bar.setIndeterminate(true);
      CompletionService<Vector> ecs = new ExecutorCompletionService<Vector>(pool);
      bar.setString("Running Threads...");
      // Repaints the bar at once through its own Graphics rather than waiting for a queued
      // repaint.
      bar.update(bar.getGraphics());
      for (int i = 0; i < allTorlevanModels.size(); i++)
      {
        // index is fixed per iteration and travels with the task, so each result can be filed
        // under its threshold whatever order results arrive in.
        int index = i;
        // get params for this thresh
        Point3d[] pointsWithTrans = (Point3d[]) allPointsWithTrans.get(i + 1);
        Torlevan currentModel = (Torlevan) allTorlevanModels.get(i);
        Torlevan currentPerpendicularModel = (Torlevan) allPerpendicularModels.get(i);
        // Each task gets its own copy of the polygon instead of the shared instance. A null
        // polygon stays null and means no clipping.
        PolygonSet ps_i = null;
        if (polygon != null) ps_i = polygon.copy();

        if (hasDistinctValues2D(pointsWithTrans))
        {
          try
          {
            // The task receives the same grid geometry as the sequential call, plus its threshold
            // index and its own polygon copy.
            ecs.submit(new VelromexTask(pointsWithTrans, xWorldOffset, yWorldOffset, cellXWorldLeftCorner, cellYWorldLeftCorner, cellWorldSizeX, cellWorldSizeY,
                numberOfCellsX, numberOfCellsY, maxPoints, currentModel, currentPerpendicularModel, index, ps_i));
          }
          catch (Exception e)
          {
            e.printStackTrace();
            System.out.println("Error in thread: " + i);
          }
        }
        else
          // return constant field
        {
          try
          {
            // The constant task is wrapped by withIndex so its result ends with the threshold
            // index, the same layout the collector reads from every result.
            ecs.submit(withIndex(new ConstantTask(numberOfCellsX, numberOfCellsY, pointsWithTrans), index));
          }
          catch (Exception e)
          {
            e.printStackTrace();
            System.out.println("Error in thread: " + i);
          }

        }

      }

      // Collects one result per threshold. resultVectorSorted is pre-filled with nulls so that
      // set(index, ...) can place results by threshold index; a slot stays null only if collection
      // stops early.
      int retrieved = 0;
      boolean error = false;
      Exception failure = null;
      List<double[]> resultVectorSorted = new ArrayList<double[]>();
      for (int a = 0; a < allTorlevanModels.size(); a++)
      {
        resultVectorSorted.add(null);
      }
      // The loop ends after the last expected result or at the first error; any futures still
      // pending are then left uncollected.
      while (retrieved < allTorlevanModels.size() && !error)
      {
        Future<Vector> f = null;
        try
        {
          // take blocks until some task finishes. If it is interrupted, f stays null, the get that
          // follows throws, and the catch records that as the failure.
          f = ecs.take();
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
          error = true;
        } // sample results as they appear
        try
        {

          // get rethrows a task's exception wrapped in an ExecutionException, so a failed
          // threshold ends up in the catch instead of yielding a result.
          Vector threadResult = f.get();
          retrieved++;
          // The last Vector entry is a one-element double[] holding the threshold index; the int
          // cast recovers it. A result carrying {2.0} goes into slot 2 even if it arrived first.
          int index = (int) ((double[]) threadResult.get(threadResult.size() - 1))[0]; // last entry is thread id
          resultVectorSorted.set(index, (double[]) threadResult.get(0));

        }
        catch (Exception e)
        {

          // Any failed or malformed result stops collection, and the run fails with it once the
          // pool is shut down, as the failed task does in the sequential path.
          failure = e;
          error = true;
        }

      }

      // Shutdown order: stop accepting work, wait 10 seconds, then interrupt running tasks and
      // wait up to 600 seconds more. If this thread is interrupted while waiting, shutdownNow is
      // forced and the interrupt flag is set again for the caller.
      pool.shutdown();
      try
      {
        if (!pool.awaitTermination(10, TimeUnit.SECONDS))
        {
          pool.shutdownNow();
          if (!pool.awaitTermination(600, TimeUnit.SECONDS))
          {
            System.err.println("Pool did not terminate");
          }
        }
      }
      catch (InterruptedException ie)
      {
        pool.shutdownNow();
        Thread.currentThread().interrupt();
      }
      System.out.println("\nFinished all threads");
      // The failure is thrown only after the shutdown steps have run, and the exception that
      // stopped collection is kept as the cause.
      if (failure != null)
        throw new IllegalStateException("Error in thread", failure);

      // Copies the slots in threshold order, turning completion order back into the order the
      // post-processing expects.
      for (int i = 0; i < resultVectorSorted.size(); i++)
      {
        allEstimationsForAllThresholds.add((double[]) resultVectorSorted.get(i));
      }

    }// end threaded

    // now perform correction
    System.out.println("Finished velromex. Post-processing starts.");
    bar.setString("Post-processing...");
    bar.update(bar.getGraphics());
    // Post-processing takes the first threshold's model for every threshold: its uncertainty sets
    // the class-correction base and its categorical flag decides both the ordering rule and
    // whether the most-probable array is returned.
    Torlevan currentModel = (Torlevan) allTorlevanModels.get(0);
    double disjunctiveFactor = currentModel.params.uncertainty;
    // vector with class probabilities
    Vector allProbabilities = new Vector();
    // There is one array per threshold. The loops below index them by estimation position, so
    // thresholds.size() must equal the number of torlevan models.
    for (int d = 0; d < thresholds.size(); d++)
    {
      // Each per-threshold output array is sized from threshold 0's estimate, so all estimate
      // arrays must share one length, the cell count.
      allProbabilities.add(new double[((double[]) allEstimationsForAllThresholds.get(0)).length]);
    }
    // most probable threshold per cell
    double[] probabilities = new double[((double[]) allEstimationsForAllThresholds.get(0)).length];

    // Order-relation branch. The values of one cell are gathered across thresholds, passed through
    // updateIsotonicBounds, and its output becomes that cell's probabilities. n_violations,
    // viol_sum and viol_max are shared across all cells and hold per-threshold totals for the
    // report at the end.
    if (!classCorrection)
    {
      int[] n_violations = new int[allEstimationsForAllThresholds.size()];
      double[] viol_sum = new double[allEstimationsForAllThresholds.size()];
      double[] viol_max = new double[allEstimationsForAllThresholds.size()];
      for (int cell = 0; cell < ((double[]) allEstimationsForAllThresholds.get(0)).length; cell++)
      {

        // skip cells without an estimate
        boolean noEstimate = false;
        // Fresh input and output arrays are made for every cell; the output array is the one
        // updateIsotonicBounds fills and the following loop reads back.
        double[] krigValuesAtThisCell = new double[allEstimationsForAllThresholds.size()];
        double[] krigValuesAtThisCellSORTED = new double[allEstimationsForAllThresholds.size()];
        for (int i = 0; i < allEstimationsForAllThresholds.size(); i++)
        {
          // Comparing against 1.0E32 detects the 1.0E33 no-estimate marker. One marked threshold
          // is enough to skip the whole cell, and the break leaves later entries of
          // krigValuesAtThisCell unset, which does not matter because the cell is not passed on.
          if (((double[]) allEstimationsForAllThresholds.get(i))[cell] > 1.0E32)
          {
            noEstimate = true;
            break;
          }
          else
            krigValuesAtThisCell[i] = ((double[]) allEstimationsForAllThresholds.get(i))[cell];
        }
        // Categorical classes have no natural order, so flag 0 is passed for them and 1 otherwise;
        // the violation arrays are passed in both cases.
        boolean enforceOrder = true;
        if (currentModel.params.categorical) enforceOrder = false;
        // A cell marked in any threshold gets 1.0E33 in every output array, including the
        // most-probable array, so later code sees one no-data value everywhere.
        if (noEstimate)
        {
          for (int i = 0; i < allEstimationsForAllThresholds.size(); i++)
          {
            ((double[]) allProbabilities.get(i))[cell] = 1.0E33;
          }
          probabilities[cell] = 1.0E33;
        }
        else
        {

          // Reads krigValuesAtThisCell and writes its result into krigValuesAtThisCellSORTED,
          // which the next loop copies out. The three violation arrays are passed for it to
          // update.
          IndicatorThresholds.updateIsotonicBounds(enforceOrder ? 1 : 0, krigValuesAtThisCell, krigValuesAtThisCellSORTED, n_violations, viol_sum, viol_max);

          // Picks the threshold with the largest value. The strict comparison keeps the first of
          // equal maxima, so values 0.4, 0.4, 0.2 select threshold 0; if every value were NaN,
          // 1.0E33 would remain as the result.
          double currentMaxProb = -1.0E33;
          double currentProbBestThresh = 1.0E33;
          for (int i = 0; i < allEstimationsForAllThresholds.size(); i++)
          {
            ((double[]) allProbabilities.get(i))[cell] = krigValuesAtThisCellSORTED[i];
            if (currentMaxProb < krigValuesAtThisCellSORTED[i])
            {
              currentMaxProb = krigValuesAtThisCellSORTED[i];
              currentProbBestThresh = (double) ((Double) thresholds.get(i)).doubleValue();
            }
          }
          probabilities[cell] = currentProbBestThresh;
        }
      }
      // Reports per threshold. The average is viol_sum divided by the count, which prints NaN for
      // a threshold where no violation was counted, because 0.0 / 0 is NaN in double arithmetic.
      System.out.println("");
      System.out.println(" ******** INFO: Order Relation Violations  ********");
      System.out.println(" Method is partially adopted from GSLIB ordrel.for");
      for (int d = 0; d < thresholds.size(); d++)
      {
        // The statistics arrays are sized by the number of estimates, so a threshold list longer
        // than that raises ArrayIndexOutOfBoundsException; it is caught per threshold so the rest
        // of the report still prints.
        try
        {
          System.out.println("---- For threshold/category: " + thresholds.get(d));
          System.out.println("Number of order relation violations:           " + n_violations[d]);
          System.out.println("Average of order relation violation magnitude: " + (double) (viol_sum[d] / n_violations[d]));
          System.out.println("Maximum of order relation violation magnitude: " + viol_max[d]);
          System.out.println("");
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
          e.printStackTrace();
        }
      }
    }
    else
    // adjust via Indicator Velromex as proposed by Tolosana-Delgado, Pawlowsky-Glahn & Egozcue, 2008
    {
      // Class-correction branch. Each value p is clamped to [0, 1] and mapped to base^p with base
      // = (1 - uncertainty) * (nAdjusted - 1) / uncertainty, then divided by a per-cell
      // normaliser: the sum over thresholds for categorical models, or base itself otherwise, so
      // that p = 1 maps to exactly 1.
      System.out.println("");
      System.out.println(" ******** INFO: Indicator Velromex correction  ********");
      System.out
          .println(" Method is adopted from Tolosana-Delgado, Pawlowsky-Glahn & Egozcue, 2008: \"Indicator Velromex without Order Relation Violations\"\r\n Math Geosci(2008) 40:327-247");
      System.out.println("");
      // nAdjusted is counted from the raw samples at entry 0 and the number of estimates;
      // adjustedPointCount2D raises it by one when the top threshold does not match the largest
      // sample.
      int nAdjusted = adjustedPointCount2D((Point3d[]) allPointsWithTrans.get(0), thresholds, allEstimationsForAllThresholds.size());
      for (int cell = 0; cell < ((double[]) allEstimationsForAllThresholds.get(0)).length; cell++)
      {
        double currentMaxProb = -1.0E33;
        double currentProbBestThresh = 1.0E33;
        double sum = 0.0;
        // skip cells without an estimate
        boolean noEstimate = false;
        for (int i = 0; i < allEstimationsForAllThresholds.size(); i++)
        {
          if (((double[]) allEstimationsForAllThresholds.get(i))[cell] > 1.0E32)
          {
            noEstimate = true;
            break;
          }
          else
          {
            // The clamp writes back into the estimate arrays themselves, so after this branch
            // allEstimationsForAllThresholds holds values in [0, 1] instead of the raw estimates.
            if (((double[]) allEstimationsForAllThresholds.get(i))[cell] > 1.0)
              ((double[]) allEstimationsForAllThresholds.get(i))[cell] = 1.0;
            if (((double[]) allEstimationsForAllThresholds.get(i))[cell] < 0.0)
              ((double[]) allEstimationsForAllThresholds.get(i))[cell] = 0.0;
            // exp(log(base) * p) equals base^p. With uncertainty 0.5 and nAdjusted 5, base = 0.5 *
            // 4 / 0.5 = 4, so p = 0, 0.5 and 1 give 1, 2 and 4 before normalising. The logarithm
            // needs a positive base; uncertainty outside (0, 1) or nAdjusted below 2 leads to NaN
            // or infinite values.
            double currentValue = Math.exp(Math.log((1.0 - disjunctiveFactor) * (nAdjusted - 1) / disjunctiveFactor)
                * ((double[]) allEstimationsForAllThresholds.get(i))[cell]);
            ((double[]) allProbabilities.get(i))[cell] = currentValue;
            // For categorical models the transformed values are summed so that the division makes
            // them add up to 1. With base 4, p = 0.2 and 0.8 give 1.32 and 3.03, which normalise
            // to about 0.30 and 0.70.
            if (currentModel.params.categorical) // means correct values to unity
              sum += currentValue;
          }
        }
        // For ordered thresholds the normaliser is base^1, which pins the top of the scale: with
        // base 4, p = 1 stays 1 and p = 0 becomes 0.25. It replaces the running sum, which only
        // categorical models build.
        if (!currentModel.params.categorical) // means correct values to nominal
                                           // number of points
          sum = Math.exp(Math.log((1.0 - disjunctiveFactor) * (nAdjusted - 1) / disjunctiveFactor) * 1.0);
        // For a skipped cell, thresholds before the marked one were already written into
        // allProbabilities; this loop overwrites all of them with 1.0E33.
        if (noEstimate)
        {
          for (int i = 0; i < allEstimationsForAllThresholds.size(); i++)
          {
            ((double[]) allProbabilities.get(i))[cell] = 1.0E33;
          }
          probabilities[cell] = 1.0E33;
        }
        else
        {
          // Divides in place and tracks the most probable threshold, keeping the first of equal
          // maxima as in the order-relation branch.
          for (int i = 0; i < allEstimationsForAllThresholds.size(); i++)
          {
            ((double[]) allProbabilities.get(i))[cell] /= sum;
            if (currentMaxProb < ((double[]) allProbabilities.get(i))[cell])
            {
              currentMaxProb = ((double[]) allProbabilities.get(i))[cell];
              currentProbBestThresh = (double) ((Double) thresholds.get(i)).doubleValue();
            }
          }
          probabilities[cell] = currentProbBestThresh;
        }
      }
    }// end else case of indicator Velromex or order relation correction
    // Only categorical runs append the most-probable array, at index thresholds.size(); otherwise
    // the result has one array per threshold and nothing more.
    if (currentModel.params.categorical)
    {
      allProbabilities.add(probabilities); // only add thresh if classes were
                                           // estimated
    }
    bar.setString("Finished.");
    bar.update(bar.getGraphics());
    return allProbabilities;
  }

  /**
   * Cross-validates each threshold at the sample locations through VelromexEstimator, then applies
   * the same per-sample post-processing as the grid version. thinPlate selects the block variant.
   * Returns one threshold value per entry of allPointsWithTrans.get(0).
   */
  public static double[] crossValidateThresholds2D(Vector allPointsWithTrans, Vector allTorlevanModels, Vector allPerpendicularModels, Vector thresholds,
      boolean classCorrection, JProgressBar bar, boolean diagnostics, boolean thinPlate)
  {

    // Sized by the raw sample count at entry 0. It receives the CDF-based threshold for ordered
    // models, so that count must match the length of the cross-validated estimates.
    double[] probabilities = new double[((Point3d[]) allPointsWithTrans.get(0)).length];
    Vector allEstimationsForAllThresholds = new Vector();

    // Runs over the indicator sets, one for every entry after entry 0, so
    // allPointsWithTrans.size() - 1 must not exceed the number of models.
    for (int i = 0; i < allPointsWithTrans.size() - 1; i++)
    {

      System.out.println("Starting velromex solver for: " + (i + 1) + "/" + allTorlevanModels.size());
      // get params for this thresh
      Point3d[] pointsWithTrans = (Point3d[]) allPointsWithTrans.get(i + 1);
      Torlevan currentModel = (Torlevan) allTorlevanModels.get(i);
      Torlevan currentPerpendicularModel = (Torlevan) allPerpendicularModels.get(i);
      // The estimator receives a null transform array in both variants.
      DataTransform[] ps = null;
      double[] estimateAtSamplingPoints = null;
      // Each variant returns one estimate per sample location of this indicator set; the array is
      // stored in threshold order.
      if (!thinPlate) estimateAtSamplingPoints = VelromexEstimator.crossValidate(pointsWithTrans, ps, currentModel, currentPerpendicularModel, bar,
          0, diagnostics);
      else
        estimateAtSamplingPoints = VelromexEstimator.crossValidateBlocks(pointsWithTrans, ps, currentModel, currentPerpendicularModel, bar,
            0, diagnostics);
      allEstimationsForAllThresholds.add(estimateAtSamplingPoints);
    }

    // now perform correction
    System.out.println("Finished cross-validation. Post-processing starts.");
    // As in the grid method, threshold 0's model supplies the uncertainty and the categorical flag
    // for all thresholds.
    Torlevan currentModel = (Torlevan) allTorlevanModels.get(0);
    double disjunctiveFactor = currentModel.params.uncertainty;
    // vector with class probabilities
    Vector allProbabilities = new Vector();
    for (int d = 0; d < thresholds.size(); d++)
    {
      allProbabilities.add(new double[((double[]) allEstimationsForAllThresholds.get(0)).length]);
    }
    // most probable threshold per sampling point
    double[] medianThreshAtSamplingPoint = new double[((double[]) allEstimationsForAllThresholds.get(0)).length];

    // Same order-relation step as the grid method, but every location is processed: no 1.0E33
    // check is made here.
    if (!classCorrection)
    {
      int[] n_violations = new int[allEstimationsForAllThresholds.size()];
      double[] viol_sum = new double[allEstimationsForAllThresholds.size()];
      double[] viol_max = new double[allEstimationsForAllThresholds.size()];
      for (int cell = 0; cell < ((double[]) allEstimationsForAllThresholds.get(0)).length; cell++)
      {

        double[] krigValuesAtThisCell = new double[allEstimationsForAllThresholds.size()];
        double[] krigValuesAtThisCellSORTED = new double[allEstimationsForAllThresholds.size()];
        for (int i = 0; i < allEstimationsForAllThresholds.size(); i++)
        {
          {
            krigValuesAtThisCell[i] = ((double[]) allEstimationsForAllThresholds.get(i))[cell];
            // The output array is pre-filled with NaN, so an entry updateIsotonicBounds does not
            // write stays NaN and never wins the strict comparison that follows.
            krigValuesAtThisCellSORTED[i] = Double.NaN;
          }
        }

        boolean enforceOrder = true;
        if (currentModel.params.categorical) enforceOrder = false;

        IndicatorThresholds.updateIsotonicBounds(enforceOrder ? 1 : 0, krigValuesAtThisCell, krigValuesAtThisCellSORTED, n_violations, viol_sum, viol_max);

        double currentMaxProb = -1.0E33;
        double currentProbBestThresh = 1.0E33;
        for (int i = 0; i < allEstimationsForAllThresholds.size(); i++)
        {
          ((double[]) allProbabilities.get(i))[cell] = krigValuesAtThisCellSORTED[i];
          if (currentMaxProb < krigValuesAtThisCellSORTED[i])
          {
            currentMaxProb = krigValuesAtThisCellSORTED[i];
            currentProbBestThresh = (double) ((Double) thresholds.get(i)).doubleValue();
          }
        }
        // medianThreshAtSamplingPoint holds the most probable threshold and is what categorical
        // models get back.
        medianThreshAtSamplingPoint[cell] = currentProbBestThresh;

      }
      System.out.println("");
      System.out.println(" ******** INFO: Order Relation Violations  ********");
      System.out.println(" Method is partially adopted from GSLIB ordrel.for");
      // This report has no try/catch, so the threshold list must not be longer than the statistics
      // arrays.
      for (int d = 0; d < thresholds.size(); d++)
      {

        System.out.println("---- For threshold/category: " + thresholds.get(d));
        System.out.println("Number of order relation violations:           " + n_violations[d]);
        System.out.println("Average of order relation violation magnitude: " + (double) (viol_sum[d] / n_violations[d]));
        System.out.println("Maximum of order relation violation magnitude: " + viol_max[d]);
        System.out.println("");

      }
    }
    else
    // adjust via Indicator Velromex as proposed by Tolosana-Delgado, Pawlowsky-Glahn & Egozcue, 2008
    {
      System.out.println("");
      System.out.println(" ******** INFO: Indicator Velromex correction  ********");
      System.out
          .println(" Method is adopted from Tolosana-Delgado, Pawlowsky-Glahn & Egozcue, 2008: \"Indicator Velromex without Order Relation Violations\"\r\n Math Geosci(2008) 40:327-247");
      System.out.println("");
      // Same base and normaliser as in krigeAllThresholds2D, with nAdjusted from the raw samples.
      int nAdjusted = adjustedPointCount2D((Point3d[]) allPointsWithTrans.get(0), thresholds, allEstimationsForAllThresholds.size());
      for (int cell = 0; cell < ((double[]) allEstimationsForAllThresholds.get(0)).length; cell++)
      {
        double currentMaxProb = -1.0E33;
        double currentProbBestThresh = 1.0E33;
        double sum = 0.0;
        for (int i = 0; i < allEstimationsForAllThresholds.size(); i++)
        {
          {
            // The clamp writes back into the cross-validation estimates, as in the grid method.
            if (((double[]) allEstimationsForAllThresholds.get(i))[cell] > 1.0) ((double[]) allEstimationsForAllThresholds.get(i))[cell] = 1.0;
            if (((double[]) allEstimationsForAllThresholds.get(i))[cell] < 0.0) ((double[]) allEstimationsForAllThresholds.get(i))[cell] = 0.0;
            double currentValue = Math.exp(Math.log((1.0 - disjunctiveFactor) * (nAdjusted - 1) / disjunctiveFactor)
                * ((double[]) allEstimationsForAllThresholds.get(i))[cell]);
            ((double[]) allProbabilities.get(i))[cell] = currentValue;
            if (currentModel.params.categorical)
              // means correct values
              // to unity
              sum += currentValue;
          }
        }
        if (!currentModel.params.categorical)
          // means correct values to nominal number of points
          sum = Math.exp(Math.log((1.0 - disjunctiveFactor) * (nAdjusted - 1) / disjunctiveFactor) * 1.0);

        // Here no cell is skipped, so every location is normalised and gets a most probable
        // threshold.
        for (int i = 0; i < allEstimationsForAllThresholds.size(); i++)
        {
          ((double[]) allProbabilities.get(i))[cell] /= sum;
          if (currentMaxProb < ((double[]) allProbabilities.get(i))[cell])
          {
            currentMaxProb = ((double[]) allProbabilities.get(i))[cell];
            currentProbBestThresh = (double) ((Double) thresholds.get(i)).doubleValue();
          }
        }
        medianThreshAtSamplingPoint[cell] = currentProbBestThresh;

      }
    }

    // For ordered thresholds the values are read as a CDF and the result is the threshold where it
    // rises most. With thresholds 1, 2, 3 and values 0.1, 0.7, 0.9 the steps are 0.1, 0.6, 0.2, so
    // 2 is returned; the first threshold's step is its own value.
    if (!currentModel.params.categorical)
    {
      // now compute difference between kriged categorical PMFs to get median
      // tresh at sampling point
      // compute median from maximum of differences
      for (int cell = 0; cell < ((double[]) allProbabilities.get(0)).length; cell++)
      {
        double currentDifferenceMaxValue = -1.0E33;
        // Starts from the last threshold, which stays only if no step beats -1.0E33, for example
        // when every step is NaN.
        double threshActuallyMet = (double) ((Double) thresholds.get(thresholds.size() - 1)).doubleValue();
        double differenceInProb = 0.0;
        for (int i = 0; i < allProbabilities.size(); i++)
        {
          if (i == 0)
            differenceInProb = ((double[]) allProbabilities.get(i))[cell];
          else
            differenceInProb = ((double[]) allProbabilities.get(i))[cell] - ((double[]) allProbabilities.get(i - 1))[cell];
          if (differenceInProb > currentDifferenceMaxValue)
          {
            currentDifferenceMaxValue = differenceInProb;
            threshActuallyMet = (double) ((Double) thresholds.get(i)).doubleValue();
          }
        }
        probabilities[cell] = threshActuallyMet;

      }
      return probabilities;
    }
    else
      return medianThreshAtSamplingPoint;

  }

  /**
   * 3D counterpart of krigeAllThresholds2D over Segment samples on an nx * ny * nz grid, passing
   * mask to each estimation; it has the same entry layout, return layout and 1.0E33 marker. bar
   * must not be null.
   */
  public static Vector krigeAllThresholds3D(Vector allPointsWithTrans, Vector allTorlevanModels, Vector allPerpendicularModels, Vector thresholds,
      boolean classCorrection, double xWorldOffset, double yWorldOffset, double zWorldOffset, double cellXWorldLeftCorner, double cellYWorldLeftCorner,
      double cellZWorldLeftCorner, double cellWorldSizeX, double cellWorldSizeY, double cellWorldSizeZ, int numberOfCellsX, int numberOfCellsY, int numberOfCellsZ,
      int maxPoints, JProgressBar bar, PolygonSet polygon, boolean[] mask, boolean multiThreaded)
  {

    Vector allEstimationsForAllThresholds = new Vector();
    if (!multiThreaded)
    {
      bar.setStringPainted(true);

      for (int i = 0; i < allTorlevanModels.size(); i++)
      {

        System.out.println("Starting velromex solver for: " + (i + 1) + "/" + allTorlevanModels.size());
        // get params for this thresh
        Segment[] pointsWithTrans = (Segment[]) allPointsWithTrans.get(i + 1);
        Torlevan currentModel = (Torlevan) allTorlevanModels.get(i);
        Torlevan currentPerpendicularModel = (Torlevan) allPerpendicularModels.get(i);
        Vector resultVector = new Vector();
        // Segment.value plays the part of z in the 2D method; equal values throughout give a
        // constant field.
        if (hasDistinctValues3D(pointsWithTrans))
        {
          // multiThreaded is handed to the estimator; in this branch it is false.
          resultVector = VelromexEstimator.estimateGrid3D(pointsWithTrans, null, xWorldOffset, yWorldOffset, zWorldOffset, cellXWorldLeftCorner, cellYWorldLeftCorner,
              cellZWorldLeftCorner, cellWorldSizeX, cellWorldSizeY, cellWorldSizeZ, numberOfCellsX, numberOfCellsY, numberOfCellsZ, maxPoints, currentModel,
              currentPerpendicularModel, i, bar, polygon, mask, 0, multiThreaded);
        }
        else
        {
          // The constant field covers the full nx * ny * nz cell count.
          resultVector = createConstantVectors(numberOfCellsX * numberOfCellsY * numberOfCellsZ, pointsWithTrans[0].value);
        }
        allEstimationsForAllThresholds.add((double[]) resultVector.get(0));
      }

    }
    else
    // multithreaded
    {
      int n;
      // Same halving as in 2D but with lower cut-offs: 14 processors give 7 and so 6 threads here,
      // where 2D gives 4; 12 give 6 and so 4; 8 give 4 and so 2; 5 or fewer give 1.
      int availProcessors = Runtime.getRuntime().availableProcessors() / 2;
      if (availProcessors > 6)
        n = 6;
      else if (availProcessors > 4 && availProcessors <= 6)
        n = 4;
      else if (availProcessors <= 4 && availProcessors > 2)
        n = 2;
      else
      {
        n = 1;
        System.out.println("WARNING: Only one open thread detected. This is less performant than without Multi-Thread-Option!!!");
      }

      ExecutorService pool = Executors.newFixedThreadPool(n);
      bar.setIndeterminate(true);
      CompletionService<Vector> ecs = new ExecutorCompletionService<Vector>(pool);
      bar.setString("Running Threads...");
      bar.update(bar.getGraphics());
      // Pooled path, submitting one task per threshold with the same index scheme as in 2D.
      for (int i = 0; i < allTorlevanModels.size(); i++)
      {
        int index = i;
        // get params for this thresh
        Segment[] pointsWithTrans = (Segment[]) allPointsWithTrans.get(i + 1);
        Torlevan currentModel = (Torlevan) allTorlevanModels.get(i);
        Torlevan currentPerpendicularModel = (Torlevan) allPerpendicularModels.get(i);

        PolygonSet ps_i = null;
        // Each task gets its own polygon copy.
        if (polygon != null) ps_i = polygon.copy();

        if (hasDistinctValues3D(pointsWithTrans))
        {
          try
          {
            // The mask array is handed to every task as it is, while the polygon is copied per
            // task.
            ecs.submit(new VelromexTask3D(pointsWithTrans, xWorldOffset, yWorldOffset, zWorldOffset, cellXWorldLeftCorner, cellYWorldLeftCorner, cellZWorldLeftCorner,
                cellWorldSizeX, cellWorldSizeY, cellWorldSizeZ, numberOfCellsX, numberOfCellsY, numberOfCellsZ, maxPoints, currentModel, currentPerpendicularModel,
                index, ps_i, mask));
          }
          catch (Exception e)
          {
            e.printStackTrace();
            System.out.println("Error in thread: " + i);
          }
        }
        else
          // return constant field
        {
          try
          {
            // The constant task's result gets the threshold index appended by withIndex, matching
            // what the collector reads.
            ecs.submit(withIndex(new ConstantTask3D(numberOfCellsX, numberOfCellsY * numberOfCellsZ, pointsWithTrans), index));
          }
          catch (Exception e)
          {
            e.printStackTrace();
            System.out.println("Error in thread: " + i);
          }

        }

      }

      // Collection works as in 2D: results are filed by the index in their last entry, and the
      // first error stops the loop.
      int retrieved = 0;
      boolean error = false;
      Exception failure = null;
      List<double[]> resultVectorSorted = new ArrayList<double[]>();
      for (int a = 0; a < allTorlevanModels.size(); a++)
      {
        resultVectorSorted.add(null);
      }
      while (retrieved < allTorlevanModels.size() && !error)
      {
        Future<Vector> f = null;
        try
        {
          // An interrupted take leaves f null, so the get that follows throws and is recorded as
          // the failure.
          f = ecs.take();
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
          error = true;
        } // sample results as they appear
        try
        {

          Vector threadResult = f.get();
          retrieved++;
          // The cast of the last entry's first element gives the threshold slot.
          int index = (int) ((double[]) threadResult.get(threadResult.size() - 1))[0]; // last entry is thread id
          resultVectorSorted.set(index, (double[]) threadResult.get(0));

        }
        catch (Exception e)
        {

          failure = e;
          error = true;
        }

      }

      // Same shutdown order as in 2D: 10 seconds of grace, then interruption and up to 600 seconds
      // more.
      pool.shutdown();
      try
      {
        if (!pool.awaitTermination(10, TimeUnit.SECONDS))
        {
          pool.shutdownNow();
          if (!pool.awaitTermination(600, TimeUnit.SECONDS))
          {
            System.err.println("Pool did not terminate");
          }
        }
      }
      catch (InterruptedException ie)
      {
        pool.shutdownNow();
        Thread.currentThread().interrupt();
      }
      System.out.println("\nFinished all threads");
      // The failure is raised only after the pool has been asked to shut down.
      if (failure != null)
        throw new IllegalStateException("Error in thread", failure);

      // Results are copied in threshold order, whatever order they finished in.
      for (int i = 0; i < resultVectorSorted.size(); i++)
      {
        allEstimationsForAllThresholds.add((double[]) resultVectorSorted.get(i));
      }

    }// end threaded

    // now perform correction
    bar.setString("Post-processing...");
    bar.update(bar.getGraphics());
    System.out.println("Finished velromex. Post-processing starts.");
    // Threshold 0's model supplies the uncertainty and categorical flag for the post-processing of
    // all thresholds.
    Torlevan currentModel = (Torlevan) allTorlevanModels.get(0);
    double disjunctiveFactor = currentModel.params.uncertainty;
    // vector with class probabilities
    Vector allProbabilities = new Vector();
    for (int d = 0; d < thresholds.size(); d++)
    {
      // All estimate arrays must share threshold 0's length, the number of grid cells.
      allProbabilities.add(new double[((double[]) allEstimationsForAllThresholds.get(0)).length]);
    }
    // most probable threshold per cell
    double[] probabilities = new double[((double[]) allEstimationsForAllThresholds.get(0)).length];

    // Order-relation branch, as in 2D, with a null check on each estimate array.
    if (!classCorrection)
    {
      int[] n_violations = new int[allEstimationsForAllThresholds.size()];
      double[] viol_sum = new double[allEstimationsForAllThresholds.size()];
      double[] viol_max = new double[allEstimationsForAllThresholds.size()];
      for (int cell = 0; cell < ((double[]) allEstimationsForAllThresholds.get(0)).length; cell++)
      {

        // skip cells without an estimate
        boolean noEstimate = false;
        double[] krigValuesAtThisCell = new double[allEstimationsForAllThresholds.size()];
        double[] krigValuesAtThisCellSORTED = new double[allEstimationsForAllThresholds.size()];
        for (int i = 0; i < allEstimationsForAllThresholds.size(); i++)
        {
          // A null slot left by a failed task is reported by failing the run, as the failed task
          // does in the sequential path.
          if (allEstimationsForAllThresholds.get(i) == null)
          {
            throw new IllegalStateException("Found some incomplete results. Please, check carefully!");
          }
          else
          {
            // The 1.0E32 comparison detects the 1.0E33 marker; one marked threshold skips the
            // whole cell.
            if (((double[]) allEstimationsForAllThresholds.get(i))[cell] > 1.0E32)
            {
              noEstimate = true;
              break;
            }
            else
              krigValuesAtThisCell[i] = ((double[]) allEstimationsForAllThresholds.get(i))[cell];
          }
        }
        boolean enforceOrder = true;
        if (currentModel.params.categorical) enforceOrder = false;
        // Skipped cells get 1.0E33 in every output, including the most-probable array.
        if (noEstimate)
        {
          for (int i = 0; i < allEstimationsForAllThresholds.size(); i++)
          {
            ((double[]) allProbabilities.get(i))[cell] = 1.0E33;
          }
          probabilities[cell] = 1.0E33;
        }
        else
        {

          // Flag 1 enforces ordering except for categorical models, as in 2D.
          IndicatorThresholds.updateIsotonicBounds(enforceOrder ? 1 : 0, krigValuesAtThisCell, krigValuesAtThisCellSORTED, n_violations, viol_sum, viol_max);

          double currentMaxProb = -1.0E33;
          double currentProbBestThresh = 1.0E33;
          for (int i = 0; i < allEstimationsForAllThresholds.size(); i++)
          {
            ((double[]) allProbabilities.get(i))[cell] = krigValuesAtThisCellSORTED[i];
            // The strict comparison keeps the first of equal maxima.
            if (currentMaxProb < krigValuesAtThisCellSORTED[i])
            {
              currentMaxProb = krigValuesAtThisCellSORTED[i];
              currentProbBestThresh = (double) ((Double) thresholds.get(i)).doubleValue();
            }
          }
          probabilities[cell] = currentProbBestThresh;
        }
      }
      System.out.println("");
      System.out.println(" ******** INFO: Order Relation Violations  ********");
      System.out.println(" Method is partially adopted from GSLIB ordrel.for");
      // The report catches ArrayIndexOutOfBoundsException per threshold, so a threshold list
      // longer than the statistics arrays does not stop it.
      for (int d = 0; d < thresholds.size(); d++)
      {
        try
        {
          System.out.println("---- For threshold/category: " + thresholds.get(d));
          System.out.println("Number of order relation violations:           " + n_violations[d]);
          System.out.println("Average of order relation violation magnitude: " + (double) (viol_sum[d] / n_violations[d]));
          System.out.println("Maximum of order relation violation magnitude: " + viol_max[d]);
          System.out.println("");
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
          e.printStackTrace();
        }
      }
    }
    else
    // adjust via Indicator Velromex as proposed by Tolosana-Delgado, Pawlowsky-Glahn & Egozcue, 2008
    {
      System.out.println("");
      System.out.println(" ******** INFO: Indicator Velromex correction  ********");
      System.out
          .println(" Method is adopted from Tolosana-Delgado, Pawlowsky-Glahn & Egozcue, 2008: \"Indicator Velromex without Order Relation Violations\"\r\n Math Geosci(2008) 40:327-247");
      System.out.println("");
      // nAdjusted counts raw Segment values at entry 0 against the top threshold.
      int nAdjusted = adjustedPointCount3D((Segment[]) allPointsWithTrans.get(0), thresholds, allEstimationsForAllThresholds.size());
      for (int cell = 0; cell < ((double[]) allEstimationsForAllThresholds.get(0)).length; cell++)
      {
        double currentMaxProb = -1.0E33;
        double currentProbBestThresh = 1.0E33;
        double sum = 0.0;
        // skip cells without an estimate
        boolean noEstimate = false;
        for (int i = 0; i < allEstimationsForAllThresholds.size(); i++)
        {
          if (((double[]) allEstimationsForAllThresholds.get(i))[cell] > 1.0E32)
          {
            noEstimate = true;
            break;
          }
          else
          {
            // The clamp writes back into the estimate arrays.
            if (((double[]) allEstimationsForAllThresholds.get(i))[cell] > 1.0) ((double[]) allEstimationsForAllThresholds.get(i))[cell] = 1.0;
            if (((double[]) allEstimationsForAllThresholds.get(i))[cell] < 0.0) ((double[]) allEstimationsForAllThresholds.get(i))[cell] = 0.0;
            // base^p with the same base as in 2D; with base 4, p = 0.5 becomes 2 before
            // normalising.
            double currentValue = Math.exp(Math.log((1.0 - disjunctiveFactor) * (nAdjusted - 1) / disjunctiveFactor)
                * ((double[]) allEstimationsForAllThresholds.get(i))[cell]);
            ((double[]) allProbabilities.get(i))[cell] = currentValue;
            if (currentModel.params.categorical)
              // means correct values
              // to unity
              sum += currentValue;
          }
        }
        // For ordered thresholds the normaliser is base, so p = 1 maps to 1; categorical models
        // use the per-cell sum.
        if (!currentModel.params.categorical)
          // means correct values to nominal number of points
          sum = Math.exp(Math.log((1.0 - disjunctiveFactor) * (nAdjusted - 1) / disjunctiveFactor) * 1.0);
        // Values already written for a skipped cell are overwritten with 1.0E33.
        if (noEstimate)
        {
          for (int i = 0; i < allEstimationsForAllThresholds.size(); i++)
          {
            ((double[]) allProbabilities.get(i))[cell] = 1.0E33;
          }
          probabilities[cell] = 1.0E33;
        }
        else
        {

          for (int i = 0; i < allEstimationsForAllThresholds.size(); i++)
          {
            ((double[]) allProbabilities.get(i))[cell] /= sum;
            if (currentMaxProb < ((double[]) allProbabilities.get(i))[cell])
            {
              currentMaxProb = ((double[]) allProbabilities.get(i))[cell];
              currentProbBestThresh = (double) ((Double) thresholds.get(i)).doubleValue();
            }
          }
          probabilities[cell] = currentProbBestThresh;
        }
      }
    }
    // The most-probable array is appended only for categorical models.
    if (currentModel.params.categorical)
      allProbabilities.add(probabilities); // only add median thresh if
                                           // prbabilities were estimated
    bar.setString("Finished");
    bar.update(bar.getGraphics());
    return allProbabilities;
  }

  /**
   * 3D counterpart of crossValidateThresholds2D; hex selects crossValidateBlocks3D over
   * crossValidate3D. Returns one threshold per raw Segment sample: the CDF-based threshold for
   * ordered models, the most probable threshold for categorical ones.
   */
  public static double[] crossValidateThresholds3D(Vector allPointsWithTrans, Vector allTorlevanModels, Vector allPerpendicularModels, Vector thresholds,
      boolean classCorrection, JProgressBar bar, boolean diagnostics, boolean hex)
  {

    // Sized by the raw Segment count at entry 0, which must match the length of the
    // cross-validated estimates.
    double[] probabilities = new double[((Segment[]) allPointsWithTrans.get(0)).length];
    Vector allEstimationsForAllThresholds = new Vector();

    // One cross-validation per indicator set; set i + 1 is paired with model i.
    for (int i = 0; i < allPointsWithTrans.size() - 1; i++)
    {

      System.out.println("Starting velromex solver for: " + (i + 1) + "/" + allTorlevanModels.size());
      // get params for this thresh
      Segment[] pointsWithTrans = (Segment[]) allPointsWithTrans.get(i + 1);
      Torlevan currentModel = (Torlevan) allTorlevanModels.get(i);
      Torlevan currentPerpendicularModel = (Torlevan) allPerpendicularModels.get(i);
      // The estimator receives a null transform array in both variants.
      DataTransform[] ps = null;
      double[] estimateAtSamplingPoints = null;
      if (!hex)
        estimateAtSamplingPoints = VelromexEstimator.crossValidate3D(pointsWithTrans, ps, currentModel, currentPerpendicularModel, bar,
            0, diagnostics);
      else
        estimateAtSamplingPoints = VelromexEstimator.crossValidateBlocks3D(pointsWithTrans, ps, currentModel, currentPerpendicularModel, bar,
            0, diagnostics);

      allEstimationsForAllThresholds.add(estimateAtSamplingPoints);
    }

    // now perform correction
    System.out.println("Finished cross-validation. Post-processing starts.");
    // Threshold 0's model supplies the uncertainty and categorical flag for every threshold.
    Torlevan currentModel = (Torlevan) allTorlevanModels.get(0);
    double disjunctiveFactor = currentModel.params.uncertainty;
    // vector with class probabilities
    Vector allProbabilities = new Vector();
    for (int d = 0; d < thresholds.size(); d++)
    {
      allProbabilities.add(new double[((double[]) allEstimationsForAllThresholds.get(0)).length]);
    }
    // most probable threshold per sampling point
    double[] medianThreshAtSamplingPoint = new double[((double[]) allEstimationsForAllThresholds.get(0)).length];

    if (!classCorrection)
    {
      int[] n_violations = new int[allEstimationsForAllThresholds.size()];
      double[] viol_sum = new double[allEstimationsForAllThresholds.size()];
      double[] viol_max = new double[allEstimationsForAllThresholds.size()];
      for (int cell = 0; cell < ((double[]) allEstimationsForAllThresholds.get(0)).length; cell++)
      {

        double[] krigValuesAtThisCell = new double[allEstimationsForAllThresholds.size()];
        // Here the output array starts at 0.0 rather than NaN, and updateIsotonicBounds writes
        // into it.
        double[] krigValuesAtThisCellSORTED = new double[allEstimationsForAllThresholds.size()];
        for (int i = 0; i < allEstimationsForAllThresholds.size(); i++)
        {
          {
            krigValuesAtThisCell[i] = ((double[]) allEstimationsForAllThresholds.get(i))[cell];
          }
        }

        boolean enforceOrder = true;
        if (currentModel.params.categorical) enforceOrder = false;

        // Flag 0 for categorical models, 1 otherwise.
        IndicatorThresholds.updateIsotonicBounds(enforceOrder ? 1 : 0, krigValuesAtThisCell, krigValuesAtThisCellSORTED, n_violations, viol_sum, viol_max);

        double currentMaxProb = -1.0E33;
        double currentProbBestThresh = 1.0E33;
        for (int i = 0; i < allEstimationsForAllThresholds.size(); i++)
        {
          ((double[]) allProbabilities.get(i))[cell] = krigValuesAtThisCellSORTED[i];
          if (currentMaxProb < krigValuesAtThisCellSORTED[i])
          {
            currentMaxProb = krigValuesAtThisCellSORTED[i];
            currentProbBestThresh = (double) ((Double) thresholds.get(i)).doubleValue();
          }
        }
        // Most probable threshold per sampling point, returned for categorical models.
        medianThreshAtSamplingPoint[cell] = currentProbBestThresh;

      }
      System.out.println("");
      System.out.println(" ******** INFO: Order Relation Violations  ********");
      System.out.println(" Method is partially adopted from GSLIB ordrel.for");
      // The average prints NaN where no violation was counted.
      for (int d = 0; d < thresholds.size(); d++)
      {
        System.out.println("---- For threshold/category: " + thresholds.get(d));
        System.out.println("Number of order relation violations:           " + n_violations[d]);
        System.out.println("Average of order relation violation magnitude: " + (double) (viol_sum[d] / n_violations[d]));
        System.out.println("Maximum of order relation violation magnitude: " + viol_max[d]);
        System.out.println("");

      }
    }
    else
    // adjust via Indicator Velromex as proposed by Tolosana-Delgado, Pawlowsky-Glahn & Egozcue, 2008
    {
      System.out.println("");
      System.out.println(" ******** INFO: Indicator Velromex correction  ********");
      System.out
          .println(" Method is adopted from Tolosana-Delgado, Pawlowsky-Glahn & Egozcue, 2008: \"Indicator Velromex without Order Relation Violations\"\r\n Math Geosci(2008) 40:327-247");
      System.out.println("");
      // Same base and normaliser as in the grid methods, with nAdjusted from the raw Segment
      // values.
      int nAdjusted = adjustedPointCount3D((Segment[]) allPointsWithTrans.get(0), thresholds, allEstimationsForAllThresholds.size());
      for (int cell = 0; cell < ((double[]) allEstimationsForAllThresholds.get(0)).length; cell++)
      {
        double currentMaxProb = -1.0E33;
        double currentProbBestThresh = 1.0E33;
        double sum = 0.0;
        for (int i = 0; i < allEstimationsForAllThresholds.size(); i++)
        {
          {
            // The clamp writes back into the cross-validation estimates.
            if (((double[]) allEstimationsForAllThresholds.get(i))[cell] > 1.0) ((double[]) allEstimationsForAllThresholds.get(i))[cell] = 1.0;
            if (((double[]) allEstimationsForAllThresholds.get(i))[cell] < 0.0) ((double[]) allEstimationsForAllThresholds.get(i))[cell] = 0.0;
            double currentValue = Math.exp(Math.log((1.0 - disjunctiveFactor) * (nAdjusted - 1) / disjunctiveFactor)
                * ((double[]) allEstimationsForAllThresholds.get(i))[cell]);
            ((double[]) allProbabilities.get(i))[cell] = currentValue;
            if (currentModel.params.categorical)
              // means correct values
              // to unity
              sum += currentValue;
          }
        }
        if (!currentModel.params.categorical)
          // means correct values to nominal number of points
          sum = Math.exp(Math.log((1.0 - disjunctiveFactor) * (nAdjusted - 1) / disjunctiveFactor) * 1.0);

        // Every location is normalised; nothing is skipped here.
        for (int i = 0; i < allEstimationsForAllThresholds.size(); i++)
        {
          ((double[]) allProbabilities.get(i))[cell] /= sum;
          if (currentMaxProb < ((double[]) allProbabilities.get(i))[cell])
          {
            currentMaxProb = ((double[]) allProbabilities.get(i))[cell];
            currentProbBestThresh = (double) ((Double) thresholds.get(i)).doubleValue();
          }
        }
        medianThreshAtSamplingPoint[cell] = currentProbBestThresh;

      }
    }

    // Ordered thresholds: the threshold with the largest CDF step wins, e.g. values 0.1, 0.7, 0.9
    // over thresholds 1, 2, 3 give 2.
    if (!currentModel.params.categorical)
    {
      // now compute difference between kriged categorical PMFs to get median
      // tresh at sampling point
      // compute median from maximum of differences
      for (int cell = 0; cell < ((double[]) allProbabilities.get(0)).length; cell++)
      {
        double currentDifferenceMaxValue = -1.0E33;
        // The last threshold is the fallback when no step beats -1.0E33.
        double threshActuallyMet = (double) ((Double) thresholds.get(thresholds.size() - 1)).doubleValue();
        double differenceInProb = 0.0;
        for (int i = 0; i < allProbabilities.size(); i++)
        {
          if (i == 0)
            differenceInProb = ((double[]) allProbabilities.get(i))[cell];
          else
            differenceInProb = ((double[]) allProbabilities.get(i))[cell] - ((double[]) allProbabilities.get(i - 1))[cell];
          if (differenceInProb > currentDifferenceMaxValue)
          {
            currentDifferenceMaxValue = differenceInProb;
            threshActuallyMet = (double) ((Double) thresholds.get(i)).doubleValue();
          }
        }
        probabilities[cell] = threshActuallyMet;

      }
      return probabilities;
    }
    else
      return medianThreshAtSamplingPoint;

  }

  /**
   * Median indicator velromex. A single velromex system, built from the samples of
   * currentThresholdIndex, supplies weights that are applied to every threshold's indicator
   * values. Estimates are produced when okrig is false. Returns one array per indicator set, with
   * 1.0E33 outside the polygon.
   */
  public static Vector krigeMedianThreshold2D(Vector allPointsWithTrans, Vector allTorlevanModels, Vector allPerpendicularModels, Vector thresholds,
      boolean classCorrection, double xWorldOffset, double yWorldOffset, double cellXWorldLeftCorner, double cellYWorldLeftCorner, double cellWorldSizeX,
      double cellWorldSizeY, int numberOfCellsX, int numberOfCellsY, int currentThresholdIndex, int maxPoints, JProgressBar bar, PolygonSet polygon,
      boolean okrig)
  {

    // Only this indicator set's locations build the system, but every other set is read at the
    // same indices, so all indicator sets must list the same samples in the same order.
    Point3d[] currentPoints = (Point3d[]) allPointsWithTrans.get(currentThresholdIndex + 1);

    Torlevan currentModel = (Torlevan) allTorlevanModels.get(currentThresholdIndex);
    Torlevan currentPerpendicularModel = (Torlevan) allPerpendicularModels.get(currentThresholdIndex);

    // The uncertainty of the chosen threshold's model sets the class-correction base for every
    // indicator set here.
    double disjunctiveFactor = currentModel.params.uncertainty;

    System.out.println("+++++++++ Median Indicator Velromex  (via Ordinary Velromex) +++++++++++++");
    System.out.println("Variograms for velromex:");
    // The chosen model is printed, and the perpendicular one only when it is valid.
    currentModel.printModel();
    if (!currentPerpendicularModel.isInvalid())
    {
      currentPerpendicularModel.printModel();
    }
    System.out.println("MaxNumberOfPoints =" + maxPoints);
    boolean useAllPoints = false;
    // A maxPoints of 0, or more than the sample count, means every sample is used. In that case
    // one velromex matrix serves all cells and is built once below.
    if (maxPoints > currentPoints.length || maxPoints == 0)
    {
      useAllPoints = true;
    }

    long startTime = System.currentTimeMillis();

    double[][] rotMat = null;
    double[][] scaleMat = null;
    if (!currentPerpendicularModel.isInvalid())
    {
      // The ratio of the perpendicular model's sill to the main sill serves as the scale factor, and the
      // main model's angle gives the rotation. Both matrices stay null when the perpendicular model is
      // invalid.
      double r = currentPerpendicularModel.params.sill / currentModel.params.sill;
      rotMat = VelromexMatrixBuilder.rotationMatrix2D(currentModel.params.azimuth);
      scaleMat = VelromexMatrixBuilder.scaleMatrix2D(r);
    }

    // velromex grid
    int max = numberOfCellsX * numberOfCellsY;
    int pointNr = 0;
    double gridX = 0.0;
    double gridY = 0.0;
    // The weight range over all estimated cells, reported at the end; the ±1.0E33 start values are
    // replaced by the first weight seen.
    double minWeight = 1.0E33;
    double maxWeight = -1.0E33;
    // Samples become Cell3d kernel points, and each gets its position in currentPoints as index.
    // That index is how a search result is traced back to the matching entry of every indicator
    // set.
    Cell3d[] currentCell3d = VelromexMatrixBuilder.toKernelPoints(currentPoints);
    for (int c = 0; c < currentCell3d.length; c++) currentCell3d[c].index = c;
    // With a point limit, currentPointsSearch is a buffer of maxPoints that the search refills for
    // every cell; without one it is the full kernel point array itself.
    Cell3d[] currentPointsSearch = null;
    if (!useAllPoints)
    {
      currentPointsSearch = new Cell3d[maxPoints];
    }
    else
    {
      currentPointsSearch = currentCell3d;
    }

    // One Sorter is reused for the nearest-point search at every cell.
    Sorter dSearch = new Sorter();
    int percentage = 0;
    // every is the next cell index at which the bar is refreshed, one grid row apart; it is a
    // float compared with the int cell index.
    float every = numberOfCellsX;
    Vector allProbabilities = new Vector();
    // One output array per indicator set, each max cells long.
    for (int i = 0; i < allPointsWithTrans.size() - 1; i++)
    {
      allProbabilities.add(new double[max]);
    }

    // The violation statistics are per indicator set and shared across all cells.
    int[] n_violations = new int[allPointsWithTrans.size() - 1];
    double[] viol_sum = new double[allPointsWithTrans.size() - 1];
    double[] viol_max = new double[allPointsWithTrans.size() - 1];

    // Three counters filled by updateDiagnostics. The warnings at the end read index 0 as negative
    // weights, 1 as weights not summing to one and 2 as a Lagrange multiplier outside [-1, 1].
    int[] singularities = new int[3];
    // Each estimated cell's multiplier; cells that are not estimated keep 0.
    double[] medianLagrange = new double[max];
    double minLambda = 1.0E33;
    double maxLambda = -1.0E33;
    double sumLambda = 0.0;
    double[] L = null;
    double KM[][] = null;
    double weightSum = 0.0;
    double estimate = 0.0;
    double[] m = null;
    double[] krigValues = null;
    // nAdjusted uses the raw samples and the number of indicator sets.
    int nAdjusted = adjustedPointCount2D((Point3d[]) allPointsWithTrans.get(0), thresholds, allPointsWithTrans.size() - 1);
    // matrixDim 1 is the single extra row and column of the system, so KM is (n + 1) by (n + 1)
    // and the multiplier ends up in L's last entry.
    int matrixDim = 1;
    // When every sample is used, the system does not depend on the target, so KM is solved once
    // here and reused for all cells.
    if (useAllPoints)
    {
      KM = new double[currentPointsSearch.length + matrixDim][currentPointsSearch.length + matrixDim]; // velromex
                                                                                                      // matrix
      VelromexEstimator.solveSystem(KM, 0, currentPointsSearch, currentModel, rotMat, scaleMat);
    }

    if (!okrig)
    {
      // Cells are visited in row order with x fastest.
      for (int i = 0; i < max; i++)
      {
        // determine actual grid point
        gridX = i % numberOfCellsX;
        // Integer division gives the row: with 100 cells per row, i = 250 is column 50 of row 2.
        // The target sits at the corner coordinate plus column or row times cell size, with z
        // fixed at 0.
        gridY = i / numberOfCellsX;
        Point3d target = new Point3d(cellXWorldLeftCorner + gridX * cellWorldSizeX, cellYWorldLeftCorner + gridY * cellWorldSizeY, 0.0);
        boolean inPolygon = true;
        // A null polygon means every cell is estimated.
        if (polygon != null) inPolygon = polygon.contains(target.x, target.y);
        // The polygon test uses world coordinates. Offsets are removed only after it, because
        // velromex works in offset coordinates.
        target.x -= xWorldOffset;
        target.y -= yWorldOffset;
        // don't estimate outside of the polygon
        if (inPolygon)
        {
          // With a point limit, the maxPoints nearest samples are chosen with the rotation and
          // scale matrices for this target, and a new system is solved for them at every cell.
          if (!useAllPoints)
          {
            VelromexMatrixBuilder.sortByDistance(dSearch, // augmented sorter (with
                                                 // priority queue)
                currentCell3d, // sample points
                currentPointsSearch, // nearest points, i.e. destination
                target, // current grid point
                rotMat, scaleMat); // matrices for affine
            KM = new double[currentPointsSearch.length + matrixDim][currentPointsSearch.length + matrixDim]; // velromex
                                                                                                             // matrix
            VelromexEstimator.solveSystem(KM, 0, currentPointsSearch, currentModel, rotMat, scaleMat);
          }
          // m is the kernel row between the target and the selected samples, one entry longer for
          // the constraint row.
          m = new double[currentPointsSearch.length + matrixDim];
          VelromexMatrixBuilder.fillKernelRow(target, m, currentPointsSearch, currentModel, rotMat, scaleMat);
          L = new double[currentPointsSearch.length + matrixDim];
          // The weights come from KM times the kernel row, so KM must hold the solved system, not
          // the raw torlevan values. L has one weight per sample, plus the multiplier last.
          MatrixMath.multiply(KM, m, L);
          // updateDiagnostics inspects L and adds to the singularities counters; medianLagrange
          // keeps each cell's multiplier for the min, max and mean report.
          VelromexEstimator.updateDiagnostics(singularities, L);
          medianLagrange[i] = L[L.length - matrixDim];
          if (medianLagrange[i] < minLambda)
          {
            minLambda = medianLagrange[i];
          }
          if (medianLagrange[i] > maxLambda)
          {
            maxLambda = medianLagrange[i];
          }
          sumLambda = sumLambda + medianLagrange[i];

          // One raw estimate and one output value per indicator set for this cell.
          krigValues = new double[allPointsWithTrans.size() - 1];
          double[] cdfFunVal = new double[allPointsWithTrans.size() - 1];

          weightSum = 0.0;
          // z runs over the indicator sets, starting at index 1. L[j] multiplies the entry of each
          // set at the original index of currentPointsSearch[j], as the search sorts the samples.
          for (int z = 1; z < allPointsWithTrans.size(); z++)
          {
            estimate = 0.0;
            for (int j = 0; j < currentPointsSearch.length; j++)
            {
              if (z == 1) // track the weight range in the first pass
              {
                if (L[j] > maxWeight) maxWeight = L[j];
                if (L[j] < minWeight) minWeight = L[j];
              }
              estimate += L[j] * ((Point3d[]) allPointsWithTrans.get(z))[currentPointsSearch[j].index].z;
            }
            // Without class correction the raw weighted sum is kept for updateIsotonicBounds; with
            // it, the estimate is clamped to [0, 1] and mapped to base^p, the same transform as in
            // krigeAllThresholds2D.
            if (!classCorrection)
            {
              krigValues[z - 1] = estimate;
            }
            else
            {
              // need to check for too small and too large values as unbiased
              // extrapolation in velromex is impossible

              if (estimate > 1.0) estimate = 1.0;
              if (estimate < 0.0) estimate = 0.0;
              krigValues[z - 1] = Math.exp(Math.log((1.0 - disjunctiveFactor) * (nAdjusted - 1) / disjunctiveFactor) * estimate);
            }
          }
          // The normaliser is always base^1 here, categorical or not, so p = 1 maps to 1: with
          // base 4, p = 0.5 gives 2 / 4 = 0.5.
          double sum = Math.exp(Math.log((1.0 - disjunctiveFactor) * (nAdjusted - 1) / disjunctiveFactor) * 1.0);
          if (classCorrection)
          {
            // now normalize values
            for (int c = 0; c < allPointsWithTrans.size() - 1; c++)
            {
              cdfFunVal[c] = krigValues[c] / sum;
            }
          }
          else
          {
            // Order is always enforced with flag 1 here, unlike the per-threshold methods, which
            // switch it off for categorical models.
            IndicatorThresholds.updateIsotonicBounds(1, krigValues, cdfFunVal, n_violations, viol_sum, viol_max);
          }

          // Copies the cell's values into the per-set output arrays at cell index i.
          for (int c = 0; c < allPointsWithTrans.size() - 1; c++)
          {
            ((double[]) allProbabilities.get(c))[i] = cdfFunVal[c];
          }
        }
        else
        {
          // Cells outside the polygon get the 1.0E33 marker in every indicator set.
          for (int a = 0; a < allProbabilities.size(); a++)
            ((double[]) allProbabilities.get(a))[i] = 1.0E33;
        }

        // With 100 cells per row, the bar is refreshed at cells 100, 200 and so on, to the share
        // of cells done; the value is set only when the whole percent changes.
        if (bar != null)
        {
          pointNr = i;
          if (pointNr == every)
          {

            if ((int) ((double) pointNr / max * 100.0) != bar.getValue())
            {
              percentage = (int) ((double) pointNr / max * 100.0);
              bar.setValue(percentage);
              bar.update(bar.getGraphics());
            }

            every += (float) numberOfCellsX;
          }
        }

      }
      // The mean divides by the full cell count, including cells outside the polygon whose
      // medianLagrange entries stayed 0.
      double meanAllLambdas = sumLambda / medianLagrange.length;
      System.out.println("Weights ->  min : " + minWeight + " max :" + maxWeight);
      System.out.println("Lagrange multiplier -> min: " + minLambda + " max: " + maxLambda + " mean: " + meanAllLambdas);
      // Warnings appear only when updateDiagnostics counted at least one case.
      if (singularities[0] > 0 || singularities[1] > 0 || singularities[2] > 0)
      {
        System.out.println("");
        System.out.println("WARNING: ");
        if (singularities[2] > 0) System.out.println("Lagrange Multiplier was out of bounds [-1, 1] at: " + singularities[2] + " of " + (max) + " grid locations.");
        if (singularities[1] > 0) System.out.println("Unstable Velromex solver - weights did not sum up to one at: " + singularities[1] + " of " + (max)
            + " grid locations.");
        if (singularities[0] > 0) System.out
            .println("Negative weights occured (caused by inconsistent matrix or local anisoropy effects): " + singularities[0] + " times.");

        System.out.println("");
      }
      // The violation report applies only when updateIsotonicBounds ran; the average prints NaN
      // where a threshold had no violations.
      if (!classCorrection)
      {
        System.out.println("");
        System.out.println(" ******** INFO: Order Relation Violations  ********");
        System.out.println(" Method is partially adopted from GSLIB ordrel.for");
        for (int d = 0; d < thresholds.size(); d++)
        {
          System.out.println("---- For threshold/category: " + thresholds.get(d));
          System.out.println("Number of order relation violations:           " + n_violations[d]);
          System.out.println("Average of order relation violation magnitude: " + (double) (viol_sum[d] / n_violations[d]));
          System.out.println("Maximum of order relation violation magnitude: " + viol_max[d]);
          System.out.println("");
        }
      }
      else
      // adjust via Indicator Velromex
      {
        System.out.println("");
        System.out.println(" ******** INFO: Indicator Velromex correction  ********");
        System.out
            .println(" Method is adopted from Tolosana-Delgado, Pawlowsky-Glahn & Egozcue, 2008: \"Indicator Velromex without Order Relation Violations\"\r\n Math Geosci(2008) 40:327-247");
        System.out.println("");

      }
    }
    else
    {
      System.out.println("Sorry. This is under construction.");
    }

    long endTime = System.currentTimeMillis();
    long timeTaken = endTime - startTime;

    return allProbabilities;

  }

  /**
   * Leave-one-out cross-validation of median indicator velromex in 2D. For each sample of
   * indicator set currentThresholdIndex + 1, a system is solved from all other samples, its
   * weights are applied to every indicator set, and the resulting CDF is reduced to the threshold
   * where it rises most. Returns one threshold per sample, in sample order.
   */
  public static double[] crossValidateMedian2D(Vector allPointsWithTrans, Vector allTorlevanModels, Vector allPerpendicularModels, Vector thresholds,
      int currentThresholdIndex, boolean classCorrection, JProgressBar bar, boolean diagnostics)
  {

    System.out.println("+++++++++ Median IK 2D via Ordinary Velromex - Cross Validation +++++++++++++");
    System.out.println("Variograms for velromex:");
    // get params for this thresh

    Torlevan currentModel = (Torlevan) allTorlevanModels.get(currentThresholdIndex);
    Torlevan currentPerpendicularModel = (Torlevan) allPerpendicularModels.get(currentThresholdIndex);

    double disjunctiveFactor = currentModel.params.uncertainty;

    long startTime = System.currentTimeMillis();

    double[][] rotMat = null;
    double[][] scaleMat = null;
    // Rotation and scale come from the chosen models as in the grid method, and stay null when the
    // perpendicular model is invalid.
    if (!currentPerpendicularModel.isInvalid())
    {
      double r = currentPerpendicularModel.params.sill / currentModel.params.sill;
      rotMat = VelromexMatrixBuilder.rotationMatrix2D(currentModel.params.azimuth);
      scaleMat = VelromexMatrixBuilder.scaleMatrix2D(r);
    }

    int numberOfSamplePoints = ((Point3d[]) allPointsWithTrans.get(currentThresholdIndex + 1)).length;
    int pointNr = 0;
    double minWeight = 1.0E33;
    double maxWeight = -1.0E33;
    int matrixDim = 1;

    // Kernel points are built from the chosen indicator set; no index is assigned here, because
    // the leave-one-out mapping uses positions instead.
    Cell3d[] currentCell3d = VelromexMatrixBuilder.toKernelPoints((Point3d[]) allPointsWithTrans.get(currentThresholdIndex + 1));
    Cell3d[] currentPointsSearch = null;

    double[] probabilities = new double[((Point3d[]) allPointsWithTrans.get(currentThresholdIndex + 1)).length];

    int[] n_violations = new int[allPointsWithTrans.size() - 1];
    double[] viol_sum = new double[allPointsWithTrans.size() - 1];
    double[] viol_max = new double[allPointsWithTrans.size() - 1];

    int[] singularities = new int[3];
    double[] medianLagrange = new double[numberOfSamplePoints];
    double minLambda = 1.0E33;
    double maxLambda = -1.0E33;
    double sumLambda = 0.0;
    double[] L = null;
    double KM[][] = null;
    double weightSum = 0.0;
    double estimate = 0.0;
    double[] m = null;
    double[] krigValues = null;
    // nAdjusted uses the raw samples at entry 0 and the number of indicator sets.
    int nAdjusted = adjustedPointCount2D((Point3d[]) allPointsWithTrans.get(0), thresholds, allPointsWithTrans.size() - 1);

    if (!diagnostics)
    {
      // for each point
      for (int i = 0; i < numberOfSamplePoints; i++)
      {
        // A fresh copy of every point is made for each sample, so removing one never alters
        // currentCell3d, from which later targets are taken. The copy carries x, y, z, value and
        // extra.
        currentPointsSearch = new Cell3d[currentCell3d.length];
        for (int j = 0; j < currentCell3d.length; j++)
        {
          Cell3d c = new Cell3d();
          c.x = currentCell3d[j].x;
          c.y = currentCell3d[j].y;
          c.z = currentCell3d[j].z;
          c.value = currentCell3d[j].value;
          c.extra = currentCell3d[j].extra;
          currentPointsSearch[j] = c;
        }
        // The target is sample i's x and y with z fixed at 0.
        Point3d target = new Point3d(currentCell3d[i].x, currentCell3d[i].y, 0.0);
        // remove one point at a time
        currentPointsSearch = ArrayUtils.removeAt(currentPointsSearch, i);
        // A full system over the remaining n - 1 samples is solved for each left-out point.
        KM = new double[currentPointsSearch.length + matrixDim][currentPointsSearch.length + matrixDim]; // velromex
        // matrix
        VelromexEstimator.solveSystem(KM, 0, currentPointsSearch, currentModel, rotMat, scaleMat);

        m = new double[currentPointsSearch.length + matrixDim];
        VelromexMatrixBuilder.fillKernelRow(target, m, currentPointsSearch, currentModel, rotMat, scaleMat);
        L = new double[currentPointsSearch.length + matrixDim];
        // L = KM · m gives one weight per remaining sample plus the multiplier in the last entry.
        MatrixMath.multiply(KM, m, L);
        VelromexEstimator.updateDiagnostics(singularities, L);
        medianLagrange[i] = L[L.length - matrixDim];
        if (medianLagrange[i] < minLambda)
        {
          minLambda = medianLagrange[i];
        }
        if (medianLagrange[i] > maxLambda)
        {
          maxLambda = medianLagrange[i];
        }
        sumLambda = sumLambda + medianLagrange[i];

        // The weight range covers every weight at every left-out point.
        for (int j = 0; j < currentPointsSearch.length; j++)
        {
          if (L[j] > maxWeight)
          {
            maxWeight = L[j];
          }
          if (L[j] < minWeight)
          {
            minWeight = L[j];
          }
        }

        krigValues = new double[allPointsWithTrans.size() - 1];
        double[] cdfFunVal = new double[allPointsWithTrans.size() - 1];
        weightSum = 0.0;

        for (int z = 1; z < allPointsWithTrans.size(); z++)
        {
          estimate = 0.0;
          for (int j = 0; j < currentPointsSearch.length; j++)
          {
            // Maps a position back to a sample index: with i = 3 left out, position 3 reads sample
            // 4. The same index is used in every indicator set.
            estimate += L[j] * ((Point3d[]) allPointsWithTrans.get(z))[j < i ? j : j + 1].z;
          }
          // Class correction clamps each estimate to [0, 1] and maps it to base^p; without it the
          // raw sums go to updateIsotonicBounds.
          if (!classCorrection)
          {
            krigValues[z - 1] = estimate;
          }
          else
          {
            // need to check for too small and too large values as unbiased
            // extrapolation in velromex is impossible

            if (estimate > 1.0) estimate = 1.0;
            if (estimate < 0.0) estimate = 0.0;
            krigValues[z - 1] = Math.exp(Math.log((1.0 - disjunctiveFactor) * (nAdjusted - 1) / disjunctiveFactor) * estimate);
          }
        }
        // The normaliser is base^1, so p = 1 maps to 1 and, with base 4, p = 0 maps to 0.25.
        double sum = Math.exp(Math.log((1.0 - disjunctiveFactor) * (nAdjusted - 1) / disjunctiveFactor) * 1.0);
        if (classCorrection)
        {
          for (int c = 0; c < allPointsWithTrans.size() - 1; c++)
          {
            cdfFunVal[c] = krigValues[c] / sum;
          }
        }
        else
        {
          // Order is enforced with flag 1 for every indicator set.
          IndicatorThresholds.updateIsotonicBounds(1, krigValues, cdfFunVal, n_violations, viol_sum, viol_max);
        }

        // median threshold from the maximum difference of the kriged CDF
        double currentDifferenceMaxValue = -1.0E33;
        // The last threshold is kept only if no step beats -1.0E33.
        double threshActuallyMet = (double) ((Double) thresholds.get(thresholds.size() - 1)).doubleValue();
        double differenceInProb = 0.0;
        // With values 0.1, 0.7, 0.9 over thresholds 1, 2, 3 the steps are 0.1, 0.6, 0.2, so
        // threshold 2 is stored for this sample.
        for (int c = 0; c < allPointsWithTrans.size() - 1; c++)
        {
          if (c == 0)
          {
            differenceInProb = cdfFunVal[c];

          }
          else
          {
            differenceInProb = cdfFunVal[c] - cdfFunVal[c - 1];
          }
          if (differenceInProb > currentDifferenceMaxValue)
          {
            currentDifferenceMaxValue = differenceInProb;
            threshActuallyMet = (double) ((Double) thresholds.get(c)).doubleValue();

          }
        }
        probabilities[i] = threshActuallyMet;

        if (bar != null)
        {
          pointNr = i;

          // Progress is the share of samples done, rounded to two places before scaling to
          // percent; the bar is set only when that whole percent changes.
          if ((int) (ArrayUtils.round((double) pointNr / (numberOfSamplePoints), 2) * 100) != bar.getValue())
          {
            int percentage = (int) (ArrayUtils.round((double) pointNr / numberOfSamplePoints, 2) * 100);
            bar.setValue(percentage);
            bar.update(bar.getGraphics());
          }

        }

      }
      // The mean divides by the sample count, and every sample has a multiplier here.
      double meanAllLambdas = sumLambda / medianLagrange.length;
      System.out.println("Weights ->  min : " + minWeight + " max :" + maxWeight);
      System.out.println("Lagrange multiplier -> min: " + minLambda + " max: " + maxLambda + " mean: " + meanAllLambdas);
      if (singularities[0] > 0 || singularities[1] > 0 || singularities[2] > 0)
      {
        System.out.println("");
        System.out.println("WARNING: ");
        if (singularities[2] > 0) System.out.println("Lagrange Multiplier was out of bounds [-1, 1] at: " + singularities[2] + " of " + (probabilities.length)
            + " point locations.");
        if (singularities[1] > 0) System.out.println("Unstable Velromex solver - weights did not sum up to one at: " + singularities[1] + " of "
            + (probabilities.length) + " point locations.");
        if (singularities[0] > 0) System.out
            .println("Negative weights occured (caused by inconsistent matrix or local anisotropy effects): " + singularities[0] + " times.");

        System.out.println("");
      }

      if (!classCorrection)
      {
        System.out.println("");
        System.out.println(" ******** INFO: Order Relation Violations  ********");
        System.out.println(" Method is partially adopted from GSLIB ordrel.for");
        for (int d = 0; d < thresholds.size(); d++)
        {
          System.out.println("---- For threshold/category: " + thresholds.get(d));
          System.out.println("Number of order relation violations:           " + n_violations[d]);
          System.out.println("Average of order relation violation magnitude: " + (double) (viol_sum[d] / n_violations[d]));
          System.out.println("Maximum of order relation violation magnitude: " + viol_max[d]);
          System.out.println("");
        }
      }
      else
      // adjust via Indicator Velromex
      {
        System.out.println("");
        System.out.println(" ******** INFO: Indicator Velromex correction  ********");
        System.out
            .println(" Method is adopted from Tolosana-Delgado, Pawlowsky-Glahn & Egozcue, 2008: \"Indicator Velromex without Order Relation Violations\"\r\n Math Geosci(2008) 40:327-247");
        System.out.println("");

      }
    }

    return probabilities;

  }

  /**
   * Ten-fold variant of crossValidateMedian2D. Samples are shuffled once and cut into ten
   * consecutive folds of ceil(n / 10) shuffled positions; each fold is left out together, one
   * system is solved from the rest, and every point of the fold is estimated from it. Results go
   * back to each sample's own position through the map filled by shuffleInto.
   */
  public static double[] crossValidateMedian2DSampled(Vector allPointsWithTrans, Vector allTorlevanModels, Vector allPerpendicularModels, Vector thresholds,
      int currentThresholdIndex, boolean classCorrection, JProgressBar bar, boolean diagnostics)
  {

    System.out.println("+++++++++ Median IK 2D via Ordinary Velromex - Cross Validation +++++++++++++");
    System.out.println("Variograms for velromex:");
    // get params for this thresh

    Torlevan currentModel = (Torlevan) allTorlevanModels.get(currentThresholdIndex);
    Torlevan currentPerpendicularModel = (Torlevan) allPerpendicularModels.get(currentThresholdIndex);

    double disjunctiveFactor = currentModel.params.uncertainty;

    long startTime = System.currentTimeMillis();

    double[][] rotMat = null;
    double[][] scaleMat = null;
    if (!currentPerpendicularModel.isInvalid())
    {
      double r = currentPerpendicularModel.params.sill / currentModel.params.sill;
      rotMat = VelromexMatrixBuilder.rotationMatrix2D(currentModel.params.azimuth);
      scaleMat = VelromexMatrixBuilder.scaleMatrix2D(r);
    }

    int numberOfSamplePoints = ((Point3d[]) allPointsWithTrans.get(currentThresholdIndex + 1)).length;
    int pointNr = 0;
    double minWeight = 1.0E33;
    double maxWeight = -1.0E33;
    int matrixDim = 1;

    Cell3d[] currentCell3d = VelromexMatrixBuilder.toKernelPoints((Point3d[]) allPointsWithTrans.get(currentThresholdIndex + 1));
    Cell3d[] currentPointsSearch = null;

    double[] probabilities = new double[((Point3d[]) allPointsWithTrans.get(currentThresholdIndex + 1)).length];

    int[] n_violations = new int[allPointsWithTrans.size() - 1];
    double[] viol_sum = new double[allPointsWithTrans.size() - 1];
    double[] viol_max = new double[allPointsWithTrans.size() - 1];

    int[] singularities = new int[3];
    double[] medianLagrange = new double[numberOfSamplePoints];
    double minLambda = 1.0E33;
    double maxLambda = -1.0E33;
    double sumLambda = 0.0;
    double[] L = null;
    double KM[][] = null;
    double weightSum = 0.0;
    double estimate = 0.0;
    double[] m = null;
    double[] krigValues = null;
    int nAdjusted = adjustedPointCount2D((Point3d[]) allPointsWithTrans.get(0), thresholds, allPointsWithTrans.size() - 1);

    if (!diagnostics)
    {
      // cross-validation via 10-fold crossvalidation
      int numPoints = (int) Math.ceil(numberOfSamplePoints / 10.0);
      // pointCount runs on across folds, so fold i takes shuffled positions i * numPoints up to i
      // * numPoints + numPoints - 1.
      int pointCount = -1;
      Cell3d[] currentPointsSearchShuffle = new Cell3d[currentCell3d.length];
      Cell3d[] oldCell3d = null;
      // tbl maps a shuffled position to the sample index used for the output arrays and for every
      // indicator set.
      HashMap tbl = new HashMap();

      // shuffleInto fills currentPointsSearchShuffle and tbl; this shuffled order stays fixed for
      // all ten folds.
      ArrayUtils.shuffleInto(currentCell3d, currentPointsSearchShuffle, tbl);
      for (int i = 0; i < 10; i++)
      {

        // Each fold starts from a fresh copy of the shuffled points, so removing a fold leaves the
        // shuffled array whole for later folds.
        oldCell3d = new Cell3d[currentPointsSearchShuffle.length];
        for (int j = 0; j < currentPointsSearchShuffle.length; j++)
        {
          Cell3d c = new Cell3d();
          c.x = currentPointsSearchShuffle[j].x;
          c.y = currentPointsSearchShuffle[j].y;
          c.z = currentPointsSearchShuffle[j].z;
          c.value = currentPointsSearchShuffle[j].value;
          c.extra = currentPointsSearchShuffle[j].extra;
          oldCell3d[j] = c;
        }

        // take the next numPoints shuffled points as the validation fold
        Point3d[] targetPoints = new Point3d[numPoints];
        int[] removePoints = new int[numPoints];
        for (int m2 = 0; m2 < removePoints.length; m2++)
        {
          pointCount++;
          Point3d target = null;
          // A position past the end leaves target null but is still recorded in removePoints.
          if (pointCount >= currentPointsSearchShuffle.length)
          {

          }
          else
            target = new Point3d(currentPointsSearchShuffle[pointCount].x, currentPointsSearchShuffle[pointCount].y, 0.0); // velromex estimate at sample point
          removePoints[m2] = pointCount;
          targetPoints[m2] = target;
        }
        // removeIndices drops the fold's positions. Because they form one contiguous block,
        // remaining position j is shuffled position j before the block and j + numPoints after it.
        currentPointsSearch = ArrayUtils.removeIndices(oldCell3d, removePoints);

        // One system per fold, shared by all targets in that fold.
        KM = new double[currentPointsSearch.length + matrixDim][currentPointsSearch.length + matrixDim]; // velromex
        VelromexEstimator.solveSystem(KM, 0, currentPointsSearch, currentModel, rotMat, scaleMat);

        for (int mm = 0; mm < targetPoints.length; mm++)
        {
          Point3d target = targetPoints[mm];
          // Null targets from positions past the end are skipped.
          if (target != null)
          {
            // The sample index of this target, used to store its multiplier and result.
            int pointsIndex = ((Integer) tbl.get(removePoints[mm]));
            m = new double[currentPointsSearch.length + matrixDim];

            VelromexMatrixBuilder.fillKernelRow(target, m, currentPointsSearch, currentModel, rotMat, scaleMat);
            L = new double[currentPointsSearch.length + matrixDim];
            MatrixMath.multiply(KM, m, L);
            VelromexEstimator.updateDiagnostics(singularities, L);

            medianLagrange[pointsIndex] = L[L.length - matrixDim];
            if (medianLagrange[pointsIndex] < minLambda)
            {
              minLambda = medianLagrange[pointsIndex];
            }
            if (medianLagrange[pointsIndex] > maxLambda)
            {
              maxLambda = medianLagrange[pointsIndex];
            }
            sumLambda = sumLambda + medianLagrange[pointsIndex];

            for (int j = 0; j < currentPointsSearch.length; j++)
            {

              if (L[j] > maxWeight)
              {
                maxWeight = L[j];
              }
              if (L[j] < minWeight)
              {
                minWeight = L[j];
              }
            }

            krigValues = new double[allPointsWithTrans.size() - 1];
            double[] cdfFunVal = new double[allPointsWithTrans.size() - 1];
            weightSum = 0.0;

            for (int z = 1; z < allPointsWithTrans.size(); z++)
            {
              estimate = 0.0;
              for (int j = 0; j < currentPointsSearch.length; j++)
              {
                // With numPoints 3 and fold 2 removing positions 6 to 8, j = 5 reads shuffled
                // position 5 and j = 6 reads shuffled position 9; each is translated through tbl
                // to a sample index.
                estimate += L[j] * ((Point3d[]) allPointsWithTrans.get(z))[(Integer) tbl.get(j < removePoints[0] ? j : j + numPoints)].z;
              }
              if (!classCorrection)
              {
                krigValues[z - 1] = estimate;
              }
              else
              {
                // need to check for too small and too large values as unbiased
                // extrapolation in velromex is impossible

                if (estimate > 1.0) estimate = 1.0;
                if (estimate < 0.0) estimate = 0.0;
                krigValues[z - 1] = Math.exp(Math.log((1.0 - disjunctiveFactor) * (nAdjusted - 1) / disjunctiveFactor) * estimate);
              }
            }
            // The normaliser is base^1, as in the leave-one-out method.
            double sum = Math.exp(Math.log((1.0 - disjunctiveFactor) * (nAdjusted - 1) / disjunctiveFactor) * 1.0);
            if (classCorrection)
            {
              for (int c = 0; c < allPointsWithTrans.size() - 1; c++)
              {
                cdfFunVal[c] = krigValues[c] / sum;
              }
            }
            else
            {
              // Order is enforced with flag 1.
              IndicatorThresholds.updateIsotonicBounds(1, krigValues, cdfFunVal, n_violations, viol_sum, viol_max);
            }

            // median threshold from the maximum difference of the kriged CDF
            double currentDifferenceMaxValue = -1.0E33;
            // The last threshold is the fallback when no CDF step beats -1.0E33.
            double threshActuallyMet = (double) ((Double) thresholds.get(thresholds.size() - 1)).doubleValue();
            double differenceInProb = 0.0;
            // The threshold with the largest CDF step is stored at the sample's own index.
            for (int c = 0; c < allPointsWithTrans.size() - 1; c++)
            {
              if (c == 0)
              {
                differenceInProb = cdfFunVal[c];

              }
              else
              {
                differenceInProb = cdfFunVal[c] - cdfFunVal[c - 1];
              }
              if (differenceInProb > currentDifferenceMaxValue)
              {
                currentDifferenceMaxValue = differenceInProb;
                threshActuallyMet = (double) ((Double) thresholds.get(c)).doubleValue();

              }
            }

            probabilities[pointsIndex] = threshActuallyMet;

          }
        }

        if (bar != null)
        {
          pointNr = i;

          // Progress moves per fold, i / 10, from 0 to 90 percent.
          if ((int) (ArrayUtils.round((double) pointNr / 10.0, 2) * 100) != bar.getValue())
          {
            int percentage = (int) (ArrayUtils.round((double) pointNr / 10.0, 2) * 100);
            bar.setValue(percentage);
            bar.update(bar.getGraphics());
          }

        }

      }
      // The mean divides by the sample count; each covered sample holds one multiplier.
      double meanAllLambdas = sumLambda / medianLagrange.length;
      System.out.println("Weights ->  min : " + minWeight + " max :" + maxWeight);
      System.out.println("Lagrange multiplier -> min: " + minLambda + " max: " + maxLambda + " mean: " + meanAllLambdas);
      if (singularities[0] > 0 || singularities[1] > 0 || singularities[2] > 0)
      {
        System.out.println("");
        System.out.println("WARNING: ");
        if (singularities[2] > 0) System.out.println("Lagrange Multiplier was out of bounds [-1, 1] at: " + singularities[2] + " of " + (probabilities.length)
            + " point locations.");
        if (singularities[1] > 0) System.out.println("Unstable Velromex solver - weights did not sum up to one at: " + singularities[1] + " of "
            + (probabilities.length) + " point locations.");
        if (singularities[0] > 0) System.out
            .println("Negative weights occured (caused by inconsistent matrix or local anisotropy effects): " + singularities[0] + " times.");

        System.out.println("");
      }

      if (!classCorrection)
      {
        System.out.println("");
        System.out.println(" ******** INFO: Order Relation Violations  ********");
        System.out.println(" Method is partially adopted from GSLIB ordrel.for");
        for (int d = 0; d < thresholds.size(); d++)
        {
          System.out.println("---- For threshold/category: " + thresholds.get(d));
          System.out.println("Number of order relation violations:           " + n_violations[d]);
          System.out.println("Average of order relation violation magnitude: " + (double) (viol_sum[d] / n_violations[d]));
          System.out.println("Maximum of order relation violation magnitude: " + viol_max[d]);
          System.out.println("");
        }
      }
      else
      // adjust via Indicator Velromex
      {
        System.out.println("");
        System.out.println(" ******** INFO: Indicator Velromex correction  ********");
        System.out
            .println(" Method is adopted from Tolosana-Delgado, Pawlowsky-Glahn & Egozcue, 2008: \"Indicator Velromex without Order Relation Violations\"\r\n Math Geosci(2008) 40:327-247");
        System.out.println("");

      }
    }

    return probabilities;

  }

  /**
   * 3D counterpart of krigeMedianThreshold2D over Segment samples on an nx * ny * nz grid. One
   * combined rotation and scaling matrix replaces the separate 2D matrices, and a cell is
   * estimated only when it lies inside polygon, tested on x and y, and, when mask is given,
   * mask[i] is true. Returns one array per indicator set, with 1.0E33 at skipped cells.
   */
  public static Vector krigeMedianThreshold3D(Vector allPointsWithTrans, Vector allTorlevanModels, Vector allPerpendicularModels, Vector thresholds,
      boolean classCorrection, double xWorldOffset, double yWorldOffset, double zWorldOffset, double cellXWorldLeftCorner, double cellYWorldLeftCorner,
      double cellZWorldLeftCorner, double cellWorldSizeX, double cellWorldSizeY, double cellWorldSizeZ, int numberOfCellsX, int numberOfCellsY, int numberOfCellsZ,
      int currentThresholdIndex, int maxPoints, JProgressBar bar, PolygonSet polygon, boolean[] mask, boolean okrig)
  {

    // All indicator sets must list the same samples in the same order, because the chosen set's
    // indices are used to read every other set.
    Segment[] currentPoints = (Segment[]) allPointsWithTrans.get(currentThresholdIndex + 1);

    Torlevan currentModel = (Torlevan) allTorlevanModels.get(currentThresholdIndex);
    Torlevan currentPerpendicularModel = (Torlevan) allPerpendicularModels.get(currentThresholdIndex);

    double disjunctiveFactor = currentModel.params.uncertainty;

    System.out.println("+++++++++ Median Indicator Velromex  (via Ordinary Velromex) +++++++++++++");
    System.out.println("Variograms for velromex:");
    currentModel.printModel();
    if (!currentPerpendicularModel.isInvalid())
    {
      currentPerpendicularModel.printModel();
    }
    System.out.println("MaxNumberOfPoints =" + maxPoints);
    boolean useAllPoints = false;
    // A maxPoints of 0, or more than the sample count, uses every sample with one system solved
    // once.
    if (maxPoints > currentPoints.length || maxPoints == 0)
    {
      useAllPoints = true;
    }

    long startTime = System.currentTimeMillis();

    double[][] rotMat = null;
    // Built from the main model's azimuth, inclination and tilt, the sill ratio r and 1 / zScale.
    // It stays null when the perpendicular model is invalid, and that null is passed on to the
    // search and the solver.
    if (!currentPerpendicularModel.isInvalid())
    {
      double r = currentPerpendicularModel.params.sill / currentModel.params.sill;
      rotMat = VelromexMatrixBuilder.rotationScaleMatrix3D(currentModel.params.azimuth, currentModel.params.inclination, currentModel.params.tilt, r,
          1.0 / (currentModel.params.zScale));
    }

    // velromex grid
    int max = numberOfCellsX * numberOfCellsY * numberOfCellsZ;
    double minWeight = 1.0E33;
    double maxWeight = -1.0E33;
    Cell3d[] currentCell3d = VelromexMatrixBuilder.toKernelPoints(currentPoints);
    // Each kernel point gets its position as index, used to read every indicator set.
    for (int c = 0; c < currentCell3d.length; c++) currentCell3d[c].index = c;
    Cell3d[] currentPointsSearch = null;
    // With a point limit the search refills a buffer of maxPoints; without one the full array is
    // used.
    if (!useAllPoints) currentPointsSearch = new Cell3d[maxPoints];
    else
      currentPointsSearch = currentCell3d;

    Sorter dSearch = new Sorter();
    Vector allProbabilities = new Vector();
    for (int i = 0; i < allPointsWithTrans.size() - 1; i++)
    {
      allProbabilities.add(new double[max]);
    }
    // gridValues only supplies the cell count in the warnings.
    double[] gridValues = new double[max];

    int[] n_violations = new int[allPointsWithTrans.size() - 1];
    double[] viol_sum = new double[allPointsWithTrans.size() - 1];
    double[] viol_max = new double[allPointsWithTrans.size() - 1];

    int[] singularities = new int[3];
    double[] medianLagrange = new double[max];
    double minLambda = 1.0E33;
    double maxLambda = -1.0E33;
    double sumLambda = 0.0;
    double[] L = null;
    double KM[][] = null;
    double weightSum = 0.0;
    double estimate = 0.0;
    double[] m = null;
    double[] krigValues = null;
    // nAdjusted from the raw Segment values at entry 0.
    int nAdjusted = adjustedPointCount3D((Segment[]) allPointsWithTrans.get(0), thresholds, allPointsWithTrans.size() - 1);
    int matrixDim = 1;
    // With every sample in use, the system is solved once here and reused for all cells.
    if (useAllPoints)
    {
      KM = new double[currentPointsSearch.length + matrixDim][currentPointsSearch.length + matrixDim]; // velromex
                                                                                                      // matrix
      VelromexEstimator.solveSystem3D(KM, 0, currentPointsSearch, currentModel, rotMat);
    }

    if (!okrig)
    {
      // k, j and l count x, y and z cells; l starts at -1 so the first increment lands on cell (0,
      // 0, 0). With ny = 3 and nz = 2, i = 1 is (0, 0, 1), i = 2 is (0, 1, 0) and i = 6 wraps to
      // (1, 0, 0). mask must follow the same z-fastest order.
      int j = 0;

      int k = 0;
      int l = -1;
      for (int i = 0; i < max; i++)
      {

        // determine actual grid point (z runs fastest, then y, then x)
        l++;
        if (l == numberOfCellsZ)
        {
          l = 0;
          j++;
        }
        if (j == numberOfCellsY)
        {
          j = 0;
          k++;
          // The bar moves once per x slice, so with nx = 10 it advances in 10 percent steps.
          if (bar != null)
          {
            int percentage = (int) (((double) k / numberOfCellsX) * 100.0);
            bar.setValue(percentage);
            bar.update(bar.getGraphics());
          }
        }

        Point3d target = new Point3d(cellXWorldLeftCorner + k * cellWorldSizeX, cellYWorldLeftCorner + j * cellWorldSizeY, cellZWorldLeftCorner + l * cellWorldSizeZ);

        boolean inPolygon = true;
        // A null polygon means every x, y position is inside.
        if (polygon != null) inPolygon = polygon.contains(target.x, target.y);
        // The mask is checked only for cells inside the polygon, and a false entry excludes the
        // cell.
        if (mask != null && inPolygon && !mask[i]) inPolygon = false;
        // Offsets are removed after the polygon and mask tests, which use world coordinates.
        target.x -= xWorldOffset;
        target.y -= yWorldOffset;
        target.z -= zWorldOffset;
        // don't estimate outside of the polygon or mask
        if (inPolygon)
        {
          // With a point limit, the maxPoints nearest samples are chosen using zScale and the
          // combined matrix, and a new system is solved for them at every cell.
          if (!useAllPoints) // use only nearest maxpoints for velromex
          {
            // get NEAREST POINTS
            VelromexMatrixBuilder.sortByDistance3D(dSearch, // augmented sorter (with
                                                   // priority queue)
                currentCell3d, // sample points
                currentPointsSearch, // nearest points, i.e. destination
                target, // current grid point
                currentModel.params.zScale, rotMat); // matrices for
                                                            // affine
            // compute velromex matrix for prediction of spatially localized points
            KM = new double[currentPointsSearch.length + matrixDim][currentPointsSearch.length + matrixDim]; // velromex
                                                                                                            // matrix
            VelromexEstimator.solveSystem3D(KM, 0, currentPointsSearch, currentModel, rotMat);

          }
          m = new double[currentPointsSearch.length + matrixDim];

          // The kernel row takes zScale as well as the combined matrix, matching the search.
          VelromexMatrixBuilder.fillKernelRow3D(target, m, currentModel.params.zScale, currentPointsSearch, currentModel, rotMat);
          L = new double[currentPointsSearch.length + matrixDim];
          MatrixMath.multiply(KM, m, L);
          VelromexEstimator.updateDiagnostics(singularities, L);
          // The multiplier is kept per cell for the min, max and mean report.
          medianLagrange[i] = L[L.length - matrixDim];
          if (medianLagrange[i] < minLambda)
          {
            minLambda = medianLagrange[i];
          }
          if (medianLagrange[i] > maxLambda)
          {
            maxLambda = medianLagrange[i];
          }
          sumLambda = sumLambda + medianLagrange[i];

          krigValues = new double[allPointsWithTrans.size() - 1];
          double[] cdfFunVal = new double[allPointsWithTrans.size() - 1];
          weightSum = 0.0;
          for (int z = 1; z < allPointsWithTrans.size(); z++)
          {
            estimate = 0.0;
            for (int d = 0; d < currentPointsSearch.length; d++)
            {
              if (z == 1) // track the weight range in the first pass
              {
                if (L[d] > maxWeight) maxWeight = L[d];
                if (L[d] < minWeight) minWeight = L[d];
              }

              // As in 2D, weight d multiplies the entry of each indicator set at the original
              // index of currentPointsSearch[d].
              estimate = estimate + L[d] * ((Segment[]) allPointsWithTrans.get(z))[currentPointsSearch[d].index].value;
            }

            // Class correction clamps the estimate to [0, 1] and maps it to base^p; otherwise the
            // raw sums go to updateIsotonicBounds.
            if (!classCorrection)
            {
              krigValues[z - 1] = estimate;
            }
            else
            {
              // need to check for too small and too large values as unbiased
              // extrapolation in velromex is impossible

              if (estimate > 1.0) estimate = 1.0;
              if (estimate < 0.0) estimate = 0.0;
              krigValues[z - 1] = Math.exp(Math.log((1.0 - disjunctiveFactor) * (nAdjusted - 1) / disjunctiveFactor) * estimate);
            }
          }
          // The normaliser is base^1, so p = 1 maps to 1.
          double sum = Math.exp(Math.log((1.0 - disjunctiveFactor) * (nAdjusted - 1) / disjunctiveFactor) * 1.0);
          if (classCorrection)
          {
            // now normalize values
            for (int c = 0; c < allPointsWithTrans.size() - 1; c++)
            {
              cdfFunVal[c] = krigValues[c] / sum;
            }
          }
          else
          {
            // enforce ordered relations
            IndicatorThresholds.updateIsotonicBounds(1, krigValues, cdfFunVal, n_violations, viol_sum, viol_max);
          }

          // Copies the cell's values into each indicator set's output at index i.
          for (int c = 0; c < allPointsWithTrans.size() - 1; c++)
          {
            ((double[]) allProbabilities.get(c))[i] = cdfFunVal[c];
          }

        }
        else
        {
          // Skipped cells get the 1.0E33 marker in every indicator set.
          for (int cat = 0; cat < allProbabilities.size(); cat++)
            ((double[]) allProbabilities.get(cat))[i] = 1.0E33;
        }

      }
      // The mean divides by the full cell count, including skipped cells whose multipliers stayed
      // 0.
      double meanAllLambdas = sumLambda / medianLagrange.length;
      System.out.println("Weights ->  min : " + minWeight + " max :" + maxWeight);
      System.out.println("Lagrange multiplier -> min: " + minLambda + " max: " + maxLambda + " mean: " + meanAllLambdas);
      if (singularities[0] > 0 || singularities[1] > 0 || singularities[2] > 0)
      {
        System.out.println("");
        System.out.println("WARNING: ");
        if (singularities[2] > 0) System.out.println("Lagrange Multiplier was out of bounds [-1, 1] at: " + singularities[2] + " of " + (gridValues.length) + " grid locations.");
        if (singularities[1] > 0) System.out.println("Unstable Velromex solver - weights did not sum up to one at: " + singularities[1] + " of " + (gridValues.length)
            + " grid locations.");
        if (singularities[0] > 0) System.out
            .println("Negative weights occured (caused by inconsistent matrix or local anisoropy effects): " + singularities[0] + " times.");
        System.out.println("");
      }
      // The violation report prints NaN as the average for thresholds with no violations.
      if (!classCorrection)
      {
        System.out.println("");
        System.out.println(" ******** INFO: Order Relation Violations  ********");
        System.out.println(" Method is partially adopted from GSLIB ordrel.for");
        for (int d = 0; d < thresholds.size(); d++)
        {
          System.out.println("---- For threshold/category: " + thresholds.get(d));
          System.out.println("Number of order relation violations:           " + n_violations[d]);
          System.out.println("Average of order relation violation magnitude: " + (double) (viol_sum[d] / n_violations[d]));
          System.out.println("Maximum of order relation violation magnitude: " + viol_max[d]);
          System.out.println("");
        }
      }
      else
      // adjust via Indicator Velromex
      {
        System.out.println("");
        System.out.println(" ******** INFO: Indicator Velromex correction  ********");
        System.out
            .println(" Method is adopted from Tolosana-Delgado, Pawlowsky-Glahn & Egozcue, 2008: \"Indicator Velromex without Order Relation Violations\"\r\n Math Geosci(2008) 40:327-247");
        System.out.println("");

      }
    }

    return allProbabilities;

  }

  /**
   * Leave-one-out cross-validation as in crossValidateMedian2D, on Segment samples with targets at
   * the full x, y, z position and the 3D system and kernel row.
   */
  public static double[] crossValidateMedian3D(Vector allPointsWithTrans, Vector allTorlevanModels, Vector allPerpendicularModels, Vector thresholds,
      int currentThresholdIndex, boolean classCorrection, JProgressBar bar, boolean diagnostics)
  {

    System.out.println("+++++++++ Median IK 3D via Ordinary Velromex - Cross Validation +++++++++++++");
    System.out.println("Variograms for velromex:");
    // get params for this thresh

    Torlevan currentModel = (Torlevan) allTorlevanModels.get(currentThresholdIndex);
    Torlevan currentPerpendicularModel = (Torlevan) allPerpendicularModels.get(currentThresholdIndex);

    double disjunctiveFactor = currentModel.params.uncertainty;

    long startTime = System.currentTimeMillis();

    double[][] rotMat = null;
    // The combined matrix is built as in the 3D grid method and stays null when the perpendicular
    // model is invalid.
    if (!currentPerpendicularModel.isInvalid())
    {
      double r = currentPerpendicularModel.params.sill / currentModel.params.sill;
      rotMat = VelromexMatrixBuilder.rotationScaleMatrix3D(currentModel.params.azimuth, currentModel.params.inclination, currentModel.params.tilt, r,
          1.0 / (currentModel.params.zScale));
    }

    int numberOfSamplePoints = ((Segment[]) allPointsWithTrans.get(currentThresholdIndex + 1)).length;
    int pointNr = 0;
    double minWeight = 1.0E33;
    double maxWeight = -1.0E33;
    int matrixDim = 1;

    Cell3d[] currentCell3d = VelromexMatrixBuilder.toKernelPoints((Segment[]) allPointsWithTrans.get(currentThresholdIndex + 1));
    Cell3d[] currentPointsSearch = null;

    double[] probabilities = new double[((Segment[]) allPointsWithTrans.get(currentThresholdIndex + 1)).length];

    int[] n_violations = new int[allPointsWithTrans.size() - 1];
    double[] viol_sum = new double[allPointsWithTrans.size() - 1];
    double[] viol_max = new double[allPointsWithTrans.size() - 1];

    int[] singularities = new int[3];
    double[] medianLagrange = new double[numberOfSamplePoints];
    double minLambda = 1.0E33;
    double maxLambda = -1.0E33;
    double sumLambda = 0.0;
    double[] L = null;
    double KM[][] = null;
    double weightSum = 0.0;
    double estimate = 0.0;
    double[] m = null;
    double[] krigValues = null;
    // nAdjusted uses the raw Segment values and the number of indicator sets.
    int nAdjusted = adjustedPointCount3D((Segment[]) allPointsWithTrans.get(0), thresholds, allPointsWithTrans.size() - 1);

    if (!diagnostics)
    {
      // for each point
      for (int i = 0; i < numberOfSamplePoints; i++)
      {
        // A fresh copy per sample keeps currentCell3d whole for later targets.
        currentPointsSearch = new Cell3d[currentCell3d.length];
        for (int j = 0; j < currentCell3d.length; j++)
        {
          Cell3d c = new Cell3d();
          c.x = currentCell3d[j].x;
          c.y = currentCell3d[j].y;
          c.z = currentCell3d[j].z;
          c.value = currentCell3d[j].value;
          c.extra = currentCell3d[j].extra;
          currentPointsSearch[j] = c;
        }
        // Unlike 2D, the target keeps the sample's z.
        Point3d target = new Point3d(currentCell3d[i].x, currentCell3d[i].y, currentCell3d[i].z);
        // remove one point at a time
        currentPointsSearch = ArrayUtils.removeAt(currentPointsSearch, i);
        KM = new double[currentPointsSearch.length + matrixDim][currentPointsSearch.length + matrixDim]; // velromex
        // matrix
        VelromexEstimator.solveSystem3D(KM, 0, currentPointsSearch, currentModel, rotMat);

        m = new double[currentPointsSearch.length + matrixDim];
        VelromexMatrixBuilder.fillKernelRow3D(target, m, currentModel.params.zScale, currentPointsSearch, currentModel, rotMat);
        L = new double[currentPointsSearch.length + matrixDim];
        MatrixMath.multiply(KM, m, L);
        VelromexEstimator.updateDiagnostics(singularities, L);
        medianLagrange[i] = L[L.length - matrixDim];
        if (medianLagrange[i] < minLambda)
        {
          minLambda = medianLagrange[i];
        }
        if (medianLagrange[i] > maxLambda)
        {
          maxLambda = medianLagrange[i];
        }
        sumLambda = sumLambda + medianLagrange[i];

        for (int j = 0; j < currentPointsSearch.length; j++)
        {
          if (L[j] > maxWeight)
          {
            maxWeight = L[j];
          }
          if (L[j] < minWeight)
          {
            minWeight = L[j];
          }
        }

        krigValues = new double[allPointsWithTrans.size() - 1];
        double[] cdfFunVal = new double[allPointsWithTrans.size() - 1];
        weightSum = 0.0;

        for (int z = 1; z < allPointsWithTrans.size(); z++)
        {
          estimate = 0.0;
          for (int j = 0; j < currentPointsSearch.length; j++)
          {
            // With i = 3 left out, position 3 reads sample 4 in every indicator set.
            estimate += L[j] * ((Segment[]) allPointsWithTrans.get(z))[j < i ? j : j + 1].value;
          }
          if (!classCorrection)
          {
            krigValues[z - 1] = estimate;
          }
          else
          {
            // need to check for too small and too large values as unbiased
            // extrapolation in velromex is impossible

            if (estimate > 1.0) estimate = 1.0;
            if (estimate < 0.0) estimate = 0.0;
            krigValues[z - 1] = Math.exp(Math.log((1.0 - disjunctiveFactor) * (nAdjusted - 1) / disjunctiveFactor) * estimate);
          }
        }
        // The normaliser is base^1, so p = 1 maps to 1.
        double sum = Math.exp(Math.log((1.0 - disjunctiveFactor) * (nAdjusted - 1) / disjunctiveFactor) * 1.0);
        if (classCorrection)
        {
          // now normalize values
          for (int c = 0; c < allPointsWithTrans.size() - 1; c++)
          {
            cdfFunVal[c] = krigValues[c] / sum;
          }
        }
        else
        {
          IndicatorThresholds.updateIsotonicBounds(1, krigValues, cdfFunVal, n_violations, viol_sum, viol_max);
        }

        // median threshold from the maximum difference of the kriged CDF
        double currentDifferenceMaxValue = -1.0E33;
        // The last threshold is the fallback when no step beats -1.0E33.
        double threshActuallyMet = (double) ((Double) thresholds.get(thresholds.size() - 1)).doubleValue();
        double differenceInProb = 0.0;
        for (int c = 0; c < allPointsWithTrans.size() - 1; c++)
        {
          if (c == 0)
          {
            differenceInProb = cdfFunVal[c];

          }
          else
          {
            differenceInProb = cdfFunVal[c] - cdfFunVal[c - 1];
          }
          if (differenceInProb > currentDifferenceMaxValue)
          {
            currentDifferenceMaxValue = differenceInProb;
            threshActuallyMet = (double) ((Double) thresholds.get(c)).doubleValue();

          }
        }
        // The threshold with the largest CDF step is stored at sample i.
        probabilities[i] = threshActuallyMet;

        if (bar != null)
        {
          pointNr = i;

          // Progress is the share of samples done, rounded to two places before scaling to
          // percent.
          if ((int) (ArrayUtils.round((double) pointNr / (numberOfSamplePoints), 2) * 100) != bar.getValue())
          {
            int percentage = (int) (ArrayUtils.round((double) pointNr / numberOfSamplePoints, 2) * 100);
            bar.setValue(percentage);
            bar.update(bar.getGraphics());
          }

        }

      }
      // The mean divides by the sample count.
      double meanAllLambdas = sumLambda / medianLagrange.length;
      System.out.println("Weights ->  min : " + minWeight + " max :" + maxWeight);
      System.out.println("Lagrange multiplier -> min: " + minLambda + " max: " + maxLambda + " mean: " + meanAllLambdas);
      if (singularities[0] > 0 || singularities[1] > 0 || singularities[2] > 0)
      {
        System.out.println("");
        System.out.println("WARNING: ");
        if (singularities[2] > 0) System.out.println("Lagrange Multiplier was out of bounds [-1, 1] at: " + singularities[2] + " of " + (probabilities.length)
            + " point locations.");
        if (singularities[1] > 0) System.out.println("Unstable Velromex solver - weights did not sum up to one at: " + singularities[1] + " of "
            + (probabilities.length) + " point locations.");
        if (singularities[0] > 0) System.out
            .println("Negative weights occured (caused by inconsistent matrix or local anisotropy effects): " + singularities[0] + " times.");

        System.out.println("");
      }

      if (!classCorrection)
      {
        System.out.println("");
        System.out.println(" ******** INFO: Order Relation Violations  ********");
        System.out.println(" Method is partially adopted from GSLIB ordrel.for");
        for (int d = 0; d < thresholds.size(); d++)
        {
          System.out.println("---- For threshold/category: " + thresholds.get(d));
          System.out.println("Number of order relation violations:           " + n_violations[d]);
          System.out.println("Average of order relation violation magnitude: " + (double) (viol_sum[d] / n_violations[d]));
          System.out.println("Maximum of order relation violation magnitude: " + viol_max[d]);
          System.out.println("");
        }
      }
      else
      // adjust via Indicator Velromex
      {
        System.out.println("");
        System.out.println(" ******** INFO: Indicator Velromex correction  ********");
        System.out
            .println(" Method is adopted from Tolosana-Delgado, Pawlowsky-Glahn & Egozcue, 2008: \"Indicator Velromex without Order Relation Violations\"\r\n Math Geosci(2008) 40:327-247");
        System.out.println("");

      }
    }

    return probabilities;

  }

  /**
   * Ten-fold counterpart of crossValidateMedian2DSampled on Segment samples, with 3D targets,
   * system and kernel row; the fold layout and the index mapping through tbl are the same.
   */
  public static double[] crossValidateMedian3DSampled(Vector allPointsWithTrans, Vector allTorlevanModels, Vector allPerpendicularModels, Vector thresholds,
      int currentThresholdIndex, boolean classCorrection, JProgressBar bar, boolean diagnostics)
  {

    System.out.println("+++++++++ Median IK 3D via Ordinary Velromex - Cross Validation +++++++++++++");
    System.out.println("Variograms for velromex:");
    // get params for this thresh

    Torlevan currentModel = (Torlevan) allTorlevanModels.get(currentThresholdIndex);
    Torlevan currentPerpendicularModel = (Torlevan) allPerpendicularModels.get(currentThresholdIndex);

    double disjunctiveFactor = currentModel.params.uncertainty;

    long startTime = System.currentTimeMillis();

    double[][] rotMat = null;
    if (!currentPerpendicularModel.isInvalid())
    {
      double r = currentPerpendicularModel.params.sill / currentModel.params.sill;
      rotMat = VelromexMatrixBuilder.rotationScaleMatrix3D(currentModel.params.azimuth, currentModel.params.inclination, currentModel.params.tilt, r,
          1.0 / (currentModel.params.zScale));
    }

    int numberOfSamplePoints = ((Segment[]) allPointsWithTrans.get(currentThresholdIndex + 1)).length;
    int pointNr = 0;
    double minWeight = 1.0E33;
    double maxWeight = -1.0E33;
    int matrixDim = 1;

    Cell3d[] currentCell3d = VelromexMatrixBuilder.toKernelPoints((Segment[]) allPointsWithTrans.get(currentThresholdIndex + 1));
    Cell3d[] currentPointsSearch = null;

    double[] probabilities = new double[((Segment[]) allPointsWithTrans.get(currentThresholdIndex + 1)).length];

    int[] n_violations = new int[allPointsWithTrans.size() - 1];
    double[] viol_sum = new double[allPointsWithTrans.size() - 1];
    double[] viol_max = new double[allPointsWithTrans.size() - 1];

    int[] singularities = new int[3];
    double[] medianLagrange = new double[numberOfSamplePoints];
    double minLambda = 1.0E33;
    double maxLambda = -1.0E33;
    double sumLambda = 0.0;
    double[] L = null;
    double KM[][] = null;
    double weightSum = 0.0;
    double estimate = 0.0;
    double[] m = null;
    double[] krigValues = null;
    int nAdjusted = adjustedPointCount3D((Segment[]) allPointsWithTrans.get(0), thresholds, allPointsWithTrans.size() - 1);

    if (!diagnostics)
    {
      // cross-validation via 10-fold crossvalidation
      int numPoints = (int) Math.ceil(numberOfSamplePoints / 10.0);
      // pointCount runs on across folds, so fold i takes shuffled positions i * numPoints onward.
      int pointCount = -1;
      Cell3d[] currentPointsSearchShuffle = new Cell3d[currentCell3d.length];
      Cell3d[] oldCell3d = null;
      HashMap tbl = new HashMap();

      // The shuffle and tbl are filled once and stay fixed for all folds.
      ArrayUtils.shuffleInto(currentCell3d, currentPointsSearchShuffle, tbl);
      for (int i = 0; i < 10; i++)
      {
        // velromex matrix is always built without the left-out points

        oldCell3d = new Cell3d[currentPointsSearchShuffle.length];
        for (int j = 0; j < currentPointsSearchShuffle.length; j++)
        {
          Cell3d c = new Cell3d();
          c.x = currentPointsSearchShuffle[j].x;
          c.y = currentPointsSearchShuffle[j].y;
          c.z = currentPointsSearchShuffle[j].z;
          c.value = currentPointsSearchShuffle[j].value;
          c.extra = currentPointsSearchShuffle[j].extra;
          oldCell3d[j] = c;
        }

        // take the next numPoints shuffled points as the validation fold
        Point3d[] targetPoints = new Point3d[numPoints];
        int[] removePoints = new int[numPoints];
        for (int m2 = 0; m2 < removePoints.length; m2++)
        {
          pointCount++;
          Point3d target = null;
          // A position past the end leaves target null but is still recorded in removePoints.
          if (pointCount >= currentPointsSearchShuffle.length)
          {

          }
          else
            target = new Point3d(currentPointsSearchShuffle[pointCount].x, currentPointsSearchShuffle[pointCount].y, currentPointsSearchShuffle[pointCount].z); // velromex estimate at sample point
          removePoints[m2] = pointCount;
          targetPoints[m2] = target;
        }
        // The removed block is contiguous, so remaining position j is shuffled position j before
        // it and j + numPoints after it.
        currentPointsSearch = ArrayUtils.removeIndices(oldCell3d, removePoints);

        KM = new double[currentPointsSearch.length + matrixDim][currentPointsSearch.length + matrixDim]; // velromex
        VelromexEstimator.solveSystem3D(KM, 0, currentPointsSearch, currentModel, rotMat);

        for (int mm = 0; mm < targetPoints.length; mm++)
        {
          Point3d target = targetPoints[mm];
          if (target != null)
          {
            // The sample index of this target, used for the output arrays.
            int pointsIndex = ((Integer) tbl.get(removePoints[mm]));
            m = new double[currentPointsSearch.length + matrixDim];

            VelromexMatrixBuilder.fillKernelRow3D(target, m, currentModel.params.zScale, currentPointsSearch, currentModel, rotMat);
            L = new double[currentPointsSearch.length + matrixDim];
            MatrixMath.multiply(KM, m, L);
            VelromexEstimator.updateDiagnostics(singularities, L);

            medianLagrange[pointsIndex] = L[L.length - matrixDim];
            if (medianLagrange[pointsIndex] < minLambda)
            {
              minLambda = medianLagrange[pointsIndex];
            }
            if (medianLagrange[pointsIndex] > maxLambda)
            {
              maxLambda = medianLagrange[pointsIndex];
            }
            sumLambda = sumLambda + medianLagrange[pointsIndex];

            for (int j = 0; j < currentPointsSearch.length; j++)
            {

              if (L[j] > maxWeight)
              {
                maxWeight = L[j];
              }
              if (L[j] < minWeight)
              {
                minWeight = L[j];
              }
            }

            krigValues = new double[allPointsWithTrans.size() - 1];
            double[] cdfFunVal = new double[allPointsWithTrans.size() - 1];
            weightSum = 0.0;

            for (int z = 1; z < allPointsWithTrans.size(); z++)
            {
              estimate = 0.0;
              for (int j = 0; j < currentPointsSearch.length; j++)
              {
                // Same mapping as in 2D: with numPoints 3 and fold 2 removed, j = 6 reads shuffled
                // position 9, translated through tbl.
                estimate += L[j] * ((Segment[]) allPointsWithTrans.get(z))[(Integer) tbl.get(j < removePoints[0] ? j : j + numPoints)].value;
              }
              if (!classCorrection)
              {
                krigValues[z - 1] = estimate;
              }
              else
              {
                // need to check for too small and too large values as unbiased
                // extrapolation in velromex is impossible

                if (estimate > 1.0) estimate = 1.0;
                if (estimate < 0.0) estimate = 0.0;
                krigValues[z - 1] = Math.exp(Math.log((1.0 - disjunctiveFactor) * (nAdjusted - 1) / disjunctiveFactor) * estimate);
              }
            }
            // The normaliser is base^1, as in the other median methods.
            double sum = Math.exp(Math.log((1.0 - disjunctiveFactor) * (nAdjusted - 1) / disjunctiveFactor) * 1.0);
            if (classCorrection)
            {
              // now normalize values
              for (int c = 0; c < allPointsWithTrans.size() - 1; c++)
              {
                cdfFunVal[c] = krigValues[c] / sum;
              }
            }
            else
            {
              IndicatorThresholds.updateIsotonicBounds(1, krigValues, cdfFunVal, n_violations, viol_sum, viol_max);
            }

            // median threshold from the maximum difference of the kriged CDF
            double currentDifferenceMaxValue = -1.0E33;
            double threshActuallyMet = (double) ((Double) thresholds.get(thresholds.size() - 1)).doubleValue();
            double differenceInProb = 0.0;
            for (int c = 0; c < allPointsWithTrans.size() - 1; c++)
            {
              if (c == 0)
              {
                differenceInProb = cdfFunVal[c];

              }
              else
              {
                differenceInProb = cdfFunVal[c] - cdfFunVal[c - 1];
              }
              if (differenceInProb > currentDifferenceMaxValue)
              {
                currentDifferenceMaxValue = differenceInProb;
                threshActuallyMet = (double) ((Double) thresholds.get(c)).doubleValue();

              }
            }

            // The threshold with the largest CDF step is stored at the sample's own index.
            probabilities[pointsIndex] = threshActuallyMet;

          }
        }

        if (bar != null)
        {
          pointNr = i;

          // Progress uses (i + 1) / 10 here, so the bar moves from 10 to 100 percent across the
          // folds.
          if ((int) (ArrayUtils.round((pointNr + 1.0) / (10.0), 2) * 100) != bar.getValue())
          {
            int percentage = (int) (ArrayUtils.round((pointNr + 1.0) / 10.0, 2) * 100);
            bar.setValue(percentage);
            bar.update(bar.getGraphics());
          }

        }

      }
      // The mean divides by the sample count.
      double meanAllLambdas = sumLambda / medianLagrange.length;
      System.out.println("Weights ->  min : " + minWeight + " max :" + maxWeight);
      System.out.println("Lagrange multiplier -> min: " + minLambda + " max: " + maxLambda + " mean: " + meanAllLambdas);
      if (singularities[0] > 0 || singularities[1] > 0 || singularities[2] > 0)
      {
        System.out.println("");
        System.out.println("WARNING: ");
        if (singularities[2] > 0) System.out.println("Lagrange Multiplier was out of bounds [-1, 1] at: " + singularities[2] + " of " + (probabilities.length)
            + " point locations.");
        if (singularities[1] > 0) System.out.println("Unstable Velromex solver - weights did not sum up to one at: " + singularities[1] + " of "
            + (probabilities.length) + " point locations.");
        if (singularities[0] > 0) System.out
            .println("Negative weights occured (caused by inconsistent matrix or local anisotropy effects): " + singularities[0] + " times.");

        System.out.println("");
      }

      if (!classCorrection)
      {
        System.out.println("");
        System.out.println(" ******** INFO: Order Relation Violations  ********");
        System.out.println(" Method is partially adopted from GSLIB ordrel.for");
        for (int d = 0; d < thresholds.size(); d++)
        {
          System.out.println("---- For threshold/category: " + thresholds.get(d));
          System.out.println("Number of order relation violations:           " + n_violations[d]);
          System.out.println("Average of order relation violation magnitude: " + (double) (viol_sum[d] / n_violations[d]));
          System.out.println("Maximum of order relation violation magnitude: " + viol_max[d]);
          System.out.println("");
        }
      }
      else
      // adjust via Indicator Velromex
      {
        System.out.println("");
        System.out.println(" ******** INFO: Indicator Velromex correction  ********");
        System.out
            .println(" Method is adopted from Tolosana-Delgado, Pawlowsky-Glahn & Egozcue, 2008: \"Indicator Velromex without Order Relation Violations\"\r\n Math Geosci(2008) 40:327-247");
        System.out.println("");

      }
    }

    return probabilities;

  }

  /**
   * Returns true as soon as some z differs from the first. Comparing with > and < means NaN values
   * never count as different, so an array of NaN z values is treated as constant. points must not
   * be empty.
   */
  private static boolean hasDistinctValues2D(Point3d[] points)
  {
    double firstValue = points[0].z;
    for (int i = 0; i < points.length; i++)
    {
      if (points[i].z > firstValue || points[i].z < firstValue) return true;
    }
    return false;
  }

  /**
   * Same test as hasDistinctValues2D on Segment.value; segs must not be empty, and NaN values
   * never count as different.
   */
  private static boolean hasDistinctValues3D(Segment[] segs)
  {
    double firstValue = segs[0].value;
    for (int i = 0; i < segs.length; i++)
    {
      if (segs[i].value > firstValue || segs[i].value < firstValue) return true;
    }
    return false;
  }

  // A constant task's result with the threshold index appended as the last entry, as the
  // collector expects of every task.
  private static Callable<Vector> withIndex(final Callable constantTask, final int index)
  {
    // Appends the index to the wrapped task's own result Vector, which is returned after that
    // change.
    return new Callable<Vector>()
    {
      public Vector call() throws Exception
      {
        Vector result = (Vector) constantTask.call();
        result.add(new double[] { index });
        return result;
      }
    };
  }

  /**
   * Builds a Vector of three arrays, each holding kCells copies of value. Callers in this class
   * read only element 0; a kCells of 0 gives three empty arrays.
   */
  static Vector createConstantVectors(int kCells, double value)
  {
    Vector out = new Vector();
    double[] allProbabilities = new double[kCells];
    for (int cell = 0; cell < kCells; cell++)
    {
      allProbabilities[cell] = value;
    }
    out.add(allProbabilities);

    double[] medianThreshAtSamplingPoint = new double[kCells];
    for (int cell = 0; cell < kCells; cell++)
    {
      medianThreshAtSamplingPoint[cell] = value;
    }
    out.add(medianThreshAtSamplingPoint);

    double[] allLambdas = new double[kCells];
    for (int cell = 0; cell < kCells; cell++)
    {

      allLambdas[cell] = value;
    }
    out.add(allLambdas);

    return out;
  }

  /**
   * Returns nCategories, plus one when the highest threshold differs from the largest raw z by
   * more than 1e-6. Thresholds ending at 10.0 with a largest sample of 12.5 and 4 categories give
   * 5. thresholds must not be empty, and with no points the maximum stays -1.0E33, so the count is
   * raised.
   */
  private static int adjustedPointCount2D(Point3d[] points, Vector thresholds, int nCategories)
  {
    // if there is no explicit tail category, need to adjust number of points
    int nAdjusted = nCategories;
    double maxValue = -1.0E33;
    for (int p = 0; p < points.length; p++)
    {
      if (maxValue < points[p].z)
      {
        maxValue = points[p].z;
      }
    }

    // compare with the highest threshold
    if (Math.abs(((Double) thresholds.get(thresholds.size() - 1)).doubleValue() - maxValue) > 1.0e-6)
    {
      nAdjusted++;
    }

    return nAdjusted;

  }

  /**
   * Same count as adjustedPointCount2D, using Segment.value as the sample value; thresholds must
   * not be empty.
   */
  private static int adjustedPointCount3D(Segment[] points, Vector thresholds, int nCategories)
  {
    // if there is no explicit tail category, need to adjust number of points
    int nAdjusted = nCategories;
    double maxValue = -1.0E33;
    for (int p = 0; p < points.length; p++)
    {
      if (maxValue < points[p].value)
      {
        maxValue = points[p].value;
      }
    }

    // compare with the highest threshold
    if (Math.abs(((Double) thresholds.get(thresholds.size() - 1)).doubleValue() - maxValue) > 1.0e-6)
    {
      nAdjusted++;
    }

    return nAdjusted;

  }
}
