package contour;

import contour.Geometry3d.Point3d;
import contour.Geometry3d.Point3d2i;
import contour.Geometry3d.Vector3d;
import contour.Geometry3d.Vector3f;
import app.ui2.BoundingBox;
import geometry.GeometryUtil;
import app.ui2.PolygonSet;
import app.ui2.TriangleSlicer;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Triangle mesh stored as a flat corner list of three vertex indices per triangle. Neighbour
 * triangles are kept per edge slot and used to label components and extract region boundaries.
 */
public final class TriangleMesh {
	private Vector contours = null;
	private boolean dirty = false;
	private static boolean debug = false;

	private int[] triangleIndices = null;
	private final Object lock = new Object();
	private Point2D.Double scratchPoint = new Point2D.Double();

	private int gridStep = 1;

	private Vector3f[] nodes;
	private double[] heights = null;
	private double[] angleRight = null;
	private int[] neighbors = null;
	private int[] altNeighbors = null;

	private int componentCount = 0;
	int[] regionIds = null;
	private boolean[] visited = null;
	private boolean[] altEdgeFlags = null;
	private boolean enabled = true;
	public PolygonSet clipArea = null;

	private Integer[] coordinateIds = null;
	private Point3d[] vertices = null;
	private int[] groupStarts = null;
	int[] componentLabels = null;

	private void splitSegments(Vector polylines, Vector result) {
		// Without clipArea nothing is added to result.
		if (polylines.size() > 0 && clipArea != null) {
			for (int i = 0; i < polylines.size(); i++) {
				Vector polyline = (Vector) polylines.get(i);
				Vector points = new Vector();
				Vector pieces = new Vector();
				Vector hits = null;
				Point3d2i point;
				Point2D.Double pa;
				Point2D.Double pb;
				double length = 0D;

				if (polyline != null) {
					if (polyline.size() > 1) {
						for (int k = 0; k < polyline.size() - 1; k++) {
							if (polyline.get(k) instanceof Point2D.Double) {
								point = new Point3d2i(
										((Point2D.Double) polyline.get(k)).x,
										((Point2D.Double) polyline.get(k)).y, 0D,
										-2, -2);
								point.w = length;
							} else {
								point = new Point3d2i(
										((Point3d) polyline.get(k)).x,
										((Point3d) polyline.get(k)).y, 0D, -2,
										-2);
							}

							points.add(point);
							if (polyline.get(k) instanceof Point2D.Double) {
								pa = (Point2D.Double) polyline.get(k);
								pb = (Point2D.Double) polyline.get(k + 1);
							} else {
								pa = new Point2D.Double(
										((Point3d) polyline.get(k)).x,
										((Point3d) polyline.get(k)).y);
								pb = new Point2D.Double(
										((Point3d) polyline.get(k + 1)).x,
										((Point3d) polyline.get(k + 1)).y);
							}

							hits = clipArea.getIntersectingSegments(pa, pb);
							if (hits != null) {
								if (hits.size() > 0) {
									for (int m = 0; m < hits.size(); m++) {
										point = (Point3d2i) hits.get(m);
										// w is the arc length from the polyline start. length
										// covers the earlier segments and the square root covers
										// the part of this segment up to the hit.
										point.w = length
												+ Math.sqrt(((point.x - pa.x) * (point.x - pa.x))
														+ ((point.y - pa.y) * (point.y - pa.y)));
									}

									// order the hits by their distance along the polyline
									if (hits.size() > 1) {
										boolean swapped = true;
										Point3d2i q;
										while (swapped) {
											swapped = false;
											for (int n = 0; n < (hits.size() - 1); n++) {
												q = (Point3d2i) hits.get(n);
												point = (Point3d2i) hits.get(n + 1);
												if (q.w > point.w) {
													swapped = true;
													hits.setElementAt(point, n);
													hits.setElementAt(q, n + 1);
												}
											}
										}
									}
								}
								for (int m = 0; m < hits.size(); m++) {
									points.add(hits.get(m));
								}

							}
							length = length
									+ Math.sqrt(((pa.x - pb.x) * (pa.x - pb.x))
											+ ((pa.y - pb.y) * (pa.y - pb.y)));
						}
					}
					if (polyline.get(polyline.size() - 1) instanceof Point2D.Double) {
						point = new Point3d2i(
								((Point2D.Double) polyline.get(polyline.size() - 1)).x,
								((Point2D.Double) polyline.get(polyline.size() - 1)).y,
								0D, -2, -2);
					} else {
						point = new Point3d2i(
								((Point3d) polyline.get(polyline.size() - 1)).x,
								((Point3d) polyline.get(polyline.size() - 1)).y,
								0D, -2, -2);
					}
					point.w = length;

					points.add(point);

					// Each polyline vertex adds exactly one point, so a size difference means clip
					// hits were inserted. Example: A(0,0), B(10,0) and one hit at (4,0) give A(w
					// 0), hit(w 4), B(w 10), split into [A, hit] and [hit, B].
					if (points.size() != polyline.size()) {
						Vector piece = new Vector();

						piece.add(points.get(0));
						for (int k = 1; k < points.size(); k++) {
							point = (Point3d2i) points.get(k);
							piece.add(point);

							// Points copied from the polyline carry indexI -2. Any other point
							// came from clipArea, so it closes the current piece and opens the
							// next, and neighbouring pieces share it.
							if (point.indexI != -2) {
								pieces.add(piece);
								piece = new Vector();
								piece.add(point);
							}

						}
						if (piece.size() > 1) {
							pieces.add(piece);
						}
					} else if (points.size() > 1) {
						pieces.add(points);
					}
				}
				// Pieces holding a single point are dropped.
				if (pieces.size() > 0) {
					Vector piece;
					for (int k = 0; k < pieces.size(); k++) {
						piece = (Vector) pieces.get(k);
						if (piece.size() > 1) {
							result.add(piece);
						}
					}
				}
			}
		}
	}

