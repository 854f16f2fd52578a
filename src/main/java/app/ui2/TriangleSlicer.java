/*
 * Intersects one reference triangle with other triangles and works with the 2D lines and points
 * that result. Each triangle passed to addTriangle or addTriangleFromArray is tested with
 * GeometryUtil.intersectTriangles; a non-degenerate crossing is kept as a Segment and its index
 * recorded once. Lines given to addLine are deduplicated and split where they cross, clipLines
 * trims them to the triangle in the x-y plane, and buildOutline turns points on the triangle's
 * sides into a fan of triangles around its centroid. The coordinate arrays and intersection
 * buffers are fields reused by every call.
 */
package app.ui2;

import app.math.Point3d;
import app.sort.Sorter;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Hashtable;
import java.util.Vector;

public class TriangleSlicer {
  /**
   * Passed to every intersectTriangles call and reused rather than allocated each time.
   */
  private boolean[] flag = new boolean[1];
  /**
   * Keys are triangle indices as strings; a present key means that triangle already yielded a
   * segment.
   */
  private Hashtable addedIndices = new Hashtable();
  Vector segments = new Vector();
  public Vector lines = new Vector();
  private Vector triangleIndices = new Vector();
  private Object marker = new Object();
  private double [] intersectA = new double[3];
  private double [] intersectB = new double[3];
  public Point3d vertexA = null;
  public Point3d vertexB = null;
  public Point3d vertexC = null;
  private Vector points = new Vector();
  private double [] coordA = new double[3];
  private double [] coordB = new double[3];
  private double [] coordC = new double[3];
  private Point2D.Double ap = new Point2D.Double();
  private Point2D.Double bp = new Point2D.Double();
  public int triangleIndex = -1;
  private double [] cA = new double[3];
  private double [] cB = new double[3];
  private double [] cC = new double[3];

  /**
   * The vertices are copied into new Point3d objects and into coordA..coordC, so later changes to
   * a, b or c do not reach this slicer; triangleIndex stays -1.
   */
  public TriangleSlicer(Point3d a, Point3d b, Point3d c) {
    vertexA = new Point3d(a.x,a.y,a.z);
    vertexB = new Point3d(b.x,b.y,b.z);
    vertexC = new Point3d(c.x,c.y,c.z);
    coordA[0] = a.x;
    coordA[1] = a.y;
    coordA[2] = a.z;
    coordB[0] = b.x;
    coordB[1] = b.y;
    coordB[2] = b.z;
    coordC[0] = c.x;
    coordC[1] = c.y;
    coordC[2] = c.z;

  }

  /**
   * Same setup as the three-point constructor, also storing the reference triangle's own index.
   */
  public TriangleSlicer(Point3d a, Point3d b, Point3d c,int newTriangleIndex) {
    vertexA = new Point3d(a.x,a.y,a.z);
    vertexB = new Point3d(b.x,b.y,b.z);
    vertexC = new Point3d(c.x,c.y,c.z);
    triangleIndex = newTriangleIndex;
    coordA[0] = a.x;
    coordA[1] = a.y;
    coordA[2] = a.z;
    coordB[0] = b.x;
    coordB[1] = b.y;
    coordB[2] = b.z;
    coordC[0] = c.x;
    coordC[1] = c.y;
    coordC[2] = c.z;

  }

  /**
   * A triangle is recorded once: an index already in addedIndices is skipped, while one that gave
   * no segment is not marked and is tested again if added later.
   */
  public void addTriangle(int index, Point3d a, Point3d b, Point3d c) {
    if(addedIndices.get(Integer.toString(index)) == null) {
      if(intersectTriangle(index,a,b,c)) {
        triangleIndices.add(new Integer(index));
        addedIndices.put(Integer.toString(index),marker);
      }
    }
  }

  /**
   * Same as addTriangle but reads the vertices from a flat array through intersectIndexed.
   */
  public void addTriangleFromArray(int index, Point3d[] input) {
    if(addedIndices.get(Integer.toString(index)) == null) {
      if(intersectIndexed(index,input)) {
        triangleIndices.add(new Integer(index));
        addedIndices.put(Integer.toString(index),marker);
      }
    }
  }

  /**
   * The new line is dropped if it repeats an earlier one, then every pair of lines, not only pairs
   * with the new one, is split at crossings.
   */
  public void addLine(Line2D.Double newLine) {
    lines.add(newLine);
    removeDuplicateLastLine();
    splitIntersectingLines();
  }

  public void addSegment(Segment newSegment) {
    segments.add(newSegment);
  }

  public void addPoint(Point3d p) {
    points.add(p);
  }

