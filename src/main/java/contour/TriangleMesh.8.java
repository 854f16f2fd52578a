package contour;

import app.MainApp;
import app.dialog.TinDisplayDialog;
import app.math.Point3d;
import app.math.Point3d2i;
import app.math.Vector3f;
import app.ui2.BoundingBox;
import app.ui2.GeometryUtil;
import app.ui2.NormalCalculator;
import app.ui2.PolygonSet;
import app.ui2.SampleComparator;
import app.ui2.TriangleSlicer;
import app.ui2.WorldInfo;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Hashtable;
import java.util.Vector;
import profile.TinViewObject;
import sorting.Sorter;
import surface.SurfaceBuilder;
import voronoi.VoronoiDiagram;

public final class TriangleMesh {
   private Vector contours = null;

   private boolean dirty = false;

   private static boolean debug = false;

   private int[] triangleIndices = null;

   private int[] boundaryFlags = null;

   private Vector3f[] nodes;

   private double[] heights = null;

   private double[] angleRight = null;

   /**
    * One entry per triangle edge slot, 3 * triangle + k, where edge k runs from corner k to corner
    * (k + 1) % 3. -1 means no triangle across that edge.
    */
   private int[] neighbors = null;

   private int[] altNeighbors = null;

   private Point3d minCorner = new Point3d();

   int[] regionIds = null;

   Vector contourLines = new Vector();

   /**
    * 9.999999944957273E32 is the float 1.0E33 widened to double. The box starts inverted, so the
    * first point sets every extreme.
    */
   private BoundingBox bounds = new BoundingBox(
         9.999999944957273E32D, 9.999999944957273E32D, 9.999999944957273E32D, -9.999999944957273E32D, -9.999999944957273E32D, -9.999999944957273E32D);

   private Vector3f[] facets = null;

   private boolean[] visited = null;

   private boolean[] altEdgeFlags = null;

   private boolean[] edgeFlags = null;

   private boolean dirty2 = false;

   private boolean enabled = true;

   private Vector clipPolygon = null;

   public PolygonSet clipArea = null;

   private Point3d[] vertices = null;

   int[] componentLabels = null;

   private Point3d[] baseTriangles;

   private int[] faceIndex = null;

   double[] cache = null;

   Vector breakLines = null;

   public void computeVertexGradients(double[] slopeX, double[] slopeY) {
      this.getNormals();
      Vector3f[] normals = this.nodes;

      // slopeX and slopeY must hold at least one entry per node. A normal with z = 0 gives an
      // infinite or NaN slope. Example: normal (0.1, 0, 0.995) gives slopeX ≈ -0.1005.
      for(int i = 0; i < normals.length; ++i) {
         slopeX[i] = -1.0F * normals[i].x / normals[i].z;
         slopeY[i] = -1.0F * normals[i].y / normals[i].z;
      }

   }

   public Point3d[] getVertices() {
      return this.vertices;
   }

   public BoundingBox getBounds() {
      return this.bounds;
   }

