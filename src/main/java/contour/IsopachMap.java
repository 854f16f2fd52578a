package contour;

/**
 * The heights of the lower and upper surface of a layer at a map position, as the well
 * intersections read them to place intervals within the layer.
 */
public interface IsopachMap {

   double lowerHeightAt(double x, double y);

   double upperHeightAt(double x, double y);
}
