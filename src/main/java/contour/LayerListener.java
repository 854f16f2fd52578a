/*
 * Holds an upper and a lower surface, as a pair of triangle meshes or a pair of elevation grids,
 * and derives data about the layer between them: thickness contours with a color ramp, enclosed
 * volume and plan area, a flat slice at a chosen elevation, and the side-wall triangles along the
 * upper outline. Thickness is taken as lower z minus upper z, so the layer exists only where the
 * lower value is the larger. Values at or above 1.0e+32 mean no data throughout, and setters hold
 * shared state that the builders read. buildContours overwrites both grid fields from the meshes
 * when meshes are set, which changes what later grid-based calls see.
 */
package contour;

import app.math.Node;
import app.math.Point3d;
import app.math.Point4d;
import app.sort.EdgeOrder;
import app.sort.NodeOrder;
import app.sort.ReverseOrder;
import app.sort.Sorter;
import app.ui2.BoundingBox;
import app.ui2.ColorRamp;
import app.ui2.EdgeChain;
import app.ui2.GeometryUtil;
import app.ui2.PolygonSet;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * Where both a mesh pair and a grid pair are set, buildSegments and getSurfaceAt use the meshes,
 * while updateVolumes runs both branches and keeps the grid result.
 */
public class LayerListener implements IsopachMap {
                                                                 // the upper surface and lower are ElevationGrid or TriangleMesh
      private ElevationGrid upperGrid = null;
      private TriangleMesh upperSurface = null;
      private boolean computed = false;

      /**
       * Set only by updateVolumes: the summed upper triangle area, or the summed area of grid
       * cells with nonzero thickness.
       */
      private  double planArea = 0;
      private  boolean visible = false;

      /**
       * Stays null until buildContours builds it from the thickness range.
       */
      private ColorRamp legend = null ;

      /**
       * Both the outline and this area are rebuilt from the upper surface or grid each time one of
       * those is set.
       */
      private   Area clipArea = null;
      private  PolygonSet outline = null;

   private ElevationGrid lowerGrid = null;
   private TriangleMesh lowerSurface = null;
   private Color lineColor = Color.gray;

   private String name = null;
   private double volumeDifference = 0.0;

   /**
    * The setters rebuild this only when it is already non-null.
    */
   private Point4d[] segments = null;

   public LayerListener(String name) {
      this.name = name;
   }

   /**
    * Levels start at minZ rounded up to a multiple of interval, and the count is truncated. For
    * example, minZ 1.3, maxZ 9.8, interval 2 gives 4 levels: 2, 4, 6, 8. Returns null when the box
    * is null or flat.
    */
   private static float[] buildLevels(BoundingBox box, float interval) {
      // A flat box gives a zero range, so no levels exist. buildContours returns before calling
      // here when the range is empty.
      if (box == null) return null;
      if (box.minZ == box.maxZ) return null;

      // Truncation can drop a level that lies inside the range: minZ 1.3, maxZ 8.2, interval 2
      // gives (int)3.45 = 3 levels (2, 4, 6), although 8 also falls between 1.3 and 8.2.
      int nlev = (int)((box.maxZ - box.minZ) / interval);

      float[] levels = new float[nlev];

      float min = (float)(Math.ceil(box.minZ / interval) * interval);

      for (int i = 0; i < nlev; i++) {
         levels[i] = min + i * interval;
      }

      return levels;
   }

