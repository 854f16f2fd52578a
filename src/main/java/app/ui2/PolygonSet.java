/*
 * Keeps a set of closed 2D or 3D contours and answers area, containment, Boolean-operation and
 * triangulation queries on them. addContour is the only place that stores a contour, and it
 * appends to four lists at once: the point vector, a bounding box, an edge array sorted by lower
 * point, and an empty vector for crossing records. The same index therefore names one contour in
 * all four lists. intersect, subtract and union work either through java.awt.geom.Area or through
 * segment clipping. In segment clipping, computeIntersections cuts both outlines at their
 * crossings, segmentsInside and segmentsOutside choose pieces by a midpoint test, and joinSegments
 * stitches the chosen pieces into rings. triangulate turns vertical 3D contours into a horizontal
 * frame, groups outer contours with their holes, and builds triangles from a Voronoi diagram.
 */
package app.ui2;

import contour.TriangleMesh;
import app.math.Point3d;
import app.math.Point3d2i;
import app.math.Vector3d;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;
import app.sort.HeapSort;
import voronoi.VoronoiDiagram;

public class PolygonSet {

  /**
   * Largest distance, in coordinate units, at which joinSegments treats two polyline ends as the
   * same point; set to 1e-6.
   */
  private double tolerance = 0.000001;
  /**
   * Read only by contains, where true reverses the result of the area test.
   */
  private boolean invert = false;
  /**
   * One Vector of ColorRecord crossings per contour, at the same index as contours.
   * findIntersections appends to it and clearSegments empties it, so computeIntersections clears
   * it first to avoid counting crossings twice.
   */
  private Vector segments = new Vector();
  /**
   * Chooses the path in intersect, subtract and union: false uses java.awt.geom.Area, true uses
   * the crossing-and-stitch code.
   */
  private boolean useSegmentClipping = false;
  /**
   * The minimums start near 1e33 and the maximums near -1e33, so the first real coordinate that
   * addContour compares replaces each of them. After that the bounds grow to cover every stored
   * box.
   */
  private Bounds bounds = new Bounds(9.999999944957273E32,9.999999944957273E32,-9.999999944957273E32,-9.999999944957273E32);
  /**
   * One Box per contour, at the same index as contours. computeIntersections and
   * getIntersectingSegments use it to skip contours that cannot touch the query.
   */
  private final Vector boxes = new Vector();
  /**
   * Holds the caller's point vectors themselves, not copies. addContour closes them, and
   * triangulate and extractOuterContours edit them in place.
   */
  private final Vector contours = new Vector();
  
  /**
   * One EdgeRange array per contour. The scans in findIntersections and getIntersectingSegments
   * stop at the first edge whose lower point lies above the query, so they expect each array to be
   * ordered by ascending lower y.
   */
  private final Vector edgeIndexes = new Vector();
  
  
  /**
   * Build polylines from intersection points - necessary for intersection, union, difference polygon operations.
   */
  private static Vector buildSubPolygons(Vector points,ColorRecord[] intersections) {
     // points is a closed ring whose last point repeats point 0. The intersections come sorted
     // along that ring by toIntersectionArray. Each ColorRecord is read here as x (startValue), y
     // (endValue) and the index of the crossed edge (startIndex). The result is a Vector of
     // Polyline pieces and is never null.
     Vector out = new Vector();
     // With exactly one crossing the contour cannot be cut into two pieces, so a message is
     // printed and the else branch below keeps the whole contour as one polyline.
     if (intersections!=null && intersections.length<2)            
            System.out.println(" Error preparing Polygon !!!!!!!! ");        
        if (intersections!=null &&  intersections.length>1) {
            
            // construct segment from the last intersection over the contour start to the first intersection
            Polyline   seg = new Polyline();
            // The first piece wraps past the ring's start. It runs from the last crossing, through
            // the points after that crossing's edge up to the closing point, then through points 1
            // to the first crossing's edge start, and ends at the first crossing. Example: a
            // 5-point ring P0..P4 (P4 equals P0) crossed on edges 1 and 3 gives X3, P4, P1, X1.
            seg.add(new Point2D.Double(intersections[intersections.length-1].startValue,intersections[intersections.length-1].endValue));
            for (int l=intersections[intersections.length-1].startIndex+1;l<points.size();l++) {                
                seg.add(points.get(l));
            }
            
            // Starts at 1 because point 0 is the same position as the closing point already added.
            for (int l=1;l<=intersections[0].startIndex;l++)                
               seg.add(points.get(l));            
            seg.add(new Point2D.Double(intersections[0].startValue,intersections[0].endValue));
            
            // A crossing that falls exactly on a vertex would duplicate that vertex at the piece's
            // end; this call removes the repeat. A piece left with one point is dropped.
            removeDuplicateEnds(seg);            
            if (seg.size()>1) out.add(seg);
            
            // Pieces between consecutive crossings z and z+1. In the same example, crossings on
            // edges 1 and 3 give X1, P2, P3, X3. Two crossings on the same edge give a piece of
            // just those two points.
            for (int z=0;z<intersections.length-1;z++) {
                seg  = new Polyline();
                seg.add(new Point2D.Double(intersections[z].startValue,intersections[z].endValue));
                for (int l=intersections[z].startIndex + 1;l<=intersections[z+1].startIndex;l++) {                    
                     seg.add(points.get(l));
                }
                seg.add(new Point2D.Double(intersections[z+1].startValue,intersections[z+1].endValue));
                if (seg.size()>1) {  
                   // When both crossings are the same position, removing the duplicate end leaves
                   // one point and the piece is skipped.
                   removeDuplicateEnds(seg);
                   if (seg.size()>1)     
                    out.add(seg);
                }
            }
        }
        else {
            // no usable intersections - whole contour is one polyline
            Polyline   seg  = new Polyline();
            // The copy keeps the closing point, so this single piece is itself a closed ring.
            for (int l=0;l<points.size();l++)               
               seg.add(points.get(l));            
            out.add(seg);             
        }
        
        return out;
  }
  
 
  
 
  
