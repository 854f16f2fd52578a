/*
 * Builds new grids from existing ones cell by cell: it rescales values to 0..1, maps them through
 * a piecewise linear profile, subtracts two grids, rasterizes selected shapes of a layer, and
 * clips or replaces values from a square neighbourhood. Every method is static and returns a new
 * ElevationGrid, and no input value array is written. A value of 1e32 or more marks a missing
 * cell, and 1e33f is written wherever a result is missing or cannot be computed.
 */
package contour;

import app.bucket.CategorySummary;
import app.math.Point3d;
import app.ui2.MathUtil;
import app.ui2.PathBounds;
import app.ui2.PolygonSet;
import app.ui2.PointDataStatistics;
import profile.ShapefileLayer;

import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JProgressBar;

public class GridOperations {


  // calculate a new grid from an original elevation grid
  // where all values are normalized to minZ and maxZ of the
  // original grid
  // calculates according to: (val - minZ)/(maxZ-minZ)
  public static ElevationGrid normalize(ElevationGrid elevationGrid) {
    String label = null;
    // If fetching the source name throws a NullPointerException, the label stays null and the grid
    // is still built.
    try { label = elevationGrid.getSourceName(); } catch (NullPointerException ex) {}
    float[] xCoords = elevationGrid.getXCoords();
    float[] yCoords = elevationGrid.getYCoords();
    double originX = elevationGrid.getOriginX();
    double originY = elevationGrid.getOriginY();
    float[] vals1 = elevationGrid.getRawValues();
    float[] vals = new float[vals1.length];
    float minZ = elevationGrid.getMinZ();
    float rng = elevationGrid.getMaxZ() - minZ;
    for (int i=0; i<vals1.length; i++) {
      float val = vals1[i];
      // With minZ 10 and maxZ 30, a value of 20 gives (20-10)/20 = 0.5. A flat grid (range 0) maps
      // every valid cell to 0, and missing cells keep their marker.
      if (val < 1e32f) val = (rng != 0f) ? (val - minZ)/rng : 0f;
      vals[i] = val;
    }
    return new ElevationGrid(xCoords, yCoords, originX, originY, vals, false, label);
  }


  /**
   * Each cell value is read as a position on the profile's x axis and replaced by the y of the
   * segment containing it. Segment i2 spans nodes i2 and i2+1 and holds a rate at index 0 and the
   * value at the left node at index 1.
   */
  public static ElevationGrid interpolateAlongProfile(ElevationGrid rasterLayer,
                                                       PiecewiseCurve profile) {
    String label = rasterLayer.getSourceName();
    float[] xCoords = rasterLayer.getXCoords();
    float[] yCoords = rasterLayer.getYCoords();
    double originX = rasterLayer.getOriginX();
    double originY = rasterLayer.getOriginY();
    float[] vals0 = rasterLayer.getRawValues();
    Vector nodes = profile.getNodes();
    Vector segments = profile.getSegments();
    float[] vals = new float[vals0.length];
    for (int i=0; i<vals.length; i++) {
      float val = vals0[i];
      vals[i] = 1e33f;
      if (val > 1e32) {
        vals[i] = val; continue;
      }
      // Each interval test needs n0x <= n1x, and the first interval that matches wins, so a value
      // exactly on an interior node uses the left segment. For example, nodes at 0 and 10 with
      // segment {2, 5} map 4 to 5 + 2*4 = 13.
      for (int i2=0; i2<nodes.size()-1; i2++) {
        double n0x = ((Point3d)nodes.get(i2)).x;
        double n1x = ((Point3d)nodes.get(i2+1)).x;
        if (val >= n0x && val <= n1x) {
          // now this point (val) is located on a segment
          double s0 = ((double[])segments.get(i2))[0];
          double s1 = ((double[])segments.get(i2))[1];
          if (Double.isNaN(s0) || Double.isNaN(s1)) { vals[i] = 1e33f; break; }
          val = (float)(s1 + s0 * (val-n0x));
          vals[i] = val; break;
        }
      }
    }
    return new ElevationGrid(xCoords, yCoords, originX, originY, vals, false, label);
  }