	// iterate over components of mesh
	// id starts at 1..
	public int labelComponents() {
		clearFlags();
		componentCount = 0;

		for (int i = 0; i < triangleIndices.length / 3; i++) {
			// Label 0 marks a triangle that no earlier traversal reached, and each such triangle
			// opens a new component. The returned count is also the highest id.
			if (componentLabels[i] == 0) {
				componentCount++;
				componentLabels[i] = componentCount;
				traverseVertex(i, componentCount);
			}
		}
		return componentCount;
	}

	private TriangleSlicer triangleAt(int i) {
		// Triangle i uses corner slots 3i to 3i+2.
		return new TriangleSlicer(vertices[triangleIndices[i * 3]],
				vertices[triangleIndices[i * 3 + 1]],
				vertices[triangleIndices[i * 3 + 2]], i);
	}

	private void allocate(Point3d[] points) {
		// triangleIndices and neighbors both hold one entry per corner, which is three per
		// triangle.
		triangleIndices = new int[points.length];
		neighbors = new int[points.length];
		sortAndGroup(points, triangleIndices);
	}

	private static BoundingBox computeBounds(Point3d[] points) {
		double minX, minY, minZ;
		double maxX, maxY, maxZ;
		double TEST = 9.999999944957273E32;

		// Minimums start huge and maximums start at the negative value, so the first point sets
		// every bound. With no points the box stays inverted, with min above max.
		minX = minY = minZ = TEST;
		maxX = maxY = maxZ = -TEST;
		int length;

		length = Array.getLength(points);
		
		BoundingBox bounds = new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
		
		for (int i = 0; i < length; i++) {
			if (points[i].x > bounds.maxX) {
				bounds.maxX = points[i].x;
			}
			if (points[i].x < bounds.minX) {
				bounds.minX = points[i].x;
			}
			if (points[i].y > bounds.maxY) {
				bounds.maxY = points[i].y;
			}
			if (points[i].y < bounds.minY) {
				bounds.minY = points[i].y;
			}
			if (points[i].z > bounds.maxZ) {
				bounds.maxZ = points[i].z;
			}
			if (points[i].z < bounds.minZ) {
				bounds.minZ = points[i].z;
			}
		}
		return bounds;
	}

