package app.sort;

/**
 * Sorts an array in place by a SortComparator. The sort is stable: elements that compare equal
 * keep their order.
 */
public class Sorter {

  private Object[] buffer = new Object[0];

  /**
   * Sorts items in place, ascending by the comparator, or descending when descending is true.
   */
  public void sort(Object[] items, SortComparator comparator, boolean descending) {
    if (items == null || items.length < 2) return;
    if (buffer.length < items.length) buffer = new Object[items.length];
    mergeSort(items, 0, items.length, comparator, descending ? -1 : 1);
  }

  private void mergeSort(Object[] a, int from, int to, SortComparator c, int sign) {
    if (to - from < 2) return;
    int mid = (from + to) >>> 1;
    mergeSort(a, from, mid, c, sign);
    mergeSort(a, mid, to, c, sign);
    if (sign * c.compare(a[mid - 1], a[mid]) <= 0) return;
    System.arraycopy(a, from, buffer, from, to - from);
    int i = from, j = mid, k = from;
    while (i < mid && j < to) {
      if (sign * c.compare(buffer[j], buffer[i]) < 0) a[k++] = buffer[j++];
      else a[k++] = buffer[i++];
    }
    while (i < mid) a[k++] = buffer[i++];
    while (j < to) a[k++] = buffer[j++];
  }
}