   public final Vector subtractGrid(ElevationGrid grid, ElevationGrid lowerGrid) {
      float[] surface = new float[grid.getPointCount()];

      for(int i = 0; i < grid.getPointCount(); ++i) {
         surface[i] = 1.0E33F;
      }

      this.interpolateGrid(surface, grid.getXCoords(), grid.getYCoords(), grid.getMinX(), grid.getMinY());
      float[] values = grid.getRawValues();
      float[] original = new float[grid.getPointCount()];

      // original is copied before values is overwritten below, so the second returned grid holds
      // the values as they were.
      int i;
      for(i = 0; i < grid.getPointCount(); ++i) {
         original[i] = values[i];
      }

      float[] lowerValues = null;
      if (lowerGrid != null) {
         lowerValues = lowerGrid.getRawValues();
      }

      for(i = 0; i < grid.getPointCount(); ++i) {
         // 1.0E33 marks an empty node, and anything above 1.0E32 counts as empty. With a lower
         // grid, the surface is dropped where the grid is not above the lower grid, and otherwise
         // raised to at least the lower value.
         if (surface[i] < 1.0E32F && lowerGrid != null && lowerValues != null) {
            if (values[i] <= lowerValues[i]) {
               surface[i] = 1.0E33F;
            }

            if (surface[i] < lowerValues[i]) {
               surface[i] = lowerValues[i];
            }
         }

         // Where the grid is empty, it takes the surface value. A surface above the grid value is
         // dropped. Otherwise the grid takes the surface value.
         if (surface[i] < 1.0E32F) {
            if (values[i] > 1.0E32D) {
               values[i] = surface[i];
            } else if (surface[i] > values[i]) {
               surface[i] = 1.0E33F;
            } else {
               values[i] = surface[i];
            }
         }

         if (lowerGrid != null && lowerValues != null && values[i] < lowerValues[i]) {
            surface[i] = 1.0E33F;
         }
      }

      for(i = 0; i < grid.getPointCount(); ++i) {
         if (surface[i] > 1.0E32D) {
            original[i] = 1.0E33F;
         }
      }

      // Example: original 105 and surface 100 give 5. A surface of 110 over 105 was dropped above,
      // so that node stays empty. The result order is surface, original, difference.
      float[] difference = new float[grid.getPointCount()];

      for(int j = 0; j < grid.getPointCount(); ++j) {
         if (surface[j] < 1.0E32D && original[j] < 1.0E32D) {
            difference[j] = original[j] - surface[j];
         } else {
            difference[j] = 1.0E33F;
         }
      }

      ElevationGrid surfaceGrid = new ElevationGrid(grid.getXCoords(), grid.getYCoords(), grid.getMinX(), grid.getMinY(), surface);
      ElevationGrid originalGrid = new ElevationGrid(grid.getXCoords(), grid.getYCoords(), grid.getMinX(), grid.getMinY(), original);
      ElevationGrid differenceGrid = new ElevationGrid(grid.getXCoords(), grid.getYCoords(), grid.getMinX(), grid.getMinY(), difference);
      Vector result = new Vector();
      result.add(surfaceGrid);
      result.add(originalGrid);
      result.add(differenceGrid);
      return result;
   }

   public final ElevationGrid createGrid(double step, Point2D.Double origin, Point2D.Double corner) {
      double minX = 9.999999944957273E32D;
      double maxX = -9.999999944957273E32D;
      double minY = 9.999999944957273E32D;
      double maxY = -9.999999944957273E32D;
      double cornerX = corner.x;
      double cornerY = corner.y;
      double originX = origin.x;
      double originY = origin.y;
      // Truncation plus one includes the origin. Example: origin 0, corner 10, step 2.5 give 5
      // columns at 0 to 10. Node coordinates are offsets from the origin.
      int columns = (int)((cornerX - originX) / step) + 1;
      int rows = (int)((cornerY - originY) / step) + 1;
      float[] xs = new float[columns];

      int i;
      for(i = 0; i < columns; ++i) {
         xs[i] = (float)(step * (double)i);
      }

      float[] ys = new float[rows];

      for(i = 0; i < rows; ++i) {
         ys[i] = (float)(step * (double)i);
      }

      float[] values = new float[rows * columns];

      for(int j = 0; j < rows * columns; ++j) {
         values[j] = 1.0E33F;
      }

      // Nodes the mesh does not cover stay at 1.0E33. null is returned when interpolation fails.
      if (this.interpolateGrid(values, xs, ys, originX, originY)) {
         return new ElevationGrid(xs, ys, originX, originY, values);
      } else {
         return null;
      }
   }

   public int[] componentLabels() {
      return this.componentLabels;
   }