	// integers holds corner positions ordered so that corners on the same vertex follow each other
	private void computeAngles(Integer[] integers) {
		
		long t = System.currentTimeMillis();
		Point3d F, G, H, f, g, h;
		
		double angleMinimum;
		double angleMaximum;
		double[] angles;
		int index_1, index_2, edge_1, edge_2, vertP_1, corner_1, corner_2;
		// indexPP/indexQQ: the two other corners of a triangle; slotPP/slotQQ: the edge slots joining them to the shared corner
		int indexPP_1, indexPP_2, slotPP_1, slotPP_2, indexQQ_1, indexQQ_2, slotQQ_1, slotQQ_2;

		// -1 marks an edge slot with no neighbour, and buildEdges skips those slots.
		for (int i = 0; i < neighbors.length; i++) {
			neighbors[i] = -1;
		}
		// altNeighbors and the other per-slot arrays are created only on a pass with enabled
		// false. buildEdges reads altNeighbors whenever regionIds is set.
		if (!enabled) {
			altNeighbors = new int[neighbors.length];
			heights = new double[neighbors.length];
			angleRight = new double[neighbors.length];
			visited = new boolean[neighbors.length];
			altEdgeFlags = new boolean[neighbors.length];

			for (int i = 0; i < neighbors.length; i++) {
				altNeighbors[i] = -1;
				heights[i] = -1;
				angleRight[i] = -1;
			}
		}

		// Corner positions are triangle*3 + corner, so index/3 is the triangle and the remainder
		// is the corner. Edge slot 3t+0 joins corners 0 and 1, 3t+1 joins 1 and 2, and 3t+2 joins
		// 2 and 0; buildEdges reads the same layout.
		for (int i = 0; i < (integers.length - 1); i++) {
			index_1 = integers[i];
			edge_1 = index_1 / 3;
			vertP_1 = triangleIndices[integers[i]];
			corner_1 = index_1 - (edge_1 * 3);
			if (corner_1 == 0) {
				indexPP_1 = index_1 + 1;
				slotPP_1 = index_1;
				indexPP_2 = index_1 + 2;
				slotPP_2 = index_1 + 2;
				F = vertices[triangleIndices[index_1]];
				G = vertices[triangleIndices[indexPP_1]];
				H = vertices[triangleIndices[indexPP_2]];
			} else if (corner_1 == 1) {
				indexPP_1 = index_1 - 1;
				slotPP_1 = index_1 - 1;
				indexPP_2 = index_1 + 1;
				slotPP_2 = index_1;
				F = vertices[triangleIndices[indexPP_1]];
				G = vertices[triangleIndices[index_1]];
				H = vertices[triangleIndices[indexPP_2]];
			} else {
				indexPP_1 = index_1 - 2;
				slotPP_1 = index_1;
				indexPP_2 = index_1 - 1;
				slotPP_2 = index_1 - 1;
				F = vertices[triangleIndices[indexPP_1]];
				G = vertices[triangleIndices[indexPP_2]];
				H = vertices[triangleIndices[index_1]];
			}

			// Only the run of entries on the same vertex is scanned, which relies on integers
			// being grouped by vertex.
			for (int j = i; ((vertP_1 == triangleIndices[integers[(j + 1)]]) && (j < (integers.length - 2))); ++j) {
				index_2 = integers[(j + 1)];
				edge_2 = index_2 / 3;
				corner_2 = index_2 - (edge_2 * 3);

				if (corner_2 == 0) {
					indexQQ_1 = index_2 + 1;
					slotQQ_1 = index_2;
					indexQQ_2 = index_2 + 2;
					slotQQ_2 = index_2 + 2;
					f = vertices[triangleIndices[index_2]];
					g = vertices[triangleIndices[indexQQ_1]];
					h = vertices[triangleIndices[indexQQ_2]];
				} else if (corner_2 == 1) {
					indexQQ_1 = index_2 - 1;
					slotQQ_1 = index_2 - 1;
					indexQQ_2 = index_2 + 1;
					slotQQ_2 = index_2;
					f = vertices[triangleIndices[indexQQ_1]];
					g = vertices[triangleIndices[index_2]];
					h = vertices[triangleIndices[indexQQ_2]];
				} else {
					indexQQ_1 = index_2 - 2;
					slotQQ_1 = index_2;
					indexQQ_2 = index_2 - 1;
					slotQQ_2 = index_2 - 1;
					f = vertices[triangleIndices[indexQQ_1]];
					g = vertices[triangleIndices[indexQQ_2]];
					h = vertices[triangleIndices[index_2]];
				}

				// A second shared vertex means the two triangles share an edge. When enabled, each
				// side stores the other triangle in its edge slot. Otherwise overlapParams feeds
				// updateEdgeExtrema, and continue keeps it to one update per pair.
				if ((triangleIndices[indexPP_1]) == (triangleIndices[indexQQ_1])) {
					if (!enabled) {
						angles = overlapParams(F, G, H, f, g, h);
						angleMinimum = angles[0];
						angleMaximum = angles[1];

						updateEdgeExtrema(slotPP_1, slotQQ_1, angleMinimum,
								angleMaximum);
						if (debug && (regionIds[edge_1] == regionIds[edge_2]
								&& angleMinimum != angleMaximum)) {
							System.out.println(" Error calculating angle "
									+ angleMinimum + "  " + angleMaximum + " "
									+ regionIds[edge_1]);
							System.out.println(F + "  " + G + "  " + H);
							System.out.println(f + "  " + g + "  " + h);

						}
						continue;
					} else {
						neighbors[slotPP_1] = edge_2;
						neighbors[slotQQ_1] = edge_1;
					}
				}
				if ((triangleIndices[indexPP_1]) == (triangleIndices[indexQQ_2])) {
					if (!enabled) {
						angles = overlapParams(F, G, H, f, g, h);
						angleMinimum = angles[0];
						angleMaximum = angles[1];
						updateEdgeExtrema(slotPP_1, slotQQ_2, angleMinimum,
								angleMaximum);
						if (debug && (regionIds[edge_1] == regionIds[edge_2]
								&& angleMinimum != angleMaximum)) {
							System.out.println(" Error calculating angle "
									+ angleMinimum + "  " + angleMaximum + " "
									+ regionIds[edge_1]);
							System.out.println(F + "  " + G + "  " + H);
							System.out.println(f + "  " + g + "  " + h);

						}
						continue;
					} else {
						neighbors[slotPP_1] = edge_2;
						neighbors[slotQQ_2] = edge_1;
					}
				}
				if ((triangleIndices[indexPP_2]) == (triangleIndices[indexQQ_1])) {
					if (!enabled) {
						angles = overlapParams(F, G, H, f, g, h);
						angleMinimum = angles[0];
						angleMaximum = angles[1];
						updateEdgeExtrema(slotPP_2, slotQQ_1, angleMinimum,
								angleMaximum);
						if (debug
								&& (regionIds[edge_1] == regionIds[edge_2] && angleMinimum != angleMaximum)) {

							System.out.println(" Error calculating angle "
									+ angleMinimum + "  " + angleMaximum + " "
									+ regionIds[edge_1]);
							System.out.println(F + "  " + G + "  " + H);
							System.out.println(f + "  " + g + "  " + h);
						}
						continue;
					} else {
						neighbors[slotPP_2] = edge_2;
						neighbors[slotQQ_1] = edge_1;
					}
				}
				if ((triangleIndices[indexPP_2]) != (triangleIndices[indexQQ_2])) {
					continue;
				}
				if (enabled) {

					neighbors[slotPP_2] = edge_2;
					neighbors[slotQQ_2] = edge_1;
				} else {
					angles = overlapParams(F, G, H, f, g, h);
					angleMinimum = angles[0];
					angleMaximum = angles[1];
					updateEdgeExtrema(slotPP_2, slotQQ_2, angleMinimum,
							angleMaximum);

					if (debug
							&& (regionIds[edge_1] == regionIds[edge_2] && angleMinimum != angleMaximum)) {
						System.out.println(" Error calculating angle "
								+ angleMinimum + "  " + angleMaximum + " "
								+ regionIds[edge_1]);
						System.out.println(F + "  " + G + "  " + H);
						System.out.println(f + "  " + g + "  " + h);

					}
				}
			}
		}
		if (debug) {
			System.out.println("Nachbarliste berechnet in :"
					+ (System.currentTimeMillis() - t));
		}
	}