   /**
    * Walks each upper contour as a chain of edges, inserts the lower contour points that lie on
    * those edges, and fills each node's missing upper or lower z by interpolating between known
    * nodes. Returns one Vector of Nodes per upper contour that keeps at least two nodes.
    */
   private Vector intersectContours(Vector lowerContours, Vector upperContours) {

      Vector segList = new Vector();
      // An empty contour list on either side gives an empty result without any sorting.
      if ((lowerContours.size() <= 0) || (upperContours.size() <= 0)) return segList;

      Line2D.Double seg2d = new Line2D.Double();

      Node node = null;

      Vector segNodesList = new Vector();

      // build observed sorted Node[]

      Vector lowerNodes = new Vector();

      for (int i = 0; i < lowerContours.size(); i++) {
         Vector contour = (Vector) lowerContours.get(i);
         for (int j = 0; j < contour.size(); j++) {
            Point3d p3d = (Point3d) contour.get(j);
            // A lower point knows only its lower z. The 1.0e+43 marks its upper z as unknown, and
            // every later check treats any value above 1.0e+32 as missing.
            node = new Node(p3d.x, p3d.y, 1.0e+43, p3d.z, 0);
            lowerNodes.add(node);
         }
      }

      Node[] obsNodes = new Node[lowerNodes.size()];

      for (int i = 0; i < lowerNodes.size(); i++) {
         obsNodes[i] = (Node) lowerNodes.get(i);
      }

      Sorter sort = new Sorter();

      // The scan below stops once a node's x passes the edge's x2, so it relies on this order.
      sort.sort(obsNodes, new NodeOrder(), false);

      // TODO does the upper vector contain multiple same contours ?

      // for each contour create EdgeChains and sort them
      for (int i = 0; i < upperContours.size(); i++) {
         Vector upper = (Vector) upperContours.get(i);
         Vector nList = new Vector();
         for (int j = 0; j < upper.size(); j++) {
            Point3d p3d = (Point3d) upper.get(j);
            // An upper point knows only its upper z. Its lower z is marked unknown the same way.
            Node n = new Node(p3d.x, p3d.y, p3d.z, 1.0e+43, 1);
            nList.add(n);
         }

         // conventional loop convert objects to EdgeChains
         EdgeChain[] eList = new EdgeChain[nList.size() - 1];
         for (int j = 0; j < nList.size() - 1; j++) {
            eList[j] = new EdgeChain((Node) nList.get(j), (Node) nList.get(j + 1), j);
         }

         sort.sort(eList, new EdgeOrder(), false);
         segNodesList.add(eList);

      }

      for (int i = 0; i < segNodesList.size(); i++) {

         EdgeChain[] eList = (EdgeChain[]) segNodesList.get(i);

         for (int j = 0; j < eList.length; j++) {

            Node start = eList[j].start;
            Node end = eList[j].end;

            seg2d.setLine(start.x, start.y, end.x, end.y);
            int i1 = 0;
            for (int ii = 0; ii < obsNodes.length; ii++) {

               if (obsNodes[ii] != null) {
                  // Nodes left of the edge are passed over. The loop stops at the first node
                  // beyond x2.
                  if (obsNodes[ii].x < seg2d.x1) i1 = ii + 1;
                  else if (obsNodes[ii].x > seg2d.x2) break;
                  else {

                     Node n = obsNodes[ii];

                     boolean isContained = false;

                     if (GeometryUtil.isOnSegment(seg2d, n.x, n.y)) {
                        isContained = true;
                     }

                     if (isContained) {

                        eList[j].addIntermediate(n);
                        // Clearing the slot means each lower point is attached to at most one
                        // edge.
                        obsNodes[ii] = null;

                     }
                  }

               }
            }

         }

         // sort here

         sort.sort(eList, new ReverseOrder(), false);
         // Gathers each edge's nodes, in the order the sort above leaves the edges, into one node
         // sequence for this contour.
         Vector chainNodes = new Vector();

         for (int j = 0; j < eList.length; j++) {
            eList[j].collectNodes(chainNodes);
         }

         // Lower z at the chain's first node is taken from the lower surface when unknown, which
         // gives the interpolation below a known starting value. This needs lowerSurface to be
         // set.
         Node n = eList[0].getFirstNode();

         if (n.lowerZ > 1.0e+32) {
            n.lowerZ = lowerSurface.heightAt(n.x, n.y);
         }

         // The node taken from the last edge gets the same fill and is appended after the
         // collected nodes.
         n = eList[eList.length - 1].getFirstNode();
         if (n.lowerZ > 1.0e+32) {
            n.lowerZ = lowerSurface.heightAt(n.x, n.y);
         }
         chainNodes.add(n); // add the end node

         // remove spatially identical nodes

         for (int ii = 0; ii < chainNodes.size() - 1; ii++) {
            Node node1 = (Node) chainNodes.get(ii);
            Node node2 = (Node) chainNodes.get(ii + 1);
            if ((Math.abs(node1.x - node2.x) < 1.0e-06) && (Math.abs(node1.y - node2.y) < 1.0e-06)) {

               if (node1.upperZ < 1.0e+32) { // it is an upper chain node
                  if (node2.lowerZ < 1.0e+32) {
                     node1.lowerZ = node2.lowerZ;
                  }

               } else if ((node1.lowerZ < 1.0e+32) && (node2.upperZ < 1.0e+32)) {
                  node1.upperZ = node2.upperZ;
               }

               chainNodes.removeElementAt(ii + 1);
               ii--;

            }
         }

         // For each run of nodes up to the next node with a known upper z, the nodes in between
         // get a value proportional to their straight-line distance from the run's start. For
         // example, start at 10, end at 20 four units away, and a node one unit from the start
         // gives 10 + (1/4)(20 - 10) = 12.5.
         for (int ii = 0; ii < chainNodes.size() - 1; ii++) {
            int startIndex = ii;
            int endIndex = ii;

            for (int iii = ii + 1; iii < chainNodes.size(); iii++) {
               Node node2 = (Node) chainNodes.get(iii);

               if (node2.upperZ < 1.0e+32) {
                  endIndex = iii;
                  break;
               }

            }

            if ((endIndex - startIndex) > 1) {
               // interpolate

               Node node1 = (Node) chainNodes.get(startIndex);
               Node node2 = (Node) chainNodes.get(endIndex);

               double d1 = Math.sqrt(((node1.x - node2.x) * (node1.x - node2.x)) + ((node1.y - node2.y) * (node1.y - node2.y)));

               for (int iii = startIndex + 1; iii < endIndex; iii++) {

                  Node node3 = (Node) chainNodes.get(iii);

                  double d3 = Math.sqrt(((node1.x - node3.x) * (node1.x - node3.x)) + ((node1.y - node3.y) * (node1.y - node3.y)));

                  node3.upperZ = ((d3 / d1) * (node2.upperZ - node1.upperZ)) + node1.upperZ;

               }

               // Setting ii to one before endIndex makes the next pass begin at the node that
               // closed this run.
               ii = endIndex - 1;
            }
         }

         // interpolate lowerZ

         for (int ii = 0; ii < chainNodes.size() - 1; ii++) {
            int startIndex = ii;
            int endIndex = ii;

            for (int iii = ii + 1; iii < chainNodes.size(); iii++) {
               Node node2 = (Node) chainNodes.get(iii);

               if (node2.lowerZ < 1.0e+32) {
                  endIndex = iii;
                  break;
               }

            }

            if ((endIndex - startIndex) > 1) {
               // interpolate

               Node node1 = (Node) chainNodes.get(startIndex);
               Node node2 = (Node) chainNodes.get(endIndex);

               double d1 = Math.sqrt(((node1.x - node2.x) * (node1.x - node2.x)) + ((node1.y - node2.y) * (node1.y - node2.y)));

               for (int iii = startIndex + 1; iii < endIndex; iii++) {

                  Node node3 = (Node) chainNodes.get(iii);

                  double d3 = Math.sqrt(((node1.x - node3.x) * (node1.x - node3.x)) + ((node1.y - node3.y) * (node1.y - node3.y)));

                  node3.lowerZ = ((d3 / d1) * (node2.lowerZ - node1.lowerZ)) + node1.lowerZ;

               }

               ii = endIndex - 1;
            }
         }

         // A chain left with a single node cannot form a segment and is dropped.
         if (chainNodes.size() > 1) segList.add(chainNodes);

      }

      return segList;
   }

