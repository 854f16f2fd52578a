/*
 * Orders Point3d2i objects by their w value, smallest first; equal values, and any comparison
 * involving NaN, give 0.
 */
package contour;

import app.sort.SortComparator;

import app.math.Point3d2i;

class ValueComparator
 implements SortComparator
{
 final ElevationGrid grid;

 ValueComparator(ElevationGrid grid) {
  this.grid = grid;
 }

 @Override
 public int compare(Object a, Object b) {
  double value1 = ((Point3d2i)a).w;
  double value2 = ((Point3d2i)b).w;
  if (value1 < value2) {
   return -1;
  }
  if (value1 > value2) {
   return 1;
  }
  return 0;
 }
}
