package app.shapefile;

/**
 * A shape of type 15 (PolygonZ): closed rings with height and measure at each point.
 */
public class EdgeGroupSource extends EdgeLayerSource {

  public EdgeGroupSource(PointHolder[][] parts) {
    super(parts);
  }

  @Override
  public int getType() {
    return 15;
  }
}
