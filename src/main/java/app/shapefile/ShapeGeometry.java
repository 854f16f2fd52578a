/*
 * Contract for a shape that writes itself to a ShapeOutput and reports an integer type.
 */
package app.shapefile;

import java.io.IOException;

public interface ShapeGeometry
{
  public void     writeTo(ShapeOutput so) throws IOException;
  int getType();
}
