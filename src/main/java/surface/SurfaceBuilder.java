package surface;

import app.math.Point3d;

import java.util.Vector;

/**
 * Refines a TIN towards the smooth surface given by the gradients at its vertices: for each
 * triangle, the height at its centroid is estimated from the three corners and their gradients
 * (the mean of the three first-order expansions). Where that height departs from the flat
 * triangle by more than one percent of the height range, the centroid with the estimated height,
 * kept within minZ and maxZ, is added to the additional points. The corner and neighbour numbers
 * are one-based, as written by the caller; a neighbour 0 is none.
 */
public class SurfaceBuilder {

  public SurfaceBuilder(double[] xs, double[] ys, double[] zs, int[] firstCorner, int[] secondCorner, int[] thirdCorner,
      int[] firstNeighbor, int[] secondNeighbor, int[] thirdNeighbor, double[] vertexSlopeX, double[] vertexSlopeY,
      double[] triangleSlopeX, double[] triangleSlopeY, int triangleCount, Vector additional, double minZ, double maxZ) {
    double tolerance = (maxZ - minZ) * 0.01;
    for (int t = 0; t < triangleCount; t++) {
      int[] corners = {firstCorner[t] - 1, secondCorner[t] - 1, thirdCorner[t] - 1};
      double cx = 0.0;
      double cy = 0.0;
      double flat = 0.0;
      for (int k = 0; k < 3; k++) {
        cx += xs[corners[k]] / 3.0;
        cy += ys[corners[k]] / 3.0;
        flat += zs[corners[k]] / 3.0;
      }
      double smooth = 0.0;
      for (int k = 0; k < 3; k++) {
        int v = corners[k];
        smooth += (zs[v] + vertexSlopeX[v] * (cx - xs[v]) + vertexSlopeY[v] * (cy - ys[v])) / 3.0;
      }
      if (Double.isNaN(smooth) || Double.isInfinite(smooth))
        continue;
      if (Math.abs(smooth - flat) > tolerance) {
        if (smooth < minZ)
          smooth = minZ;
        if (smooth > maxZ)
          smooth = maxZ;
        additional.add(new Point3d(cx, cy, smooth));
      }
    }
  }
}
