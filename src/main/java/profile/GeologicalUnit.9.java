package profile;

import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import app.MainApp;
import app.UnitCalculationSettings;
import app.dialog.LayerSettingsDialog;
import app.math.Point3d;
import app.math.Segment;
import app.model2.MeshGenerator;
import app.model2.TinModelBuilder;
import app.ui2.ColorRamp;
import app.ui2.GeometryUtil;
import app.ui2.LegendPanel2;
import app.ui2.PayloadVector;
import app.ui2.PolygonSet;
import contour.ElevationGrid;
import contour.FaultLine;
import contour.IsopachMap;
import contour.TriangleMesh;
import voronoi.VoronoiDiagram;

public final class GeologicalUnit extends Layer {
	Vector sectionLines = null;
	private JMenuItem showCurveItem = null;
	private Vector baseContours2 = null;
	private TriangleMesh auxiliaryMesh = null;
	private ElevationGrid baseContainer = null;
	TriangleMesh baseClip = null;
	private float contourOffset = 0.0F;
	private JMenuItem cleanupMenuItem = null;
	private JMenuItem editUnitItem = null;
	private Vector crossings = null;
	private Vector contourCache = null;
	private JMenuItem menuItem;
	private boolean debug = false;
	private JMenu advancedMenu = null;
	JMenuItem addPointsItem;
	private JMenuItem insertMenuItem = null;
	private JMenuItem deleteItem;
	Vector faultLines = null;
	Vector baseSamples = null;
	private JMenuItem gridMenuItem = null;
	private MeshGenerator boundaryGraph = null;
	private TriangleMesh currentGraph;
	private TriangleMesh clipper2;
	private Vector cachedPoints = null;
	private LegendPanel2 legendPanel = null;
	Vector extraLines = null;
	private JMenuItem exportTinMenuItem;
	private JMenuItem exportXyzMenuItem;
	private JMenuItem exportShellMenuItem;
	private JMenuItem exportGridMenuItem;
	private JMenuItem isolineExportMenuItem;
	private JMenuItem copyIsolinesMenuItem;
	private ColorRamp colorScale = null;
	Vector baseLines = null;
	LayerSettingsDialog controlPanel = null;
	JFrame detailFrame = null;
	private ColorRamp activeLegend = null;
	private ColorRamp colorScale2 = null;
	private Point3d[] outputCurves = null;
	Segment[] extraVertices = null;
	private Vector gridLines = null;
	GeologicalUnit neighbour = null;
	private Vector cellContours = null;
	private ElevationGrid baseSurface = null;
	TriangleMesh lowerCurveRef = null;
	UnitCalculationSettings extraData = null;
	private PolygonSet clipPolygon = null;
	IsopachMap boundaryBuilder = null;
	private float lastInterval = 0.0F;
	private Vector clipLinesAlt = null;

	public void setExtraData(UnitCalculationSettings unitsettings) {
		extraData = unitsettings;
	}

