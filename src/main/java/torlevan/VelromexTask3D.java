package torlevan;

import app.math.Segment;
import app.ui2.PolygonSet;

import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * Wraps one estimateGrid3D call over Segment data as a Callable; call returns the result Vector as
 * a raw Object.
 */
class VelromexTask3D implements Callable
{
    private final Segment[] p3;
    private final double LOWER_BOUND; 
    private final double UPPER_BOUND; 
    private final double EXPORTED_STEP;  
    private final double RANGE_STEP;  
    private final double medianNug;
    private final double medianSill;
    
    private final double localSearchCircleRadius;
    private final double localSearchEllipseAL;
    private final double localSearchEllipseB;
    
    private final int MEDIAN_NUMBER_OF_PAIRS;  
    private final int MEDIAN_NUMBER_OF_LAGS;
    private final int MEDIAN_MAX_LENGTH_OF_LAG;
    private final int numberOfDistortions;
    
    private final Torlevan SELECTED_MODEL_FOR_MEDIAN_X; 
    private final Torlevan SELECTED_MODEL_FOR_MEDIAN_Y; 
    
    private final int SAMPLE_SIZE;
    private final PolygonSet panelZ;
    private final boolean[] gridMask;
      
    /**
     * Arguments are stored by position: r1, r2, r3 become the local search circle radius and
     * ellipse values, nShift becomes numberOfDistortions. The segment and mask arrays are kept by
     * reference, so changing them before the task runs changes its input.
     */
    VelromexTask3D(Segment[] p31, double x0, double y0, double x1, double y1, double n, double s, double r1, double r2, double r3, int a, int b, int c, int nShift, Torlevan dx, Torlevan dy, int size, PolygonSet z, boolean[] mask)
    {
        p3 = p31;
        LOWER_BOUND  = x0; 
        UPPER_BOUND = y0; 
        EXPORTED_STEP = x1;  
        RANGE_STEP = y1;  
        medianNug = n;
        medianSill = s;   
        localSearchCircleRadius = r1;
        localSearchEllipseAL = r2;
        localSearchEllipseB = r3; 
        MEDIAN_NUMBER_OF_PAIRS = a;  
        MEDIAN_NUMBER_OF_LAGS = b;
        MEDIAN_MAX_LENGTH_OF_LAG = c;
        numberOfDistortions = nShift;
        SELECTED_MODEL_FOR_MEDIAN_X = dx; 
        SELECTED_MODEL_FOR_MEDIAN_Y = dy; 
        SAMPLE_SIZE = size;
        panelZ = z;
        gridMask = mask;
    }
    
    public Vector compute()
    {   
         // Same order as VelromexTask, with the three search values after the sill,
         // numberOfDistortions after the MEDIAN_ counts and gridMask after panelZ.
         return VelromexEstimator.estimateGrid3D
        (
        p3,
        null,
        LOWER_BOUND,
        UPPER_BOUND,
        EXPORTED_STEP,
        RANGE_STEP,
        medianNug,
        medianSill,
        localSearchCircleRadius,
        localSearchEllipseAL,
        localSearchEllipseB,
        MEDIAN_NUMBER_OF_PAIRS,
        MEDIAN_NUMBER_OF_LAGS,  
        MEDIAN_MAX_LENGTH_OF_LAG,
        numberOfDistortions,
        SELECTED_MODEL_FOR_MEDIAN_X, 
        SELECTED_MODEL_FOR_MEDIAN_Y, 
        SAMPLE_SIZE,
        null,
        panelZ,
        gridMask,
        0,
        false); 
    }
    
    @Override
	public Object call()
	{
        return compute();
    }
}
