/*
 * Pairs a point with its precomputed distance so the two are sorted together.
 */
package app.ui2;

import app.math.Point3d;

class DistanceEntry {
  double distance;
  Point3d point;

  public DistanceEntry(Point3d p,double newDistance) {
    point = p;
    distance = newDistance;
  }
}
