package contour;

import app.ui2.BoundingBox;
import geometry.GeometryUtil;
import app.ui2.PolygonSet;
import app.ui2.TriangleSlicer;
import app.ui2.WorldInfo;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.lang.reflect.Array;
import java.util.Vector;
import app.math.Point3d;
import app.math.Point3d2i;
import app.math.Vector3f;
import app.render.VertexBatch;
import sort.Sorter;

// Manages a collection of triangles, stored as three corner points per triangle.
// Sorts the vertices, merges equal ones and computes a unique index for each vertex.
// After the indexes are created, it sets up a neighbor list and collects the outer edges.
// Computes the bounds of the data set.
public final class TriangleMesh {
    // Private data members
    private Vector contours = null;
    private boolean dirty = false; // When set, backward triangles get their winding flipped.
    private static boolean debug = false;
    private Point2D.Double scratchPoint = new Point2D.Double();
    private double[] heights = null;
    private int [] neighbors = null;
    private int faceCountHint = 0;
    int[] regionIds = null; // One entry per triangle, kept in step when triangles are removed.
    Vector contourLines= new Vector();
    /**
     * Starts inverted, each minimum above its maximum, as the empty box.
     */
    private BoundingBox bounds = new BoundingBox(9.999999944957273E32, 9.999999944957273E32, 9.999999944957273E32,
            -9.999999944957273E32, -9.999999944957273E32, -9.999999944957273E32);
    private Vector3f[]  facets = null;
    private boolean[] edgeFlags = null;
    private Vector clipPolygon = null;
    public PolygonSet clipArea = null;

