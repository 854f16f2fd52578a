package voronoi;

/**
 * A data structure to store edges of a subdivision and their topology.
 * Each edge is linked to its rotation (rot) and to the next edge of its
 * ring (oNext).
 */

class QuadEdge {

  /**
   * Link to the next edge of the ring.
   */
  QuadEdge oNext = null;

  /**
   * A pointer to the Vertex where an edge originates.
   */
  private Vertex origin = null;

  /**
   *  Pointer to rotation of quad edge.
   */
  QuadEdge rot = null;

  /**
   *
   * @return the Vertex which is the "end" of the edge.
   */
  public Vertex destination() {
    // The destination is stored as the origin of the reversed edge, so two rot steps must lead
    // back to the same edge pair.
    return sym().origin;
  }

  /**
   *
   * @return invRot().oNext.invRot()
   */
  public QuadEdge dPrev() {
    return invRot().oNext.invRot();
  }

  /**
   *
   * @return invRot().oNext.rot
   */
  public QuadEdge leftNext() {
    return invRot().oNext.rot;
  }

  public void setDestination(Vertex newDest) {
    // This writes the origin of sym(), so that edge's getOrigin changes as well.
    sym().origin = newDest;
  }

  public void setONext(QuadEdge o_next) {
    oNext = o_next;
  }

  public void setOrigin(Vertex newOrig) {
    origin = newOrig;
  }

  public void setRot(QuadEdge rot_) {
    rot = rot_;
  }

  /**
   *
   * @return the Vertex which is the "start" of the edge.
   */
  public Vertex getOrigin() {
    return origin;
  }

  /**
   *
   * @return the symmetric edge of oNext
   */
  public QuadEdge lPrev() {
    return oNext.sym();
  }

  /**
   *
   * @return the oNext link of this edge
   */
  public QuadEdge oNextEdge() {
    return oNext;
  }

  /**
   *
   * @return rot.oNext.rot
   */
  public QuadEdge oPrev() {
    return rot.oNext.rot;
  }

  /**
   *
   * @return rot.oNext.invRot()
   */
  public QuadEdge rNext() {
    return rot.oNext.invRot();
  }

  /**
   *
   * @return the rotated edge
   */
  public QuadEdge rotEdge() {
    return rot;
  }

  /**
   *
   * @return the edge rotated three times
   */
  public QuadEdge invRot() {
    // This relies on the rot links forming a cycle of four, so three steps undo one rotation.
    return rot.rot.rot;
  }

  /**
   *
   * @return the same edge in the opposite direction
   */
  public QuadEdge sym() {
    return rot.rot;
  }


  /**
   *
   * @return true if this quad edge has an origin and a destination and
   *         neither of them is infinite.
   */
  public boolean hasFiniteEndpoints() {
    Vertex orig = getOrigin();
    Vertex dest = destination();

    // A null origin counts as not finite. getTriangles and enforceMinAngle null origins to exclude
    // edges from later passes.
    if ( (orig != null) && (orig.infinite == false) &&
         (dest != null) && (dest.infinite == false)) {
      return true;
    } else {
      return false;
    }
  }
}
