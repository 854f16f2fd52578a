package app.ui2;

import app.MainApp;
import app.quabebex.QuabebexProfile;
import app.math.Point3d;
import app.math.Point4d;
import contour.IsopachMap;
import contour.NamedPoint3D;
import java.awt.Color;
import java.awt.geom.Line2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class WellIntersections
{ // class that elaborates on intersections of wells with an isopach map
	private Hashtable wells;
	private Vector wellNames = new Vector();
	private LegacyLegendPanel legend = null;

	public WellIntersections(final Hashtable wellsByName)
	{
		wells = wellsByName;
	}

	public Color colorFor(final String logName, final float value)
	{
		return legend.colorFor(logName, value); 
	}
	
	public String[] getWellNames()
	{
		Vector wellNames = MainApp.parameters;
		if(wellNames.size() > 0)
		{ String[] retValue = new String[wellNames.size()];
		  int k = 0;
		  while(k < wellNames.size())
		  { retValue[k] = (String)(wellNames.get(k));
			  k++;
		  }
		  return retValue;
		}
		else return null;
	}
	
	public Vector findIntervals(final String name, final IsopachMap map, final double bottomPercent, final double topPercent)
	{
    Vector results = new Vector(); // results are stored in this vector, tab separated values are the entries
  						
		float bottomDepth = (float)bottomPercent; 
		float topDepth = (float)topPercent;
	  if(bottomDepth < 0F) bottomDepth = 0F; // ensure that bottom value is not negative
    if(bottomDepth > 100F) bottomDepth = 100F; // ensure that bottom value does not exceed 100.0
    if(topDepth > 100F) topDepth = 100F; // ensure that top value does not exceed 100.0
	  
	  if(topDepth < bottomDepth) topDepth = bottomDepth; // ensure that top value is not below bottom value
  						
    Enumeration hi = wells.elements(); 
    QuabebexProfile quabebex = null;
    while(hi.hasMoreElements())
    {
      quabebex = (QuabebexProfile)(hi.nextElement());
      if(quabebex == null) continue; // avoid null pointer exceptions
      int selectedIndex = quabebex.indexOfSelectedName(name);
    	if(selectedIndex != -1) selectedIndex = selectedIndex + 2; // need to skip leading columns
    	Vector intervals = quabebex.getIntervals();
    	double x = quabebex.getEasting();
    	double y = quabebex.getNorthing();
    	double floor = quabebex.getElevation();
    	double lastDepth = floor; // depth of the previous layer bottom
    	float base = 1e33F; // bottom depth of interval relative to reference datum
    	float top = 1e33F;  // top interval depth relative to reference datum
    	float totalThick = 1e33F; // total isopach thickness
    	float isopachBottom = 1e33F;
    	float isopachTop = 1e33F;
    	
      float h = (float)(map.lowerHeightAt(x, y)); // arg easting, northing
    	if(!(h < 1e32)) continue; // skip if outside limits of grid
    	isopachBottom = h; 
    	h = (float)(map.upperHeightAt(x, y));
    	if(!(h < 1e32)) continue; // skip if outside limits of grid
    	isopachTop = h;
    	
    	totalThick = isopachBottom - isopachTop; // this is total isopach thickness
    	
    	base = isopachTop + ((isopachBottom - isopachTop) / 100F) * bottomDepth; // value is below top of isopach
    	top  = isopachTop + ((isopachBottom - isopachTop) / 100F) * topDepth;
    	
    	if(selectedIndex != -1) // there is an interval value for this well
    	{	if(quabebex.countLayers() > 0) // if well has layers
  	  	{	for(int k = 0; k < quabebex.countLayers(); k++)
  	  		{	String S[] = quabebex.getLayer(k).split("\t"); // second column holds the layer depth
  	  			double boreBase = floor - Float.parseFloat(S[1]);  // depths are relative to reference datum
  	  			double boreTop = lastDepth; 
  	  			lastDepth = boreBase; // relative depth to bottom of layer
  	  		  double t = overlapLength(boreTop, boreBase, top, base);
  	  		  if(t != -1D) // layer may contain interval, t = thickness
            {	String res = new String(x+"\t"+y+"\t"+totalThick+"\t"+base+"\t"+top+"\t"+(top-base)+"\t"+t); // record interval within layer
            	if(selectedIndex < S.length) 
        		  {	res = res + "\t"+S[selectedIndex];
      					if(S[selectedIndex].length() > 0) results.add(res);
        		  }
  	  		  }
  	  		}
   	  	}
    	}
    	else  // the log is available as an interval logged under the given name
    	{
    		if(intervals.size() > 0)
    	  {	for(int i = 0; i < intervals.size(); i++)
    		  {	NamedPoint3D entry = (NamedPoint3D)(intervals.get(i));
    		 		if(entry.getName().compareToIgnoreCase(name) == 0)
    		    { double boreBase = floor - entry.getX(); 
    		    	double boreTop = floor - entry.getY();
    		    	double t = overlapLength(boreBase, boreTop, top, base);
    		  		if(t > 0)
    		  		{ String res = new String(x+"\t"+y+"\t"+totalThick+"\t"+base+"\t"+top+"\t"+(top-base)+"\t"+t);
    		  		  res = res + "\t" + entry.getZ();
    		  			results.add(res);
    		  		}
    		  	}
    		  }
    		}
    	}
    }

		return results;
  } // end of method findIntervals

	public Vector findPoints(final String name, final IsopachMap map, final int action)
	{
	 	Vector tempResults = new Vector(); // intermediate vector of type Point4d
	 	Vector results = new Vector(); // result vector of type Point3d
	  
		for(int n = 0; n < wellNames.size(); n++)
    {
      String tempName = (String)(wellNames.get(n));  
      QuabebexProfile quabebex = (QuabebexProfile)(wells.get(tempName));
      if(quabebex == null) continue; // avoid null pointer exceptions
    	Vector intervals = quabebex.getIntervals();
    	double x = quabebex.getEasting();
    	double y = quabebex.getNorthing();
    	double floor = quabebex.getElevation();
    	double base = 1e33; // bottom depth of interval relative to reference datum
    	double top = 1e33;  // top interval depth relative to reference datum
      float isopachBottom = (float)(map.lowerHeightAt(x, y)); // arg easting, northing
    	if(!(isopachBottom < 1e32)) continue; // skip if outside limits of grid
    	float isopachTop = (float)(map.upperHeightAt(x, y));
    	if(!(isopachTop < 1e32)) continue; // skip if outside limits of grid

	 	if(intervals.size() > 0)
    		{	for(int i = 0; i < intervals.size(); i++)
    			{	NamedPoint3D entry = (NamedPoint3D)(intervals.get(i));
    			if(entry.getName().compareToIgnoreCase(name) == 0)
    			{ base = floor - entry.getX(); // depth of interval bottom
    				top = floor - entry.getY();
    				double t = overlapLength(base, top, isopachBottom, isopachTop); // must be within isopach margins
    				if(action < 4)
    				{	if(t > 0) tempResults.add(new Point4d(x, y, entry.getZ(), t)); // easting, northing, property value, amount
    				}
    				else
    				{ tempResults.add(new Point4d(x, y, (base + top) / 2D, entry.getZ())); // easting, northing, log depth z-value, property value
    				}
    			}
    		}
    	}
    }
    
    if(action == 4) return tempResults; // the caller should deal with the intermediate results
    		
  	if(tempResults.size() > 0) // there are some results
  	{	System.out.println("Points found :"+tempResults.size());
    	Vector vect = new Vector(); // points at the same location
    	for(int i = 0; i < tempResults.size(); i++)
    	{	vect.removeAllElements();
  		  	Point4d seg = (Point4d)(tempResults.get(i));
  		  	vect.add(seg);
  		  	for(int j = i + 1; j < tempResults.size(); j++) // look for similar entries
    		  { Point4d sec = (Point4d)(tempResults.get(j));
      		  if(seg.x == sec.x && seg.y == sec.y) // coordinates match
    			  {	vect.add(sec);
    		  		tempResults.removeElementAt(j); // remove
    		  		j--; // reset index after removal
    			  }
    		  }
  		  	// choose from points in "vect" according to instructions
  		  	if(vect.size() == 1) // there is only one such point
  		  	{ seg = (Point4d)(vect.get(0));
  		  	  results.add(new Point3d(seg.x, seg.y, seg.z));
 		  	}
  		  	else // there are multiple points at the same location
  		  	{ float sum = 0.0F;
  		  		float wsum = 0.0F;
  		  		float minimum = 1e33F;
  		  		float maximum = -1e33F;

  		  		float value = -1E33F;
  		  		for(int j = 0; j < vect.size(); j++)  // sum the weights and track minimum and maximum
  		  		{  		Point4d S = (Point4d)(vect.get(j));
		  				sum = (float)(sum + S.w);
		  				wsum = (float)(wsum + S.w * S.z);
		  				if(S.z < minimum) minimum = (float)(S.z);
		  				if(S.z > maximum) maximum = (float)(S.z);
  		  		}
  		  		
   		  		value = wsum / sum; // obtain weighted average of entries with same coordinate values

  		  		seg = (Point4d)(vect.get(0));
  		  		
  		  		if(action == 3) // average value is required
  		  		{	results.add(new Point3d(seg.x, seg.y, value));
  		  		}
  		  		
  		  		if(action == 2) // maximum value is required
  		  		{	results.add(new Point3d(seg.x, seg.y, maximum));
  		  		}
  		  		
  		  		if(action == 1) // minimum value is required
  		  		{	results.add(new Point3d(seg.x, seg.y, minimum));
  		  		}
  		  	}
    	}
  	}
  	
  	System.out.println("Points used "+results.size());
    return results;
 } // end of method "findPoints()"

  
  private static double overlapLength(double bottom1, double top1, double bottom2, double top2) 
  { // helper method to determine overlap dimension of two bodies projected into a line
    double t1, b1, b2, t2, distance = 0D;
  
    if(bottom1 < top1) // first pair is in reverse order
    { t1 = bottom1; // swap values
      b1 = top1;
      bottom1 = b1;
      top1 = t1;
    }
  
    if(bottom2 < top2) // second pair is in reverse order
    { t2 = bottom2; // swap values
      b2 = top2;
      bottom2 = b2;
      top2 = t2;
    }
    
    if(bottom1 <= bottom2 && top1 >= top2) // first lies within second
    { distance = bottom1 - top1;
    }
    else if(bottom2 <= bottom1 && top2 >= top1) // second lies within first
     { distance = bottom2 - top2;
     }
     else if(bottom1 <= bottom2 && bottom1 >= top2)
      { distance = bottom1 - top2;
      }
      else if(top1 >= top2 && top1 <= bottom2)
       { distance = bottom2 - top1;
       }
       else // no overlap
        distance = -1D;
    
    return distance;
  } // end of method
  
  
  public Vector findIntersections(final String name, final float refDepth, final float searchRadius, final boolean isRelative, final boolean alwaysGet)
	{
		Vector results = new Vector();

    double c = refDepth;
    double radius = searchRadius;
    double low = 1.0e33;
    double high = -1.0e33;
    
    high = c + radius;
    low  = c - radius;
    
    double top3 = high;
    double bottom3 = low;
    
    for(int n = 0; n < wellNames.size(); n++)
    {
      String tempName = (String)(wellNames.get(n));  
      QuabebexProfile quabebex = (QuabebexProfile)(wells.get(tempName));
      if(quabebex == null) continue; // avoid null pointer exceptions
      Vector intervals = quabebex.getIntervals();
      double xTemp = quabebex.getEasting();
      double yTemp = quabebex.getNorthing();
      double floor = quabebex.getElevation();
      
      if(isRelative)
      {	top3 = floor - refDepth + searchRadius;
      	bottom3 = floor - refDepth - searchRadius;
      }

      if(intervals.size() > 0)
      {	for(int i = 0; i < intervals.size(); i++)
    	  {	NamedPoint3D entry = (NamedPoint3D)(intervals.get(i));
    	
    	  	if(entry.getName().compareToIgnoreCase(name) == 0)
    	  	{
    	  		Line2D.Double l1 = new Line2D.Double(top3, 0.0, bottom3, 0.0); // horizontal at intersection
    	  		Line2D.Double l2 = new Line2D.Double(floor - entry.getX(), 0.0, floor - entry.getY(), 0.0); // well interval
  	  			if(l1.intersectsLine(l2))
    	  		{
    	  			boolean hasRecord = false; // skip record if it exists
  	  				int idx = 0;
  	  				Point4d hx = null;
  	  				while(idx < results.size()) // compare to entries in table already inserted
  		  			{	hx = (Point4d)(results.get(idx));
  		  				if(xTemp == hx.x && yTemp == hx.y) // if x, y already stored
  		  				{	hasRecord = true;
  		  					if(alwaysGet) hx.z = (hx.z + entry.getZ()) / 2D; // average z value inserted with this value
  		  					break;
  		  				}
  		  				idx++;
  		  			}
    	  		
  	  				if(!hasRecord) // repeated point values are not permitted
    	  			{ if(isRelative) results.add(new Point4d(xTemp, yTemp, entry.getZ(), floor - c)); // may intersect multiple layers
    	  				else results.add(new Point4d(xTemp, yTemp, entry.getZ(), c)); // may intersect multiple layers
    	  			}
    	  		}
    	  	}
    	  }
      }
    }
  	return results;
 } // end of method "findIntersections()"
  
  
  public void setWells(final Hashtable wellsByName)
  {
  	wells = wellsByName;
  }
  
  public void setLegend(final LegacyLegendPanel newLegend)
  {
  	legend = newLegend;
  }
  
  public void setWellNames(final Vector v)
  {
  	wellNames = v;
  }
}