    private Integer[]coordinateIds = null;
    private Point3d[] vertices = null; // Unique vertices after merging equal points.
    private int[] groupStarts = null;
    int[] componentLabels = null; // Marks triangles that are replaced by split triangles.
    private Point3d[] baseTriangles;
    private String label = "";
    private int[] faceIndex = null;
    private boolean interpolateGrid(float[] returnData, float []gridX, float[]gridY, double originX, double originY){

        boolean changed = false;
        Point2D.Double p = new Point2D.Double();
        int gridXLength = Array.getLength( gridX);
        int gridYLength = Array.getLength( gridY);
        Line2D.Float l1 = new Line2D.Float();
        Line2D.Float l2 = new Line2D.Float();
        Line2D.Float l3 = new Line2D.Float();
        Point3d p1 = new Point3d();
        Point3d p2 = new Point3d();
        Point3d p3 = new Point3d();
        double [] coeff = new double[3];
        // faceCountHint counts corners, so the step of three visits one triangle per pass.
        for(int nTriangle = 0; nTriangle < faceCountHint; nTriangle += 3){
          // copy the triangle corners
          p1.x = baseTriangles[nTriangle].x;
          p1.y = baseTriangles[nTriangle].y;
          p1.z =  baseTriangles[nTriangle].z;

          p2.x = baseTriangles[nTriangle+1].x;
          p2.y = baseTriangles[nTriangle+1].y;
          p2.z = baseTriangles[nTriangle+1].z;

          p3.x = baseTriangles[nTriangle+2].x;
          p3.y = baseTriangles[nTriangle+2].y;
          p3.z = baseTriangles[nTriangle+2].z;
          planeCoefficients(p1, p2, p3, coeff);

          l1.setLine( p1.x,  p1.y, p2.x,  p2.y);
          l2.setLine( p2.x,  p2.y, p3.x,  p3.y);
          l3.setLine( p3.x,  p3.y, p1.x,  p1.y);

          double minX = p1.x;
          if( p2.x < minX) {
            minX = p2.x;
          }
          if( p3.x < minX) {
            minX = p3.x;
          }

          double maxX = p1.x;
          if( p2.x > maxX) {
            maxX = p2.x;
          }
          if( p3.x > maxX) {
            maxX = p3.x;
          }

          double minY = p1.y;
          if( p2.y < minY) {
            minY = p2.y;
          }
          if( p3.y < minY) {
            minY = p3.y;
          }

          double maxY = p1.y;
          if( p2.y > maxY) {
            maxY = p2.y;
          }
          if( p3.y > maxY) {
            maxY = p3.y;
          }

// The value inside the triangle is relX * coeff[0] + relY * coeff[1] + coeff[2];
// each grid cell keeps the lowest value found.
          for(int row = 0; row < gridYLength; ++row) {
            // Breaking here assumes gridY is ascending, so later rows lie beyond the triangle.
            p.y = originY +  gridY[row];
            if( p.y > maxY) {
              break;
            }
            if( p.y >= minY) {
              double relY = p.y - p1.y;
              // Likewise gridX must be ascending for the break and skip below.
              for(int o = 0; o < gridXLength; ++o) {
                p.x = originX + gridX[o];
                if( p.x > maxX) {
                  break;
                }
                if( p.x < minX) {
                  continue;
                }
                double relX = p.x - p1.x;
                if((p1.x == relX) && (p1.y == relY)){
                  // Cells keep the minimum, so a cell is only written if it starts above the
                  // triangle's value. Cell (row, o) sits at row*gridXLength+o, e.g. row 2, column
                  // 1 of a 4-wide grid is 9.
                  if(returnData[row*gridXLength+o] > p1.z) {
                    returnData[row*gridXLength+o] = (float)p1.z;
                  }
                  continue;
                }

                if((p2.x == relX) && (p2.y == relY)){
                  if(returnData[row*gridXLength+o] > p2.z) {
                    returnData[row*gridXLength+o] = (float)p2.z;
                  }
                  continue;
                }

                if((p3.x == relX) && (p3.y == relY)){
                  if(returnData[row*gridXLength+o] > p3.z) {
                    returnData[row*gridXLength+o] = (float)p3.z;
                  }
                  continue;
                }

                if( !GeometryUtil.pointInTriangle(p1.x, p1.y, p2.x, p2.y,
                    p3.x, p3.y, p.x, p.y )) {
                  continue;
                }
                float returnValue = (float)(relX * coeff[0] + relY * coeff[1] + coeff[2]);
                if(returnData[row*gridXLength+o] > returnValue) {
                  returnData[row*gridXLength+o] = returnValue;
                }
              }
            }
            if(p.x < 1e33) {
              changed = true;
            }
          }
        }      return changed;

  }
  /**
   * index counts triangles; its corners sit at index*3 to index*3+2, e.g. triangle 5 uses 15, 16
   * and 17.
   */
  public void getTriangle( int index, Point3d p){
    interpolateVertexZ( baseTriangles[index*3], baseTriangles[index*3+1], baseTriangles[index*3+2],p);
  }

