package voronoi;

import java.util.Vector;
import app.math.Point3d;

/**
 * A subdivision of a planar region into a connected set of edges.
 *
 */
class QuadEdgeSubdivision
   extends EdgeList {

  private boolean debug = false;

  private float minAngle = 0f;

  /**
   * sites and cells are parallel: cells.get(k) holds the site sites.get(k) followed by pairs of
   * segment endpoints.
   */
  private java.util.Vector sites = new java.util.Vector();
  private java.util.Vector cells = new java.util.Vector();

  private double xMax = -1.e8, xMin = 1.e8, yMax = -1.e8, yMin = 1.e8;

  /**
   * Creates an empty subdivision; initBounds sets up the covered region.
   */
  public QuadEdgeSubdivision() {}

  /**
   * Clears the origin of edges whose triangle has an angle below the
   * minimum angle at one end of the edge, until nothing changes.
   */
  public void enforceMinAngle() {

    boolean didChange = true;
    // minAngle is given in degrees.
    float rad = (float) Math.toRadians(minAngle);

    while (didChange == true) {
      didChange = false;

      // Each edge fills four consecutive entries, the edge and its rotations, so stepping by four
      // visits each edge once.
      for (int i = 0; i < size(); i = i + 4) {

        QuadEdge cur = (QuadEdge) elementAt(i);

        if (cur.hasFiniteEndpoints()) {

          Vertex origin = cur.getOrigin();
          Vertex destination = cur.destination();
          Vertex third = null;

           if ( (cur.leftNext().hasFiniteEndpoints()) &&
            ( (cur.rNext().hasFiniteEndpoints() == false) ||
             (cur.rNext().rNext().hasFiniteEndpoints() == false))) {
            third = cur.leftNext().destination();
          }

          // When both tests hold, this assignment overrides the one above. Only triangles next to
          // a face that touches the frame are tested.
          if ( ( (cur.leftNext().hasFiniteEndpoints() == false) ||
                (cur.leftNext().leftNext().hasFiniteEndpoints() == false)) &&
             cur.rNext().hasFiniteEndpoints()) {
            third = cur.rNext().getOrigin();
          }

          if (third != null) {

            double cDist2 = ( (destination.xCoord - third.xCoord) *
                 (destination.xCoord - third.xCoord) +
                 (destination.yCoord - third.yCoord) * (destination.yCoord - third.yCoord));
            double aDist2 = ( (origin.xCoord - destination.xCoord) *
                 (origin.xCoord - destination.xCoord) +
                 (origin.yCoord - destination.yCoord) *
                 (origin.yCoord - destination.yCoord));

            double bDist2 = ( (origin.xCoord - third.xCoord) *
                 (origin.xCoord - third.xCoord) +
                 (origin.yCoord - third.yCoord) *
                 (origin.yCoord - third.yCoord));

            double cDist = Math.sqrt(cDist2);
            double aDist = Math.sqrt(aDist2);
            double bDist = Math.sqrt(bDist2);

            // This is the law of cosines. A zero length or a rounding overshoot past plus or minus
            // 1 gives NaN, which fails both comparisons and leaves the edge alone.
            double aAngle = Math.acos( (aDist2 + bDist2 - cDist2) /
                                      (2 * bDist * aDist));
            double cAngle = Math.acos( (aDist2 + cDist2 - bDist2) /
                                      (2 * aDist * cDist));

            if ( (aAngle < rad) || (cAngle < rad)) {
              cur.setOrigin(null);
              didChange = true;
              // Undoing the step revisits this index. Its origin is now null, so the scan moves
              // on. Each change removes one finite edge, so the outer loop ends.
              i = i - 4;
            }
          }
        }
      }
    }
  }

  /**
   * Adds an edge from the destination of e1 to the origin of e2.
   */
  public QuadEdge connect(QuadEdge e1, QuadEdge e2) {
    QuadEdge e = makeEdge();
    e.setOrigin(e1.destination());
    e.setDestination(e2.getOrigin());

    // The new edge joins the vertex ring at e1's destination and, through its reverse, the ring at
    // e2's origin.
    this.splice(e, e1.leftNext());
    this.splice(e.sym(), e2);
    return e;
  }

  /**
   * Deletes an edge and its rotations from the subdivision.
   */
  public void deleteEdge(QuadEdge e) {

    this.splice(e, e.oPrev());
    this.splice(e.sym(), e.sym().oPrev());

    // Removes the four entries of the edge, found by following rot. next is read before each
    // removal.
    for (int i = 0; i < 3; i++) {
      QuadEdge next = e.rotEdge();
      this.removeElement(e);
      e = next;
    }

    removeElement(e);
  }

  /**
   * Returns the corners of all finite triangles, three points per triangle.
   * Clears the origin of each visited edge.
   */
  public Point3d[] getTriangles() {

    Vector leftTriangles = new Vector();
    Vector rightTriangles = new Vector();

    for (int i = 0; i < size(); i = i + 4) {

      QuadEdge cur = (QuadEdge) elementAt(i);
      Vector curCell = new Vector();

      if (cur.hasFiniteEndpoints()) {

        Vertex origin = cur.getOrigin();
        Vertex destination = cur.destination();
        Vertex third = null;

        // Corner order: cur origin, third, cur destination. The right case below uses origin,
        // destination, third, so both sides get the same winding.
        if ( (cur.leftNext().hasFiniteEndpoints()) &&
            (cur.leftNext().leftNext().hasFiniteEndpoints())) {

          Vector curTriangle = new Vector();
          third = cur.leftNext().destination();
          curTriangle.add(origin);
          curTriangle.add(third);
          curTriangle.add(destination);
          leftTriangles.add(curTriangle);

        }

        if (cur.rNext().hasFiniteEndpoints() &&
            cur.rNext().rNext().hasFiniteEndpoints()) {

          Vector curTriangle = new Vector();
          third = cur.rNext().getOrigin();
          curTriangle.add(origin);
          curTriangle.add(destination);
          curTriangle.add(third);
          rightTriangles.add(curTriangle);
        }
        // Nulling the origin keeps a triangle from being collected again through this edge. A
        // second call, or buildCells afterward, treats these edges as not finite.
        cur.setOrigin(null);
      }
    }

    // Three points per triangle. For example, 2 left and 1 right triangles give 9 entries.
    Point3d[] results =
       new Point3d[ (leftTriangles.size() + rightTriangles.size()) * 3];

    int i = 0;

    for (int k = 0; k < leftTriangles.size(); k ++) {

      Vector curTriangle = (Vector) leftTriangles.get(k);

      Vertex a, b, c;

      a = (Vertex) curTriangle.get(0);
      b = (Vertex) curTriangle.get(1);
      c = (Vertex) curTriangle.get(2);

      Point3d tA = new Point3d(a.xCoord, a.yCoord, a.zCoord);
      Point3d tB = new Point3d(b.xCoord, b.yCoord, b.zCoord);
      Point3d tC = new Point3d(c.xCoord, c.yCoord, c.zCoord);

      results[i] = tA;
      results[i+1] = tB;
      results[i+2] = tC;

      i = i + 3;

      a = null; b = null; c = null;
    }

    if (rightTriangles.size() > 0) {
      for (int k = 0; k < rightTriangles.size(); k ++) {

        Vector curTriangle = (Vector) rightTriangles.get(k);

        Vertex a, b, c;

        a = (Vertex) curTriangle.get(0);
        b = (Vertex) curTriangle.get(1);
        c = (Vertex) curTriangle.get(2);

        Point3d tA = new Point3d(a.xCoord, a.yCoord, a.zCoord);
        Point3d tB = new Point3d(b.xCoord, b.yCoord, b.zCoord);
        Point3d tC = new Point3d(c.xCoord, c.yCoord, c.zCoord);
        //Fill the array with these points

        results[i] = tA;
        results[i+1] = tB;
        results[i+2] = tC;

        i = i + 3;

        a = null; b = null; c = null;
      }
    }

    return results;
  }

   Vector buildCells() {

    cells = new java.util.Vector();

    /**
     * Go through the quad edge structure and collect the Voronoi edges
     * around each site. Starts at 12 to skip the three frame edges.
     */
    for (int i = 12; i < size(); i = i + 4) {

      QuadEdge cur = (QuadEdge) elementAt(i);

      if (cur.hasFiniteEndpoints()) {

        // p1 and p2 are circumcenters of triangles that share cur. The segment between them is the
        // Voronoi edge separating site1 and site2.
        Vertex p1 = circumcenter(cur, cur.oNextEdge());
        Vertex p2 = circumcenter(cur, cur.oPrev());
        Vertex site1 = cur.getOrigin();
        Vertex site2 = cur.destination();

        // Vertex equality here is identity, as used by lastIndexOf.
        int siteIndex1 = sites.lastIndexOf(site1);
        int siteIndex2 = sites.lastIndexOf(site2);

        // circumcenter divides by a determinant that is zero for collinear corners, which produces
        // the NaN or infinite values filtered next.
        Point3d p1T = new Point3d(p1.xCoord, p1.yCoord, p1.zCoord);
        Point3d p2T = new Point3d(p2.xCoord, p2.yCoord, p2.zCoord);


        /**
         * Skip edges whose end points are NaN or infinite.
         */
        if ( (!Double.isNaN(p1T.x)) && (!Double.isNaN(p1T.y)) &&
            (p1T.x != Double.POSITIVE_INFINITY) &&
            (p1T.x != Double.NEGATIVE_INFINITY) &&
            (p1T.y != Double.POSITIVE_INFINITY) &&
            (p1T.y != Double.NEGATIVE_INFINITY) &&
            (!Double.isNaN(p2T.x)) && (!Double.isNaN(p2T.y)) &&
            (p2T.x != Double.POSITIVE_INFINITY) &&
            (p2T.x != Double.NEGATIVE_INFINITY) &&
            (p2T.y != Double.POSITIVE_INFINITY) &&
            (p2T.y != Double.NEGATIVE_INFINITY)) {

          if (siteIndex1 != -1) {
            java.util.Vector curCell = (java.util.Vector) cells.get(siteIndex1);
            // we're already in the Vector
            curCell.add(p1T);
            curCell.add(p2T);
          } else {
            java.util.Vector siteCell1 = new java.util.Vector();
            siteCell1.add(new Point3d(site1.xCoord, site1.yCoord, site1.zCoord));
            siteCell1.add(p1T);
            siteCell1.add(p2T);
            sites.add(site1);
            cells.add(siteCell1);
          }
          if (siteIndex2 != -1) {
            java.util.Vector curCell = (java.util.Vector) cells.get(siteIndex2);
            // we're already in the Vector
            curCell.add(p1T);
            curCell.add(p2T);
          } else {
            java.util.Vector siteCell2 = new java.util.Vector();
            siteCell2.add(new Point3d(site2.xCoord, site2.yCoord, site2.zCoord));
            siteCell2.add(p1T);
            siteCell2.add(p2T);
            sites.add(site2);
            cells.add(siteCell2);
          }
        }

        // Stores the Voronoi segment on the rotated edge, even when it was skipped above.
        cur.rot.setOrigin(p2);

        cur.rot.setDestination(p1);
      }
    }

    sites =  new java.util.Vector();

    java.util.Vector returnedCells = new java.util.Vector();

    for (int i = 0; i < cells.size(); i++) {
      java.util.Vector curCellT = (java.util.Vector) cells.get(i);
      Point3d center = (Point3d) curCellT.get(0);

       /**
        * Create a temp cell vector which we can update as we create edges.
        */
      java.util.Vector newCell = new java.util.Vector();

      /**
       * Go through the cell and rewire edges.
       */

      Point3d cur = (Point3d) curCellT.get(1);
      Point3d nxt = (Point3d) curCellT.get(2);

      newCell.add(cur);
      newCell.add(nxt);


      boolean finishedForward = false;
      boolean finishedBackward = false;

      // Drops the site and the first segment, which are already in newCell. What is left is only
      // endpoint pairs, so j steps by two.
      curCellT.removeElementAt(0);
      curCellT.removeElementAt(0);
      curCellT.removeElementAt(0);

      // This grows the chain at the front from cur. Endpoints match within a squared distance of
      // 1e-6, because each Voronoi vertex is computed separately for every edge. A closed cell
      // ends by prepending a copy of nxt, so its first and last points coincide.
      while (finishedForward == false && curCellT.size() > 0) {
        finishedForward = true;

        /**
         * search a voronoi cell's edges (2*numberPairs) and look for an edge
         * with an end point at cur
         */

        for (int j = 0; j < curCellT.size() - 1; j = j + 2) {

          Point3d a = (Point3d) curCellT.get(j);
          Point3d b = (Point3d) curCellT.get(j + 1);

          if ( (a.x - cur.x) * (a.x - cur.x) + (a.y - cur.y) * (a.y - cur.y) <
              1.0e-6)
             {
            newCell.insertElementAt(b, 0);
            cur = b;
            curCellT.removeElementAt(j);
            curCellT.removeElementAt(j);
            finishedForward = false;
            break;
          } else if ( (b.x - cur.x) * (b.x - cur.x) +
                     (b.y - cur.y) * (b.y - cur.y) < 1.0e-6) {
            newCell.insertElementAt(a, 0);
            cur = a;
            curCellT.removeElementAt(j);
            curCellT.removeElementAt(j);
            finishedForward = false;
            break;
          }
        }
      }


      /**
       * now finish searching with the other direction for other edges.
       */

      while (finishedBackward == false && curCellT.size() > 0) {
        // This grows the chain at the back from nxt. Segments that never join the chain are
        // dropped.
        finishedBackward = true;

        for (int j = 0; j < curCellT.size() - 1; j = j + 2) {

          Point3d a = (Point3d) curCellT.get(j);
          Point3d b = (Point3d) curCellT.get(j + 1);

          if ( (a.x - nxt.x) * (a.x - nxt.x) + (a.y - nxt.y) * (a.y - nxt.y) <
              1.0e-6) {
            newCell.add(b);
            nxt = b;
            curCellT.removeElementAt(j);
            curCellT.removeElementAt(j);
            finishedBackward = false;
            break;
          } else if ( (b.x - nxt.x) * (b.x - nxt.x) +
                     (b.y - nxt.y) * (b.y - nxt.y) < 1.0e-6) {
            newCell.add(a);
            nxt = a;
            curCellT.removeElementAt(j);
            curCellT.removeElementAt(j);
            finishedBackward = false;
            break;
          }
        }

      }


      /**
       * We now have a voronoi cell, add the center to the front.
       */

      newCell.insertElementAt(center, 0);
      curCellT = newCell;

      Point3d[] finalCell = new Point3d[curCellT.size()];

      for (int k = 0; k < curCellT.size(); k++) {

        Point3d curPoint = (Point3d) curCellT.get(k);

        /**
         *  Shift the point back by the region's minimum,
         *  the coordinates were previously centered.
         */
        finalCell[k] = new Point3d(curPoint.x + xMin, curPoint.y + yMin, curPoint.z);
      }
      returnedCells.add(finalCell);
    }

    /**
     * construct points for region
     */
    double increment_x = (xMax - xMin) / 100;
    double increment_y = (yMax - yMin) / 100;

    double margin_x = 0;
    double margin_y = 0;

    Point3d[] spawnOuterFrame = new Point3d[5];

    // half the extent of the region, followed by its four corners
    spawnOuterFrame[0] = new Point3d( ( (xMax - xMin) / 2),
                                       ( (yMax - yMin) / 2),0);
    spawnOuterFrame[1] = new Point3d(xMin - margin_x, yMin - margin_y,0);
    spawnOuterFrame[2] = new Point3d(xMax + margin_x, yMin - margin_y,0);
    spawnOuterFrame[3] = new Point3d(xMax + margin_x, yMax + margin_y,0);
    spawnOuterFrame[4] = new Point3d(xMin - margin_x, yMax + margin_y,0);

    // insert at index zero so the frame is the first cell on the Vector.
    returnedCells.insertElementAt(spawnOuterFrame,0);

    return returnedCells;
  }

  /**
   * calculate the circumcenter of the origin and destination of e1 and the
   * destination of e2
   * @param e1 an edge direction
   * @param e2 an edge direction
   */
  Vertex circumcenter(QuadEdge e1, QuadEdge e2) {

    Vertex circumcenter = new Vertex(0.0, 0.0, 0.0);

    double ax = e1.getOrigin().xCoord;
    double ay = e1.getOrigin().yCoord;
    double bx = e1.destination().xCoord;
    double by = e1.destination().yCoord;
    double cx = e2.destination().xCoord;
    double cy = e2.destination().yCoord;

    double ex = ax - bx;
    double ey = ay - by;
    double fx = ax - cx;
    double fy = ay - cy;

    // For a = (0,0), b = (2,0), c = (0,2): det = 4, ub = uc = -2, ux = uy = 4, so the center is
    // (1,1). Collinear points give det = 0. z is always 0.
    double det = fy * ex - ey * fx;
    double ub = (ax + bx) * ex / 2.0 + ey * (ay + by) / 2.0;
    double uc = (ax + cx) * fx / 2.0 + fy * (ay + cy) / 2.0;

    double ux = ub * fy - uc * ey;

    double uy = uc * ex - ub * fx;

    circumcenter.xCoord = ux / det;
    circumcenter.yCoord = uy / det;

    circumcenter.infinite = false;

    return circumcenter;
  }

  /**
   * Finds the quadedge of the subdivision containing the given Vertex,
   * or null if none is found within 4 * size() steps.
   */
  public QuadEdge locate(Vertex v) {

    // The walk is capped at 4 * size() steps so that degenerate input cannot loop forever. A null
    // result makes insertSite drop the point.
    QuadEdge for_edge = (QuadEdge) this.get(size() - 2);

    int loopCounter = 0;

    while (true) {

      loopCounter++;

      if (v.isLeftOf(for_edge)) {
        for_edge = for_edge.sym();
      } else if (!v.isLeftOf(for_edge.oNext)) {
        for_edge = for_edge.oNext;
      } else {

        if (v.isLeftOf(for_edge.dPrev())) {
          return for_edge;
        }
        for_edge = for_edge.dPrev();
      }

      if (loopCounter > this.size() * 4) {

        return null;
      }
    }
  }

  public void setMinAngle(float angle) {
    minAngle = angle;
  }

  public void swapEdge(QuadEdge e) {

    // This moves e inside the quadrilateral formed by its two triangles: it is detached, then
    // reattached between the destinations of a and b.
    QuadEdge a = e.oPrev();
    QuadEdge b = e.sym().oPrev();

    /**
     * now we loosen the existing edges from the structure.
     */
    this.splice(e, a);
    this.splice(e.sym(), b);

    splice(e, a.leftNext());
    splice(e.sym(), b.leftNext());
    e.setOrigin(a.destination());
    e.setDestination(b.destination());
  }

  public void insertSite(Vertex v) {

    QuadEdge e = locate(v);

    if (e == null) {
      if (debug) {
        System.out.println("Point not used " + v.xCoord + "  " + v.yCoord);
      }
      return;
    }

    // Only identity is checked, so a distinct Vertex with equal coordinates is still inserted.
    if ( (v == e.getOrigin()) || (v == e.destination())) {
      return;
    } else if (v.isCollinearWith(e)) {
      QuadEdge next = e.oPrev();
      deleteEdge(e);
      e = next;
    }

    /**
     * Now insertSite a new triangle
     * connect all the quad edges to v and then
     * swap edges as necessary to ensure Delaunay
     * triangulation
     */

    QuadEdge base = makeEdge();

    Vertex a = e.getOrigin();
    base.setOrigin(a);
    base.setDestination(v);

    splice(base, e);

    // This connects v to each vertex around the face until the walk returns to a.
    do {

      base = connect(e, base.sym());
      e = base.oPrev();

    } while (e.destination() != a);

    // test each fan edge if it sits in a circumcircle,  and
    // swap it if necessary.

    e = base.oPrev();

    QuadEdge t1;

    boolean doFlip;

    while (true) {

      t1 = e.oPrev();

      doFlip = v.isInsideCircumcircle(e.getOrigin(),
                                       t1.destination(),
                                       e.destination());

      // The edge is swapped only when v lies strictly inside the circumcircle of the triangle
      // opposite e, and that triangle's apex is left of e and not collinear with it.
      if (t1.destination().isLeftOf(e) && doFlip &&
          !t1.destination().isCollinearWith(e)) {
        swapEdge(e);
        e = e.oPrev();
      } else if (e.getOrigin() == a) {
        return; // break
      } else {
        e = e.oNextEdge().lPrev();
      }
    }
  }

  public void initBounds(double xMin, double yMin, double xMax, double yMax) {

    Vertex av, bv, cv;

    this.xMax = xMax;
    this.yMax = yMax;

    this.xMin = xMin;
    this.yMin = yMin;

    double xWidth = this.xMax - this.xMin;
    double yWidth = this.yMax - this.yMin;

    /**
     * Start with three edges around a large "frame" triangle av, bv, cv
     * that encloses the region; its vertices are marked infinite.
     */

    QuadEdge frameSideC = this.makeEdge();
    QuadEdge frameSideA = this.makeEdge();
    QuadEdge frameSideB = this.makeEdge();

    // The frame is 30 to 40 times the extent, so shifted sites from 0 to the width lie inside. For
    // widths 10 and 5: av = (-300,-1), bv = (10,150), cv = (400,-5). With both widths zero, bv and
    // cv coincide at (0,0).
    av = new Vertex(-xWidth * 30, -1, 0);

    bv = new Vertex(xWidth, yWidth * 30, 0);
    cv = new Vertex(xWidth * 40, -yWidth, 0);

    frameSideC.setOrigin(av);
    frameSideA.setOrigin(bv);
    frameSideB.setOrigin(cv);

    frameSideC.setDestination(frameSideA.getOrigin());
    frameSideC.getOrigin().infinite = true;

    frameSideA.setDestination(frameSideB.getOrigin());
    frameSideA.getOrigin().infinite = true;

    frameSideB.setDestination(frameSideC.getOrigin());
    frameSideB.getOrigin().infinite = true;

    // Setup initial spokes around the "frame" points av, bv, cv.
    frameSideC.setONext(frameSideB.sym());
    frameSideC.rotEdge().setONext(frameSideA.rotEdge());
    frameSideC.sym().setONext(frameSideA);
    frameSideC.invRot().setONext(frameSideA.invRot());
    frameSideA.setONext(frameSideC.sym());
    frameSideA.rotEdge().setONext(frameSideB.rotEdge());
    frameSideA.sym().setONext(frameSideB);
    frameSideA.invRot().setONext(frameSideB.invRot());
    frameSideB.setONext(frameSideA.sym());
    frameSideB.rotEdge().setONext(frameSideC.rotEdge());
    frameSideB.sym().setONext(frameSideC);
    frameSideB.invRot().setONext(frameSideC.invRot());
  }


  public java.util.Vector getCells() {
    return buildCells();
  }


}