   public static void toGridCoords(WorldInfo world, Point3d point, Point2D.Float result) {
      double left = world.getOrigin().x;
      double bottom = world.getBottomRight().y;
      double width = world.getBottomRight().x - world.originX;
      double height = world.originY - world.getBottomRight().y;
      double scaleX = 1.0D / width;
      double scaleY = 1.0D / height;
      // Maps the point into the unit square of the world extent, measured from the left and bottom
      // edges. Example: left 100, width 50, x 125 give 0.5.
      double gridX = (point.x - left) * scaleX;
      double gridY = (point.y - bottom) * scaleY;
      result.x = (float)gridX;
      result.y = (float)gridY;
   }

   public TriangleMesh subtractSurface(TriangleMesh other) {
      Point3d[] points = this.getTriangleVertices();
      Point3d[] shifted = new Point3d[points.length];

      // Every corner occurrence is shifted on its own, so a vertex shared by several triangles is
      // evaluated once per triangle.
      for(int i = 0; i < points.length; ++i) {
         shifted[i] = new Point3d(
               points[i].x, points[i].y, points[i].z - other.heightAt(points[i].x, points[i].y));
      }

      return new TriangleMesh(shifted, "");
   }

   public Point3d[] getTriangleVertices() {
      return this.baseTriangles;
   }

   /**
    * The slope arrays are indexed by triangle and need triangleIndices.length / 3 entries.
    * Triangle i uses corners triangleIndices[3i], [3i+1] and [3i+2].
    */
   public void computeTriangleGradients(double[] slopeX, double[] slopeY) {
      int triangleCount = this.triangleIndices.length / 3;
      double maxSlope = 0.0D;

      for(int i = 0; i < triangleCount; ++i) {
         Vector3f normal = NormalCalculator.computeNormal(
               this.vertices[this.triangleIndices[i * 3]], this.vertices[this.triangleIndices[i * 3 + 1]], this.vertices[this.triangleIndices[i * 3 + 2]]);

         slopeX[i] = -1.0F * normal.x / normal.z;
         slopeY[i] = -1.0F * normal.y / normal.z;
         if (Math.abs(slopeX[i]) > maxSlope) {
            maxSlope = slopeX[i];
         }

         if (Math.abs(slopeY[i]) > maxSlope) {
            maxSlope = slopeY[i];
         }
      }

   }

   private Vector collectContourPoints(Vector segmentPoints, int startIndex, int[] indices, boolean skipDuplicates) {
      Vector collected = new Vector();
      // Returns null for fewer than two points. Once current turns negative, the remaining pairs
      // are skipped.
      if (segmentPoints.size() <= 1) {
         return null;
      } else {
         int current = ((Point3d2i)segmentPoints.get(0)).indexI;
         collected.add(segmentPoints.get(0));

         for(int i = 0; i < segmentPoints.size() - 1; ++i) {
            Point3d2i from = (Point3d2i)segmentPoints.get(i);
            Point3d2i to = (Point3d2i)segmentPoints.get(i + 1);
            if (current > -1) {
               current = this.connectSegmentToList(from, to, current, startIndex + i, indices, collected);
            } else if (debug) {
               System.out.println("ungewoehnliche Situation " + from + "  " + to);
            }
         }

         Point3d2i[] sorted = new Point3d2i[collected.size()];

         for(int i = 0; i < sorted.length; ++i) {
            sorted[i] = (Point3d2i)collected.get(i);
         }

         (new Sorter()).sort(sorted, new SampleComparator(), false);
         Vector result = new Vector();
         double lastValue = 1.0E33D;

         // Skipping compares w with the last kept point, not the previous one. The 1.0E33 start
         // lets the first point through.
         for(int i = 0; i < sorted.length; ++i) {
            if (skipDuplicates) {
               if (Math.abs(sorted[i].w - lastValue) > 1.0E-6D) {
                  result.add(sorted[i]);
                  lastValue = sorted[i].w;
               }
            } else {
               result.add(sorted[i]);
               lastValue = sorted[i].w;
            }
         }

         collected = null;
         return result;
      }
   }

