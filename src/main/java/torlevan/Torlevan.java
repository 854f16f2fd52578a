package torlevan;

import app.velromex.VectorRotation;
import app.math.Cell3d;
import app.math.Point3d;
import app.math.Segment;
import app.ui2.GeometryUtil;
import app.ui2.PointDataStatistics;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * The class Torlevan stores model and class information of one torlevan model 
 * or a model structure. Torlevan object contain a Vector of classes, the points
 * in the torlevan graph, or a Vector of TorlevanModel objects, the models in
 * the torlevan model structure, plus extreme values of every point and the upper
 * bound for semivariances in power models.
 * <br>Torlevan also provides methods to compute 2D or 3D torlevan or covariance by a
 * variety of models.
 * 
 */
public class Torlevan {
  /**
   * Model type codes, compared against params.modelType in semivariance and modelSemivariance.
   */
  public static int LINEAR = 0;
  public static int SPHERICAL = 1;
  public static int HEPTASPHERICAL = 2;
  public static int GAUSSIAN = 3;
  public static int EXPONENTIAL = 4;
  public static int PENTASPHERICAL = 5;
  public static int EXPONENTIAL_SPHERICAL = 6;
  public static int POWER = 7;
  public static int HOLE_EFFECT = 8;  
  /**Main model in this torlevan model structure or simple torlevan model.*/
  protected TorlevanParameters params = null;
  /**Main model index in a list of models.*/
  protected int modelIndex = 0;
  /**
   * Cap for power model semivariances, twice the largest upper outlier bound over all lag classes.
   */
  protected double upperBound = 0;
  /**Set to true if this torlevan consists of several nested models.*/
  protected boolean nested = false;
  /**List of torlevan models in a nested model structure.*/
  private List models = null;
  /**Classes of point data for this torlevan model.*/
  private Vector classes = null;
  /**
   * One Cell3d of quartiles and outlier bounds per entry in classes; filled only for a torlevan that is not an indicator torlevan.
   */
  private Vector extremeParams = null;
  /**
   * Extreme semivariances per entry in classes, lower extremes first.
   */
  private Vector extremeGroups = null;
  /**
   * Number of pairs added to each lag class, indexed by lag.
   */
  private int[] classCounts;

  /**
   * Constructs empty Torlevan object.
   */
  public Torlevan() {}
 