   /*----------------------------------------------------------------------------

         updateVolumes

   ----------------------------------------------------------------------------*/

   public void updateVolumes() {

      if ((upperSurface != null) && (lowerSurface != null)) {
         {
            // For example, an upper minZ of 50 puts the datum at -50, so every prism height is
            // positive.
            double elevation = upperSurface.getBounds().minZ - 100;
            Point3d[] pointlist = upperSurface.getTriangleVertices();
            double planArea = 0.0;
            double moment = 0.0;

            for (int i = 0; i < pointlist.length; i += 3) {
               double area = GeometryUtil.triangleArea(pointlist[i], pointlist[i + 1], pointlist[i + 2]);
               planArea += area;
               moment += area * (((pointlist[i].z + pointlist[i + 1].z + pointlist[i + 2].z) / 3.0) - elevation);
            }

            pointlist = lowerSurface.getTriangleVertices();
            double moment1 = 0.0;

            for (int i = 0; i < pointlist.length; i += 3) {
               double area = GeometryUtil.triangleArea(pointlist[i], pointlist[i + 1], pointlist[i + 2]);
               moment1 += area * (((pointlist[i].z + pointlist[i + 1].z + pointlist[i + 2].z) / 3.0) - elevation);
            }

            this.planArea = planArea;
            volumeDifference = moment1 - moment;
         }
      }

      // This runs even after the mesh branch, so when both pairs are set the grid figures replace
      // the mesh figures.
      if ((upperGrid != null) && (lowerGrid != null)) {
         {

            double planArea = 0.0;
            double moment = 0.0;

            ElevationGrid diffGrid = computeThicknessGrid();
            double area = diffGrid.getCellSize() * diffGrid.getCellSize();

            float[] values = diffGrid.getValues();
            for (int i = 0; i < values.length; i++) {
               float z = values[i];
               // Cells at zero thickness or at the no-data value are excluded from both sums.
               if ((z < 1.0e+32) && (z != 0.0)) {
                  planArea += area;
                  moment += area * z;
               }
            }

            this.planArea = planArea;
            volumeDifference = moment;
         }

      }

   }

