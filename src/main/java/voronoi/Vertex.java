package voronoi;

/**
 * A vertex of the planar subdivision used to build Voronoi diagrams.
 */

class Vertex  {

  /**
   * Set for the three frame vertices in initBounds; hasFiniteEndpoints rejects edges that touch
   * them.
   */
  boolean infinite = false;

  double xCoord;

  double yCoord;

  double zCoord;

  /**
   * Creates a new vertex with the given coordinates
   *
   * @param x the x-coordinate of the new vertex
   * @param y the y-coordinate of the new vertex
   * @param z the z-coordinate of the new vertex
   */
  public Vertex(double x, double y, double z) {
    this.xCoord = x;
    this.yCoord = y;
    this.zCoord = z;
  }

  /**
   * Compute the orientation of a triangle defined by the three points p1, p2 and p3.
   * @return a double which is less than 0 if the triangle is clockwise, greater than 0 if it is counterclockwise and 0 if a, b, and c are collinear.
   */
  double orientation(Vertex p1, Vertex p2, Vertex p3) {

    // This is the cross product of p2 - p1 and p3 - p1, twice the signed area. For p1 = (0,0), p2
    // = (1,0), p3 = (0,1) it gives 1*1 - 0*0 = 1, so counterclockwise.
    return (p2.xCoord - p1.xCoord) *
        (p3.yCoord - p1.yCoord) -
        (p3.xCoord - p1.xCoord) *
        (p2.yCoord - p1.yCoord);

  }

  /**
   * Same determinant as orientation, computed from the edge differences
   * p2 - p1 and p3 - p1.
   */
  double orientationSigned(Vertex p1, Vertex p2, Vertex p3) {

    double m11 = p2.xCoord - p1.xCoord;
    double m12 = p2.yCoord - p1.yCoord;

    double m21 = p3.xCoord - p1.xCoord;
    double m22 = p3.yCoord - p1.yCoord;

    // This expands to the same value as orientation, term for term.
    return m11 * m22 - m12 * m21;
  }

  /**
   * Returns true if this vertex is closer to the circumcenter of the triangle
   * triangle_a, triangle_b, triangle_c than triangle_a is, that is, if it lies
   * inside the circumcircle. Returns false for the triangle's own vertices
   * and for collinear triangles.
   */
  public boolean isInsideCircumcircle(Vertex triangle_a, Vertex triangle_b,
                                      Vertex triangle_c) {

    // This compares identity, not coordinates, so a separate Vertex at a corner's position is not
    // caught here.
    if ( (this == triangle_a) || (this == triangle_b) || (this == triangle_c)) {
      return false;
    }

    double det = orientationSigned(triangle_a, triangle_b, triangle_c);

    // det divides both circumcenter coordinates, so this check also prevents a division by zero.
    if (det == 0.0) {
      // collinear points have no circumcircle
      return false;
    }

    // circumcenter (x, y) of the triangle

    double a2 = triangle_a.xCoord * triangle_a.xCoord +
        triangle_a.yCoord * triangle_a.yCoord;
    double b2 = triangle_b.xCoord * triangle_b.xCoord +
        triangle_b.yCoord * triangle_b.yCoord;
    double c2 = triangle_c.xCoord * triangle_c.xCoord +
        triangle_c.yCoord * triangle_c.yCoord;

    // For a = (0,0), b = (2,0), c = (0,2): det = 4, a2 = 0, b2 = c2 = 4, so x = 8 / 8 = 1 and y =
    // 8 / 8 = 1.
    double x = (a2 * (triangle_b.yCoord - triangle_c.yCoord) +
                b2 * (triangle_c.yCoord - triangle_a.yCoord) +
                c2 * (triangle_a.yCoord - triangle_b.yCoord)) / (2 * det);

    double y = (a2 * (triangle_c.xCoord - triangle_b.xCoord) +
                b2 * (triangle_a.xCoord - triangle_c.xCoord) +
                c2 * (triangle_b.xCoord - triangle_a.xCoord)) / (2 * det);

    /** compare distances between a and circumcircle center
     *  with those from the point and circumcircle center
     */

    if ( ( (triangle_a.xCoord - x) * (triangle_a.xCoord - x) +
          (triangle_a.yCoord - y) * (triangle_a.yCoord - y)) >
        ( (this.xCoord - x) * (this.xCoord - x) + (this.yCoord - y) * (this.yCoord - y))) {
      // The test is strict, so a point exactly on the circle yields false.
      return true;
    } else {
      return false;
    }
  }

  public boolean isCollinearWith(QuadEdge e) {
    // The tolerance is absolute, but the orientation value grows with the square of the
    // coordinates, so the result depends on scale.
    if (Math.abs(orientation(this, e.getOrigin(), e.destination())) < 1e-6) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isLeftOf(QuadEdge e) {
    // The test is strict, so a point on the edge's line is not left of it.
    if (orientation(this, e.getOrigin(), e.destination()) > 0.0) {
      return true;
    } else {
      return false;
    }
  }
}
