package app.ui2;

import geometry.Vertex3;

/**
 * Pairs a vertex with its precomputed distance so the sort needs no recomputation.
 */
class DistanceEntry {
  double distance;
  Vertex3 point;

  public DistanceEntry(Vertex3 p,double newDistance) {
    point = p;
    distance = newDistance;
  }
}