   private void traceContours(Vector segmentPoints, int startIndex, int[] indices, Hashtable slicers) {
      // Nothing is traced for fewer than two points or when the first point has no triangle.
      if (segmentPoints.size() <= 1) {
         return;
      } else {
         int current = ((Point3d2i)segmentPoints.get(0)).indexI;
         if (((Point3d2i)segmentPoints.get(0)).indexI <= -1) {
            return;
         } else {
            Point3d2i first = (Point3d2i)segmentPoints.get(0);
            Point3d2i second = (Point3d2i)segmentPoints.get(1);
            // Slicers are cached per triangle under the decimal string of its index and created on
            // first use. The first segment goes to the starting triangle before the loop connects
            // each pair from index 0.
            TriangleSlicer slicer = (TriangleSlicer)slicers.get(Integer.toString(current));
            if (slicer == null) {
               slicer = this.triangleAt(current);
               slicers.put(Integer.toString(current), slicer);
            }

            slicer.addLine(new Line2D.Double(first.x, first.y, second.x, second.y));

            for(int i = 0; i < segmentPoints.size() - 1; ++i) {
               Point3d2i from = (Point3d2i)segmentPoints.get(i);
               Point3d2i to = (Point3d2i)segmentPoints.get(i + 1);
               if (current > -1) {
                  current = this.connectSegmentToTable(from, to, current, startIndex + i, indices, slicers);
               } else if (debug) {
                  System.out.println("ungewoehnliche Situation " + from + "  " + to);
               }
            }

         }
      }
   }

   /**
    * Linear scan over all triangles. Returns the first hit in index order, or -1 when the point
    * lies in none.
    */
   public int findContainingTriangle(double x, double y) {
      for(int i = 0; i < this.triangleIndices.length / 3; ++i) {
         if (GeometryUtil.pointInTriangle(
               this.vertices[this.triangleIndices[i * 3]].x,
               this.vertices[this.triangleIndices[i * 3]].y,
               this.vertices[this.triangleIndices[i * 3 + 1]].x,
               this.vertices[this.triangleIndices[i * 3 + 1]].y,
               this.vertices[this.triangleIndices[i * 3 + 2]].x,
               this.vertices[this.triangleIndices[i * 3 + 2]].y,
               x,
               y)) {
            return i;
         }
      }

      return -1;
   }

   public Vector getBreakLines() {
      return this.breakLines;
   }

