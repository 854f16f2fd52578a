/*
 * Ranks Nodes by x, returning -1, 0 or 1; any other argument type throws the shared INVALID_TYPE.
 */
package app.sort;

import app.math.Node;

/**
 * Orders Nodes by ascending x.
 */
public class NodeOrder implements SortComparator {

  @Override
  public int compare(Object first, Object second) {
    if (first instanceof Node && second instanceof Node) {
      double x1 = ((Node) first).x;
      double x2 = ((Node) second).x;
      // A NaN x also gives 0.
      if (x1 < x2) return -1;
      if (x1 > x2) return 1;
      return 0;
    }
    throw INVALID_TYPE;
  }
}