	public void buildEdges() {
		contours = new Vector();

		if (regionIds != null) {
			for (int i = 0; i < componentLabels.length; i++) {
				// An edge is emitted when the triangle across it lies in another region. When both
				// triangles record each other, the same edge is added once from each side.
				if (((neighbors[i * 3] != -1) && (regionIds[neighbors[i * 3]] != regionIds[i]))) {
					Vector edge = new Vector();

					edge.add(vertices[triangleIndices[i * 3]]);
					edge.add(vertices[triangleIndices[i * 3 + 1]]);
					contours.add(edge);
				}

				if (((neighbors[i * 3 + 1] != -1) && (regionIds[neighbors[i * 3 + 1]] != regionIds[i]))) {
					Vector edge = new Vector();

					edge.add(vertices[triangleIndices[i * 3 + 1]]);
					edge.add(vertices[triangleIndices[i * 3 + 2]]);
					contours.add(edge);
				}

				if (((neighbors[i * 3 + 2] != -1) && (regionIds[neighbors[i * 3 + 2]] != regionIds[i]))) {
					Vector edge = new Vector();

					edge.add(vertices[triangleIndices[i * 3 + 2]]);
					edge.add(vertices[triangleIndices[i * 3]]);
					contours.add(edge);
				}

				if (((altNeighbors[i * 3] != -1) && (regionIds[altNeighbors[i * 3]] != regionIds[i]))) {
					Vector edge = new Vector();

					edge.add(vertices[triangleIndices[i * 3]]);
					edge.add(vertices[triangleIndices[i * 3 + 1]]);
					contours.add(edge);
				}

				if (((altNeighbors[i * 3 + 1] != -1) && (regionIds[altNeighbors[i * 3 + 1]] != regionIds[i]))) {
					Vector edge = new Vector();

					edge.add(vertices[triangleIndices[i * 3 + 1]]);
					edge.add(vertices[triangleIndices[i * 3 + 2]]);
					contours.add(edge);
				}

				if (((altNeighbors[i * 3 + 2] != -1) && (regionIds[altNeighbors[i * 3 + 2]] != regionIds[i]))) {
					Vector edge = new Vector();

					edge.add(vertices[triangleIndices[i * 3 + 2]]);
					edge.add(vertices[triangleIndices[i * 3]]);
					contours.add(edge);
				}

			}
		}
	}

