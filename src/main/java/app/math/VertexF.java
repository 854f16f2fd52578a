package app.math;

/**
 * A vertex in single precision, as it goes to OpenGL.
 */
public class VertexF {
  public float x;
  public float y;
  public float z;

  public VertexF() {
  }

  public VertexF(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public String toString() {
    return "(" + x + "," + y + "," + z + ")";
  }
}