  /**
   * Find intersections between vector of points. If intersection is found it is added to intersection vector for both polylines.
   * 
   * @param points1 points of the first contour
   * @param intersections1 receives intersections of the first contour
   * @param points2 points of the second contour
   * @param intersections2 receives intersections of the second contour
   * @param indexes2 edges of the second contour sorted by their lower point
   */
  private static void findIntersections(Vector points1, Vector intersections1, Vector points2, Vector intersections2, EdgeRange[] indexes2) {
     // p and q are output buffers reused on every call to GeometryUtil.intersectSegments. Only p,
     // which holds the crossing point when the result is 1, is read here.
     Point2D.Double q = new Point2D.Double();
     Point2D.Double p = new Point2D.Double();
            
     // Walks every edge f -> f+1 of contour 1. Because the ring is closed, the last pair covers
     // the edge back to the start.
     for (int f=0;f<points1.size()-1;f++) {
         
        Point2D.Double t = (Point2D.Double)points1.get(f);
        Point2D.Double u = (Point2D.Double)points1.get(f+1);
                               
        double point1X = t.x;
        double point1Y = t.y;
        double point2X = u.x;
        double point2Y = u.y;
        
        // The y-range of this edge is used below to prune contour-2 edges.
        double maxY = point1Y;
        if (point1Y<point2Y) maxY = point2Y;
        
        double minY = point1Y;
        if (point1Y>point2Y) minY = point2Y;
        
        for (int g=0;g<indexes2.length;g++) {            
                    
            // Contour-2 edges come sorted by lower y, so once an edge's lower point is above this
            // edge's top, every later edge is too. Example: this edge spans y 2..5, and a
            // contour-2 edge whose lower y is 6 ends the scan.
            if (maxY<((Point2D.Double)points2.get(indexes2[g].lowerIndex)).y) break;
            // An edge that lies entirely below this one is skipped. The scan goes on, because
            // later edges start higher and may still overlap.
            if (minY>((Point2D.Double)points2.get(indexes2[g].upperIndex)).y) continue;
           
            Point2D.Double w1 =  (Point2D.Double)points2.get(indexes2[g].index);
            Point2D.Double w2 =  (Point2D.Double)points2.get(indexes2[g].index+1);
            
            // Only result 1 is recorded. Every other return code from intersectSegments adds
            // nothing.
            int result = GeometryUtil.intersectSegments(point1X,point1Y,point2X,point2Y,w1.x,w1.y,w2.x,w2.y,p,q);
             
            
            if (result==1) {                
               // The same crossing is stored once for each contour, from that contour's point of
               // view: the point, its own edge index, the other contour's edge index, the distance
               // from its own edge's start and the distance from the other edge's start.
               intersections1.add(new ColorRecord(p.x,p.y,f,indexes2[g].index,t.distance(p),w1.distance(p)));  
               intersections2.add(new ColorRecord(p.x,p.y,indexes2[g].index,f,w1.distance(p),t.distance(p)));              
            }
        }
     }
   }  
  
  
  /**
   * Marks overlapping segments in polygons and sets them to closed type.
   * 
   * @param p1 Vector of points 
   * @param p2 Vector of points 
   * @return number of marked segments
   */
  private static int markOverlappingSegments(Vector p1, Vector p2) {
     // Each confirmed pair adds 2, one for each polyline. Callers compare this total with the
     // combined piece count to find two outlines that match piece for piece.
     int num =0; // marked segments
     Line2D.Double seg = new Line2D.Double();
     
     // Compares every piece of the first list with every piece of the second, so the cost grows
     // with the product of their sizes.
     for (int g=0;g<p1.size();g++) {
      Polyline s1 =(Polyline) p1.get(g);
              
       Point2D.Double p1S = (Point2D.Double)s1.get(0);
       Point2D.Double p1E = (Point2D.Double)s1.get(s1.size()-1);
       
       for (int d=0;d<p2.size();d++) {
         boolean add = false;
         Polyline s2 =(Polyline) p2.get(d);
                 
         Point2D.Double p2S = (Point2D.Double)s2.get(0);
         Point2D.Double p2E = (Point2D.Double)s2.get(s2.size()-1);
         
        // Equal start and end points alone do not prove a shared path, because two different
        // routes can join the same pair of crossings. The midpoint of one piece's first edge must
        // also lie on the other piece's first edge, tested in both directions.
        if (p1S.x == p2S.x && p1S.y == p2S.y &&
            p1E.x == p2E.x && p1E.y == p2E.y) {
             // segmenty by mohli byt duplikaty - overime pomocou stredneho bodu pre uhly polygonu
             seg.x1 = p1S.x;
             seg.y1 = p1S.y;
             seg.x2 = ((Point2D.Double) s1.get(1)).x;
             seg.y2 = ((Point2D.Double) s1.get(1)).y;
             if (GeometryUtil.isOnSegment(seg,(p2S.x + ((Point2D.Double) s2.get(1)).x) / 2, (p2S.y + ((Point2D.Double) s2.get(1)).y) / 2)) add = true;
              
             if (!add) {
                 seg.x1 = p2S.x;
                 seg.y1 = p2S.y;
                 seg.x2 = ((Point2D.Double) s2.get(1)).x;
                 seg.y2 = ((Point2D.Double) s2.get(1)).y;
                 if (GeometryUtil.isOnSegment(seg,(p1S.x + ((Point2D.Double) s1.get(1)).x) / 2, (p1S.y + ((Point2D.Double) s1.get(1)).y) / 2)) add = true;
             }
         }
       
         // The same check for pieces that run in opposite directions. Here s1's first edge is
         // compared with s2's last edge, which runs from p2E to the point before it.
         if ((!add) && p1S.x == p2E.x && p1S.y == p2E.y &&
              p1E.x == p2S.x && p1E.y == p2S.y) {
               // segmenty by mohli byt duplikaty - overime pomocou stredneho bodu pre uhly poygonu
               seg.x1 = p1S.x;
               seg.y1 = p1S.y;
               seg.x2 = ((Point2D.Double) s1.get(1)).x;
               seg.y2 = ((Point2D.Double) s1.get(1)).y;
               if (GeometryUtil.isOnSegment(seg,(p2E.x + ((Point2D.Double) s2.get(s2.size()-2)).x) / 2, (p2E.y + ((Point2D.Double) s2.get(s2.size()-2)).y) / 2)) add = true;
                
               if (!add) {
                   seg.x1 = p2E.x;
                   seg.y1 = p2E.y;
                   seg.x2 = ((Point2D.Double) s2.get(s2.size()-2)).x;
                   seg.y2 = ((Point2D.Double) s2.get(s2.size()-2)).y;
                   if (GeometryUtil.isOnSegment(seg,(p1S.x + ((Point2D.Double) s1.get(1)).x) / 2, (p1S.y + ((Point2D.Double) s1.get(1)).y) / 2)) add = true;
               }
           }
           // closed here marks a boundary piece shared by both polygons. segmentsInside and
           // segmentsOutside let such pieces through only when includeClosed is set, and
           // joinSegments keeps them in a separate pool.
           if (add) {
             s1.closed = true; 
             s2.closed = true;
             num += 2;
           }
       }
     }
     return num;
   }
  
  
  /**
   * Removes the first point if it repeats the second one and the last point if it repeats the one before it.
   * 
   * @param seg polyline to check for repeated points at its ends.
   */
  private static void removeDuplicateEnds(Polyline seg) {
     // Needs at least two points and compares coordinates exactly, with no tolerance. The size
     // check in the second test stops it from comparing once only one point is left.
     if (((Point2D.Double)seg.get(0)).x==((Point2D.Double)seg.get(1)).x &&
        ((Point2D.Double)seg.get(0)).y==((Point2D.Double)seg.get(1)).y)
         seg.removeElementAt(0);
    
    if (seg.size()>1 && ((Point2D.Double)seg.get(seg.size()-1)).x==
         ((Point2D.Double)seg.get(seg.size()-2)).x &&
       ((Point2D.Double)seg.get(seg.size()-1)).y==
         ((Point2D.Double)seg.get(seg.size()-2)).y) {
         seg.removeElementAt(seg.size()-1);

    }
 }
  
  
  /**
   * Converts list of points to two-dimensional vector. A list of Point2D.Double is returned as it is.
   * If closed is set to true, points of a 3D list lying on the line between their neighbours are removed.
   * 
   * @param in vector of points to convert 
   * @param closed remove points lying on the line between their neighbours (3D points only)
   * @return 2D polygon as vector of Point2D.Double
   */
  private static Vector toPoint2DList(Vector in,boolean closed) {
    // A Point2D.Double list is returned as the same Vector, not a copy, and the closed flag has no
    // effect on it. The first element decides the type for the whole list.
    if (in.get(0) instanceof Point2D.Double) return in;
    Vector r = new Vector();   
    if (in.get(0) instanceof Point2D.Float) {   
     for (int f=0;f<in.size();f++)        
       r.add(new Point2D.Double(((Point2D.Float)in.get(f)).x,((Point2D.Float)in.get(f)).y));
     return r;
   }
   else {
     // Any other element type is cast to Point3d and its z value is dropped.
     for (int f=0;f<in.size();f++)        
       r.add(new Point2D.Double(((Point3d)in.get(f)).x,((Point3d)in.get(f)).y));
       
     // Removes a middle point that lies on the segment between its two neighbours. After a
     // removal, f-- tests the same start point again against its new next-but-one point. Example:
     // (0,0),(1,0),(2,0),(2,1) loses (1,0), and then (0,0),(2,0),(2,1) is checked.
     if (closed) {
       // find lines which contain to the same segment !!!
       Line2D.Double s = new Line2D.Double();
       for (int f=0;f<r.size()-2;f++) {
           s.x1 = ((Point2D.Double)r.get(f)).x;
           s.y1 = ((Point2D.Double)r.get(f)).y;
           s.x2 = ((Point2D.Double)r.get(f+2)).x;
           s.y2 = ((Point2D.Double)r.get(f+2)).y;
           if (GeometryUtil.isOnSegment(s,((Point2D.Double)r.get(f+1)).x,((Point2D.Double)r.get(f+1)).y)) {
              r.removeElementAt(f+1);
              f--;
           }
       }
     }
     return r;
    }
  }
  
  

  private static ColorRecord[] toIntersectionArray(Vector in) {
     // null means no crossings, and buildSubPolygons then keeps the contour whole.
     if (in.size()==0) return null;    
     ColorRecord[] out = new ColorRecord[in.size()];
     for (int f=0;f<in.size();f++)        
           out[f] = (ColorRecord)in.get(f);
    
     // sort intersections
    HeapSort s = new HeapSort();
    // Sorts the crossings with ValueOrdering. buildSubPolygons walks this array in order and takes
    // each startIndex as its position along the ring.
    s.sort(out,new ValueOrdering(),false);
    return out;
  }
  
  
  /**
   * Compute geometric intersections and overlapping of segments for two polygons.
   * 
   * @param poly1 first polygon
   * @param poly2 second polygon 
   * @param intersections1 returned intersections of polygon 1 
   * @param intersections2 returned intersection of polygon 2 
   * @return number number of marked segments
   */
  private static int computeIntersections(PolygonSet poly1,PolygonSet poly2,Vector intersections1,Vector intersections2) {
     // Both output lists and both polygons' per-contour crossing records are emptied first,
     // because findIntersections only appends to them.
     intersections1.removeAllElements(); 
     intersections2.removeAllElements();
     
     poly1.clearSegments();
     poly2.clearSegments();
     
     Vector p1List= new Vector();     
     for (int g=0;g<poly1.getContourCount();g++) {
        // Contour 1 loses its collinear points. The crossing indices are recorded against this
        // reduced list, and the same list is split later, so the two stay consistent.
        Vector p1 = toPoint2DList(poly1.getContour(g), true);
        p1List.add(p1);    
     }
     
     Vector p2List = new Vector();     
     for (int g=0;g<poly2.getContourCount();g++) {
        // Contour 2 keeps every point, because its EdgeRange indices were built by addContour on
        // the full contour and are used against this list.
        Vector p2 = toPoint2DList(poly2.getContour(g), false);
        p2List.add(p2);    
     }
      
     for (int g=0;g<poly1.getContourCount();g++) {
          Vector p1 = (Vector)p1List.get(g);
          Vector interSectPoly1Vector = poly1.getSegments(g);
          Box b1 = poly1.getBox(g);
          // priesecnik pododelika s boxom
          Rectangle2D.Double iSectBox1 =
                  new Rectangle2D.Double(b1.minX-1, b1.minY-1, b1.maxX-b1.minX+2, b1.maxY-b1.minY+2);
          for (int h=0;h<poly2.getContourCount();h++) {
              Box b2 = poly2.getBox(h);
              if (iSectBox1.intersects(b2.minX, b2.minY, b2.maxX-b2.minX, b2.maxY-b2.minY)) {
                Vector p2 = (Vector)p2List.get(h);
                Vector interSectPoly2Vector = poly2.getSegments(h);
                EdgeRange[] edgeIndexesPolygon2 = poly2.getEdges(h);
                // Records each crossing in both polygons' per-contour vectors at once.
                findIntersections(p1,interSectPoly1Vector,p2,interSectPoly2Vector,edgeIndexesPolygon2);
              }
         }
     } 
    
    // split the contours of the first polygon at the intersections
    for (int g=0;g<poly1.getContourCount();g++) {
      // Each contour is sorted by its crossings and cut into pieces. A contour without crossings
      // becomes one closed piece.
      ColorRecord[] inters2 = toIntersectionArray(poly1.getSegments(g));
      Vector segments = buildSubPolygons((Vector)p1List.get(g),inters2);
      if (segments!=null)
        for (int f=0;f<segments.size();f++)
            intersections1.add(segments.get(f));  
    }
    
    
    for (int g=0;g<poly2.getContourCount();g++) {
      ColorRecord[] inters2 = toIntersectionArray(poly2.getSegments(g));
      Vector segments = buildSubPolygons((Vector)p2List.get(g),inters2);
      if (segments!=null)
        for (int f=0;f<segments.size();f++)
            intersections2.add(segments.get(f));  
    }
    
    // nyni označíme zhodne segmenty
    int cntMatched = markOverlappingSegments(intersections1,intersections2);
    return cntMatched;
   }
   
  
    