  // calculate the difference between two grids:
  //   grid1 - grid2
  public static ElevationGrid subtractGrids(ElevationGrid grid1,
                                            ElevationGrid grid2) {
    String label = null;
    // Cells are matched by index, so grid2 needs at least as many cells as grid1; for example, 5
    // minus 3 gives 2, and a cell is missing if either input is. The result takes grid1's x
    // coordinates and origin but grid2's y coordinates.
    float[] vals = new float[grid1.getRawValues().length];
    float[] vals1 = grid1.getRawValues();
    float[] vals2 = grid2.getRawValues();
    for (int i=0; i<vals1.length; i++) {
      float val = 1e33f;
      if (vals1[i] < 1e32f && vals2[i] < 1e32f)
        val = vals1[i] - vals2[i];
      vals[i] = val;
    }
    return new ElevationGrid(grid1.getXCoords(), grid2.getYCoords(),
                             grid1.getOriginX(), grid1.getOriginY(),
                             vals, false, null);
  }


  // this method rasterizes the content of a shape layer
  public static ElevationGrid rasterizeGrid(ShapefileLayer shapeLayer,
                                            double xmin, double ymin, double xmax, double ymax,
                                            double cellSize, int attribIndex,
                                            boolean selectedFrame, float selectedValue,
                                            JProgressBar progressBar) {
    String label = null;
    // The count is one more than the whole cell sizes that fit in the extent, so it is never below
    // one: xmin 0, xmax 95 and cellSize 10 give 9 + 1 = 10 columns. The coordinates are offsets
    // from 0, and (xmin, ymin) becomes the origin.
    int ncols = (int)MathUtil.max((xmax - xmin)/cellSize,0)+1;
    int nrows = (int)MathUtil.max((ymax - ymin)/cellSize,0)+1;
    float[] xCoords = new float[ncols];
    float[] yCoords = new float[nrows];
    for (int col=0; col<ncols; col++) xCoords[col] = (float)((double)col*cellSize);
    for (int row=0; row<nrows; row++) yCoords[row] = (float)((double)row*cellSize);
    // This is the index of the next row's first cell; the progress bar is checked only when the
    // loop reaches it, once per row.
    float nextRow = (float)ncols;
    float[] vals = new float[xCoords.length*yCoords.length];
    Vector countRecords = null;
    PolygonSet polys = null;
    // Without selectedFrame the selected records are rasterized by overlap area; with it, cells
    // inside the selected geometry take the attribute of the object found at their point.
    if (!selectedFrame) {
      countRecords = shapeLayer.getSelectedRecords();
    }
    else {
      polys = new PolygonSet(shapeLayer.getSelectedGeometry());
    }
    double area = cellSize*cellSize;
    // When the chosen source is null, every cell becomes missing and a warning is printed.
    if (countRecords == null && polys == null) {
      for (int i=0; i<vals.length; i++) {
        vals[i] = 1e33f;
      }
      System.out.println("");
      System.out.println("***************************");
      System.out.println("WARNING: ");
      System.out.println("Could not find a fitting polygon. "+
                         "Everything is set to nodata value!!!");
      System.out.println("***************************");
      System.out.println("");
    }
    else {
      for (int i = 0; i<vals.length; i++) {
        // Cells are row-major: with 10 columns, index 23 is column 3, row 2, sampled at xmin +
        // 3*cellSize, ymin + 2*cellSize, which is the centre of the square built below.
        Point3d point = new Point3d(xmin + (i%xCoords.length)*cellSize,
                                    ymin + (i/xCoords.length)*cellSize, 0);
        float evalValue = 1e33f;
        if (!selectedFrame) { // rasterize after majority rule
          Point2D.Double llCorner = new Point2D.Double();
          Point2D.Double ulCorner = new Point2D.Double();
          Point2D.Double lrCorner = new Point2D.Double();
          Point2D.Double urCorner = new Point2D.Double();
          llCorner.x = point.x - cellSize/2.0;
          llCorner.y = point.y + cellSize/2.0;
          ulCorner.x = point.x - cellSize/2.0;
          ulCorner.y = point.y - cellSize/2.0;
          lrCorner.x = point.x + cellSize/2.0;
          lrCorner.y = point.y - cellSize/2.0;
          urCorner.x = point.x + cellSize/2.0;
          urCorner.y = point.y + cellSize/2.0;
          // The corners are added in an order that traces the square around the cell centre.
          Vector polyVec = new Vector();
          polyVec.add(llCorner);
          polyVec.add(urCorner);
          polyVec.add(lrCorner);
          polyVec.add(ulCorner);
          Vector polyVecSet = new Vector();
          polyVecSet.add(polyVec);
          PolygonSet cellPoly = new PolygonSet(polyVecSet);
          PolygonSet polyPart = null;
          double largestPart = -1e33;
          evalValue = 1e33f;
          int winner = -1;
          for (int i2=0, n=countRecords.size(); i2<n; i2++) {
            PolygonSet poly2 = ((PathBounds)countRecords.get(i2)).getPaths();
            double[] polyBounds = ((PathBounds)countRecords.get(i2)).getBoundingBox();
            // A record is skipped when the cell centre lies outside its bounding box, even if its
            // polygon overlaps other parts of the cell.
            if (point.x < polyBounds[0] || point.y < polyBounds[1] ||
                point.x > polyBounds[2] || point.y > polyBounds[3]) continue;
            polyPart = cellPoly.intersect(poly2);
            if (polyPart == null) { continue; }
            // With no selected value, the record covering most of the cell wins, with ties going
            // to the earlier record. The search stops early at one covering the whole cell, within
            // 0.001 of cellSize squared.
            if (selectedValue > 1e32) {
              double partArea = polyPart.getArea();
              if (Math.abs(partArea - area) < 0.001) {
                largestPart = partArea;
                winner = i2; break;
              }
              else
                if (partArea > largestPart) { largestPart = partArea; winner = i2; }
            }
            else {
              float recValue = 1e33f;
              try { recValue = Float.parseFloat(((PathBounds)countRecords.get(i2)).getLabel(attribIndex)); }
              catch (Exception ex) {}
              // A record whose attribute matches selectedValue wins at once, however small its
              // overlap, unless an earlier record already covered the whole cell; an unparsable
              // attribute stays 1e33f and never matches here.
              if (Math.abs(recValue - selectedValue) < 1e-6) {
                winner = i2; break;
              }
              double partArea = polyPart.getArea();
              if (Math.abs(partArea - area) < 0.001) {
                largestPart = partArea;
                winner = i2; break;
              }
              else
              // if no larger poly part can be found then search the largest one
              if (partArea > largestPart) { largestPart = partArea; winner = i2; }
            }
          }
          // With no overlapping record, or a label that is not a number, the cell stays missing.
          if (winner > -1) {
            String val = ((PathBounds)countRecords.get(winner)).getLabel(attribIndex);
            evalValue = 1e33f;
            try { evalValue = Float.parseFloat(val); } catch (Exception ex) {}
          }
        }
        else
        if (polys.contains(point.x, point.y))
          try {
            evalValue = Float.parseFloat(
                shapeLayer.findObjectAt(point.x, point.y, attribIndex));
          }
          catch (Exception ex) {}
        vals[i] = evalValue;
        // update progress bar
        if (progressBar != null) {
          double fi = (double)i/(double)(vals.length);
          if (i == nextRow) {
            // The bar is set and painted at once only when the whole-number percentage differs
            // from what it already shows.
            if ((int)(fi*100d) != progressBar.getValue()) {
              progressBar.setValue((int)(fi*100d));
              progressBar.update(progressBar.getGraphics());
            }
            nextRow += (float)ncols;
          }
         }
      }
    }

    return new ElevationGrid(xCoords, yCoords, xmin, ymin, vals, false, label);
  }