	/**
	 * Rebuilds this unit's base surface from the clip lines, the connected faults and the units
	 * collected before the neighbour, then refreshes the index, bounds and window.
	 */
	public void recalculate2() {
		int i;
		long startTime = System.currentTimeMillis();
		clipPolygon = null;
		contourCache = new Vector();
		Vector beforeconnections = TinModelBuilder.collectUnitsBefore(neighbour);
		Vector faults = TinModelBuilder.getConnectedFaults();
		Vector clipLines = null;
		Vector profilenames = new Vector();
		profilenames.add(getName());
		for (i = 0; i < MainApp.layers.size(); i++) {
			if (MainApp.layers.get(i) instanceof ProfileEditor) {
				((ProfileEditor) MainApp.layers.get(i)).cacheSegments(profilenames);
			}
		}
		// if clipping with floatContours
		if (floatContours != null && floatContours.size() > 0) {
			clipLines = new Vector();
			for (i = 0; i < floatContours.size(); i++) {
				Vector cline = (Vector) floatContours.get(i);
				// Points are copied into new objects, so snapping moves the copies and leaves
				// floatContours itself unchanged; index 0 means neither end is snapped yet.
				PayloadVector input = new PayloadVector(0);
				for (int j = 0; j < cline.size(); j++) {
					Point2D.Float tp = (Point2D.Float) cline.get(j);
					input.add(new Point2D.Double(tp.x, tp.y));
				}
				clipLines.add(input);
			}
		}
		// if clipping with boundaryContours
		if (boundaryContours != null && boundaryContours.size() > 0) {
			if (clipLines == null)
				clipLines = new Vector();
			for (i = 0; i < boundaryContours.size(); i++) {
				Vector cline = (Vector) boundaryContours.get(i);
				PayloadVector input = new PayloadVector(0);
				for (int j = 0; j < cline.size(); j++) {
					Point2D.Double tp = (Point2D.Double) cline.get(j);
					input.add(new Point2D.Double(tp.x, tp.y));
				}
				clipLines.add(input);
			}
		}
		// clip lines with connections
		if (faults != null) {
			// remove all points
			for (i = 0; i < faults.size(); i++) {
				FaultLine f = (FaultLine) faults.get(i);
				f.clearPoints(getName());
				f.loadCorrelation(getName());
			}
			// clip floatContours and boundary contours
			if (clipLines != null && clipLines.size() > 0 && beforeconnections.size() > 0) {
				// now get all Cuts
				Vector leftCut = new Vector();
				Vector rightCut = new Vector();
				Point2D.Double x1 = new Point2D.Double();
				Point2D.Double x2 = new Point2D.Double();
				// Cut points are written back into the clip line's own points, so every later unit
				// and segment tests against the already moved endpoint and the visiting order
				// changes the result.
				for (i = beforeconnections.size() - 1; i >= 0; i--) {
					GeologicalUnit unit2 = (GeologicalUnit) beforeconnections.get(i);
					Vector l1 = unit2.getLines();
					if (l1 != null) {
						for (int j = 0; j < l1.size(); j++) {
							PayloadVector pv3 = (PayloadVector) l1.get(j);
							if (pv3.index == MeshGenerator.defaultKind) {
								FaultLine sectionLine = (FaultLine) pv3.getPayload();
								for (int n = 0; n < clipLines.size(); n++) {
									PayloadVector pv1 = (PayloadVector) clipLines.get(n);
									Point2D.Double a = (Point2D.Double) pv1.get(0);
									Point2D.Double b = (Point2D.Double) pv1.get(1);
									// index flags: 1 = start point snapped, 2 = end point snapped
									if (pv1.index != 1 && pv1.index != 3) { // point 1 is not yet finished
										for (int k = 0; k < pv3.size() - 1; k++) {
											Point3d pp1 = (Point3d) pv3.get(k);
											Point3d pp2 = (Point3d) pv3.get(k + 1);
											int result = GeometryUtil.intersectSegments(a.x, a.y, b.x, b.y, pp1.x, pp1.y, pp2.x, pp2.y, x1, x2);
											if (result == 1) {
												double startEnd = Math.sqrt((pp1.x - pp2.x) * (pp1.x - pp2.x) + (pp1.y - pp2.y) * (pp1.y - pp2.y));
												double distPoint = Math.sqrt((pp1.x - x1.x) * (pp1.x - x1.x) + (pp1.y - x1.y) * (pp1.y - x1.y));
												double dz = (pp2.z - pp1.z);
												// Height is interpolated linearly along the section
												// segment by 2D distance, e.g. z 10 to 20 over
												// length 100 with the crossing 25 from pp1 gives
												// 12.5.
												double zPoint = pp1.z + dz * (distPoint / startEnd);
												Point3d p3d1 = new Point3d(a.x, a.y, zPoint);
												Point3d p3d2 = new Point3d(b.x, b.y, zPoint);
												leftCut.removeAllElements();
												rightCut.removeAllElements();
												sectionLine.splitAlongSegment(p3d1, p3d2, sectionLine.getVertices(), rightCut, leftCut, null);
												// Right and left cuts need opposite visibility, so
												// at most one of the two branches runs for a given
												// crossing.
												if (rightCut.size() > 0 && pv3.isVisible()) {
													a.x = ((Point3d) rightCut.get(0)).x;
													a.y = ((Point3d) rightCut.get(0)).y;
													// Inner check keeps the flag at 1 or 3 when more
													// crossings follow, so bit 1 is added only once.
													if (pv1.index != 1 && pv1.index != 3) {
														pv1.index++;
													}
													sectionLine.addPoint(true, (Point3d) rightCut.get(0), getName());
													System.out.println(getName() + " -> " + unit2.getName() + " right Point at start" + rightCut.get(0));
												}
												if (leftCut.size() > 0 && pv3.isVisible() != true) {
													a.x = ((Point3d) leftCut.get(0)).x;
													a.y = ((Point3d) leftCut.get(0)).y;
													if (pv1.index != 1 && pv1.index != 3) {
														pv1.index++;
													}
													sectionLine.addPoint(false, (Point3d) leftCut.get(0), getName());
													System.out.println(getName() + " -> " + unit2.getName() + " left Point at start" + leftCut.get(0));
												}
											}
										}
									}
									if (pv1.index != 2 && pv1.index != 3) {
										// A two-point line only gets its start tested; the end
										// test uses the last segment, running from the end point
										// back toward the one before it.
										if (pv1.size() > 2) {
											Point2D.Double endPoint = (Point2D.Double) pv1.get(pv1.size() - 1);
											Point2D.Double beforeEnd = (Point2D.Double) pv1.get(pv1.size() - 2);
											for (int k = 0; k < pv3.size() - 1; k++) {
												Point3d pp1 = (Point3d) pv3.get(k);
												Point3d pp2 = (Point3d) pv3.get(k + 1);
												int result = GeometryUtil.intersectSegments(endPoint.x, endPoint.y, beforeEnd.x, beforeEnd.y, pp1.x, pp1.y, pp2.x, pp2.y, x1, x2);
												if (result == 1) {
													double startEnd = Math.sqrt((pp1.x - pp2.x) * (pp1.x - pp2.x) + (pp1.y - pp2.y) * (pp1.y - pp2.y));
													double distPoint = Math.sqrt((pp1.x - x1.x) * (pp1.x - x1.x) + (pp1.y - x1.y) * (pp1.y - x1.y));
													double dz = (pp2.z - pp1.z);
													double zPoint = pp1.z + dz * (distPoint / startEnd);
													Point3d p3d1 = new Point3d(endPoint.x, endPoint.y, zPoint);
													Point3d p3d2 = new Point3d(beforeEnd.x, beforeEnd.y, zPoint);
													leftCut.removeAllElements();
													rightCut.removeAllElements();
													sectionLine.splitAlongSegment(p3d1, p3d2, sectionLine.getVertices(), rightCut, leftCut, null);
													if (rightCut.size() > 0 && pv3.isVisible()) {
														endPoint.x = ((Point3d) rightCut.get(0)).x;
														endPoint.y = ((Point3d) rightCut.get(0)).y;
														// Adding 2 turns 0 into 2 and 1 into 3, so both
														// flags can be set independently.
														if (pv1.index != 2 && pv1.index != 3) {
															pv1.index += 2;
														}
														sectionLine.addPoint(true, (Point3d) rightCut.get(0), getName());
														System.out.println(getName() + " -> " + unit2.getName() + " right Point at end" + rightCut.get(0));
													}
													if (leftCut.size() > 0 && pv3.isVisible() != true) {
														endPoint.x = ((Point3d) leftCut.get(0)).x;
														endPoint.y = ((Point3d) leftCut.get(0)).y;
														if (pv1.index != 2 && pv1.index != 3) {
															pv1.index += 2;
														}
														sectionLine.addPoint(false, (Point3d) leftCut.get(0), getName());
														System.out.println(getName() + " -> " + unit2.getName() + " left Point at end" + leftCut.get(0));
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// All faults are snapped before any is built, because buildSegments runs in a separate
			// loop after this one.
			for (i = 0; i < faults.size(); i++) {
				FaultLine fault = (FaultLine) faults.get(i);
				// snap line to unit boundary
				if (clipLines != null) {
					fault.snapToLines(clipLines, getName());
				}
			}
			for (i = 0; i < faults.size(); i++) {
				FaultLine fault = (FaultLine) faults.get(i);
				System.out.println("Calculation faultline " + fault.getName() + " " + fault.isClosed() + " for unit " + getName());
				fault.buildSegments(getName());
			}
		}
		// The unit lists are refreshed when no selection exists yet, before the mesh generator is
		// built.
		if (TinModelBuilder.getSelectedUnits() == null) {
			TinModelBuilder.refreshUnitLists();
		}
		boundaryGraph = new MeshGenerator(neighbour, TinModelBuilder.collectUpstreamFaults(this, clipLines));
		// create clip polygons
		Vector allCells = boundaryGraph.getRightCells();
		Vector baseCellsArray = new Vector();
		PolygonSet fullPolygon = null;
		// The clip polygon ends up as the union of all cells; each cell is also triangulated on
		// its own.
		for (i = 0; i < allCells.size(); i++) {
			Vector polygonVector = (Vector) allCells.get(i);
			Vector linesframeTemp = new Vector();
			linesframeTemp.add(polygonVector);
			PolygonSet poly = new PolygonSet(linesframeTemp);
			if (clipPolygon == null) {
				clipPolygon = poly;
			} else {
				clipPolygon = clipPolygon.union(poly);
			}
			baseLines = GeometryUtil.toLineSet(polygonVector, 1.e-6);
			VoronoiDiagram diagram = new VoronoiDiagram();
			diagram.setMinAngle(contourOffset);
			diagram.buildDiagram(baseLines);
			Point3d[] basemane = TriangleMesh.triangulateRegion(diagram.getTriangles(), poly, true);
			baseCellsArray.add(basemane);
		}
		Vector tri = new Vector();
		for (i = 0; i < baseCellsArray.size(); i++) {
			// Cells with fewer than three vertices are skipped.
			if (((Point3d[]) baseCellsArray.get(i)).length > 2) {
				TriangleMesh mesh1 = new TriangleMesh((Point3d[]) baseCellsArray.get(i), getName() + " " + i, true);
				tri.add(mesh1.getTriangleVertices());
				contourCache.add(mesh1);
				if (debug == true) {
					if (fullPolygon == null) {
						fullPolygon = mesh1.getDrawer();
					} else {
						fullPolygon = fullPolygon.union(mesh1.getDrawer());
					}
				}
			}
		}
		if (debug == true && fullPolygon != null) {
			boundaryContours = fullPolygon.getContours();
		}
		Point3d[] allPoints = concatPoints(tri);
		// Fewer than three points leaves baseClip null, which disables the export items in
		// refreshMenus.
		if (allPoints.length > 2) {
			setUnits(allPoints, true);
			System.out.println("Time to calculate base of unit" + (System.currentTimeMillis() - startTime));
		} else {
			baseClip = null;
		}
		Vector units = new Vector();
		units.add(this);
		rebuildIndex(units, faults);
		// create bounding box
		computeBounds();
		MainApp.mainWindow.refreshWindow();
	}

	@Override
	public void refreshMenus() {
		super.refreshMenus();
		if (sectionLines == null)
			addPointsItem.setText(MainApp.localize("Punktdaten hinzufuegen"));
		else
			addPointsItem.setText(MainApp.localize("Punktdaten loeschen"));
		// check export menu
		if (baseClip == null) {
			exportXyzMenuItem.setEnabled(false);
			exportTinMenuItem.setEnabled(false);
			exportShellMenuItem.setEnabled(false);
			exportGridMenuItem.setEnabled(false);
		} else {
			exportXyzMenuItem.setEnabled(true);
			exportTinMenuItem.setEnabled(true);
			exportShellMenuItem.setEnabled(true);
			exportGridMenuItem.setEnabled(true);
		}
		if (activeLegend != null)
			gridMenuItem.setEnabled(true);
		else
			gridMenuItem.setEnabled(false);
		// correct if interval for isolines=0
		if (controlPanel.getIsolineInterval() == 0) {
			gridMenuItem.setEnabled(false);
			detailFrame.setVisible(false);
		}
		if (baseClip != null && lowerCurveRef != null) {
			editUnitItem.setEnabled(true);
			cleanupMenuItem.setEnabled(true);
		}
		if (MainApp.settingsLoaded == true)
			advancedMenu.setEnabled(false);
		if (boundaryBuilder != null)
			menuItem.setEnabled(true);
		else
			menuItem.setEnabled(false);
		// check isolines menu
		if (controlPanel.isIsolinesSelected() && controlPanel.getIsolineInterval() != 0) {
			isolineExportMenuItem.setEnabled(true);
			copyIsolinesMenuItem.setEnabled(true);
		} else {
			isolineExportMenuItem.setEnabled(false);
			copyIsolinesMenuItem.setEnabled(false);
		}
		// The curve item is shown only when base and lower surface exist, either as meshes or as
		// grids.
		if (showCurveItem != null) {
			showCurveItem.setVisible(false);
			if (baseClip != null && lowerCurveRef != null)
				showCurveItem.setVisible(true);
			if (baseContainer != null && baseSurface != null)
				showCurveItem.setVisible(true);
		}

		if (baseClip == null && baseContainer == null)
			deleteItem.setEnabled(false);
		else
			deleteItem.setEnabled(true);
		// Insert is off by default and enabled only when settings are not loaded, the layer is
		// active and selections or point layers exist.
		insertMenuItem.setEnabled(false);
		if (MainApp.settingsLoaded == false)
			if (active == true) {
				if (MainApp.selections != null || MainApp.pointLayers != null) {
					insertMenuItem.setEnabled(true);
				}
			}
		MainApp.setMenuItemsVisible(MainApp.menuItemsVisible);
	}

	@Override
	public void refreshDisplay() {
		// correct if interval for isolines=0
		if (controlPanel.getIsolineInterval() == 0) {
			gridMenuItem.setEnabled(false);
			detailFrame.setVisible(false);
		}
		// replace display curves if neccessary
		if (controlPanel.getSurfaceMode() == 0)
			if (baseClip != null)
				outputCurves = baseClip.getTriangleVertices();
		if (controlPanel.getSurfaceMode() == 1)
			if (lowerCurveRef != null)
				outputCurves = lowerCurveRef.getTriangleVertices();
		if (boundaryBuilder != null) {
			// Mode 2 contours come from boundaryBuilder with their own legend, which is chosen
			// below.
			if (controlPanel.getSurfaceMode() == 2 && controlPanel.getIsolineInterval() != 0)
				gridLines = boundaryBuilder.buildContours(controlPanel.getIsolineInterval(), controlPanel.getFirstColor(), controlPanel.getSecondColor(), controlPanel.getThirdColor());
			colorScale2 = boundaryBuilder.getLegend();
		}
		recalculateBounds();
		// if isolines are shown and the interval changed
		boolean changed = false;
		if ((controlPanel.isIsolinesSelected() || controlPanel.surf3DIsolinesBox.isSelected()) && controlPanel.getIsolineInterval() != lastInterval && controlPanel.getIsolineInterval() != 0) {
			changed = validateInterval(bounds, controlPanel.getIsolineInterval());
			// The interval is stored even when validation fails, so the same value is not checked
			// again until it changes.
			lastInterval = controlPanel.getIsolineInterval();
			// recalculate contours
			if (changed == true) {
				float interval = controlPanel.getIsolineInterval();
				// Scale runs over whole intervals, e.g. interval 10, min 23, max 87 gives 6
				// intervals and a range of 20 to 80.
				int intervals = (int) ((bounds.maxValue - bounds.minValue) / interval);
				float bottomBar = (int) (bounds.minValue / interval) * interval;
				colorScale = new ColorRamp(controlPanel.getFirstColor(), controlPanel.getSecondColor(), controlPanel.getThirdColor(), interval, bottomBar, bottomBar + intervals * interval);
				if (baseClip != null)
					baseContours2 = sliceFromSurface(baseClip);
				if (lowerCurveRef != null)
					cellContours = sliceFromSurface(lowerCurveRef);
				// Grid surfaces are sliced after the meshes, so when both exist the grid result
				// replaces the mesh result.
				if (baseContainer != null)
					baseContours2 = sliceFromSurface(baseContainer);
				if (baseSurface != null)
					cellContours = sliceFromSurface(baseSurface);
				// Segments are built once and reused on later refreshes.
				if (extraVertices == null && boundaryBuilder != null)
					extraVertices = boundaryBuilder.buildSegments();
				if (extraVertices != null)
					clipLinesAlt = sliceFromTriangles(extraVertices);
			} else {
				baseContours2 = null;
				cellContours = null;
				clipLinesAlt = null;
				gridLines = null;
			}
		}
		// A zero interval clears every contour set whatever else happened above.
		if (controlPanel.getIsolineInterval() == 0) {
			baseContours2 = null;
			cellContours = null;
			clipLinesAlt = null;
			gridLines = null;
		}
		updateContours();
		// update color scale
		if (colorScale != null && bounds != null) {
			float interval = controlPanel.getIsolineInterval();
			int intervals = (int) ((bounds.maxValue - bounds.minValue) / interval);
			float bottomBar = (int) (bounds.minValue / interval) * interval;
			colorScale = new ColorRamp(controlPanel.getFirstColor(), controlPanel.getSecondColor(), controlPanel.getThirdColor(), interval, bottomBar, bottomBar + intervals * interval);
		}
		if (controlPanel.getSurfaceMode() == 2)
			activeLegend = colorScale2;
		else
			activeLegend = colorScale;
		if (activeLegend != null) {
			legendPanel.setRampWithRange(activeLegend, activeLegend.getMinValue(), activeLegend.getMaxValue());
			if (controlPanel.getSurfaceMode() == 2)
				legendPanel.setTitle(MainApp.localize("Legende") + " : " + getName() + " " + MainApp.localize("Maechtigkeit"));
			if (controlPanel.getSurfaceMode() == 1)
				legendPanel.setTitle(MainApp.localize("Legende") + " : " + getName() + " " + MainApp.localize("Oberflaeche"));
			if (controlPanel.getSurfaceMode() == 0)
				legendPanel.setTitle(MainApp.localize("Legende") + " : " + getName() + " " + MainApp.localize("Unterflaeche"));
			legendPanel.refresh();
		} else {
			legendPanel.setRamp(null);
		}
		MainApp.mainWindow.redrawWindow();
	}
}