  /**
   * Computes a 2D Torlevan or covariance from 2D data in the points array by 
   * specified TorlevanParameters params.
   * @param points Point3d array.
   */
  public Torlevan(Point3d[] points, TorlevanParameters params) {
    this.params = params;
    // With maxDistance 100 and lagCount 10, each lag is 10 wide.
    lagWidth = this.params.maxDistance / this.params.lagCount;
    double halfWidth = lagWidth / 2;
    // Allocate values, number of pairs and indexes of a data point pair.
    double[] values = new double[this.params.lagCount];
    double[] averages = new double[this.params.lagCount];
    Vector[] classValuesHolder = new Vector[this.params.lagCount];
    for(int n = 0; n < this.params.lagCount; n++) {
      classValuesHolder[n] = new Vector<Double>();
    }
    classCounts = new int[this.params.lagCount];
    // Set band sector
    double bs = this.params.azimuth - this.params.angleTolerance, be = this.params.azimuth + this.params.angleTolerance;
    // Perpendicular turns the sector 90 degrees away from the azimuth: up for directions at most 90, down
    // for larger ones.
    if(this.params.perpendicular) {
      if(this.params.azimuth <= 90) {
        bs = this.params.azimuth + 90 - this.params.angleTolerance;
        be = this.params.azimuth + 90 + this.params.angleTolerance;
      }
      else {
        bs = this.params.azimuth - 90 - this.params.angleTolerance;
        be = this.params.azimuth - 90 + this.params.angleTolerance;
      }
    }
    // The beginning and ending angles of a sector in a half of a circle.
    double as = bs + 180, ae = be + 180;
    // The sector may spill below 0 degrees. The spilled part reappears at the top of the opposite
    // sector, so that sector is cut at 180. With azimuth 10 and angleTolerance 20, this gives bs =
    // 0, be = 30, as = 170, ae = 180.
    if(bs < 0) {
      bs = 0;
      ae = 180;
    }
    // The sector may spill past 180 degrees. The spilled part is carried to the bottom of the
    // opposite sector. With azimuth 170 and angleTolerance 20, this gives bs = 150, be = 180, as =
    // 0, ae = 10.
    if(be > 180) {
      be = 180;
      as = 0;
      ae = ae - 360;
    }
    double[] p1 = new double[2];
    double[] p2 = new double[2];
    // Calculate experimental torlevan values.
    for(int i = 0; i < points.length - 1; i++) {
      for(int j = i + 1; j < points.length; j++) {
        double sx = points[i].x - points[j].x;
        double sy = points[i].y - points[j].y;
        double d = Math.sqrt(sx * sx + sy * sy);
        double alfa = Math.toDegrees(GeometryUtil.pointAzimuth(points[i], points[j]));        
        // Folds directions above 180 degrees by subtracting 180, so a pair and its reverse test
        // against the same half circle.
        if(alfa > 180) alfa = alfa - 180;
        // Check if the line joining the points (i,j) cut through band sector.
        boolean inBand = false;
        if(!this.params.isotropic) {
          // Pairs in the angular sector closer than this are accepted without the band test. For
          // bandwidth 10 and angleTolerance 30 degrees, this is 10 / (4 * sin 15°), about 9.66.
          double maxDistance = this.params.bandwidth /(4 * Math.sin(0.5 * Math.toRadians(this.params.angleTolerance)));
          if(alfa >= bs && alfa <= be || alfa >= as && alfa <= ae) {
            if(d <= maxDistance) {
              inBand = true;
            }
            else {
              // Get line parameters.
              p1[0] = points[i].x;
              p1[1] = points[i].y;
              p2[0] = points[j].x;
              p2[1] = points[j].y;
              inBand = isPairInBand(p1, p2);
            }
          }
        } 
        /* Increase value, average distance,number of pairs and sample averages from
         * data point pair i, j values and class limits. */        
        if((inBand || this.params.isotropic) && d > 0.000001) {
          for(int n = 0; n < values.length; n++) {
            double t = n * lagWidth - halfWidth;
            double v = (n + 1) * lagWidth + halfWidth;
            // Each lag class spans one and a half lag widths on either side of its start, so
            // neighbouring classes overlap and one pair can be counted in two of them. With
            // lagWidth 10 and d = 12, class 0 covers (-5, 15) and class 1 covers (5, 25), so the
            // pair is added to both.
            if(d > t && d < v) {
              values[n] = values[n] + (points[i].z - points[j].z) * (points[i].z - points[j].z);
              averages[n] = averages[n] + (points[i].z + points[j].z) / 2;
              // An indicator torlevan skips keeping per-pair values, so extremeParams and extremeGroups stay
              // null.
              if(!this.params.indicator) {
                double v2 = (points[i].z - points[j].z) * (points[i].z - points[j].z) / 2;
                classValuesHolder[n].add(v2);
              }
              classCounts[n]++;
            }
            // Break if reached limit.
            if((n + 1) * lagWidth - halfWidth > d) break;
          }
        }
      }      
    }
    // Compute the average values for each value class. (Used in semivariance)
    for(int n = 0; n < values.length; n++) {
      // A zero sum means the class received no pairs, or only pairs with equal values. Both cases
      // are marked -1 and left out of classes and the extremes.
      if(values[n] != 0) {
        // Sum of squared differences over twice the pair count gives the semivariance. Three pairs
        // with squared differences summing to 12 give 12 / 6 = 2.
        values[n] = values[n] / (2 * classCounts[n]);
        averages[n] = averages[n] / classCounts[n];
      }
      else {
        values[n] = -1;
      }
    }  
    double maxUpperBound = -1E33;    
    if(!this.params.indicator) {
      extremeParams = new Vector();
      extremeGroups = new Vector();
      for(int i = 0; i < classValuesHolder.length; i++) {
        // Extremes are kept only for classes that are not -1. Every such class has at least one
        // stored value when not an indicator torlevan, so extremeParams and extremeGroups stay index-aligned with
        // classes.
        if(classValuesHolder[i].size() > 1 && values[i] != -1) {
          // Get values of this class
          double[] data = new double[classValuesHolder[i].size()];
          for(int j = 0; j < classValuesHolder[i].size(); j++) {
            data[j] = ((Double) classValuesHolder[i].get(j)).doubleValue();
          }      
          PointDataStatistics stats = new PointDataStatistics(data);
          Cell3d cell = new Cell3d();
          HashMap groups = stats.getExtremeValues();
          cell.median = stats.median;
          cell.lowerQuartile = stats.quartiles[0];
          cell.upperQuartile = stats.quartiles[1];
          cell.lowerWhisker = stats.mildOutlierBounds[0];
          cell.upperWhisker = stats.mildOutlierBounds[1];
          if(cell.upperWhisker > maxUpperBound) {
            maxUpperBound = cell.upperWhisker; 
          }
          Vector group = new Vector();
          group.addAll((Collection) groups.get("LowerExtremes"));
          group.addAll((Collection) groups.get("UpperExtremes"));
          extremeGroups.add(group);
          extremeParams.add(cell);
        }
        else if(classValuesHolder[i].size() == 1 && values[i] != -1) {
          Cell3d cell = new Cell3d();
          cell.median = Double.NaN;
          cell.lowerQuartile = Double.NaN;
          cell.upperQuartile = Double.NaN;
          cell.lowerWhisker = Double.NaN;
          cell.upperWhisker = Double.NaN;
          extremeParams.add(cell);
          Vector group = new Vector();
          extremeGroups.add(group);
        }
      }
    }
    // Caps the power model in semivariance. For an indicator torlevan, or if no class has two or more values,
    // maxUpperBound keeps its start value and this is -2E33.
    upperBound = 2 * maxUpperBound;
    // Store classes for positive values.
    double sum = 0, valueCount = 0;
    classes = new Vector();
    for(int n = 0; n < values.length; n++) {
      if(values[n] != -1) {
        // The class distance is the middle of the nominal lag. With lagWidth 10, class 2 is placed
        // at 25.
        classes.add(new Segment(n * lagWidth + lagWidth / 2, values[n], classCounts[n], averages[n]));
        sum = sum + values[n];
        valueCount++;
      }
    }
    // If every class is -1, valueCount is 0 and av is NaN.
    double av = sum / valueCount;
    // Nugget and sill are seeded from 1.5 times the mean class semivariance; a mean of 4 gives 6.
    this.params.setInitialSill(av + av / 2);
    // Print values in Console window for debugging purpose.
    System.out.println("Torlevan values sill=" + this.params.sill + " range=" + this.params.effectiveRange + "  nuggetVariance=" + this.params.nugget + " number of classes=" + classes.size());
  }
  