   // For both edges, keeps the neighbouring triangles with the lowest and the highest value.
   private void updateEdgeExtrema(int edge, int otherEdge, double value, double otherValue) {
      boolean changed = false;
      boolean otherChanged = false;
      if (Math.abs(value - otherValue) > 1.0E-6D) {
         changed = true;
         otherChanged = true;
      }

      // Each edge slot is 3 * triangle + corner, so slot / 3 is the owning triangle.
      // neighbors/heights keep the lowest value seen across the edge and altNeighbors/angleRight
      // keep the highest. A value equal to the current minimum or maximum never replaces it.
      int swapTriangle;
      if (this.neighbors[edge] == -1) {
         this.neighbors[edge] = otherEdge / 3;
         this.heights[edge] = value;
         this.visited[edge] = changed;
      } else if (this.altNeighbors[edge] == -1) {
         if (this.neighbors[edge] != otherEdge / 3) {
            this.altNeighbors[edge] = otherEdge / 3;
            this.angleRight[edge] = value;
            this.altEdgeFlags[edge] = changed;
            // When the second entry arrives, the two are swapped if needed so that heights <=
            // angleRight always holds. A triangle already stored as the minimum is not stored
            // again as the maximum.
            if (this.heights[edge] > this.angleRight[edge]) {
               value = this.heights[edge];
               swapTriangle = this.neighbors[edge];
               changed = this.visited[edge];
               this.neighbors[edge] = this.altNeighbors[edge];
               this.heights[edge] = this.angleRight[edge];
               this.visited[edge] = this.altEdgeFlags[edge];
               this.altNeighbors[edge] = swapTriangle;
               this.angleRight[edge] = value;
               this.altEdgeFlags[edge] = changed;
            }
         }
      } else if (value < this.heights[edge]) {
         this.neighbors[edge] = otherEdge / 3;
         this.heights[edge] = value;
         this.visited[edge] = changed;
      } else if (value > this.angleRight[edge]) {
         this.altNeighbors[edge] = otherEdge / 3;
         this.angleRight[edge] = value;
         this.altEdgeFlags[edge] = changed;
      }

      if (this.neighbors[otherEdge] == -1) {
         this.neighbors[otherEdge] = edge / 3;
         this.heights[otherEdge] = otherValue;
         this.visited[otherEdge] = otherChanged;
      } else if (this.altNeighbors[otherEdge] == -1) {
         if (this.neighbors[otherEdge] != edge / 3) {
            this.altNeighbors[otherEdge] = edge / 3;
            this.angleRight[otherEdge] = otherValue;
            this.altEdgeFlags[otherEdge] = otherChanged;
            if (this.heights[otherEdge] > this.angleRight[otherEdge]) {
               otherValue = this.heights[otherEdge];
               swapTriangle = this.neighbors[otherEdge];
               otherChanged = this.visited[otherEdge];
               this.neighbors[otherEdge] = this.altNeighbors[otherEdge];
               this.heights[otherEdge] = this.angleRight[otherEdge];
               this.visited[otherEdge] = this.altEdgeFlags[otherEdge];
               this.altNeighbors[otherEdge] = swapTriangle;
               this.angleRight[otherEdge] = otherValue;
               this.altEdgeFlags[otherEdge] = otherChanged;
            }
         }
      } else if (otherValue < this.heights[otherEdge]) {
         this.neighbors[otherEdge] = edge / 3;
         this.heights[otherEdge] = otherValue;
         this.visited[otherEdge] = otherChanged;
      } else if (otherValue > this.angleRight[otherEdge]) {
         this.altNeighbors[otherEdge] = edge / 3;
         this.angleRight[otherEdge] = otherValue;
         this.altEdgeFlags[otherEdge] = otherChanged;
      }

   }

   public void flagRegion(int region, boolean flag) {
      if (this.regionIds != null) {
         this.clearFlags();

         for(int i = 0; i < this.regionIds.length; ++i) {
            // Labels are zeroed first, and only triangles still labelled 0 in the requested region
            // start a traversal. regionIds and componentLabels share the triangle index.
            if (this.componentLabels[i] == 0 && this.regionIds[i] == region) {
               this.traverseFromIdent(region, i, flag);
            }
         }

      }
   }

   public Vector collectRegion(int region) {
      Vector starts = new Vector();
      if (this.regionIds != null) {
         this.clearFlags();
         // Traversal numbers start at 1 because 0 marks an unlabelled triangle. The returned
         // vector lists the start triangles and is empty when regionIds is null.
         int order = 0;
         ++order;

         for(int i = 0; i < this.regionIds.length; ++i) {
            if (this.componentLabels[i] == 0 && this.regionIds[i] == region) {
               starts.add(new Integer(i));
               this.traverseRange(region, i, order);
               ++order;
            }
         }

         return starts;
      } else {
         return starts;
      }
   }