  public final void setData(GridData data){
    setGridPoints(data.getRawValues(), data.getXCoords(), data.getYCoords(), data.getOriginX(), data.getOriginY());
  }
  public final void setDataIndexed(GridData data){
    // Lowers cells of the raw value array in place; the changed flag is not passed on.
    interpolateGrid( data.getRawValues(), data.getXCoords(), data.getYCoords(), data.getOriginX(), data.getOriginY());
  }
  /**
   * Merges equal corners of points into unique vertices and writes each corner's vertex index into
   * faceIndex, which needs one slot per corner.
   */
  private void sortAndGroup(Point3d[] points, int [] faceIndex) {
    int size = points.length;
    contourLines = new Vector();

    coordinateIds = new Integer[size];
    for(int j=0;j<size;j++){
      coordinateIds[j] = new Integer(j);
    }
long start = System.currentTimeMillis();
    Sorter shell = new Sorter();
    shell.sort( coordinateIds, new NodeComparator(this, points), false);
if(debug) System.out.println("Sortierung berechnet in :"+(System.currentTimeMillis()-start));
start = System.currentTimeMillis();
    int newEntry = 0;
    Vector data = new Vector();
    for(int k = 0;k<size;){
      int first = k;
      data.add(points[coordinateIds[k]]);
      faceIndex[coordinateIds[k]] = newEntry;
      // A lone last point ends the loop before newEntry rises; vertices is sized from data, so the
      // count stays right.
      if(++k == size) {
        break;
      }
      // Equal points following the first one share its entry.
      while(isOrdered(first, k, coordinateIds, points)){
        faceIndex[coordinateIds[k]] = newEntry;
        // Every corner in a group is replaced by the group's first point, so points and vertices
        // then hold the very same Point3d object for one merged vertex.
        points[coordinateIds[k]] = (Point3d)data.get(newEntry);
        if(++k == size) {
          break;
        }
      }
      ++newEntry;
    }
    vertices = new Point3d[ data.size()];
    for(int k=0;k<data.size();k++){
      vertices[k] = (Point3d) data.get(k);
    }
    data = null;
    int currentEntrie = 0;
    groupStarts = new int[vertices.length];
    currentEntrie = 0;
    groupStarts[0] = 0;
    for(int j =0;j<coordinateIds.length;j++){
      // New indexes rise by one per group along the sorted order, so each change marks a group
      // start; sorted indexes 0,0,1,1,1,2 give groupStarts {0, 2, 5}.
      if( faceIndex[coordinateIds[j]] != currentEntrie){
        currentEntrie++;
        groupStarts[currentEntrie] = j;
      }
    }
    if(debug) System.out.println("Indexliste berechnet in :"+(System.currentTimeMillis()-start));

    computeAngles(coordinateIds);

    computeGroups();
// Collect the outside edges. Closed ones become polygons, open ones are connected afterwards.
    this.faceIndex = new int[ faceIndex.length/3];
    Vector surfacePolygon = new Vector();
    this.clipPolygon = new Vector();
// Start an edge at every vertex that has no neighbor yet.
    for(int j = 0; j< coordinateIds.length; ++j){
      int id = coordinateIds[j];
      // As the cleanup below shows, -2 marks a vertex already taken by an edge and -1 one with no
      // neighbor, so each edge is started only once.
      if( neighbors[id] != -1) {
        continue; // Skip.
      }
      Vector edge = new Vector();
      collectFan(edge, id);
      // A single point makes no edge and is dropped.
      if( edge.size() > 1){
        if( ( ((Point3d2i)edge.get(0)).x == ((Point3d2i)edge.get(edge.size()-1)).x) &&
            ( ((Point3d2i)edge.get(0)).y == ((Point3d2i)edge.get(edge.size()-1)).y) &&
            ( ((Point3d2i)edge.get(0)).z == ((Point3d2i)edge.get(edge.size()-1)).z) ) {
          clipPolygon.add(edge);
        } else {
          contourLines.add(edge); // These are open contours lines along the edge.
        }
      }
    }
    if( contourLines.size() > 0) {
      Vector connected = new Vector();
      // Joined open lines are added to clipPolygon alongside the rings found directly.
      connectOpenRings(contourLines, connected);
      if( connected.size() > 0) {
        for( int i = 0; i < connected.size(); ++i) {
          clipPolygon.add( connected.get(i));
        }
      }
    }

    // Copy the rings, so the polygon set does not share them with clipPolygon.
    Vector rings = new Vector();
    for( int i = 0; i < clipPolygon.size(); ++i) {
      Vector old = (Vector)clipPolygon.get( i);
      Vector ring = new Vector();
      rings.add( ring);
      for( int o = 0; o < old.size(); ++o) {
        ring.add( old.get( o));
      }
    }
    clipArea = new PolygonSet( rings);
// Clean out any visited marks.
    for( int i = 0; i < neighbors.length; ++i) {
      if( neighbors[i] == -2) {
        neighbors[i] = -1;
      }
    }
  }
  public final void setLabel( String s) {
    label = new String(s);
  }
  /**
   * Keeps the caller's array, one entry per triangle; setTrianglesFiltered replaces it with a new
   * array when it removes triangles.
   */
  public void setSourceIndices( int [] triangleParents) {
    this.regionIds = triangleParents;
  }
  public void setIncludeFlags( boolean[] flags) {
    this.edgeFlags = flags;
  }
  /**
   * Adds a new texture set with one x, y pair per corner and returns the set's id.
   */
  public int writeVertices( WorldInfo world, VertexBatch dest) {
     Point2D.Float texCoords = new Point2D.Float();
     int arrary = dest.addTexSet();
     for( int i = 0; i < baseTriangles.length; ++i) {
         toGridCoords( world, baseTriangles[i], texCoords);
         dest.addTexCoord( texCoords.x, arrary);
         dest.addTexCoord( texCoords.y, arrary);
     }
     dest.rewindTexCoords();
     return arrary;
   }