  /**
   * Constructs a 3D or vertical Torlevan or covariance from the data in the Segment array, by the specified 
   * TorlevanParameters params.
   * @param points Segment array.
   */
  public Torlevan(Segment[] points, TorlevanParameters params) {
    this.params = params;
    // Not vertical builds a directional 3D torlevan. Vertical falls through to a torlevan of vertical
    // separation only.
    if(!this.params.vertical) {
      double bs = this.params.azimuth - this.params.angleTolerance, be = this.params.azimuth + this.params.angleTolerance;
      double as = bs + 180, ae = be + 180;  
      if(bs < 0) {
        bs = 0;
        ae = 180;
      }
      if(be > 180) {
        be = 180;
        as = 0;
        ae = ae - 360;
      }
      lagWidth = this.params.maxDistance * 1 / this.params.lagCount;
      double halfWidth = lagWidth / 2;
      // Allocate values, number of pairs and indexes of a data point pair.
      double[] values = new double[this.params.lagCount];
      double[] averages = new double[this.params.lagCount];
      Vector[] classValuesHolder = new Vector[this.params.lagCount];
      for(int n = 0; n < this.params.lagCount; n++) {
        classValuesHolder[n] = new Vector<Double>();
      }
      classCounts = new int[this.params.lagCount];
      double[] p1 = new double[2];
      double[] p2 = new double[2];
      // Compute torlevan values.
      for(int i = 0; i < points.length - 1; i++) {
        for(int j = i + 1; j < points.length; j++) {
          double sx = points[i].x - points[j].x;
          double sy = points[i].y - points[j].y;
          double sz = points[i].z - points[j].z;
          double sx2 = sx * sx;
          double sy2 = sy * sy;
          // Angle for anistropie.
          double tana = Math.toDegrees(Math.asin(Math.abs(sz) / Math.sqrt(sx2 + sy2 + sz * sz)));
          double tanip = Math.toDegrees(Math.acos(Math.abs(sz) / Math.sqrt(sx2 + sy2 + sz * sz)));
          double sz2 = sz * this.params.zScale;
          double d = Math.sqrt(sx2 + sy2 + sz2 * sz2);
          // The short-distance test uses horizontal separation only.
          double planeDistance = Math.sqrt(sx2 + sy2);
          double alfa = Math.toDegrees(GeometryUtil.pointAzimuth(points[i], points[j]));
          if(alfa > 180) alfa = alfa - 180;
          // Check if the line joining the points (i,j) belongs to the angle class.
          boolean inBand = false;
          if(!this.params.isotropic) {
            double maxDistance = this.params.bandwidth /(4 * Math.sin(0.5 * Math.toRadians(this.params.angleTolerance)));
            if(alfa >= bs && alfa <= be || alfa >= as && alfa <= ae) {
              if(planeDistance <= maxDistance) {
                inBand = true;
              }
              else {
                // Get line parameters.
                p1[0] = points[i].x;
                p1[1] = points[i].y;
                p2[0] = points[j].x;
                p2[1] = points[j].y;
                inBand = isPairInBand(p1, p2);
              }
              // Perpendicular inverts the sector test. Pairs inside the band are dropped, and pairs
              // outside the sector are accepted.
              if(!this.params.perpendicular) {
                inBand = !this.params.perpendicular && inBand;
              }
              else {
                inBand = !inBand;
              } 
            }
            else if(this.params.perpendicular) {
              inBand = true;
            }
            // Check elevation angle.
            if(inBand && this.params.inclination > 0.000001) {
              if(tana > this.params.inclination + this.params.angleTolerance || tana < this.params.inclination - this.params.angleTolerance) {
                if(!this.params.perpendicular) {
                  inBand = false;
                }
                else {
                  inBand = true;
                }
              }
              else if(!this.params.perpendicular) {
                inBand = true;
              }
              else {
                inBand = false;
              }
            }
            // Check dip angle.
            if(inBand && this.params.tilt > 0.000001) {
              if(tanip > this.params.tilt + this.params.angleTolerance || tanip < this.params.tilt - this.params.angleTolerance) {
                if(!this.params.perpendicular) {
                  inBand = false;
                }
                else {
                  inBand = true;
                }
              }
              else if(!this.params.perpendicular) {
                inBand = true;
              }
              else {
                inBand = false;
              }
            }
          }
          /* Increase value, average distance,number of pairs and sample averages from
           * data point pair i, j values and class limits. */
          if((inBand || this.params.isotropic) && d > 0.000001) {
            for(int n = 0; n < values.length; n++) {
              double t = n * lagWidth - halfWidth;
              double v = (n + 1) * lagWidth + halfWidth;
              if(d > t && d < v) {
                values[n] = values[n] + (points[i].value - points[j].value) * (points[i].value - points[j].value);
                averages[n] = averages[n] + (points[i].value + points[j].value) / 2;
                if(!this.params.indicator) {
                  double v2 = (points[i].value - points[j].value) * (points[i].value - points[j].value) / 2;
                  classValuesHolder[n].add(v2);
                }
                classCounts[n]++;
              }
              if((n + 1) * lagWidth - halfWidth > d) break;
            }
          }
        }
      }
      // Average the values for each class.
      for(int n = 0; n < values.length; n++) {
        if(values[n] != 0) {
          values[n] = values[n] / (2 * classCounts[n]);
          averages[n] = averages[n] / classCounts[n];
        }
        else {
          values[n] = -1;
        }
      }
      double maxUpperBound = -1E33;
      // Calculate 3D extreme values.
      if(!this.params.indicator) {
        extremeParams = new Vector();
        extremeGroups = new Vector();
        for(int i = 0; i < classValuesHolder.length; i++) {
          if(classValuesHolder[i].size() > 1 && values[i] != -1) {
            // Get values of this class
            double[] data = new double[classValuesHolder[i].size()];
            for(int j = 0; j < classValuesHolder[i].size(); j++) {
              data[j] = ((Double) classValuesHolder[i].get(j)).doubleValue();
            }      
            PointDataStatistics stats = new PointDataStatistics(data);
            Cell3d cell = new Cell3d();
            HashMap groups = stats.getExtremeValues();
            cell.median = stats.median;
            cell.lowerQuartile = stats.quartiles[0];
            cell.upperQuartile = stats.quartiles[1];
            cell.lowerWhisker = stats.mildOutlierBounds[0];
            cell.upperWhisker = stats.mildOutlierBounds[1];
            if(cell.upperWhisker > maxUpperBound) {
              maxUpperBound = cell.upperWhisker; 
            }
            extremeParams.add(cell);
            Vector group = new Vector();
            group.addAll((Collection) groups.get("LowerExtremes"));
            group.addAll((Collection) groups.get("UpperExtremes"));
            extremeGroups.add(group);
          }
          else if(classValuesHolder[i].size() == 1 && values[i] != -1) {
            Cell3d cell = new Cell3d();
            cell.median = Double.NaN;
            cell.lowerQuartile = Double.NaN;
            cell.upperQuartile = Double.NaN;
            cell.lowerWhisker = Double.NaN;
            cell.upperWhisker = Double.NaN;
            extremeParams.add(cell);
            Vector group = new Vector();
            extremeGroups.add(group);
          }
        }
      }
      upperBound = 2 * maxUpperBound;
      // Store classes for positive values.
      double sum = 0, valueCount = 0;
      classes = new Vector();
      for(int n = 0; n < values.length; n++) {
        if(values[n] != -1) {
          classes.add(new Segment(n * lagWidth + lagWidth / 2, values[n], classCounts[n], averages[n]));
          sum = sum + values[n];
          valueCount++;
        }
      }
      double av = sum / valueCount;
      this.params.setInitialSill(av + av / 2);
      System.out.println("Torlevan 3D values sill=" + this.params.sill + " range=" + this.params.effectiveRange + "  nuggetVariance=" + this.params.nugget + " number of classes=" + classes.size());
      return;
    }
    lagWidth = this.params.maxDistance * 1 / this.params.lagCount;
    double halfWidth = lagWidth / 2;
    // Allocate values, number of pairs and indexes of a data point pair.
    double[] values = new double[this.params.lagCount];
    double[] averages = new double[this.params.lagCount];
    Vector[] classValuesHolder = new Vector[this.params.lagCount];
    for(int n = 0; n < this.params.lagCount; n++) {
      classValuesHolder[n] = new Vector<Double>();
    }
    classCounts = new int[this.params.lagCount];
    // Compute torlevan in the vertical plane in the z-direction.
    for(int i = 0; i < points.length - 1; i++) {
      for(int j = i+1; j < points.length; j++) {
        // Only the absolute vertical separation decides the class. Direction and horizontal
        // distance are ignored, and pairs at equal z are not excluded here.
        double sz = Math.abs(points[i].z - points[j].z);
        /* Increase value, average distance, number of pairs and sample averages from
         * data point pair i, j values and class limits. */
        for(int n = 0; n < values.length; n++) {
          double t = n * lagWidth - halfWidth;
          double v = (n + 1) * lagWidth + halfWidth;
          if(sz > t && sz < v) {
            values[n] = values[n] + (points[i].value - points[j].value) * (points[i].value - points[j].value);
            averages[n] = averages[n] + (points[i].value + points[j].value) / 2;
            if(!this.params.indicator) {
              double v2 = (points[i].value - points[j].value) * (points[i].value - points[j].value) / 2;
              classValuesHolder[n].add(v2);
            }
            classCounts[n]++;
          }
          if((n + 1) * lagWidth - halfWidth > sz) break;
        }
      }
    }
    // Average the values for each class.
    for(int n = 0; n < values.length; n++) {
      if(values[n] != 0) {
        values[n] = values[n] / (2 * classCounts[n]);
        averages[n] = averages[n] / classCounts[n];
      }
      else {
        values[n] = -1;
      }
    }
    double maxUpperBound = -1E33;
    // Calculate extreme values.
    if(!this.params.indicator) {
      extremeParams = new Vector();
      extremeGroups = new Vector();
      for(int i = 0; i < classValuesHolder.length; i++) {
        if(classValuesHolder[i].size() > 1 && values[i] != -1) {
          // Get values of this class
          double[] data = new double[classValuesHolder[i].size()];
          for(int j = 0; j < classValuesHolder[i].size(); j++) {
            data[j] = ((Double) classValuesHolder[i].get(j)).doubleValue();
          }      
          PointDataStatistics stats = new PointDataStatistics(data);
          Cell3d cell = new Cell3d();
          HashMap groups = stats.getExtremeValues();
          cell.median = stats.median;
          cell.lowerQuartile = stats.quartiles[0];
          cell.upperQuartile = stats.quartiles[1];
          cell.lowerWhisker = stats.mildOutlierBounds[0];
          cell.upperWhisker = stats.mildOutlierBounds[1];
          if(cell.upperWhisker > maxUpperBound) {
            maxUpperBound = cell.upperWhisker; 
          }
          extremeParams.add(cell);
          Vector group = new Vector();
          group.addAll((Collection) groups.get("LowerExtremes"));
          group.addAll((Collection) groups.get("UpperExtremes"));
          extremeGroups.add(group);
        }
        else if(classValuesHolder[i].size() == 1 && values[i] != -1) {
          Cell3d cell = new Cell3d();
          cell.median = Double.NaN;
          cell.lowerQuartile = Double.NaN;
          cell.upperQuartile = Double.NaN;
          cell.lowerWhisker = Double.NaN;
          cell.upperWhisker = Double.NaN;
          extremeParams.add(cell);
          Vector group = new Vector();
          extremeGroups.add(group);
        }
      }
    }
    // Store classes for positive values.
    double sum = 0, valueCount = 0;
    classes = new Vector();
    for(int n = 0; n < values.length; n++) {
      if(values[n] != -1) {
        classes.add(new Segment(n * lagWidth + lagWidth / 2, values[n], classCounts[n], averages[n]));
        sum = sum + values[n];
        valueCount++;
      }
    }
    upperBound = 2 * maxUpperBound;
    double av = sum / valueCount;
    // This branch sets only the sill.
    this.params.setSill(av + av / 2);
    System.out.println("Torlevan vertical values sill=" + this.params.sill + " range=" + this.params.effectiveRange + "  nuggetVariance=" + this.params.nugget + " number of classes=" + classes.size());
  }
  
