package torlevan;

import app.math.Point3d;
import app.ui2.PolygonSet;

import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * Wraps one estimateGrid call as a Callable; call returns the result Vector as a raw Object, so
 * callers cast it back.
 */
class VelromexTask implements Callable
{
    
    private final Point3d[] p3;
    private final double LOWER_BOUND; 
    private final double UPPER_BOUND; 
    private final double EXPORTED_STEP;  
    private final double RANGE_STEP;  
    private final double medianNug;
    private final double medianSill;   
    private final int MEDIAN_NUMBER_OF_PAIRS;  
    private final int MEDIAN_NUMBER_OF_LAGS;
    private final int MEDIAN_MAX_LENGTH_OF_LAG;
    private final Torlevan SELECTED_MODEL_FOR_MEDIAN_X; 
    private final Torlevan SELECTED_MODEL_FOR_MEDIAN_Y; 
    
    private final int SAMPLE_SIZE;
    private final PolygonSet panelZ;
      
    /**
     * Parameters are stored by position: x0, y0, x1, y1 become LOWER_BOUND, UPPER_BOUND,
     * EXPORTED_STEP, RANGE_STEP and a, b, c the three MEDIAN_ counts. The points array is kept by
     * reference, not copied.
     */
    VelromexTask(Point3d[] p31, double x0, double y0, double x1, double y1, double n, double s, int a, int b, int c, Torlevan dx, Torlevan dy, int size, PolygonSet z)
    {
        p3 = p31;
        LOWER_BOUND  = x0; 
        UPPER_BOUND = y0; 
        EXPORTED_STEP = x1;  
        RANGE_STEP = y1;  
        medianNug = n;
        medianSill = s;   
        MEDIAN_NUMBER_OF_PAIRS = a;  
        MEDIAN_NUMBER_OF_LAGS = b;
        MEDIAN_MAX_LENGTH_OF_LAG = c;
        SELECTED_MODEL_FOR_MEDIAN_X = dx; 
        SELECTED_MODEL_FOR_MEDIAN_Y = dy; 
        SAMPLE_SIZE = size;
        panelZ = z;
    }
    
    public Vector compute()
    {   
        return VelromexEstimator.estimateGrid
        (
        p3,
        null,
        LOWER_BOUND,
        UPPER_BOUND,
        EXPORTED_STEP,
        RANGE_STEP,
        medianNug,
        medianSill,  
        MEDIAN_NUMBER_OF_PAIRS,
        MEDIAN_NUMBER_OF_LAGS,  
        MEDIAN_MAX_LENGTH_OF_LAG, 
        SELECTED_MODEL_FOR_MEDIAN_X, 
        SELECTED_MODEL_FOR_MEDIAN_Y, 
        SAMPLE_SIZE,
        null,
        panelZ,
        0,
        false); 
    }
    
    @Override
	public Object call()
	{
        return compute();
    }
}
