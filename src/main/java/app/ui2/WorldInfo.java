/*
 * Describes a grid of columns by rows cells laid out from an origin at its top-left corner, keeps
 * its derived bounds, and writes it as a single WORLDINFO element.
 */
package app.ui2;

import java.awt.geom.Point2D;
import java.io.PrintWriter;

public class WorldInfo {
  public double originX,originY;
  public float xSpacing,ySpacing;
  public int columns,rows;
  public double left,bottom,right,top;

  /**
   * Bounds are not written; B holds columns and H holds rows, and the writer is flushed after the
   * line.
   */
  public void writeTo(PrintWriter writer) {
    String stringBuffer = "<WORLDINFO  " +
        "X=\"" + Double.toString(originX) + "\" " +
        "Y=\"" + Double.toString(originY) + "\" " +
        "XS=\"" + Float.toString(xSpacing) + "\" " +
        "YS=\"" + Float.toString(ySpacing) + "\" " +
        "B=\"" + Integer.toString(columns) + "\" " +
        "H=\"" + Integer.toString(rows) + "\" />";
    writer.println(stringBuffer);
    writer.flush();
  }

  /**
   * Leaves every field zero, including the bounds.
   */
  public WorldInfo() {
  }

  public WorldInfo(double _originX, double _originY, int _columns, int _rows,float _xSpacing, float _ySpacing) {
    originX = _originX;
    originY = _originY;
    xSpacing = _xSpacing;
    ySpacing = _ySpacing;
    columns = _columns;
    rows = _rows;
    // Bounds are fixed here and do not follow later changes to the public fields; e.g. origin
    // (100, 500), 10 columns, 20 rows and spacing 2 and 3 give right 120 and bottom 440.
    right = originX + columns*xSpacing;
    top = originY;
    bottom = originY - rows*ySpacing;
    left = originX;
  }

  public Point2D.Double getOrigin() {
    return new Point2D.Double(originX,originY);
  }

  public double getRight() {
    return right;
  }

  public double getLeft() {
    return left;
  }

  public double getBottom() {
    return bottom;
  }

  public double getTop() {
    return top;
  }

  /**
   * Unlike getRight and getBottom, this is recomputed from the current fields on each call.
   */
  public Point2D.Double getBottomRight() {
    return new Point2D.Double(originX + columns*xSpacing, originY - rows*ySpacing);
  }

  public float getXSpacing() {
    return xSpacing;
  }

  public float getYSpacing() {
    return ySpacing;
  }

  public int getColumns() {
    return columns;
  }
  public int getRows() {
    return rows;
  }
  public void print() {
    System.out.println("WorldInfo "+originX+"  "+originY+"  "+columns+"  "+rows+"  "+xSpacing+"  "+ySpacing);
  }
}
