/*
 * Runs MedianIndicatorVelromex.createConstantVectors as a Callable. It passes the cell count
 * nrOfRows * nrOfColumns and the z of the first point only, so an empty p3 throws
 * ArrayIndexOutOfBoundsException when the task runs.
 */
package torlevan;

import app.math.Point3d;

import java.util.Vector;
import java.util.concurrent.Callable;

class ConstantTask implements Callable
{
    private final int nrOfRows; 
    private final int nrOfColumns;
    private final Point3d[] p3;
      
    ConstantTask(int x, int y, Point3d[] p31)
    {
        nrOfRows = x;
        nrOfColumns = y;
        p3 = p31;
    }
    
    public Vector compute()
    {   
       return MedianIndicatorVelromex.createConstantVectors(nrOfRows * nrOfColumns, p3[0].z);
    }
    
    @Override
    public Object call()
	{
        return compute();
    }
   
   
}