   public double upperHeightAt(double x, double y) {
      return upperSurface.heightAt(x, y);
   }

   public double getPlanArea() {
      return planArea;
   }

   public PolygonSet getOutline() {
      return outline;
   }

   /**
    * Only upperSurface is checked here. If the lower mesh is missing, buildSurfaceAt returns null
    * rather than falling back to the grids.
    */
   public TriangleMesh getSurfaceAt(double elevation) {
      if (upperSurface != null) return buildSurfaceAt(elevation);
      else if (upperGrid != null) return buildGridSurfaceAt(elevation);
      else return null;
   }

   /*--------------------------------------------------------------------------------------
    *
    * 		    buildGridSurfaceAt
    *
    * @param elevation double 
    * @return TriangleMesh returns a TriangleMesh at the required specified elevation
    *-------------------------------------------------------------------------------------*/

   public TriangleMesh buildGridSurfaceAt(double elevation) {

      if ((lowerGrid == null) || (upperGrid == null)) return null;

      // A slice can exist only at an elevation between the upper surface's lowest z and the lower
      // surface's highest z.
      BoundingBox upperBounds = upperGrid.getBounds();
      BoundingBox lowerBounds = lowerGrid.getBounds();

      // not in the intersection of the upper and lower grids !
      if (upperBounds.minZ > elevation) return null;
      if (lowerBounds.maxZ < elevation) return null;

      // The result grid copies the upper grid's layout. Index i is used for both grids below, so
      // the two grids must share the same cell order and size.
      ElevationGrid grid = new ElevationGrid(upperGrid.getXCoords(), upperGrid.getYCoords(), upperGrid.getOriginX(), upperGrid.getOriginY(), new float[upperGrid.getRawValues().length]);

      for (int i = 0; i < grid.getRawValues().length; i++) {

         // Each cell starts as no data and becomes the elevation only where the elevation lies
         // inside that cell's layer. For example, upper 10 and lower 18 keep elevation 12 but
         // reject 20.
         grid.getRawValues()[i] = 1.0e+33f;
         if ((upperGrid.getRawValues()[i] <= elevation) && (lowerGrid.getRawValues()[i] >= elevation)) {
            grid.getRawValues()[i] = (float) elevation;
         }
      }

      // The mesh is built from the grid's cell triangles, so cells still at no data are left to
      // buildCellTriangles to handle.
      TriangleMesh triangleMesh = new TriangleMesh(grid.buildCellTriangles(), getName());
      triangleMesh.setLabel(getName());

      return triangleMesh;

   }

