/*
 * Runs MedianIndicatorVelromex.createConstantVectors as a Callable. It passes the cell count
 * nrOfRows * nrOfColumns and the value of the first segment only, so an empty p3 throws
 * ArrayIndexOutOfBoundsException when the task runs.
 */
package torlevan;

import app.math.Segment;

import java.util.Vector;
import java.util.concurrent.Callable;

class ConstantTask3D implements Callable
{
    private final int nrOfRows; 
    private final int nrOfColumns;
    private final Segment[] p3;
      
    ConstantTask3D(int x, int y, Segment[] p31)
    {
        nrOfRows = x;
        nrOfColumns = y;
        p3 = p31;
    }
    
    public Vector compute()
    {   
       return MedianIndicatorVelromex.createConstantVectors(nrOfRows * nrOfColumns, p3[0].value);
    }
    
    @Override
    public Object call()
	{
        return compute();
    }
   
   
}
