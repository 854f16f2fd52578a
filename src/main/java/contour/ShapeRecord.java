/*
 * Holds one shape's attribute strings, in field order, together with its geometry.
 */
package contour;

import app.shapefile.ShapeGeometry;

import java.util.Vector;

class ShapeRecord extends Vector {
  private ShapeGeometry shape = null;
  public ShapeRecord(ShapeGeometry shape) {
    this.shape = shape;
  }
  public ShapeGeometry getShape() {
    return shape;
  }
}
