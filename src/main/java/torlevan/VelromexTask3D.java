/*
 * Wraps one call of VelromexEstimator.estimateGrid3D as a Callable so a 3D grid estimate can be
 * handed to an executor, with call delegating to compute. Besides the 2D inputs plus a z
 * translation, origin, step and count, it carries a boolean mask array that is passed through as
 * the spatialFactorGrid argument.
 */
package torlevan;

import app.math.Segment;
import app.ui2.PolygonSet;

import java.util.Vector;
import java.util.concurrent.Callable;

class VelromexTask3D implements Callable
{
    private final Segment[] points;
    private final double translationX; 
    private final double translationY; 
    private final double translationZ;  
    private final double originX;  
    private final double originY;
    private final double originZ;
    
    private final double deltaX;
    private final double deltaY;
    private final double deltaZ;
    
    private final int nCoordX;  
    private final int nCoordY;
    private final int nCoordZ;
    private final int maxPoints;
    
    private final Torlevan torlevan; 
    private final Torlevan auxTorlevan; 
    
    private final int taskIndex;
    private final PolygonSet polygonset;
    private final boolean[] spatialFactorGrid;
      
    /**
     * Arguments are stored by position, in the order of estimateGrid3D. The segment and mask arrays are kept by
     * reference, so changing them before the task runs changes its input.
     */
    VelromexTask3D(Segment[] p31, double x0, double y0, double x1, double y1, double n, double s, double r1, double r2, double r3, int a, int b, int c, int nShift, Torlevan dx, Torlevan dy, int size, PolygonSet z, boolean[] mask)
    {
        // Parameter names do not follow the fields they fill: x1 becomes translationZ, y1, n and s
        // become originX, originY and originZ, r1 to r3 the deltas, and nShift becomes maxPoints.
        // Callers must order arguments by the fields, not by these names.
        points = p31;
        translationX  = x0; 
        translationY = y0; 
        translationZ = x1;  
        originX = y1;  
        originY = n;
        originZ = s;   
        deltaX = r1;
        deltaY = r2;
        deltaZ = r3; 
        nCoordX = a;  
        nCoordY = b;
        nCoordZ = c;
        maxPoints = nShift;
        torlevan = dx; 
        auxTorlevan = dy; 
        taskIndex = size;
        polygonset = z;
        spatialFactorGrid = mask;
    }
    
    public Vector compute()
    {   
         // As in the 2D task, the second and nineteenth slots always get null and the last two
         // always get 0 and false; the mask is passed in the slot just before them.
         return VelromexEstimator.estimateGrid3D
        (
        points,
        null,
        translationX,
        translationY,
        translationZ,
        originX,
        originY,
        originZ,
        deltaX,
        deltaY,
        deltaZ,
        nCoordX,
        nCoordY,  
        nCoordZ,
        maxPoints,
        torlevan, 
        auxTorlevan, 
        taskIndex,
        null,
        polygonset,
        spatialFactorGrid,
        0,
        false); 
    }
    
    @Override
	public Object call()
	{
        return compute();
    }
}