  public PolygonSet() {
      
      }
  

  /**
   * Create polygon set from list. Suppose simple polygons - only outer contours, no holes!
   * 
   * @param pointsList list with point list
   */
  public PolygonSet(Vector pointsList) {
     // A null list leaves the set empty.
     if ( pointsList!=null) 
        addContours(pointsList);
  }   
  
  /**
   * Each JTS Polygon adds its exterior ring and then each interior ring as separate contours of
   * Point2D.Double. Whether a contour is a hole is not stored; isHole later decides it from
   * orientation and containment. A MultiPolygon is handled member by member, and any other
   * Geometry type leaves the set empty.
   */
  public PolygonSet(Geometry geom) {
      if (geom instanceof Polygon) {
          Polygon poly = (Polygon)geom;            
          LinearRing ring = poly.getExteriorRing();
          Vector points = new Vector();
          // Prints each exterior ring's point count to standard output.
          System.out.println(new StringBuilder().append("Laenge ").append(ring.getNumPoints()).toString());
          for (int k = 0; k < ring.getNumPoints(); k++) {
              Coordinate coord = ring.getCoordinateN(k);
              points.add(new Point2D.Double(coord.x, coord.y));
          }
          addContour(points);
          if (poly.getNumInteriorRing() == 0)
              return;
          for (int h = 0; h < poly.getNumInteriorRing(); h++) {
              LinearRing interiorRing = poly.getInteriorRingN(h);
              Vector poinsInnerRing = new Vector();
              for (int k = 0; k < interiorRing.getNumPoints(); k++) {
                  Coordinate coord = interiorRing.getCoordinateN(k);
                  poinsInnerRing.add(new Point2D.Double(coord.x, coord.y));
              }
              addContour(poinsInnerRing);
          }
          return;
      }
      if (geom instanceof MultiPolygon) { // Geometry Collection
          MultiPolygon coll = (MultiPolygon)geom;
          for (int i = 0; i < coll.getNumGeometries(); i++) {
              // Each member is cast to Polygon before its rings are read.
              Polygon poly = (Polygon)coll.getGeometryN(i);                   
              LinearRing ring = poly.getExteriorRing();
              Vector points = new Vector();
              System.out.println(new StringBuilder().append("Laenge ").append(ring.getNumPoints()).toString());
              for (int k = 0; k < ring.getNumPoints(); k++) {
                  Coordinate coord = ring.getCoordinateN(k);
                  points.add(new Point2D.Double(coord.x, coord.y));
              }
              addContour(points);
              if (poly.getNumInteriorRing() == 0)
                  continue;
              for (int h = 0; h < poly.getNumInteriorRing(); h++) {
                  LinearRing interiorRing = poly.getInteriorRingN(h);
                  Vector poinsInnerRing = new Vector();
                  for (int k = 0; k < interiorRing.getNumPoints(); k++) {
                      Coordinate coord = interiorRing.getCoordinateN(k);
                      poinsInnerRing.add(new Point2D.Double(coord.x, coord.y));
                  }
                  addContour(poinsInnerRing);
              }
          }
          return;
      }
  }
  
  
  /**
   * Adds list of polygons to internal structures. Each element of list contains polygon defined by vector of points (Point2D.Float,Point2D.Double or Point3d).
   * 
   * @param pointsList list of polygons: vectors of points
   */
  public void addContours(Vector pointsList) {
    // Each element goes through addContour, which stores that vector itself and may append a
    // closing point to it.
    for (int f=0;f<pointsList.size();f++) 
        addContour((Vector)pointsList.get(f));
  }   
  
  
  /**
   * Adds polygon to internal structures. Only outer contour can be added, composite polygon with holes is not allowed.
   * 
   * @param  points vector of points creating polygon. Points of Point2D.Float,Point2D.Double or Point3d type are allowed.
   */
  public void addPolygon(Vector points) {
      addContour(points);
  }
  
  
   /**
    * Clear all segments introduced by intersection, difference, union operations.
    */
   public void clearSegments() {
     // Empties the records but keeps one vector per contour, so indices still line up with
     // contours.
     for (int g=0;g<this.segments.size();g++) 
          ((Vector)segments.get(g)).removeAllElements();           
   }
   
   
       
/**
 * Triangulate polygons given by contours list with {@link #triangulatePolygon(PolygonSet)}. All contours can have holes.
 * If the first usable contour is vertical, its orientation (facing west or north) is detected, coordinates are swapped
 * to a horizontal plane for triangulation and swapped back in the result.
 * 
 * @param triangulate print debug output
 * @return point list, three points per triangle, or null
 */
  public Point3d[] triangulate(boolean triangulate) {          
    // The flag parameter only turns printing on. fromNorth and fromWest choose which axis is
    // swapped with z, so that a vertical wall becomes a horizontal plane for triangulation.
    Point3d[] result = null;
    boolean fromNorth = false;
    boolean fromWest=false;
    
    // find if polygons are vertical and facing north/south or west/east
    for (int g=0;g<contours.size();g++) {
      Vector p = (Vector)contours.get(g);
      boolean changed = true;

      // Merges consecutive points within 0.001 on all three axes, in the stored contour itself.
      // f-- re-checks the same position after a removal, and the outer loop repeats until a pass
      // removes nothing.
      while (changed) {
         changed = false;
         for (int f=0;f<p.size()-1;f++) {
             Point3d p1 = (Point3d)p.get(f);
             Point3d p2 = (Point3d)p.get(f+1);
             if (Math.abs(p1.x-p2.x)<0.001 && Math.abs(p1.y-p2.y)<0.001 && Math.abs(p1.z-p2.z)<0.001) {
                 changed = true;
                 p.removeElementAt(f+1);
                 f--;
             }
         }
      }
      if (p.size()<=3) continue;

      if (!(p.get(0) instanceof Point3d)) continue;

      // Three sample points are copied: the start, a quarter and half way round. Example: 12
      // points give indices 0, 3 and 6.
      Point3d p1 = new Point3d();
      Point3d p2 = new Point3d();
      Point3d p3 = new Point3d();
        
      p1.x = ((Point3d)p.get(0)).x;
      p1.y = ((Point3d)p.get(0)).y;
      p1.z = ((Point3d)p.get(0)).z;
        
      p2.x = ((Point3d)p.get(p.size()/4)).x;
      p2.y = ((Point3d)p.get(p.size()/4)).y;
      p2.z = ((Point3d)p.get(p.size()/4)).z;

      p3.x = ((Point3d)p.get(p.size()/2)).x;
      p3.y = ((Point3d)p.get(p.size()/2)).y;
      p3.z = ((Point3d)p.get(p.size()/2)).z;

      if (triangulate)
         System.out.println(new StringBuilder().append("Normal by ").append(p1).append(p2).append(p3).toString());
        
      Vector3d normal = NormalCalculator.crossProduct(p1,p2,p3);
      // A small z component means the plane is close to vertical. A wall in a plane of constant y
      // has a normal dominated by y and is swapped along y; otherwise it is swapped along x.
      if (Math.abs(normal.z)<0.2) {
        if (Math.abs(normal.y)> Math.abs(normal.x)) { 
            fromNorth = true;
            break;
        }
        fromWest = true;
      }
      break;
    }
    // swapn coordinates to planar
    Vector pp = new Vector();
    // Each contour with more than three points is copied into new Point3d objects, so the swap
    // leaves the stored contours' coordinates unchanged.
    for (int g=0;g<contours.size();g++) {
       Vector p = (Vector)contours.get(g);
       Vector np = new Vector();
       if (p.size()>3) {
           
       for (int f=0;f<p.size();f++) {
          Point3d old = (Point3d) p.get(f);
          Point3d p3 = new  Point3d(old.x,old.y,old.z);
          np.add(p3);
          
          if (fromWest)  {
              p3.x= old.z;
              p3.z= old.x;
          }
          else                
          if (fromNorth)  {
            p3.y= old.z;
            p3.z= old.y;
          }
       }
         
     
       // After the swap, points are merged when they are within 0.001 in x and y only, since the
       // planar triangulation ignores z.
       boolean changed = true;
       while (changed) {
         changed = false;
         for (int f=0;f<np.size()-1;f++) {
           Point3d p1 = (Point3d)np.get(f);
           Point3d p2 = (Point3d)np.get(f+1);
           if (Math.abs(p1.x-p2.x)<0.001 && Math.abs(p1.y-p2.y)<0.001) {
               changed = true;
               np.removeElementAt(f+1);
               f--;
           }
         }
       }
              

       // The closing point is dropped. PolygonSet(pp) below closes each contour again through
       // addContour.
       Point3d p1 = (Point3d)np.get(0);
       Point3d p2 = (Point3d)np.get(np.size()-1);
       if (Math.abs(p1.x-p2.x)<0.001 && Math.abs(p1.y-p2.y)<0.001)
              np.removeElementAt(np.size()-1);  
        
      // Only contours that still have more than three points after cleanup are passed on.
      if (np.size()>3) {
         if (triangulate) {
           for (int f=0;f<np.size();f++) {
              p1 = (Point3d)np.get(f);
              System.out.println(p1);
            }            
         }            
         pp.add(np);        
       }                
     }
   }
   
      if (pp.size()==0) return null;
      // The new set builds boxes and sorted edges for the swapped contours.
      PolygonSet pset = new PolygonSet(pp);
        
      // Only null or empty results are checked here. extractOuterContours also reverses pset's
      // contour vectors in place to the orientation it wants.
      Vector edge = pset.extractOuterContours();
      Vector phantomEdges = new Vector();
      int contourCount = 0; 
      if (edge==null) return null;
      if (edge.size()==0) {
        System.out.println(" No outer contours found");
        return null;
      }
      // The triangles come back in the swapped frame.
      Point3d[] polygon = triangulatePolygon(pset);
      int len = polygon.length;        
                   
      // Swapping the same pair of axes again restores the original frame, because a swap undoes
      // itself.
      for (int p=0;p<len;p++) {
           if (fromWest)  {
               double swp = polygon[p].x;
               polygon[p].x = polygon[p].z;
               polygon[p].z = swp;
           } else
           if (fromNorth)  {
               double swp = polygon[p].y;
               polygon[p].y = polygon[p].z;
               polygon[p].z = swp;
           }
       }
          
    return polygon;
  }
  
  
   