  /**
   * Sets nested models and wheather this torlevan is part of a structure.
   * @param nested boolean
   * @param models List
   */
  protected void setModels(boolean nested, List models) {
    this.nested = nested;
    this.models = models;
    // Requires params to be set. A torlevan outside a structure hides its labels.
    if(!this.nested) this.params.setNested(false);
  }
  
  /**
   * Sets the main model index in the model array.
   * @param n parameter index
   */
  protected void setModelIndex(int n) {
    modelIndex = n;
    // Get main model if in model array.
    if(models != null) {
      // Replaces the main model with list entry n, so the getters read that model from here on.
      params = (TorlevanParameters) models.get(n);
    }
    else {
      // Without a model list this torlevan is not a structure.
      nested = false;
    }
  }

  /**
   * Fetches classes of this torlevan model.
   * @return Vector
   */
  public Vector getClasses() {
    return classes;
  }

  /**
 * getExtremeParams
 *
 * @return Vector
 */
public Vector getExtremeParams() {
    return extremeParams;
  }

  /**
   * getExtremeGroups
   *
   * @return Vector
   */
  public Vector getExtremeGroups() {
    return extremeGroups;
  }

  /**
   * Fetches number of points in each torlevan class.
   * @return int[]
   */
  public int[] getClassCounts() {
    return classCounts;
  }

