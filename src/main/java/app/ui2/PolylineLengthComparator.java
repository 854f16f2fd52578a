/*
 * Orders polylines by ascending total length, computing each length on first use through
 * getLength. Equal lengths compare as 0.
 */
package app.ui2;

import app.sort.SortComparator;

class PolylineLengthComparator
  implements SortComparator
{
  @Override
  public int compare(Object first, Object second)
  {
    double firstLength = ((Polyline)first).getLength();
    double secondLength = ((Polyline)second).getLength();
    if (firstLength < secondLength) {
      return -1;
    }
    if (firstLength > secondLength) {
      return 1;
    }
    return 0;
  }
}
