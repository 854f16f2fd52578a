/*
 * Holds only a final TriangleMesh reference, set once at construction.
 */
package contour;

class OwnerRef
{
  final TriangleMesh owner;

  public OwnerRef(TriangleMesh mesh)
  {
    this.owner = mesh;
  }
}