   /**
    * buildSurface creates a elevation contour of locations at the contour described by
    * elevation and the 2d section contained within the intersection of the upper/lower TMesh
    * XY's bounding box. The method then filters ( partitions ) out TPoint's outside interior
    * or exterior to the plan contour of the upper or lower TMesh   
    * @param elevation double
    * @return TriangleMesh
    */

   public TriangleMesh buildSurfaceAt(double elevation) {

      if ((lowerSurface == null) || (upperSurface == null)) return null;

      BoundingBox upperBounds = upperSurface.getBounds();
      BoundingBox lowerBounds = lowerSurface.getBounds();

      // not in the intersection of the upper and lower surfaces !
      if (upperBounds.minZ > elevation) return null;
      if (lowerBounds.maxZ < elevation) return null;

      Vector parts = null;

      // Two triangles sharing vertices 0 and 2 form a flat square at the elevation, padded 1000
      // beyond the upper surface's x/y box. The square is used to cut the upper surface at that
      // height.
      Point3d[] bounds = new Point3d[6];

      bounds[0] = new Point3d(upperBounds.minX - 1000, upperBounds.minY - 1000, elevation);
      bounds[1] = new Point3d(upperBounds.maxX + 1000, upperBounds.minY - 1000, elevation);
      bounds[2] = new Point3d(upperBounds.maxX + 1000, upperBounds.maxY + 1000, elevation);
      bounds[3] = bounds[2];
      bounds[4] = new Point3d(upperBounds.minX - 1000, upperBounds.maxY + 1000, elevation);
      bounds[5] = bounds[0];

      TriangleMesh bounds2D = new TriangleMesh(bounds, "elev");

      // the elevation lies above the whole upper surface and below the whole
      // lower surface: the whole plan of the upper surface is used

      if (upperSurface.getBounds().maxZ < elevation && lowerSurface.getBounds().minZ > elevation) {
         Point3d[] points = new Point3d[upperSurface.getTriangleVertices().length];
         for (int i = 0; i < points.length; i++) {
            points[i] = new Point3d(upperSurface.getTriangleVertices()[i].x, upperSurface.getTriangleVertices()[i].y, elevation);
         }

         return new TriangleMesh(points, getName());
      }

      // the returned sets of points represents the points in the upper contour
      // but withdrawn to an elevation.

      Point3d[] upperPoints;
      // Every upper z lies below the elevation, so the upper plan is used whole. Otherwise the
      // first part of the partition against the square is taken as the upper plan at this height.
      if (upperSurface.getBounds().maxZ < elevation) {
         upperPoints = upperSurface.getTriangleVertices();
         // lower may also be clamped, if not fall through to use lower.
      } else {
         parts = upperSurface.partitionByTinSelective(bounds2D, false);
         if (parts.size() < 1) return null;
         upperPoints = (Point3d[]) parts.get(0);
      }

      if (upperPoints == null) return null;
      // Fewer than three vertices cannot hold a triangle.
      if (upperPoints.length < 3) return null;

      Point3d[] points = new Point3d[upperPoints.length];

      for (int i = 0; i < points.length; i++) {
         // The plan is flattened onto the elevation before it is trimmed by the lower surface.
         points[i] = new Point3d(upperPoints[i].x, upperPoints[i].y, elevation);
      }

      TriangleMesh surface = new TriangleMesh(points, "ZE");

      // If every lower z lies above the elevation, the lower surface trims nothing, so the
      // flattened plan is the answer.
      if (lowerSurface.getBounds().minZ > elevation) {
         return surface;
      }

      parts = surface.partitionByTinSelective(lowerSurface, false);
      if (parts.size() < 1) return null;

      return new TriangleMesh((Point3d[]) parts.get(0), getName());
   }