   // Densifies the triangulation with centroids of large triangles inside the clip area, then clips the result.
   public void rebuildTin(BoundingBox area, double factor, boolean refine) {
      // The copy is used only for its bounds. clipArea must be non-null here and at every later
      // use.
      PolygonSet clip = new PolygonSet(GeometryUtil.copyContours(this.clipArea.getContours()));
      double areaLimit = Math.sqrt(area.maxX - area.minX) * (area.maxY - area.minY) * factor;
      double clipAreaLimit = Math.sqrt(clip.getBounds().maxX - clip.getBounds().minX) * (clip.getBounds().maxY - clip.getBounds().minY) * factor;
      Vector points = new Vector();
      int maxIterations = 15;
      this.markSlopeEdges();

      for(int i = 0; i < this.vertices.length; ++i) {
         points.add(this.vertices[i]);
      }

      Vector additional = new Vector();
      boolean added = true;

      // Before the loop, markSlopeEdges rebuilds boundaryFlags. Only triangles whose three corners
      // all lie on the outer edge, with at most one open edge, get their centroid added here.
      for(int t = 0; t < this.triangleIndices.length; t += 3) {
         if (this.boundaryFlags[this.triangleIndices[t]] == 1
               && this.boundaryFlags[this.triangleIndices[t + 1]] == 1
               && this.boundaryFlags[this.triangleIndices[t + 2]] == 1) {
            int openEdges = 0;
            if (this.neighbors[t] < 0) {
               ++openEdges;
            }

            if (this.neighbors[t + 1] < 0) {
               ++openEdges;
            }

            if (this.neighbors[t + 2] < 0) {
               ++openEdges;
            }

            if (openEdges < 2) {
               additional.add(
                     new Point3d(
                           (this.vertices[this.triangleIndices[t]].x + this.vertices[this.triangleIndices[t + 1]].x + this.vertices[this.triangleIndices[t + 2]].x) / 3.0D,
                           (this.vertices[this.triangleIndices[t]].y + this.vertices[this.triangleIndices[t + 1]].y + this.vertices[this.triangleIndices[t + 2]].y) / 3.0D,
                           (this.vertices[this.triangleIndices[t]].z + this.vertices[this.triangleIndices[t + 1]].z + this.vertices[this.triangleIndices[t + 2]].z) / 3.0D));
            }
         }
      }

      Point3d[] triangles = this.baseTriangles;
      int iteration = 0;

      // At most 15 rounds. additional grows across rounds, and each rebuild triangulates the
      // original vertices plus every point added so far. Points closer than 1.0 are merged. The
      // loop ends after a round that adds nothing.
      while(added && iteration < maxIterations) {
         ++iteration;
         added = false;
         if (debug) {
            System.out.println("Count for better tin = " + iteration + "  number of TRIs " + triangles.length / 3);
         }

         for(int t = 0; t < triangles.length; t += 3) {
            // The negated test also lets a NaN area through. The first round walks baseTriangles,
            // and later rounds walk the rebuilt triangulation.
            if (!(GeometryUtil.triangleArea(triangles[t], triangles[t + 1], triangles[t + 2]) < clipAreaLimit)) {
               Point3d centroid = new Point3d(
                     (triangles[t].x + triangles[t + 1].x + triangles[t + 2].x) / 3.0D,
                     (triangles[t].y + triangles[t + 1].y + triangles[t + 2].y) / 3.0D,
                     (triangles[t].z + triangles[t + 1].z + triangles[t + 2].z) / 3.0D);
               if (this.clipArea.contains(centroid.x, centroid.y)) {
                  additional.add(centroid);
                  added = true;
               }
            }
         }

         if (added) {
            Vector allPoints = new Vector();

            for(int k = 0; k < points.size(); ++k) {
               allPoints.add(points.get(k));
            }

            for(int k = 0; k < additional.size(); ++k) {
               allPoints.add(additional.get(k));
            }

            if (debug) {
               System.out.println("New Delauns starts with " + additional.size() + " additional points");
            }

            Vector filtered = GeometryUtil.removeNearDuplicates(allPoints, 1.0D);
            VoronoiDiagram diagram = new VoronoiDiagram();
            diagram.setMinAngle(0.0F);
            diagram.buildDiagram(filtered);
            triangles = diagram.getTriangles();
            if (debug) {
               System.out.println("New Delauny with " + triangles.length / 3);
            }
         }
      }

      if (debug) {
         System.out.println("Delauny already finished - start cleaning");
      }

      if (debug) {
         System.out.println("Iterations for better TIn " + iteration);
      }

      Point3d[] result;
      if (refine) {
         double[] triangleSlopeX = new double[this.getTriangleCount()];
         double[] triangleSlopeY = new double[this.getTriangleCount()];
         this.computeTriangleGradients(triangleSlopeX, triangleSlopeY);
         double[] vertexSlopeX = new double[this.getVertices().length];
         double[] vertexSlopeY = new double[this.getVertices().length];
         this.computeVertexGradients(vertexSlopeX, vertexSlopeY);
         Point3d[] meshVertices = this.getVertices();
         double[] xs = new double[meshVertices.length];
         double[] ys = new double[meshVertices.length];
         double[] zs = new double[meshVertices.length];

         for(int i = 0; i < meshVertices.length; ++i) {
            xs[i] = meshVertices[i].x;
            ys[i] = meshVertices[i].y;
            zs[i] = meshVertices[i].z;
         }

         int[] indices = this.getIndices();
         int[] firstCorner = new int[indices.length / 3];
         int[] secondCorner = new int[indices.length / 3];
         int[] thirdCorner = new int[indices.length / 3];

         // The surface builder expects one-based indices.
         for(int i = 0; i < indices.length / 3; ++i) {
            firstCorner[i] = indices[i * 3] + 1;
            secondCorner[i] = indices[i * 3 + 1] + 1;
            thirdCorner[i] = indices[i * 3 + 2] + 1;
         }

         int triangleCount = indices.length / 3;
         int[] adjacency = this.getAdjacency();
         int[] firstNeighbor = new int[adjacency.length / 3];
         int[] secondNeighbor = new int[adjacency.length / 3];
         int[] thirdNeighbor = new int[adjacency.length / 3];

         // Adding 1 turns a missing neighbour, -1, into 0 in the one-based numbering.
         for(int i = 0; i < adjacency.length / 3; ++i) {
            firstNeighbor[i] = adjacency[i * 3] + 1;
            secondNeighbor[i] = adjacency[i * 3 + 1] + 1;
            thirdNeighbor[i] = adjacency[i * 3 + 2] + 1;
         }

         new SurfaceBuilder(
               xs, ys, zs, firstCorner, secondCorner, thirdCorner, firstNeighbor, secondNeighbor, thirdNeighbor, vertexSlopeX, vertexSlopeY, triangleSlopeX, triangleSlopeY, triangleCount, additional, this.bounds.minZ, this.bounds.maxZ);

         for(int i = 0; i < additional.size(); ++i) {
            points.add(additional.get(i));
         }

         VoronoiDiagram diagram = new VoronoiDiagram();
         diagram.setMinAngle(0.0F);
         diagram.buildDiagram(GeometryUtil.removeNearDuplicates(points, 1.0D));
         result = diagram.getTriangles();
      } else {
         // If no round added a point, this is still baseTriangles.
         result = triangles;
      }

      if (result != null) {
         // At least two triangles are needed; otherwise the filtered set is cleared. Only the
         // first element of the clip result is used.
         if (result.length > 3) {
            TriangleMesh mesh = new TriangleMesh(result, "NN");
            if (debug) {
               System.out.println("Start clipping TIN");
            }

            Point3d[] clipped = (Point3d[])mesh.clipToPolygon(this.clipArea, false).get(0);
            if (debug) {
               System.out.println("Endclipping TIN");
            }

            this.setTrianglesFiltered(clipped);
         } else {
            this.setTrianglesFiltered((Point3d[])null);
         }
      } else {
         this.setTrianglesFiltered((Point3d[])null);
      }
   }

