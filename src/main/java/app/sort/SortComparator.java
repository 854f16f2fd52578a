package app.sort;

/**
 * Orders two objects for Sorter and HeapSort: negative, zero or positive as the first is less
 * than, equal to or greater than the second. Implementations throw INVALID_TYPE for objects of a
 * type they cannot compare.
 */
public interface SortComparator {

  /** Thrown by compare when an argument is not of the type the comparator orders. */
  ClassCastException INVALID_TYPE = new ClassCastException("objects of this type cannot be compared");

  int compare(Object first, Object second);
}
