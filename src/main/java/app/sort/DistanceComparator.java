package app.sort;

import app.math.Segment;

/**
 * Orders points by ascending distance, as stored in their extra field.
 */
public class DistanceComparator implements SortComparator {
  @Override
  public int compare(Object first, Object second) {
    if (first instanceof Segment && second instanceof Segment) {
      double d1 = ((Segment) first).extra;
      double d2 = ((Segment) second).extra;
      if (d1 < d2) return -1;
      if (d1 > d2) return 1;
      return 0;
    }
    throw INVALID_TYPE;
  }
}