   /*-------------------------------------------------------------------------------------
    
            getName
    
   ---------------------------------------------------------------------------------------*/

   public String getName() {
      return name;
   }

   /**
   *
   * @return ColorRamp default null
   */

   public ColorRamp getLegend() {
      return legend;
   }

   /**
    * @param x double
    * @param y double
    * @return double height
    */

   public double lowerHeightAt(double x, double y) {
      return lowerSurface.heightAt(x, y);
   }

   /**
    * @return double value
    */

   public double getVolumeDifference() {
      return volumeDifference;
   }

   /*--------------------------------------------------------------------------------------------------

         buildSegments

   --------------------------------------------------------------------------------------------------*/

   public Point4d[] buildSegments() {
      double tolerance = 1.0e-06;

      if ((lowerSurface != null) && (upperSurface != null)) {

         Vector lowerContours = lowerSurface.getClipPolygon();
         Vector upperContours = upperSurface.getClipPolygon();

         Vector lineSegments = intersectContours(lowerContours, upperContours);
         Vector corners = new Vector();

         for (int i = 0; i < lineSegments.size(); i++) {
            Vector segments = (Vector) lineSegments.get(i);
            double distToStart = 0.0;

            for (int j = 0; j < segments.size() - 1; j++) { // there are n+1 fixed points for N segments

               Node node1 = (Node) segments.get(j);
               Node node2 = (Node) segments.get(j + 1);
               double dist = Math.sqrt(((node1.x - node2.x) * (node1.x - node2.x)) + ((node1.y - node2.y) * (node1.y - node2.y)));

               // Triangles are emitted only when all four z values are known, meaning within
               // ±1.0e+32.
               if ((node1.lowerZ < 1.0e+32) && (node2.lowerZ < 1.0e+32) && (node1.upperZ < 1.0e+32) && (node2.upperZ < 1.0e+32)
                    && (node1.lowerZ > -1.0e+32) && (node2.lowerZ > -1.0e+32) && (node1.upperZ > -1.0e+32) && (node2.upperZ > -1.0e+32)) {
                  // A triangle whose vertical side has no thickness is skipped. For example, node1
                  // with upper 10 and lower 15, and node2 with upper and lower both 12, five units
                  // away, adds only the first triangle: (10, w 0), (15, w 0), (12, w 5).
                  if (Math.abs(node1.upperZ - node1.lowerZ) > tolerance) {
                     corners.add(new Point4d(node1.x, node1.y, node1.upperZ, distToStart));
                     corners.add(new Point4d(node1.x, node1.y, node1.lowerZ, distToStart));
                     corners.add(new Point4d(node2.x, node2.y, node2.lowerZ, distToStart + dist));
                  }
                  if (Math.abs(node2.upperZ - node2.lowerZ) > tolerance) {
                     corners.add(new Point4d(node1.x, node1.y, node1.upperZ, distToStart));
                     corners.add(new Point4d(node2.x, node2.y, node2.lowerZ, distToStart + dist));
                     corners.add(new Point4d(node2.x, node2.y, node2.upperZ, distToStart + dist));

                  }
               }

               // The distance grows even for skipped pairs, so w always measures along the whole
               // chain.
               distToStart += dist;

            }

         }

         Point4d[] list = new Point4d[corners.size()];
         for (int i = 0; i < list.length; i++) {
            list[i] = (Point4d) corners.get(i);
         }

         return list;

      }

      if ((upperGrid != null) && (lowerGrid != null)) {

         Vector wall = upperGrid.buildEdgeWall(lowerGrid);
         Point4d[] list = new Point4d[wall.size()];
         for (int i = 0; i < list.length; i++) {
            list[i] = (Point4d) wall.get(i);
         }

         return list;
      }

      return null;

   }