  /**
   * getVerticalRatio
   *
   * @return double
   */
  public double getVerticalRatio() {
  return params.zScale;
}

  /**
   * Return true if this torlevan belongs to a model structure, false otherwise.
   * @return boolean
   */
  public boolean isNested() {
    return nested;
  }

  /**
   * Fetches the nugget variance.
   * @return nugget variance.
   */
  public double getNuggetVariance() {
    return params.nugget;
  }

  /**
   * Fetches number of lags.
   * @return number of lags.
   */
  public int getLagCount() {
    return params.lagCount;
  }

  /**
   * Fetches effective range.
   * @return effective range.
   */
  public double getRange() {
    return params.effectiveRange;
  }

  /**
   * Fetches sill of the torlevan.
   * @return Sill value.
   */
  public double getSill() {
    return params.sill;
  }

  /**
   * Fetches model type.
   * @return int model type.
   */
  public int getModelType() {
    return params.modelType;
  }

  /**
   * Fetches list of models.
   * @return List model list.
   */
  public List getModels() {
    return models;
  }

  /**
   * Fetches weighted range.
   * @return weighted range.
   */
  public double getWeightedRange() {
    // Requires models to be set. This is the nestingWeight-weighted sum of the model ranges.
    double rangeSum = 0;
    for(int i = 0; i < models.size(); i++) {
      double t = ((TorlevanParameters) models.get(i)).nestingWeight;
      double m = ((TorlevanParameters) models.get(i)).effectiveRange;
      rangeSum = rangeSum + t * m;
    }
    return rangeSum;
  }

