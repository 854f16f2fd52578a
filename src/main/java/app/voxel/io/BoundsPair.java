/*
 * Pairs two Point3d2i bounds, ordered by w, with either an item Vector or a Segment model.
 */
package app.voxel.io;

import app.math.Point3d2i;

import java.util.Vector;

public class BoundsPair  {
  Vector items = null;
  public Point3d2i lower;
  public Point3d2i upper;
  Segment model = null;

  public BoundsPair (Point3d2i p1, Point3d2i p2, Vector items) {

    // Equal w values fall to the else branch, so p2 becomes lower.
    if (p1.w < p2.w) {
      lower = p1;
      upper = p2;
      this.items = items;
    }
    else {
      lower = p2;
      upper = p1;
      this.items = items;
    }
  }

 public BoundsPair (Point3d2i p1, Point3d2i p2, Segment model) {

   if (p1.w < p2.w) {
     lower = p1;
     upper = p2;
   }
   else {
     lower = p2;
     upper = p1;
   }
   this.model = model;
 }
}