  // this method calculates a new elevation grid
  // by a values-from-neighbors methodology
  public static ElevationGrid smoothGrid(ElevationGrid elevationGrid,
                                         int neighborRadius,
                                         int criticalRatioPerCent,
                                         int method, // 0: equalize + 1: histogram value + 2: majority value
                                         boolean useMask,
                                         JProgressBar progressBar) {
    float[] vals1 = elevationGrid.getRawValues();
    float[] vals2 = new float[elevationGrid.getRawValues().length];
    // The output starts as a copy, and every window read below comes from the source grid, so a
    // changed cell never affects its neighbours in the same pass.
    for (int i=0; i<vals1.length; i++) { vals2[i] = vals1[i]; }
    byte[] mask = elevationGrid.getMask();
    ElevationGrid output = new ElevationGrid(elevationGrid.getXCoords(),
                                             elevationGrid.getYCoords(),
                                             elevationGrid.getOriginX(),
                                             elevationGrid.getOriginY(),
                                             vals2, true);
    PointDataStatistics resultData = null;
    int count = 0, winnerPol = -1, winnerFreq = 0, cellI = -1, elem = 0;
    double[] outlierBounds = null;
    double[] quartiles = null;
    double cellMax = 0d, value1 = 0d,
           criticalRatio = (double)criticalRatioPerCent/100d;
    float sampleValue = 1e33f;
    // There is one slot per window cell: (2r+1)^2 = 4r^2 + 4r + 1, which is 9 for radius 1.
    float[] listI = new float[neighborRadius*neighborRadius*4+neighborRadius*4+1];
    Vector popularParts = new Vector();
    CategorySummary popularPart = null;
    int maskIndex = -1;
    // getValue takes (column, row) and maskIndex advances once per cell in row-major order, so the
    // mask needs one byte per cell; a 0 byte excludes the cell when useMask is set.
    for (int i=0; i<=elevationGrid.getLastRowIndex(); i++) {
      if (progressBar != null) {
        progressBar.setValue((int)((double)i/(double)elevationGrid.getLastRowIndex()*100D));
        progressBar.update(progressBar.getGraphics());
      }
      for (int i2=0; i2<=elevationGrid.getLastColumnIndex(); i2++) {
        maskIndex++;
        if (output.getValue(i2, i) > 1e32f) {
          output.setValue(1e33f, i2, i); continue;
        }
        else
        // if mask functionality is to be ignored (useMask = false) or a grid
        // is not used for masking (mask==null) or mask allows smoothing
        if (!useMask || mask == null || mask[maskIndex] != 0) {
          cellI = -1;
          cellMax = 0d;
          value1 = -1d;
          sampleValue = 1e33f;
          if (method == 2) {
            count = 0;
            popularParts.clear();
          }
          // evaluate surrounding cells
          for (int i3=-neighborRadius; i3<=neighborRadius; i3++)
            for (int i4=-neighborRadius; i4<=neighborRadius; i4++) {
              cellI++;
              // Missing neighbours enter the window as 1e33f and still count in listI.length
              // below.
              sampleValue = elevationGrid.getValue(i2+i3, i+i4);
              if (sampleValue < 1e32f) {
                if (method == 2) {
                  // count tallies cells equal to the centre within 1e-6, the centre included,
                  // while categories group values by exact Float.toString text.
                  if (Math.abs(sampleValue - elevationGrid.getValue(i2, i)) < 1d*1e-6) {
                    count++;
                  }
                  boolean valFound = false;
                  for (int i5=0, n=popularParts.size(); i5<n; i5++) {
                    popularPart = (CategorySummary)popularParts.get(i5);
                    if (popularPart.getLabel().compareTo(Float.toString(sampleValue)) == 0) {
                      popularPart.addCount(1);
                      valFound = true;
                    }
                  }
                  if (!valFound) {
                    popularPart = new CategorySummary();
                    popularPart.setLabel(Float.toString(sampleValue));
                    popularPart.addCount(1);
                    popularParts.add(popularPart);
                  }
                }
                listI[cellI] = sampleValue;
              }
              else { listI[cellI] = 1e33f; }
            }
          // apply values
          if (method == 2) {
            popularPart = null;
            winnerFreq = 0;
            winnerPol = 0;
            // With radius 1 and 50 percent, if 3 of 9 cells match the centre, 3/9 < 0.5 and the
            // cell takes the most frequent window value, with ties going to the first value seen.
            // The centre is valid here, so at least one category exists.
            if ((double)count/(double)listI.length < criticalRatio) {
              double largest = 0d;
              float item = 1e33f;
              for (int i5=0, n=popularParts.size(); i5<n; i5++) {
                popularPart = (CategorySummary)popularParts.get(i5);
                if (popularPart.getCount() > largest) {
                  largest = popularPart.getCount();
                  item = Float.parseFloat(popularPart.getLabel());
                }
                popularPart = null;
              }
              output.setValue(item, i2, i);
            }
          }
          else { resultData = new PointDataStatistics(listI);
            outlierBounds = resultData.mildOutlierBounds;
            quartiles = resultData.quartiles;
            // A value below the lower bound is raised to it and one above the upper bound is
            // lowered to it, using mild-outlier bounds here and quartile entries 0 and 1 for
            // method 1; other methods change nothing.
            if (method == 0) {
              // equalize
              if (output.getValue(i2, i) < outlierBounds[0])
                output.setValue((float)outlierBounds[0], i2, i);
              else
              if (elevationGrid.getValue(i2, i) > outlierBounds[1])
                output.setValue((float)outlierBounds[1], i2, i);
            }
            else
            if (method == 1) { // histogram quartiles
              // equalize
              if (output.getValue(i2, i) < quartiles[0])
                output.setValue((float)quartiles[0], i2, i);
              else
              if (elevationGrid.getValue(i2, i) > quartiles[1])
                output.setValue((float)quartiles[1], i2, i);
            }
          }
        }
      }
    }
    // These run once, after every cell has been written.
    output.recomputeRange(false);
    output.resetBounds();
    return output;
  }


}
