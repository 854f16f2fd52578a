package app.sort;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import app.math.Node;
import app.math.Point3d2i;
import app.ui2.EdgeChain;
import app.ui2.SampleComparator;
import org.junit.jupiter.api.Test;

class SorterTest {

  private static Point3d2i[] samples(double... w) {
    Point3d2i[] p = new Point3d2i[w.length];
    for (int i = 0; i < w.length; i++) p[i] = new Point3d2i(i, 0, 0, w[i]);
    return p;
  }

  private static double[] weights(Point3d2i[] p) {
    double[] w = new double[p.length];
    for (int i = 0; i < p.length; i++) w[i] = p[i].w;
    return w;
  }

  @Test
  void sorterOrdersAscendingAndKeepsEqualsInPlace() {
    Point3d2i[] p = samples(5, 1, 3, 1, 9, 0, 3);
    Point3d2i firstOne = p[1], secondOne = p[3];
    new Sorter().sort(p, new SampleComparator(), false);
    assertArrayEquals(new double[] {0, 1, 1, 3, 3, 5, 9}, weights(p));
    assertSame(firstOne, p[1]);
    assertSame(secondOne, p[2]);
  }

  @Test
  void descendingFlagReversesTheOrder() {
    Point3d2i[] p = samples(2, 7, 4);
    new Sorter().sort(p, new SampleComparator(), true);
    assertArrayEquals(new double[] {7, 4, 2}, weights(p));
  }

  @Test
  void heapSortOrdersAscending() {
    Point3d2i[] p = samples(8, 3, 3, -1, 12, 0, 5, 2);
    new HeapSort().sort(p, new SampleComparator(), false);
    assertArrayEquals(new double[] {-1, 0, 2, 3, 3, 5, 8, 12}, weights(p));
  }

  @Test
  void contourEdgesSortByStartXAndReverseOrderRestoresTheChain() {
    double[] x = {4, 1, 3, 0, 2};
    EdgeChain[] edges = new EdgeChain[x.length - 1];
    for (int i = 0; i < edges.length; i++)
      edges[i] = new EdgeChain(new Node(x[i], 0, 0, 0, 1), new Node(x[i + 1], 0, 0, 0, 1), i);
    Sorter sorter = new Sorter();
    sorter.sort(edges, new EdgeOrder(), false);
    double[] starts = new double[edges.length];
    for (int i = 0; i < edges.length; i++) starts[i] = edges[i].start.x;
    assertArrayEquals(new double[] {0, 0, 1, 1}, starts);
    sorter.sort(edges, new ReverseOrder(), false);
    for (int i = 0; i < edges.length; i++) assertEquals(i, edges[i].id);
  }
}
