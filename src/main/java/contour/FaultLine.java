/*
 * Models a fault as a triangulated surface and clips correlation lines against it. The surface is
 * held as a flat vertex array (three entries per triangle) with a bounding box, and there is a
 * reference polyline with cumulative plan distances. loadCorrelation, or intersectDtm followed by
 * snapToLines, ray-casts line ends into the triangles and files the hits per correlation. Hits
 * where the ray runs against the hit triangle's normal go to the right map; hits along it go to
 * the left map. buildSegments then chains each side's points along the surface into one right and
 * one left line, orients them and closes them into rings for closed faults. The side field (0
 * both, 1 right, 2 left) limits which side is processed, and loadCorrelation must run before
 * addPoint, because the point maps start null.
 */
package contour;

import app.MainApp;
import app.math.Point3d;
import app.math.Point3dRef;
import app.math.Vector3f;
import app.model2.TinModelBuilder;
import app.ui2.BoundingBox;
import app.ui2.GeometryUtil;
import app.ui2.NormalCalculator;
import app.ui2.DescriptionFocusListener;
import profile.Layer;
import profile.TinViewObject;

import java.awt.geom.Point2D;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FaultLine  {
  
  
  /**
   * Polylines where the fault mesh meets the active TIN, set by intersectDtm; while null,
   * snapToLines does nothing.
   */
  Vector intersections=null;
  
  private boolean debug=false;
  /**
   * 0 processes both sides, 1 only the right side, 2 only the left; read by adjustEndpoints,
   * snapToLinesWith and buildSegments.
   */
  int side=0;
  private TriangleMesh mesh;
  /**
   * Cumulative plan-view length along the reference polyline, one entry per point starting at 0;
   * for example, points (0,0), (3,4), (3,10) give 0, 5, 11.
   */
  Vector distances=new Vector();
  String name;
  /**
   * Starts true and is set true again by loadCorrelation whenever points are stored; nothing in
   * this class sets it false.
   */
  private boolean changed=true;
  /**
   * Scratch copy of the deduplicated points of the side buildSegments is working on; the left pass
   * overwrites the right pass's copy.
   */
  private Point3d[] sortedPoints;
  /**
   * Box around all fault vertices, passed to the shortest-path and ring-splitting searches so they
   * work within the fault's extent.
   */
  private BoundingBox bounds;
  private DescriptionFocusListener points;


  /**
   * Triangle soup: every three consecutive entries form one triangle, which is why
   * intersectTriangles steps by 3.
   */
  private Point3d[] vertices;
  /**
   * Correlation name to a Vector of hit points; null until loadCorrelation creates both maps.
   */
  private Hashtable leftPointMap=null;
  private Hashtable rightPointMap=null;
  
  /**
   * Correlation name to the finished left line built by buildSegments; leftSegments keeps the
   * surface-path pieces that formed it.
   */
  private Hashtable leftLines=new Hashtable();
  private Hashtable leftSegments=new Hashtable();
  /**
   * Pieces for the correlation currently being built; replaced at the start of every buildSegments
   * call.
   */
  Vector leftSegmentList=null;
  Hashtable lineCache=new Hashtable();
  Hashtable segmentCache=new Hashtable();
  
  private Hashtable rightLines=new Hashtable();
  private Hashtable rightSegments=new Hashtable();
  Vector rightSegmentList=null;
  
  private boolean closed; // if the curve is closed
  public Vector segments=new Vector();
  
  /**
   * points must hold at least one Point3d, since the first and last are read unguarded; vertices
   * must come in triples.
   */
  public FaultLine(Vector points,Point3d[] vertices,String name) {
    super();
    closed=false;
    mesh=null;
    this.vertices=vertices;
    mesh=new TriangleMesh(this.vertices,name,false);
    bounds=computeBounds(vertices);
    this.name=name;
    if(debug)System.out.println("Source fault :"+this.name+" Number of Triangles "+this.vertices.length/3+" reference line "+points.size());
    double distance=0.0;
    distances.add(new Double(distance));
    
    // Seeded with the first point; the loop then appends each following point while summing the
    // length of the edge just added.
    this.points=new DescriptionFocusListener(0);
    this.points.add(points.get(0));
    for (int i = 0; i < points.size()-1; i++) {
      Point3d a = (Point3d)points.get(i);
      Point3d b = (Point3d)points.get(i+1);
      this.points.add(points.get(i+1));
      // Only x and y enter the length, so a steep edge counts just its horizontal span.
      distance=distance+Math.sqrt((a.x - b.x)*(a.x - b.x) + (a.y - b.y)*(a.y - b.y));
      distances.add(new Double(distance));
    }
    Point3d s=(Point3d)this.points.get(0);
    Point3d e=(Point3d)this.points.get(this.points.size()-1); 
    // The line counts as closed when its ends coincide within 1e-6 in x and y; z is ignored, and
    // later causes buildSegments to close its lines into rings.
    if((Math.abs(s.x-e.x)<0.000001)&&(Math.abs(s.y-e.y)<0.000001)){
      closed=true;
    }
  }
  
  

  /**
   * Appends the point to the list for this correlation, creating the list on the first point.
   * Duplicates are kept here and thinned later by buildSegments. The chosen map must already
   * exist, so loadCorrelation has to have run, otherwise this throws NullPointerException.
   */
  public void addPoint(boolean right,Point3d point3d,String correlation) {
    if(right){
      Vector list=(Vector)rightPointMap.get(correlation);
      if(list!=null){
        list.add(point3d);
        System.out.println("GFS r "+getName()+" : point added "+point3d+list);
      }
      else{
        Vector newList=new Vector();
        newList.add(point3d);
        System.out.println("GFS r "+getName()+" : point added "+point3d+list);
        rightPointMap.put(correlation,newList);
      }
    }
    else{
      Vector list=(Vector)leftPointMap.get(correlation);
      if(list!=null){
        list.add(point3d);
        System.out.println("GFS l "+getName()+" : point added "+point3d+list);
      }
      else{
        Vector newList=new Vector();
        newList.add(point3d);
        System.out.println("GFS l "+getName()+" : point added "+point3d+list);
        leftPointMap.put(correlation,newList);
      }
      
      
    }
  }
  
  /**
   * Builds a new FaultLine from this one and fb, leaving both unchanged. The new line has fresh
   * point maps, no built lines and side 0. This line's last point is dropped on the assumption
   * that fb supplies it.
   */
  public FaultLine join(FaultLine fb){
    boolean reverse=false;
    DescriptionFocusListener fl=fb.getPoints();
    Point3d a=(Point3d)fl.get(fl.size()-1);
    Point3d b=(Point3d)points.get(points.size()-1); 
    // When both lines end at the same plan point, fb is walked backward so its shared end follows
    // this line. For example, A-B-C joined with D-E-C gives A, B, C, E, D; otherwise the result is
    // A, B plus fb's points in order.
    if((Math.abs(a.x-b.x)<0.000001)&&(Math.abs(a.y-b.y)<0.000001)){
      reverse=true;
    }
    DescriptionFocusListener l=fb.getPoints();
    DescriptionFocusListener pv=new DescriptionFocusListener(0);
    for (int i = 0; i < this.points.size()-1; i++) {
      pv.add(this.points.get(i));
    }
    if(reverse){
      for (int i = l.size()-1; i >= 0; i--) {
        pv.add(l.get(i));
      }
      
    }
    else{
      for (int i = 0; i < l.size(); i++) {
        pv.add(l.get(i));
      }
      
      
    }
    Point3d[] vertices2=fb.getVertices();
    Point3d[] newVertices=new Point3d[this.vertices.length+vertices2.length];
    int n=this.vertices.length;
    for (int i = 0; i < this.vertices.length; i++) {
      newVertices[i]=this.vertices[i];
    }
    // Reversing a whole triangle array keeps triple boundaries aligned but reverses the vertex
    // order inside each triangle as well as the triangle order.
    if(reverse){
      int k=0;
      for(int i=vertices2.length-1;i>=0;i--){
        newVertices[k+n]=vertices2[i];
        k++;
      }
    }
    else{
      for (int i = 0; i < vertices2.length; i++) {
        newVertices[i+n]=vertices2[i];
      }
      
    }
    if(debug)System.out.println("Combined Segment "+getName()+" "+fb.getName());
    return new FaultLine(pv,newVertices,this.getName()+" "+fb.getName());
 
  }

 
  /**
   * Rebuilds the right and then the left line for one correlation from the stored hit points. Old
   * results for the correlation are removed first, so a pass that fails leaves no entry. Each pass
   * dedupes the points and starts a Segment from the first point and its nearest partner by
   * surface path. It then attaches the nearest remaining point at whichever segment end reaches it
   * shortest, orients the line, and closes it into a ring when the fault is closed.
   */
  public void buildSegments(String correlation) {
    rightLines.remove(correlation);
    rightSegments.remove(correlation);
    rightSegmentList=new Vector();
    
    Vector rpoints=null;
    if(rightPointMap!=null){
      rpoints=(Vector)rightPointMap.get(correlation);
    }
    Vector runPoints=new Vector();
    // The right pass runs only for side 0 or 1 and only when points exist for this correlation.
    if((side==0||side==1)&&rpoints!=null){
    // remove doubled entries
    if (rpoints.size() > 1) {
      // Removes points lying within 0.001 in both x and y of an earlier one, editing the stored
      // list itself; j-- rechecks the slot that the removal shifted. For example, (0,0),
      // (0.0005,0), (1,1) becomes (0,0), (1,1).
      for (int i = 0; i < rpoints.size() - 1; i++) {
        Point3d a=(Point3d)rpoints.get(i);
        for (int j = i+1; j < rpoints.size(); j++) {
          Point3d b = (Point3d)rpoints.get(j);
          if((Math.abs(a.x-b.x)<0.001)&&(Math.abs(a.y-b.y)<0.001)){
            rpoints.removeElementAt(j);
            j--;
          }
        }
      }
      sortedPoints = new Point3d[rpoints.size()];
      if(debug)System.out.println("StartList right");
      for (int i = 0; i < sortedPoints.length; i++) {
        sortedPoints[i] = (Point3d)rpoints.get(i);
        runPoints.add(rpoints.get(i));if(debug)System.out.println(sortedPoints[i]);
      }
      Segment last=null;
      // search pairs with minimal distance
      double minDistance=1E33;
      double distance=-1;
      int startIndex=-1;
      Vector bPoints=new Vector();
      int i0=-1;
      double minLength=1E33;
      // Copies the first point together with its normal; every stored point must be a Point3dRef,
      // as intersectTriangles produces, or these casts fail.
      Point3dRef start=new Point3dRef(((Point3dRef)runPoints.get(0)).x,((Point3dRef)runPoints.get(0)).y,((Point3dRef)runPoints.get(0)).z,((Point3dRef)runPoints.get(0)).normal);
      if(runPoints.size()>1){
        // Tries every other point as the partner and keeps the shortest surface path; a result of
        // -1 means no path was found, and that candidate is skipped.
        for (int i1 = 1; i1 < runPoints.size(); i1++) {
          distance=-1;
          Vector bp=new Vector();
          distance=TriangleMesh.findShortestPath(start,new Point3dRef(((Point3dRef)runPoints.get(i1)).x,((Point3dRef)runPoints.get(i1)).y,((Point3dRef)runPoints.get(i1)).z,((Point3dRef)runPoints.get(i1)).normal),bounds,vertices,bp);
          if(distance!=-1&&distance<minLength){
            minLength=distance;
            bPoints=bp;
            i0=i1;
          }
        }
        Vector bPts=null;
        if(i0!=-1){
          // A separate copy of the path goes into the piece list, and the original path is handed
          // to the Segment.
          bPts=new Vector();
          for (int j = 0; j < bPoints.size(); j++) {
          bPts.add(bPoints.get(j));
          }
          rightSegmentList.add(bPts);
          
          last=new Segment(this,(Point3d)runPoints.get(0),(Point3d)runPoints.get(i0),bPoints);
          if(debug)System.out.println("StartSegment on fault "+bPoints);
          // Removing index 0 first shifts everything down by one, so the partner found at i0 now
          // sits at i0-1; for example, i0=3 becomes 2.
          runPoints.removeElementAt(0);
          runPoints.removeElementAt(i0-1);
          
          
        }
        else{
          // With no reachable partner all points are dropped and last stays null, so no right line
          // is stored, but the left pass still runs.
          System.out.println("XXXXXXXXXXX--------------Fehler im Algorithmus  right");
          System.out.println("First Point ="+start+"  "+runPoints.get(1));
          runPoints.removeAllElements();
          
        }
      }
      // Each pass removes one point or clears the list, so the loop ends after at most as many
      // passes as there were points.
      while(last!=null&&runPoints.size()>0){
        Run closest=findNearest(last,runPoints);
        
        // nearEnd 1 attaches the point before the segment start along the found path, and 2 after
        // its end; both record the path as a piece.
        if(closest.nearEnd==1){
          rightSegmentList.add(closest.path);
          if(last!=null){
            last.prependPoints((Point3d)runPoints.get(closest.index),closest.path);
          }
          runPoints.removeElementAt(closest.index);
          
        }
        if(closest.nearEnd==2){
          rightSegmentList.add(closest.path);
          if(last!=null){
            last.appendPoints((Point3d)runPoints.get(closest.index),closest.path);
          }
          runPoints.removeElementAt(closest.index);
          
        }
        if(closest.nearEnd==-1){
          runPoints.removeAllElements();
        }
        
      }
     
      // lastPoints is the segment's own list and is stored directly; its first and last entries
      // are overwritten with the segment's start and end points.
      if(last!=null&&last.points.size()>1){
       Vector lastPoints=last.points;
       lastPoints.setElementAt(last.start,0);
       lastPoints.setElementAt(last.end,lastPoints.size()-1);
       if(lastPoints.size()>1){
         // The direction from the first to the second point is compared with the first point's
         // normal; if GeometryUtil reports it inverted, the whole line is reversed. This step is
         // skipped when the first point has no normal.
         Point3dRef ref0=(Point3dRef)lastPoints.get(0);
         Vector3f normal=ref0.normal;
         if(normal!=null){
           Point3d ref1=(Point3d)lastPoints.get(1);
           Vector3f v=new Vector3f((float)(ref1.x-ref0.x),(float)(ref1.y-ref0.y),(float)(ref1.z-ref0.z));
           v.normalize();
           if(GeometryUtil.isInverted(new Point3d(), new Point3d(v.x,v.y,v.z), new Point3d(normal.x,normal.y,normal.z))){
             GeometryUtil.reversePoints(lastPoints);
             System.out.println("RightLine inverted");
           }
         }
       }
       if(closed){
         // For a closed fault, splitRing is asked for the paths between the line's two ends; only
         // a result of exactly two paths leads to closing.
         Vector ccwList=TriangleMesh.splitRing((Point3d)lastPoints.get(0),(Point3d)lastPoints.get(lastPoints.size()-1),bounds,vertices);
         System.out.println("right ring detected  "+ccwList.size()+"  "+getName()+"  "+correlation);
         if(ccwList.size()==1){
           System.out.println("Error in right ring detecting - only one line !");
         }
         if(ccwList.size()!=2){
           System.out.println(getName()+"  "+ccwList.size()+"  "+"!!!!!!! SO EIN MIST -");
         }
         if(ccwList.size()==2){
           // The first path is used when its opening direction is inverted against its first
           // normal, otherwise the second path is used unchecked.
           Vector list=(Vector)ccwList.get(0);
           // Orientieren der Linien 
           // 1. Linie
           if(list.size()>1){
             Point3dRef ref0=(Point3dRef)list.get(0);
             Vector3f normal=ref0.normal;
             if(normal!=null){
               Point3d ref1=(Point3d)list.get(1);
               Vector3f v=new Vector3f((float)(ref1.x-ref0.x),(float)(ref1.y-ref0.y),(float)(ref1.z-ref0.z));
               v.normalize();
               if(GeometryUtil.isInverted(new Point3d(), new Point3d(v.x,v.y,v.z), new Point3d(normal.x,normal.y,normal.z))){
                 System.out.println("CCW "+list.size()+" points added");
                 rightSegmentList.add(list);
                 // The chosen path is appended backward, skipping its last point; for example,
                 // P0..P4 adds P3, P2, P1, P0.
                 for (int i = list.size()-2; i >=0; i--) {
                   lastPoints.add(list.get(i));
                 }
               }
               else{
                 list=(Vector)ccwList.get(1);
                 rightSegmentList.add(list);
                 System.out.println("CW "+list.size()+" points added");
                 for (int i = list.size()-2; i >=0; i--) {
                   lastPoints.add(list.get(i));
                 }
               }
             }
           }
           
           
         }
       }
         
      
       if(debug)System.out.println("right line "+lastPoints);
       // Stored only when the segment has more than one point; a single remaining point builds no
       // line.
       rightLines.put(correlation,lastPoints);
       rightSegments.put(correlation,rightSegmentList);
       
      }
    }
    else {
      // Reached when this correlation has just one right point; nothing is built or stored.
      if(debug)System.out.println("only 1 right Point "+rpoints.get(0));
    }
  }
    // for LEFT SIDE
    
    leftLines.remove(correlation);
    // The left pass mirrors the right one, with two differences: the start point is used as is,
    // and a missing partner returns from the whole method.
    leftSegments.remove(correlation);
    leftSegmentList=new Vector();
    
    Vector lpoints=null;
    if(leftPointMap!=null){
      lpoints=(Vector)leftPointMap.get(correlation);
    }
    runPoints=new Vector();
    // Runs only for side 0 or 2 and only when left points exist for this correlation.
    if((side==0||side==2)&&lpoints!=null){
      if (lpoints.size() > 1) {
      // Same in-place 0.001 plan dedupe as the right pass.
      for (int i = 0; i < lpoints.size() - 1; i++) {
        Point3d a=(Point3d)lpoints.get(i);
        for (int j = i+1; j < lpoints.size(); j++) {
          Point3d b = (Point3d)lpoints.get(j);
          if((Math.abs(a.x-b.x)<0.001)&&(Math.abs(a.y-b.y)<0.001)){
            lpoints.removeElementAt(j);
            j--;
          }
        }
      }
      sortedPoints = new Point3d[lpoints.size()];
      if(debug)System.out.println("StartList left");
      for (int i = 0; i < sortedPoints.length; i++) {
        sortedPoints[i] = (Point3d)lpoints.get(i);
        runPoints.add(lpoints.get(i));if(debug)System.out.println(sortedPoints[i]);
      }
      Segment last=null;

      double minDistance=1E33;
      double distance=-1;
      int startIndex=-1;
      Vector bPoints=new Vector();
      int i0=-1;
      double minLength=1E33;
      Point3d start=(Point3d)runPoints.get(0);
      if(runPoints.size()>1){
        for (int i1 = 1; i1 < runPoints.size(); i1++) {
          distance=-1;
          Vector bp=new Vector();
          distance=TriangleMesh.findShortestPath(start,(Point3d)runPoints.get(i1),bounds,vertices,bp);
          if(distance!=-1&&distance<minLength){
            minLength=distance;
            bPoints=bp;
            i0=i1;
          }
        }
        
        if(i0!=-1){
         if(name.compareToIgnoreCase("f7 f7 f7 f13 f6 f6 f23")==0) System.out.println("GFS 1. point "+name+" "+start+" "+runPoints.get(i0));
          Vector bPts=new Vector();
          for (int j = 0; j < bPoints.size(); j++) {
          bPts.add(bPoints.get(j));
          }
          leftSegmentList.add(bPts);
          
          last=new Segment(this,(Point3d)runPoints.get(0),(Point3d)runPoints.get(i0),bPoints);
          runPoints.removeElementAt(0);
          // As on the right, the partner's index has shifted down by one after removing index 0.
          runPoints.removeElementAt(i0-1);
          
        }
        else{
          System.out.println("XXXXXXXXXXX--------------Fehler im Algorithmus left");
          // Leaves buildSegments at once; results already stored by the right pass remain.
          return;
          
        }
      }
      // Grows the left line exactly as the right loop does, consuming one point per pass.
      while(last!=null&&runPoints.size()>0){
        Run closest=findNearest(last,runPoints);
        
        if(closest.nearEnd==1){
          leftSegmentList.add(closest.path);
          if(last!=null){
            last.prependPoints((Point3d)runPoints.get(closest.index),closest.path);
          }
          runPoints.removeElementAt(closest.index);
          
        }
        if(closest.nearEnd==2){
          leftSegmentList.add(closest.path);
          if(last!=null){
            last.appendPoints((Point3d)runPoints.get(closest.index),closest.path);
          }
          runPoints.removeElementAt(closest.index);
          
        }
        if(closest.nearEnd==-1){
          runPoints.removeAllElements();
        }
        
      }
      
      // Fixes the ends, orients against the first normal and closes rings as in the right pass.
      if(last!=null&&last.points.size()>1){
        Vector lastPoints=last.points;
        lastPoints.setElementAt(last.start,0);
        lastPoints.setElementAt(last.end,lastPoints.size()-1);
        if(lastPoints.size()>1){
          Point3dRef ref0=(Point3dRef)lastPoints.get(0);
          Vector3f normal=ref0.normal;
          if(normal!=null){
            Point3d ref1=(Point3d)lastPoints.get(1);
            Vector3f v=new Vector3f((float)(ref1.x-ref0.x),(float)(ref1.y-ref0.y),(float)(ref1.z-ref0.z));
            v.normalize();
            if(GeometryUtil.isInverted(new Point3d(), new Point3d(v.x,v.y,v.z), new Point3d(normal.x,normal.y,normal.z))){
              GeometryUtil.reversePoints(lastPoints);
              System.out.println("LeftLine inverted");
            }
          }
        }
        if(closed){
          Vector ccwList=TriangleMesh.splitRing((Point3d)lastPoints.get(0),(Point3d)lastPoints.get(lastPoints.size()-1),bounds,vertices);
          System.out.println("left ring detected  "+ccwList.size()+"  "+getName()+"  "+correlation);
          if(ccwList.size()==1){
            System.out.println("Error in left ring detecting - only one line !");
          }
          if(ccwList.size()==2){
              Vector list=(Vector)ccwList.get(0);
            // Orientieren der Linien 
            // 1. Linie
            if(list.size()>1){
              Point3dRef ref0=(Point3dRef)list.get(0);
              Vector3f normal=ref0.normal;
              if(normal!=null){
                Point3d ref1=(Point3d)list.get(1);
                Vector3f v=new Vector3f((float)(ref1.x-ref0.x),(float)(ref1.y-ref0.y),(float)(ref1.z-ref0.z));
                v.normalize();
                if(GeometryUtil.isInverted(new Point3d(), new Point3d(v.x,v.y,v.z), new Point3d(normal.x,normal.y,normal.z))){
                  System.out.println("CCW "+list.size()+" points added");
                  leftSegmentList.add(list);
                  for (int i = list.size()-2; i >=0; i--) {
                    lastPoints.add(list.get(i));
                  }
                }
                else{
                  list=(Vector)ccwList.get(1);
                  leftSegmentList.add(list);
                  System.out.println("CW "+list.size()+" points added");
                  for (int i = list.size()-2; i >=0; i--) {
                    lastPoints.add(list.get(i));
                  }
                }
              }
            }
            
            
          }
        }
        
        leftLines.put(correlation,lastPoints);
        leftSegments.put(correlation,leftSegmentList);
        
      }
    }
    else {
      if(debug)System.out.println("only 1 left Point "+lpoints.get(0));
    }
  }
  
    
    
    
    
    
  }
  
  /**
   * Requires intersectDtm to have set intersections; until then, this returns without touching the
   * lines.
   */
  public void snapToLines(Vector pointLines,String correlation){ //snaps endpoints to the correlation
    if(intersections==null){
      return;
    }
    snapToLinesWith(pointLines,correlation,intersections);
    return;
  }
  /**
   * Each correlation polyline holds Point2D.Double nodes and uses index as bit flags: 1 means the
   * start is snapped, 2 the end, 3 both. The first edge is tested against every segment of every
   * intersection polyline, and so is the last edge when there are more than two nodes. On a plan
   * crossing, a ray at the crossing's height is cast into the fault triangles. A hit goes to the
   * point map, the line end is moved onto it in x and y, and the flag is set, so a later call
   * skips that end. addPoint needs the maps from loadCorrelation.
   */
  public void snapToLinesWith(Vector pointLines,String correlation,Vector intersections2){ //snaps endpoints to the correlation
      Vector Connectors=intersections2;
      Vector negativeHits=null;
      Vector positiveHits=null;
      boolean[] sideFlag=new boolean[1];
      if(pointLines!=null&&pointLines.size()>0){
        Point2D.Double start=null;
        Point2D.Double stop=null;
        
         negativeHits=new Vector();
         positiveHits=new Vector();
        Point2D.Double outPoint1=new Point2D.Double();
        Point2D.Double outPoint2=new Point2D.Double();
        for(int i=0;i<pointLines.size();i++){ 
          DescriptionFocusListener linePoints=((DescriptionFocusListener)pointLines.get(i));
          start=(Point2D.Double)linePoints.get(0);
          stop=(Point2D.Double)linePoints.get(1);
          // Start edge is tested only while the start bit is clear; index 0 becomes 1 and 2
          // becomes 3 after a snap.
          if(!(linePoints.index==1||linePoints.index==3)){
             for(int j=0;j<Connectors.size();j++){
               Vector v=(Vector)Connectors.get(j);
              for(int k=0;k<v.size()-1;k++){
                  Point3d p1=(Point3d)v.get(k);
                  Point3d p2=(Point3d)v.get(k+1);
                  int sideInd=0;
                  // A return of 1 signals a crossing, with outPoint1 holding its plan location.
                  sideInd=GeometryUtil.intersectSegments(start.x,start.y,stop.x,stop.y,p1.x,p1.y,p2.x,p2.y,outPoint1,outPoint2);
                  
                  if(sideInd==1){
                    
                    double l= Math.sqrt((p1.x-p2.x)*(p1.x-p2.x)+(p1.y-p2.y)*(p1.y-p2.y));
                    double distance=Math.sqrt((p1.x-outPoint1.x)*(p1.x-outPoint1.x)+(p1.y-outPoint1.y)*(p1.y-outPoint1.y));
                    // z is interpolated linearly along the intersection segment; for example,
                    // p1.z=10, p2.z=20, l=10 and a crossing 4 from p1 give z=14.
                    double z= (p1.z+(p2.z-p1.z)* (distance/l));
                    
                    // positiveHits is passed as intersectTriangles' leftPoints, so it receives
                    // hits against the triangle normal; those go to the right map, matching
                    // loadCorrelation.
                    intersectTriangles(new Point3d(start.x,start.y,z),new Point3d(stop.x,stop.y,z),vertices,positiveHits,negativeHits,sideFlag);
                    if((side==0||side==1)&&positiveHits.size()>0){
                      
                      if( !(linePoints.index==1||linePoints.index==3)){
                        linePoints.index++;    
                      }
                      addPoint(true,(Point3d)positiveHits.get(0),correlation);
                      if(side==0||side==1){
                        ((Point2D.Double)linePoints.get(0)).x=((Point3d)positiveHits.get(0)).x;
                        ((Point2D.Double)linePoints.get(0)).y=((Point3d)positiveHits.get(0)).y;
                      }
                      
                      // Hit lists are emptied after use so the next crossing's first hit is read
                      // at index 0.
                      positiveHits.removeAllElements();
                      
                    }
                    
                    if((side==0||side==2)&&negativeHits.size()>0){
                      if( !(linePoints.index==1||linePoints.index==3)){
                        linePoints.index++;
                      }
                      addPoint(false,(Point3d)negativeHits.get(0),correlation); 
                      if(side==0||side==2){
                        ((Point2D.Double)linePoints.get(0)).x=((Point3d)negativeHits.get(0)).x;
                        ((Point2D.Double)linePoints.get(0)).y=((Point3d)negativeHits.get(0)).y;
                      }
                      negativeHits.removeAllElements();
                      
                      
                    }

                    
                  }
                }
             }
          }
            
          // End edge is tested only while the end bit is clear and the line has more than two
          // nodes; a two-node line is tested from its start only.
          if(!(linePoints.index==2||linePoints.index==3)&&linePoints.size()>2){
            stop=(Point2D.Double)linePoints.get(linePoints.size()-1);
            start=(Point2D.Double)linePoints.get(linePoints.size()-2);
            for(int j=0;j<Connectors.size();j++){
              Vector v=(Vector)Connectors.get(j);
              for(int k=0;k<v.size()-1;k++){
                  Point3d p1=(Point3d)v.get(k);
                  Point3d p2=(Point3d)v.get(k+1);
                  int sideInd=0;
                  // Operands are passed end-first so the ray later starts at the outer node and
                  // points inward, as for the start edge.
                  sideInd=GeometryUtil.intersectSegments(stop.x,stop.y,start.x,start.y,p1.x,p1.y,p2.x,p2.y,outPoint1,outPoint2);

                  if(sideInd==1){
                    
                    double l= Math.sqrt((p1.x-p2.x)*(p1.x-p2.x)+(p1.y-p2.y)*(p1.y-p2.y));
                    double distance=Math.sqrt((p1.x-outPoint1.x)*(p1.x-outPoint1.x)+(p1.y-outPoint1.y)*(p1.y-outPoint1.y));
                    double z= (p1.z+(p2.z-p1.z)* (distance/l));

                    intersectTriangles(new Point3d(stop.x,stop.y,z),new Point3d(start.x,start.y,z),vertices,positiveHits,negativeHits,sideFlag);
                    if((side==0||side==1)&&positiveHits.size()>0){
                      if( !(linePoints.index==2||linePoints.index==3)){
                        // Adding 2 sets the end bit: 0 becomes 2 and 1 becomes 3.
                        linePoints.index+=2;
                      }
                      addPoint(true,(Point3d)positiveHits.get(0),correlation);
                      if(side==0||side==1){
                        ((Point2D.Double)linePoints.get(linePoints.size()-1)).x=((Point3d)positiveHits.get(0)).x;
                        ((Point2D.Double)linePoints.get(linePoints.size()-1)).y=((Point3d)positiveHits.get(0)).y;
                      }
                      
                      positiveHits.removeAllElements();
                      
                    }

                    if((side==0||side==2)&&negativeHits.size()>0){
                      if( !(linePoints.index==2||linePoints.index==3)){
                        linePoints.index+=2;
                      }
                      addPoint(false,(Point3d)negativeHits.get(0),correlation);
                      if(side==0||side==2){
                        ((Point2D.Double)linePoints.get(linePoints.size()-1)).x=((Point3d)negativeHits.get(0)).x;
                        ((Point2D.Double)linePoints.get(linePoints.size()-1)).y=((Point3d)negativeHits.get(0)).y; 
                      }
                      negativeHits.removeAllElements();
                      
                      
                    }

                    
                  }
              }
            }
          }   
          
          
          
          
        }
        
      }

    
    }
  
  
  /**
   * The box starts inverted at ±1E33 so the first vertex sets all six limits; an empty array
   * leaves it inverted. Coordinates are narrowed to float.
   */
  private static BoundingBox computeBounds(Point3d[] vertices){
    
    int size=Array.getLength(vertices);
    
    BoundingBox bounds=new BoundingBox(1E33f,1E33f,1E33f,-1E33f,-1E33f,-1E33f);
    for (int i = 0; i < size; i++) {
      if(vertices[i].x>bounds.maxX)bounds.maxX= (float)vertices[i].x;
      if(vertices[i].x<bounds.minX)bounds.minX= (float)vertices[i].x;
      if(vertices[i].y>bounds.maxY)bounds.maxY= (float)vertices[i].y;
      if(vertices[i].y<bounds.minY)bounds.minY= (float)vertices[i].y;
      if(vertices[i].z>bounds.maxZ)bounds.maxZ= (float)vertices[i].z;
      if(vertices[i].z<bounds.minZ)bounds.minZ= (float)vertices[i].z;
    }
    
    return bounds;
  }
  /**
   * Replaces both point maps with new empty ones, which discards points of every other correlation
   * too, then gathers hits from the correlation's attribute lines. adjustEndpoints also moves the
   * lines' end nodes onto the fault as a side effect.
   */
  public void loadCorrelation(String correlation){
    Vector leftPoints=new Vector();
    Vector rightPoints=new Vector();

    leftPointMap=new Hashtable();
    rightPointMap=new Hashtable();
    
    Vector attributeList=TinModelBuilder.collectFaultAttributes(correlation);
    for(int i=0;i<attributeList.size();i++){
      Vector lines=(Vector)attributeList.get(i);
      Vector lPoints=new Vector();
      Vector rPoints=new Vector();
      
      // Each attribute entry is a Vector of app.math.Segment[] node arrays; null hits are skipped.
      adjustEndpoints(lines,lPoints,rPoints);
      if(lPoints.size()>0){
          for(int j=0;j<lPoints.size();j++){
            Point3d p=(Point3d)lPoints.get(j);
            if(p!=null){
              leftPoints.add(p);
            }
          }
        
      }
      if(rPoints.size()>0){
        for(int j=0;j<rPoints.size();j++){
          Point3d p=(Point3d)rPoints.get(j);
          if(p!=null){
            rightPoints.add(p);
          }
        }
        
        
      }
    }
    
    if(rightPoints.size()>0){
      // rightPoints here holds hits along the triangle normal, which join the left map; hits
      // against the normal join the right map, as in snapToLinesWith.
      leftPointMap.put(correlation,rightPoints);
      changed=true;
    }
    if(leftPoints.size()>0){
      rightPointMap.put(correlation,leftPoints);
      changed=true;
    }
  }
  
  /**
   * Only a TinViewObject active layer is intersected; any other layer, or none, leaves
   * intersections as it was.
   */
  public void intersectDtm(){
    
    Layer layer=MainApp.getActiveLayer();
    if(layer!=null){
      if(layer instanceof TinViewObject){
        TinViewObject tvo=(TinViewObject)layer;
        intersections=GeometryUtil.intersectMeshes(mesh.getTriangleVertices(),tvo.getTin().getTriangleVertices());
        System.out.println(getName()+" Intersecting line with DTM "+intersections.size());
      }
    }
  }
  
  /**
   * Clears both output lists once and then accumulates hits from every line. For each line with
   * more than two nodes, it casts from the first node toward the second and from the last toward
   * the one before.
   */
  private void adjustEndpoints(Vector lines,Vector leftPoints,Vector rightPoints){

      leftPoints.removeAllElements();
      rightPoints.removeAllElements();
      if(lines!=null){
        Segment s1=null;
        Segment s2=null;
        Segment s3=null;
        Segment s4=null;
        Point3d outPoint=null;
        boolean[] sideIndex=new boolean[1];
        if(lines.size()>0){
          for(int i=0;i<lines.size();i++){
            app.math.Segment[] seg=(app.math.Segment[])lines.get(i);
            if(seg!=null){

              // A line needs at least three nodes. The first segment runs from node 0 to node 1,
              // and the second from the last node to the one before it.
              if(seg.length>2){
                Point3d segStart=new Point3d(seg[0].x,seg[0].y,seg[0].z);
                Point3d segStop=new Point3d(seg[1].x,seg[1].y,seg[1].z);
                outPoint=intersectTriangles(segStart,segStop,vertices,leftPoints,rightPoints,sideIndex);
                // side 0 moves the endpoint on any hit, side 1 only on hits opposing the triangle
                // normal, and side 2 only on hits along it. The hit point is added to the lists
                // whatever the side. A moved endpoint is marked with value -1.
                if(outPoint!=null&&(side==0||(side==1&&!sideIndex[0])||
                    side==2&&sideIndex[0])){
                  seg[0].x=outPoint.x;
                  seg[0].y=outPoint.y;
                  seg[0].z=outPoint.z;
                  seg[0].value=-1;
                }
                app.math.Segment s=seg[seg.length-1];
                app.math.Segment s0=seg[seg.length-2];
                segStart=new Point3d(s.x,s.y,s.z);
                segStop=new Point3d(s0.x,s0.y,s0.z);
                outPoint=intersectTriangles(segStart,segStop,vertices,leftPoints,rightPoints,sideIndex);
                if(outPoint!=null&&(side==0||(side==1&&!sideIndex[0])||
                    side==2&&sideIndex[0])){
                  seg[seg.length-1].x=outPoint.x;
                  seg[seg.length-1].y=outPoint.y;
                  seg[seg.length-1].z=outPoint.z;
                  seg[seg.length-1].value=-1;
                }
              }
              else{
                System.out.println("correlation line to short ");
              }
            }
          }
          
        }
      }
    
  }
  
  /**
   * last must not be null. The result's nearEnd is 1 when the point is nearest to the start, 2
   * when nearest to the end, -1 when none is reachable; index is its index in runPoints.
   * Because the comparison is strict, a tie keeps the first candidate found, so the start end wins
   * over the end end for the same point.
   */
  private Run findNearest(Segment last,Vector runPoints){
    double minLength=1E33;
    Vector bestPoints=null;
    // Index and nearEnd start at -1, which buildSegments reads as nothing reachable when every
    // search fails.
    Run closest=new Run(this,-1,-1,null);
    Point3d lastStart=last.start;
    Point3d lastEnd=last.end;
    for(int j=0;j<runPoints.size();j++){
      Point3d p=(Point3d)runPoints.get(j);
      Vector bPoints=new Vector();
      double distance=TriangleMesh.findShortestPath(lastStart,p,bounds,vertices,bPoints);
      if(distance!=-1&&distance<minLength){
        minLength=distance;
        bestPoints=bPoints;
        closest.index=j;
        closest.nearEnd=1;
        closest.path=bestPoints;
      }
      
      // A fresh Vector keeps the start-end path already held in closest.path from being
      // overwritten by the end-end search.
      bPoints=new Vector();
      distance=TriangleMesh.findShortestPath(lastEnd,p,bounds,vertices,bPoints);
      if(distance!=-1&&distance<minLength){
        minLength=distance;
        bestPoints=bPoints;
        closest.index=j;
        closest.nearEnd=2;
        closest.path=bestPoints;
      }
    }
    return closest;
  }
  
  
  public Vector getIntersections() {
    return intersections;
  }

  /**
   * Returns the first triangle hit in array order, not necessarily the nearest, or null when the
   * array has fewer than three entries or nothing is hit. The hit is stored as a Point3dRef
   * carrying the triangle normal. It goes to rightPoints when the normalized origin-to-des
   * direction has a positive dot product with the normal, and to leftPoints otherwise, a zero dot
   * included. sideIndex is set only on a hit; the array length must be a multiple of 3.
   */
  public Point3d intersectTriangles(Point3d origin,Point3d des,Point3d[] tri,Vector leftPoints,Vector rightPoints,boolean[] sideIndex){

    if(tri.length>2){

      double[] ray_orig=new double[3];
      double[] ray_dir=new double[3];
      ray_orig[0]=origin.x;
      ray_orig[1]=origin.y;
      ray_orig[2]=origin.z;

      ray_dir[0]=des.x;
      ray_dir[1]=des.y;
      ray_dir[2]=des.z;

      double[] v0=new double[3];
      double[] v1=new double[3];
      double[] v2=new double[3];
      
      // Reused as the output slot of every triangle test; only a hit copies it into a new point.
      Point3d point3d=new Point3d();

      for(int i=0;  i<tri.length;  i=i+3){


        v0[0]=tri[i].x;
        v0[1]=tri[i].y;
        v0[2]=tri[i].z;
        
        v1[0]=tri[i+1].x;
        v1[1]=tri[i+1].y;
        v1[2]=tri[i+1].z;

        v2[0]=tri[i+2].x;
        v2[1]=tri[i+2].y;
        v2[2]=tri[i+2].z;
        
        boolean intersect=GeometryUtil.intersectTriangle(ray_orig,ray_dir,v0,v1,v2,point3d);
        
        if(intersect){

          Point3dRef p=new Point3dRef();
          p.x=point3d.x;
          p.y=point3d.y;
          p.z=point3d.z;
          Vector3f triNormal=NormalCalculator.computeNormal(tri[i],tri[i+1],tri[i+2]);
          Vector3f v=new Vector3f((float)(des.x-origin.x),(float)(des.y-origin.y),(float)(des.z-origin.z));
          v.normalize();
          if(v.dot(triNormal)>0){
            p.normal=triNormal;
            rightPoints.add(p);
            if(sideIndex!=null)sideIndex[0]=true;
          }
          else{
            p.normal=triNormal;
            leftPoints.add(p);
            if(sideIndex!=null)sideIndex[0]=false;
          }
          return p;
        }

        
      }
    }
    
    
    
    return null;
  }
  
  
  public int getSide() {
    return side;
  }
 
  public String getName(){
    return name;
  }
  


 public TriangleMesh getMesh() {
   return mesh;
 }

 
 public DescriptionFocusListener getPoints() {
   return points;
 }





public Vector getLeftSegments(String correlation) {
  return (Vector)leftSegments.get(correlation);
}

public Vector getRightSegments(String correlation) {
  return (Vector)rightSegments.get(correlation);
}

public Point3d[] getVertices() {
  return vertices;
}

public Vector getLeftLines(String correlation) {
  return (Vector)leftLines.get(correlation);
}

/**
 * Collects every correlation's left line in the Hashtable's enumeration order, which follows no
 * set sequence.
 */
public Vector getAllLeftLines(){
  Vector allLines=new Vector();
  Enumeration enumeration= leftLines.elements();
  while(enumeration.hasMoreElements()){
    allLines.add(enumeration.nextElement());
  }
  return allLines;
}

/**
 * Null both before loadCorrelation and when the correlation has no left points.
 */
public Vector getLeftPoints(String correlation){
  if(leftPointMap!=null){
    return (Vector)leftPointMap.get(correlation);
  }
  return null;
}

public Vector getRightLines(String correlation) {
  return (Vector)rightLines.get(correlation);
}

public Vector getAllRightLines(){
  Vector allLines=new Vector();
  Enumeration enumeration= rightLines.elements();
  while(enumeration.hasMoreElements()){
    allLines.add(enumeration.nextElement());
  }
  return allLines;
}

public Vector getRightPoints(String correlation){
  if(rightPointMap!=null){
    return (Vector)rightPointMap.get(correlation);
  }
  return null;
}

/**
 * Reverses the whole array, for example [a,b,c,d,e,f] to [f,e,d,c,b,a], which also reverses each
 * triangle's vertex order; mesh and bounds are not rebuilt here.
 */
public void reverseVertices(){
  Point3d[] newV= new Point3d[vertices.length];
  int k=vertices.length-1;
  for(int i=0;i<vertices.length;i++){
    newV[k-i]=vertices[i];
  }
  vertices=newV;
}

public boolean isChanged() {
  return changed;
}

public boolean isClosed() {
  return closed;
}

/**
 * Drops the stored hit points for the correlation on both sides; lines already built by
 * buildSegments stay.
 */
public void clearPoints(String correlation) {
  if(rightPointMap!=null){
    rightPointMap.remove(correlation);}
  if(leftPointMap!=null){
    leftPointMap.remove(correlation);}

}

/**
 * Expects 0, 1 or 2; other values make every side test fail, so no hits are filed and no lines are
 * built.
 */
public void setSide(int i) {
  side=i;
}

}