	private int findAdjacent(int from, int to, int k, Hashtable ignore,
			Vector3d normal, Line2D.Double segment, Point3d z, Point3d z1,
			Vector altTriangles, int values[]) {

		int j = -1;
		int ii = k;

		int u = coordinateIds.length;
		int d, di;
		int found = 0;

		int start = groupStarts[ii];
		// Corners on vertex k occupy coordinateIds from groupStarts[k] up to the next group's
		// start. The last group runs to the end of the array.
		int end = ii < vertices.length - 1 ? groupStarts[ii + 1] : u;

		Point3d f;
		Point3d g;
		Vector3d toG;
		double vecMag;
		int index = 0;

		for (int i = start; i < end; i++) {
			index = coordinateIds[i];
			d = index - ((index / 3) * 3);
			// j is the next corner of the same triangle, wrapping from corner 2 back to corner 0.
			if (d < 2) {
				j = index + 1;
			} else {
				j = index - 2;
			}
			// ignore is keyed by the vertex index written as a String.
			if (!(ignore.get(Integer.toString(triangleIndices[j])) != null)) {
				f = vertices[triangleIndices[index]];
				g = vertices[triangleIndices[j]];

				toG = new Vector3d(g.x - vertices[from].x, g.y - vertices[from].y, g.z
						- vertices[from].z);
				toG.normalize();
				vecMag = normal.dot(toG);
				// Rounding can push the dot product of unit vectors just past ±1, and clamping
				// keeps it in range.
				if (vecMag < -1.0) {
					vecMag = -1.0;
				}
				if (vecMag > 1.0) {
					vecMag = 1.0;
				}
				// A dot product within about 1e-9 of 1 means g lies straight ahead of
				// vertices[from] along normal. This only holds if normal has unit length.
				if (Math.abs(vecMag - 1.0) < 9.999999999999999e-10) {
					// == compares object identity, not coordinates.
					if (vertices[to] == f && GeometryUtil.liesOnSegment(f, g, z)) {
						if (neighbors[index] != -1) {

							System.out.println(normal.dot(toG) + " "
									+ vertices[from] + " " + vertices[to] + "  " + f
									+ "  " + g + "  " + index / 3);

							altTriangles.add(new Integer(index));
							// The overlapping edge is taken out of neighbors, and its corner
							// position is recorded in altTriangles.
							neighbors[index] = -1;

						}
					}

					if (vertices[from] == f && GeometryUtil.liesOnSegment(f, g, z1)) {
						if (neighbors[index] != -1) {

							System.out.println(normal.dot(toG) + " "
									+ vertices[from] + " " + vertices[to] + "  " + f
									+ "  " + g + "  " + index / 3);

							altTriangles.add(new Integer(index));
							neighbors[index] = -1;

						}
					}
					// values receives vertex indices and needs room for two, because the search
					// returns at the second match.
					if (GeometryUtil.liesOnSegment(z, z1, g)) {
						values[found] = triangleIndices[j];
						found++;
						if (found == 2) {
							return found;
						}
					}
				}
			}
			// index itself moves on to the corner checked next
			if (d == 0) {
				index += 2;
				di = index;
			} else {
				index--;
				di = index;
			}

			// This second check runs only when debug is set.
			if (debug && !(ignore.get(Integer.toString(triangleIndices[di])) != null)) {
				f = vertices[triangleIndices[index]];
				g = vertices[triangleIndices[di]];
				toG = new Vector3d(g.x - vertices[from].x, g.y - vertices[from].y, g.z
						- vertices[from].z);
				toG.normalize();

				if (Math.abs(normal.dot(toG) - 1.0) < 9.999999999999999e-10) {

					Line2D.Double line = new Line2D.Double(f.x, f.y, g.x, g.y);

					if (vertices[to] == f && GeometryUtil.liesOnLine(line, segment.x1, segment.y1)) {
						if (neighbors[index] != -1)// overlapping edges
						{
							System.out.println(normal.dot(toG) + " "
									+ vertices[from] + " " + vertices[to] + "  " + f
									+ "  " + g);

							altTriangles.add(new Integer(index));
							neighbors[index] = -1;

						}
					}

					if (vertices[from] == f && GeometryUtil.liesOnLine(line, segment.x2, segment.y2)) {
						if ((neighbors[index]) != -1) {
							System.out.println(normal.dot(toG) + " "
									+ vertices[from] + " " + vertices[to] + "  " + f
									+ "  " + g);

							altTriangles.add(new Integer(index));
							neighbors[index] = -1;

						}
					}

					if (GeometryUtil.liesOnLine(segment, g.x, g.y)) {

						values[found] = triangleIndices[di];
						found++;
						if (found == 2) {
							return found;
						}
					}
				}
			}
		}
		return found;
	}

}