   /**
    * computes and returns the thickness grid.
    * @return ElevationGrid
    */

   /*----------------------------------------------------------------------------------------

      computeThicknessGrid

   -----------------------------------------------------------------------------------------*/

   private ElevationGrid computeThicknessGrid() {

      if (upperGrid == null) return null;
      if (lowerGrid == null) return null;

      ElevationGrid elevationGrid = new ElevationGrid(upperGrid.getXCoords(), upperGrid.getYCoords(), upperGrid.getOriginX(), upperGrid.getOriginY(), new float[upperGrid.getRawValues().length]);

      float[] upper = upperGrid.getValues();
      float[] lower = lowerGrid.getValues();
      float[] values = elevationGrid.getValues();

      float diff = 0.0f;

      for (int i = 0; i < upper.length; i++) {

         float lowerZ = lower[i];
         float upperZ = upper[i];

         if ((lowerZ >= 1.0e+32) || (upperZ >= 1.0e+32)) {
            // do nothing
         } else {

            diff = lowerZ - upperZ;
            if (diff >= 0.0f) values[i] = diff;
         }

      }

      return elevationGrid;
   }

   /*----------------------------------------------------------------------------

            buildContours

   ----------------------------------------------------------------------------*/

   public Vector buildContours(float interval, Color color1, Color color2, Color color3) {

      // Start inverted so that the first valid cell sets both bounds. If no cell qualifies, min
      // stays above max.
      float min = 1.0e+33f;
      float max = -1.0e+33f;
      double cellSize = 1;
      float intv = interval;

      if ((upperSurface == null) || (lowerSurface == null)) {
         if ((upperGrid == null) || (lowerGrid == null)) {
            return null;
         }
      }

      int dim = 200;
      ElevationGrid elevationGrid = null;

      // The meshes are sampled onto grids 200 cells across the upper surface's x width. A width of
      // 1000 gives a cellSize of 5. This replaces both grid fields, which later grid-based calls
      // will read.
      if ((upperSurface != null) && (lowerSurface != null)) {

         cellSize = (upperSurface.getBounds().maxX - upperSurface.getBounds().minX) / dim;
         Point2D.Double min2d = new Point2D.Double(upperSurface.getBounds().minX, upperSurface.getBounds().minY);
         Point2D.Double max2d = new Point2D.Double(upperSurface.getBounds().maxX, upperSurface.getBounds().maxY);

         upperGrid = upperSurface.createGrid(cellSize, min2d, max2d);
         lowerGrid = lowerSurface.createGrid(cellSize, min2d, max2d);

      }

      elevationGrid = new ElevationGrid(upperGrid.getXCoords(), upperGrid.getYCoords(), upperGrid.getOriginX(), upperGrid.getOriginY(), new float[upperGrid.getRawValues().length]);

      float[] upper = upperGrid.getValues();
      float[] lower = lowerGrid.getValues();
      float[] values = elevationGrid.getValues();

      float diff = 0.0f;

      // Same thickness rule as computeThicknessGrid, while also tracking the thickness range.
      for (int i = 0; i < upper.length; i++) {

         float lowerZ = lower[i];
         float upperZ = upper[i];

         if ((lowerZ >= 1.0e+32) || (upperZ >= 1.0e+32)) {
            // do nothing
         } else {

            diff = lowerZ - upperZ;
            if (diff >= 0.0f) {
               values[i] = diff;

               if (diff > max) max = diff;
               if (diff < min) min = diff;

            }
         }

      }

      System.out.println("  Thickness :" + min + "  " + max);

      // Equal bounds, or no valid cells at all, give an empty list and leave the legend unchanged.
      if (min >= max) return new Vector();

      float[] levels = buildLevels(new BoundingBox(elevationGrid.getBounds().minX, elevationGrid.getBounds().minY, min, elevationGrid.getBounds().maxX, elevationGrid.getBounds().maxY, max), intv);

      // The grid's z range is set to the thickness range, so its bounds describe thickness rather
      // than elevation.
      elevationGrid.setBounds(new BoundingBox(elevationGrid.getBounds().minX, elevationGrid.getBounds().minY, min, elevationGrid.getBounds().maxX, elevationGrid.getBounds().maxY, max));
      // The ramp starts at min truncated to a multiple of the interval and spans one interval per
      // level. For example, min 3.7, max 10.5 and interval 2 give levels 4, 6, 8, with the ramp
      // running from 2 to 8.
      float minf = (int)(min / intv) * intv;
      float maxf = minf + (levels.length * intv);
      legend = new ColorRamp(color1, color2, color3, intv, minf, maxf);

      Vector list = new Vector();

      for (int i = 0; i < levels.length; i++) {

         // Each entry pairs a level, as a Float, with the contour extracted at that thickness.
         Vector entry = new Vector();
         entry.add(new Float(levels[i]));
         entry.add(elevationGrid.extractContour((double) levels[i]));
         list.add(entry);
      }

      System.out.println(getName() + " contours :" + list.size());
      return list;
   }