  /**
   * Fetches weighted sill.
   * @return weighted sill.
   */
  public double getWeightedSill() {
    // Requires models to be set. This is the nestingWeight-weighted sum of the model sills.
    double sillSum = 0;
    for(int i = 0; i < models.size(); i++) {
      sillSum = sillSum + ((TorlevanParameters) models.get(i)).nestingWeight * ((TorlevanParameters) models.get(i)).sill;
    }
    return sillSum;
  }

  /**
   * Fetches the semivariance value for a given distance approximation.
   * @param x distance.
   * @return semivariance.
   */
  public double semivariance(double x) {
    if(params.modelType == LINEAR) {
      // Linear rises without a cap: at x equal to the range it reaches the sill and keeps growing
      // past it.
      double s = x * ((params.sill - params.nugget) / params.effectiveRange);
      return s + params.nugget;
    }
    else if(params.modelType == SPHERICAL) {
      // At x equal to the range p is 1.5 - 0.5 = 1, so the curve meets the sill there and stays at
      // the sill beyond it.
      double p = 1.5 * (x / params.effectiveRange) - 0.5 * Math.pow(x / params.effectiveRange,3);
        if(x <= params.effectiveRange) {
          return ((params.nugget + p *(params.sill - params.nugget)));
        }
        return params.sill;
    }
    else if(params.modelType == GAUSSIAN) {
      // At x equal to the range this reaches 1 - e^-1, about 63 % of the partial sill.
      double p = 1 - Math.exp(-1 * (x * x) / (params.effectiveRange * params.effectiveRange));
      return params.nugget + p * (params.sill - params.nugget);
    }
    else if(params.modelType == PENTASPHERICAL) {
      double r = x / params.effectiveRange;
      // At r = 1 this gives 1.875 - 1.25 + 0.375 = 1, so the curve meets the sill at the range.
      double p = 1.875 * r - 1.25 * Math.pow(r, 3) + 0.375 * Math.pow(r, 5);
      if(x < params.effectiveRange) {
        return params.nugget + p * (params.sill - params.nugget);
      }
      return params.sill;
    }
    else if(params.modelType == HEPTASPHERICAL) {
      double r = x / params.effectiveRange;
      // At r = 1 this gives 7 - 8.75 + 3.5 - 0.75 = 1, so the curve meets the sill at the range.
      double p = 7 * Math.pow(r, 2) - 8.75 * Math.pow(r, 3) + 3.5 * Math.pow(r, 5) - 0.75 *Math.pow(r, 7);
      if(x < params.effectiveRange) {
        return params.nugget + p * (params.sill - params.nugget);
      }
      return params.sill;
    } 
    else if(params.modelType == EXPONENTIAL) {
      // At x equal to the range this reaches about 63 % of the partial sill; the sill is only
      // approached.
      double p = 1 - Math.exp((-1 * x) / params.effectiveRange);
      return params.nugget + p * (params.sill - params.nugget);
    }
    else if(params.modelType == POWER) {
      double p2 = Math.pow(x, params.exponent);
      // One hundredth of the partial sill scales x^exponent. For sill 10, nugget 0, exponent 1.5
      // and x = 4, this gives 0.1 * 8 = 0.8, then capped at upperBound.
      double p = (params.sill - params.nugget) / 100;
      double s = params.nugget + p2 * p;
      if(s > upperBound) return upperBound;
      return params.nugget + p2 * p;
    }
    else if(params.modelType == EXPONENTIAL_SPHERICAL) {
      double s1 = (1 - Math.exp((-1 * x) / params.effectiveRange)) * (params.sill - params.nugget);
      double r = 1.5 * (x / params.effectiveRange) - 0.5 * Math.pow(x / params.effectiveRange, 3.0);
      double s2 = r * (params.sill - params.nugget);
      return s1 + s2 + params.nugget;
    }
    else if(params.modelType == Torlevan.HOLE_EFFECT) {
      // Hole effect returns the partial sill times s, without adding the nugget.
      double e = Math.exp((-3 * x) / params.holeLength);
      double s = 1 - Math.cos(x / params.effectiveRange * Math.PI) * e;
      return (params.sill - params.nugget) * s;
    }
    // Unknown model codes give -1.
    return -1;
  }
  