  /**
   * Negative indices never intersect. A result whose two endpoints agree within 0.000001 on each
   * axis is treated as no intersection, so it returns false and the triangle is not recorded.
   */
  private boolean intersectTriangle(int index,Point3d a, Point3d b, Point3d c) {
    if(index > -1) {
      cA[0] = a.x;
      cA[1] = a.y;
      cA[2] = a.z;
      cB[0] = b.x;
      cB[1] = b.y;
      cB[2] = b.z;
      cC[0] = c.x;
      cC[1] = c.y;
      cC[2] = c.z;
      if(GeometryUtil.intersectTriangles(coordA,coordB,coordC,cA,cB,cC,flag,intersectA,intersectB)) {
        if(Math.abs(intersectA[0]-intersectB[0]) < 0.000001 && Math.abs(intersectA[1]-intersectB[1]) < 0.000001 && Math.abs(intersectA[2]-intersectB[2]) < 0.000001) {
          return false;
        }
        this.addSegment(new Segment(intersectA[0],intersectA[1],intersectA[2],intersectB[0],intersectB[1],intersectB[2]));
        return true;
      }
    }
    return false;
  }

  /**
   * Triangle index k uses entries 3k, 3k+1 and 3k+2 of coord, e.g. index 2 reads 6, 7 and 8, so
   * coord must hold at least 3k+3 points; otherwise behaves like intersectTriangle.
   */
  public boolean intersectIndexed(int index,Point3d[] coord) {
    if(index > -1) {
      cA[0] = coord[(3*index)].x;
      cA[1] = coord[(3*index)].y;
      cA[2] = coord[(3*index)].z;
      cB[0] = coord[(3*index)+1].x;
      cB[1] = coord[(3*index)+1].y;
      cB[2] = coord[(3*index)+1].z;
      cC[0] = coord[(3*index)+2].x;
      cC[1] = coord[(3*index)+2].y;
      cC[2] = coord[(3*index)+2].z;
      if(GeometryUtil.intersectTriangles(coordA,coordB,coordC,cA,cB,cC,flag,intersectA,intersectB)) {
        if(Math.abs(intersectA[0]-intersectB[0]) < 0.000001 && Math.abs(intersectA[1]-intersectB[1]) < 0.000001 && Math.abs(intersectA[2]-intersectB[2]) < 0.000001) {
          return false;
        }
        this.addSegment(new Segment(intersectA[0],intersectA[1],intersectA[2],intersectB[0],intersectB[1],intersectB[2]));
        return true;
      }
    }

    return false;
  }

  /**
   * Compares each pair once; pairs sharing an endpoint within 0.000001 are left alone.
   */
  void splitIntersectingLines() {
    int result = 0;
    if(lines.size() > 1) {
      for(int i = 0;i < lines.size()-1;i++) {
        Line2D.Double a = (Line2D.Double)lines.get(i);
        for(int j = i+1;j < lines.size();j++) {
          Line2D.Double b = (Line2D.Double)lines.get(j);
          if((Math.abs(a.x1-b.x1) < 0.000001 && Math.abs(a.y1-b.y1) < 0.000001) ||
             (Math.abs(a.x2-b.x1) < 0.000001 && Math.abs(a.y2-b.y1) < 0.000001)  ||
             (Math.abs(a.x1-b.x2) < 0.000001 && Math.abs(a.y1-b.y2) < 0.000001) ||
             (Math.abs(a.x2-b.x2) < 0.000001 && Math.abs(a.y2-b.y2) < 0.000001)) {
          }
          else {
            // Only a result of 1 splits the lines, at the point written to ap.
            result = GeometryUtil.segmentIntersection(a.x1,a.y1,a.x2,a.y2,b.x1,b.y1,b.x2,b.y2,ap,bp);
            if(result == 1) {
              Line2D.Double a1 = new Line2D.Double(a.x1,a.y1,ap.x,ap.y);
              Line2D.Double a2 = new Line2D.Double(a.x2,a.y2,ap.x,ap.y);
              // Each line is split only if both pieces are longer than 0.000001, so a crossing at
              // an end leaves it whole. The first piece replaces the line in place and the second,
              // running from the far end to the crossing, is appended so later passes test it too.
              boolean splitA = GeometryUtil.lineLength(a1) > 0.000001 && GeometryUtil.lineLength(a2) > 0.000001;
              if(splitA) {
                lines.setElementAt(a1,i);
                lines.add(a2);
                // After a split, i is decremented and the inner loop broken, so the shortened line
                // at i is checked again against all later lines.
                i--;
              }
              Line2D.Double b1 = new Line2D.Double(b.x1,b.y1,ap.x,ap.y);
              Line2D.Double b2 = new Line2D.Double(b.x2,b.y2,ap.x,ap.y);
              if(GeometryUtil.lineLength(b1) > 0.000001 && GeometryUtil.lineLength(b2) > 0.000001) {
                lines.setElementAt(b1,j);
                lines.add(b2);
              }
              if(splitA) break;
            }
          }
        }
      }
    }
  }

