/*
 * Checked exception that carries only a description message.
 */
package app.shapefile;

public class ShapefileException extends Exception{

  public ShapefileException(String desc) {
    super(desc);
  }

}
