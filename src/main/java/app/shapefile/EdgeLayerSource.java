package app.shapefile;

/**
 * A shape of type 13 (PolyLineZ): a polyline with height and measure at each point.
 */
public class EdgeLayerSource extends NodeLayerSource {

  /** lowest and highest measure of the points */
  public double[] measureRange;

  public EdgeLayerSource(PointHolder[][] parts) {
    super(parts);
    measureRange = getMRange();
  }

  public EdgeLayerSource(PointHolder[] points) {
    this(new PointHolder[][] {points});
  }

  @Override
  public int getType() {
    return 13;
  }

  @Override
  boolean hasZ() {
    return true;
  }

  @Override
  boolean hasM() {
    return true;
  }
}