  /**
   * Drops the newest line if any earlier line has the same ends within 0.000001, in either
   * direction; at most one line is removed.
   */
  void removeDuplicateLastLine() {
    if(lines.size() > 1) {
      Line2D.Double lastLine = (Line2D.Double)lines.get(lines.size()-1);
      for(int i = 0;i < lines.size()-1;i++) {
        Line2D.Double testLine = (Line2D.Double)lines.get(i);
        if(Math.abs(testLine.x1-lastLine.x1) < 0.000001 && Math.abs(testLine.y1-lastLine.y1) < 0.000001 &&
           Math.abs(testLine.x2-lastLine.x2) < 0.000001 && Math.abs(testLine.y2-lastLine.y2) < 0.000001) {
          lines.removeElementAt(lines.size()-1);
          break;
        }
        if(Math.abs(testLine.x1-lastLine.x2) < 0.000001 && Math.abs(testLine.y1-lastLine.y2) < 0.000001 &&
           Math.abs(testLine.x2-lastLine.x1) < 0.000001 && Math.abs(testLine.y2-lastLine.y1) < 0.000001) {
          lines.removeElementAt(lines.size()-1);
          break;
        }
        if(Math.abs(testLine.x2-lastLine.x1) < 0.000001 && Math.abs(testLine.y2-lastLine.y1) < 0.000001 &&
           Math.abs(testLine.x1-lastLine.x2) < 0.000001 && Math.abs(testLine.y1-lastLine.y2) < 0.000001) {
          lines.removeElementAt(lines.size()-1);
          break;
        }
        if(Math.abs(testLine.x2-lastLine.x2) < 0.000001 && Math.abs(testLine.y2-lastLine.y2) < 0.000001 &&
           Math.abs(testLine.x1-lastLine.x1) < 0.000001 && Math.abs(testLine.y1-lastLine.y1) < 0.000001) {
          lines.removeElementAt(lines.size()-1);
          break;
        }
      }
    }
  }

// clip the lines to the triangle
  public void clipLines() {
    // Only x and y of the vertices are used, so clipping is in the x-y plane; lines for which
    // clipLine returns null are dropped, and lines is replaced by a new Vector.
    Line2D.Double newLine = null;
    if(lines.size() > 0) {
      Vector newLines = new Vector();
      for(int i = 0;i < lines.size();i++) {
        Line2D.Double temp = (Line2D.Double)lines.get(i);
        newLine = GeometryUtil.clipLine(coordA[0],coordA[1],coordB[0],coordB[1],coordC[0],coordC[1],temp);
        if(newLine != null) {
          newLines.add(newLine);
        }
      }
      lines = newLines;
    }
  }

  /**
   * The getters return the live Vectors, so a caller's changes alter this slicer's state.
   */
  public Vector getSegments() {
    return segments;
  }

  public Vector getLines() {
    return lines;
  }

  public Vector getTriangleIndices() {
    return triangleIndices;
  }

  public int getLineCount() {
    return lines.size();
  }