  /**
   * Fetches the weighted semivariance values for a given distance approximation.
   * @param x distance approximation.
   * @return weighted semivariance for the given distance.
   */
  public double weightedSemivariance(double x) {
    // Falls back to the main model unless this is a nested structure with at least one model.
    if(!nested || models == null || models.isEmpty()) {
      return semivariance(x);
    }
    double svariance = 0;
    for(int i = 0; i < models.size(); i++) {
      // Each nested model contributes its semivariance weighted by its nestingWeight.
      svariance = svariance + (modelSemivariance(x, (TorlevanParameters) models.get(i)) * ((TorlevanParameters) models.get(i)).nestingWeight);
    }
    return svariance;
  }
  
  /**
   * Fetches semivariances for the model m and a given distance approximation.
   * @param x distance.
   * @param m parameters.
   * @return double.
   */
  private double modelSemivariance(double x, TorlevanParameters m) {
    if(m.modelType == LINEAR) {
      double s = x * ((m.sill - m.nugget) / m.effectiveRange);
      return s + m.nugget;
    }
    else if(m.modelType == SPHERICAL) {
        double p = 1.5 * (x / m.effectiveRange) - 0.5 * Math.pow(x / m.effectiveRange,3);
        if(x <= m.effectiveRange) {
          return ((m.nugget + p * (m.sill - m.nugget)));
        }
        return m.sill;
    }
    else if(m.modelType == GAUSSIAN) {
      double p = 1 - Math.exp(-1 * (x * x) / (m.effectiveRange * m.effectiveRange));
      return m.nugget + p * (m.sill - m.nugget);
    }
    else if(m.modelType == PENTASPHERICAL) {
      double r = x / m.effectiveRange;
      double p = 1.875 * r - 1.25 * Math.pow(r, 3) + 0.375 * Math.pow(r, 5);
      if(x < m.effectiveRange) {
        return m.nugget + p * (m.sill - m.nugget);
      }
      return m.sill;
    }
    else if(m.modelType == HEPTASPHERICAL) {
      double r = x / m.effectiveRange;
      double p = 7 * Math.pow(r, 2) - 8.75 * Math.pow(r, 3) + 3.5 * Math.pow(r, 5) - 0.75 *Math.pow(r, 7);
      if(x < m.effectiveRange) {
        return m.nugget + p * (m.sill - m.nugget);
      }
      return m.sill;
    } 
    else if(m.modelType == EXPONENTIAL) {
      double p = 1 - Math.exp((-1 * x) / m.effectiveRange);
      return m.nugget + p * (m.sill - m.nugget);
    }
    else if(m.modelType == POWER) {
      double p2 = Math.pow(x, m.exponent);
      double p = (m.sill - m.nugget) / 100;
      double s = m.nugget + p2 * p;
      if(s > upperBound) return upperBound;
      return m.nugget + p2 * p;
    }
    else if(m.modelType == EXPONENTIAL_SPHERICAL) {
      double s1 = (1 - Math.exp((-1 * x) / m.effectiveRange)) * (m.sill - m.nugget);
      double r = 1.5 * (x / m.effectiveRange) - 0.5 * Math.pow(x / m.effectiveRange, 3.0);
      double s2 = r * (m.sill - m.nugget);
      return s1 + s2 + m.nugget;
    }
    else if(m.modelType == Torlevan.HOLE_EFFECT) {
      double e = Math.exp((-3 * x) / m.holeLength);
      double s = 1 - Math.cos(x / m.effectiveRange * Math.PI) * e;
      return (m.sill - m.nugget) * s;
    }
    return -1;
  }
  