  /**
   * Create triangulation from polygonal area. This method creates triangulated mesh from polygon area defined by list of points.
   * Triangulation is computed on planar 2D representation.
   * 
   * @param polygonSet area to triangulate
   * @return mesh is given as triangle list where each triangle has three vertices.
   */
  public static Point3d[] triangulatePolygon(PolygonSet polygonSet) {        
     Vector cList1 = new Vector();
     Vector cList = polygonSet.getContours();
          
     // Works out a point spacing from the average edge length: the total xy edge length divided by
     // four times the point count, which includes the closing points. Example: a closed square of
     // side 4 stored as 5 points gives 16 / 20 = 0.8.
     double sum = 0;
     int num = 0;
     for (int g=0;g<cList.size();g++) {
         Vector encl = (Vector)cList.get(g);
         num+=encl.size();               
         for (int f=0;f<encl.size()-1;f++) {
           Point3d p1 = (Point3d)encl.get(f);
           Point3d p2 = (Point3d)encl.get(f+1);            
           sum += Math.sqrt((p1.x-p2.x)*(p1.x-p2.x) + (p1.y-p2.y)*(p1.y-p2.y));            
         } 
     }
           
      sum = sum  / (num * 4);
                                      
      for  (int h=0;h<cList.size();h++) {
                  
          // hack - odstrani aspon priblizne body vacsie ako su dist
          Vector encl = (Vector)cList.get(h);
          // densify receives the spacing together with the contour vector itself, so any points it
          // adds land in polygonSet's stored contour.
          GeometryUtil.densify(sum,encl);                                    

          // Points from all contours go into one pool; the diagram is built from points only,
          // without the contour edges.
          for (int g=0;g<encl.size();g++) {
            cList1.add(encl.get(g));
         }
      }
              
      // odstranit duplicity ??!!
      // used fixed fepsilon
      Vector realPoints = GeometryUtil.removeNearDuplicates(cList1, 0.000001);
      VoronoiDiagram vDiagram = new VoronoiDiagram();
      vDiagram.setMinAngle(0);
      vDiagram.buildDiagram(realPoints);

    
    // The triangles come as a flat array, three consecutive points per triangle.
    Point3d[] t = vDiagram.getTriangles();
    
    
    
    // hack ak je potrebne pridat body do Voronoi triangulacie      
    
     Point2D.Double intersectPoint = new Point2D.Double();
     Point2D.Double q = new Point2D.Double();
     
     int added = 0;
     int round = 0;
     
     while (added>0 && round >1) {
        added =0;
        for  (int h=0;h<cList.size();h++) {
            // hack - odstrani aspon priblizne body vacsie ako su dist
    
            Vector encl = (Vector)cList.get(h);
                          
             for (int g=0;g<encl.size()-1;g++) {                 
                Point3d p1 = (Point3d)encl.get(g);
                Point3d p2 = (Point3d)encl.get(g+1);                
                
                for (int i=0;i<t.length;i+=3) {                    
                     
                     boolean res= GeometryUtil.intersectSegments(p1.x, p1.y, p2.x, p2.y,
                                          t[i].x, t[i].y, t[i+1].x, t[i+1].y,intersectPoint,q) ==1;
                     if (res) {
                         double d = Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y)); 
                         if (d>0) {
                           double dInt = Math.sqrt((p1.x - intersectPoint.x) * (p1.x - intersectPoint.x) + (p1.y - intersectPoint.y) * (p1.y - intersectPoint.y));
                           double zInt = (p2.z - p1.z) * (dInt/d);
                           Point3d newP =new Point3d(intersectPoint.x,intersectPoint.y,p1.z + zInt);
                           cList1.add(newP);
                           added++;  
                        }
                     }
                     res= GeometryUtil.intersectSegments(p1.x, p1.y, p2.x, p2.y,
                                          t[i].x, t[i].y, t[i+2].x, t[i+2].y,intersectPoint,q) ==1;
                     if (res) {
                       double d = Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));                              
                        if (d>0) {
                            double dInt = Math.sqrt((p1.x - intersectPoint.x) * (p1.x - intersectPoint.x) + (p1.y - intersectPoint.y) * (p1.y - intersectPoint.y));                             
                            double zInt = (p2.z - p1.z) * (dInt/d);
                            Point3d newP =new Point3d(intersectPoint.x,intersectPoint.y,p1.z + zInt);
                            cList1.add(newP);
                            added++;  
                        } 
                        
                    }
                      res= GeometryUtil.intersectSegments(p1.x, p1.y, p2.x, p2.y,
                                          t[i+1].x, t[i+1].y, t[i+2].x, t[i+2].y,intersectPoint,q) ==1;
                     if (res) {
                       double d = Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));                              
                       if (d>0) {
                          double dInt = Math.sqrt((p1.x - intersectPoint.x) * (p1.x - intersectPoint.x) + (p1.y - intersectPoint.y) * (p1.y - intersectPoint.y));                             
                          double zInt = (p2.z - p1.z) * (dInt/d);
                          Point3d newP =new Point3d(intersectPoint.x,intersectPoint.y,p1.z + zInt);
                          cList1.add(newP);
                          added++;  
                        }
                          
                    }
                 }
               }
         }
         if (added>0) {
           System.out.println(new StringBuilder().append(round).append(" Inserted points = ").append(added).toString());
           round++;
           realPoints = GeometryUtil.removeNearDuplicates(cList1, 0.000001);
           vDiagram = new VoronoiDiagram();
           vDiagram.setMinAngle(0);
           vDiagram.buildDiagram(realPoints);
           t = vDiagram.getTriangles();

       }
    }        
        
    // The triangles are passed to TriangleMesh.filterTriangles together with polygonSet, and that
    // filtered array is what this method returns.
    t = TriangleMesh.filterTriangles(t, polygonSet, true);
    return t;        
  }
   
     
   
     
  /**
   * Subtract the contents of another polygon from this one, producing a new polygon representing the exact area which was in this polygon but not in the other.
   * 
   * @param polygonSet2 polygon to subtract
   * @return resulting polygon, or null if nothing remains
   */
   public PolygonSet subtract(PolygonSet polygonSet2) {
      Vector intersections1 = new Vector();
      Vector intersections2 = new Vector(); 
      Vector finalSegments =  new Vector();
     
      if (useSegmentClipping) {      
         // Cuts both outlines into pieces. intersections1 receives this set's pieces and
         // intersections2 receives polygonSet2's pieces.
         int cnt = computeIntersections(this,polygonSet2,intersections1,intersections2);
      
         // If every piece is shared, the two outlines coincide, so nothing is left after
         // subtracting and the method returns null.
         if (cnt==(intersections1.size() + intersections2.size())) { 
             return null; 
         }
         
         // Keeps this set's pieces that lie outside polygonSet2, plus the shared pieces. Added to
         // them are polygonSet2's pieces lying inside this set, without shared pieces, so each
         // shared boundary is used only once.
         Vector s2 = polygonSet2.segmentsOutside(intersections1, true);
         Vector s1 = this.segmentsInside(intersections2, false);
      
         finalSegments = joinSegments(s2,s1);
         if (finalSegments.size()>0) { 
           PolygonSet result = new PolygonSet(finalSegments);
           return result;
         }
         return null;
      }
      else {
          // The Area path turns both contour lists into shapes with GeometryUtil.toShape,
          // subtracts them, and converts the remaining area back to point lists.
          Area a1 =  new Area(GeometryUtil.toShape(getContours()));
          Area a2 =  new Area(GeometryUtil.toShape(polygonSet2.getContours()));
          a1.subtract(a2);
          if (a1.isEmpty()) return null;
          Vector p1 = GeometryUtil.areaToPolygons(a1);
          if (p1==null) return null;
          PolygonSet newPolygon = new PolygonSet(p1);
          return newPolygon;
      }
  }

 
   /**
    * Builds JTS Polygons from this set. isHole sorts the contours into outer contours and holes.
    * Each outer contour takes the holes whose first point lies inside it, and a hole is removed
    * from the pool once taken, so it belongs to at most one polygon. A hole claimed by no outer
    * contour does not appear in the result. Only x and y are copied, and the closing point added
    * by addContour gives JTS the closed rings it requires.
    */
   public final Vector extractOuterContoursAsGeometry() {
      Vector results = new Vector();
      GeometryFactory gf = new GeometryFactory();
      Vector noHoles = new Vector();
      Vector holes = new Vector();
      for (int f = 0; f < contours.size(); f++) {
        if (this.isHole(f, this))
            holes.add(contours.get(f));
        else
            noHoles.add(contours.get(f));
      }
      for (int g = 0; g < noHoles.size(); g++) {
         // A one-contour set, so that contains tests only this outer contour and not the whole
         // set.
         PolygonSet poly = new PolygonSet();
         poly.addPolygon((Vector)noHoles.get(g));
         double x = 0.0D;
         double y = 0.0D;
         Vector h = new Vector();
         for (int i = 0; i < holes.size(); i++) {
             Vector v = (Vector)holes.get(i);
             // Each hole is placed by its first point alone.
             if (v.get(0) instanceof java.awt.geom.Point2D.Float) {
                  x = ((java.awt.geom.Point2D.Float)v.get(0)).x;
                  y = ((java.awt.geom.Point2D.Float)v.get(0)).y;
              }
              else
              if (v.get(0) instanceof java.awt.geom.Point2D.Double) {
                x = ((java.awt.geom.Point2D.Double)v.get(0)).x;
                y = ((java.awt.geom.Point2D.Double)v.get(0)).y;
              }
              else
              if (v.get(0) instanceof Point3d) {
                x = ((Point3d)v.get(0)).x;
                y = ((Point3d)v.get(0)).y;
              }
              
              if (poly.contains(x, y)) {
                h.add(v);
                // Removing the hole stops a later outer contour from claiming it again, and i--
                // keeps the loop from skipping the next entry.
                holes.removeElementAt(i);
                i--;
              }                           
         }
         LinearRing outer = null;
         // This is the same vector as noHoles.get(g), and its z values are not copied.
         Vector v = (Vector)poly.contours.get(0);
         Coordinate coords[] = new Coordinate[v.size()];
         for (int f = 0; f < v.size(); f++) {
              if (v.get(f) instanceof java.awt.geom.Point2D.Float) {
                x = ((java.awt.geom.Point2D.Float)v.get(f)).x;
                y = ((java.awt.geom.Point2D.Float)v.get(f)).y;
              }
              else
              if (v.get(f) instanceof java.awt.geom.Point2D.Double) {
                x = ((java.awt.geom.Point2D.Double)v.get(f)).x;
                y = ((java.awt.geom.Point2D.Double)v.get(f)).y;
              }
              else
              if (v.get(f) instanceof Point3d) {
                x = ((Point3d)v.get(f)).x;
                y = ((Point3d)v.get(f)).y;
              }
              coords[f] = new Coordinate(x, y);
          }
          outer = gf.createLinearRing(coords);
        if (h.size() == 0) {
            Polygon poligon = gf.createPolygon(outer);
            results.add(poligon);
            continue;
        }
        Vector innerRings = new Vector();
        for (int q = 0; q < h.size(); q++) {
            Vector ht = (Vector)h.get(q);
            Coordinate coordsi[] = new Coordinate[ht.size()];
            for (int i = 0; i < ht.size(); i++) {
                if (ht.get(i) instanceof java.awt.geom.Point2D.Float) {
                  x = ((java.awt.geom.Point2D.Float)ht.get(i)).x;
                  y = ((java.awt.geom.Point2D.Float)ht.get(i)).y;
                } else
                if (ht.get(i) instanceof java.awt.geom.Point2D.Double) {
                  x = ((java.awt.geom.Point2D.Double)ht.get(i)).x;
                  y = ((java.awt.geom.Point2D.Double)ht.get(i)).y;
                } else
                if (ht.get(i) instanceof Point3d) {
                  x = ((Point3d)ht.get(i)).x;
                  y = ((Point3d)ht.get(i)).y;
                }
                coordsi[i] = new Coordinate(x, y);
            }
            LinearRing inner = gf.createLinearRing(coordsi);
            innerRings.add(inner);
         }

         LinearRing holesArr[] = new LinearRing[innerRings.size()];
         for (int f = 0; f < innerRings.size(); f++)
            holesArr[f] = (LinearRing)innerRings.get(f);

         Polygon polygon = gf.createPolygon(outer, holesArr);
         results.add(polygon);
       }
       return results;
    }
   
   
    public final Area toArea() {
       EditablePath ep = new EditablePath();
       for (int h=0;h<contours.size();h++) {
           Vector t = (Vector)contours.get(h);
           // Contours with two or fewer points are skipped.
           if (t.size()<=2) continue;
         
           if (t.get(0) instanceof java.awt.geom.Point2D.Float) {
             ep.moveTo(((java.awt.geom.Point2D.Float)t.get(0)).x,((java.awt.geom.Point2D.Float)t.get(0)).y);
             for (int y=1;y<t.size();y++)
                ep.lineTo(((java.awt.geom.Point2D.Float)t.get(y)).x,((java.awt.geom.Point2D.Float)t.get(y)).y);
           }
           else
           if (t.get(0) instanceof java.awt.geom.Point2D.Double) {
             // Double coordinates are narrowed to float for the path, so values are rounded to
             // float precision.
             ep.moveTo((float)((java.awt.geom.Point2D.Double)t.get(0)).x,(float)(((java.awt.geom.Point2D.Double)t.get(0)).y));
             for (int y=1;y<t.size();y++)
                ep.lineTo((float)((java.awt.geom.Point2D.Double)t.get(y)).x,(float)(((java.awt.geom.Point2D.Double)t.get(y)).y));
           }
           else
           if (t.get(0) instanceof Point3d) {
             ep.moveTo((float)((Point3d)t.get(0)).x,(float)(((Point3d)t.get(0)).y));
             for (int y=0;y<t.size()-1;y++)
                ep.lineTo((float)((Point3d)t.get(y)).x,(float)(((Point3d)t.get(y)).y));
           }
       }
       // The Area is built from all contours in the single path, so holes and outer contours go
       // into one shape.
       Area area = new Area(ep);
       return area;
     }
    
    
    /**
     * Returns area of closed polygonal area.
     * @return area of the outer contours minus the area of the holes
     */
    public final double getArea() {
      // a1 sums the outer contours and a2 the holes, as decided by isHole.
      double a1 = 0;
      double a2 = 0;
      
      for (int h=0;h<contours.size();h++) {
         Vector v = (Vector)contours.get(h);  
         if (v.size()<=2) continue;
         double area = 0;
         
         if ( v.get(0) instanceof java.awt.geom.Point2D.Float) {    
            // Trapezoid form of the shoelace sum over consecutive points of the closed ring.
            // Example: the square (0,0),(1,0),(1,1),(0,1),(0,0) gives terms 0, 0, 1 and 0, so the
            // area is 1.
            for (int q=0;q<v.size()-1;q++) {
                java.awt.geom.Point2D.Float p1 = (java.awt.geom.Point2D.Float)v.get(q);
                java.awt.geom.Point2D.Float p2 = (java.awt.geom.Point2D.Float)v.get(q+1);
                area += (p1.x - p2.x) * ((p1.y + p2.y) / 2.0f);
           }
         }
         else
         if ( v.get(0) instanceof java.awt.geom.Point2D.Double) {    
            for (int q=0;q<v.size()-1;q++) {
                java.awt.geom.Point2D.Double p1 = (java.awt.geom.Point2D.Double)v.get(q);
                java.awt.geom.Point2D.Double p2 = (java.awt.geom.Point2D.Double)v.get(q+1);
                area += (p1.x - p2.x) * ((p1.y + p2.y) / 2.0f);
           }
         }
         else
         if ( v.get(0) instanceof Point3d) {    
            
            for (int q=0;q<v.size()-1;q++) {
                Point3d p1 = (Point3d)v.get(q);
                Point3d p2 = (Point3d)v.get(q+1);
                area += (p1.x - p2.x) * ((p1.y + p2.y) / 2.0f);
           }
         }
         // Taking the absolute value makes the result independent of winding direction; isHole
         // alone decides the sign.
         if (isHole(h,this)) a2+=Math.abs(area); 
         else a1+=Math.abs(area); 
      }
      return a1-a2;
    }
    
    
    public Vector getSegments(int index) {
        // Returns the live record vector for contour index; it holds data only after
        // computeIntersections has run.
        return (Vector)segments.get(index);
    }
    
  
    /**
     * Returns intersection points of the segment p1-p2 with the contours.
     * 
     * @param p1 start of the segment
     * @param p2 end of the segment
     * @return intersection points, or null if there are none
     */
     public Vector getIntersectingSegments(Point2D.Double p1,Point2D.Double p2) {             
           // Tests only contours whose box contains an endpoint of the query segment or is crossed
           // by it. Each crossing found is returned as a Point3d2i carrying its x, y and the fixed
           // values 0, 0, -2. The method returns null, not an empty vector, when nothing is found.
           if (contours.size()>0) {
             Vector e = new Vector();
             boolean test;
             Point2D.Double q = new Point2D.Double();
             Point2D.Double intersectPoint = new Point2D.Double();
             
             for (int i=0;i<contours.size();i++) {
                test = false;               
                if (((Box)boxes.get(i)).contains(p1.x,p1.y)) test = true;
                else
                if (((Box)boxes.get(i)).contains(p2.x,p2.y)) test = true;
                else
                if (((Box)boxes.get(i)).intersectsLine(p1.x,p1.y,p2.x,p2.y)) test = true;
                
                if (test) {
                  Vector l = (Vector)contours.get(i);
                  EdgeRange[] r =  (EdgeRange[])edgeIndexes.get(i); 
                  if (l.get(0) instanceof Point3d) {
                   for (int g=0;g<r.length;g++) {
                       
                       // Stops once both query endpoints lie below an edge's lower point. The
                       // edges are sorted by lower y, so every later edge is higher still.
                       // Example: a query spanning y 1..3 stops at an edge whose lower y is 4.
                       if (p1.y<((Point3d)l.get(r[g].lowerIndex)).y  && p2.y< ((Point3d)l.get(r[g].lowerIndex)).y) break;
                       Point3d p = (Point3d)l.get(r[g].index);
                       Point3d t = (Point3d)l.get(r[g].index+1);
                       int result = GeometryUtil.intersectSegments(p.x,p.y,t.x, t.y,p1.x,p1.y,p2.x,p2.y,intersectPoint, q);
                       if (result == 1) {                           
                         Point3d2i pp = new Point3d2i(intersectPoint.x,intersectPoint.y,0,0,-2);
                         e.add(pp);
                       }
                    }
                  }
                  // Point2D.Float contours use the same scan with float coordinates.
                  if (l.get(0) instanceof java.awt.geom.Point2D.Float) {
                   for (int g=0;g<r.length;g++) {
                       
                       if (p1.y<((java.awt.geom.Point2D.Float)l.get(r[g].lowerIndex)).y  && p2.y< ((java.awt.geom.Point2D.Float)l.get(r[g].lowerIndex)).y) break;
                       java.awt.geom.Point2D.Float p = (java.awt.geom.Point2D.Float)l.get(r[g].index);
                       java.awt.geom.Point2D.Float t = (java.awt.geom.Point2D.Float)l.get(r[g].index+1);
                       int result = GeometryUtil.intersectSegments(p.x,p.y,t.x, t.y,p1.x,p1.y,p2.x,p2.y,intersectPoint, q);
                       if (result == 1) {                           
                         Point3d2i pp = new Point3d2i(intersectPoint.x,intersectPoint.y,0,0,-2);
                         e.add(pp);
                       }
                    }
                  }
                  // Point2D.Double contours use the same scan as well.
                  if (l.get(0) instanceof java.awt.geom.Point2D.Double) {
                   for (int g=0;g<r.length;g++) {
                       
                       if (p1.y<((java.awt.geom.Point2D.Double)l.get(r[g].lowerIndex)).y  && p2.y< ((java.awt.geom.Point2D.Double)l.get(r[g].lowerIndex)).y) break;
                       java.awt.geom.Point2D.Double p = (java.awt.geom.Point2D.Double)l.get(r[g].index);
                       java.awt.geom.Point2D.Double t = (java.awt.geom.Point2D.Double)l.get(r[g].index+1);
                       int result = GeometryUtil.intersectSegments(p.x,p.y,t.x, t.y,p1.x,p1.y,p2.x,p2.y,intersectPoint, q);
                       if (result == 1) {                           
                         Point3d2i pp = new Point3d2i(intersectPoint.x,intersectPoint.y,0,0,-2);
                         e.add(pp);
                       }
                    }
                  }
                }
           }
           if (e.size()>0) 
             return e;
           else return null;
     }
     return null;
    }
    
  
    public Vector getContour(int index) {
        // Returns the stored vector, not a copy, so changes to it change this set.
        return (Vector)contours.get(index);
    }
    

   /**
    * Returns the live list that addContour appends to.
    */
   public Vector getContours() { return contours;}
   public int getContourCount() { return contours.size();}
   /**
    * Returns the live Bounds object, which addContour keeps widening.
    */
   public Bounds getBounds() {return bounds;}
   
   public Box getBox(int index) { return (Box)boxes.get(index);}
   
   
    /**
     * Extracts outer polygon contour - in case of holes and overlapping polygons.
     * 
     * @return list of polygon sets, one per outer contour together with its holes, or null
     */
    public Vector extractOuterContours() {
        // Changes this set's contours in place. Outer contours reported clockwise by GeometryUtil
        // are reversed, and holes not reported clockwise are reversed. Each outer contour becomes
        // its own PolygonSet, and holes are given to the first one in list order that contains
        // their first point. Returns null when the set is empty or has no outer contour.
        Vector outer = new Vector();
        Vector inner = new Vector();
        PolygonSet polygon = this;
         
        if (contours.size() == 0) {
         System.out.println("No polygons defined ");
         return null;
        }
         
        for (int g=0;g<contours.size();g++) {
           Vector v = (Vector)contours.get(g);
           if (v.size()<=2) continue;
           // isHole is called before any reversal, because it depends on the contour's current
           // winding.
           if (!this.isHole(g, polygon)) {
              PolygonSet ps = new PolygonSet();
              if (GeometryUtil.isClockwise(v))
                  GeometryUtil.reversePoints(v);                 
              ps.addPolygon(v);
              outer.add(ps);            
           }
           else {
             if (!GeometryUtil.isClockwise(v))
                 GeometryUtil.reversePoints(v);               
             inner.add(v);                  
           }
       } 
    
       if (outer.size() == 0) {
           System.out.println(new StringBuilder().append("No outer contour found - error in hole detecting ").append(contours.size()).toString());
           return null;
       }
       
       // check holes on xy plane - if really inside
       for (int g = 0; g < outer.size(); g++) {
           PolygonSet ps = (PolygonSet)outer.get(g);            
           for (int h = 0; h < inner.size(); h++) {
               
                Vector v = (Vector)inner.get(h);
                java.awt.geom.Point2D.Double p2 = new java.awt.geom.Point2D.Double();
                if ( v.get(0) instanceof java.awt.geom.Point2D.Float) {    
                  p2.x = ((java.awt.geom.Point2D.Float)v.get(0)).x ;
                  p2.y = ((java.awt.geom.Point2D.Float)v.get(0)).y ;
                }
                else
                if ( v.get(0) instanceof java.awt.geom.Point2D.Double) {    
                  p2.x = ((java.awt.geom.Point2D.Double)v.get(0)).x ;
                  p2.y = ((java.awt.geom.Point2D.Double)v.get(0)).y ;
                }
                // The Point3d case is handled after the two Point2D cases.
                if ( v.get(0) instanceof Point3d) {    
                  p2.x = ((Point3d)v.get(0)).x ;
                  p2.y = ((Point3d)v.get(0)).y ;
                }
                // ps's cached Area is built on the first contains call, from the outer contour
                // only. Holes added afterwards do not reset it, so every test in this loop is
                // against the outer contour alone.
                if (ps.contains(p2.x,p2.y)) {
                 ps.addPolygon(v);
                 // Removing the hole means it is handed to at most one outer contour, and h--
                 // keeps the loop from skipping the next entry.
                 inner.removeElementAt(h);
                 h--;
                }
          }
      }
      return outer;
    }
    
    public EdgeRange[] getEdges(int index) {
        return (EdgeRange[])edgeIndexes.get(index);
    }
    
    
    /**
     * An empty vector adds nothing, so the four index-aligned lists stay the same length.
     * Otherwise the contour is closed if needed, one EdgeRange is built per edge, the box is
     * measured, and the edges are sorted by the comparator for that point type. Then all four
     * lists and the overall bounds are updated. The first element decides the type: Point2D.Float,
     * Point2D.Double or Point3d.
     */
    public void addContour(java.util.Vector vector) {        
      if (vector.size()>0) {
        double xmin = 1.0E33D; 
        double ymin = 1.0E33D;
        double xmax = -1.0E33D; 
        double ymax = -1.0E33D;
                
        EdgeRange[] edge = null; 
        
        if ( vector.get(0) instanceof java.awt.geom.Point2D.Float) {                 
            // If the first and last points differ exactly in x or y, the first point object is
            // appended to the caller's vector to close it. Example: a 4-point square becomes 5
            // points with 4 edges.
            if (((java.awt.geom.Point2D.Float)vector.get(0)).y != ((java.awt.geom.Point2D.Float)vector.get(vector.size()-1)).y ||
                ((java.awt.geom.Point2D.Float)vector.get(0)).x != ((java.awt.geom.Point2D.Float)vector.get(vector.size()-1)).x ) 
                    vector.add(vector.get(0));            
                        
            // Each edge is stored with its start index f and its two endpoints ordered so that the
            // smaller-y point comes first. When both points have equal y, point f+1 comes first.
            edge = new EdgeRange[vector.size()-1];
            for (int f=0;f<edge.length;f++) {
                if ( ((java.awt.geom.Point2D.Float)vector.get(f)).y < ((java.awt.geom.Point2D.Float)vector.get(f+1)).y)
                    edge[f] = new EdgeRange(f,f,f+1);
                else
                    edge[f] = new EdgeRange(f,f+1,f);  
            }
          
            java.awt.geom.Point2D.Float pmin=null,pmax=null;
            // The closing point is left out, since it repeats point 0.
            for (int i=0;i<vector.size()-1;i++) {
                java.awt.geom.Point2D.Float t = (java.awt.geom.Point2D.Float)vector.get(i);
                if (t.x < xmin) {
                    xmin = t.x;
                }
                if (t.x > xmax) {
                    xmax = t.x;
                }
                if (t.y < ymin) {
                    ymin = t.y;
                }
                if (t.y > ymax) {
                    ymax = t.y;
                }               
            }
            YFloatPointComparator fc = new YFloatPointComparator(vector);
            HeapSort s1 = new HeapSort();
            // Sorts the edges for the early-exit scans in findIntersections and
            // getIntersectingSegments.
            s1.sort(edge,fc,false);
            fc = null;
            s1 = null;
        }
        else
        if (vector.get(0) instanceof java.awt.geom.Point2D.Double) {
          if (((java.awt.geom.Point2D.Double)vector.get(0)).y != ((java.awt.geom.Point2D.Double)vector.get(vector.size()-1)).y ||
           ((java.awt.geom.Point2D.Double)vector.get(0)).x != ((java.awt.geom.Point2D.Double)vector.get(vector.size()-1)).x ) 
          vector.add(vector.get(0));
            
          edge = new EdgeRange[vector.size()-1];
          for (int f=0;f<edge.length;f++) {
            if ( ((java.awt.geom.Point2D.Double)vector.get(f)).y < ((java.awt.geom.Point2D.Double)vector.get(f+1)).y)
                    edge[f] = new EdgeRange(f,f,f+1);
                else
                    edge[f] = new EdgeRange(f,f+1,f);                
            }
          
            java.awt.geom.Point2D.Double pmin=null,pmax=null;
                for (int i=0;i<vector.size()-1;i++) {
                    java.awt.geom.Point2D.Double t = (java.awt.geom.Point2D.Double)vector.get(i);
                    if (t.x < xmin) {
                        xmin = t.x;
                    }
                    if (t.x > xmax) {
                        xmax = t.x;
                    }
                    if (t.y < ymin) {
                        ymin = t.y;
                    }
                    if (t.y > ymax) {
                        ymax = t.y;
                    }   
                }    
               
            YPointComparator fc = new YPointComparator(vector);
            HeapSort s1 = new HeapSort();
            s1.sort(edge,fc,false);
            fc = null;
            s1 = null;
        }
        else
        if (vector.get(0) instanceof Point3d) {
            if (((Point3d)vector.get(0)).y != ((Point3d)vector.get(vector.size()-1)).y ||
                ((Point3d)vector.get(0)).x != ((Point3d)vector.get(vector.size()-1)).x ) 
                    vector.add(vector.get(0));            
                                
            edge = new EdgeRange[vector.size()-1];
            for (int f=0;f<edge.length;f++) {
                if ( ((Point3d)vector.get(f)).y < ((Point3d)vector.get(f+1)).y)
                    edge[f] = new EdgeRange(f,f,f+1);
                else
                    edge[f] = new EdgeRange(f,f+1,f);  
            }
          
            Point3d pmin=null,pmax=null;
            for (int i=0;i<vector.size()-1;i++) {
                Point3d t = (Point3d)vector.get(i);
                if (t.x < xmin) {
                    xmin = t.x;
                }
                if (t.x > xmax) {
                    xmax = t.x;
                }
                if (t.y < ymin) {
                    ymin = t.y;
                }
                if (t.y > ymax) {
                    ymax = t.y;
                }   
            }
            SecondCoordComparator fc = new SecondCoordComparator(vector);
            HeapSort s1 = new HeapSort();
            s1.sort(edge,fc,false);
            fc = null;
            s1 = null;
      }
        
        
      // The vector itself is stored, and the other three lists are appended in the same call so
      // their indices match.
      contours.add(vector);
      Box c = new Box(xmin,ymin, xmax, ymax);
      boxes.add(c);
      edgeIndexes.add(edge);
      segments.add(new Vector());
      // nastavit bounds
      if (xmin < bounds.minX) bounds.minX = xmin;
      if (ymin < bounds.minY) bounds.minY = ymin;
      if (xmax > bounds.maxX) bounds.maxX = xmax;
      if (ymax > bounds.maxY) bounds.maxY = ymax;
    }
  }
      
 
   /**
    * Returns intersection of two polygons.
    * 
    * @param polygonSet2 with which intersection will be made 
    * @return new poygon
    */
  public PolygonSet intersect(PolygonSet polygonSet2) {      
    Vector s = null;
    Vector intersections1 = new Vector();
    Vector intersections2 = new Vector();
      
    if (useSegmentClipping) {
         int cnt = computeIntersections(this,polygonSet2,intersections1,intersections2);
         
         // If every piece is shared, the outlines coincide and this same object is returned as the
         // intersection.
         if (cnt==(intersections1.size() + intersections2.size())) 
            return this;
         
         // Keeps this set's pieces inside polygonSet2, including shared pieces. Added to them are
         // polygonSet2's pieces inside this set, without shared pieces, so each shared boundary
         // appears once.
         Vector s1 = polygonSet2.segmentsInside(intersections1, true);
         Vector s2 = this.segmentsInside(intersections2, false);
         
          s = joinSegments(s1,s2 );
          if (s.size()>0) {
            // Each stitched ring is added through addPolygon, so the result gets fresh boxes and
            // edge arrays.
            PolygonSet result = new PolygonSet();                        
            for (int f=0;f<s.size();f++)
              result.addPolygon((Vector)s.get(f));
              return result;
          }
         return null;
    }
    else {
        // The Area path intersects the two shapes built by GeometryUtil.toShape and converts the
        // remaining area back to point lists.
        Area a1 =  new Area(GeometryUtil.toShape(this.getContours()));
        Area a2 =  new Area(GeometryUtil.toShape(polygonSet2.getContours()));
        a1.intersect(a2);
        if (a1.isEmpty()) return null;
        Vector p1 = GeometryUtil.areaToPolygons(a1);
        if (p1==null) return null;
        PolygonSet newPolygon = new PolygonSet(p1);
        return newPolygon;
    }
  }
    
    

  
  /**
   * Reads the first three points, so the contour needs at least three. A test point is taken 0.001
   * away from the half edge between the first point and the midpoint of the first edge. A
   * clockwise contour is a hole when that point is outside containerContour; any other contour is
   * a hole when the point is inside. Callers pass this set itself, so the test is against the
   * whole set's area.
   */
  public boolean isHole(int index,PolygonSet containerContour) {
       Vector v = (Vector)contours.get(index);
       boolean clockwise = GeometryUtil.isClockwise(v);
                        
       Point2D.Double p1 = new Point2D.Double();
       Point2D.Double p2 = new Point2D.Double();
       Point2D.Double p3 = new Point2D.Double();
       if ( v.get(0) instanceof java.awt.geom.Point2D.Float) {
           p1.x = ((java.awt.geom.Point2D.Float)v.get(0)).x;
           p1.y = ((java.awt.geom.Point2D.Float)v.get(0)).y;

           p2.x = ((java.awt.geom.Point2D.Float)v.get(1)).x;
           p2.y = ((java.awt.geom.Point2D.Float)v.get(1)).y;

           p3.x = ((java.awt.geom.Point2D.Float)v.get(2)).x;
           p3.y = ((java.awt.geom.Point2D.Float)v.get(2)).y;
        }
        else
            if ( v.get(0) instanceof java.awt.geom.Point2D.Double) {
               p1.x = ((java.awt.geom.Point2D.Double)v.get(0)).x;
               p1.y = ((java.awt.geom.Point2D.Double)v.get(0)).y;

               p2.x = ((java.awt.geom.Point2D.Double)v.get(1)).x;
               p2.y = ((java.awt.geom.Point2D.Double)v.get(1)).y;

               p3.x = ((java.awt.geom.Point2D.Double)v.get(2)).x;
               p3.y = ((java.awt.geom.Point2D.Double)v.get(2)).y;
            }
          else
            if ( v.get(0) instanceof Point3d) {
               p1.x = ((Point3d)v.get(0)).x;
               p1.y = ((Point3d)v.get(0)).y;

               p2.x = ((Point3d)v.get(1)).x;
               p2.y = ((Point3d)v.get(1)).y;

               p3.x = ((Point3d)v.get(2)).x;
               p3.y = ((Point3d)v.get(2)).y;
            }

        
        Line2D.Double line = new Line2D.Double(p1.x,p1.y,(p1.x+p2.x)/2,(p1.y+p2.y)/2);
        
        Point2D.Double middle = GeometryUtil.offsetPoint(line,0.001,false);   
                   
        if (clockwise) {
          if (!containerContour.contains(middle.x,middle.y)) 
            return true;          
        }
        else {
          if (containerContour.contains(middle.x,middle.y))
            return true; 
        }
        return false;
  }
 
 
  /**
   * The Area built by the first contains call on a non-empty set. Nothing in this class clears it,
   * so contours added later are not reflected.
   */
  private Area cachedArea = null;
  /**
   * An empty set returns false before invert is applied.
   */
  public boolean contains(double x,double y) {
      if (cachedArea==null && this.getContours().size()>0) {
          cachedArea = new Area(GeometryUtil.toShape(this.getContours()));
      }
      
      if (cachedArea == null) return false;
      boolean result = cachedArea.contains(x, y);
      if (invert) result = !result;
      return result;
  }  
 
  
      /** 
        * Get segments from the input lying inside this polygon's area (tested at the middle of their first edge).
        * Closed segments are added only if includeClosed is set.
        * 
        *@param junctions segments to test
        *@param includeClosed include closed polygons
        *@return list with segments 
        */
     public Vector segmentsInside(Vector junctions,boolean includeClosed) {
        // The input pieces come from computeIntersections and hold Point2D.Double points. The test
        // point is the midpoint of a piece's first edge, so each piece needs at least two points.
        // Shared pieces skip the test.
        Vector outsideSegments = new Vector();
              
        for (int h=0;h<junctions.size();h++) {
            Polyline s = (Polyline)junctions.get(h);
            
            if (s.closed) {
                if (includeClosed)
                    outsideSegments.add(s);
                continue;
            }
           
            if (this.contains((((Point2D.Double)s.get(0)).x + ((Point2D.Double)s.get(1)).x) / 2,
               (((Point2D.Double)s.get(0)).y + ((Point2D.Double)s.get(1)).y) / 2)) {                        
               outsideSegments.add(s);                          
          }
        }            
        return outsideSegments;
    }
        
  
     /** 
        * Get segments from the input lying outside this polygon's area (tested at the middle of their first edge).
        * Closed segments are added only if includeClosed is set.
        * 
        *@param junctions segments to test
        *@param includeClosed include closed polygons
        *@return list with segments 
        */
     public Vector segmentsOutside(Vector junctions,boolean includeClosed) {
        // Works the same way as segmentsInside, but keeps the pieces whose first-edge midpoint
        // lies outside this set.
        Vector outsideSegments = new Vector();
              
        for (int h=0;h<junctions.size();h++) {
            Polyline s = (Polyline)junctions.get(h);
            if (s.closed) {
                if (includeClosed)
                    outsideSegments.add(s);
                continue;
            }
           
            if (!this.contains((((Point2D.Double)s.get(0)).x + ((Point2D.Double)s.get(1)).x) / 2,
               (((Point2D.Double)s.get(0)).y + ((Point2D.Double)s.get(1)).y) / 2)) {                        
               outsideSegments.add(s);                          
          }
        }            
        return outsideSegments;
    }  
  
  
   /**
    * Puts the open pieces into sU and the shared pieces into sC, and orders both with
    * PolylineLengthComparator. It then grows sU's first piece in place by attaching pieces whose
    * end lies within tolerance of one of its ends, until the piece closes. Shared pieces reach the
    * result only inside such a ring, so with no open pieces the result is empty.
    */
   private Vector joinSegments(Vector s1,Vector s2) {
     Vector sU = new Vector();
     Vector sC = new Vector();           
     for (int g=0;g<s1.size();g++) {
         Polyline s = (Polyline)s1.get(g);
           if (s.closed) sC.add(s);
           else sU.add(s);
     }
     for (int g=0;g<s2.size();g++) {
         Polyline s = (Polyline)s2.get(g);
         if (s.closed) sC.add(s);
         else sU.add(s);
     }
           
     Polyline[] reducedSegments = new Polyline[sU.size()];
     for (int g=0;g<sU.size();g++)
          reducedSegments[g] = (Polyline)sU.get(g);
     HeapSort s = new HeapSort();
     s.sort(reducedSegments,new PolylineLengthComparator(),false);
           
     sU.removeAllElements();
     for (int g=0;g<reducedSegments.length;g++)
          sU.add(reducedSegments[g]);

      Polyline[] reducedSegments1 = new Polyline[sC.size()];
      for (int g=0;g<sC.size();g++) {
           reducedSegments1[g] = (Polyline)sC.get(g);
      }
      s.sort(reducedSegments1,new PolylineLengthComparator(),false);
      sC.removeAllElements(); 
            
      for (int t=0;t<reducedSegments1.length;t++) {
           sC.add(reducedSegments1[t]);
           // Prints the length of each shared piece to standard output.
           System.out.println(reducedSegments1[t].length);
      }


      int i = 1;
      Vector result = new Vector();

      while (sU.size()>0) {
       i = 1;
       boolean appended = false;
       Polyline seg = (Polyline)sU.get(0);
       if (!seg.closed) {
           Point2D.Double s1s = (Point2D.Double)seg.get(0);
           Point2D.Double s1e = (Point2D.Double)seg.get(seg.size()-1);
           // A piece whose ends already meet within tolerance is a finished ring and goes straight
           // to the result.
           double dist = Math.sqrt((s1s.x - s1e.x) * (s1s.x - s1e.x) + (s1s.y - s1e.y) * (s1s.y - s1e.y));
           if (dist<tolerance)  {
              // Segment is closed form - just put into output
              result.add(seg);
              sU.removeElementAt(0);
              continue;
           }

           while (i < sU.size()) {
                Polyline nseg = (Polyline)sU.get(i);
                if (nseg.closed)
                    i++;
                else {
                   // Start meets start: nseg's points from the second one onward are each inserted
                   // at the front, so they arrive reversed. Example: seg A,B and nseg A,X,Y become
                   // Y,X,A,B. The joining point is not repeated.
                   if (Math.abs(((Point2D.Double)seg.get(0)).x - ((Point2D.Double)nseg.get(0)).x)<tolerance &&
                    Math.abs(((Point2D.Double)seg.get(0)).y - ((Point2D.Double)nseg.get(0)).y)<tolerance) {
                     for (int y=1;y<nseg.size();y++)
                          seg.insertElementAt(nseg.get(y),0);
                        sU.removeElementAt(i);
                     appended = true;
                     break;
                  }
                  else
                  if (Math.abs(((Point2D.Double)seg.get(0)).x - ((Point2D.Double)nseg.get(nseg.size()-1)).x)<tolerance &&
                     Math.abs(((Point2D.Double)seg.get(0)).y - ((Point2D.Double)nseg.get(nseg.size()-1)).y)<tolerance) {
                     for (int y=nseg.size()-2;y>=0;y--)
                        seg.insertElementAt(nseg.get(y),0);
                      sU.removeElementAt(i);
                     appended = true;
                     break;
                  }
                  else
                  if (Math.abs(((Point2D.Double)seg.get(seg.size()-1)).x - ((Point2D.Double)nseg.get(0)).x)<tolerance &&
                     Math.abs(((Point2D.Double)seg.get(seg.size()-1)).y - ((Point2D.Double)nseg.get(0)).y)<tolerance) {
                     for (int y=1;y<nseg.size();y++)
                          seg.add(nseg.get(y));
                       sU.removeElementAt(i);
                     appended = true;
                     break;
                  }
                  else
                  if (Math.abs(((Point2D.Double)seg.get(seg.size()-1)).x - ((Point2D.Double)nseg.get(nseg.size()-1)).x)<tolerance &&
                     Math.abs(((Point2D.Double)seg.get(seg.size()-1)).y - ((Point2D.Double)nseg.get(nseg.size()-1)).y)<tolerance) {
                     for (int y=nseg.size()-2;y>=0;y--)
                          seg.add(nseg.get(y));
                         sU.removeElementAt(i);
                     appended = true;
                     break;
                  }
                  else i++;
                }
             }

            
            // Shared pieces are tried only when no open piece connects. Each shared piece is used
            // at most once, because it is removed from sC once attached.
            if (!appended) {
                 for (int h=0;h<sC.size();h++) {
                     Polyline closed =(Polyline)sC.get(h);
                     if (!closed.closed)
                             continue;
                     
                     if (Math.abs(((Point2D.Double)seg.get(0)).x - ((Point2D.Double)closed.get(0)).x)<tolerance &&
                            Math.abs(((Point2D.Double)seg.get(0)).y - ((Point2D.Double)closed.get(0)).y)<tolerance) {
                         for (int y=1;y<closed.size();y++)
                             seg.insertElementAt(closed.get(y),0);
                         sC.removeElementAt(h);
                         appended = true;
                         break;
                     }
                     else
                     if (Math.abs(((Point2D.Double)seg.get(0)).x - ((Point2D.Double)closed.get(closed.size()-1)).x)<tolerance &&
                        Math.abs(((Point2D.Double)seg.get(0)).y - ((Point2D.Double)closed.get(closed.size()-1)).y)<tolerance) {
                        for (int y=closed.size()-2;y>=0;y--)
                           seg.insertElementAt(closed.get(y),0);
                         sC.removeElementAt(h);
                         appended = true;
                         break;
                      }
                      else
                    if (Math.abs(((Point2D.Double)seg.get(seg.size()-1)).x - ((Point2D.Double)closed.get(0)).x)<tolerance &&
                        Math.abs(((Point2D.Double)seg.get(seg.size()-1)).y - ((Point2D.Double)closed.get(0)).y)<tolerance) {
                         for (int y=1;y<closed.size();y++)
                             seg.add(closed.get(y));
                         sC.removeElementAt(h);
                         appended = true;
                         break;
                    }
                    else
                    if (Math.abs(((Point2D.Double)seg.get(seg.size()-1)).x - ((Point2D.Double)closed.get(closed.size()-1)).x)<tolerance &&
                       Math.abs(((Point2D.Double)seg.get(seg.size()-1)).y - ((Point2D.Double)closed.get(closed.size()-1)).y)<tolerance) {
                       for (int y=closed.size()-2;y>=0;y--)
                         seg.add(closed.get(y));
                       sC.removeElementAt(h);
                       appended = true;
                       break;
                    }                           
              }
          }
           
            
           if (!appended) {
              System.out.println("Unable to connect segment");
              System.out.println(seg.get(0) + "  " + seg.get(seg.size()-1) + " Size " + seg.size() );
              Point2D.Double a = (Point2D.Double)seg.get(0);
              Point2D.Double b = (Point2D.Double)seg.get(seg.size()-1);
              double d = Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y));
              System.out.println(new StringBuilder().append("DISTANCE !!!!!! ").append(d).toString());
                     
              // A piece that cannot be extended is kept as a ring only when its ends are less than
              // 2.0 apart, and dropped otherwise. Either way it leaves sU, so the outer loop
              // always ends.
              if (!seg.closed) {
                  Point2D.Double s1s2 = (Point2D.Double)seg.get(0);
                  Point2D.Double s1e2 = (Point2D.Double)seg.get(seg.size()-1);
                  double dist2 = Math.sqrt((s1s2.x - s1e2.x) * (s1s2.x - s1e2.x) + (s1s2.y - s1e2.y) * (s1s2.y - s1e2.y));
                  if (dist2<2.0) result.add(seg);
                  sU.removeElementAt(0);
              }
              else sC.removeElementAt(0);
           }
       }

   }
      // Returns the rings as Polyline vectors of Point2D.Double.
      return result;
}
   

   
  /**
    * Computes the mathematical union of this polygon and another polygon.
    * 
    * @param polygonSet2 polygon to union 
    * @return resulting polygon
    */ 
   public PolygonSet union(PolygonSet polygonSet2) {      
        Vector s = null;
        Vector intersections1 = new Vector();
        Vector intersections2 = new Vector();
        
        if (useSegmentClipping) {      
            int cnt = computeIntersections(this,polygonSet2,intersections1,intersections2);
           
            // If every piece is shared, the outlines coincide and this same object is returned as
            // the union.
            if (cnt==(intersections1.size() + intersections2.size())) 
                return this;
                      
            // Keeps this set's pieces outside polygonSet2, including shared pieces. Added to them
            // are polygonSet2's pieces outside this set, without shared pieces.
            Vector s1 = polygonSet2.segmentsOutside(intersections1, true);
            Vector s2 = this.segmentsOutside(intersections2, false);

            s = joinSegments(s1,s2 );
            if (s.size()>0) {
              PolygonSet result = new PolygonSet();                        
              for (int f=0;f<s.size();f++)
                result.addPolygon((Vector)s.get(f));
                return result;
            }
            return null;
        }
        else {
          // The Area path adds the two shapes and converts the merged area back to point lists.
          Area a1 =  new Area(GeometryUtil.toShape(this.getContours()));
          Area a2 =  new Area(GeometryUtil.toShape(polygonSet2.getContours()));
          a1.add(a2);
          if (a1.isEmpty()) return null;
          Vector p1 = GeometryUtil.areaToPolygons(a1);
          if (p1==null) return null;
          PolygonSet newPolygon = new PolygonSet(p1);
          return newPolygon;
        }
    }
  
 
   /**
    * Copies every point into a new object of the same type, so the copy shares no points with this
    * set. The new set builds its own boxes, edges and empty crossing records. The cached Area is
    * not copied, and tolerance, invert and useSegmentClipping take their default values.
    */
   public PolygonSet copy() {
      Vector list = new Vector();
      for (int f=0;f<contours.size();f++) {
         Vector v = (Vector)contours.get(f);
         Vector n = new Vector();
         if ( v.get(0) instanceof java.awt.geom.Point2D.Float) {
            for (int g=0;g<v.size();g++) {
               java.awt.geom.Point2D.Float p3 = new java.awt.geom.Point2D.Float();
               p3.x = ((java.awt.geom.Point2D.Float)v.get(g)).x;
               p3.y = ((java.awt.geom.Point2D.Float)v.get(g)).y;
               n.add(p3);
            }
            list.add(n);
        }
        else
        if ( v.get(0) instanceof java.awt.geom.Point2D.Double) {
            for (int g=0;g<v.size();g++) {
               java.awt.geom.Point2D.Double p3 = new java.awt.geom.Point2D.Double();
               p3.x = ((java.awt.geom.Point2D.Double)v.get(g)).x;
               p3.y = ((java.awt.geom.Point2D.Double)v.get(g)).y;
               n.add(p3);
            }
            list.add(n);
        }
        else
        if ( v.get(0) instanceof Point3d) {
            for (int g=0;g<v.size();g++) {
               Point3d p3 = new Point3d();
               p3.x = ((Point3d)v.get(g)).x;
               p3.y = ((Point3d)v.get(g)).y;
               p3.z = ((Point3d)v.get(g)).z;
               n.add(p3);
            }
            list.add(n);
        }
       }
       return new PolygonSet(list);
   }
   
}