  /**
   * Returns a flat Vector in which every three entries form a triangle; with no points it returns
   * just the three vertices. Otherwise points are deduplicated by identity, not coordinates, then
   * each one lying on a side is moved from points into that side's list, the first matching side
   * in the order ab, bc, ca taking it; points on no side stay in points.
   */
  public Vector buildOutline() {
    Line2D.Double testLine = new Line2D.Double();
    if(points.size() > 0) {
      if(points.size() > 1) {
        for(int i = 0;i < points.size()-1;i++) {
          for(int j = i+1;j < points.size();j++) {
            if(points.get(i) == points.get(j)) {
              points.removeElementAt(j);
              j--;
            }
          }
        }
      }

      Vector vba = new Vector(); // the points on side ab
      Vector vbb = new Vector();
      Vector vbc = new Vector();
      Point3d tp;
// find points that are on side ab
      testLine.x1 = vertexA.x;
      testLine.y1 = vertexA.y;
      testLine.x2 = vertexB.x;
      testLine.y2 = vertexB.y;
      for(int i = 0;i < points.size();i++) {
        tp = (Point3d)points.get(i);
        if(GeometryUtil.isOnSegment(vertexA,vertexB,tp)) {
          vba.add(tp);
          points.removeElementAt(i);
          i--;
        }
      }
// find points that are on side bc
      if(points.size() > 0) {
        testLine.x1 = vertexB.x;
        testLine.y1 = vertexB.y;
        testLine.x2 = vertexC.x;
        testLine.y2 = vertexC.y;
        for(int i = 0;i < points.size();i++) {
          tp = (Point3d)points.get(i);
          if(GeometryUtil.isOnSegment(vertexB,vertexC,tp)) {
            vbb.add(tp);
            points.removeElementAt(i);
            i--;
          }
        }
      }
// find points that are on side ca
      if(points.size() > 0) {
        testLine.x1 = vertexC.x;
        testLine.y1 = vertexC.y;
        testLine.x2 = vertexA.x;
        testLine.y2 = vertexA.y;
        for(int i = 0;i < points.size();i++) {
          tp = (Point3d)points.get(i);
          if(GeometryUtil.isOnSegment(vertexC,vertexA,tp)) {
            vbc.add(tp);
            points.removeElementAt(i);
            i--;
          }
        }
      }
// centroid
      Point3d centroid = new Point3d((vertexA.x+vertexB.x+vertexC.x)/3.0,(vertexA.y+vertexB.y+vertexC.y)/3.0,(vertexA.z+vertexB.z+vertexC.z)/3.0);
// sort the points
      vba.insertElementAt(vertexA,0);
      vba.add(vertexB);
      sortByDistance(vba);
      vbb.insertElementAt(vertexB,0);
      vbb.add(vertexC);
      sortByDistance(vbb);
      vbc.insertElementAt(vertexC,0);
      vbc.add(vertexA);
      sortByDistance(vbc);
// 3 zones between the points and the centroid
      Vector boundary = new Vector();
      // Each consecutive pair on a side forms a triangle with the centroid, skipped when the
      // centroid lies on that pair's segment; with no side points this gives A-B, B-C and C-A each
      // joined to the centroid.
      for(int i = 0;i < vba.size()-1;i++) {
        if(!GeometryUtil.isOnSegment(((Point3d)vba.get(i)),((Point3d)vba.get(i+1)),centroid)) {
          boundary.add(vba.get(i));
          boundary.add(vba.get(i+1));
          boundary.add(centroid);
        }
      }
      for(int i = 0;i < vbb.size()-1;i++) {
        if(!GeometryUtil.isOnSegment(((Point3d)vbb.get(i)),((Point3d)vbb.get(i+1)),centroid)) {
          boundary.add(vbb.get(i));
          boundary.add(vbb.get(i+1));
          boundary.add(centroid);
        }
      }
      for(int i = 0;i < vbc.size()-1;i++) {
        if(!GeometryUtil.isOnSegment(((Point3d)vbc.get(i)),((Point3d)vbc.get(i+1)),centroid)) {
          boundary.add(vbc.get(i));
          boundary.add(vbc.get(i+1));
          boundary.add(centroid);
        }
      }
      return boundary;
    }
// add the triangle vertices to the outline
    Vector triangle = new Vector();
    triangle.add(vertexA);
    triangle.add(vertexB);
    triangle.add(vertexC);
    return triangle;
  }

  public Vector getPoints() {
    return points;
  }

  public int getTriangleCount() {
    return triangleIndices.size();
  }

  /**
   * setLines and setTriangleIndices keep the given Vector itself, so it is shared with the caller.
   */
  public void setLines(Vector newLines) {
    lines = newLines;
  }

  public void setTriangleIndices(Vector indices) {
    triangleIndices = indices;
  }

  /**
   * Distances are measured in x and y only, from the first element, which must exist; the Vector
   * is emptied and refilled in ascending distance order, so the reference point, at distance 0,
   * comes first unless another point ties with it.
   */
  public void sortByDistance(Vector vertices) {
// construct wrapper for Point3d containing distance
    DistanceEntry de;
    DistanceEntry [] dArray = new DistanceEntry[vertices.size()];
    Point3d v1 = (Point3d)vertices.get(0);
    Point3d v2;
    double distance = 0;
    for(int i = 0;i < dArray.length;i++) {
      v2 = (Point3d)vertices.get(i);
      distance = Math.sqrt((v1.x-v2.x)*(v1.x-v2.x)+(v1.y-v2.y)*(v1.y-v2.y));
      de = new DistanceEntry(v2,distance);
      dArray[i] = de;
    }
    Sorter s = new Sorter();
// sort array in place of the distance entries
    s.sort(dArray,new DistanceComparator(),false);
    vertices.removeAllElements();
// now get the sorted vertices in dArray and put them back in vertices
    for(int i = 0;i < dArray.length;i++) {
      vertices.add(dArray[i].point);
    }
  }

  @Override
  public String toString() {
    return new String(vertexA.toString()+"  "+vertexB.toString()+"  "+vertexC.toString()+" "+triangleIndex+" number of Lines ="+lines.size());
  }

}
