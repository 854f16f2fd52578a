/*
 * Ranks Cell3d objects by their distance field, returning -1, 0 or 1.
 */
package app.sort;

import app.math.Cell3d;

/**
 * Orders Cell3d points by ascending distance.
 */
public class DistanceComparator2 implements SortComparator {

  @Override
  public int compare(Object first, Object second) {
    if (first instanceof Cell3d && second instanceof Cell3d) {
      double d1 = ((Cell3d) first).distance;
      double d2 = ((Cell3d) second).distance;
      // A NaN distance fails both tests, so it compares as equal.
      if (d1 < d2) return -1;
      if (d1 > d2) return 1;
      return 0;
    }
    throw INVALID_TYPE;
  }
}
