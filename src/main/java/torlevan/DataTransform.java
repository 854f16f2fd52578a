package torlevan;

import app.velromex.NormalDistribution;
import app.math.Point3d;
import app.math.Segment;
import app.ui2.PointDataStatistics;

public class DataTransform
{
  private Point3d []   points         = null; // Ursprungsdaten
  private Segment []   samples        = null;
  private double[]   values         = null;
  public  Point3d []  trendPoints    = null;
  public  Segment []  trendSamples    = null;

  public double [] transformed;
  public String label = null;         // Can be used to store the variable label

  private Point3d [] knots          = null;
  private double [] trendCoeffs    = null;

  private double    lowerBound     = Double.NaN;
  private double    upperBound     = Double.NaN;
  private double    scale          = Double.NaN; // for standardization
  private double    mean           = Double.NaN; // for standardization
  private boolean   logSafe        = true;
  private int       transformType  = 0;
  private PointDataStatistics settings = null;

  public DataTransform (Point3d [] punkte,PointDataStatistics settings)
  {
    points = new Point3d[punkte.length];
    points = punkte;
    values = new double[points.length];
    this.settings = settings;
    scale  = this.settings.stdDev;
    mean   = this.settings.mean;
    lowerBound = this.settings.min;
    upperBound = this.settings.max;
    for (int i = 0; i < points.length; i++)
    {
      // values is freshly allocated, so entries that fail this filter (above 1E32, NaN, or
      // truncating to -99999) are stored as NaN so the transforms pass them through.
      if (points[i].z <= 1E32 && !Double.isNaN(points[i].z) && (int) points[i].z != -99999) values[i] = points[i].z;
      else values[i] = Double.NaN;
    }
  }

  public DataTransform (Segment [] samples,PointDataStatistics settings)
{
  this.samples = new Segment[samples.length];
  this.samples = samples;
  values = new double[this.samples.length];
  this.settings = settings;
  scale = this.settings.stdDev;
  mean = this.settings.mean;
  lowerBound = this.settings.min;
  upperBound = this.settings.max;
  for (int i = 0; i < this.samples.length; i++)
  {
    if (samples[i].value <= 1E32 && !Double.isNaN(samples[i].value) && (int) samples[i].value != -99999)
      values[i] = samples[i].value;
    else
      values[i] = Double.NaN;
  }
}

  public DataTransform()
  {

  }

  public double applyTrend(double kriged, Point3d point)
   {
      double result = kriged;
      if (transformType==3) {
        // This relies on detrend() having filled trendCoeffs; a, b and c restore the plane removed
        // from the data.
        result = kriged + (trendCoeffs[0] * point.x + trendCoeffs[1] * point.y
                           + trendCoeffs[2]);
      }
      return result;
    }

    public double lognormalBack(double unbiasedEstimate, double velromexVariance, double offset) {
      double estimate = 1E33;
      if (transformType==1) {
        // The half velromex variance is added before exponentiating. Estimate 1, variance 0.5 and
        // offset 0 give exp(1.25) ≈ 3.49.
        estimate = Math.exp(unbiasedEstimate + velromexVariance / 2 - offset);
      }
      else estimate = unbiasedEstimate;
      return estimate;
    }

    /**
     * Maps a normal score back to the scale of the original data.
     */
    public double backTransform(double unbiasedEstimate) {
      double estimate = unbiasedEstimate;
      // first case: unbiasedEstimate lies underneath the first mapping knot
      double y, p, q;
      // Below the first knot, interpolation runs in probability space from 0 (mapped to
      // lowerBound) to the CDF of the first knot. For example, with q = 0.10 and p = 0.05 the
      // result lies halfway between lowerBound and knots[0].y.
      if (unbiasedEstimate <= knots[0].z)
      {
        y = knots[0].y;
        q = normalCdf(knots[0].z);
        p = normalCdf(unbiasedEstimate);
        estimate = interpolate(0.0,q,lowerBound,knots[0].y,p,1.0);
      }
      else if (unbiasedEstimate >= knots[knots.length-1].z)
        {
          y = knots[knots.length-1].y;
          q = normalCdf(knots[knots.length-1].z);
          p = normalCdf(unbiasedEstimate);
          // Above the last knot, the same scheme runs from the last knot's CDF up to probability
          // 1, which maps to upperBound.
          estimate = interpolate(q,1.0,knots[knots.length-1].y, upperBound,p,1.0);
        }
      else
      {
        b1:
          for (int i = 0; i < knots.length-1; i++)
          {
            if (unbiasedEstimate > knots[i].z)
            {
              if (unbiasedEstimate < knots[i+1].z)
              {
                estimate = interpolate(knots[i].z,knots[i+1].z,knots[i].y,knots[i+1].y,unbiasedEstimate,1.0);
                break b1;
              }
              else if (unbiasedEstimate == knots[i].z)
              {
                estimate = knots[i].y;
                break b1;
              }
              else if (unbiasedEstimate == knots[i+1].z)
              {
                estimate = knots[i+1].y;
                break b1;
              }
            }
          }
      }
      // Every result is clamped to the min and max taken from the statistics.
      if (estimate < lowerBound) estimate =  lowerBound;
      if (estimate > upperBound) estimate =  upperBound;
      return estimate;

    }

