package profile;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.util.Vector;

import app.dialog.LayerSettingsDialog;
import app.math.Point3d;
import app.model2.MeshGenerator;
import app.model2.TinModelBuilder;
import app.MainApp;
import app.ui2.ColorRamp;
import app.ui2.EditablePath;
import app.ui2.GeometryUtil;
import app.ui2.PayloadVector;
import contour.IsopachMap;
import contour.TriangleMesh;
import app.math.VertexF;

/**
 * Geological unit: holds the unit's boundary, mesh and contour data
 * and paints its 2D overlay.
 */

public final class GeologicalUnit extends MapLayer {
	private Vector baseContours2 = null;
	TriangleMesh baseClip = null;
	private Vector clipper2 = null;
	private Vector clippedRings = null;
	private boolean debug = false;
	Vector areaResults = null;
	Vector crossings = null;
	private Vector pointSetBoundary = null;
	private MeshGenerator boundaryGraph = null;
	private TriangleMesh secondaryClip;
	Vector faultLines = null;
	Vector greenCrosses = null;
	/**
	 * Index into the boundary graph's right cells; -1 means none is selected.
	 */
	private int selectedIndex = -1;
	/**
	 * Reassigned from the project colour while painting.
	 */
	private Color fillColor = Color.gray;
	Vector activeContours = null;
	private ColorRamp colorScale = null;
	Vector baseLines = null;
	LayerSettingsDialog controlPanel = null;
	private Vector allPoints = null;
	private ColorRamp colorScale2 = null;
	/**
	 * Flat triangle list with three vertices per triangle, kept between paints.
	 */
	private Point3d[] outputCurves = null;
	private Vector gridLines = null;
	private Vector cellContours = null;
	TriangleMesh lowerCurveRef = null;
	IsopachMap boundaryBuilder = null;

