package app.shapefile;

/**
 * A shape of type 5 (Polygon): each part is a closed ring of x/y points.
 */
public class PolygonRecord extends NodeLayerSource {

  public PolygonRecord(PointHolder[][] parts) {
    super(parts);
  }

  @Override
  public int getType() {
    return 5;
  }
}
