package app.sort;

import app.ui2.EdgeChain;

/**
 * Orders EdgeChains by the ascending x of their start node.
 */
public class EdgeOrder implements SortComparator {

  @Override
  public int compare(Object first, Object second) {
    if (first instanceof EdgeChain && second instanceof EdgeChain) {
      double x1 = ((EdgeChain) first).start.x;
      double x2 = ((EdgeChain) second).start.x;
      if (x1 < x2) return -1;
      if (x1 > x2) return 1;
      return 0;
    }
    throw INVALID_TYPE;
  }
}
