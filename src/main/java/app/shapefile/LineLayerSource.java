package app.shapefile;

/**
 * A shape of type 23 (PolyLineM): a polyline with a measure at each point.
 */
public class LineLayerSource extends NodeLayerSource {

  public LineLayerSource(PointHolder[][] parts) {
    super(parts);
  }

  @Override
  public int getType() {
    return 23;
  }

  @Override
  boolean hasM() {
    return true;
  }
}
