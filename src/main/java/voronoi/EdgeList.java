package voronoi;

import java.util.Vector;

/**
 * The edges of a quad edge structure. Each edge is stored as four consecutive entries: the edge
 * and its three rotations, so that entry 4k is a primal edge.
 */
class EdgeList extends Vector {

  /**
   * Creates a new isolated edge with its rotations and adds the four to the list. The edge and its
   * reverse are each their own ring; the two dual edges form one ring.
   */
  public QuadEdge makeEdge() {
    QuadEdge e0 = new QuadEdge();
    QuadEdge e1 = new QuadEdge();
    QuadEdge e2 = new QuadEdge();
    QuadEdge e3 = new QuadEdge();
    e0.setRot(e1);
    e1.setRot(e2);
    e2.setRot(e3);
    e3.setRot(e0);
    e0.setONext(e0);
    e1.setONext(e3);
    e2.setONext(e2);
    e3.setONext(e1);
    add(e0);
    add(e1);
    add(e2);
    add(e3);
    return e0;
  }

  /**
   * Joins or separates the origin rings of a and b and, at the same time, the left face rings of
   * their duals.
   */
  public void splice(QuadEdge a, QuadEdge b) {
    QuadEdge alpha = a.oNextEdge().rotEdge();
    QuadEdge beta = b.oNextEdge().rotEdge();

    QuadEdge t1 = b.oNextEdge();
    QuadEdge t2 = a.oNextEdge();
    QuadEdge t3 = beta.oNextEdge();
    QuadEdge t4 = alpha.oNextEdge();

    a.setONext(t1);
    b.setONext(t2);
    alpha.setONext(t3);
    beta.setONext(t4);
  }
}
