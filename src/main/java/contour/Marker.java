/*
 * Holds an index and a boolean flag next to a TriangleMesh reference; neither value changes after
 * construction.
 */
package contour;

class Marker
{
  private boolean flag;
  private int index;
  final TriangleMesh owner;

  public Marker(TriangleMesh mesh, int index, boolean flag)
  {
    this.owner = mesh; this.index = index;
    this.flag = flag;
  }

  public boolean isFlag()
  {
    return this.flag;
  }
  public int getIndex() {
    return this.index;
  }
}