   public TinViewObject toGridLayer(String name) {
      TinDisplayDialog dialog = new TinDisplayDialog(MainApp.mainWindow, name);
      TinViewObject layer = new TinViewObject(name, dialog);
      layer.setKeepBoundary(true);
      // The new array holds the same point objects, so later changes to those points show in both.
      Point3d[] copy = new Point3d[this.baseTriangles.length];

      for(int i = 0; i < copy.length; ++i) {
         copy[i] = this.baseTriangles[i];
      }

      layer.setTriangles(copy);
      MainApp.mainWindow.addLayer(layer);
      MainApp.mainWindow.setActiveLayer(layer);
      return layer;
   }

   // Marks both end vertices of every edge that has no neighbouring triangle.
   public void markSlopeEdges() {
      // Flags are rebuilt from zero on every call, sized by vertex count.
      this.boundaryFlags = new int[this.vertices.length];

      for(int i = 0; i < this.triangleIndices.length; i += 3) {
         int start;
         int end;
         if (this.neighbors[i] < 0) {
            start = this.triangleIndices[i];
            end = this.triangleIndices[i + 1];
            this.boundaryFlags[start] = 1;
            this.boundaryFlags[end] = 1;
         }

         if (this.neighbors[i + 1] < 0) {
            start = this.triangleIndices[i + 1];
            end = this.triangleIndices[i + 2];
            this.boundaryFlags[start] = 1;
            this.boundaryFlags[end] = 1;
         }

         if (this.neighbors[i + 2] < 0) {
            start = this.triangleIndices[i + 2];
            end = this.triangleIndices[i];
            this.boundaryFlags[start] = 1;
            this.boundaryFlags[end] = 1;
         }
      }

   }

