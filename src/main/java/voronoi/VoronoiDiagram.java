package voronoi;

import app.math.Point3d;

/**
 * Computes a Voronoi diagram and its Delaunay triangulation for a set of
 * sites, using a quad edge subdivision.
 */
public class VoronoiDiagram
{
  /**
   * The min. acceptable angle
   */
  private float minAngle = 0f;

  /**
   * The quadedge data structure.
   */
  private QuadEdgeSubdivision subdivision = null;


  /**
   * These sentinels are replaced by the first site. An empty vector leaves them in place, so
   * initBounds receives minima greater than maxima.
   */
  private double maxX = -1.e33, minX = 1.e33, maxY = -1.e33, minY = 1.e33;

  /**
   * Constructs an empty diagram.
   */
  public VoronoiDiagram()
  {

    this.subdivision = new QuadEdgeSubdivision();
  }

  /**
   * Computes the bounding box of the sites.
   */
  private void computeBounds(java.util.Vector sites)
  {

    this.maxX = -1.e33;
    this.maxY = -1.e33;
    this.minX = 1.e33;
    this.minY = 1.e33;


    for (int i = 0; i < sites.size(); i ++ ) {

      Point3d curSite = (Point3d) sites.get(i);

      if (curSite.x > maxX)
        maxX = curSite.x;
      if (curSite.x < minX)
        minX = curSite.x;
      if (curSite.y > maxY)
        maxY = curSite.y;
      if (curSite.y < minY)
        minY = curSite.y;
    }

  }

  /**
   * Build the Quad Edge Data Structure.
   */
  public void buildDiagram(java.util.Vector sites)
  {

    computeBounds(sites);

    // A fresh subdivision each time, so an earlier build is discarded.
    this.subdivision =
        new QuadEdgeSubdivision();
    this.subdivision.initBounds(minX, minY, maxX, maxY);

    /* insert each site */
    int limit = sites.size() - 1;

    for (int i = 0; i <= limit; i ++ ) {

      Point3d curSite = (Point3d) sites.get(i);

      // Sites are shifted so the region starts at the origin. getTriangles and buildCells add minX
      // and minY back. z passes through unchanged.
      this.subdivision.insertSite(new Vertex(curSite.x - minX,
                                             curSite.y - minY,
                                             curSite.z));
    }

    this.subdivision.setMinAngle(minAngle);


    // Uses the angle set before this call. Changing it later takes effect only on the next build.
    if (this.minAngle != 0)
      this.subdivision.enforceMinAngle();

  }

  /**
   * Returns the triangle corners, three points per triangle.
   */
  public Point3d[] getTriangles()
  {

    // This nulls edge origins in the subdivision, so repeated calls, or getCells afterward, see
    // fewer triangles.
    Point3d[] results = this.subdivision.getTriangles();

    int limit = results.length;

    // points are relative to the minimum of the sites, shift them back.

    for (int i =0; i < limit; i ++ ) {
      Point3d curPoint = results[i];
      curPoint.x += minX;
      curPoint.y += minY;
    }

    return results;
  }


  /**
   * Returns the Voronoi cells; the first entry is the frame of the region.
   */
  public java.util.Vector getCells()
  {

    // The cells are already shifted back. The first entry is half the extent followed by the four
    // region corners.
    return subdivision.getCells();

  }


  /**
   * @param minAngle The minAngle to set.
   */
  public void setMinAngle(float minAngle)
  {
    this.minAngle = minAngle;
  }
}
