package app.voxel.io;

import app.ui2.GeometryUtil;
import app.math.Point3d2i;

import java.awt.geom.Point2D;

/**
 * 
 * Segment is an axis aligned box in 3D space given by two corner points.
 *
 */
public class Segment 
{

	public double minX,minY,minZ;
	public double maxX,maxY,maxZ;
	
	public float sliceValue;
	public float secondValue;
	
	//values used to look up the color
	public float colorValue;
	public float saturationValue;
	
	public boolean visible = true;
		
	/**
	 * Each axis is ordered so min <= max whatever order the two corners come in.
	 */
	public Segment(double x1,double y1, double z1,double x2,double y2,double z2)
	{
		if(x1 < x2) {
			minX = x1;
			maxX = x2;
		}
		else {
			minX = x2;
			maxX = x1;
		}
		
		if(y1 < y2) {
			minY = y1;
			maxY = y2;
		}
		else {
			minY = y2;
			maxY = y1;
		}
		
		if(z1 < z2) {
			minZ = z1;
			maxZ = z2;
		}
		else {
			minZ = z2;
			maxZ = z1;
		}
	}
		
	/**
	 * Returns true if the line from..to meets the x/y rectangle
	 * at two distinct points. Each point is stored in uvArray with its
	 * distance along the line plus baseLength.
	 */
	public boolean intersect(Point2D.Double from,Point2D.Double to,Point3d2i[] uvArray,double baseLength) {
		
		Point2D.Double uvA = new Point2D.Double();
		Point2D.Double uvB = new Point2D.Double();
		// Cleared first so a false result leaves at most one point, in uvArray[0].
		uvArray[0] = null;
		uvArray[1] = null;
		
		//Check against the 4 possible intersections
		//with the box themselves.
		if(GeometryUtil.intersectSegments(from.x, from.y, to.x, to.y, minX, minY, minX, maxY, uvA, uvB)==1) {
			// Edges are tested in order: x=minX, y=minY, y=maxY, x=maxX. The stored distance is
			// baseLength plus the distance from `from`. Example: from (0,0), a hit at (3,4) and
			// baseLength 10 give 15.
			double traceLength = Math.sqrt( 
			(from.x - uvA.x)*(from.x - uvA.x)  + 
			(from.y - uvA.y)*(from.y - uvA.y)
			);		
			double oDist = baseLength + traceLength;			
			uvArray[0] = new Point3d2i(uvA.x,uvA.y,0.0,oDist);
		}		
		if(GeometryUtil.intersectSegments(from.x, from.y, to.x, to.y, minX, minY, maxX, minY, uvA, uvB)==1) {
			double traceLength = Math.sqrt( 
			(from.x - uvA.x)*(from.x - uvA.x)  + 
			(from.y - uvA.y)*(from.y - uvA.y)   
			);		
			double oDist = baseLength + traceLength;	
			if(uvArray[0] == null) {
				uvArray[0] = new Point3d2i(uvA.x,uvA.y,0.0,oDist);
			}
			else {
				// A hit within 1e-6 of the first point, as when the line passes through a corner
				// shared by two edges, is not taken as a second point.
				if(Math.abs(uvA.x - uvArray[0].x) > 0.000001 || Math.abs(uvA.y - uvArray[0].y) > 0.000001) {
					uvArray[1] = new Point3d2i(uvA.x,uvA.y,0.0,oDist);
					return true;
				}
			}							
		}		
		if(GeometryUtil.intersectSegments(from.x, from.y, to.x, to.y, minX, maxY, maxX, maxY, uvA, uvB)==1) {
			double traceLength = Math.sqrt( 
			(from.x - uvA.x)*(from.x - uvA.x)  + 
			(from.y - uvA.y)*(from.y - uvA.y)   
			);		
			double oDist = baseLength + traceLength;	
			if(uvArray[0] == null) {
				uvArray[0] = new Point3d2i(uvA.x,uvA.y,0.0,oDist);
			}
			else {
				if(Math.abs(uvA.x - uvArray[0].x) > 0.000001 || Math.abs(uvA.y - uvArray[0].y) > 0.000001) {
					uvArray[1] = new Point3d2i(uvA.x,uvA.y,0.0,oDist);
					return true;
				}
			}
		}		
		if(GeometryUtil.intersectSegments(from.x, from.y, to.x, to.y, maxX, minY, maxX, maxY, uvA, uvB)==1) {
			double traceLength = Math.sqrt( 
			(from.x - uvA.x)*(from.x - uvA.x)  + 
			(from.y - uvA.y)*(from.y - uvA.y)   
			);		
			double oDist = baseLength +traceLength;	
			if(uvArray[0] == null) {
				uvArray[0] = new Point3d2i(uvA.x,uvA.y,0.0,oDist);
			}
			else {
				if(Math.abs(uvA.x - uvArray[0].x) > 0.000001 || Math.abs(uvA.y - uvArray[0].y) > 0.000001) {
					uvArray[1] = new Point3d2i(uvA.x,uvA.y,0.0,oDist);
					return true;
				}
			}
		}
		
		//Now we look for points contained *inside* the box	from the line segement that
		//missed the intersection line check above
		
		//the source point is inside the rectangle
		if(from.x >= minX && from.x <= maxX && from.y >= minY && from.y <= maxY )		
		{					
			// `from` uses closed bounds and is stored at distance baseLength. It lands in
			// uvArray[1] if an edge hit came first, so the two entries are not ordered by
			// distance.
			if(uvArray[0] != null) {
				if(Math.abs(from.x - uvArray[0].x) > 0.000001 || Math.abs(from.y - uvArray[0].y) > 0.000001) {
					uvArray[1] = new Point3d2i(from.x,from.y,0.0,baseLength);
					return true;
				}
			}
			else {
				uvArray[0] = new Point3d2i(from.x,from.y,0.0,baseLength);
			}
		}
		//the destination point is inside the rectangle
		if(to.x > minX && to.x < maxX && to.y > minY && to.y < maxY )		
		{
			// `to` uses strict bounds, so an endpoint lying on an edge is counted only by the edge
			// tests above.
			double dist = Math.sqrt( 
			(from.x - to.x)*(from.x - to.x) + 
			(from.y - to.y)*(from.y - to.y));
			double oDist = baseLength + dist;
			
			if(uvArray[0] != null) {
				uvArray[1] = new Point3d2i(to.x,to.y,0.0,oDist);
				return true;
			}
			else {
				uvArray[0] = new Point3d2i(to.x,to.y,0.0,oDist);
			}
		}
			
		// Also false when just one point was found; uvArray[0] may still hold it.
		return false;		
	}
		
}