  /**
   * A null array leaves everything unchanged. The copy holds the same Point3d objects as data, so
   * flipping the winding reorders only the copy. faceCountHint is the corner count.
   */
  public final void setTrianglesFiltered(Point3d[] data) {
    if(data != null){
      facets = null;
      baseTriangles = new Point3d[data.length];
      for(int j=0;j<baseTriangles.length;j++){
        baseTriangles[j]= data[j];
      }
      faceCountHint = baseTriangles.length;
      if(debug) System.out.println("Start with "+faceCountHint);

// Check if the triangles are sane and remove the degenerate ones.
      int deleted = 0;
      if(dirty){ // if set, flip the winding of backward triangles
        for(int j=0;j<faceCountHint;j+=3){
          if(!GeometryUtil.forwardTriangle(baseTriangles[j],baseTriangles[j+1],baseTriangles[j+2])){
            Point3d help = baseTriangles[j];
            baseTriangles[j] = baseTriangles[j+2];
            baseTriangles[j+2] = help;
          }
        }
      }
      int []deletedTriangles = new int[faceCountHint];
      double eps = 0.000001;
      // A triangle is dropped when any two corners lie within eps in x, y and z; corners that are
      // distinct but collinear are kept. The mark sits at the first corner's index, so
      // deletedTriangles is only read at multiples of three.
      for(int j=0;j<faceCountHint;j+=3){
        if(Math.abs(baseTriangles[j].x-baseTriangles[j+1].x) < eps){
            if(Math.abs(baseTriangles[j].y-baseTriangles[j+1].y) < eps){
                if(Math.abs(baseTriangles[j].z-baseTriangles[j+1].z) < eps){
                  deletedTriangles[j]= -1;
                }
            }
        }
        if(deletedTriangles[j] == 0 ){
          if(Math.abs(baseTriangles[j].x-baseTriangles[j+2].x) < eps){
            if(Math.abs(baseTriangles[j].y-baseTriangles[j+2].y) < eps){
                if(Math.abs(baseTriangles[j].z-baseTriangles[j+2].z) < eps){
                  deletedTriangles[j]= -1;
                }
            }
          }
        }
        if(deletedTriangles[j] == 0 ){
          if(Math.abs(baseTriangles[j+1].x-baseTriangles[j+2].x) < eps){
            if(Math.abs(baseTriangles[j+1].y-baseTriangles[j+2].y) < eps){
                if(Math.abs(baseTriangles[j+1].z-baseTriangles[j+2].z) < eps){
                  deletedTriangles[j]= -1;
                }
            }
          }
        }
        if(deletedTriangles[j]!=0) {
          ++deleted;
        }
        if(debug && deletedTriangles[j] == -1) {
          System.out.println("deleted triangle :"+baseTriangles[j]+ " "+baseTriangles[j+1]+ baseTriangles[j+2]);
        }
      }
      if( deleted != 0){
        if(debug) System.out.println(" Tris deleted "+deleted+" from "+baseTriangles.length/3);
        // deleted counts triangles, so three corners go per deletion: 12 corners with one
        // degenerate triangle give 9.
        Point3d[] newBase = new Point3d[baseTriangles.length - (3*deleted)];
        int newStart = 0;
        int sourceTriangles[] = null;
        if( regionIds != null) {
          sourceTriangles = new int[newBase.length/3];
        }
        for( int j = 0; j < baseTriangles.length; j += 3){
          if( deletedTriangles[j] == 0) {
            if( sourceTriangles != null) {
              sourceTriangles[ newStart/3] = regionIds[ j/3];
            }
            newBase[newStart++]= baseTriangles[j];
            newBase[newStart++]= baseTriangles[j+1];
            newBase[newStart++]= baseTriangles[j+2];
          }
        }
        // regionIds is compacted in step with baseTriangles; if it was null it stays null.
        regionIds = sourceTriangles;
        baseTriangles = newBase;
        if( baseTriangles.length > 2) {
          allocate( baseTriangles);
        }

      } else {
        if( baseTriangles.length > 2){
          allocate(baseTriangles);
        }
      }
      // With no triangle left, bounds keeps its previous value.
      if( baseTriangles.length > 2) {
        bounds = computeBounds( baseTriangles);
      }
    }
  }
  public final void setTrianglesIndexed(Point3d[] data, int[] sourceTriangles) {
    // regionIds is set first so the filtering below removes its entries in step with the deleted
    // triangles.
    this.regionIds = sourceTriangles;
    setTrianglesFiltered( data);
  }
  public void clearCache() {
    cache = null;
  }
  /**
   * Triangles named by a slicer are replaced by the split output; the result lists split triangles
   * first, then untouched ones in their old order. Returns null when points is empty or the corner
   * count is unchanged.
   */
  public final Point3d[] splitTriangles( Vector points) {
    // mark the triangles that are split, they are replaced by the split result
    clearFlags();
    for(int i = 0; i< points.size(); ++i){
      TriangleSlicer slicer = (TriangleSlicer) points.get( i);
      componentLabels[slicer.triangleIndex] = 1;
    }
    int [] count = new int[1];
    Vector clippedTriangles = GeometryUtil.splitAndCount( points, count);
    if(debug) System.out.println("splited triangles ="+count[0]);
    if(debug) System.out.println("Triangles to split finishes "+clippedTriangles.size()/3);
    Vector splited = new Vector();
    if( points.size() > 0) {
      for(int nTri = 0; nTri < clippedTriangles.size(); ++nTri){
        splited.add(clippedTriangles.get(nTri));
      }

      for(int i = 0; i < baseTriangles.length; i += 3){
        if( componentLabels[i/3] != 0) {
          continue;
        }
        splited.add(baseTriangles[i]);
        splited.add(baseTriangles[i + 1]);
        splited.add(baseTriangles[i + 2]);
      }
      Point3d[] result = new Point3d[splited.size()];
      for(int i = 0; i < result.length; i++){
        result[i] = (Point3d)splited.get(i);
      }
      // Only the corner count is compared, so a split that keeps the count is also reported as no
      // change.
      if( result.length == baseTriangles.length) {
        return null; // Nothing changed.
      }
    return result;
    }
    return null;
  }

