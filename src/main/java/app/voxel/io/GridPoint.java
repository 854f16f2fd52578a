package app.voxel.io;

/**
 * Flags are stored as bytes. Each isX() method returns true only for exactly 1, so any other
 * value, such as 2 or -1, reads as unset.
 */
public class GridPoint implements Flagged {
  byte selected = 0;

  public int x;
  int y;
  public int z;
  byte locked = 0;
  public byte highlighted = 0;
  public byte boundary = 0;
  public byte visited = 0;
  public byte active  = 0;

  /**
   * All flags start at 0, so a new point reports every flag as false.
   */
  public GridPoint(int x, int y, int z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  @Override
  public boolean isYMin() {
    if (active == 1)
         return true;
    else return false;
  }

  @Override
  public boolean isYMax() {
    if (selected == 1)
         return true;
    else return false;
  }

  @Override
  public boolean isXMin() {
    if (locked == 1)
         return true;
    else return false;
  }

  @Override
  public boolean isXMax() {
    if (boundary == 1)
         return true;
    else return false;
  }

  @Override
  public boolean isZMax() {
    if (highlighted == 1)
         return true;
    else return false;
  }

  @Override
  public boolean isZMin() {
    if (visited == 1)
         return true;
    else return false;
  }
}
