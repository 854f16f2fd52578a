package app.sort;

import app.ui2.EdgeChain;

/**
 * Orders EdgeChains by ascending id, which turns an EdgeOrder sort back into the order the
 * chains were built in.
 */
public class ReverseOrder implements SortComparator {

  @Override
  public int compare(Object first, Object second) {
    if (first instanceof EdgeChain && second instanceof EdgeChain) {
      int id1 = ((EdgeChain) first).id;
      int id2 = ((EdgeChain) second).id;
      if (id1 < id2) return -1;
      if (id1 > id2) return 1;
      return 0;
    }
    throw INVALID_TYPE;
  }
}