  /**
   * Same assembly as splitTriangles, from the triangles collected for the areas; triangles with a
   * nonzero componentLabels entry are left out. Returns null when nothing is collected or the
   * corner count is unchanged.
   */
  public final Point3d[] splitTrianglesBy( Vector areas) {
    clearFlags();
    // collect the triangles touched by the areas and split them
    Vector clippedTriangles = collectTriangles( areas, null);
    if(debug) System.out.println("Triangles to split ="+clippedTriangles.size());
    int [] count = new int[1];
    Vector splited = GeometryUtil.splitAndCount( clippedTriangles, count);
    if(debug) System.out.println("splited triangles ="+count[0]);
    if(debug) System.out.println("Triangles to split finishes "+splited.size()/3);
    Vector points = new Vector();
    if( clippedTriangles.size() > 0) {
      for(int nTri = 0; nTri < splited.size(); ++nTri){
        points.add(splited.get(nTri));
      }

      for(int i = 0; i < baseTriangles.length; i += 3){
        if( componentLabels[i/3] != 0) {
          continue;
        }
        points.add(baseTriangles[i]);
        points.add(baseTriangles[i + 1]);
        points.add(baseTriangles[i + 2]);
      }
      Point3d[] result = new Point3d[points.size()];
      for(int i = 0; i < result.length; i++){
        result[i] = (Point3d)points.get(i);
      }
      if( result.length == baseTriangles.length) {
        return null; // Nothing changed.
      }
    return result;
    }
    return null;
  }


  double[] cache = null;
}