	/**
	 * Paints every enabled overlay in a fixed order, so later groups draw over earlier ones:
	 * boundary fill, lines, connection lines and points, fixed points, TIN edges, selected cell,
	 * boundary graph, debug layers, then isolines. Every world point maps to screen as ((x -
	 * xOffset) / scale, (yOffset - y) / scale).
	 */
	@Override
	public final void paintOverlay(Graphics graphics, Point2D.Double offset) {
		Graphics2D g2D = (Graphics2D) graphics;
		// get viewer offset
		double xOffset = offset.x;
		double yOffset = offset.y;

		// fill boundary polygons in 2D mode
		if (controlPanel.isBoundaryPolygonsSelected()) {

			if (pickedPaths != null) {
				Point2D.Double p = new Point2D.Double();

				if (pickedPaths.size() > 0) {
					// All picked paths go into this one path object, so they are filled and
					// outlined together in a single colour.
					EditablePath gp = new EditablePath();
					gp.setWindingRule(0);
					g2D.setPaintMode();
					// use highest quality setting
					// so the user can see good looking figures
					g2D.setColor(Color.black);
					if (MainApp.quality2D == 1) {
						g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
								RenderingHints.VALUE_ANTIALIAS_ON);
					} // end of if ()
					else {
						g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
								RenderingHints.VALUE_ANTIALIAS_OFF);
					} // end of else
					for (int k = 0; k < pickedPaths.size(); k++) {
						// get current path
						Vector points = (Vector) pickedPaths.get(k);
						// The class of the first vertex decides how every vertex of this path is
						// read, so all vertices must share that class or the cast throws
						// ClassCastException. If the first vertex is none of the three handled
						// types, p keeps the coordinates of the previous path.
						if (points.size() > 0) {
							// move to first vertex
							// set current cursor location
							if (points.get(0) instanceof Point2D.Float) {
								p.x = ((Point2D.Float) points.get(0)).x;
								p.y = ((Point2D.Float) points.get(0)).y;
							}
							else if (points.get(0) instanceof Point3d) {
								p.x = ((Point3d) points.get(0)).x;
								p.y = ((Point3d) points.get(0)).y;
							}
							else if (points.get(0) instanceof Point2D.Double) {
								p.x = ((Point2D.Double) points.get(0)).x;
								p.y = ((Point2D.Double) points.get(0)).y;
							}
							// World to screen, with y flipped because screen y grows downward.
							// With xOffset 100, yOffset 500 and scale 2, the point (120, 460)
							// lands at (10, 20).
							double x = (p.x - xOffset) / scale;
							double y = (yOffset - p.y) / scale;
							// mark start vertex for debugging
							if (debug) {
								g2D.setColor(Color.red);
								g2D.drawLine( (int) x - 5, (int) y, (int) x + 5, (int) y);
								g2D.drawLine( (int) x, (int) y - 5, (int) x, (int) y + 5);
							}

							gp.moveTo(x, y);
							double lastX = x;
							double lastY = y;
							// set current cursor location then move to it
							for (int i = 1; i < points.size(); i++) {
								// set current cursor location then move to it
								if (points.get(0) instanceof Point2D.Float) {
									p.x = ((Point2D.Float) points.get(i)).x;
									p.y = ((Point2D.Float) points.get(i)).y;
								}
								else if (points.get(0) instanceof Point3d) {
									p.x = ((Point3d) points.get(i)).x;
									p.y = ((Point3d) points.get(i)).y;
								}
								else if (points.get(0) instanceof Point2D.Double) {
											p.x = ((Point2D.Double)
											points.get(i)).
											x;
									p.y = ( (Point2D.Double) points.get(i)).y;
								}
								x = (p.x - xOffset) / scale;
								y = (yOffset - p.y) / scale;
								gp.lineTo(x, y);

								// some debugging information
								if (debug) {
									if (i == 1) {
										// mark second vertex
										g2D.setColor(Color.green);
										g2D.drawLine( (int) x - 5, (int) y, (int) x + 5, (int) y);
										g2D.drawLine( (int) x, (int) y - 5, (int) x, (int) y + 5);
									} // end of if ()
								}

								lastX = x;
								lastY = y;

							}
						} // end of if ()
					} // end of for ()
					float transparencyU = controlPanel.get2DTransparency();
					// Alpha is the inverse of the dialog value: transparency 0.25 gives (int)(255
					// * 0.75) = 191, and 1.0 gives 0, fully clear. Only a negative transparency
					// can push it above 255, and then 200 is used.
					int transparencyInt = (int) (255.0f * (1.0f - transparencyU));
					if (transparencyInt > 255) {
						transparencyInt = 200;
					}

					// This uses fillColor as the previous paint left it. It is replaced below when
					// the project has units.
					g2D.setColor(new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), transparencyInt));
					g2D.setPaint(null);
					if (TinModelBuilder.getProject() != null
							&& TinModelBuilder.getProject().getUnitCount() > 0) {
						String colorName = TinModelBuilder.getProject().
								getUnitColorName(this.getUnitName(),
												  MainApp.selectedAttribute);
						// fillColor now holds the project colour for this unit and the selected
						// attribute. The TIN edges further down, and the next paint, use this
						// value.
						fillColor = ColorUtil.parseColor(colorName);
						g2D.setColor(new Color(fillColor.getRed(),
								fillColor.getGreen(),
								fillColor.getBlue(),
								transparencyInt));
						if (boundaryBuilder != null) {
							boundaryBuilder.setLineColor(fillColor);
						}
						if (MainApp.isAutoSave &&
							ColorUtil.parsePaint(TinModelBuilder.getProject().
												  getUnitColorName(this.
								getUnitName(),
								MainApp.selectedAttribute)) != null) {
							// Only with auto-save on and a colour name that parses to a Paint does
							// that Paint replace the translucent colour for the fill.
							g2D.setPaint(ColorUtil.parsePaint(TinModelBuilder.getProject().
								getUnitColorName(this.getUnitName(), MainApp.selectedAttribute)));
						} // end of if ()
					}
					// Fill first, then stroke in black, so the outline stays visible on top of the
					// fill.
					g2D.fill(gp);
					g2D.setColor(Color.black);
					g2D.draw(gp);
				} // end of if ()
			} // end of if ()
		} // end of if ()
		// paint lines in 2D mode
		if (controlPanel.isLinesSelected()) {
			//paint
			int flag = 1;
			g2D.setColor(controlPanel.getLineColor());
			if (allPoints != null && allPoints.size() > 0) {

				for (int i = 0; i < allPoints.size(); i++) {
					if (flag != 0) {
						Vector points = (Vector) allPoints.get(i);
						int[] xtmp = new int[points.size()];
						int[] ytmp = new int[points.size()];
						for (int c = 0; c < points.size(); c++) {
							Point3d p = (Point3d) points.get(c);

							// The (int) cast truncates toward zero, so -0.7 and 0.7 both become 0.
							// Points just off the left or top edge shift by up to a pixel.
							xtmp[c] = (int) ( (p.x - xOffset) / scale);
							ytmp[c] = (int) ( (yOffset - p.y) / scale);

						}
						graphics.drawPolyline(xtmp, ytmp, points.size());
					}
					else {
						Vector points = (Vector) allPoints.get(i);
						// move to first vertex
						int lastX = -1;
						int lastY = -1;

						Point3d first = (Point3d) points.get(0);
						lastX = (int) ( (first.x - xOffset) / scale);
						lastY = (int) ( (yOffset - first.y) / scale);
						for (int c = 1; c < points.size(); c++) {
							// set current cursor location then move to it
							Point3d p = (Point3d) points.get(c);

							int x = (int) ( (p.x - xOffset) / scale);
							int y = (int) ( (yOffset - p.y) / scale);

							g2D.drawLine(lastX, lastY, x, y);
							lastX = x;
							lastY = y;

						}

					} // end of else

				}
			}
		}

		if (controlPanel.rightConnectionLinesCheckBox.isSelected()) {
			g2D.setColor(Color.GREEN);
			if (faultLines != null && faultLines.size() > 0) {
				for (int i = 0; i < faultLines.size(); i++) {
						Vector points = (Vector) faultLines.get(i);
						// move to first vertex
						int lastX = -1;
						int lastY = -1;

						// Each path must hold at least one point or get(0) throws. A one-point
						// path draws nothing.
						Point3d first = (Point3d) points.get(0);
						lastX = (int) ( (first.x - xOffset) / scale);
						lastY = (int) ( (yOffset - first.y) / scale);
						for (int c = 1; c < points.size(); c++) {
							// set current cursor location then move to it
							Point3d p = (Point3d) points.get(c);

							int x = (int) ( (p.x - xOffset) / scale);
							int y = (int) ( (yOffset - p.y) / scale);

							g2D.drawLine(lastX, lastY, x, y);
							lastX = x;
							lastY = y;

						}

					}

				
			}
		}


		if (controlPanel.rightConnectionPointsCheckBox.isSelected()) {
			g2D.setColor(Color.GREEN);
			if (greenCrosses != null && greenCrosses.size() > 0) {
				for (int i = 0; i < greenCrosses.size(); i++) {
					Vector points = (Vector) greenCrosses.get(i);
					for (int k = 0; k < points.size(); k++) {
						Point3d first = (Point3d) points.get(k);

						int x = (int) ( (first.x - xOffset) / scale);
						int y = (int) ( (yOffset - first.y) / scale);
						// Cross with 6-pixel arms, 13 pixels across.
						g2D.drawLine(x - 6, y, x + 6, y);
						g2D.drawLine(x, y - 6, x, y + 6);
					}

				}

			}
		}

		// paint edges in 2D mode
		if (controlPanel.leftConnectionLinesCheckBox.isSelected()) {
			g2D.setColor(Color.RED);

			if (areaResults != null && areaResults.size() > 0) {
				for (int i = 0; i < areaResults.size(); i++) {

					Vector points = (Vector) areaResults.get(i);
					// move to first vertex
					int lastX = -1;
					int lastY = -1;

					Point3d first = (Point3d) points.get(0);
					lastX = (int) ( (first.x - xOffset) / scale);
					lastY = (int) ( (yOffset - first.y) / scale);
					for (int c = 1; c < points.size(); c++) {
						// set current cursor location then move to it
						Point3d p = (Point3d) points.get(c);

						int x = (int) ( (p.x - xOffset) / scale);
						int y = (int) ( (yOffset - p.y) / scale);

						g2D.drawLine(lastX, lastY, x, y);
						lastX = x;
						lastY = y;
					}
				}
			}
		}

		// paint point crosses in 2D mode
		if (controlPanel.leftConnectionPointsCheckBox.isSelected()) {
			g2D.setColor(Color.RED);

			if (crossings != null && crossings.size() > 0) {
				for (int i = 0; i < crossings.size(); i++) {

					Vector points = (Vector) crossings.get(i);
					for (int k = 0; k < points.size(); k++) {
						Point3d first = (Point3d) points.get(k);

						int x = (int) ( (first.x - xOffset) / scale);
						int y = (int) ( (yOffset - first.y) / scale);
						g2D.drawLine(x - 6, y, x + 6, y);
						g2D.drawLine(x, y - 6, x, y + 6);
					}
				}
			}
		}

		// paint fixed points in 2D mode
		if (baseLines != null && controlPanel.isPointsSelected()) {

			g2D.setColor(controlPanel.getLineColor());
			float size = 5.0f;
			for (int i = 0; i < baseLines.size(); i++) {
				Point3d p = (Point3d) baseLines.get(i);
				double xp = p.x;
				double yp = p.y;
				// draw x from center
				g2D.drawLine( (int) ( (xp - xOffset) / scale - size),
							 (int) ( (yOffset - yp) / scale),
							 ( (int) ( (xp - xOffset) / scale + size)),
							 (int) ( (yOffset - yp) / scale));
				g2D.drawLine( (int) ( (xp - xOffset) / scale),
							 ((int) ( (yOffset - yp) / scale - size)),
							 ( (int) ( (xp - xOffset) / scale)),
							 (int) ( (yOffset - yp) / scale + size));
			}
		}

		if (controlPanel.isTinSelected()) {

			if (controlPanel.getSurfaceMode() == 0) {
				if (baseClip != null) {
					// Mode 0 shows the base mesh and any other mode the lower mesh. If the chosen
					// mesh is null, outputCurves keeps the array from the previous paint.
					outputCurves = baseClip.getTriangleVertices();
				}
			}
			else  if (lowerCurveRef != null) {
				outputCurves = lowerCurveRef.getTriangleVertices();
			}

			if (outputCurves != null) {
				// three vertices per triangle
				int lim = outputCurves.length;
				// The array holds three vertices per triangle, so its length must be a multiple of
				// three or i + 2 runs past the end.
				for (int i = 0; i < lim; i += 3) {
					// set color
					g2D.setColor(fillColor);
					Point3d a = outputCurves[i];
					Point3d b = outputCurves[i + 1];
					Point3d c = outputCurves[i + 2];

					g2D.drawLine( (int) ( (a.x - xOffset) / scale),
								 (int) ( (yOffset - a.y) / scale),
								 (int) ( (b.x - xOffset) / scale),
								 (int) ( (yOffset - b.y) / scale));
					g2D.drawLine( (int) ( (a.x - xOffset) / scale),
								 (int) ( (yOffset - a.y) / scale),
								 (int) ( (c.x - xOffset) / scale),
								 (int) ( (yOffset - c.y) / scale));
					g2D.drawLine( (int) ( (b.x - xOffset) / scale),
								 (int) ( (yOffset - b.y) / scale),
								 (int) ( (c.x - xOffset) / scale),
								 (int) ( (yOffset - c.y) / scale));

					// some debugging information
					if (debug) {
						// Centroid of the three corners: the triangle (0,0), (3,0), (0,3) is
						// marked at (1,1).
						double xc = (a.x + b.x + c.x) / 3.0;
						double yc = (a.y + b.y + c.y) / 3.0;

						g2D.drawLine( (int) ( (xc - xOffset) / scale) - 2,
									 (int) ( (yOffset - yc) / scale),
									 ( (int) ( (xc - xOffset) / scale) + 2),
									 (int) ( (yOffset - yc) / scale));
						g2D.drawLine( (int) ( (xc - xOffset) / scale),
									 ((int) ( (yOffset - yc) / scale) - 2),
									 ( (int) ( (xc - xOffset) / scale)),
									 (int) ( (yOffset - yc) / scale) + 2);
					}

				}
			}
		}

		// mark centroids of the listed triangles in debug mode
		if (debug) {
			if (pointSetBoundary != null) {
				g2D.setColor(Color.CYAN);
				for (int wp = 0; wp < pointSetBoundary.size(); wp++) {
					int pos = ( (Integer) pointSetBoundary.get(wp)).intValue();
					// Entries are triangle indices, and negative ones are skipped. Triangle pos
					// occupies slots pos*3 to pos*3+2 of the vertex array. This reads baseClip in
					// every surface mode, so baseClip must be non-null whenever pointSetBoundary
					// is set.
					if (pos > -1) {
						Point3d a = baseClip.getTriangleVertices()[pos * 3];
						Point3d b = baseClip.getTriangleVertices()[pos * 3 + 1];
						Point3d c = baseClip.getTriangleVertices()[pos * 3 + 2];
						double xc = (a.x + b.x + c.x) / 3.0;
						double yc = (a.y + b.y + c.y) / 3.0;
						g2D.drawLine( (int) ( (xc - xOffset) / scale) - 2,
									 (int) ( (yOffset - yc) / scale),
									 ( (int) ( (xc - xOffset) / scale) + 2),
									 (int) ( (yOffset - yc) / scale));
						g2D.drawLine( (int) ( (xc - xOffset) / scale),
									 ((int) ( (yOffset - yc) / scale) - 2),
									 ( (int) ( (xc - xOffset) / scale)),
									 (int) ( (yOffset - yc) / scale) + 2);
					}
				}
			}
		}


		// highlight the selected cell in 2D mode
		if (boundaryGraph != null) {
			Vector res = boundaryGraph.getRightCells();
			// -1 means no cell is selected. Any other value must be a valid index into
			// getRightCells().
			if (selectedIndex != -1) {
				Vector perimterMesh = (Vector) res.get(selectedIndex);
				Vector all = new Vector();
				// buildPath takes a list of paths, so the single cell is wrapped in one.
				all.add(perimterMesh);
				EditablePath gp = GeometryUtil.buildPath(all, xOffset, yOffset,
						scale);

				// The highlight is painted before the boundary-graph fill below, so a translucent
				// ring fill lies over it.
				g2D.setColor(Color.lightGray);

				g2D.fill(gp);

				g2D.setColor(Color.darkGray);
				g2D.draw(gp);

			}
		}
		// paint the boundary graph in 2D mode
		if (boundaryGraph != null) {

			if (controlPanel.isBoundaryPolygonsSelected()) {

				float transparencyU = controlPanel.get2DTransparency();
				// Here alpha follows the dialog value directly, not its inverse: transparency 0.25
				// gives (int)(255 * 0.25) = 63.
				int transparencyInt = (int) (255.0f * transparencyU);
				if (transparencyInt > 255) {
					transparencyInt = 200;
				}
				// The project is used here without a check, so getProject() must return one
				// whenever boundaryGraph is set.
				String colorName = TinModelBuilder.getProject().
									   getUnitColorName(this.getUnitName(),
						MainApp.selectedAttribute);
				fillColor = ColorUtil.parseColor(colorName);
				g2D.setColor(new Color(fillColor.getRed(),
									   fillColor.getGreen(),
									   fillColor.getBlue(),
									   transparencyInt));

				if (clippedRings != null) {
					for (int k = 0; k < clippedRings.size(); k++) {
						TriangleMesh ex = (TriangleMesh) clippedRings.get(k);

						EditablePath gp = GeometryUtil.buildPath(ex.
								getFixedPoints(), xOffset, yOffset, scale);
						g2D.fill(gp);

					}
				}

			}

			if (controlPanel.usedSegmentsCheckBox.isSelected()) {

				g2D.setColor(Color.CYAN);
				Vector drawers = boundaryGraph.getCellPoints();
				// paint the segments
				for (int n = 0; n < drawers.size(); n++) {
					// The colour is reset per segment so a green or red choice does not carry over
					// to the next one.
					g2D.setColor(Color.CYAN);
					PayloadVector path = (PayloadVector) drawers.get(n);
					
					// Segments of the default kind show green when visible and red when not. All
					// others stay cyan.
					if (path.index == MeshGenerator.defaultKind) {
						if (path.isVisible()) {
							g2D.setColor(Color.green);
						}
						else {
							g2D.setColor(Color.RED);
						}
					}
					for (int a = 0; a < path.size() - 1; a++) {
						Point3d s = (Point3d) path.get(a);
						Point3d e = (Point3d) path.get(a + 1);
						int x1 = (int) ( (s.x - xOffset) / scale);
						int y1 = (int) ( (yOffset - s.y) / scale);
						int x2 = (int) ( (e.x - xOffset) / scale);
						int y2 = (int) ( (yOffset - e.y) / scale);
						g2D.drawLine(x1, y1, x2, y2);

					}
				}

			}

			if (controlPanel.unusedSegmentsCheckBox.isSelected()) {

				g2D.setColor(Color.GREEN);
				Vector drawers = boundaryGraph.getOutputLines();
				// paint the segments
				for (int n = 0; n < drawers.size(); n++) {
					Vector path = (Vector) drawers.get(n);

					for (int a = 0; a < path.size() - 1; a++) {
						Point3d s = (Point3d) path.get(a);
						Point3d e = (Point3d) path.get(a + 1);
						int x1 = (int) ( (s.x - xOffset) / scale);
						int y1 = (int) ( (yOffset - s.y) / scale);
						int x2 = (int) ( (e.x - xOffset) / scale);
						int y2 = (int) ( (yOffset - e.y) / scale);
						g2D.drawLine(x1, y1, x2, y2);

					}
				}

			}

			if (controlPanel.intersectionsCheckBox.isSelected()) {

				g2D.setColor(Color.RED);
				Vector crosses = boundaryGraph.getIntersectionPoints();

				// paint the points
				for (int c = 0; c < crosses.size(); c++) {
					Point2D.Double cr = (Point2D.Double) crosses.get(c);
					double xp = cr.x;
					double yp = cr.y;
					// draw x from center
					g2D.drawLine( (int) ( (xp - xOffset) / scale) - 4,
								 (int) ( (yOffset - yp) / scale),
								 ( (int) ( (xp - xOffset) / scale) + 4),
								 (int) ( (yOffset - yp) / scale));
					g2D.drawLine( (int) ( (xp - xOffset) / scale),
								 ((int) ( (yOffset - yp) / scale) - 4),
								 ( (int) ( (xp - xOffset) / scale)),
								 (int) ( (yOffset - yp) / scale) + 4);

				}
				// Swap candidates and swap points use 7-pixel arms and are drawn after the 4-pixel
				// intersection marks. A swap point at the same spot as a candidate covers it in
				// cyan.
				g2D.setColor(Color.MAGENTA);
				Vector crossings2 = boundaryGraph.getSwapCandidates();
				// paint the points
				for (int c = 0; c < crossings2.size(); c++) {
					Point3d cr = (Point3d) crossings2.get(c);
					double xp = cr.x;
					double yp = cr.y;
					// draw x from center
					g2D.drawLine( (int) ( (xp - xOffset) / scale) - 7,
								 (int) ( (yOffset - yp) / scale),
								 ( (int) ( (xp - xOffset) / scale) + 7),
								 (int) ( (yOffset - yp) / scale));
					g2D.drawLine( (int) ( (xp - xOffset) / scale),
								 ((int) ( (yOffset - yp) / scale) - 7),
								 ( (int) ( (xp - xOffset) / scale)),
								 (int) ( (yOffset - yp) / scale) + 7);

				}

				g2D.setColor(Color.CYAN);
				Vector crossings3 = boundaryGraph.getSwapPoints();
				// paint the points
				for (int c = 0; c < crossings3.size(); c++) {
					Point3d cr = (Point3d) crossings3.get(c);
					double xp = cr.x;
					double yp = cr.y;
					// draw x from center
					g2D.drawLine( (int) ( (xp - xOffset) / scale) - 7,
								 (int) ( (yOffset - yp) / scale),
								 ( (int) ( (xp - xOffset) / scale) + 7),
								 (int) ( (yOffset - yp) / scale));
					g2D.drawLine( (int) ( (xp - xOffset) / scale),
								 ((int) ( (yOffset - yp) / scale) - 7),
								 ( (int) ( (xp - xOffset) / scale)),
								 (int) ( (yOffset - yp) / scale) + 7);

				}

			}

		}

		// paint fixed point paths in debug mode
		if (baseClip != null) {
			if (debug) {
				Vector toDraw = null;
				g2D.setColor(Color.BLUE);
				if (controlPanel.getSurfaceMode() == 0) {
					toDraw = baseClip.getFixedPoints();
				}
				else if (lowerCurveRef != null) {
					toDraw = lowerCurveRef.getFixedPoints();
				}
				if (toDraw != null) {
					for (int i = 0; i < toDraw.size(); i++) {
						Vector obj = (Vector) toDraw.get(i);
						// Paths may hold Point3d or VertexF. The first element decides which, so
						// the path must be non-empty.
						if (obj.get(0) instanceof Point3d) {

							for (int c = 0; c < obj.size() - 1; c++) {
								Point3d p1 = (Point3d) obj.get(c);
								Point3d p2 = (Point3d) obj.get(c + 1);
								g2D.drawLine( (int) ( (p1.x - xOffset) / scale),
											 (int) ( (yOffset - p1.y) / scale),
											 (int) ( (p2.x - xOffset) / scale),
											 (int) ( (yOffset - p2.y) / scale));

							}

						}
						else if (obj.get(0) instanceof VertexF) {
							for (int c = 0; c < obj.size() - 1; c++) {
								VertexF a = (VertexF) obj.get(c);
								VertexF b = (VertexF) obj.get(c + 1);
								g2D.drawLine( (int) ( (a.x - xOffset) / scale),
											 (int) ( (yOffset - a.y) / scale),
											 (int) ( (b.x - xOffset) / scale),
											 (int) ( (yOffset - b.y) / scale));

							}
						}

					}
				}

			}
		}

		// paint triangles in 2D mode
		if (debug) {
			Vector toRender = null;
			if (controlPanel.getSurfaceMode() == 0) {
				if (baseClip != null) {
					toRender = baseClip.getTriangles();
				} // end of if ()
			} // end of if ()
			else if (lowerCurveRef != null) {
				toRender = lowerCurveRef.getTriangles();
			}
			if (toRender != null && toRender.size() > 0) {

				for (int i = 0; i < toRender.size(); i++) {
					Vector point3dArray = (Vector) toRender.get(i);

					g2D.setColor(Color.YELLOW);
					for (int j = 0; j < point3dArray.size() - 1; j++) {
						Point3d p1 = (Point3d) point3dArray.get(j);
						Point3d p2 = (Point3d) point3dArray.get(j + 1);

						g2D.drawLine( (int) ( (p1.x - xOffset) / scale),
									 (int) ( (yOffset - p1.y) / scale),
									 (int) ( (p2.x - xOffset) / scale),
									 (int) ( (yOffset - p2.y) / scale));
					}
				} // end of for ()

			}
		} // end of if ()

		if (debug) {
			if (clipper2 != null) {
				for (int ti = 0; ti < clipper2.size(); ti++) {
					g2D.setColor(Color.GREEN);
					Vector tri = (Vector) clipper2.get(ti);

					for (int c = 0; c < tri.size() - 1; c++) {
						Point3d p1 = (Point3d) tri.get(c);
						Point3d p2 = (Point3d) tri.get(c + 1);

						int x = (int) ( (p1.x - xOffset) / scale);
						int y = (int) ( (yOffset - p1.y) / scale);
						int x2 = (int) ( (p2.x - xOffset) / scale);
						int y2 = (int) ( (yOffset - p2.y) / scale);
						g2D.drawLine(x, y, x2, y2);
					}
				}
			} // end of if ()
		}

		// paint isolines in 2D mode
		if (controlPanel.isIsolinesSelected() ||
			controlPanel.getSurfaceMode() == 2) {

			activeContours = null;
			// Mode 0 draws base contours, mode 1 cell contours, and any other mode the grid lines.
			// Mode 2 draws even when isolines are unchecked.
			if (controlPanel.getSurfaceMode() == 0) {
				activeContours = baseContours2;
			}
			else if (controlPanel.getSurfaceMode() == 1) {
				activeContours = cellContours;
			}
			else {
				activeContours = gridLines;
			}
			if (activeContours != null) {
				int flag = 1;
				for (int j = 0; j < activeContours.size(); j++) {
					// Each entry is a pair: index 0 holds a Float level and index 1 a Vector of
					// polylines at that level, or null to skip.
					Vector current = (Vector) activeContours.get(j);
					Vector allLines = (Vector) current.get(1);
					float v = ( (Float) current.get(0)).floatValue();
					// Mode 2 colours by colorScale2 and the other modes by colorScale. Whichever
					// is used must be non-null.
					if (controlPanel.getSurfaceMode() != 2) {
						g2D.setColor(colorScale.colorAt(v));
					} // end of if ()
					else {
						g2D.setColor(colorScale2.colorAt(v));
					}

					if (allLines != null) {
						for (int al = 0; al < allLines.size(); al++) {

							Vector points = (Vector) allLines.get(al);
							if (flag != 0) {
								int[] xtmp = new int[points.size()];
								int[] ytmp = new int[points.size()];
								for (int c = 0; c < points.size(); c++) {
									Point3d p = (Point3d) points.get(c);

									xtmp[c] = (int) ( (p.x - xOffset) / scale);
									ytmp[c] = (int) ( (yOffset - p.y) / scale);

								}
								graphics.drawPolyline(xtmp, ytmp, points.size());

							} // end of if ()
							else {
								for (int c = 0; c < points.size() - 1; c++) {
									Point3d p1 = (Point3d) points.get(c);
									Point3d p2 = (Point3d) points.get(c + 1);

									int x = (int) ( (p1.x - xOffset) / scale);
									int y = (int) ( (yOffset - p1.y) / scale);
									int x2 = (int) ( (p2.x - xOffset) / scale);
									int y2 = (int) ( (yOffset - p2.y) / scale);
									g2D.drawLine(x, y, x2, y2);
								}
							}
						} // end of for ()
					} // end of if ()
				} // end of for ()

			} // end of if ()
		} // end of if ()

		// restore pen color
		g2D.setColor(Color.black);

		// clean up layer
		updateDisplay(false);
	}




}