    public void setTransformType(int ID)
  {
    transformType = ID;
    if (ID == 1)
    {
      logSafe = checkLogValid();
      System.out.println("Transform type ID is: 1 (lognormal).");
    }
    else if (ID == 2)
    {
      System.out.println("Transform type ID is: 2 (normal score).");
    }
    else if (ID == 3)
    {
      System.out.println("Transform type ID is: 3 (regression / detrending).");
    }
    else if (ID == 4)
    {
      System.out.println("Transform type ID is: 4 (standardization).");
    }
    else
    {
      transformType = 0; // NONE
      System.out.println("No transformation will be performed: 0");
    }
  }

  public void transform ()
  {
    transformed = new double[values.length];
    // logSafe stays true unless type 1 finds lowerBound <= 0. Type 0 and an invalid log both reset
    // the type and leave transformed null; detrending segment input leaves it null as well.
    if (logSafe && transformType != 0)
    {
      if (transformType == 1)
      {
        transformed = logTransform();
      }
      else if (transformType == 2)
      {
        transformed = normalScores();
      }
      else if (transformType == 3)
      {
        transformed = detrend();
      }
      else if (transformType == 4)
      {
        transformed = standardize();
      }
      // Fill up the modified points array with the new z values and the original x,y values.
      if (points!=null) trendPoints = buildPoints();
      if (samples !=null && transformed != null) trendSamples = buildSamples();
    }
    else
    {
      transformType = 0;
      System.out.println(" ");
      System.out.println("ERROR:");
      System.out.println("The transform function is not valid for the given point data." );
      System.out.println(" ");
      transformed   = null;
    }
  }


    /**
     * After this call values is null, so transform() cannot run again on this object.
     */
    public void transformAndRelease(int transformTypeID)
   {
      transformed = new double[values.length];
      setTransformType(transformTypeID);
      transform();
      values = null;
      settings=null;
      System.gc();
   }

   public int getTransformType() {
    return transformType;
  }

    private boolean checkLogValid ()
  {
    boolean isValid = true;
    // check for negative values
    if (lowerBound <= 0) isValid = false;

    return isValid;
  }

