package app.sort;

/**
 * Sorts an array in place by a SortComparator with a heap sort, which needs no extra memory.
 * Elements that compare equal may change their order.
 */
public class HeapSort {

  /**
   * Sorts items in place, ascending by the comparator, or descending when descending is true.
   */
  public void sort(Object[] items, SortComparator comparator, boolean descending) {
    if (items == null) return;
    int sign = descending ? -1 : 1;
    int n = items.length;
    for (int i = n / 2 - 1; i >= 0; i--) siftDown(items, i, n, comparator, sign);
    for (int end = n - 1; end > 0; end--) {
      Object t = items[0];
      items[0] = items[end];
      items[end] = t;
      siftDown(items, 0, end, comparator, sign);
    }
  }

  private static void siftDown(Object[] a, int root, int size, SortComparator c, int sign) {
    while (true) {
      int child = 2 * root + 1;
      if (child >= size) return;
      if (child + 1 < size && sign * c.compare(a[child], a[child + 1]) < 0) child++;
      if (sign * c.compare(a[root], a[child]) >= 0) return;
      Object t = a[root];
      a[root] = a[child];
      a[child] = t;
      root = child;
    }
  }
}
