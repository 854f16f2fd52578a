/*
 * A cell at integer x, y, z carrying one byte flag per face direction, which the Flagged queries
 * read.
 */
package app.voxel.io;

public class GridPoint implements Flagged {
  byte yMaxExposed = 0;

  public int x;
  int y;
  public int z;
  byte xMinExposed = 0;
  public byte zMaxExposed = 0;
  public byte xMaxExposed = 0;
  public byte zMinExposed = 0;
  public byte yMinExposed  = 0;

  public GridPoint(int x, int y, int z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  @Override
  public boolean isYMin() {
    // All six flags start at 0, and each query is true only for the exact value 1, so any other
    // byte such as 2 reads false.
    if (yMinExposed == 1)
         return true;
    else return false;
  }

  @Override
  public boolean isYMax() {
    if (yMaxExposed == 1)
         return true;
    else return false;
  }

  @Override
  public boolean isXMin() {
    if (xMinExposed == 1)
         return true;
    else return false;
  }

  @Override
  public boolean isXMax() {
    if (xMaxExposed == 1)
         return true;
    else return false;
  }

  @Override
  public boolean isZMax() {
    if (zMaxExposed == 1)
         return true;
    else return false;
  }

  @Override
  public boolean isZMin() {
    if (zMinExposed == 1)
         return true;
    else return false;
  }
}