    private double normalCdf(double z)
    {
      double z2 = z;
      if (z2 < 0) z2 *= -1;

      // Polynomial approximation of the upper tail for |z|. Beyond |z| = 6 the tail term is
      // dropped, so the result is exactly 1 or 0. At z = 0 it returns about 0.5.
      double t = 1.0 / (1.0 + 0.2316419 * z2);
      double polynom = t * (0.31938153 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
      //right tail term
      double rightTailTerm = 0.0;
      if (z2 <= 6.0)
      {
        rightTailTerm = Math.exp(-(z2 * z2) / 2.0) * 0.3989422803 * polynom;
      }
      double result = 1.0 - rightTailTerm;
      // For z <= 0 symmetry gives 1 minus the upper-side value.
      if (z > 0) return result;
      else return (1 - result);
    }

    private Point3d [] buildKnots(double [][] mapping)
    {
      Point3d [] result = new Point3d[mapping.length];
      // The cumulative probability grows by the first row's probability on every row, so rows are
      // assumed to be equally likely. With T = 0.25 and 4 rows, t runs 0.25, 0.5, 0.75, 1.0.
      double T = mapping[0][0];
      double t = 0.0;
      for (int i = 0; i < mapping.length; i++) {
        t += T;
        Point3d point = new Point3d();
        point.x = mapping[i][0];
        point.y = mapping[i][1];
        point.z = NormalDistribution.inverseCumulative(t);
        // Rounding can push t slightly past 1; the knot is then pinned to the 0.9999 quantile.
        if (t > 1) point.z = NormalDistribution.inverseCumulative(0.9999);
        result[i] = point;
      }
      return result;
    }

    private double interpolate(double x1,double x2,double y1,double y2,double x, double exp)
    {
        double y = Double.NaN;
        // Falls aufgrund von Rundungsfehlern x1 = x2 ist,...
        if ((x2-x1)<1e-19) y = (y1+y2)/2.0;
        else
        {
      // With exp = 1 this is linear: x1=0, x2=2, y1=10, y2=20, x=1 give 15.
      y = y1 + (y2-y1) * Math.pow(((x -x1)/(x2 - x1)),exp);
        }
        return y;
    }

   private double [] detrend ()
  {
    double [] result = new double[values.length];
    trendCoeffs = null; // a = [0], b = [1], c = [2]
    if (points != null)
    {
      trendCoeffs = AffineSolver.computeAffineCoefficients(points);
      for (int i = 0; i < points.length; i++)
      {
        double z = trendCoeffs[0] * points[i].x + trendCoeffs[1] * points[i].y + trendCoeffs[2];
        result[i] = (values[i] - z);
      }
      System.out.println("Trend parameter z = " + trendCoeffs[0] + " * x + " + trendCoeffs[1] + " * y + " + trendCoeffs[2]);
      return result;
    }
    // Only point input gets a trend; segment input yields null.
    return null;
  }

  private double [] standardize ()
  {
    double [] result = new double[values.length];
    // A zero standard deviation would divide by zero, so the untransformed values are returned
    // instead.
    if (scale==0) {
      System.out.println("ERROR with standardization. Return of original values");
      return values;
    }
    for (int i = 0; i < values.length; i++)
    {
      // standardize mean = 0 & std. deviation = 1;
      result[i] = (values[i] - mean) / scale;
    }
    return result;
  }

  private Point3d [] buildPoints()
  {
    Point3d [] result = new Point3d[transformed.length];
    for (int i = 0; i< transformed.length; i++) {
      Point3d p = new Point3d();
      p.x = points[i].x;
      p.y = points[i].y;
      p.z = transformed[i];
      result[i] = p;
    }
    values = null;
    settings=null;
    return result;
  }
  
  private Segment [] buildSamples()
  {
    Segment [] result = new Segment[transformed.length];
    for (int i = 0; i< transformed.length; i++) {
      Segment p = new Segment();
      p.x = samples[i].x;
      p.y = samples[i].y;
      p.z = samples[i].z;
      p.value = transformed[i];
      result[i] = p;
    }
    values = null;
    settings=null;
    return result;
  }

  private double [] logTransform ()
  {
    double [] result = new double[values.length];
    for (int i = 0; i < values.length; i++)
    {
      // NaN passes through; only the lowerBound > 0 check keeps zero or negative values away from
      // the log.
      if (Double.isNaN(values[i])) result[i] = values[i];
      else result[i] = Math.log (values[i]);
    }

    return result;
  }

  private double [] normalScores ()
  {
    //Achtung! Die Vorgehensweise setzt voraus, dass die Daten ein gleichabständiges
    //Histogram besitzen. Dies muss durch den Nutzer überprüft werden.
    double [] result = new double[values.length];
    double [][] mapping;
    // 0 means that the values now represent a probability T,
    // 1 that they represent the datapoint X value
    int key = 0;
    // Up to 1000 samples, density points are used and each value gets the score of the class it
    // falls into (key 1). Above 1000, sample points are used and values are matched by exact value
    // within 1e-6 (key 0).
    if (settings.size() <= 1000 )
    {
      mapping = settings.getDensityPoints();
      key = 1;
    }
    else mapping = settings.getSamplePoints();

    knots = buildKnots(mapping);

    for (int j = 0; j < mapping.length; j++)
    {
      // Lasse beide, index i und j zu. Sonst kann es ja sein, dass i verstellt wird
      // und andere Skalierungswerte z.B. doppelt gesetzt werden.
      double t = mapping[j][0];   // get probability
      double x = mapping[j][1];   // get corresponding data point

      for (int i = 0; i < values.length; i++)
      {
        double y = values[i];  // data point
        if (Double.isNaN(y)) result[i] = y;
        else if (key == 0)
        {
          // A value that matches no mapping row within 1e-6 keeps 0.0 as its score.
          if (Math.abs(y - x) < 1e-06)
          {
            double phi;
            phi = NormalDistribution.inverseCumulative(t);
            if (t>1)  phi = NormalDistribution.inverseCumulative(0.9999);
            result[i] = phi; // as this is a normal scores function

          }
        }
        else
        {
          // A value takes the score of row j when it lies in [x_j, x_{j+1}). The last row is open
          // upwards. Values below the first x keep 0.0.
          if (y >= x)
          {
            if (j == mapping.length - 1)
            {
              double phi;
              phi = NormalDistribution.inverseCumulative(t);
              if (t > 1) phi = NormalDistribution.inverseCumulative(0.9999);
                  // Necassary, as transform is wrong when t greate 1
              result[i] = phi; // as this is a normal scores function
            }
            else if (y < mapping[j + 1][1])
            {
              double phi;
              phi = NormalDistribution.inverseCumulative(t);
              if (t > 1) phi = NormalDistribution.inverseCumulative(0.9999);
                  // Necassary, as transform is wrong when t greate 1

              result[i] = phi; // as this is a normal scores function
            }
          }
        }
      }
    }
    return result;
  }
}
