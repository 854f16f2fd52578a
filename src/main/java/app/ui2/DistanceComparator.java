/*
 * Orders DistanceEntry objects by ascending distance for the Sorter used in
 * TriangleSlicer.sortByDistance; equal distances compare as 0 and any other type throws
 * INVALID_TYPE.
 */
package app.ui2;

import app.sort.SortComparator;

class DistanceComparator implements SortComparator {

  DistanceComparator() {
  }

  @Override
  public int compare(Object first, Object second) {

    if (first instanceof DistanceEntry && second instanceof DistanceEntry) {
      double d1 = ((DistanceEntry)first).distance;
      double d2 = ((DistanceEntry)second).distance;

      if (d1 < d2) {
        return -1;
      } else if (d1 > d2) {
        return 1;
      } else {
        return 0;
      }
    }
    else {
// In case the objects are of some other type.
     throw INVALID_TYPE;
   }
  }
}
