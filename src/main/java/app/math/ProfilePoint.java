package app.math;

/**
 * A point where a section line meets a map feature: x, y, z and its distance along the section.
 */
public class ProfilePoint {
  public float x;
  public float y;
  public float z;
  public float distance;

  public ProfilePoint(float x, float y, float z, float distance) {
    this.x = x;
    this.y = y;
    this.z = z;
    this.distance = distance;
  }
}
