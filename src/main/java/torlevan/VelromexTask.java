/*
 * Wraps one call of VelromexEstimator.estimateGrid as a Callable so a 2D grid estimate can be
 * handed to an executor. The constructor captures every argument and call returns the Vector that
 * estimateGrid gives back.
 */
package torlevan;

import app.math.Point3d;
import app.ui2.PolygonSet;

import java.util.Vector;
import java.util.concurrent.Callable;

class VelromexTask implements Callable
{
    
    private final Point3d[] points;
    private final double translationX; 
    private final double translationY; 
    private final double originX;  
    private final double originY;  
    private final double deltaX;
    private final double deltaY;   
    private final int nCoordX;  
    private final int nCoordY;
    private final int maxPoints;
    private final Torlevan torlevan; 
    private final Torlevan auxTorlevan; 
    
    private final int taskIndex;
    private final PolygonSet polygonset;
      
    /**
     * Parameters are stored by position, in the order of estimateGrid. The points array is kept by
     * reference, not copied.
     */
    VelromexTask(Point3d[] p31, double x0, double y0, double x1, double y1, double n, double s, int a, int b, int c, Torlevan dx, Torlevan dy, int size, PolygonSet z)
    {
        points = p31;
        translationX  = x0; 
        translationY = y0; 
        originX = x1;  
        originY = y1;  
        deltaX = n;
        deltaY = s;   
        nCoordX = a;  
        nCoordY = b;
        maxPoints = c;
        torlevan = dx; 
        auxTorlevan = dy; 
        // taskIndex is taken from the parameter named size.
        taskIndex = size;
        polygonset = z;
    }
    
    /**
     * The second and fifteenth argument slots always get null and the last two always get 0 and
     * false, so this task cannot vary those parameters. The Torlevan objects and the polygon set
     * are passed as the references the constructor received.
     */
    public Vector compute()
    {   
        return VelromexEstimator.estimateGrid
        (
        points,
        null,
        translationX,
        translationY,
        originX,
        originY,
        deltaX,
        deltaY,  
        nCoordX,
        nCoordY,  
        maxPoints, 
        torlevan, 
        auxTorlevan, 
        taskIndex,
        null,
        polygonset,
        0,
        false); 
    }
    
    @Override
	public Object call()
	{
        return compute();
    }
}