   private boolean sameRegion(int first, int second) {
      return this.regionIds[first] == this.regionIds[second] ? true : true;
   }

   /**
    * True unless the point at order[second] exceeds the one at order[first] by more than 1e-6 in
    * x, y or z.
    */
   private static boolean isOrdered(int first, int second, Integer[] order, Point3d[] points) {
      if (points[order[second]].x - points[order[first]].x > 1.0E-6D) {
         return false;
      } else if (points[order[second]].y - points[order[first]].y > 1.0E-6D) {
         return false;
      } else if (points[order[second]].z - points[order[first]].z > 1.0E-6D) {
         return false;
      } else {
         return true;
      }
   }

   public void printTriangle(int triangle) {
      System.out.println(
            "Tri "
                  + triangle
                  + "  "
                  + this.vertices[this.triangleIndices[triangle * 3]]
                  + "  "
                  + this.vertices[this.triangleIndices[triangle * 3 + 1]]
                  + "  "
                  + this.vertices[this.triangleIndices[triangle * 3 + 2]]);
      System.out.println("Nachbarn : " + this.neighbors[triangle * 3] + "  " + this.neighbors[triangle * 3 + 1] + "  " + this.neighbors[triangle * 3 + 2]);
   }

   private void computeGroups() {
      // The flat list holds three corner points per triangle, referencing the vertices entries. It
      // is reallocated only when its length changes and must exist beforehand.
      if (this.triangleIndices.length != this.baseTriangles.length) {
         this.baseTriangles = new Point3d[this.triangleIndices.length];
      }

      for(int i = 0; i < this.triangleIndices.length; ++i) {
         this.baseTriangles[i] = this.vertices[this.triangleIndices[i]];
      }

      // Every label starts at 0, which clearFlags and the region traversals treat as unvisited.
      this.componentLabels = new int[this.triangleIndices.length / 3];
   }

   public void resetFlag() {
      this.dirty2 = false;
   }

   public void clearFlags() {
      // Does nothing while no labels exist.
      if (this.componentLabels != null) {
         for(int i = 0; i < this.componentLabels.length; ++i) {
            this.componentLabels[i] = 0;
         }

      }
   }
}