   /*-------------------------------------------------------------------------------
   
         setUpperGrid
   
   --------------------------------------------------------------------------------*/

   public void setUpperGrid(ElevationGrid upper) {
      upperGrid = upper;
      // Rebuilds outline and clipArea from this grid on every call. upper must not be null.
      Vector contours = upperGrid.getContours();
      outline = new PolygonSet(contours);
      clipArea = outline.toArea();

      // The wall is rebuilt only when the lower grid is set and a wall has already been built.
      if ((lowerGrid != null) && (segments != null)) {
         segments = buildSegments();
      }

   }

   /**
    * @param value TriangleMesh
    */

   /*-------------------------------------------------------------------------------------------    	
    
    	setUpperSurface
    
   --------------------------------------------------------------------------------------------*/

   public void setUpperSurface(TriangleMesh value) {

      upperSurface = value;
      // Rebuilds outline and clipArea from the surface's clip polygon. value must not be
      // null.
      outline = new PolygonSet(GeometryUtil.copyContours(upperSurface.getClipPolygon()));
      clipArea = outline.toArea();

      // The wall is rebuilt only when a lower mesh is present and a wall has already been built.
      if ((lowerSurface != null) && (segments != null)) {
         segments = buildSegments();
      }

   }

   /**
    * sets the line color.
    * default is Color.gray
    * @param value Color value 
    */
   public void setLineColor(Color value) {
      lineColor = value;

   }

   /**
    * sets the visible flag
    * @param value boolean
    */
   public void setVisible(boolean value) {
      visible = value;
   }

   /**
    * @param lower ElevationGrid
    */

   /*----------------------------------------------------------------------------------------------

         setLowerGrid

   ------------------------------------------------------------------------------------------------*/

   public void setLowerGrid(ElevationGrid lower) {

      lowerGrid = lower;
      // Unlike the upper setters, this leaves the outline and clip area unchanged.
      if ((upperGrid != null) && (segments != null)) {

         segments = buildSegments();
      }

   }

   /*----------------------------------------------------------------------------------------------

         setLowerSurface

   ------------------------------------------------------------------------------------------------*/

   public void setLowerSurface(TriangleMesh surface) {

      lowerSurface = surface;

      // Like setLowerGrid, this leaves the outline alone and rebuilds the wall only if one already
      // exists.
      if ((upperSurface != null) && (segments != null)) {
         segments = buildSegments();
      }

   }
}
