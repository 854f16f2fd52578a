package torlevan;

import app.velromex.MatrixMath;
import app.velromex.MatrixMultiplier;
import app.math.Cell3d;
import app.math.Point3d;
import app.math.Segment;
import app.sort.Sorter;
import app.ui2.ArrayUtils;
import app.ui2.PolygonSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JProgressBar;

/**
 * VelromexEstimator - ordinary and universal velromex on 2D and 3D grids, with cross validation.
 *
 */
public class VelromexEstimator {


	public static Vector estimateGrid(Point3d[] points, DataTransform[] dataTransform,
									   double translationX, double translationY,
									   double originX, double originY, double deltaX, double deltaY, int nCoordX, int nCoordY,
									   int maxPoints, Torlevan theTorlevan, Torlevan auxTorlevan, int taskIndex,
									   JProgressBar bar, PolygonSet polygonset, int velromexType, boolean threadUsage)  {

		// the multi-threaded branch is switched off
		boolean parallel = false;
		Vector returnList		= new Vector();

		if (velromexType == 0) {
			System.out.println("+++++++++ Ordinary Velromex +++++++++++++");
		} else if (velromexType == 1) {
			System.out.println("+++++++++ Universal Velromex +++++++++++++");
		}

		System.out.println("Variograms for velromex:");
		theTorlevan.printModel();
		if (!auxTorlevan.isInvalid()) {
			auxTorlevan.printModel();
		}

		System.out.println("MaxNumberOfPoints ="  + maxPoints );

		//max. number of velromex points
		int numKrigPoints =  0;

		// A maxPoints larger than the sample count is stored as 0, which means use every sample.
		// The system is then inverted once for the whole grid rather than once per cell.
		if ( maxPoints > points.length)  {
			numKrigPoints =  0;
		}  else  {
			numKrigPoints =  maxPoints;
		}


		//start timer
		long startTime =  System.currentTimeMillis();

		double[][] warpMatrix = null;
		double[][] rotationMatrix  = null;
		//if there is auxiliary torlevan
		if (!auxTorlevan.isInvalid()) {
			// The ratio of the auxiliary to the main torlevan range becomes the scale factor of
			// the warp matrix. For example, ranges 50 and 100 give 0.5.
			double rangeRatio = auxTorlevan.params.effectiveRange  / theTorlevan.params.effectiveRange;

			// rotation matrix from the torlevan azimuth
			rotationMatrix = VelromexMatrixBuilder.rotationMatrix2D( theTorlevan.params.azimuth );


			warpMatrix     = VelromexMatrixBuilder.scaleMatrix2D(rangeRatio);
		}

		// if true, the trend will be added back
		boolean useTrend = theTorlevan.params.trend;
		// if true, the data transform will be used
		boolean useDataTransform = (theTorlevan.params.transformType != 0) ? true : false;

		int nCoordTotal		= nCoordX * nCoordY;
		double minWeight 	= 1.0e33;
		double maxWeight 	= -1.0e33;

		Cell3d[] localPoints = VelromexMatrixBuilder.toKernelPoints(points);
		Cell3d[] neighbour  = null;
		// With a limited neighbourhood, neighbour is a fixed-size buffer that is refilled for each
		// cell. Otherwise it is the full sample array itself.
		if (numKrigPoints != 0) {
			neighbour = new Cell3d[numKrigPoints];
		} else {
			neighbour = localPoints;
		}
		Sorter mySorter = new Sorter();

		float l = nCoordX;
		double[] estimates = new double[nCoordTotal];
		double[] variances = new double[nCoordTotal];
		double[] stdErrors = new double[nCoordTotal];

		// diagnostics: negative weights, weight sum not one, Lagrange multiplier out of bounds
		int[] diagnostics = new int[3];


		// Lagrange multiplier
		double[]  muArray 		= new double[nCoordTotal];
		double muMin		 	= 1.0e33;
		double muMax 			= -1.0e33;
		double muSum 			= 0;

		Point3d cell = new Point3d();
		// 1. Kernel-Matrix
		double[][]  kernelMat  		= null;
		// 2. Kernel-Vector
		double[]    kernelVec   	= null;
		// 3. Kernel-Weights
		double[]    kernelWeights 	= null;


		//We add at least one row/column for each
		//entry of the drift component
		int driftTerms = 1;
		// Ordinary velromex adds one row and column for the unbiasedness multiplier. 2D universal
		// velromex adds three: the constant and the x and y drift. The last driftTerms entries of
		// every weight vector are these extra terms, not sample weights.
		if (velromexType == 1) {
			driftTerms = 3;
		}

		// ##kernel matrix calculation, inversion. ##
		if (numKrigPoints == 0){
			if (bar != null) {
				bar.setIndeterminate(true);
				bar.setString("Inverting Matrix...");
				bar.update(bar.getGraphics());
			}


			// In the all-samples case this single inverse is reused for every cell, so kernelMat
			// must not be changed inside the loop.
			kernelMat = new double[ neighbour.length + driftTerms][ neighbour.length + driftTerms ];
			int ok = solveSystem(kernelMat, velromexType, neighbour, theTorlevan, rotationMatrix, warpMatrix);
			// On failure the whole grid is set to 1.0. The returned Vector then has only three
			// entries, without the task-index entry of a normal return.
			if (ok == 0) {
			 	System.out.println("WARNING: Inverse of matrix could not be solved. Everything is set to 1.");
				for (int index = 0; index < nCoordTotal; index++) {
					estimates[index] = 1.0;
					variances[index] = 1.0;
					stdErrors[index] = 1.0;
				}
				returnList.add(estimates);
				returnList.add(variances);
				returnList.add(stdErrors);

				return returnList;
			}
			if (bar != null) {
				bar.setIndeterminate(false);
				bar.setString("");
				bar.update(bar.getGraphics());
			}
		} else {
			kernelMat = new double[ neighbour.length + driftTerms ][ neighbour.length + driftTerms ];
		}

		// ## interpolation ##

		if (!parallel) {
			kernelVec 		= new double[ neighbour.length + driftTerms ];
			kernelWeights 	= new double[ neighbour.length + driftTerms ];
			DataTransform transformer = null;
			DataTransform transformer2 = null;
			if (useTrend) transformer = dataTransform[ 1 ];
			if (useDataTransform) transformer2 = dataTransform[ 0 ];

			for (int index = 0; index < nCoordTotal; index++)  {

				// Grid index runs x fastest: column is index % nCoordX and row is index / nCoordX.
				// With nCoordX = 200, index 401 is column 1 of row 2.
				cell.x = originX + ((index % nCoordX) * deltaX);
				cell.y = originY + ((index / nCoordX) * deltaY);
				cell.z = 0.;

				//check if this value is valid =true, outside PolygonSet = false
				boolean mask_ok = true;

				//check if cell is outside polygonset
				if (polygonset != null) {

					if ( !polygonset.contains(cell.x, cell.y ) ) {
						mask_ok = false;
					} else {
						mask_ok = true;
					}
				}


				// The mask test above uses the untranslated coordinates. Only after it are the
				// translations subtracted for velromex, so these two steps must stay in this order.
				cell.x -= translationX;
				cell.y -= translationY;


				//if interpolation point is inside the mask
				if (mask_ok) {

					// 5.1. sort the points in the neighbourhood to the new Point;
					if (numKrigPoints > 0) {
						VelromexMatrixBuilder.sortByDistance(mySorter, localPoints, neighbour, cell, rotationMatrix, warpMatrix);

						// kernelMat is reused from the previous cell, so it is cleared before the
						// new neighbourhood's inverse is written.
						for (int i = 0; i < neighbour.length + driftTerms; i++) {
							for (int j = 0; j < neighbour.length + driftTerms; j++) {
								kernelMat[i][j] = 0.0;
							}
						}

						// A failed per-cell inversion overwrites every cell with 1.0, including
						// cells already estimated, and returns without the fourth entry.
						int solved = solveSystem(kernelMat, velromexType, neighbour, theTorlevan, rotationMatrix, warpMatrix);
						if (solved == 0) {
					 		System.out.println("WARNING: Inverse of matrix could not be solved. Everything is set to 1.");
							for (int i1 = 0; i1 < nCoordTotal; i1++) {
								estimates[i1] = 1.0;
								variances[i1] = 1.0;
								stdErrors[i1] = 1.0;
							}
							returnList.add(estimates);
							returnList.add(variances);
							returnList.add(stdErrors);

							return returnList;
						}
					}

					// 5.2. create new kernel Vector
					for (int i = 0; i < kernelVec.length; i++) {
						kernelVec[i] = 0.0;
					}

					if (velromexType == 0) {
						VelromexMatrixBuilder.fillKernelRow(cell, kernelVec, neighbour, theTorlevan, rotationMatrix, warpMatrix);
					} else if (velromexType == 1) {
						VelromexMatrixBuilder.fillExtendedKernelRow(cell, kernelVec, neighbour, theTorlevan, rotationMatrix, warpMatrix);
					}

					// 5.3. compute the kernel Weights;
					double estimate = 0.;

					for (int i = 0; i < kernelWeights.length; i++) {
						kernelWeights[i] = 0.;

					}
					// Weights = inverse velromex matrix times the kernel row. Entries 0..n-1 are
					// sample weights and the rest are the drift and Lagrange terms.
					MatrixMath.multiply(kernelMat, kernelVec, kernelWeights);


					// updateDiagnostics reads the last entry of the vector as the multiplier and
					// sums all entries before it.
					updateDiagnostics(diagnostics, Arrays.copyOf(kernelWeights, kernelWeights.length - driftTerms + 1));
					//update lagrange multiplier
					muArray[index] = kernelWeights[kernelWeights.length - driftTerms];

					if (muArray[index] < muMin) {
						muMin = muArray[index];
					}
					if (muArray[index] > muMax) {
						muMax = muArray[index];
					}

					muSum +=  muArray[index];


					for (int i = 0; i < neighbour.length; i++) {

						if (kernelWeights[i] > maxWeight) {
							maxWeight = kernelWeights[i];
						}
						if (kernelWeights[i] < minWeight) {
							minWeight = kernelWeights[i];
						}


						// 5.3.1 multiply with input value and sum up;
						estimate += kernelWeights[i] * neighbour[i].z;

						// 5.3.2 multiply with kernel film and sum up;
						//  velromex (ordinary) variance at this location
						if (kernelVec != null) {
							// variances was freshly allocated, so each cell starts at 0. The
							// result is sum(w_i * gamma_i) plus the multiplier added below.
							variances[index] += kernelWeights[i] * kernelVec[i];
						}
					}
					// now we can use the lagrange multiplier as a diagnosis tool to estimate
					// the standard error;
					variances[index] += kernelWeights[kernelWeights.length - driftTerms];

					// A negative variance here yields NaN for the standard error; no clamp is
					// applied.
					stdErrors[index] = Math.sqrt(variances[index]);

					// For Universal Velromex Trend Estimation is added
					if (velromexType == 1) {
						// The trend adds the x and y drift coefficients times the translated cell
						// coordinates.
						estimate += kernelWeights[kernelWeights.length - 2] * cell.x + kernelWeights[kernelWeights.length - 1] * cell.y;
					}
					// 5.4. Apply the inverse transformations if necessary

					if (useTrend) {
						// The trend is evaluated at the cell position and added to the estimate.
						estimate = transformer.applyTrend(estimate, cell);
					}
					if (useDataTransform) {

						if (transformer2.getTransformType() == 1) {
							// Transform type 1 needs the velromex variance and the last weight
							// entry; type 2 uses the estimate alone. Any other type leaves estimate
							// untouched.
							estimate = transformer2.lognormalBack(estimate, variances[index], kernelWeights[ kernelWeights.length - 1]);
						} else if (transformer2.getTransformType() == 2) {
							estimate = transformer2.backTransform(estimate);
						}
					}
					estimates[index] = estimate;

				} else {
					//for else: Point was outside Polygon
					//estimates value is not defined
					estimates[index] = 1.0e33f;

					variances[index] = 1.0e33f;

					stdErrors[index] = 1.0e33f;

				}

				if (bar != null) {
					double temp = index;
					// l holds the index of the next row start, so the progress bar is touched once
					// per row. For example, with nCoordX = 200 and 40000 cells, row 2 starts at
					// index 400 and sets the bar to 1.
					if (index == l) {
						if ((int)((temp / nCoordTotal) * 100.) != bar.getValue()) {
							bar.setValue((int)((temp / nCoordTotal) * 100.));
							bar.update(bar.getGraphics());
						}
						l += (float) nCoordX;
					}
				}
			} // end for
			// The mean divides by every cell, including masked ones whose multiplier stayed 0.
			double muMean = muSum / (double) muArray.length;
			System.out.println("Weights ->  min : " + minWeight + " max :" + maxWeight);
			System.out.println("Lagrange multiplier -> min: "+ muMin +" max: "+ muMax + " mean: "+muMean);

			if (diagnostics[0] > 0 || diagnostics[1] > 0 || diagnostics[2] > 0 ) {
				System.out.println("");
				System.out.println("WARNING: ");
				if (diagnostics[2] > 0) {
					System.out.println("Lagrange Multiplier was out of bounds [-1, 1] at: " + diagnostics[2] + " of " + estimates.length + " grid locations.");
				}
				if (diagnostics[1] > 0) {
					System.out.println("Unstable Velromex solver - weights did not sum up to one at: " + diagnostics[1] + " of " + estimates.length + " grid locations.");
				}
				if (diagnostics[0] > 0) {
					System.out.println("Negative weights occured (caused by inconsistent matrix or local anisotropy effects): " + diagnostics[0]+" times.");
				}
				System.out.println("");
			}

		} else {
			int numberThreads;
			// Thread count comes from half the processors: above 6 gives 6, 5 to 6 gives 4, 3 to 4
			// gives 2, and less gives 1. For example, 16 processors give 8 and so 6 threads.
			int numberFreeProcessors = Runtime.getRuntime().availableProcessors()/2;
			if (numberFreeProcessors > 6) {
				numberThreads = 6;
			} else if (numberFreeProcessors <= 6 && numberFreeProcessors > 4) {
				numberThreads = 4;
			} else if (numberFreeProcessors <= 4 && numberFreeProcessors > 2) {
				numberThreads = 2;
			} else {
				numberThreads = 1;
				System.out.println("WARNING: Only one open thread detected. This is less performant than without Multi-Thread-Option!!!");
			}
			// Each thread takes splitSize cells and the last one also takes the remainder. For
			// example, 1000 cells on 6 threads gives 166 each for threads 0 to 4, and 170 for the
			// last thread.
			int splitSize = nCoordTotal	/ numberThreads;
			// Creating threads, start them and loop with checks to make use of the JProgress Bar
			ExecutorService execute = Executors.newFixedThreadPool(numberThreads);
			ExecutorCompletionService<Boolean> completionService = new ExecutorCompletionService<Boolean>(execute);
			if (bar != null) {
				bar.setIndeterminate(true);
				bar.setString("Running...");
			}
			/**
			 * Generate interpolation grid for threads; includes the mask
			 */
			Vector nCoord = new Vector();
			for (int i = 0; i < nCoordTotal; i++) {
				Point3d cellThreads= new Point3d();
				cellThreads.x = originX + ((i % nCoordX) * deltaX);
				cellThreads.y = originY + ((i / nCoordX) * deltaY);
				cellThreads.z = 0.;

				//check if this value is valid =true, outside PolygonSet = false
				boolean mask_ok = true;

				if (polygonset != null) {
					if ( !polygonset.contains(cellThreads.x, cellThreads.y) ) {
						mask_ok = false;
					}
				}
				if (mask_ok) {
					cellThreads.x -= translationX;
					cellThreads.y -= translationY;
				} else {
					// Masked cells are marked by huge coordinates instead of a flag. The workers
					// skip any cell with x or y above 1.0e32.
					cellThreads.x = 1.0e33;
					cellThreads.y = 1.0e33;
				}
				nCoord.add(cellThreads);
			}
			ArrayList dataTransformThreads = null;
			if (dataTransform != null) dataTransformThreads = new ArrayList(Arrays.asList(dataTransform));
			List nCoordVelromex			= new ArrayList();

			List startIndexesTemp = new ArrayList();
			List estimatesTemp = new ArrayList();
			List variancesTemp = new ArrayList();
			List stdErrorsTemp = new ArrayList();
			List muArrayTemp = new ArrayList();


			List kernelMatThreads		= new ArrayList();
			List theTorlevanThreads	= new ArrayList();
			List warpMatrixThreads		= new ArrayList();
			List rotationMatrixThreads	= new ArrayList();
			List neighboursVelromex		= new ArrayList();
			int startIndexNull 			= 0 - splitSize;
			int task = 0;
			for (int i = 0; i < numberThreads; i++) {
				startIndexNull = startIndexNull + splitSize;
				task = task + splitSize;
				if (i == (numberThreads - 1)) {
					task = nCoordTotal;
				}
				double[] estimatesTempInner = new double[task - startIndexNull];
				double[] variancesTempInner = new double[task - startIndexNull];
				double[] stdErrorsTempInner = new double[task - startIndexNull];
				double[] velromexWeightTempInner = new double[task - startIndexNull];
				startIndexesTemp.add(Integer.valueOf(startIndexNull));

				estimatesTemp.add(estimatesTempInner);
				variancesTemp.add(variancesTempInner);
				stdErrorsTemp.add(stdErrorsTempInner);
				muArrayTemp.add(velromexWeightTempInner);

				// grid points handled by this thread
				Point3d[] nCoordVelromexTempInner = new Point3d[task - startIndexNull];
				int index = -1;
				for (int i2 = startIndexNull; i2 < task; i2++) {
					index += 1;
					nCoordVelromexTempInner[index] = (Point3d)nCoord.get(i2);
				}
				nCoordVelromex.add(nCoordVelromexTempInner);
				// Each thread gets its own copy of the sample cells and of the matrices. The
				// per-cell sorting and solving write into these arrays, so threads must not share
				// them.
				Cell3d[] neighboursVelromexInner = new Cell3d[localPoints.length];
				for (int j  = 0 ; j < localPoints.length ; j++) {
					Cell3d neighboursInner = new Cell3d();
					neighboursInner.x = localPoints[j].x;
					neighboursInner.y = localPoints[j].y;
					neighboursInner.z = localPoints[j].z;
					neighboursInner.value = localPoints[j].value;
					neighboursInner.index = localPoints[j].index;
					neighboursVelromexInner[j] = neighboursInner;
				}
				neighboursVelromex.add(neighboursVelromexInner);

				// When all samples are used, this copy carries the one global inverse computed
				// above into each thread.
				double[][] kernelMatVelromex = new double[kernelMat.length][kernelMat[0].length];
				for (int j = 0; j < kernelMat.length; j++) {
					for (int k = 0; k < kernelMat[0].length; k++) {
						kernelMatVelromex[j][k] = kernelMat[j][k];
					}
				}
				kernelMatThreads.add(kernelMatVelromex);

				// Each thread gets its own torlevan copy, so the variograms are not shared
				// between threads.
				theTorlevanThreads.add(theTorlevan.copy());

				double[][] warpMatrixVelromexTemp = null;
				double[][] rotationMatrixVelromexTemp = null;
				if (rotationMatrix != null) {
					rotationMatrixVelromexTemp = new double[rotationMatrix.length][rotationMatrix[0].length];
					for (int j = 0; j < rotationMatrix.length; j++) {
						for (int k = 0; k < rotationMatrix[0].length; k++) {
							rotationMatrixVelromexTemp[j][k] = rotationMatrix[j][k];
						}
					}
					warpMatrixVelromexTemp = new double[warpMatrix.length][warpMatrix[0].length];
					for (int j = 0; j < warpMatrix.length; j++) {
						for (int k = 0; k < warpMatrix[0].length; k++) {
							warpMatrixVelromexTemp[j][k] = warpMatrix[j][k];
						}
					}

				}
				rotationMatrixThreads.add(rotationMatrixVelromexTemp);
				warpMatrixThreads.add(warpMatrixVelromexTemp);
			}
			/**
			 * Start threads, add results to fields
			 */
			for (int i = 0; i < numberThreads; i++) {
				final int finalI = i;
				final int velromexFinal = velromexType;
				final int neighboursProcessed = numKrigPoints;
				final int driftTermsFinal = driftTerms;
				try {
					// Every task receives all the lists and picks its own slice by finalI, so list
					// position i must match thread i everywhere.
					completionService.submit(new GridTaskRunnable(neighboursVelromex, finalI, nCoordVelromex, kernelMatThreads,
							velromexFinal, theTorlevanThreads, dataTransformThreads, rotationMatrixThreads, warpMatrixThreads,
							driftTermsFinal, neighboursProcessed, estimatesTemp, variancesTemp, stdErrorsTemp, muArrayTemp), null);
				} catch (Exception e2) {
					System.out.println("Error in thread: " + i);
				}
			}
			System.out.println("Waiting for threads to finish....");
			for (int i = 0; i < numberThreads; i++) {
				if (bar != null) {
					bar.update(bar.getGraphics());
				}
				try {
					// take() only waits for each task to finish. The task's outcome is not
					// inspected, so a failing task is not reported here.
					completionService.take();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			execute.shutdown();
			System.out.println(" Threads not closed yet?....");
			try {
			    if (!execute.awaitTermination(10, TimeUnit.SECONDS)) {
			    	execute.shutdownNow();
			        if (!execute.awaitTermination(60, TimeUnit.SECONDS)) {
			            System.err.println("Pool did not terminate");
			        }
			     }
			} catch (InterruptedException ie) {
					execute.shutdownNow();
					Thread.currentThread().interrupt();
			}
			System.out.println("\nFinished all threads");


			int counter = 0;
			// adding results back to the field with parallel calculated values
			for (int i = 0; i < numberThreads; i++) {

				// from starts one before the slice start and is incremented before use, so slice
				// element 0 lands at the slice's start index.
				int from = ((Integer)startIndexesTemp.get(i)).intValue() - 1;

				for (int i1 = 0; i1 < ((double[]) estimatesTemp.get(i)).length; i1++) {
					from = from + 1;
					estimates[from] = ((double[])estimatesTemp.get(i))[i1];
					variances[from] = ((double[])variancesTemp.get(i))[i1];
					stdErrors[from] = ((double[])stdErrorsTemp.get(i))[i1];
					muArray[from]   = ((double[]) muArrayTemp.get(i))[i1];

				}
			}


			double muSum2 = 0.;
			for (int  i = 0; i <  muArray.length ; i++) {
				//check if point was outside mask: then the value was set to a very large value
				if (muArray[i] > 1.0e32) continue;
				muSum2 = muSum2 + muArray[i];

				if (muMin > muArray[i])  muMin = muArray[i];
				if (muMax < muArray[i])  muMax = muArray[i];

			}
			muSum2 = muSum2 /  muArray.length;
			System.out.println("Detailed information about the weights and errors are not delivered in multithreading.");
			System.out.println("Lagrange multiplier -> min: "+ muMin +" max: "+ muMax + " mean: "+muSum2);

		}

		returnList.add(estimates);
		returnList.add(variances);
		returnList.add(stdErrors);
		// The task index is returned as a one-element array, the fourth entry of the
		// Vector.
		double[] tempDouble = new double[1];
		tempDouble[0] = taskIndex;
		returnList.add(tempDouble);
		//calculate time needed for velromex
		long endTime = System.currentTimeMillis();
		long time = endTime - startTime;

		return returnList;
	}

	/**
	 * Worker for one 2D slice. It writes estimates, variances, standard errors and multipliers by
	 * the slice position of each point in vPoints. kernelMat holds the global inverse when
	 * neighbourSize is 0, and is otherwise scratch space.
	 */
	public static void computeGridWeights(Cell3d[] kCells,
		Point3d[] vPoints, double[][] kernelMat,
		int velromexType, Torlevan theTorlevan, List dataTransform,
		double[][] rotationMatrix, double[][] warpMatrix,
		int driftTerms, int neighbourSize,
		double[] estimates, double[] variances, double[] stdErrors,
		double[] lagrangeMultiplier) {

		// if true, the trend will be added back
		boolean useTrend = theTorlevan.params.trend;
		// if true, the data transform will be used
		boolean useDataTransform = (theTorlevan.params.transformType != 0) ? true : false;

		Cell3d[] neighbour = null;
		// A neighbourSize of 0 means all samples and a single shared inverse; any other value
		// gives a per-point buffer that is refilled and re-inverted.
		if (neighbourSize != 0) {
			neighbour = new Cell3d[neighbourSize];
		} else {
			neighbour = kCells;
		}

		// 2. Kernel-Vector
		double[]    kernelVec   	= new double[ neighbour.length + driftTerms ];
		// 3. Kernel-Weights
		double[]    kernelWeights 	= new double[ neighbour.length + driftTerms ];
		DataTransform transformer = null;
		DataTransform transformer2 = null;
		if (useTrend) transformer = (DataTransform)dataTransform.get(1);
		if (useDataTransform) transformer2 = (DataTransform)dataTransform.get(0);

		Sorter mySorter = new Sorter();
		MatrixMultiplier kernelMult = new MatrixMultiplier();

		for (int i = 0; i < vPoints.length; i++) {
			Point3d cell = vPoints[i];

			//check if this value is valid =true, outside PolygonSet = false
			boolean mask_ok = true;

			//points outside the mask carry very large coordinates
			if (cell.x > 1.0e32 || cell.y > 1.0e32 ) {
					mask_ok = false;
			}


			//if interpolation point is inside the mask
			if (mask_ok) {

				// sort the points in the neighbourhood to the new Point;
				if (neighbourSize > 0) {
					VelromexMatrixBuilder.sortByDistance(mySorter, kCells, neighbour, cell, rotationMatrix, warpMatrix);

					// The previous point's inverse is cleared before solving for the new
					// neighbourhood.
					for (int i1 = 0; i1 < neighbour.length + driftTerms; i1++) {
						for (int j = 0; j < neighbour.length + driftTerms; j++) {
							kernelMat[i1][j] = 0.0;
						}
					}

					int solved = solveSystem(kernelMat, velromexType, neighbour, theTorlevan, rotationMatrix, warpMatrix);
					if (solved == 0) {
				 		System.out.println("WARNING: Inverse of matrix could not be solved. Everything is set to 1.");
						for (int i1 = 0; i1 < vPoints.length; i1++) {
							estimates[i1] = 1.0;
							variances[i1] = 1.0;
							stdErrors[i1] = 1.0;
							lagrangeMultiplier[i1] = 1.0e33;
						}
						return;
					}
				}

				// create new kernel Vector
				for (int i1 = 0; i1 < kernelVec.length; i1++) {
					kernelVec[i1] = 0.0;
				}
				if (velromexType == 0) {
					VelromexMatrixBuilder.fillKernelRow(cell, kernelVec, neighbour, theTorlevan, rotationMatrix, warpMatrix);
				} else if (velromexType == 1) {
					VelromexMatrixBuilder.fillExtendedKernelRow(cell, kernelVec, neighbour, theTorlevan, rotationMatrix, warpMatrix);
				}

				// compute the kernel Weights;
				double estimate = 0.;

				for (int i1 = 0; i1 < kernelWeights.length; i1++) {
					kernelWeights[i1] = 0.;
				}

				kernelMult.multiply(kernelMat, kernelVec, kernelWeights);

				//update lagrange multiplier
				lagrangeMultiplier[i] = kernelWeights[kernelWeights.length - driftTerms];

				for (int j = 0; j < neighbour.length; j++) {

					// multiply with input value and sum up;
					estimate += kernelWeights[j] * neighbour[j].z;

					// velromex variance at this location
					if (kernelVec != null) {
						variances[i] += kernelWeights[j] * kernelVec[j];
					}
				}
				// variances is assumed to start at 0 for each point, as a freshly allocated slice
				// array does.
				variances[i] += kernelWeights[kernelWeights.length - driftTerms];

				stdErrors[i] = Math.sqrt(variances[i]);

				// For Universal Velromex Trend Estimation is added
				if (velromexType == 1) {
					estimate += kernelWeights[kernelWeights.length - 2] * cell.x + kernelWeights[kernelWeights.length - 1] * cell.y;
				}
				// 5.4. Apply the inverse transformations if necessary

				if (useTrend) {
					estimate = transformer.applyTrend(estimate, cell);
				}
				if (useDataTransform) {

					if (transformer2.getTransformType() == 1) {
						estimate = transformer2.lognormalBack(estimate, variances[i], kernelWeights[ kernelWeights.length - 1]);
					} else if (transformer2.getTransformType() == 2) {
						estimate = transformer2.backTransform(estimate);
					}
				}
				estimates[i] = estimate;

			} else {
				//for else: Point was outside Polygon
				//estimates value is not defined
				estimates[i] = 1.0e33;

				variances[i] = 1.0e33;

				stdErrors[i] = 1.0e33;

				lagrangeMultiplier[i] = 1.0e33;
			}
		}


	}

	/**
	 * Fills and inverts the velromex matrix; returns 0 if the matrix could not be inverted.
	 */
	public static int solveSystem(double[][] kernelMat, int velromexType, Cell3d[] neighbour, Torlevan theTorlevan, double[][] rotationMatrix, double[][] warpMatrix) {

		double[][] completeMat = null;
		int ok = 0;

		// Any velromexType other than 0 or 1 leaves ok at 0, so callers treat it as a failed
		// inversion.
		if (velromexType == 0) {
			// completeMat has twice as many columns as rows, the layout passed to
			// MatrixMath.invert. Only the leading neighbour.length + 1 rows and columns are
			// inverted into kernelMat.
			completeMat = new double[ neighbour.length + 1][ ( neighbour.length + 1 ) * 2 ];
			VelromexMatrixBuilder.fillKernelMatrix(completeMat, neighbour, theTorlevan, rotationMatrix, warpMatrix );
			ok = MatrixMath.invert(completeMat, kernelMat, neighbour.length + 1);
		} else if (velromexType == 1) {
			completeMat = new double[ neighbour.length + 3 ][ (neighbour.length + 3) * 2 ];
			VelromexMatrixBuilder.fillExtendedKernelMatrix(completeMat, neighbour, theTorlevan, rotationMatrix, warpMatrix);
			ok = MatrixMath.invert(completeMat, kernelMat, neighbour.length + 3);
		}
		return ok;

	}



	/**
	 * Leave-one-out cross validation: each sample is estimated from all the others. Estimates come
	 * back in input order, and failed inversions are marked 1.0e33.
	 */
	public static double[] crossValidate(Point3d[] samples, DataTransform[] transform, Torlevan vario, Torlevan auxVario, JProgressBar statusBar, int velromexType, boolean threadUsage) {
		if (velromexType == 0) {
			System.out.println("+++++++++ Ordinary Velromex - Cross Validation +++++++++++++");
		} else if (velromexType == 1) {
			System.out.println("+++++++++ Universal Velromex - Cross Validation +++++++++++++");
		}

		System.out.println("Variograms for velromex:");
		vario.printModel();
		if (!auxVario.isInvalid()) {
			auxVario.printModel();
		}


		//start timer
		long startTime =  System.currentTimeMillis();


		double[][] warpMatrix = null;
		double[][] rotationMatrix  = null;


		//if there is auxiliary torlevan
		if ( !auxVario.isInvalid() )  {

			double rangeRatio = auxVario.params.effectiveRange  / vario.params.effectiveRange;

		    // rotation matrix from the torlevan azimuth
		    rotationMatrix = VelromexMatrixBuilder.rotationMatrix2D( vario.params.azimuth );


			warpMatrix     = VelromexMatrixBuilder.scaleMatrix2D(rangeRatio);

		}

		// if true, the trend will be added back
		boolean useTrend = vario.params.trend;
		boolean useDataTransform = (vario.params.transformType != 0) ? true : false;

		int nCoordTotal		= samples.length;
		double minWeight 	= 1.0e33;
		double maxWeight 	= -1.0e33;

		//We add at least one row/column for each
		//entry of the drift component
		int driftTerms = 1;
		if (velromexType == 1) {
			driftTerms = 3;
		}

		Cell3d[] localPoints = VelromexMatrixBuilder.toKernelPoints(samples);
		Cell3d[] neighbour  = null;

		double[] estimates = new double[nCoordTotal];

		// diagnostics: negative weights, weight sum not one, Lagrange multiplier out of bounds
		int[] diagnostics = new int[3];


		// Lagrange multiplier
		double[]  muArray 		= new double[nCoordTotal];
		double muMin		 	= 1.0e33;
		double muMax 			= -1.0e33;
		double muSum 			= 0;

		Point3d cell = new Point3d();
		// 1. Kernel-Matrix
		double[][]  kernelMat  		= null;
		// 2. Kernel-Vector
		double[]    kernelVec   	= null;
		// 3. Kernel-Weights
		double[]    kernelWeights 	= null;

		DataTransform transformer = null;
		DataTransform transformer2 = null;

		// With threadUsage set, an all-zero estimate array is returned and no cross validation is
		// run.
		if (threadUsage) {
			return estimates;
		}

		// The left-out sample shrinks the system by one, so localPoints.length + driftTerms - 1
		// equals neighbour.length + driftTerms. For example, 50 samples with universal velromex
		// give 49 + 3 = 52 rows.
		kernelMat = new double[ localPoints.length + driftTerms - 1 ][  localPoints.length + driftTerms - 1 ];
		kernelVec  		= new double[ localPoints.length + driftTerms -1  ];
		kernelWeights 	= new double[ localPoints.length + driftTerms -1  ];
		if (useTrend) transformer = transform[ 1 ];
		if (useDataTransform) transformer2 = transform[ 0 ];


		for (int index = 0; index < nCoordTotal; index++)  {


			// The left-out sample's own position is the estimation point. z is 0 because in 2D z
			// carries the data value, not a coordinate.
			cell.x = localPoints[index].x;
			cell.y = localPoints[index].y;
			cell.z = 0.;
			// neighbour is a new array each time, so the left-out sample cannot enter its own
			// estimate.
			neighbour = ArrayUtils.removeAt(localPoints, index);

			// invert the velromex matrix without the left-out sample
			for (int i = 0; i < neighbour.length + driftTerms ; i++) {
				for (int j = 0; j < neighbour.length + driftTerms; j++) {
					kernelMat[i][j] = 0.0;
				}
			}
			// The matrix is inverted anew for every left-out sample, because the system changes
			// with each one.
			int solved = solveSystem(kernelMat, velromexType, neighbour, vario, rotationMatrix, warpMatrix);

			if (solved != 0) {

				// 5.2. create new kernel Vector
				for (int i = 0; i < kernelVec.length; i++) {
					kernelVec[i] = 0.0;
				}

				if (velromexType == 0) {
					VelromexMatrixBuilder.fillKernelRow(cell, kernelVec, neighbour, vario, rotationMatrix, warpMatrix);
				} else if (velromexType == 1) {
					VelromexMatrixBuilder.fillExtendedKernelRow(cell, kernelVec, neighbour, vario, rotationMatrix, warpMatrix);
				}

				// 5.3. compute the kernel weights;
				double estimate = 0.;

				for (int i = 0; i < kernelWeights.length; i++) {
					kernelWeights[i] = 0.;
				}
				MatrixMath.multiply(kernelMat, kernelVec, kernelWeights);

				updateDiagnostics(diagnostics, Arrays.copyOf(kernelWeights, kernelWeights.length - driftTerms + 1));
				//update lagrange multiplier
				muArray[index] = kernelWeights[kernelWeights.length - driftTerms];

				if (muArray[index] < muMin) {
					muMin = muArray[index];
				}
				if (muArray[index] > muMax) {
					muMax = muArray[index];
				}

				muSum +=  muArray[index];

				double variance = 0.;
				for (int i = 0; i < neighbour.length; i++) {

					if (kernelWeights[i] > maxWeight) {
						maxWeight = kernelWeights[i];
					}
					if (kernelWeights[i] < minWeight) {
						minWeight = kernelWeights[i];
					}


					// 5.3.1 multiply with input value and sum up;
					estimate += kernelWeights[i] * neighbour[i].z;

					// 5.3.2 multiply with kernel film and sum up;
					//  velromex (ordinary) variance at this location
					if (kernelVec != null) {
						variance += kernelWeights[i] * kernelVec[i];
					}
				}
				// now we can use the lagrange multiplier as a diagnosis tool to estimate
				// the standard error;
				variance += kernelWeights[kernelWeights.length - driftTerms];

				// For Universal Velromex Trend Estimation is added
				if (velromexType == 1) {
					estimate += kernelWeights[kernelWeights.length - 2] * cell.x + kernelWeights[kernelWeights.length - 1] * cell.y;
				}
				// 5.4. Apply the inverse transformations if necessary

				if (useTrend) {
					estimate = transformer.applyTrend(estimate, cell);
				}
				if (useDataTransform) {

					if (transformer2.getTransformType() == 1) {
						estimate = transformer2.lognormalBack(estimate, variance, kernelWeights[ kernelWeights.length - 1]);
					} else if (transformer2.getTransformType() == 2) {
						estimate = transformer2.backTransform(estimate);
					}
				}
				estimates[index] = estimate;

				if (statusBar != null) {
					// Progress is index over total rounded to two places, so the bar moves in
					// whole percent steps.
					double temp =  ArrayUtils.round((double)index/(double)nCoordTotal, 2);
					if ((int)(temp * 100.) != statusBar.getValue()) {
						statusBar.setValue((int)(temp * 100.));
						statusBar.update(statusBar.getGraphics());
					}
				}
			} else {
				estimates[index] = 1.0e33;
			}
		} // end for
		double muMean = muSum / (double) muArray.length;
		System.out.println("Weights ->  min : " + minWeight + " max :" + maxWeight);
		System.out.println("Lagrange multiplier -> min: "+ muMin +" max: "+ muMax + " mean: "+muMean);

		if (diagnostics[0] > 0 || diagnostics[1] > 0 || diagnostics[2] > 0 ) {
			System.out.println("");
			System.out.println("WARNING: ");
			if (diagnostics[2] > 0) {
				System.out.println("Lagrange Multiplier was out of bounds [-1, 1] at: " + diagnostics[2] + " of " + estimates.length + " point locations.");
			}
			if (diagnostics[1] > 0) {
				System.out.println("Unstable Velromex solver - weights did not sum up to one at: " + diagnostics[1] + " of " + estimates.length + " point locations.");
			}
			if (diagnostics[0] > 0) {
				System.out.println("Negative weights occured (caused by inconsistent matrix or local anisotropy effects): " + diagnostics[0]+" times.");
			}
			System.out.println("");
		}



		return estimates;
	}

	/**
	 * Cross validation leaving out blocks of a tenth of the samples at a time.
	 */
	public static double[] crossValidateBlocks(Point3d[] samples, DataTransform[] transform, Torlevan vario, Torlevan auxVario, JProgressBar statusBar, int velromexType, boolean threadUsage) {
		if (velromexType == 0) {
			System.out.println("+++++++++ Ordinary Velromex - Cross Validation +++++++++++++");
		} else if (velromexType == 1) {
			System.out.println("+++++++++ Universal Velromex - Cross Validation +++++++++++++");
		}

		System.out.println("Variograms for velromex:");
		vario.printModel();
		if (!auxVario.isInvalid()) {
			auxVario.printModel();
		}


		//start timer
		long startTime =  System.currentTimeMillis();


		double[][] warpMatrix = null;
		double[][] rotationMatrix  = null;

		//if there is auxiliary torlevan
		if ( !auxVario.isInvalid() )  {

			double rangeRatio = auxVario.params.effectiveRange  / vario.params.effectiveRange;

		    // rotation matrix from the torlevan azimuth
		    rotationMatrix = VelromexMatrixBuilder.rotationMatrix2D( vario.params.azimuth );


			warpMatrix     = VelromexMatrixBuilder.scaleMatrix2D(rangeRatio);

		}

		// if true, the trend will be added back
		boolean useTrend = vario.params.trend;
		boolean useDataTransform = (vario.params.transformType != 0) ? true : false;

		int nCoordTotal		= samples.length;
		double minWeight 	= 1.0e33;
		double maxWeight 	= -1.0e33;

		//We add at least one row/column for each
		//entry of the drift component
		int driftTerms = 1;
		if (velromexType == 1) {
			driftTerms = 3;
		}

		Cell3d[] localPoints = VelromexMatrixBuilder.toKernelPoints(samples);

		double[] estimates = new double[nCoordTotal];

		// diagnostics: negative weights, weight sum not one, Lagrange multiplier out of bounds
		int[] diagnostics = new int[3];


		// Lagrange multiplier
		double[]  muArray 		= new double[nCoordTotal];
		double muMin		 	= 1.0e33;
		double muMax 			= -1.0e33;
		double muSum 			= 0;

		Point3d cell = null;

		// 1. Kernel-Matrix
		double[][]  kernelMat  		= null;
		// 2. Kernel-Vector
		double[]    kernelVec   	= null;
		// 3. Kernel-Weights
		double[]    kernelWeights 	= null;

		DataTransform transformer = null;
		DataTransform transformer2 = null;

		if (threadUsage) {
			return estimates;
		}

		if (useTrend) transformer = transform[ 1 ];
		if (useDataTransform) transformer2 = transform[ 0 ];
		// Each of the ten folds leaves out subSamples shuffled samples, a tenth rounded up. With 47 samples that is 5
		// per fold, so the last 3 slots of the tenth fold fall past the end and stay null. With 44
		// samples it is also 5 per fold, so the slots past the last sample stay null and every
		// sample is left out once.
		int subSamples = (int)Math.ceil(nCoordTotal / 10.);
		int cSample = -1;
		Cell3d[] copyKCells = new Cell3d[localPoints.length];
		HashMap valueMap    = new HashMap();

		// The samples are shuffled once into copyKCells, so each fold takes a consecutive run of
		// the shuffled order.
		ArrayUtils.shuffleInto(localPoints, copyKCells, valueMap);

		for (int z = 0; z < 10; z++) {
			Point3d[] shuffledVPoints = new Point3d[subSamples];
			int[] indexes = new int[subSamples];
			for (int j = 0; j < subSamples; j++) {
				cSample +=1;
				Point3d cell2 = null;
				// Slots past the last sample stay null and are skipped below, but their index is
				// still passed to removeIndices.
				if (cSample >= copyKCells.length) {
					cell2 = null;
				} else {
					cell2 = new Point3d( copyKCells[cSample].x, copyKCells[cSample].y, 0.);
				}
				indexes[j] = cSample;
				shuffledVPoints[j] = cell2;
			}

			Cell3d[] copy = ArrayUtils.removeIndices(copyKCells, indexes);
			// The system is resized per fold because copy can be shorter on the last fold.
			kernelMat = new double[ copy.length + driftTerms ][ copy.length + driftTerms ];
			kernelVec  		= new double[ copy.length + driftTerms ];
			kernelWeights  	= new double[ copy.length + driftTerms ];

			// One inversion serves every left-out point of the fold; a failure marks the whole
			// fold 1.0e33.
			int solved = solveSystem(kernelMat, velromexType,copy , vario, rotationMatrix, warpMatrix);
			for (int i = 0; i < shuffledVPoints.length; i++) {
				cell = shuffledVPoints[i];
				if (cell == null) continue;
				// valueMap turns a shuffled position back into the sample's original index, so
				// estimates and muArray stay in input order. The key is the int position, boxed.
				int index = ((Integer)valueMap.get(indexes[i])).intValue();

				if (solved == 0) {
					estimates[index] = 1.0e33;
				} else {
					for (int k = 0; k < copy.length + driftTerms; k++) {
						kernelVec[k] = 0.0;
					}
					if (velromexType == 0) {
						VelromexMatrixBuilder.fillKernelRow(cell, kernelVec, copy, vario, rotationMatrix, warpMatrix);
					} else if (velromexType == 1) {
						VelromexMatrixBuilder.fillExtendedKernelRow(cell, kernelVec, copy, vario, rotationMatrix, warpMatrix);
					}
					double theta1 = 0.;
					for (int k = 0; k < copy.length + driftTerms; k++) {
						kernelWeights[k] = 0.;
					}
					MatrixMath.multiply(kernelMat, kernelVec, kernelWeights);
					updateDiagnostics(diagnostics, Arrays.copyOf(kernelWeights, kernelWeights.length - driftTerms + 1));
					muArray[index] = kernelWeights[kernelWeights.length - driftTerms];
					if (muArray[index] < muMin) {
						muMin = muArray[index];
					}
					if (muArray[index] > muMax) {
						muMax = muArray[index];
					}
					muSum +=  muArray[index];
					double variance = 0.;
					for (int i2 = 0; i2 < copy.length; i2++) {
						if (kernelWeights[i2] > maxWeight) {
							maxWeight = kernelWeights[i2];
						}
						if (kernelWeights[i2] < minWeight) {
							minWeight = kernelWeights[i2];
						}
						theta1 += kernelWeights[i2] * copy[i2].z;

						if (kernelVec != null) {
							variance += kernelWeights[i2] * kernelVec[i2];
						}
					}
					variance += kernelWeights[kernelWeights.length - driftTerms];

					if (velromexType == 1) {
						theta1 += kernelWeights[kernelWeights.length - 2] * cell.x + kernelWeights[kernelWeights.length - 1] * cell.y;
					}
					if (useTrend) {
						theta1 = transformer.applyTrend(theta1, cell);
					}
					if (useDataTransform) {

						if (transformer2.getTransformType() == 1) {
							theta1 = transformer2.lognormalBack(theta1, variance, kernelWeights[ kernelWeights.length - 1]);
						} else if (transformer2.getTransformType() == 2) {
							theta1 = transformer2.backTransform(theta1);
						}
					}
					estimates[index] = theta1;
				}
			}
			if (statusBar != null) {
				// Progress advances 10 percent per fold.
				double temp =  ArrayUtils.round(((double)(z + 1.)/10.), 2);
				if ((int)(temp * 100.) != statusBar.getValue()) {
					statusBar.setValue((int)(temp * 100.));
					statusBar.update(statusBar.getGraphics());
				}
			}

		} // end for
		double muMean = muSum / (double) muArray.length;
		System.out.println("Weights ->  min : " + minWeight + " max :" + maxWeight);
		System.out.println("Lagrange multiplier -> min: "+ muMin +" max: "+ muMax + " mean: "+muMean);

		if (diagnostics[0] > 0 || diagnostics[1] > 0 || diagnostics[2] > 0 ) {
			System.out.println("");
			System.out.println("WARNING: ");
			if (diagnostics[2] > 0) {
				System.out.println("Lagrange Multiplier was out of bounds [-1, 1] at: " + diagnostics[2] + " of " + estimates.length + " point locations.");
			}
			if (diagnostics[1] > 0) {
				System.out.println("Unstable Velromex solver - weights did not sum up to one at: " + diagnostics[1] + " of " + estimates.length + " point locations.");
			}
			if (diagnostics[0] > 0) {
				System.out.println("Negative weights occured (caused by inconsistent matrix or local anisotropy effects): " + diagnostics[0]+" times.");
			}
			System.out.println("");
		}



		return estimates;
	}



	/**
	 * Generate interpolation in 3D
	 */
	public static Vector estimateGrid3D(Segment[] points, DataTransform[] dataTransform,
									   double translationX, double translationY, double translationZ,
									   double originX, double originY, double originZ, double deltaX, double deltaY, double deltaZ,
									   int nCoordX, int nCoordY, int nCoordZ,
									   int maxPoints, Torlevan theTorlevan, Torlevan auxTorlevan, int taskIndex,
									   JProgressBar bar, PolygonSet polygonset, boolean[] spatialFactorGrid, int velromexType, boolean threadUsage) {

		// the multi-threaded branch is switched off
		boolean parallel = false;
		Vector returnList		= new Vector();

		if (velromexType == 0) {
			System.out.println("+++++++++ Ordinary Velromex +++++++++++++");
		} else if (velromexType == 1) {
			System.out.println("+++++++++ Universal Velromex +++++++++++++");
		}
		System.out.println("Variograms for velromex:");
		theTorlevan.printModel();
		if (!auxTorlevan.isInvalid()) {
			auxTorlevan.printModel();
		}

		System.out.println("MaxNumberOfPoints ="  + maxPoints);

		//max. number of velromex points
		int numKrigPoints =  0;

		if ( maxPoints > points.length)  {
			numKrigPoints =  0;
		}  else  {
			numKrigPoints =  maxPoints;
		}


		//start timer
		long startTime =  System.currentTimeMillis();


		// In 3D the anisotropy scaling is folded into the rotation matrix. There is no separate
		// warp matrix, and the vertical ratio enters as 1/anisotropyRatio.
		double[][] rotationMatrix  = null;

		//if there is auxiliary torlevan
		if (!auxTorlevan.isInvalid()) {

			// The ratio of the auxiliary to the main torlevan range is the scale factor. For
			// example, ranges 50 and 100 give 0.5.
			double rangeRatio = auxTorlevan.params.effectiveRange/ theTorlevan.params.effectiveRange;

			// rotation and scaling from azimuth, dip, rake and anisotropy
			rotationMatrix = VelromexMatrixBuilder.rotationScaleMatrix3D( theTorlevan.params.azimuth, theTorlevan.params.inclination, theTorlevan.params.tilt, rangeRatio, 1./theTorlevan.params.zScale);


		}
		// if not 0, the data transform will be used
		int useDataTransform = theTorlevan.params.transformType;



		int nCoordTotal		= nCoordX * nCoordY * nCoordZ;
		double minWeight 	= 1.0e33;
		double maxWeight 	= -1.0e33;


		Cell3d[] localPoints = VelromexMatrixBuilder.toKernelPoints(points);
		Cell3d[] neighbour  = null;
		if (numKrigPoints != 0) {
			neighbour = new Cell3d[numKrigPoints];
		} else {
			neighbour = localPoints;
		}
		Sorter mySorter = new Sorter();


		double[] estimates = new double[nCoordTotal];
		double[] variances = new double[nCoordTotal];
		double[] stdErrors = new double[nCoordTotal];

		// diagnostics: negative weights, weight sum not one, Lagrange multiplier out of bounds
		int[] diagnostics = new int[3];

		// Lagrange multiplier
		double[]  muArray 		= new double[nCoordTotal];
		double muMin		 	= 1.0e33;
		double muMax 			= -1.0e33;
		double muSum 			= 0;

		Point3d cell = new Point3d();
		// 1. Kernel-Matrix
		double[][]  kernelMat  		= null;
		// 2. Kernel-Vector
		double[]    kernelVec   	= null;
		// 3. Kernel-Weights
		double[]    kernelWeights 	= null;


		//We add at least one row/column for each
		//entry of the drift component
		int driftTerms = 1;
		// 3D universal velromex adds a z drift term, so the system carries four extra rows: the
		// constant plus x, y and z.
		if (velromexType == 1) {
			driftTerms = 4;
		}

		if (numKrigPoints == 0){

			if (bar != null) {
				bar.setIndeterminate(true);
				bar.setString("Inverting Matrix...");
				bar.update(bar.getGraphics());
			}


			kernelMat = new double[ neighbour.length + driftTerms ][ neighbour.length + driftTerms ];
			int ok = solveSystem3D(kernelMat, velromexType, neighbour, theTorlevan, rotationMatrix);
			if (ok == 0) {
			 	System.out.println("WARNING: Inverse of matrix could not be solved. Everything is set to 1.");
				for (int index = 0; index < nCoordTotal; index++) {
					estimates[index] = 1.0;
					variances[index] = 1.0;
					stdErrors[index] = 1.0;
				}
				returnList.add(estimates);
				returnList.add(variances);
				returnList.add(stdErrors);

				return returnList;
			}
			if (bar != null) {
				bar.setIndeterminate(false);
				bar.setString("");
				bar.update(bar.getGraphics());
			}
		} else {
			kernelMat = new double[ neighbour.length + driftTerms ][ neighbour.length + driftTerms ];
		}

		// ## interpolation ##

		if (!parallel) {
			int ix = 0;
			int iy = 0;
			int iz = -1;
			kernelVec 		= new double[ neighbour.length + driftTerms ];
			kernelWeights 	= new double[ neighbour.length + driftTerms ];

			DataTransform transformer = null;
			if (useDataTransform != 0) transformer = dataTransform[ 0 ];


			for (int index = 0; index < nCoordTotal; index++)  {

				// iz starts at -1 so the first increment gives 0; z runs fastest, then y, then x.
				// For example, with nCoordZ = 2 and nCoordY = 3, index 0 is (0,0,0), index 1 is
				// (0,0,1), index 2 is (0,1,0) and index 6 is (1,0,0).
				if (++iz == nCoordZ) {
					iz = 0;
					++iy;
			   	}
			   	if (iy == nCoordY) {
					iy = 0;
					++ix;

					// The bar moves only when x advances, once per y-z plane, as ix / nCoordX in
					// percent.
					if (bar != null) {
						bar.setValue((int)(((double)ix/nCoordX)*100.));
						bar.update(bar.getGraphics());
					}
				}

				cell.x = originX + (ix * deltaX);
				cell.y = originY + (iy * deltaY);
				cell.z = originZ + (iz * deltaZ);
				//check if this value is valid =true, outside PolygonSet = false
				boolean mask_ok = true;

				//check if cell is outside polygonset
				if (polygonset != null) {

					if ( !polygonset.contains(cell.x, cell.y) ) {
						mask_ok = false;
					} else {
						mask_ok = true;
					}
				}
				// spatialFactorGrid is read with the same flat index as the grid, so it must
				// follow the z-fastest order and hold at least nCoordTotal entries.
				if ( (spatialFactorGrid != null) && mask_ok) {
					if ( ! spatialFactorGrid[ index ] ) {
						mask_ok = false;
					}
				}

				cell.x -= translationX;
				cell.y -= translationY;
				cell.z -= translationZ;


				//if interpolation point is inside the mask
				if (mask_ok) {

					// 5.1. sort the points in the neighbourhood to this new grid point;
					if (numKrigPoints > 0) {
						// The 3D neighbour search takes the anisotropy ratio and the combined
						// rotation and scale matrix.
						VelromexMatrixBuilder.sortByDistance3D(mySorter, localPoints, neighbour, cell, theTorlevan.params.zScale, rotationMatrix);
						for (int i = 0; i < neighbour.length + driftTerms ; i++) {
							for (int j = 0; j < neighbour.length + driftTerms; j++) {
								kernelMat[i][j] = 0.0;
							}
						}

						int solved = solveSystem3D(kernelMat, velromexType, neighbour, theTorlevan, rotationMatrix);

						if (solved == 0) {
					 		System.out.println("WARNING: Inverse of matrix could not be solved. Everything is set to 1.");
							// A failed inversion anywhere resets the whole 3D grid to 1.0 and
							// returns only three entries.
							for (int i1 = 0; i1 < nCoordTotal; i1++) {
								estimates[i1] = 1.0;
								variances[i1] = 1.0;
								stdErrors[i1] = 1.0;
							}
							returnList.add(estimates);
							returnList.add(variances);
							returnList.add(stdErrors);

							return returnList;
						}
					}

					// 5.2. create new kernel Vector
					for (int i = 0; i < kernelVec.length; i++) {
						kernelVec[i] = 0.0;
					}

					if (velromexType == 0) {
						VelromexMatrixBuilder.fillKernelRow3D(cell, kernelVec, theTorlevan.params.zScale, neighbour, theTorlevan, rotationMatrix);
					} else if (velromexType == 1) {
						VelromexMatrixBuilder.fillExtendedKernelRow3D(cell, kernelVec, theTorlevan.params.zScale, neighbour, theTorlevan, rotationMatrix);
					}

					// 5.3. compute the kernel Weights;
					double estimate = 0.;

					for (int i = 0; i < kernelWeights.length; i++) {
						kernelWeights[i] = 0.;

					}
					MatrixMath.multiply(kernelMat, kernelVec, kernelWeights);

					updateDiagnostics(diagnostics, Arrays.copyOf(kernelWeights, kernelWeights.length - driftTerms + 1));
					//update lagrange multiplier
					muArray[index] = kernelWeights[kernelWeights.length - driftTerms];

					if (muArray[index] < muMin) {
						muMin = muArray[index];
					}
					if (muArray[index] > muMax) {
						muMax = muArray[index];
					}

					muSum +=  muArray[index];

					for (int i = 0; i < neighbour.length; i++) {

						if (kernelWeights[i] > maxWeight) {
							maxWeight = kernelWeights[i];
						}
						if (kernelWeights[i] < minWeight) {
							minWeight = kernelWeights[i];
						}


						// 5.3.1 multiply with input value and sum up;
						estimate += kernelWeights[i] * neighbour[i].value;

						// 5.3.2 multiply with kernel film and sum up;
						//  velromex (ordinary) variance at this location
						if (kernelVec != null) {
							variances[index] += kernelWeights[i] * kernelVec[i];
						}
					}
					// now we can use the lagrange multiplier as a diagnosis tool to estimate
					// the standard error;
					variances[index] += kernelWeights[kernelWeights.length - driftTerms];

					stdErrors[index] = Math.sqrt(variances[index]);

					// For Universal Velromex Trend Estimation is added
					if (velromexType == 1) {
						// The z drift term divides by anisotropyRatio, matching the vertical
						// scaling used in the kernel rows.
						estimate += kernelWeights[kernelWeights.length - 3] * cell.x + kernelWeights[kernelWeights.length - 2] * cell.y + kernelWeights[kernelWeights.length - 1] * cell.z / theTorlevan.params.zScale;
					}
					// 5.4. Apply the inverse transformations if necessary

					if (useDataTransform != 0) {

						if (transformer.getTransformType() == 1) {
							estimate = transformer.lognormalBack(estimate, variances[index], kernelWeights[ kernelWeights.length - 1]);
						} else if (transformer.getTransformType() == 2) {
							estimate = transformer.backTransform(estimate);
						}
					}
					estimates[index] = estimate;

				} else {
					//for else: Point was outside Polygon
					//estimates value is not defined
					estimates[index] = 1.0e33f;

					variances[index] = 1.0e33f;

					stdErrors[index] = 1.0e33f;

				}
			} // end for
			double muMean = muSum / (double) muArray.length;
			System.out.println("Weights ->  min : " + minWeight + " max :" + maxWeight);
			System.out.println("Lagrange multiplier -> min: "+ muMin +" max: "+ muMax + " mean: "+muMean);

			if (diagnostics[0] > 0 || diagnostics[1] > 0 || diagnostics[2] > 0 ) {
				System.out.println("");
				System.out.println("WARNING: ");
				if (diagnostics[2] > 0) {
					System.out.println("Lagrange Multiplier was out of bounds [-1, 1] at: " + diagnostics[2] + " of " + estimates.length + " grid locations.");
				}
				if (diagnostics[1] > 0) {
					System.out.println("Unstable Velromex solver - weights did not sum up to one at: " + diagnostics[1] + " of " + estimates.length + " grid locations.");
				}
				if (diagnostics[0] > 0) {
					System.out.println("Negative weights occured (caused by inconsistent matrix or local anisotropy effects): " + diagnostics[0]+" times.");
				}
				System.out.println("");
			}

		} else {
			int numberThreads;
			int numberFreeProcessors = Runtime.getRuntime().availableProcessors()/2;
			if (numberFreeProcessors > 6 ) {
				numberThreads = 6;
			} else if (numberFreeProcessors <= 6 && numberFreeProcessors > 4 ) {
				numberThreads = 4;
			} else if (numberFreeProcessors <= 4 && numberFreeProcessors > 2 ) {
				numberThreads = 2;
			} else {
				numberThreads = 1;
				System.out.println("WARNING: Only one open thread detected. This is less performant than without Multi-Thread-Option!!!");
			}
			System.out.println("Number of Threads in use: " + numberThreads);
			int splitSize = nCoordTotal / numberThreads;
			// Creating threads, start them and loop with checks to make use of the JProgress Bar
			ExecutorService execute = Executors.newFixedThreadPool(numberThreads);
			bar.setIndeterminate(true);
			CompletionService<Boolean> completionService = new ExecutorCompletionService<Boolean>(execute);
			Vector nCoord = new Vector();
			double currentX = originX - deltaX;
			double currentY = originY - deltaY;
			double currentZ = originZ - deltaZ;
			// The nesting x, y, z makes the same order as the serial 3D loop, so nCoord entry i is
			// grid index i and each slice can be copied back by position.
			for (int x = 0; x < nCoordX; x++) {
				currentX += deltaX;
				for (int y = 0; y < nCoordY; y++) {
					// currentY and currentZ restart at their origins each time the inner loop
					// begins, so each column starts from the same base.
					if (y == 0) {
						currentY = originY - deltaY;
					}
					currentY += deltaY;
					boolean mask_ok = true;

					if (polygonset != null) {
						if ( !polygonset.contains(currentX, currentY) ) {
							mask_ok = false;
						}
					}
					for (int z = 0; z < nCoordZ; z++) {
						if (z == 0) {
							currentZ = originZ - deltaZ;
						}
						currentZ += deltaZ;
						Point3d cellThreads= new Point3d();
						if (spatialFactorGrid != null) {
							if ( mask_ok && !spatialFactorGrid[ x ] ) {
								mask_ok = false;
							}
						}
						if (mask_ok) {
							cellThreads.x = currentX - translationX;
							cellThreads.y = currentY - translationY;
							cellThreads.z = currentZ - translationZ;
						} else {
							cellThreads.x = 1.0e33;
							cellThreads.y = 1.0e33;
							cellThreads.z = 1.0e33;
						}
						nCoord.add(cellThreads);
					}
				}
			}
			ArrayList dataTransformThreads = null;
			if (dataTransform != null) dataTransformThreads = new ArrayList(Arrays.asList(dataTransform));
			List nCoordVelromex			= new ArrayList();

			List startIndexesTemp = new ArrayList();
			List estimatesTemp = new ArrayList();
			List variancesTemp = new ArrayList();
			List stdErrorsTemp = new ArrayList();
			List muArrayTemp = new ArrayList();


			List kernelMatThreads		= new ArrayList();
			List theTorlevanThreads	= new ArrayList();
			List rotationMatrixThreads	= new ArrayList();
			List neighboursVelromex		= new ArrayList();
			int startIndexNull 			= 0 - splitSize;
			int task = 0;
			for (int i = 0; i < numberThreads; i++) {
				startIndexNull = startIndexNull + splitSize;
				task = task + splitSize;
				if (i == (numberThreads - 1)) {
					task = nCoordTotal;
				}
				double[] estimatesTempInner = new double[task - startIndexNull];
				double[] variancesTempInner = new double[task - startIndexNull];
				double[] stdErrorsTempInner = new double[task - startIndexNull];
				double[] velromexWeightTempInner = new double[task - startIndexNull];
				startIndexesTemp.add(Integer.valueOf(startIndexNull));
				estimatesTemp.add(estimatesTempInner);
				variancesTemp.add(variancesTempInner);
				stdErrorsTemp.add(stdErrorsTempInner);
				muArrayTemp.add(velromexWeightTempInner);

				// grid points handled by this thread
				Point3d[] nCoordVelromexTempInner = new Point3d[task - startIndexNull];
				int index = -1;
				for (int i2 = startIndexNull; i2 < task; i2++) {
					index += 1;
					nCoordVelromexTempInner[index] = (Point3d)nCoord.get(i2);
				}
				nCoordVelromex.add(nCoordVelromexTempInner);
				Cell3d[] neighboursVelromexInner = new Cell3d[localPoints.length];
				for (int j  = 0 ; j < localPoints.length ; j++) {
					Cell3d neighboursInner = new Cell3d();
					neighboursInner.x = localPoints[j].x;
					neighboursInner.y = localPoints[j].y;
					neighboursInner.z = localPoints[j].z;
					neighboursInner.value = localPoints[j].value;
					neighboursInner.index = localPoints[j].index;
					neighboursVelromexInner[j] = neighboursInner;
				}
				neighboursVelromex.add(neighboursVelromexInner);

				double[][] kernelMatVelromex = new double[kernelMat.length][kernelMat[0].length];
				for (int j = 0; j < kernelMat.length; j++) {
					for (int k = 0; k < kernelMat[0].length; k++) {
						kernelMatVelromex[j][k] = kernelMat[j][k];
					}
				}
				kernelMatThreads.add(kernelMatVelromex);
				theTorlevanThreads.add(theTorlevan.copy());
				double[][] rotationMatrixVelromexTemp = null;
				if (rotationMatrix != null) {
					rotationMatrixVelromexTemp = new double[rotationMatrix.length][rotationMatrix[0].length];
					for (int j = 0; j < rotationMatrix.length; j++) {
						for (int k = 0; k < rotationMatrix[0].length; k++) {
							rotationMatrixVelromexTemp[j][k] = rotationMatrix[j][k];
						}
					}
				}
				rotationMatrixThreads.add(rotationMatrixVelromexTemp);
			}
			/**
			 * Start threads, add results to fields
			 */
			for (int i = 0; i < numberThreads; i++) {

				final int finalI = i;
				final int velromexFinal = velromexType;
				final int driftTermsFinal = driftTerms;
				final int neighboursProcessed = numKrigPoints;

				try {
					completionService.submit(new GridTaskCallable(neighboursVelromex, finalI, nCoordVelromex, kernelMatThreads,
							velromexFinal, theTorlevanThreads, dataTransformThreads, rotationMatrixThreads,
							driftTermsFinal, neighboursProcessed, estimatesTemp, variancesTemp, stdErrorsTemp, muArrayTemp));
				} catch (Exception e2) {
					e2.printStackTrace();
					System.out.println("Error in thread: " + i);

				}
			}
			int finished = 0;
			int errors = 0;
			// Collection stops at the first interrupted or failed task. The remaining tasks are
			// then shut down by the code below.
			while(finished < numberThreads && errors == 0) {
				Future<Boolean> future = null;
				bar.setString("Running Threads...");
				bar.update(bar.getGraphics());
				try {
					future = completionService.take();
				} catch (InterruptedException ie) {
					ie.printStackTrace();
					errors =1;
				}
				try {
				    Boolean result =  future.get();
					finished = finished + 1;
				} catch (Exception e) {
					errors = 1;

				}
			}
			execute.shutdown();
			try {
			    if (!execute.awaitTermination(10, TimeUnit.SECONDS)) {
			    	execute.shutdownNow();
			        if (!execute.awaitTermination(30, TimeUnit.SECONDS)) {
			            System.err.println("Pool did not terminate");
						Thread.currentThread().interrupt();
			        }
			     }
			} catch (InterruptedException ie) {
					execute.shutdownNow();
					Thread.currentThread().interrupt();
			}
			System.out.println("\nFinished all threads");

			int counter = 0;
			// adding results back to the field with parallel calculated values
			for (int i = 0; i < numberThreads; i++) {

				int from = ((Integer)startIndexesTemp.get(i)).intValue() - 1;

				for (int i1 = 0; i1 < ((double[]) estimatesTemp.get(i)).length; i1++) {
					from = from + 1;
					estimates[from] = ((double[])estimatesTemp.get(i))[i1];
					variances[from] = ((double[])variancesTemp.get(i))[i1];
					stdErrors[from] = ((double[])stdErrorsTemp.get(i))[i1];


					muArray[from]   = ((double[]) muArrayTemp.get(i))[i1];

				}
			}
			double muSum2 = 0.;
			for (int  i = 0; i <  muArray.length ; i++) {
				//check if point was outside mask: then the value was set to a very large value
				if (muArray[i] > 1.0e32) continue;
				muSum2 = muSum2 + muArray[i];

				if (muMin > muArray[i])  muMin = muArray[i];
				if (muMax < muArray[i])  muMax = muArray[i];

			}
			muSum2 = muSum2 /  muArray.length;
			System.out.println("Detailed information about the weights and errors are not delivered in multithreading.");
			System.out.println("Lagrange multiplier -> min: "+ muMin +" max: "+ muMax + " mean: "+muSum2);
		}

		returnList.add(estimates);
		returnList.add(variances);
		returnList.add(stdErrors);
		double[] tempDouble = new double[1];
		tempDouble[0] = taskIndex;
		returnList.add(tempDouble);


		//calculating time needed for velromex
		long endTime = System.currentTimeMillis();
		long time = endTime - startTime;

		return returnList;

	}

	/**
	 * 3D worker for one slice. It writes by slice position, skips cells with any coordinate above
	 * 1.0e32, and returns true on every path.
	 */
	public static  boolean computeSampleWeights(Cell3d[] kCells,
		Point3d[] vPoints, double[][] kernelMat,
		int velromexType, Torlevan theTorlevan,
		List dataTransform, double[][] rotationMatrix, int driftTerms,
			int neighbourSize, double[] estimates, double[] variances, double[] stdErrors,
			double[] lagrangeMultiplier) {
		Cell3d[] neighbour = null;
		if (neighbourSize != 0) {
			neighbour = new Cell3d[neighbourSize];
		} else {
			neighbour = kCells;
		}
		Sorter mySorter = new Sorter();
		// 2. Kernel-Vector
		double[]    kernelVec   	= new double[ neighbour.length + driftTerms ];
		// 3. Kernel-Weights
		double[]    kernelWeights 	= new double[ neighbour.length + driftTerms ];
		// if not 0, the data transform will be used
		int useDataTransform = theTorlevan.params.transformType;
		DataTransform transformer = null;
		if (useDataTransform != 0) transformer = (DataTransform)dataTransform.get(0);
		for (int i = 0; i < vPoints.length; i++) {
			Point3d cell = vPoints[i];
			//check if this value is valid =true, outside PolygonSet = false
			boolean mask_ok = true;

			//points outside the mask carry very large coordinates
			if (cell.x > 1.0e32 || cell.y > 1.0e32 || cell.z > 1.0e32) {
					mask_ok = false;
			}


			//if interpolation point is inside the mask
			if (mask_ok) {

				// sort the points in the neighbourhood to the new Point;
				if (neighbourSize > 0) {
					// The neighbourhood is rebuilt for each point, and kernelMat is then cleared
					// and re-inverted for it.
					VelromexMatrixBuilder.sortByDistance3D(mySorter, kCells, neighbour, cell, theTorlevan.params.zScale, rotationMatrix);

					for (int i1 = 0; i1 < neighbour.length + driftTerms; i1++) {
						for (int j = 0; j < neighbour.length + driftTerms; j++) {
							kernelMat[i1][j] = 0.0;
						}
					}

					int solved = solveSystem3D(kernelMat, velromexType, neighbour, theTorlevan, rotationMatrix);
					if (solved == 0) {
				 		System.out.println("WARNING: Inverse of matrix could not be solved. Everything is set to 1.");
						for (int i1 = 0; i1 < vPoints.length; i1++) {
							estimates[i1] = 1.0;
							variances[i1] = 1.0;
							stdErrors[i1] = 1.0;
							lagrangeMultiplier[i1] = 1.0e33;
						}
						return true;
					}
				}

				// create new kernel Vector
				for (int i1 = 0; i1 < kernelVec.length; i1++) {
					kernelVec[i1] = 0.0;
				}
				if (velromexType == 0) {
					VelromexMatrixBuilder.fillKernelRow3D(cell,kernelVec, theTorlevan.params.zScale, neighbour, theTorlevan, rotationMatrix);
				} else if (velromexType == 1) {
					VelromexMatrixBuilder.fillExtendedKernelRow3D(cell, kernelVec, theTorlevan.params.zScale, neighbour, theTorlevan, rotationMatrix);
				}

				// compute the kernel Weights;
				double estimate = 0.;


				for (int i1 = 0; i1 < kernelWeights.length; i1++) {
					kernelWeights[i1] = 0.;

				}
				MatrixMath.multiply(kernelMat, kernelVec, kernelWeights);

				lagrangeMultiplier[i] = kernelWeights[kernelWeights.length - driftTerms];


				for (int j = 0; j < neighbour.length; j++) {

					// multiply with input value and sum up;
					estimate += kernelWeights[j] * neighbour[j].value;

					// velromex variance at this location
					if (kernelVec != null) {
						variances[i] += kernelWeights[j] * kernelVec[j];
					}
				}
				variances[i] += kernelWeights[kernelWeights.length - driftTerms];

				stdErrors[i] = Math.sqrt(variances[i]);

				// For Universal Velromex Trend Estimation is added
				if (velromexType == 1) {
					// Same drift form as the serial 3D path: x, y and z divided by
					// anisotropyRatio.
					estimate += kernelWeights[kernelWeights.length - 3] * cell.x + kernelWeights[kernelWeights.length - 2] * cell.y + kernelWeights[kernelWeights.length - 1] * cell.z / theTorlevan.params.zScale;
				}

				if (useDataTransform != 0) {

					if (transformer.getTransformType() == 1) {
						estimate = transformer.lognormalBack(estimate, variances[i], kernelWeights[ kernelWeights.length - 1]);
					} else if (transformer.getTransformType() == 2) {
						estimate = transformer.backTransform(estimate);
					}
				}
				estimates[i] = estimate;

			} else {
				//for else: Point was outside Polygon
				//estimates value is not defined
				estimates[i] = 1.0e33;

				variances[i] = 1.0e33;

				stdErrors[i] = 1.0e33;

				lagrangeMultiplier[i] = 1.0e33;
			}
		}
		return true;

	}

	/**
	 * Fills and inverts the 3D velromex matrix; returns 0 if the matrix could not be inverted.
	 */
	public static int solveSystem3D(double[][] kernelMat, int velromexType, Cell3d[] neighbour, Torlevan theTorlevan,
			double[][] rotationMatrix) {
		double[][] completeMat = null;
		int ok = 0;

		if (velromexType == 0) {
			// Same layout as the 2D solver. Ordinary velromex adds 1 row and universal adds 4; any
			// other type returns 0.
			completeMat = new double[ neighbour.length + 1][ ( neighbour.length + 1 ) * 2 ];
			VelromexMatrixBuilder.fillKernelMatrix3D(completeMat, theTorlevan.params.zScale, neighbour, theTorlevan, rotationMatrix );
			ok = MatrixMath.invert(completeMat, kernelMat, neighbour.length + 1);
		} else if (velromexType == 1) {
			completeMat = new double[ neighbour.length + 4 ][ (neighbour.length + 4) * 2 ];
			VelromexMatrixBuilder.fillExtendedKernelMatrix3D(completeMat, theTorlevan.params.zScale, neighbour, theTorlevan, rotationMatrix);
			ok = MatrixMath.invert(completeMat, kernelMat, neighbour.length + 4);
		}
		return ok;
	}


	public static double[] crossValidate3D(Segment[] samples, DataTransform[] transform, Torlevan vario, Torlevan auxVario, JProgressBar statusBar, int velromexType, boolean threadUsage) {
		if (velromexType == 0) {
			System.out.println("+++++++++ Ordinary Velromex - Cross Validation +++++++++++++");
		} else if (velromexType == 1) {
			System.out.println("+++++++++ Universal Velromex - Cross Validation +++++++++++++");
		}
		System.out.println("Variograms for velromex:");
		vario.printModel();
		if (!auxVario.isInvalid()) {
			auxVario.printModel();
		}

		//start timer
		long startTime =  System.currentTimeMillis();

		double[][] rotationMatrix  = null;

		//if there is auxiliary torlevan
		if (!auxVario.isInvalid()) {

			double rangeRatio = auxVario.params.effectiveRange/ vario.params.effectiveRange;

			// rotation and scaling from azimuth, dip, rake and anisotropy
			rotationMatrix = VelromexMatrixBuilder.rotationScaleMatrix3D( vario.params.azimuth, vario.params.inclination, vario.params.tilt, rangeRatio, 1./vario.params.zScale);

		}

		// if not 0, the data transform will be used
		int useDataTransform = vario.params.transformType;

		int nCoordTotal		= samples.length;
		double minWeight 	= 1.0e33;
		double maxWeight 	= -1.0e33;

		//We add at least one row/column for each
		//entry of the drift component
		int driftTerms = 1;
		if (velromexType == 1) {
			driftTerms = 4;
		}

		Cell3d[] localPoints = VelromexMatrixBuilder.toKernelPoints(samples);
		Cell3d[] neighbour  = null;

		double[] estimates = new double[nCoordTotal];

		// diagnostics: negative weights, weight sum not one, Lagrange multiplier out of bounds
		int[] diagnostics = new int[3];

		// Lagrange multiplier
		double[]  muArray 		= new double[nCoordTotal];
		double muMin		 	= 1.0e33;
		double muMax 			= -1.0e33;
		double muSum 			= 0;

		Point3d cell = new Point3d();
		// 1. Kernel-Matrix
		double[][]  kernelMat  		= new double[ localPoints.length + driftTerms - 1][ localPoints.length + driftTerms - 1];
		// 2. Kernel-Vector
		double[]    kernelVec   	= new double[ localPoints.length + driftTerms - 1 ];
		// 3. Kernel-Weights
		double[]    kernelWeights 	= new double[ localPoints.length + driftTerms - 1 ];
		DataTransform transformer = null;
		if (useDataTransform != 0) transformer = transform[ 0 ];

		if (threadUsage) {
			return estimates;
		}

		for (int index = 0; index < nCoordTotal; index++)  {


			cell.x = localPoints[index].x;
			cell.y = localPoints[index].y;
			cell.z = localPoints[index].z;
			// Every other sample forms the neighbourhood; the left-out sample's own coordinates
			// are the estimation point.
			neighbour = ArrayUtils.removeAt(localPoints, index);


			// invert the velromex matrix without the left-out sample;
			// a failed inversion marks the estimate and skips this sample

			for (int i = 0; i < neighbour.length + driftTerms ; i++) {
				for (int j = 0; j < neighbour.length + driftTerms; j++) {
					kernelMat[i][j] = 0.0;
				}
			}
			int solved = solveSystem3D(kernelMat, velromexType, neighbour, vario, rotationMatrix);

			if (solved == 0) {
				estimates[index] = 1.0e33;
				continue;
			}

			// 5.2. create new kernel Vector
			for (int i = 0; i <  neighbour.length + driftTerms; i++) {
				kernelVec[i] = 0.0;
			}

			if (velromexType == 0) {
				VelromexMatrixBuilder.fillKernelRow3D(cell, kernelVec, vario.params.zScale, neighbour, vario, rotationMatrix);
			} else if (velromexType == 1) {
				VelromexMatrixBuilder.fillExtendedKernelRow3D(cell, kernelVec, vario.params.zScale, neighbour, vario, rotationMatrix);
			}

			// 5.3. compute the kernel weights;
			double estimate = 0.;

			for (int i = 0; i <  neighbour.length + driftTerms; i++) {
				kernelWeights[i] = 0.;
			}
			MatrixMath.multiply(kernelMat, kernelVec, kernelWeights);

			updateDiagnostics(diagnostics, Arrays.copyOf(kernelWeights, kernelWeights.length - driftTerms + 1));
			//update lagrange multiplier
			muArray[index] = kernelWeights[kernelWeights.length - driftTerms];

			if (muArray[index] < muMin) {
				muMin = muArray[index];
			}
			if (muArray[index] > muMax) {
				muMax = muArray[index];
			}

			muSum +=  muArray[index];

			double variance = 0.;
			for (int i = 0; i < neighbour.length; i++) {

				if (kernelWeights[i] > maxWeight) {
					maxWeight = kernelWeights[i];
				}
				if (kernelWeights[i] < minWeight) {
					minWeight = kernelWeights[i];
				}


				// 5.3.1 multiply with input value and sum up;
				estimate += kernelWeights[i] * neighbour[i].value;

				// 5.3.2 multiply with kernel film and sum up;
				//  velromex (ordinary) variance at this location
				if (kernelVec != null) {
					variance += kernelWeights[i] * kernelVec[i];
				}
			}
			// now we can use the lagrange multiplier as a diagnosis tool to estimate
			// the standard error;
			variance += kernelWeights[kernelWeights.length - driftTerms];

			// For Universal Velromex Trend Estimation is added
			if (velromexType == 1) {
				estimate += kernelWeights[kernelWeights.length - 3] * cell.x + kernelWeights[kernelWeights.length - 2] * cell.y + kernelWeights[kernelWeights.length - 1] * cell.z / vario.params.zScale;
			}
			// 5.4. Apply the inverse transformations if necessary

			if (useDataTransform != 0) {

				if (transformer.getTransformType() == 1) {
					estimate = transformer.lognormalBack(estimate, variance, kernelWeights[ kernelWeights.length - 1]);
				} else if (transformer.getTransformType() == 2) {
					estimate = transformer.backTransform(estimate);
				}
			}
			estimates[index] = estimate;


			if (statusBar != null) {
				double temp =  ArrayUtils.round((double)index/(double)nCoordTotal, 2);
				if ((int)(temp * 100.) != statusBar.getValue()) {
					statusBar.setValue((int)(temp * 100.));
					statusBar.update(statusBar.getGraphics());
				}
			}
		} // end for
		double muMean = muSum / (double) muArray.length;
		System.out.println("Weights ->  min : " + minWeight + " max :" + maxWeight);
		System.out.println("Lagrange multiplier -> min: "+ muMin +" max: "+ muMax + " mean: "+muMean);

		if (diagnostics[0] > 0 || diagnostics[1] > 0 || diagnostics[2] > 0 ) {
			System.out.println("");
			System.out.println("WARNING: ");
			if (diagnostics[2] > 0) {
				System.out.println("Lagrange Multiplier was out of bounds [-1, 1] at: " + diagnostics[2] + " of " + estimates.length + " point locations.");
			}
			if (diagnostics[1] > 0) {
				System.out.println("Unstable Velromex solver - weights did not sum up to one at: " + diagnostics[1] + " of " + estimates.length + " point locations.");
			}
			if (diagnostics[0] > 0) {
				System.out.println("Negative weights occured (caused by inconsistent matrix or local anisotropy effects): " + diagnostics[0]+" times.");
			}
			System.out.println("");
		}

		return estimates;
	}

	/**
	 * Cross validation in 3D leaving out blocks of a tenth of the samples at a time.
	 */
	public static double[] crossValidateBlocks3D(Segment[] samples, DataTransform[] transform, Torlevan vario, Torlevan auxVario, JProgressBar statusBar, int velromexType, boolean threadUsage) {
		if (velromexType == 0) {
			System.out.println("+++++++++ Ordinary Velromex - Cross Validation +++++++++++++");
		} else if (velromexType == 1) {
			System.out.println("+++++++++ Universal Velromex - Cross Validation +++++++++++++");
		}

		System.out.println("Variograms for velromex:");
		vario.printModel();
		if (!auxVario.isInvalid()) {
			auxVario.printModel();
		}

		//start timer
		long startTime =  System.currentTimeMillis();

		double[][] rotationMatrix  = null;

		//if there is auxiliary torlevan
		if (!auxVario.isInvalid()) {

			double rangeRatio = auxVario.params.effectiveRange/ vario.params.effectiveRange;

			// rotation and scaling from azimuth, dip, rake and anisotropy
			rotationMatrix = VelromexMatrixBuilder.rotationScaleMatrix3D( vario.params.azimuth, vario.params.inclination, vario.params.tilt, rangeRatio, 1./vario.params.zScale);


		}
		// if not 0, the data transform will be used
		int useDataTransform = vario.params.transformType;

		int nCoordTotal		= samples.length;
		double minWeight 	= 1.0e33;
		double maxWeight 	= -1.0e33;

		//We add at least one row/column for each
		//entry of the drift component
		int driftTerms = 1;
		if (velromexType == 1) {
			driftTerms = 4;
		}

		Cell3d[] localPoints = VelromexMatrixBuilder.toKernelPoints(samples);

		double[] estimates = new double[nCoordTotal];

		// diagnostics: negative weights, weight sum not one, Lagrange multiplier out of bounds
		int[] diagnostics = new int[3];

		// Lagrange multiplier
		double[]  muArray 		= new double[nCoordTotal];
		double muMin		 	= 1.0e33;
		double muMax 			= -1.0e33;
		double muSum 			= 0;

		Point3d cell = null;
		// 1. Kernel-Matrix
		double[][]  kernelMat  		= null;
		// 2. Kernel-Vector
		double[]    kernelVec   	= null;
		// 3. Kernel-Weights
		double[]    kernelWeights 	= null;
		DataTransform transformer = null;
		if (useDataTransform != 0) transformer = transform[ 0 ];

		if (threadUsage) {
			return estimates;
		}

		// As in 2D, ten folds of n / 10 rounded up shuffled samples each. Positions past the end are
		// null and skipped.
		int subSamples = (int)Math.ceil(nCoordTotal / 10.);
		int cSample = -1;
		Cell3d[] copyKCells = new Cell3d[localPoints.length];
		HashMap valueMap    = new HashMap();

		ArrayUtils.shuffleInto(localPoints, copyKCells, valueMap);

		for (int z = 0; z < 10; z++) {
			Point3d[] shuffledVPoints = new Point3d[subSamples];
			int[] indexes = new int[subSamples];
			for (int j = 0; j < subSamples; j++) {
				cSample +=1;
				Point3d cell2 = null;
				if (cSample >= copyKCells.length) {
					cell2 = null;
				} else {
					cell2 = new Point3d( copyKCells[cSample].x, copyKCells[cSample].y, copyKCells[cSample].z );
				}
				indexes[j] = cSample;
				shuffledVPoints[j] = cell2;


			}

			Cell3d[] copy = ArrayUtils.removeIndices(copyKCells, indexes);
			kernelMat = new double[ copy.length + driftTerms  ][ copy.length + driftTerms ];
			kernelVec  		= new double[ copy.length + driftTerms  ];
			kernelWeights  	= new double[ copy.length + driftTerms  ];

			// A single inversion per fold serves all of its left-out points.
			int solved = solveSystem3D(kernelMat, velromexType,copy , vario, rotationMatrix);
			for (int i = 0; i < shuffledVPoints.length; i++) {
				cell = shuffledVPoints[i];
				if (cell == null) continue;
				int index = ((Integer)valueMap.get(indexes[i])).intValue();

				if (solved == 0) {
					estimates[index] = 1.0e33;
				} else {
					for (int k = 0; k < copy.length + driftTerms; k++) {
						kernelVec[k] = 0.0;
		 			}
		 			if (velromexType == 0) {
		 				VelromexMatrixBuilder.fillKernelRow3D(cell, kernelVec, vario.params.zScale, copy, vario, rotationMatrix);
		 			} else if (velromexType == 1) {
						VelromexMatrixBuilder.fillExtendedKernelRow3D(cell, kernelVec, vario.params.zScale, copy, vario, rotationMatrix);
		 			}
					double theta1 = 0.;
					for (int k = 0; k < copy.length + driftTerms; k++) {
						kernelWeights[k] = 0.;
					}
					MatrixMath.multiply(kernelMat, kernelVec, kernelWeights);
					updateDiagnostics(diagnostics, Arrays.copyOf(kernelWeights, kernelWeights.length - driftTerms + 1));
					muArray[index] = kernelWeights[kernelWeights.length-driftTerms];
					if (muArray[index] < muMin) {
						muMin = muArray[index];
					}
					if (muArray[index] > muMax) {
						muMax = muArray[index];
					}
					muSum +=  muArray[index];
					double variance = 0.;
					for (int i2 = 0; i2 < copy.length; i2++) {
						if (kernelWeights[i2] > maxWeight) {
							maxWeight = kernelWeights[i2];
						}
						if (kernelWeights[i2] < minWeight) {
							minWeight = kernelWeights[i2];
						}
						theta1 += kernelWeights[i2] * copy[i2].value;
						if (kernelVec != null) {
							variance += kernelWeights[i2]*kernelVec[i2];
						}
					}
					variance += kernelWeights[kernelWeights.length - driftTerms];

					if (velromexType == 1) {
						theta1 += kernelWeights[kernelWeights.length - 3] * cell.x + kernelWeights[kernelWeights.length - 2] * cell.y + kernelWeights[kernelWeights.length - 1] * cell.z / vario.params.zScale;
					}
					if (useDataTransform != 0) {

						if (transformer.getTransformType() == 1) {
							theta1 = transformer.lognormalBack(theta1, variance, kernelWeights[ kernelWeights.length - 1]);
						} else if (transformer.getTransformType() == 2) {
							theta1 = transformer.backTransform(theta1);
						}
					}
					estimates[index] = theta1;

					// Progress is set only inside the success branch, so a fold whose inversion
					// failed does not move the bar.
					if (statusBar != null) {
						double temp =  ArrayUtils.round(((double)(z + 1.)/10.), 2);
						if ((int)(temp * 100.) != statusBar.getValue()) {
							statusBar.setValue((int)(temp * 100.));
							statusBar.update(statusBar.getGraphics());
						}
					}
				}
			}

		} // end for
		double muMean = muSum / (double) muArray.length;
		System.out.println("Weights ->  min : " + minWeight + " max :" + maxWeight);
		System.out.println("Lagrange multiplier -> min: "+ muMin +" max: "+ muMax + " mean: "+muMean);

		if (diagnostics[0] > 0 || diagnostics[1] > 0 || diagnostics[2] > 0 ) {
			System.out.println("");
			System.out.println("WARNING: ");
			if (diagnostics[2] > 0) {
				System.out.println("Lagrange Multiplier was out of bounds [-1, 1] at: " + diagnostics[2] + " of " + estimates.length + " point locations.");
			}
			if (diagnostics[1] > 0) {
				System.out.println("Unstable Velromex solver - weights did not sum up to one at: " + diagnostics[1] + " of " + estimates.length + " point locations.");
			}
			if (diagnostics[0] > 0) {
				System.out.println("Negative weights occured (caused by inconsistent matrix or local anisotropy effects): " + diagnostics[0]+" times.");
			}
			System.out.println("");
		}

		return estimates;

	}


	/**
	 * Counts negative weights, weight sums other than one and Lagrange multipliers outside [-1, 1].
	 */
	protected static void updateDiagnostics(int[] diagnostics, double[] kernelWeights) {
			double sum = 0;
			double minWeight = 1.0e33;
			for (int i = 0; i < kernelWeights.length; i++) {
				// Every entry except the last counts as a weight. Callers pass only the sample
				// weights followed by the unbiasedness multiplier.
				if (i < kernelWeights.length - 1) {
					sum = sum + kernelWeights[i];
					if (minWeight > kernelWeights[i]) {
						minWeight = kernelWeights[i];
					}
				}
			}

			if (minWeight < 0.) diagnostics[0]++;

			// The sum is rounded to two places before comparison, so 0.996 counts as one while
			// 0.994 is flagged.
			if (ArrayUtils.round(sum, 2) != 1.) diagnostics[1]++;

			double mu = kernelWeights[kernelWeights.length-1];
			// The multiplier is rounded to two places as well, so 1.004 is within bounds but 1.006
			// is not.
			if ( ArrayUtils.round( mu, 2) < - 1.  ||
				 ArrayUtils.round( mu, 2) >  1.	) diagnostics[2]++;

	}

}
