/*
 * Holds a line segment between two Point3d ends. It mirrors their coordinates in the public fields
 * x1 to z2 for direct access. The fields w1 and w2 carry one extra value per end and are set only
 * by the eight-argument constructor.
 */
package app.ui2;

import app.math.Point3d;

public class Segment
{
 	private Point3d startPoint = null;
	private Point3d endPoint = null;
	
	public double x1 = 0.0;
	public double y1 = 0.0;
	public double z1 = 0.0;
	public double w1 = 0.0;
	public double x2 = 0.0;
	public double y2 = 0.0;
	public double z2 = 0.0;
	public double w2 = 0.0;
		
	public Segment() { }

	/**
	 * Copies the coordinates of p and q into new points, so later changes to the arguments do not
	 * move the segment.
	 */
	public Segment(Point3d p, Point3d q) 
	{ startPoint = new Point3d(p.x, p.y, p.z); 
	  endPoint   = new Point3d(q.x, q.y, q.z); 
	  x1 = startPoint.x; y1 = startPoint.y; z1 = startPoint.z;
	  x2 = endPoint.x; y2 = endPoint.y; z2 = endPoint.z;
	}

	public Segment(double a, double b, double c, double d, double e, double f) 
	{ startPoint = new Point3d(a, b, c); 
	  endPoint   = new Point3d(d, e, f); 
	  x1 = a; y1 = b; z1 = c;
	  x2 = d; y2 = e; z2 = f;
	}
	
	public Segment(double a, double b, double c, double t, double d, double e, double f, double u) 
	{ startPoint = new Point3d(a, b, c); 
	  endPoint   = new Point3d(d, e, f);
	  x1 = a; y1 = b; z1 = c; w1 = t;
	  x2 = d; y2 = e; z2 = f; w2 = u; 
	}

	/**
	 * The first call fills the start point and every later call fills the end point. It stores p
	 * itself, not a copy, and a third call replaces the end.
	 */
	public void addPoint(final Point3d p)
	{ if(startPoint == null)
		{ startPoint = p; 
		  x1 = startPoint.x;
		  y1 = startPoint.y;
		  z1 = startPoint.z;
		}
		else
		{ endPoint = p;
		  x2 = endPoint.x;
		  y2 = endPoint.y;
		  z2 = endPoint.z;
		}
	}

	public boolean hasBothPoints()
	{ if(startPoint != null && endPoint != null) return true;
		else return false;
	}
	
	/**
	 * Only the point references are cleared; x1 to z2 keep their last values, so use hasBothPoints
	 * to test for a complete segment.
	 */
	public void clearPoints()
	{ startPoint = null; endPoint = null; }
	
	public Point3d getStartPoint() { return startPoint; }
	public Point3d getEndPoint()   { return endPoint; }

  public void setStartPoint(final Point3d p)
  { startPoint = p; 
	  x1 = startPoint.x;
	  y1 = startPoint.y;
	  z1 = startPoint.z;
	}

	public void setEndPoint(final Point3d p)
	{ endPoint = p;
	  x2 = endPoint.x;
	  y2 = endPoint.y;
	  z2 = endPoint.z;
	}
	
	@Override
	public String toString()
	{
		return new String(startPoint.toString()+endPoint.toString());
	}
}
