/*
 * An edge between two integer node ids with a cost and two flags; connects ignores direction, so
 * Arc(1,2) answers true for (2,1).
 */
package app.ui2;

public class Arc {
  public int to;
  public double cost;
  public boolean marked = false;
  public boolean removed = false;
  int from;

  public Arc(int f, int t) {
    from = f;
    to = t;
  }
  public String toString() {
    return "Arc " + Integer.toString(from) + " " + Integer.toString(to);
  }

  public boolean connects(int _from, int _to) {
    if (_from == from && _to == to) {
      return true;
    }
    if (_to == from && _from == to) {
      return true;
    }
    return false;
  }

}