  /**
 * Checks whether the 2D point pair is inside a band defined by the sector parameters.
 * @param p1 two dimensional coordinates of the first point.
 * @param p2 two dimensional coordinates of the second point, overwritten with the difference vector.
 * @return boolean.
 */
private boolean isPairInBand(double[] p1, double[] p2) {
    // Get point vector components (pointPair)
    p2[0] = p2[0] - p1[0];
    p2[1] = p2[1] - p1[1];
    // Rotate the points by angle alfa and get component values
    double[] p3 = new double[2];
    p3 = VectorRotation.rotate(p2, params.azimuth);
    p3[0] = p3[0] + p1[0];
    p3[1] = p3[1] + p1[1];
    // Rotate points by 180 + alfa
    double[] p4 = new double[2];
    p4 = VectorRotation.rotate(p2, params.azimuth + 180.0);
    p4[0] = p4[0] + p1[0];
    p4[1] = p4[1] + p1[1];
    // The pair is in the band when either rotated end lies within half of the bandwidth of the first
    // point along x.
    double f = Math.abs(p1[0] - p3[0]);
    double g = Math.abs(p1[0] - p4[0]);
    // Is band slice = f <= noiseTolerance / 2 or g <= tolerance / 2.
    return f <= params.bandwidth / 2.0 || g <= params.bandwidth / 2.0;
  }

  /**
   * Print the values of a single torlevan model (for debugging purposes only).
   */
  public void printModel() {
    System.out.println("Torlevan type=" + params.modelType + " values sill=" + params.sill + " range=" + params.effectiveRange + "  nuggetVariance=" + params.nugget + " anisotropie " + params.azimuth);
  }

  /**
   * Fetches whether there is no important content in this object.
   * @return true if classes or parameters are missing, false otherwise.
   */
  public boolean isInvalid() {
    if(classes == null || params == null) { 
      return true;
    }
    return false;
  }

  /**
   * Returns clone of this object.
   * @return Torlevan.
   */
  public Torlevan copy() {
    // Only the models, params and upperBound are copied. The clone has no classes, so isInvalid
    // reports true for it. Requires params to be set.
    Torlevan clone = new Torlevan();
    Vector models2 = new Vector();
    if(models != null) {
      for(int i = 0; i < models.size(); i++) {
        models2.add(((TorlevanParameters) models.get(i)).copy());
      }
      clone.models = models2;
    }
    clone.upperBound = upperBound;
    clone.params = params.copy();
    return clone;
  }

  /**
   * Set by the data constructors; the empty constructor leaves it at 0.
   */
  private double lagWidth;
}
