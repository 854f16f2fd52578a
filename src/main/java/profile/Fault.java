/*
 * Models a geological fault as a map and 3D layer. Trace polylines in plan view become a triangle
 * mesh. Each trace vertex is projected down-dip to a base elevation, or follows a stored
 * per-vertex profile (vertexTrace), and neighbouring vertex lines are stitched into quads.
 * setTriangles wraps the resulting flat vertex array in a TriangleMesh, drops the GPU batch and
 * recomputes bounds, which draw, draw3d, contouring and picking then read. buildVerticalExtension
 * separately produces meshTriangles stretched to the model top and base. clipAgainstOthers and
 * collectFaultTins cut those meshTriangles into FaultLine pieces where other faults cross.
 * faultPlane must be set before the vertical-extension, editor and trace-stepping paths, because
 * they read its angle, direction and elevations without a null check.
 */
package profile;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import app.MainApp;
import contour.FaultLine;
import contour.TriangleMesh;
import contour.VertexTrace;
import contour.VertexTraceSet;
import app.dialog.ScalarDialog;
import app.dialog.SurfaceSettings;
import app.ui2.BoundingBox;
import app.ui2.Bounds;
import app.ui2.ColorRamp;
import app.ui2.GeometryUtil;
import app.ui2.LogEntry;
import app.ui2.NormalCalculator;
import app.ui2.PolygonSet;
import app.ui2.Segment;
import app.ui2.TriangleSlicer;
import app.ui2.WorldInfo;
import app.math.Point3d;
import app.math.Vector2d;
import app.math.Vector3d;
import app.math.Vector3f;
import app.math.VertexF;
import app.model2.TinModelBuilder;
import app.render.PickPass;
import app.render.SceneView;
import app.render.ShaderPrograms;
import app.render.VertexBatch;
import app.sort.Sorter;

public class Fault extends Layer {
	public static int		MODE_BOTH		= 3;
	public static int		MODE_UNSET		= -1;
	public static int		MODE_TOP		= 1;
	public static int		MODE_BASE		= 2;
	public static int		MODE_DEFAULT	= 0;
	/**
	 * Each entry is a two-element Vector: a Float contour level at index 0 and the polylines
	 * sliced at that level at index 1, as built by buildContourLines.
	 */
	private Vector			contourLines	= null;
	/**
	 * Current fault mesh; replaced by setTriangles, null when no triangles are set.
	 */
	TriangleMesh			tin				= null;
	/**
	 * When non-null, draw swaps its vertices into triangles for the duration of one paint and
	 * restores them afterwards.
	 */
	private TriangleMesh	clippedTin		= null;
	/**
	 * Mesh preferred by getClippedOrFaultTin and written in its own TINFORSECTIONS block; set by
	 * copyTin or setSectionTriangles.
	 */
	private TriangleMesh	sectionTin		= null;

	/**
	 * Scratch RGBA buffer for draw3d; getRGBColorComponents overwrites only entries 0 to 2, so
	 * alpha is set separately before use.
	 */
	private float[]			materialColor	= { 0.5f, 0.5f, 0.5f, 1.0f };
	private boolean			debugMode		= false;
	private JMenu			advancedMenu	= null;
	/**
	 * Dip in degrees, stored as an absolute value; the geometry code uses 90 minus this, the angle
	 * from the vertical.
	 */
	double					dipAngle		= 89.0;
	/**
	 * Bottom point of each extended vertex line, in trace order; built by buildVerticalExtension
	 * and searched by clipAgainstOthers.
	 */
	private Vector			baseTrace		= null;
	/**
	 * Two point rows that buildSurface pads to equal length and stitches into a triangle strip.
	 */
	private Vector			upperPoints		= null;
	private Vector			lowerPoints		= null;
	/**
	 * Closed ring: top trace forward, then base trace backward, ending with its first point
	 * repeated.
	 */
	private Vector			outline			= null;
	private Vector			topTrace		= null;
	/**
	 * Per-vertex profiles; trace id i + 1 belongs to trace vertex i, x is the sideways offset from
	 * the trace and y an elevation.
	 */
	private VertexTraceSet	vertexTrace		= null;
	/**
	 * Source of dip angle, dip direction, top and base elevation for most geometry paths.
	 */
	ScalarDialog		faultPlane		= null;
	/** the trace polylines of the fault as drawn in the map */
	Vector				polylines		= new Vector();
	boolean				selectable		= true;

	private JMenuItem		runItem			= null;
	/**
	 * One unit-length direction segment per trace vertex, as produced by toLineSegments.
	 */
	private Vector			lineSegments	= null;									// segments along the fault trace
	boolean					newTinFlag		= false;
	private TriangleMesh	originalTin		= null;
	private Vector			meshLines		= null;
	private JPopupMenu		popupMenu		= null;
	private JMenuItem		exportItem;

	private java.awt.Color	faultColor		= Color.gray;
	private Vector			displayContours	= null;
	private ColorRamp		colorMap		= null;
	SurfaceSettings			settings		= null;								// own settings dialog
	/**
	 * Flat vertex array, three entries per triangle, normally tin.getTriangleVertices().
	 */
	private Point3d[]		triangles		= null;
	/**
	 * Mesh extended to the model top and base by buildVerticalExtension; getTriangles,
	 * intersectWith and clipTrianglesToRegion read this array, not tin.
	 */
	private Point3d[]		meshTriangles	= null;
	private double			baseElevation	= 0.0;
	/**
	 * Dip used by buildFaultGeometry when faultPlane is null; -1 until set.
	 */
	private double			topDip			= -1.0;
	private boolean			dipDown			= true;
	private int				vertexIndex		= -1;
	/**
	 * 1E33F is the no-fixed-top sentinel; below 1e32, elevationAt returns this constant instead of
	 * sampling a reference surface.
	 */
	float					topElevation	= 1E33F;
	Fault					self			= null;
	HeightGridLayer			referenceGrid		= null;
	String					referenceName	= "NN";
	TinViewObject			referenceTin		= null;
	private FaultEditor		faultEditor		= null;
	/**
	 * Index of the trace vertex whose profile the editor shows; -1 is used briefly so
	 * stepTraceForward lands on vertex 0.
	 */
	private int				traceIndex		= 0;
	/**
	 * Last interval used for contours; refreshContours rebuilds contour lines only when the
	 * interval differs from it or the mesh is new.
	 */
	private float			lastIsoInterval	= 0;
	/**
	 * GPU vertex batch built lazily by draw3d; every path that changes the triangles releases it
	 * and sets it to null.
	 */
	private VertexBatch		renderObject	= null;
	/**
	 * GeologicalUnit list; getFirstHorizonName reads index 0 and getTopUnitIdName reads the last
	 * index.
	 */
	private Vector			horizons		= new Vector();
	private String			topUnitId		= null;
	private String			baseUnitId		= null;

	/**
	 * Attaches the settings dialog to this layer and gives all three colour-ramp stops the same
	 * yellow; worldInfo stays null until geometry or lines give it an extent.
	 */
	public Fault(String n, SurfaceSettings fs) {
		settings = fs;
		settings.attach(this);
		kind = ElementKind.DEFAULT;
		Color color = new Color(200, 200, 0);
		settings.setColor1(color);
		settings.setColor2(color);
		settings.setColor3(color);
		worldInfo = null;
		name = n;
		self = this;
	}

	/**
	 * Splits this fault's extended mesh where other faults cross it. Each crossing polyline from
	 * intersectWith is kept only if it reaches exactly the model top and base. Its top and base
	 * ends are then located on topTrace and baseTrace. For k located crossings this yields k + 1
	 * closed polygons, and meshTriangles are clipped to each one to give a FaultLine per piece.
	 * Returns null when no crossing survives. topTrace, baseTrace and meshTriangles must already
	 * exist from buildVerticalExtension.
	 */
	public Vector clipAgainstOthers(Vector allFaults, Fault f) {
		Vector intersectLines = new Vector();
		Vector clipPoints = new Vector();
		Vector lines = new Vector();
		double zmax = MainApp.getMaxModelHeight();
		double zmin = MainApp.getMinModelDepth();

		for (int j = 0; j < allFaults.size(); j++) {
			Fault fv = (Fault) allFaults.get(j);
			// The fault passed as f is skipped; collectFaultTins passes this layer's own instance.
			if (fv != f) {
				Vector stripes = intersectWith((Fault) allFaults.get(j));
				if (stripes != null) {
					System.out.println("intersecting " + getName() + "  " + fv.getName());
					boolean heightOk = true;
					// Orients the polyline top first, so the 2D line runs from the top end (x1,
					// y1) to the base end (x2, y2).
					if (((Point3d) stripes.get(0)).z < ((Point3d) stripes.get(stripes.size() - 1)).z)
						GeometryUtil.reversePoints(stripes);

					Line2D.Double l = new Line2D.Double(((Point3d) stripes.get(0)).x,
					                               ((Point3d) stripes.get(0)).y,
					                               ((Point3d) stripes.get(stripes.size() - 1)).x,
					                               ((Point3d) stripes.get(stripes.size() - 1)).y);
					// Exact double comparison with the model top and base heights; a polyline that
					// does not span the full height is logged and ignored.
					if (zmax != ((Point3d) stripes.get(0)).z) {
						System.out.println(" error in fault extension: top not equal " + ((Point3d) stripes.get(0)).z + " != " + zmax);
						heightOk = false;
					}
					if (zmin != ((Point3d) stripes.get(stripes.size() - 1)).z) {
						System.out.println(" error in fault extension: base not equal " + ((Point3d) stripes.get(stripes.size() - 1)).z + " != "
						                           + zmin);
						heightOk = false;
					}
					if (heightOk) {
						intersectLines.add(l);
						System.out.println("ClipPoint " + l);
						clipPoints.add(stripes);
					}
				}
			}
		}

		if (intersectLines.size() > 0) {
			lines.removeAllElements();
			Vector outlines = new Vector();
			Vector crossPoints = new Vector();
			Line2D.Double tr = new Line2D.Double();
			Point2D.Double intersectPoint = new Point2D.Double();
			double length = 0, lengthBase = 0;
			SurfacePoint surfacePoint = new SurfacePoint(this);
//find intersection with the upper line
			for (int j = 0; j < intersectLines.size(); j++) {
				// Walks the top trace, summing horizontal segment lengths until the segment
				// holding the crossing's top end. With segments of length 10 and 20 and the point
				// 5 past the second segment's start, length becomes 15.
				intersectPoint.x = ((Line2D.Double) intersectLines.get(j)).x1;
				intersectPoint.y = ((Line2D.Double) intersectLines.get(j)).y1;
				length = lengthBase = 0;
				surfacePoint = new SurfacePoint(this);
				for (int i = 0; i < topTrace.size() - 1; i++) {
					Point3d tl = (Point3d) topTrace.get(i);
					Point3d tr2 = (Point3d) topTrace.get(i + 1);
					tr.x1 = tl.x;
					tr.y1 = tl.y;
					tr.x2 = tr2.x;
					tr.y2 = tr2.y;
					boolean found = GeometryUtil.isOnSegment(tr, intersectPoint.x, intersectPoint.y);
					if (!found)
						length += Math.sqrt((tl.x - tr2.x) * (tl.x - tr2.x) + (tl.y - tr2.y) * (tl.y - tr2.y));
					if (found) {
						length += Math.sqrt((tl.x - intersectPoint.x) * (tl.x - intersectPoint.x) + (tl.y - intersectPoint.y) * (tl.y - intersectPoint.y));
						surfacePoint = new SurfacePoint(this);
						// SurfacePoint fields are reused: x2/y1 hold the top point, x1/y2 the base
						// point, z2 and z1 the distances along the top and base traces, index1 and
						// index2 the segment indices, and triangles the crossing polyline.
						surfacePoint.x2 = intersectPoint.x;
						surfacePoint.y1 = intersectPoint.y;
						surfacePoint.z2 = length;
						surfacePoint.index1 = i;
						surfacePoint.triangles = (Vector) clipPoints.get(j);
						crossPoints.add(surfacePoint);
						break;
					}
				}
//find intersection with base line
				intersectPoint.x = ((Line2D.Double) intersectLines.get(j)).x2;
				intersectPoint.y = ((Line2D.Double) intersectLines.get(j)).y2;
				for (int i = 0; i < baseTrace.size() - 1; i++) {
					Point3d tl = (Point3d) baseTrace.get(i);
					Point3d tr2 = (Point3d) baseTrace.get(i + 1);
					tr.x1 = tl.x;
					tr.y1 = tl.y;
					tr.x2 = tr2.x;
					tr.y2 = tr2.y;
					boolean found = GeometryUtil.isOnSegment(tr, intersectPoint.x, intersectPoint.y);
					if (!found)
						lengthBase += Math.sqrt((tl.x - tr2.x) * (tl.x - tr2.x) + (tl.y - tr2.y) * (tl.y - tr2.y));
					if (found) {
						lengthBase += Math.sqrt((tl.x - intersectPoint.x) * (tl.x - intersectPoint.x) + (tl.y - intersectPoint.y) * (tl.y - intersectPoint.y));
						surfacePoint.x1 = intersectPoint.x;
						surfacePoint.y2 = intersectPoint.y;
						surfacePoint.z1 = lengthBase;
						surfacePoint.index2 = i;
						break;
					}
				}
			}

//check if upper and  lower trace crossing could be  found
			for (int i = 0; i < crossPoints.size(); i++) {
				SurfacePoint sp = (SurfacePoint) crossPoints.get(i);
				if ((sp.index1 == -1) || (sp.index2 == -1)) {
					System.out.println("error in fault fault intersecting topIndex= " + sp.index1 + " baseIndex " + sp.index2 + "  " + f.getName());
					crossPoints.removeElementAt(i);
					i--;
				}
			}

			if (crossPoints.size() > 0) {
				SurfacePoint[] sortedSurfaceArray = new SurfacePoint[crossPoints.size()];
				for (int i = 0; i < crossPoints.size(); i++)
					sortedSurfaceArray[i] = (SurfacePoint) crossPoints.get(i);
				// The loops below walk trace indices from one cut to the next, so they depend on
				// this order.
				new Sorter().sort(sortedSurfaceArray, new SelectionListener(this), false);
				Vector line = new Vector();
				Vector openLine = new Vector();
				int idx1 = 0;
				int idx2 = 0;
//first part
				for (int i = idx1; i <= sortedSurfaceArray[0].index1; i++) {
					line.add(topTrace.get(i));
					openLine.add(topTrace.get(i));
				}
				for (int i = 0; i < sortedSurfaceArray[0].triangles.size(); i++)
					line.add(sortedSurfaceArray[0].triangles.get(i));
				openLine.add(new Point3d(sortedSurfaceArray[0].x2, sortedSurfaceArray[0].y1, zmax));
				for (int i = sortedSurfaceArray[0].index2; i >= 0; i--)
					line.add(baseTrace.get(i));
				line.add(topTrace.get(0));
				outlines.add(openLine);
				lines.add(line);
				if (sortedSurfaceArray.length > 1) {
					// Middle pieces lie between consecutive cuts i and i + 1: top trace forward,
					// down cut i + 1, base trace back toward cut i, then up cut i in reverse.
					for (int i = 0; i < sortedSurfaceArray.length - 1; i++) {
						Vector line2 = new Vector();
						Vector openLine2 = new Vector();
						openLine2.add(new Point3d(sortedSurfaceArray[i].x2, sortedSurfaceArray[i].y1, zmax));
						line2.add(new Point3d(sortedSurfaceArray[i].x2, sortedSurfaceArray[i].y1, zmax));

						for (int k = sortedSurfaceArray[i].index1 + 1; k <= sortedSurfaceArray[i + 1].index1; k++) {
							line2.add(topTrace.get(k));
							openLine2.add(topTrace.get(k));
						}

						for (int k = 0; k < sortedSurfaceArray[i + 1].triangles.size(); k++)
							line2.add(sortedSurfaceArray[i + 1].triangles.get(k));
						openLine2.add(new Point3d(sortedSurfaceArray[i + 1].x2, sortedSurfaceArray[i + 1].y1, zmax));

						for (int k = sortedSurfaceArray[i + 1].index2; k > sortedSurfaceArray[i].index2; k--)
							line2.add(baseTrace.get(k));

						for (int k = sortedSurfaceArray[i].triangles.size() - 1; k >= 0; k--)
							line2.add(sortedSurfaceArray[i].triangles.get(k));
						lines.add(line2);
						outlines.add(openLine2);
					}
				}

//last part
				Vector line3 = new Vector();
				Vector openLine3 = new Vector();
				idx1 = sortedSurfaceArray[sortedSurfaceArray.length - 1].index1 + 1;
				idx2 = sortedSurfaceArray[sortedSurfaceArray.length - 1].index2 + 1;
				line3.add(new Point3d(sortedSurfaceArray[sortedSurfaceArray.length - 1].x2, sortedSurfaceArray[sortedSurfaceArray.length - 1].y1,
				                   zmax));
				openLine3.add(
				                     new Point3d(sortedSurfaceArray[sortedSurfaceArray.length - 1].x2, sortedSurfaceArray[sortedSurfaceArray.length - 1].y1, zmax));
				for (int i = idx1; i < topTrace.size(); i++) {
					line3.add(topTrace.get(i));
					openLine3.add(topTrace.get(i));
				}
				for (int i = baseTrace.size() - 1; i >= (idx2); i--)
					line3.add(baseTrace.get(i));
				for (int i = sortedSurfaceArray[sortedSurfaceArray.length - 1].triangles.size() - 1; i >= 0; i--)
					line3.add(sortedSurfaceArray[sortedSurfaceArray.length - 1].triangles.get(i));
				lines.add(line3);
				outlines.add(openLine3);

				Vector tidyedVertices = new Vector();
//get first polygon and calculate new triangles                   
				Vector outPoly = new Vector();
				outPoly.add(lines.get(0));

				PolygonSet pollys = new PolygonSet(outPoly);
				Vector clipped = new Vector();
				// The first piece is sliced by its single bounding crossing only; clip2 is null.
				clipTrianglesToRegion(sortedSurfaceArray[0].triangles, null, clipped, pollys);
				if (clipped.size() > 2) {
					Point3d[] triangu = new Point3d[clipped.size()];
					for (int ii = 0; ii < clipped.size(); ii++) {
						triangu[ii] = (Point3d) clipped.get(ii);
					}
					// Compares the sign of each clipped triangle's normal z against the first
					// triangle's; a change is only logged, and every triangle is kept.
					boolean downDip = false;
//calculate dip down                            
					Vector3f v1 = NormalCalculator.computeNormal(triangu[0], triangu[1], triangu[2]);
					if (v1.z < 0)
						downDip = true;
//Test dip directions                                        
					for (int i = 3; i < triangu.length; i += 3) {
						Vector3f un = NormalCalculator.computeNormal(triangu[(i)], triangu[(i) + 1], triangu[(i) + 2]);
						boolean downDip2 = false;
						if (un.z < 0)
							downDip2 = true;
						if (downDip2 != downDip)
							System.out.println("unallowed dip change in TIN " + getName());
					}
					tidyedVertices.add(new FaultLine((Vector) outlines.get(0), triangu, (getName())));
				}

//clip the middle parts
				for (int i = 1; i < lines.size() - 1; i++) {
					Vector outPoly2 = new Vector();
					outPoly2.add(lines.get(i));
					PolygonSet pollys2 = new PolygonSet(outPoly2);
					Vector clipped2 = new Vector();
					clipTrianglesToRegion(sortedSurfaceArray[i - 1].triangles, sortedSurfaceArray[i].triangles, clipped2, pollys2);
					if (clipped2.size() < 3)
						continue;
					Point3d[] triangu = new Point3d[clipped2.size()];
//store triangle as they have been cliped
					for (int ii = 0; ii < clipped2.size(); ii++)
						triangu[ii] = (Point3d) clipped2.get(ii);
					boolean downDip = false;
//calculate dip down 
					Vector3f v1 = NormalCalculator.computeNormal(triangu[0], triangu[1], triangu[2]);
					if (v1.z < 0)
						downDip = true;
//Test dip directions
					for (int ii = 3; ii < triangu.length; ii += 3) {
						Vector3f un = NormalCalculator.computeNormal(triangu[(ii)], triangu[(ii) + 1], triangu[(ii) + 2]);
						boolean downDip2 = false;
						if (un.z < 0)
							downDip2 = true;
						if (downDip2 != downDip)
							System.out.println("unallowed dip change in TIN " + getName());
					}
					tidyedVertices.add(new FaultLine((Vector) outlines.get(i), triangu, getName()));
				}

//get last part of outline
				Vector outPoly3 = new Vector();
				outPoly3.add(lines.get(lines.size() - 1));
				PolygonSet pollys3 = new PolygonSet(outPoly3);
				Vector clipped3 = new Vector();
				// The last piece is sliced by the last crossing only; if it is empty, the pieces
				// collected so far are still returned.
				clipTrianglesToRegion(sortedSurfaceArray[sortedSurfaceArray.length - 1].triangles, null, clipped3, pollys3);
				if (clipped3.size() < 3)
					return tidyedVertices;
				Point3d[] triangu = new Point3d[clipped3.size()];
				for (int i = 0; i < clipped3.size(); i++)
					triangu[i] = (Point3d) clipped3.get(i);
				boolean downDip = false;
//calculate dip down 
				Vector3f v1 = NormalCalculator.computeNormal(triangu[0], triangu[1], triangu[2]);
				if (v1.z < 0)
					downDip = true;
//Test dip directions
				for (int i = 3; i < triangu.length; i += 3) {
					Vector3f un = NormalCalculator.computeNormal(triangu[(i)], triangu[(i) + 1], triangu[(i) + 2]);
					boolean downDip2 = false;
					if (un.z < 0)
						downDip2 = true;
					if (downDip2 != downDip)
						System.out.println("unallowed dip change in TIN " + getName());
				}
				// This name gets the polygon count as suffix, e.g. "name 3" for two cuts.
				tidyedVertices.add(new FaultLine((Vector) outlines.get(outlines.size() - 1), triangu, getName() + " " + lines.size()));
				return tidyedVertices;
			}
		}
		return null;
	}

	/**
	 * Returns the mesh's clip polygon lines followed by its contour lines, after buildEdges;
	 * draw3d renders these as mesh lines. Returns null for a null mesh.
	 */
	private static Vector gatherTriangles(TriangleMesh tin) {
		if (tin != null) {
			Vector collection = new Vector();
			tin.buildEdges();
			Vector lines = tin.getClipPolygon();
			Vector triangles = tin.getContours();

			Vector allFault = new Vector();
			for (int i = 0; i < lines.size(); i++)
				allFault.add(lines.get(i));
			for (int i = 0; i < triangles.size(); i++)
				allFault.add(triangles.get(i));
			for (int i = 0; i < allFault.size(); i++)
				collection.add(allFault.get(i));
			return collection;
		}
		return null;
	}

	/**
	 * Builds a new popup on every call. In viewer mode the run item and the whole advanced submenu
	 * are left out, so only the settings item shows. The vertical-limit item appears only in
	 * expert mode. Each action item is bound to a listener constructed with this layer.
	 */
	private JPopupMenu buildPopupMenu() {
		popupMenu = new JPopupMenu("- FaultViewObject -");
		popupMenu.setBorderPainted(true);
		advancedMenu = new JMenu(MainApp.localize("Erweitert"));
		JMenuItem smoothItem = createSettingsItem();
		popupMenu.add(smoothItem);
//Calculate        
		runItem = new JMenuItem(MainApp.localize("Stoerung berechnen"));
		runItem.addActionListener(new FactorPanel(this));
		runItem.setEnabled(true);
		if (!MainApp.viewerMode) {
			advancedMenu.add(runItem);
			advancedMenu.addSeparator();
		}
//Apply contour extent
		JMenuItem extentItem = new JMenuItem(MainApp.localize("Stoerung vertikal auf Schichten begrenzen"));
		extentItem.addActionListener(new MapCanvas(this));
		extentItem.setEnabled(true);
		if (MainApp.expertMode)
			advancedMenu.add(extentItem);
//Load GoCad TIN 
		JMenuItem loadItem = new JMenuItem(MainApp.localize("GoCad TIN laden"));
		loadItem.addActionListener(new ClearListListener(this));
		advancedMenu.add(loadItem);

		advancedMenu.addSeparator();
		exportItem = new JMenuItem(MainApp.localize("TIN exportieren (TS/GSIPR/OBJ/STL/X3D)"));
		exportItem.addActionListener(new ComboListener(this));
		advancedMenu.add(exportItem);
		if (!MainApp.viewerMode)
			popupMenu.add(advancedMenu);
		// A heavyweight popup can show above heavyweight components such as an AWT OpenGL canvas.
		popupMenu.setLightWeightPopupEnabled(false);
		return popupMenu;
	}

	/**
	 * Rebuilds the GPU batch and the mesh-line list from tin; does nothing without a mesh.
	 */
	private void rebuildRenderData() {
		if (tin == null)
			return;
		renderObject = tin.toRenderBuffer(true);
		meshLines = gatherTriangles(tin);
	}

	/**
	 * Contour levels start at the smallest whole multiple of sliceZ not below minZ. The level count
	 * comes from the height range. For minZ 12.5, maxZ 47 and sliceZ 10, this gives 3 levels: 20,
	 * 30, 40.
	 */
	private static float[] computeContours(BoundingBox bounds, float sliceZ) {
		// A flat box, a non-positive count or more than 200 levels yields null. A negative sliceZ
		// gives a negative count. A zero sliceZ divides to Infinity, which casts to
		// Integer.MAX_VALUE and hits the 200 limit.
		if (bounds.minZ == bounds.maxZ)
			return null;
		int intervalsCount = (int) ((bounds.maxZ - bounds.minZ) / sliceZ);
		if (intervalsCount <= 0)
			return null;
		if (intervalsCount > 200) {
			System.out.println("To much contours for " + sliceZ + " interval");
			System.out.println("Contours not calculated");
			return null;
		}
		float[] intervals = new float[intervalsCount];
		float v = (float) (Math.ceil(bounds.minZ / sliceZ) * sliceZ);
		for (int i = 0; i < intervalsCount; i++)
			intervals[i] = v + i * sliceZ;
		return intervals;
	}

	/**
	 * v holds rows of Point3d. Shorter rows are padded in place by inserting midpoints until every
	 * row has the longest row's length, and each neighbouring pair of rows is stitched into two
	 * triangles per column step. Any row that needs padding must have at least two points.
	 */
	public void triangulateGrid(Vector v) {
		Vector triangles = new Vector();
		int size = 0;
		for (int z = 0; z < v.size(); z++) {
			Vector points = (Vector) v.get(z);
			if (points.size() > size)
				size = points.size();
		}
		for (int z = 0; z < v.size(); z++) {
			Vector points = (Vector) v.get(z);
			int distance = 0;
			// Inserts after position distance, then jumps past the new point; at the row end it
			// wraps to the start. A 3-point row grows to 5 by splitting segments 0-1 and then 2-3.
			while (points.size() < size) {
				Point3d l = (Point3d) points.get(distance);
				Point3d r = (Point3d) points.get(distance + 1);
				Point3d middle = new Point3d((l.x + r.x) / 2.0, (l.y + r.y) / 2.0, (l.z + r.z) / 2.0);
				points.insertElementAt(middle, distance + 1);
				distance += 2;
				if ((distance + 1) >= points.size())
					distance = 0;
			}
		}
		for (int z = 0; z < v.size() - 1; z++) {
			Vector points = (Vector) v.get(z);
			Vector points2 = (Vector) v.get(z + 1);
			for (int p = 0; p < points.size() - 1; p++) {
				triangles.add(points.get(p));
				triangles.add(points.get(p + 1));
				triangles.add(points2.get(p));
				triangles.add(points.get(p + 1));
				triangles.add(points2.get(p + 1));
				triangles.add(points2.get(p));
			}
		}
		Point3d[] t = new Point3d[triangles.size()];
		for (int i = 0; i < t.length; i++)
			t[i] = (Point3d) triangles.get(i);
		setTriangles(t);
	}

	/**
	 * With manuallyAdjusted, the dip comes from the normal of the first two lower points and the
	 * first upper point. Its sign sets dipDown, and acos of its z component gives degrees folded
	 * into 0 to 90: z 0.5 gives 60, and z -0.5 gives 120, folded to 60. A positive theTopDip
	 * overrides that angle before buildFaultGeometry runs. Otherwise the two rows are padded to
	 * equal length and zipped into a strip.
	 */
	public void buildSurface(float theTopDip, boolean manuallyAdjusted) {
		if (manuallyAdjusted) {
			topDip = 90.0;
			Vector3f v = NormalCalculator.computeNormal((Point3d) lowerPoints.get(0),
			                                             (Point3d) lowerPoints.get(1),
			                                             (Point3d) upperPoints.get(0));
			dipDown = true;
			if (v.z > 0)
				dipDown = false;
			double dip = v.dot(new Vector3f(0.0f, 0.0f, 1.0f));
			dip = Math.toDegrees(Math.acos(dip));
			if (dip > 90.0)
				dip = 180 - dip;
			System.out.println(getName() + " calculated dip angle in degree=" + dip);
			topDip = dip;
			if (theTopDip > 0)
				topDip = theTopDip;
			buildFaultGeometry();
		} else {
			// diff says which row is shorter; the shorter row gets |diff| midpoints with the same
			// wrap-around stepping as triangulateGrid.
			int diff = upperPoints.size() - lowerPoints.size();
			if (diff < 0) {
				int distance = 0;
				int count = 0;
				while (count < Math.abs(diff)) {
					Point3d l = (Point3d) upperPoints.get(distance);
					Point3d r = (Point3d) upperPoints.get(distance + 1);
					Point3d middle = new Point3d((l.x + r.x) / 2.0, (l.y + r.y) / 2.0, (l.z + r.z) / 2.0);
					upperPoints.insertElementAt(middle, distance + 1);
					distance += 2;
					count++;
					if ((distance + 1) >= upperPoints.size())
						distance = 0;
				}
			}
			if (diff > 0) {
				int distance = 0;
				int count = 0;
				while (count < Math.abs(diff)) {
					Point3d l = (Point3d) lowerPoints.get(distance);
					Point3d r = (Point3d) lowerPoints.get(distance + 1);
					Point3d middle = new Point3d((l.x + r.x) / 2.0, (l.y + r.y) / 2.0, (l.z + r.z) / 2.0);
					lowerPoints.insertElementAt(middle, distance + 1);
					distance += 2;
					count++;
					if ((distance + 1) >= lowerPoints.size())
						distance = 0;
				}
			}
			Vector triangles = new Vector();
			// Each index pair gives two triangles: (u[i], u[i+1], l[i]) and (u[i+1], l[i+1],
			// l[i]).
			for (int i = 0; i < (upperPoints.size() - 1); i++) {
				triangles.add(upperPoints.get(i));
				triangles.add(upperPoints.get(i + 1));
				triangles.add(lowerPoints.get(i));
				triangles.add(upperPoints.get(i + 1));
				triangles.add(lowerPoints.get(i + 1));
				triangles.add(lowerPoints.get(i));
			}
			Point3d[] t = new Point3d[triangles.size()];
			for (int i = 0; i < t.length; i++)
				t[i] = (Point3d) triangles.get(i);
			setTriangles(t);
		}
	}

	/**
	 * A top below -1e32 counts as unset and is replaced by base 0 and top 100 before the geometry
	 * is rebuilt.
	 */
	public void setElevations(float theDip, boolean direction, float theBase, float top) {
		topElevation = top;
		baseElevation = theBase;
		topDip = theDip;
		dipDown = direction;
		if (top < -1e+32) {
			baseElevation = 0;
			topElevation = 100;
		}
		System.out.println("Top elevation =" + topElevation + "  basseElevation =" + baseElevation);
		buildFaultGeometry();
	}

	/**
	 * Without a mesh this defers to buildFaultGeometry, and in viewer mode it does nothing.
	 * Otherwise it builds a line down the fault from every trace vertex, gives all lines the same
	 * point count, and extends each to the model top and base. It then records topTrace, baseTrace
	 * and outline and stitches meshTriangles. tin and triangles are not changed here.
	 */
	public void buildVerticalExtension() {
		if (tin == null) {
			buildFaultGeometry();
			return;
		}
		if (MainApp.viewerMode)
			return;
		double global = faultPlane.getBaseElevation();
		lineSegments = new Vector();
		Vector t = new Vector();
		if ((polylines != null) && (polylines.size() > 0)) {
			Vector cachedPoints = (Vector) polylines.get(0);
			if (cachedPoints.size() < 2) {
				return;
			}
			lineSegments = toLineSegments(cachedPoints);
			dipAngle = faultPlane.getAngle();
			dipAngle = Math.abs(dipAngle);
			Line2D.Double reverseSegment = new Line2D.Double();
			Vector lines = new Vector();
			// Angle from the vertical in radians; tan of it times the height difference is the
			// horizontal reach. Dip 60 with the vertex at 100 and base at -100 gives tan(30°) *
			// 200 ≈ 115.5.
			double dip = Math.toRadians(90.0 - dipAngle);
			for (int i = 0; i < lineSegments.size(); i++) {
				Vector line = new Vector();
				Line2D.Double lp = (Line2D.Double) lineSegments.get(i);
				reverseSegment.x1 = lp.x2;
				reverseSegment.y1 = lp.y2;
				reverseSegment.x2 = lp.x1;
				reverseSegment.y2 = lp.y1;
				// The profile is shifted by diffHeight so its first point matches the elevation at
				// the vertex; with no reference elevation (above 1e32) its own heights are kept.
				if (vertexTrace != null) { //extract collected vertex trace point and move the point to the fault plane
					VertexTrace clip = vertexTrace.getTraceById(i + 1);
					clip.makeXIncreasing();
					int pc = clip.getPointCount();
					Point2D.Double p0 = clip.getPoint(0);
					double diffHeight = 0;
					double elevationDiff = p0.y;
					double top = elevationAt(lp.x1, lp.y1);
					if (top > 1e+32)
						top = p0.y;
					else
						diffHeight = top - p0.y;
					line.add(new Point3d(lp.x1, lp.y1, top)); // top fixed point
					for (int p = 1; p < pc; p++) {
						Point2D.Double pOrig = clip.getPoint(p);
						// offsetPoint on the reversed direction segment turns each profile x into
						// a map position; the plane direction picks the side.
						Point2D.Double virtualPoint = GeometryUtil.offsetPoint(reverseSegment, -1 * pOrig.x, faultPlane.getDirection());
						line.add(new Point3d(virtualPoint.x, virtualPoint.y, pOrig.y + diffHeight));
					}
					lines.add(line);
				} else {
					double elevationDiff = elevationAt(lp.x1, lp.y1) - faultPlane.getBaseElevation();
					double top = Math.tan(dip) * elevationDiff;
					// Plane direction flips the sign of the reach and so the side the line leans
					// to.
					if (faultPlane.getDirection())
						top = -1 * top;
					line.add(new Point3d(lp.x1, lp.y1, elevationAt(lp.x1, lp.y1)));
					Point2D.Double virtualPoint = GeometryUtil.offsetPoint(reverseSegment, -1 * top, false);
					line.add(new Point3d(virtualPoint.x, virtualPoint.y, global));
					lines.add(line);
				}

			}
			int count = 0;
			for (int i = 0; i < lines.size(); i++) {
				Vector line = (Vector) lines.get(i);
				if (line.size() > count)
					count = line.size();
			}
			// Lines are padded to the longest one so every pair can be zipped point by point into
			// quads.
			for (int i = 0; i < lines.size(); i++) {
				Vector line = (Vector) lines.get(i);
				while (line.size() < count)
					insertMidpoint(line);
			}

			double minDepth = MainApp.getMinModelDepth();
			double maxHeight = MainApp.getMaxModelHeight();
			System.out.println("Vertical extension of fault tin =" + minDepth + " - " + maxHeight);
			for (int i = 0; i < lines.size(); i++) { // extend each line up to the model top and down to the model base
				Vector line = (Vector) lines.get(i);
				Point3d p1_h = (Point3d) line.get(0);
				Point3d p2_h = (Point3d) line.get(1);
				// The top extension continues the first segment's plan direction one unit beyond
				// the first point, at the model's maximum height.
				Vector3d vect = new Vector3d(p1_h.x - p2_h.x, p1_h.y - p2_h.y, 0.);
				vect.normalize();
				line.insertElementAt(new Point3d(p1_h.x + vect.x, p1_h.y + vect.y, maxHeight), 0);

				Point3d p0_d = (Point3d) line.get(line.size() - 1);
				p1_h = (Point3d) line.get(line.size() - 2);
				// The base extension likewise continues the last segment one unit past the last
				// point, at the model's minimum depth.
				vect = new Vector3d(p0_d.x - p1_h.x, p0_d.y - p1_h.y, 0.);
				vect.normalize();
				line.add(new Point3d(p0_d.x + vect.x, p0_d.y + vect.y, minDepth));
			}
			baseTrace = new Vector();
			topTrace = new Vector();
			for (int i = 0; i < lines.size(); i++) { //extract geometric trace
				Vector line = (Vector) lines.get(i);
				topTrace.add(line.get(0));
				baseTrace.add(line.get(line.size() - 1));
			}
			for (int i = 0; i < lines.size() - 1; i++) { //build rectangles from parallel line segments
				Vector line = (Vector) lines.get(i);
				Vector line2 = (Vector) lines.get(i + 1);
				int lineCount = line.size();
				if (line2.size() < lineCount) lineCount = line2.size();
				// Rows p and p + 1 of two neighbouring lines form a quad, emitted as two
				// triangles.
				for (int p = 0; p < (lineCount - 1); p++) {
					t.add(line.get(p));
					t.add(line2.get(p));
					t.add(line.get(p + 1));
					t.add(line2.get(p + 1));
					t.add(line.get(p + 1));
					t.add(line2.get(p));
				}
			}
			outline = new Vector();
			for (int i = 0; i < topTrace.size(); i++)
				outline.add(topTrace.get(i));
			for (int i = baseTrace.size() - 1; i >= 0; i--)
				outline.add(baseTrace.get(i));
			outline.add(outline.get(0));
			meshTriangles = new Point3d[t.size()];
			for (int i = 0; i < meshTriangles.length; i++)
				meshTriangles[i] = (Point3d) t.get(i);
		}
	}

	/**
	 * Builds the fault mesh from the first trace polyline without the model top and base
	 * extension, and passes the result to setTriangles. faultPlane supplies base, angle and
	 * direction when set; otherwise baseElevation, topDip and dipDown are used. The profile branch
	 * still reads faultPlane.
	 */
	public void buildFaultGeometry() {
		double global = 0;
		if (faultPlane != null)
			global = faultPlane.getBaseElevation();
		else global = baseElevation;
		lineSegments = new Vector();
		Vector t = new Vector();
		if ((polylines != null) && (polylines.size() > 0)) {
			Vector pointSet = (Vector) polylines.get(0);
			if (pointSet.size() < 2) {
				return;
			}
			lineSegments = toLineSegments(pointSet);
			if (faultPlane != null)
				dipAngle = faultPlane.getAngle();
			else
				dipAngle = topDip;
			dipAngle = Math.abs(dipAngle);
			Line2D.Double reverseSegment = new Line2D.Double();
			Vector lines = new Vector();
			double dip = Math.toRadians(90.0 - dipAngle);
			for (int i = 0; i < lineSegments.size(); i++) {
				Vector line = new Vector();
				Line2D.Double lp = (Line2D.Double) lineSegments.get(i);
				reverseSegment.x1 = lp.x2;
				reverseSegment.y1 = lp.y2;
				reverseSegment.x2 = lp.x1;
				reverseSegment.y2 = lp.y1;
				if (vertexTrace != null) { //extract collected vertex trace point
					VertexTrace clip = vertexTrace.getTraceById(i + 1);
					clip.makeXIncreasing();
					int pc = clip.getPointCount();
					Point2D.Double p0 = clip.getPoint(0);
					double diffHeight = 0;
					double elevationDiff = p0.y;
					double top = elevationAt(lp.x1, lp.y1);
					if (top > 1e+32)
						top = p0.y;
					else
						diffHeight = top - p0.y;
					line.add(new Point3d(lp.x1, lp.y1, top)); // top fixed point
					for (int p = 1; p < pc; p++) {
						Point2D.Double pOrig = clip.getPoint(p);
						Point2D.Double virtualPoint = GeometryUtil.offsetPoint(reverseSegment, -1 * pOrig.x, faultPlane.getDirection());
						line.add(new Point3d(virtualPoint.x, virtualPoint.y, pOrig.y + diffHeight));
					}
					lines.add(line);
				} else {
					double top = 0;
					// In the two-point branch, a vertex with no known elevation produces no line.
					if (elevationAt(lp.x1, lp.y1) > 1e+32) continue;
					double elevationDiff = elevationAt(lp.x1, lp.y1) - global;
					top = Math.tan(dip) * elevationDiff;
					if (faultPlane != null) {
						if (faultPlane.getDirection())
							top = -1 * top;
					} else {
						if (dipDown) top = -1 * top;
					}

					line.add(new Point3d(lp.x1, lp.y1, elevationAt(lp.x1, lp.y1)));
					Point2D.Double virtualPoint = GeometryUtil.offsetPoint(reverseSegment, -1 * top, false);
					line.add(new Point3d(virtualPoint.x, virtualPoint.y, global));
					lines.add(line);
				}

			}
			int count = 0;
			for (int i = 0; i < lines.size(); i++) {
				Vector line = (Vector) lines.get(i);
				if (line.size() > count)
					count = line.size();
			}
			for (int i = 0; i < lines.size(); i++) {
				Vector line = (Vector) lines.get(i);
				while (line.size() < count)
					insertMidpoint(line);
			}
			for (int i = 0; i < lines.size() - 1; i++) { //build rectangles from parallel line segments
				Vector line = (Vector) lines.get(i);
				Vector line2 = (Vector) lines.get(i + 1);
				int lineCount = line.size();
				if (line2.size() < lineCount) lineCount = line2.size();
				for (int p = 0; p < (lineCount - 1); p++) {
					t.add(line.get(p));
					t.add(line2.get(p));
					t.add(line.get(p + 1));
					t.add(line2.get(p + 1));
					t.add(line.get(p + 1));
					t.add(line2.get(p));
				}
			}
			Point3d[] triangles = new Point3d[t.size()];
			for (int i = 0; i < triangles.length; i++)
				triangles[i] = (Point3d) t.get(i);
			setTriangles(triangles);
		}
	}

	/**
	 * Reloads horizons from the stored unit ids; without a top unit id the current list is kept.
	 */
	public void loadHorizons() {
		if (topUnitId == null) return;
		horizons = TinModelBuilder.collectUnitsBetween(topUnitId, baseUnitId);
	}

	/**
	 * Returns one unit-length direction segment per input point, or null for fewer than two
	 * points. The first point gets one along the first edge and the last point one along the last
	 * edge, starting at that point. Middle points get GeometryUtil.bisector. For (0,0),(3,4) the
	 * segments are (0,0)-(0.6,0.8) and (3,4)-(3.6,4.8). Only the first element's type is checked;
	 * other types yield an empty Vector.
	 */
	private static Vector toLineSegments(Vector p) {
		if (p.size() < 2)
			return null;
		Vector segments = new Vector();
		if (p.get(0) instanceof Point2D.Double) {
			Point2D.Double a = (Point2D.Double) p.get(0);
			Point2D.Double b = (Point2D.Double) p.get(1);
			Vector2d v = new Vector2d(b.x - a.x, b.y - a.y);
			v.normalize();
			segments.add(new Line2D.Double(a.x, a.y, a.x + v.x, a.y + v.y));
			if (p.size() > 2) {
				for (int i = 1; i < p.size() - 1; i++) {
					Point2D.Double u = (Point2D.Double) p.get(i - 1);
					Point2D.Double v0 = (Point2D.Double) p.get(i);
					Point2D.Double w = (Point2D.Double) p.get(i + 1);
					segments.add(GeometryUtil.bisector(u.x, u.y, v0.x, v0.y, w.x, w.y));
				}
			}
			Point2D.Double c = (Point2D.Double) p.get(p.size() - 2);
			Point2D.Double d = (Point2D.Double) p.get(p.size() - 1);
			Vector2d w = new Vector2d(d.x - c.x, d.y - c.y);
			w.normalize();
			segments.add(new Line2D.Double(d.x, d.y, d.x + w.x, d.y + w.y));
		}

		if (p.get(0) instanceof Point2D.Float) {
			Point2D.Float a = (Point2D.Float) p.get(0);
			Point2D.Float b = (Point2D.Float) p.get(1);
			//first segment
			Vector2d v = new Vector2d(b.x - a.x, b.y - a.y);
			v.normalize();
			segments.add(new Line2D.Double(a.x, a.y, a.x + v.x, a.y + v.y));
			//center segments
			if (p.size() > 2) {
				for (int i = 1; i < p.size() - 1; i++) {
					Point2D.Float u = (Point2D.Float) p.get(i - 1);
					Point2D.Float v0 = (Point2D.Float) p.get(i);
					Point2D.Float w = (Point2D.Float) p.get(i + 1);
					segments.add(GeometryUtil.bisector(u.x, u.y, v0.x, v0.y, w.x, w.y));
				}
			}
			//last segment
			Point2D.Float c = (Point2D.Float) p.get(p.size() - 2);
			Point2D.Float d = (Point2D.Float) p.get(p.size() - 1);
			Vector2d w = new Vector2d(d.x - c.x, d.y - c.y);
			w.normalize();
			segments.add(new Line2D.Double(d.x, d.y, d.x + w.x, d.y + w.y));
		}
		return segments;
	}

	@Override
	public final void settingsDialog() {
		settings.showDialog();
		if (settings.getResult() == "OK")
			refreshDisplay();

	}

	/**
	 * Computes the 2D bounds and 3D bounding box from triangles, starting from ±1E33 sentinels,
	 * then sets worldInfo to the XY extent. Without a mesh all three are cleared, which makes
	 * draw3d return early.
	 */
	void updateBounds() {
		if (tin != null) {
			boundingBox = new BoundingBox(1E33F, 1E33F, 1E33F, -1E33F, -1E33F, -1E33F);
			bounds = new Bounds(1E33F, 1E33F, -1E33F, -1E33F);
			int length = triangles.length;
			for (int i = 0; i < length; i++) {
				if (triangles[i].x > bounds.maxX)
					bounds.maxX = triangles[i].x;
				if (triangles[i].x < bounds.minX)
					bounds.minX = triangles[i].x;
				if (triangles[i].y > bounds.maxY)
					bounds.maxY = triangles[i].y;
				if (triangles[i].y < bounds.minY)
					bounds.minY = triangles[i].y;

				if (triangles[i].x > boundingBox.maxX)
					boundingBox.maxX = triangles[i].x;
				if (triangles[i].x < boundingBox.minX)
					boundingBox.minX = triangles[i].x;
				if (triangles[i].y > boundingBox.maxY)
					boundingBox.maxY = triangles[i].y;
				if (triangles[i].y < boundingBox.minY)
					boundingBox.minY = triangles[i].y;
				if (triangles[i].z > boundingBox.maxZ)
					boundingBox.maxZ = triangles[i].z;
				if (triangles[i].z < boundingBox.minZ)
					boundingBox.minZ = triangles[i].z;
			}
			bounds.minX = (boundingBox.minX);
			bounds.maxX = (boundingBox.maxX);
			bounds.minY = (boundingBox.minY);
			bounds.maxY = (boundingBox.maxY);
			worldInfo = new WorldInfo((bounds.minX), (bounds.maxY), 1, 1, (float) (bounds.maxX - bounds.minX),
				(float) (bounds.maxY - bounds.minY));
		} else {
			worldInfo = null;
			boundingBox = null;
			bounds = null;
		}
	}

	/**
	 * Only the first call takes effect; sectionTin then refers to the same mesh object as tin.
	 */
	public void copyTin() {
		System.out.println("Copy tin for section " + getName());
		if (sectionTin == null)
			sectionTin = tin;
	}

	@Override
	public final JPopupMenu getPopupMenu(Component c) {
		return buildPopupMenu();
	}

	/**
	 * Cuts every meshTriangles triangle along the polylines in lines and clip2. Cut triangles are
	 * re-triangulated and turned to the first mesh triangle's winding; uncut ones are kept as they
	 * are. Triangles whose centroid lies inside intersect are appended to output. meshTriangles
	 * must hold at least one triangle.
	 */
	public void clipTrianglesToRegion(Vector lines, Vector clip2, Vector output, PolygonSet intersect) {
		TriangleSlicer slicer = null;
		Vector triangles = new Vector();
		Point3d[] v = meshTriangles;
//orientation of the first mesh triangle
		boolean clockwise = GeometryUtil.isClockwise(v[0], v[1], v[2]);
		for (int t = 0; t < v.length; t += 3) {
			slicer = new TriangleSlicer(v[t], v[t + 1], v[t + 2]);
			for (int i = 0; i < lines.size() - 1; i++)
				slicer.addLine(new Line2D.Double(((Point3d) lines.get(i)).x, ((Point3d) lines.get(i)).y,
				                                 ((Point3d) lines.get(i + 1)).x, ((Point3d) lines.get(i + 1)).y));
			if (clip2 != null) {
				for (int i = 0; i < clip2.size() - 1; i++)
					slicer.addLine(new Line2D.Double(((Point3d) clip2.get(i)).x, ((Point3d) clip2.get(i)).y,
					                                 ((Point3d) clip2.get(i + 1)).x, ((Point3d) clip2.get(i + 1)).y));
			}

			slicer.clipLines();
			if (slicer.getLineCount() > 0) {
				Vector result = GeometryUtil.triangulate(slicer);
				for (int z = 0; z < result.size(); z += 3) {

					Point3d p1 = (Point3d) result.get(z);
					Point3d p2 = (Point3d) result.get(z + 1);
					Point3d p3 = (Point3d) result.get(z + 2);
					// Reversing the vertex order of a mismatched triangle keeps the winding, and
					// so the normal's side, uniform across the clipped piece.
					if (GeometryUtil.isClockwise(p1, p2, p3) == clockwise) {
						triangles.add(p1);
						triangles.add(p2);
						triangles.add(p3);
					} else {
						triangles.add(p3);
						triangles.add(p2);
						triangles.add(p1);
					}
				}
			} else {
				triangles.add(v[t]);
				triangles.add(v[t + 1]);
				triangles.add(v[t + 2]);
			}
		}
//keep only triangles whose centroid lies inside the region
		double length = 0;
		for (int i = 0; i < triangles.size(); i += 3) {
			double xSum = (((Point3d) triangles.get(i)).x + ((Point3d) triangles.get(i + 1)).x + ((Point3d) triangles.get(i + 2)).x) / 3;
			double ySum = (((Point3d) triangles.get(i)).y + ((Point3d) triangles.get(i + 1)).y + ((Point3d) triangles.get(i + 2)).y) / 3;
			if (intersect.contains(xSum, ySum)) {
				output.add(triangles.get(i));
				output.add(triangles.get(i + 1));
				output.add(triangles.get(i + 2));
			}
		}
//  dispose of memory
		triangles.removeAllElements();
		slicer = null;
	}

	/**
	 * World to screen is x' = (x - offset.x) / scale, y' = (offset.y - y) / scale, which flips y.
	 * With offset (1000, 5000), scale 2 and point (1100, 4800) the pixel is (50, 100). Draws the
	 * traces, direction ticks, triangle edges, clip polygon and contours in turn, and clears the
	 * highlight at the end so it lasts one paint.
	 */
	@Override
	public final void draw(Graphics gc, Point2D.Double offset) {
		double translationX = offset.x;
		double translationY = offset.y;
		Graphics2D g2 = (Graphics2D) gc;
		Point3d[] saveTriangles = null;
		if (clippedTin != null) {
			saveTriangles = triangles;
			triangles = clippedTin.getTriangleVertices();
		}
		if (!MainApp.viewerMode && polylines != null) {
			Point2D.Double point = new Point2D.Double();
			if (polylines.size() > 0) {
				g2.setPaintMode();
				g2.setColor(Color.BLACK);

				for (int i = 0; i < polylines.size(); i++) {
					Vector poly = (Vector) polylines.get(i);

					if (poly.size() > 0) {
						// A polyline may hold Float, Double or Point3d points; the first element's
						// type decides how all its points are read.
						if (poly.get(0) instanceof Point2D.Float) {
							point.x = ((Point2D.Float) poly.get(0)).x;
							point.y = ((Point2D.Float) poly.get(0)).y;
						}
						if (poly.get(0) instanceof Point2D.Double) {
							point.x = ((Point2D.Double) poly.get(0)).x;
							point.y = ((Point2D.Double) poly.get(0)).y;
						}
						if (poly.get(0) instanceof Point3d) {
							point.x = ((Point3d) poly.get(0)).x;
							point.y = ((Point3d) poly.get(0)).y;
						}

						double startX = (point.x - translationX) / scale;
						double startY = (translationY - point.y) / scale;

						if (debugMode) { //draw start point of line
							g2.setColor(Color.red);
							g2.drawLine((int) startX - 5, (int) startY, (int) startX + 5, (int) startY);
							g2.drawLine((int) startX, (int) startY - 5, (int) startX, (int) startY + 5);
						}
						for (int index = 1; index < poly.size(); index++) {
							if (poly.get(0) instanceof Point2D.Float) {
								point.x = ((Point2D.Float) poly.get(index)).x;
								point.y = ((Point2D.Float) poly.get(index)).y;
							}
							if (poly.get(0) instanceof Point2D.Double) {
								point.x = ((Point2D.Double) poly.get(index)).x;
								point.y = ((Point2D.Double) poly.get(index)).y;
							}
							if (poly.get(0) instanceof Point3d) {
								point.x = ((Point3d) poly.get(index)).x;
								point.y = ((Point3d) poly.get(index)).y;
							}
							double endX = (point.x - translationX) / scale;
							double endY = (translationY - point.y) / scale;
							g2.drawLine((int) startX, (int) startY, (int) endX, (int) endY);
							startX = endX;
							startY = endY;

						}
					}
				}
				// Direction segments are one world unit long, so at larger scales they shrink to
				// short red ticks.
				if (lineSegments != null) {
					g2.setColor(Color.RED);
					for (int i = 0; i < lineSegments.size(); i++) {
						Line2D.Double l = (Line2D.Double) lineSegments.get(i);
						g2.drawLine((int) ((l.x1 - translationX) / scale), (int) ((translationY - l.y1) / scale),
						            (int) ((l.x2 - translationX) / scale), (int) ((translationY - l.y2) / scale));
					}
				}
				g2.setColor(Color.black);
				g2.setPaintMode();
				g2.setColor(Color.ORANGE);

				if (debugMode) if (outline.size() > 0) {
					if (outline.get(0) instanceof Point2D.Float) {
						point.x = ((Point2D.Float) outline.get(0)).x;
						point.y = ((Point2D.Float) outline.get(0)).x;
					}
					if (outline.get(0) instanceof Point2D.Double) {
						point.x = ((Point2D.Double) outline.get(0)).x;
						point.y = ((Point2D.Double) outline.get(0)).x;
					}
					if (outline.get(0) instanceof Point3d) {
						point.x = ((Point3d) outline.get(0)).x;
						point.y = ((Point3d) outline.get(0)).y;
					}

					double startX = (point.x - translationX) / scale;
					double startY = (translationY - point.y) / scale;

					if (debugMode) { //draw start point of lines
						g2.setColor(Color.red);
						g2.drawLine((int) startX - 5, (int) startY, (int) startX + 5, (int) startY);
						g2.drawLine((int) startX, (int) startY - 5, (int) startX, (int) startY + 5);
					}
					for (int index = 1; index < outline.size(); index++) {
						if (outline.get(0) instanceof Point2D.Float) {
							point.x = ((Point2D.Float) outline.get(index)).x;
							point.y = ((Point2D.Float) outline.get(index)).x;
						}
						if (outline.get(0) instanceof Point2D.Double) {
							point.x = ((Point2D.Double) outline.get(index)).x;
							point.y = ((Point2D.Double) outline.get(index)).x;
						}
						if (outline.get(0) instanceof Point3d) {
							point.x = ((Point3d) outline.get(index)).x;
							point.y = ((Point3d) outline.get(index)).y;
						}
						double endX = (point.x - translationX) / scale;
						double endY = (translationY - point.y) / scale;
						g2.drawLine((int) startX, (int) startY, (int) endX, (int) endY);
						startX = endX;
						startY = endY;

					}
				}
				int a = (int) (255.0f * settings.getOpacity());
				if (a > 255) a = 200;

				g2.setColor(new Color(faultColor.getRed(), faultColor.getGreen(), faultColor.getBlue(), a));
				g2.setColor(Color.black);

			}
		}
		if (settings.showTriangles()) if (triangles != null) {
			int length = triangles.length;
			for (int i = 0; i < length; i += 3) {
				g2.setColor(faultColor);
				Point3d p0 = triangles[i];
				Point3d p1 = triangles[i + 1];
				Point3d p2 = triangles[i + 2];
				g2.drawLine((int) ((p0.x - translationX) / scale),
				            (int) ((translationY - p0.y) / scale),
				            (int) ((p1.x - translationX) / scale),
				            (int) ((translationY - p1.y) / scale));
				g2.drawLine((int) ((p0.x - translationX) / scale),
				            (int) ((translationY - p0.y) / scale),
				            (int) ((p2.x - translationX) / scale),
				            (int) ((translationY - p2.y) / scale));
				g2.drawLine((int) ((p1.x - translationX) / scale),
				            (int) ((translationY - p1.y) / scale),
				            (int) ((p2.x - translationX) / scale),
				            (int) ((translationY - p2.y) / scale));
				if (debugMode) { //draw center point of triangles
					double centerX = (p0.x + p1.x + p2.x) / 3.0;
					double centerY = (p0.y + p1.y + p2.y) / 3.0;
					g2.drawLine((int) ((centerX - translationX) / scale) - 2, (int) ((translationY - centerY) / scale),
					            (int) ((centerX - translationX) / scale) + 2, (int) ((translationY - centerY) / scale));
					g2.drawLine((int) ((centerX - translationX) / scale), (int) ((translationY - centerY) / scale) - 2,
					            (int) ((centerX - translationX) / scale), (int) ((translationY - centerY) / scale) + 2);
				}
			}
		}
		// The clip polygon is drawn only when not highlighted; its lines may hold Point3d or
		// VertexF vertices.
		if (!highlighted) {
			if (tin != null)
				if (settings.showFixedLines()) {
					Vector fixedLines = null;
					g2.setColor(settings.getFrameColor());
					fixedLines = tin.getClipPolygon();
					if (fixedLines != null) for (int i = 0; i < fixedLines.size(); i++) {
						Vector line = (Vector) fixedLines.get(i);
						if (line.get(0) instanceof Point3d)
							for (int j = 0; j < line.size() - 1; j++) {
								Point3d p0 = (Point3d) line.get(j);
								Point3d p1 = (Point3d) line.get(j + 1);
								g2.drawLine((int) ((p0.x - translationX) / scale),
								            (int) ((translationY - p0.y) / scale),
								            (int) ((p1.x - translationX) / scale),
								            (int) ((translationY - p1.y) / scale));
							}
						else if (line.get(0) instanceof VertexF)
							for (int j = 0; j < line.size() - 1; j++) {
								VertexF p0 = (VertexF) line.get(j);
								VertexF p1 = (VertexF) line.get(j + 1);
								g2.drawLine((int) ((p0.x - translationX) / scale),
								            (int) ((translationY - p0.y) / scale),
								            (int) ((p1.x - translationX) / scale),
								            (int) ((translationY - p1.y) / scale));
							}
					}

				}
		}
		if (settings.showContours()) {
			displayContours = null;
			displayContours = contourLines;
			if (displayContours != null)
				for (int i = 0; i < displayContours.size(); i++) {
					Vector line = (Vector) displayContours.get(i);
					Vector lines = (Vector) line.get(1);
					float name = (Float) line.get(0);
					// The colour comes from the ramp at the contour's level, so refreshContours
					// must have built colorMap before contours are drawn.
					g2.setColor(colorMap.colorAt(name));
					if (lines != null) for (int j = 0; j < lines.size(); j++) {
						Vector ps = (Vector) lines.get(j);
						for (int k = 0; k < ps.size() - 1; k++) {
							Point3d p0 = (Point3d) ps.get(k);
							Point3d p1 = (Point3d) ps.get(k + 1);
							g2.drawLine((int) ((p0.x - translationX) / scale),
							            (int) ((translationY - p0.y) / scale),
							            (int) ((p1.x - translationX) / scale),
							            (int) ((translationY - p1.y) / scale));
						}
					}
				}
		}
		g2.setColor(Color.black);
		setHighlight(false);
		if (saveTriangles != null)
			triangles = saveTriangles;
	}

	@Override
	public void draw3d(GL2 gl, GLU glu, int pickIndex, double exaggeration, boolean ignoreVisibility) {
		// Skips drawing when hidden, unless forced, and when there are no bounds; the GPU batch is
		// rebuilt here on first use after any change.
		if (!visible && !ignoreVisibility)
			return;
		if (boundingBox == null)
			return;
		if (renderObject == null)
			rebuildRenderData();
		// Pick pass: registers a LogEntry whose id is the entry count plus 1000, draws the batch
		// once with the pick shader and skips normal rendering.
		if ((renderObject != null) && (pickIndex != -1)) {
			int pickId = pickEntries.size() + 1000;
			LogEntry le = new LogEntry(pickId, ("Fault : " + getName()), this);
			pickEntries.add(le);
			PickPass.applyPickUniforms(gl, glu, pickId);
			applyShader(gl, glu, "pickShader");
			return;
		}
		if ((meshLines != null) && (settings.showMeshLines())) {
			for (int i = 0; i < meshLines.size(); i++) {
				Vector line = (Vector) meshLines.get(i);
				java.awt.Color.darkGray.getRGBColorComponents(materialColor);
				gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, materialColor, 0);
				gl.glLineWidth(1);
				gl.glBegin(GL2.GL_LINES);
				for (int j = 0; j < line.size() - 1; j++) {
					Point3d p0 = (Point3d) line.get(j);
					Point3d p1 = (Point3d) line.get(j + 1);
					SceneView.emitVertex(gl,p0.x, p0.y, p0.z);
					SceneView.emitVertex(gl,p1.x, p1.y, p1.z);
				}
				gl.glEnd();
			}
		}
		// Feeds the contour shader its interval, threshold switch, z range for the colour ramp,
		// offset, three ramp colours and opacity, where opacity is 1 minus the transparency
		// setting.
		if (MainApp.useShaders) {
			gl.glUseProgram(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"));
			int ContourLoc = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "ContourIntervall");
			int threshLoc = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "threshold");
			int typeLoc = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "type");
			int minzLoc = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "minz");
			int maxzLoc = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "maxz");
			int offsetLoc = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "offset");
			int colorLoc1 = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "red_1");
			int colorLoc2 = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "green_1");
			int colorLoc3 = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "blue_1");
			int colorLoc4 = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "red_2");
			int colorLoc5 = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "green_2");
			int colorLoc6 = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "blue_2");
			int colorLoc7 = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "red_3");
			int colorLoc8 = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "green_3");
			int colorLoc9 = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "blue_3");
			int transp = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "transparency");
			gl.glUniform1f(ContourLoc, settings.getContourInterval());
			if (settings.useThreshold())
				gl.glUniform1f(threshLoc, 1.0f);
			else
				gl.glUniform1f(threshLoc, 0.0f);
			gl.glUniform1f(typeLoc, 1.0f);
			gl.glUniform1f(minzLoc, (float) (boundingBox.minZ));
			gl.glUniform1f(maxzLoc, (float) (boundingBox.maxZ));
			gl.glUniform1f(offsetLoc, (float) (MainApp.shaderOffset));
			(settings.getColor1()).getRGBColorComponents(materialColor);
			gl.glUniform1f(colorLoc1, materialColor[0]);
			gl.glUniform1f(colorLoc2, materialColor[1]);
			gl.glUniform1f(colorLoc3, materialColor[2]);
			(settings.getColor2()).getRGBColorComponents(materialColor);
			gl.glUniform1f(colorLoc4, materialColor[0]);
			gl.glUniform1f(colorLoc5, materialColor[1]);
			gl.glUniform1f(colorLoc6, materialColor[2]);
			(settings.getColor3()).getRGBColorComponents(materialColor);
			gl.glUniform1f(colorLoc7, materialColor[0]);
			gl.glUniform1f(colorLoc8, materialColor[1]);
			gl.glUniform1f(colorLoc9, materialColor[2]);
			if (settings.getTransparency() > 0)
				gl.glUniform1f(transp, (float) (1 - (settings.getTransparency())));
			else
				gl.glUniform1f(transp, 1.0f);
		}
		gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_SPECULAR, new float[] { 0.1f, 0.1f, 0.1f, 0.1f }, 0);
		gl.glMaterialf(GL2.GL_FRONT_AND_BACK, GL2.GL_SHININESS, 0.3f);
		(settings.getColor1()).getRGBColorComponents(materialColor);
		gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT, new float[] { 0.1f, 0.1f, 0.1f, 1 }, 0);
		gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_DIFFUSE, new float[] { 0.6f, 0.6f, 0.6f, 1 }, 0);
		if (settings.getTransparency() > 0)
			materialColor[3] = settings.getTransparency();
		else materialColor[3] = 1.0f;
		gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, materialColor, 0);
		gl.glShadeModel(GL2.GL_SMOOTH);
		gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
		// Transparent faces blend and stop writing depth so surfaces behind them stay visible.
		if (settings.getTransparency() > 0) {
			gl.glEnable(GL2.GL_BLEND);
			gl.glBlendEquation(GL2.GL_FUNC_ADD);
			gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_SRC_COLOR);
			gl.glDepthMask(false);
		} else {
			gl.glDisable(GL2.GL_BLEND);
			gl.glDepthMask(true);
		}
		if (settings.fillBox.isSelected()) {
			// Polygon offset pushes the filled faces back in depth so wireframe and contour lines
			// drawn afterwards are not hidden by them.
			gl.glEnable(GL2.GL_POLYGON_OFFSET_FILL);
			gl.glPolygonOffset(1.0f, 1.0f);
			applyShader(gl, glu, "contourShader");
			gl.glDisable(GL2.GL_POLYGON_OFFSET_FILL);
		}
		gl.glDisable(GL2.GL_BLEND);
		gl.glDepthMask(true);
		if (MainApp.useShaders)
			gl.glUseProgram(0);
		if (settings.wireframeBox.isSelected()) {
			gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, new float[] { 0.2f, 0.2f, 0.2f, 1 }, 0);
			gl.glDisable(GL2.GL_LIGHTING);
			gl.glColor3fv(new float[] { 0.2f, 0.2f, 0.2f, 1 }, 0);
			gl.glLineWidth(1);
			gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
			applyShader(gl, glu, null);
			gl.glEnable(GL2.GL_LIGHTING);
		}
		if (settings.contourBox.isSelected()) {
			displayContours = contourLines;
			if (displayContours != null) for (int i = 0; i < displayContours.size(); i++) {
				Vector line = (Vector) displayContours.get(i);
				Vector lines = (Vector) line.get(1);
				float name = (Float) line.get(0);
				colorMap.colorAt(name).getRGBColorComponents(materialColor);
				gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, materialColor, 0);
				gl.glLineWidth(1);
				gl.glBegin(GL2.GL_LINES);
				if (lines != null) for (int j = 0; j < lines.size(); j++) {
					Vector ps = (Vector) lines.get(j);
					for (int k = 0; k < ps.size() - 1; k++) {
						Point3d p0 = (Point3d) ps.get(k);
						Point3d p1 = (Point3d) ps.get(k + 1);
						SceneView.emitVertex(gl,p0.x, p0.y, p0.z);
						SceneView.emitVertex(gl,p1.x, p1.y, p1.z);
					}
				}
				gl.glEnd();
			}
		}
	}

	private void applyShader(GL2 gl, GLU glu, String shaderName) {
		if (renderObject == null) return;

		renderObject.draw(gl, glu, shaderName);
	}

	public TriangleMesh getTin() {
		return (tin);
	}

	/**
	 * The section mesh wins when one exists; otherwise the live fault mesh is returned.
	 */
	public TriangleMesh getClippedOrFaultTin() {
		if (sectionTin != null)
			return (sectionTin);
		else
			return (tin);
	}

	public Color getFaultColor() { //frame object color
		return settings.getFrameColor();
	}

	public String getFirstHorizonName() {
		if (horizons.size() < 1) return null;
		return ((GeologicalUnit) horizons.get(0)).getName();
	}

	@Override
	public String getInfoText(double x, double y) {
		double zOffset = 0;
		double tolerance = 5.0 * scale;
		Line2D.Double l = new Line2D.Double();
		Point2D.Double latPos = new Point2D.Double(x, y);
		Rectangle2D.Double rect = new Rectangle2D.Double(x - 3.0 * scale, y - 3.0 * scale, 6.0
		                                                         * scale, 6.0 * scale);
		if ((polylines.size() > 0) && (selectable)) {
			Vector lines = (Vector) polylines.get(0);
			if (lines.get(0) instanceof Point2D.Double) {
				for (int i = 0; i < lines.size() - 1; i++) {
					Point2D.Double a = (Point2D.Double) lines.get(i);
					Point2D.Double b = (Point2D.Double) lines.get(i + 1);
					Line2D.Double l1 = new Line2D.Double(a.x, a.y, b.x, b.y);

					if (l1.intersects(rect)) {
						String digObjectName = new String("Fault: " + getName());
						return digObjectName;
					}
				}
			} else if (lines.get(0) instanceof Point2D.Float) {
				for (int i = 0; i < lines.size() - 1; i++) {
					Point2D.Float a = (Point2D.Float) lines.get(i);
					Point2D.Float b = (Point2D.Float) lines.get(i + 1);
					Line2D.Double l1 = new Line2D.Double(a.x, a.y, b.x, b.y);
					if (l1.intersects(rect)) {
						String digObjectName = new String("Fault: " + getName());
						return digObjectName;
					}
				}
			}
		}
		if ((debugMode) && (clippedTin != null)) if (settings.showTriangles()) {
			int result = clippedTin.findContainingTriangle(x, y);
			if (result > -1) {
				clippedTin.printTriangle(result);
				String digObjectName = new String("Cliped triangle-Nr. " + Integer.toString(result) + " >");
				return digObjectName;
			}
		}
		if ((debugMode) && (tin != null)) if (settings.showTriangles()) {
			int result = tin.findContainingTriangle(x, y);
			if (result > -1) {
				tin.printTriangle(result);
				String digObjectName = new String("Fault triangle-Nr. " + Integer.toString(result) + " >");
				return digObjectName;
			}
		}
		if (displayContours != null) {
			for (int i = 0; i < displayContours.size(); i++) {
				Vector line = (Vector) displayContours.get(i);
				Vector lines = (Vector) line.get(1);
				if (lines != null)
					for (int j = 0; j < lines.size(); j++) {
						Vector ps = (Vector) lines.get(j);
						for (int k = 0; k < ps.size() - 1; k++) {
							Point3d p0 = (Point3d) ps.get(k);
							Point3d p1 = (Point3d) ps.get(k + 1);
							l.setLine(p0.x, p0.y, p1.x, p1.y);
							if (l.ptSegDist(latPos) < tolerance) {
								Float name = (Float) line.get(0);
								String digObjectName = new String("< " + name.toString() + " >");
								return digObjectName;
							}
						}
					}
				Object o = null;
			}
		}
		return null;
	}

	/**
	 * Needs at least one other layer. With other faults present, adds the FaultLine pieces from
	 * clipAgainstOthers. When there are none or no piece results, adds one FaultLine made of the
	 * trace corners at the plane's top elevation and the whole meshTriangles. The trace corners
	 * must be Point2D.Double.
	 */
	public void collectFaultTins(Vector collect) {
		Vector layers = MainApp.layers;
		if (layers.size() > 1) {
			Vector clippedTIN = new Vector();
			for (int i = 0; i < layers.size(); i++)
				if (layers.get(i) instanceof Fault) {
					Fault fv = (Fault) layers.get(i);
					if (fv != this) clippedTIN.add(fv);
				}
			Vector result = null;
			if (clippedTIN.size() > 0) {
				result = clipAgainstOthers(clippedTIN, this);
				if (result != null) {
					for (int i = 0; i < result.size(); i++)
						collect.add(result.get(i));
				}
			}
			if (result == null) { // create a fixed point list
				Vector points = new Vector();
				Vector corners = (Vector) polylines.get(0);
				for (int i = 0; i < corners.size(); i++)
					points.add(new Point3d(((Point2D.Double) corners.get(i)).x, ((Point2D.Double) corners.get(i)).y,
					                   faultPlane.getTopElevation()));

				collect.add(new FaultLine(points, meshTriangles, getName()));
			}
		}
	}

	/**
	 * Intersects every meshTriangles triangle with every triangle of the other fault's
	 * meshTriangles, then chains the segments by matching endpoints in x and y within 1e-6,
	 * growing at either end. Every chain starts with two points, so the chain grown from the first
	 * segment is returned and any others are dropped. Returns null when the other mesh is null or
	 * nothing intersects.
	 */
	private Vector intersectWith(Fault tin) {
		Vector stripes = new Vector();
		double[] tA = new double[3];
		double[] tB = new double[3];
		double[] tC = new double[3];
		double[] lineA = new double[3];
		double[] lineB = new double[3];
		double[] lineC = new double[3];
		double[] intersectA = new double[3];
		double[] intersectB = new double[3];
		boolean[] coplanar = new boolean[1];
		Point3d[] tin2 = tin.getTriangles();
		if (tin2 == null) return null;
		for (int t = 0; t < meshTriangles.length; t += 3) {
			tA[0] = meshTriangles[t].x;
			tA[1] = meshTriangles[t].y;
			tA[2] = meshTriangles[t].z;
			tB[0] = meshTriangles[t + 1].x;
			tB[1] = meshTriangles[t + 1].y;
			tB[2] = meshTriangles[t + 1].z;
			tC[0] = meshTriangles[t + 2].x;
			tC[1] = meshTriangles[t + 2].y;
			tC[2] = meshTriangles[t + 2].z;
			for (int t2 = 0; t2 < tin2.length; t2 += 3) {
				lineA[0] = tin2[t2].x;
				lineA[1] = tin2[t2].y;
				lineA[2] = tin2[t2].z;
				lineB[0] = tin2[t2 + 1].x;
				lineB[1] = tin2[t2 + 1].y;
				lineB[2] = tin2[t2 + 1].z;
				lineC[0] = tin2[t2 + 2].x;
				lineC[1] = tin2[t2 + 2].y;
				lineC[2] = tin2[t2 + 2].z;
				if (GeometryUtil.intersectTriangles(tA, tB, tC, lineA, lineB, lineC, coplanar, intersectA, intersectB))
					stripes.add(new Segment(intersectA[0], intersectA[1], intersectA[2],
					                       intersectB[0], intersectB[1], intersectB[2]));
			}
		}
		Point3d last = new Point3d();
		Point3d current = new Point3d();
		while (stripes.size() > 0) {
			Vector tri = new Vector();
			last.x = ((Segment) stripes.get(0)).x1;
			last.y = ((Segment) stripes.get(0)).y1;
			last.z = ((Segment) stripes.get(0)).z1;
			current.x = ((Segment) stripes.get(0)).x2;
			current.y = ((Segment) stripes.get(0)).y2;
			current.z = ((Segment) stripes.get(0)).z2;
			tri.add(new Point3d(last.x, last.y, last.z));
			tri.add(new Point3d(current.x, current.y, current.z));
			stripes.removeElementAt(0);
			boolean found = true;
			while (found) {
				found = false;
				for (int i = 0; i < stripes.size(); i++) {
					Segment l = (Segment) stripes.get(i);
					if ((Math.abs(last.x - l.x1) < 0.000001) && (Math.abs(last.y - l.y1) < 0.000001)) {
						found = true;
						tri.insertElementAt(new Point3d(l.x2, l.y2, l.z2), 0);
						last.x = l.x2;
						last.y = l.y2;
						stripes.removeElementAt(i);
						break;
					}
					if ((Math.abs(last.x - l.x2) < 0.000001) && (Math.abs(last.y - l.y2) < 0.000001)) {
						found = true;
						tri.insertElementAt(new Point3d(l.x1, l.y1, l.z1), 0);
						last.x = l.x1;
						last.y = l.y1;
						stripes.removeElementAt(i);
						break;
					}
					if ((Math.abs(current.x - l.x1) < 0.000001) && (Math.abs(current.y - l.y1) < 0.000001)) {
						found = true;
						tri.add(new Point3d(l.x2, l.y2, l.z2));

						current.x = l.x2;
						current.y = l.y2;
						stripes.removeElementAt(i);
						break;
					}
					if ((Math.abs(current.x - l.x2) < 0.000001) && (Math.abs(current.y - l.y2) < 0.000001)) {
						found = true;
						tri.add(new Point3d(l.x1, l.y1, l.z1));
						current.x = l.x1;
						current.y = l.y1;
						stripes.removeElementAt(i);
						break;
					}
				}
			}
			if (tri.size() > 1) return tri;
		}
		return null;
	}

	/**
	 * Returns the last horizon's name, the counterpart of getFirstHorizonName.
	 */
	public String getTopUnitIdName() {
		if (horizons.size() < 1) return null;
		return ((GeologicalUnit) horizons.get(horizons.size() - 1)).getName();
	}

	/**
	 * Returns the lowest elevation among the vertex-trace points after index 0, each profile
	 * shifted to the elevation at its vertex. Without vertex traces it returns the plane's base
	 * elevation, and with null polylines 1e33.
	 */
	public double getCoverageArea() {
		double baseHeight = faultPlane.getBaseElevation();
		double min = 1e33;
		if (vertexTrace == null) return baseHeight;
		lineSegments = new Vector();
		if (polylines == null) return min;
		lineSegments = toLineSegments((Vector) polylines.get(0));
		for (int i = 0; i < lineSegments.size(); i++) { //extract geometric trace
			Line2D.Double lp = (Line2D.Double) lineSegments.get(i);
			VertexTrace clip = vertexTrace.getTraceById(i + 1);
			int pc = clip.getPointCount();
			Point2D.Double p0 = clip.getPoint(0);
			double diffHeight = 0;
			double elevationDiff = p0.y;
			double top = elevationAt(lp.x1, lp.y1);
			if (top > 1e+32) top = p0.y;
			else diffHeight = top - p0.y;

			for (int p = 1; p < pc; p++) {
				Point2D.Double pOrig = clip.getPoint(p);
				double value = pOrig.y + diffHeight;
				if (value < min) min = value;
			}
		}
		return min;
	}

	@Override
	public final Vector getExtras() {
		return extras;
	}

	public final Point3d[] getTriangles() {
		return meshTriangles;
	}

	/**
	 * Height priority: fixed top, then reference grid, then reference mesh; 1e33 means unknown,
	 * and callers test for it with > 1e32.
	 */
	private double elevationAt(double x, double y) {
		if (topElevation < 1e+32) return topElevation;
		if (referenceGrid != null) return referenceGrid.getGrid().sampleAt(x, y);
		if (referenceTin != null) return referenceTin.getTin().heightAt(x, y);
		return 1e33;
	}

	@Override
	public float getStrokeWidth() {
		return settings.getTransparency();
	}

	/**
	 * Splits the longest segment, by 3D length, at its midpoint; ties keep the earliest. Lengths
	 * 3, 5, 5 put the new point after index 1. The line needs at least two points.
	 */
	private static void insertMidpoint(Vector line) {
		double distance = 0;
		double length = 0;
		int minLoc = 0;
		Point3d current, next;
		for (int p = 0; p < (line.size() - 1); p++) {
			current = (Point3d) line.get(p);
			next = (Point3d) line.get(p + 1);
			length = Math.sqrt((current.x - next.x) * (current.x - next.x) + (current.y - next.y) * (current.y - next.y)
			                           + (current.z - next.z) * (current.z - next.z));
			if (length > distance) {
				distance = length;
				minLoc = p;
			}
		}
		current = (Point3d) line.get(minLoc);
		next = (Point3d) line.get(minLoc + 1);
		Point3d middle = new Point3d((current.x + next.x) / 2.0, (current.y + next.y) / 2.0, (current.z + next.z) / 2.0);
		line.insertElementAt(middle, minLoc + 1);
	}

	/**
	 * Case-insensitive name match against the horizon list.
	 */
	public boolean hasHorizon(String name) {
		if (horizons.size() < 1) return false;
		for (int i = 0; i < horizons.size(); i++)
			if (name.compareToIgnoreCase(((GeologicalUnit) horizons.get(i)).getName()) == 0) return true;
		return false;

	}

	/**
	 * One entry per level: the Float level and the mesh sliced at that height. null when there is
	 * no mesh or computeContours rejects the interval.
	 */
	private Vector buildContourLines(TriangleMesh mesh) {
		if (mesh != null) {
			float interval = settings.getContourInterval();
			float[] intervals = null;
			intervals = computeContours(mesh.getBounds(), interval);
			if (intervals != null) {
				Vector contours = new Vector();
				for (int i = 0; i < intervals.length; i++) {
					Vector lines = new Vector();
					lines.add(new Float(intervals[i]));
					lines.add(TriangleMesh.sliceAtHeight(mesh.getTriangleVertices(), intervals[i], mesh.getBounds()));
					contours.add(lines);
				}
				return contours;
			} else return null;
		} else return null;
	}

	/**
	 * The editor shows trace x values shifted by 1000, as set in stepTraceForward and
	 * stepTraceBack. The shift and the mirroring by the plane direction are removed here before
	 * the points are stored.
	 */
	public void updateTrace(Vector trace) { // trace is the displayed polyline
		// Replaces the points of trace traceIndex + 1. dir is ±1, so multiplying again undoes the
		// mirroring: editor x 1012 with direction true becomes (1012 - 1000) * -1 = -12.
		if (traceIndex > -1) {
			VertexTraceSet vt = vertexTrace;
			VertexTrace vtrace = vt.getTraceById(traceIndex + 1);
			vtrace.clearPoints();
			float dir = 1.0f;
			if (faultPlane.getDirection()) dir = -1.0f;
			for (int i = 0; i < trace.size(); i++) {
				Point2D.Double point = (Point2D.Double) trace.get(i);
				vtrace.addPoint(new Point2D.Double((point.x - 1000.0) * dir, point.y));
			}
		}
	}

	@Override
	public void dispose() {
		if (renderObject != null)
			renderObject.release();
		renderObject = null;
	}

	/**
	 * Only releases the GPU batch, and only for a mesh with at least three vertices; draw3d
	 * rebuilds it on its next call.
	 */
	@Override
	public void updateTriangles() {
		if (tin != null)
			if ((tin.getTriangleVertices() != null) && (tin.getTriangleVertices().length > 2)) {
				if (renderObject != null)
					renderObject.release();
				renderObject = null;
			}

	}

	@Override
	public final void write(PrintWriter os) {
		// Excluded layers write nothing. PLANAR is true when there are no vertex traces. Each
		// trace polyline is written as LINE with its point count and tab-separated x and y, then
		// the vertex traces, section mesh, mesh and metadata. Trace points must be Point2D.Double,
		// which setLines ensures.
		if (excluded) return;
		System.out.println("saving fault "+getName());
		String fvname = getName();
		boolean flex = true;
		if (vertexTrace != null) flex = false;
		String add = "";
		if (baseUnitId != null)
			add = " BASEUNITID=\"" + baseUnitId + "\" TOPUNITID=\"" + topUnitId + "\"";
		// Without a fault plane, fixed defaults are written: angle 90, direction false, top NN,
		// base -1.
		if (faultPlane != null)
			os.println("<FAULTOBJECT NAME=\"" + fvname + "\" ANGLE=\"" + faultPlane.getAngle() + "\" DIRECTION=\"" + faultPlane.getDirection()+
			                   "\" PLANAR=\"" + flex + "\" TOPELEVATIONREFERENCE=\"" + faultPlane.getTopElevationReference() + "\" TOPELEVATION=\""
			                   + faultPlane.getTopElevation() + "\" BASEELEVATION=\"" + faultPlane.getBaseElevation() + "\"" + add + ">");
		else
			os.println("<FAULTOBJECT NAME=\"" + fvname + "\" ANGLE=\"" + 90 + "\" DIRECTION=\"" + false + "\" TOPELEVATION=\"" + "NN"
			                   + "\" BASEELEVATION=\"" + -1 + "\"" + add + " >");

		if (polylines != null) {
			if (polylines.size() > 0) {
				for (int i = 0; i < polylines.size(); i++) {
					Vector frameLines = (Vector) polylines.get(i);
					if (frameLines.size() > 0) {
						os.println("<LINE   NAME=\"" + i + "\">");
						os.println(frameLines.size());
						for (int index = 0; index < frameLines.size(); index++) {
							Point2D.Double point = (Point2D.Double) frameLines.get(index);
							os.println(point.x + " \t" + point.y);
						}
						os.println("</LINE>");
						os.flush();
					}
				}
			}
			if (vertexTrace != null) vertexTrace.writeTo(os);
		}
		if (sectionTin != null) {
			os.println("<TINFORSECTIONS>");
			sectionTin.writeTin(os);
			os.println("</TINFORSECTIONS>");
		}
		if (tin != null) tin.writeTin(os);
		writeMetadata(os);
		os.println("</FAULTOBJECT>");
		os.flush();
	}

	public void setupFault(Vector downLine, Vector upperLine, Vector baseLine, double theDip, double theNewtop) {
		// downLine is stored as upperPoints and upperLine as lowerPoints for buildSurface; theDip
		// becomes the base elevation, theNewtop the fixed top, and baseLine is appended as a trace
		// polyline.
		upperPoints = downLine;
		lowerPoints = upperLine;
		baseElevation = theDip;
		topElevation = (float) theNewtop;
		polylines.add(baseLine);
	}

	public void setHorizons(Vector units) {
		horizons = units;
	}

	public void setHorizonNames(String topId, String baseId) {
		topUnitId = topId;
		baseUnitId = baseId;
		loadHorizons();
	}

	@Override
	public void setBounds(BoundingBox bounds2) {
		// The full mesh is saved once in originalTin, so every new rectangle clips from it rather
		// than from an earlier clip. A null rectangle restores it, and a clip that returns null
		// clears the mesh.
		clipBounds = bounds2;
		if (clipBounds != null) {
			if (tin != null) {
				if (renderObject != null)
					renderObject.release();
				if (originalTin == null)
					originalTin = new TriangleMesh(tin.getTriangleVertices(), "origTin", false);
				Point3d[] triangles3 = originalTin.clipToRectangle(clipBounds.minX, clipBounds.minY, clipBounds.maxX,
				                                            clipBounds.maxY);
				if (triangles3 != null)
					setTriangles(triangles3);
				else
					setTriangles((Point3d[]) null);
			} else
				updateBounds();
		} else {
			if (originalTin != null)
				setTriangles(originalTin.getTriangleVertices());

		}
	}

	/**
	 * Outside expert mode this only sets the highlighted. Activating the fault without vertex traces
	 * first asks for confirmation, then creates one two-point trace per vertex. Each trace has its
	 * top at x = 0 and its base offset sideways by the dip.
	 */
	@Override
	public void setActive(boolean state) {
		// Outside expert mode only the highlight changes.
		highlighted = state;
		if (!MainApp.expertMode) return;
		boolean showEditor = (vertexTrace != null) ? true : false;
		if (highlighted) {
			if (showEditor == false) {
				String message = MainApp.localize("Vertex-trace Editor aktivieren");
				int ok = JOptionPane.showConfirmDialog(MainApp.mainFrame, message, getName(), JOptionPane.YES_NO_OPTION,
				                           JOptionPane.WARNING_MESSAGE);
				if (ok == JOptionPane.YES_OPTION) showEditor = true;
			}
//initialize trace (plane)
			if (vertexTrace == null) {
				// Initial profiles are created only after confirmation and when a trace exists.
				if (showEditor) if (polylines.size() > 0) {
					double height = faultPlane.getBaseElevation();
					dipAngle = faultPlane.getAngle();
					dipAngle = Math.abs(dipAngle);
					double dip = Math.toRadians(90.0 - dipAngle);
					vertexTrace = new VertexTraceSet();
					lineSegments = toLineSegments((Vector) polylines.get(0));
					Line2D.Double temp = new Line2D.Double();

					for (int i = 0; i < lineSegments.size(); i++) {

						Line2D.Double l = (Line2D.Double) lineSegments.get(i);
						double topX = 0.0;
						double elevationDiff = elevationAt(l.x1, l.y1) - faultPlane.getBaseElevation();
						// Sideways reach of the base point: e.g. dip 80, vertex at 50, base at -50
						// gives tan(10°) * 100 ≈ 17.6, negated when the plane direction is set.
						topX = Math.tan(dip) * elevationDiff;
						if (faultPlane.getDirection())
							topX = -1 * topX;
						temp.x1 = l.x2;
						temp.y1 = l.y2;
						temp.x2 = l.x1;
						temp.y2 = l.y1;
						VertexTrace trace = new VertexTrace(i + 1, -1, -1);
						trace.addPoint(new Point2D.Double(0, elevationAt(l.x1, l.y1))); // top point on the Y-axis
						trace.addPoint(new Point2D.Double(topX, height)); // base point
						vertexTrace.add(trace);
					}
				}
			}
			if (showEditor) {
				// The editor is created and registered once and reused until deactivation.
				if (faultEditor == null) {
					faultEditor = new FaultEditor("Stoerung " + getName());
					MainApp.mainWindow.addEditor(faultEditor);
				}
				if (polylines.size() > 0) {
					if (vertexTrace != null) {
						// Starting from -1 makes stepTraceForward show vertex 0; the index is then
						// reset to 0 so updateTrace writes to that trace.
						traceIndex = -1;
						stepTraceForward();
					}
					faultEditor.setFault(this);
					traceIndex = 0;
				}
			}
		} else { // deactivate
			// Deactivation detaches, closes and unregisters the editor, then repaints all views.
			if (faultEditor != null) { // close x-section window if any
				MainApp.mainWindow.detachEditor(faultEditor);
				MainApp.mainWindow.closeEditor(faultEditor);
				MainApp.mainWindow.removeEditor(faultEditor);
				MainApp.mainWindow.refreshAllViews();
				faultEditor = null;
			}
		}
	}

	@Override
	public final void setLines(Vector v) {
		polylines = v;
		Point2D.Double point = new Point2D.Double();
		if ((v == null) || (v.size() < 1)) return;
		for (int i = 0; i < v.size(); i++) {
			Vector lines = (Vector) v.get(i);
			for (int ii = 0; ii < lines.size(); ii++) {
				if (lines.get(ii) instanceof Point2D.Float) {
					lines.setElementAt(new Point2D.Double(((Point2D.Float) lines.get(ii)).x, ((Point2D.Float) lines.get(ii)).y), ii);
				}

				if (lines.get(ii) instanceof Point2D.Double) {
					point.x = ((Point2D.Double) lines.get(ii)).x;
					point.y = ((Point2D.Double) lines.get(ii)).y;
				}

				if (point.x > bounds.maxX)
					bounds.maxX = point.x;
				if (point.x < bounds.minX)
					bounds.minX = point.x;
				if (point.y > bounds.maxY)
					bounds.maxY = point.y;
				if (point.y < bounds.minY)
					bounds.minY = point.y;
			}
		}
		worldInfo = new WorldInfo((bounds.minX), (bounds.maxY), 1, 1, (float) (bounds.maxX - bounds.minX),
		                         (float) (bounds.maxY - bounds.minY));
	}

	@Override
	public Vector getLines() {
		return polylines;
	}

	@Override
	public final void setExtras(Vector extra) {
		extras = extra;
		Point2D.Double point;
		if (extras == null) return;
		if (extras.size() < 1) return;
		for (int i = 0; i < extras.size(); i++) {
			Vector frameLines = (Vector) extras.get(i);
			for (int index = 0; index < frameLines.size(); index++) {
				point = (Point2D.Double) frameLines.get(index);
				if (point.x > bounds.maxX)
					bounds.maxX = point.x;
				if (point.x < bounds.minX)
					bounds.minX = point.x;
				if (point.y > bounds.maxY)
					bounds.maxY = point.y;
				if (point.y < bounds.minY)
					bounds.minY = point.y;
			}
		}
		worldInfo = new WorldInfo((bounds.minX), (bounds.maxY), 1, 1, (float) (bounds.maxX - bounds.minX),
		                         (float) (bounds.maxY - bounds.minY));

	}

	public void setVertexIndex(int tI) {
		vertexIndex = tI;
	}

	/**
	 * Central entry for new geometry: drops the GPU batch, rebuilds tin and triangles, rebuilds
	 * contours when shown, and recomputes bounds. null clears the mesh. An array of fewer than
	 * three vertices keeps the previous mesh. newTinFlag is passed through to TriangleMesh.
	 */
	public final void setTriangles(Point3d[] ctriangles) {
		if (renderObject != null) {
			renderObject.release();
			renderObject = null;
		}
		if (ctriangles == null) {
			tin = null;
			triangles = null;
			if (renderObject != null) {
				renderObject.release();
				renderObject = null;
				meshLines = null;
			}
		} else {
			if (ctriangles.length > 2) {
				tin = new TriangleMesh(ctriangles, getName(), newTinFlag);
				triangles = tin.getTriangleVertices();
				updateTriangles();
				if (debugMode) System.out.println("Resource Object erstellt");
			}
			if (settings.showContours())
				displayContours = buildContourLines(tin);
		}
		updateBounds();
	}

	/**
	 * Arrays of fewer than three vertices leave the section mesh unchanged.
	 */
	public final void setSectionTriangles(Point3d[] ctriangles) {
		if (ctriangles.length > 2) {
			sectionTin = new TriangleMesh(ctriangles, getName(), false);
		}
	}

	public void setReferenceName(String theObjectName) {
		// The first layer whose name matches case-insensitively is used; a TinViewObject replaces
		// any grid reference. A match resets topElevation to the sentinel so elevationAt samples
		// the reference. If no name matches, earlier references stay.
		referenceName = theObjectName;
		if (referenceName == null) return;
		for (int i = 0; i < MainApp.layers.size(); i++) {
			if (((Layer) MainApp.layers.get(i)).getName().compareToIgnoreCase(referenceName) == 0) {
				if (MainApp.layers.get(i) instanceof HeightGridLayer)
					referenceGrid = (HeightGridLayer) MainApp.layers.get(i);
				if (MainApp.layers.get(i) instanceof TinViewObject) {
					referenceTin = (TinViewObject) MainApp.layers.get(i);
					referenceGrid = null;
				}
				break;
			}
		}
		if (referenceGrid != null || referenceTin != null) {
			topElevation = 1E33F;
			if (faultPlane != null) faultPlane.setTopElevationReference(referenceName);
		}
	}

	public void addLine(Vector downLine, Vector upperLine) {
		// downLine becomes lowerPoints and upperLine is appended as a trace polyline.
		lowerPoints = downLine;
		polylines.add(upperLine);
	}

	public void setVertexTrace(VertexTraceSet traces) {
		if (traces != null)
			System.out.println("Vertex trace collection set " + traces.getTraceCount());
		vertexTrace = traces;
	}

	public void stepTraceForward() {
		// Moves to the next trace vertex and shows its profile in the editor. x is mirrored by
		// direction and shifted by +1000, and heights are shifted to the local top: point (-20,
		// 50) with direction true and diffHeight 10 shows as (1020, 60). The section line spans
		// 1000 units on either side of the vertex. faultEditor and lineSegments must exist.
		if (polylines.size() < 1) return;
		if (vertexTrace == null) return;
		Vector trace = (Vector) polylines.get(0);
		if (traceIndex >= trace.size() - 1) return;
		traceIndex++;
		VertexTrace clip = vertexTrace.getTraceById(traceIndex + 1);
		Point2D.Double p = (Point2D.Double) trace.get(traceIndex);
		Point2D.Double p0 = clip.getPoint(0);
		double diffHeight = 0;
		double elevationDiff = p0.y;
		double top = elevationAt(p.x, p.y);
		if (top > 1e+32) top = p0.y;
		else diffHeight = top - p0.y;
		float dir = 1.0f;
		if (faultPlane.getDirection()) dir = -1.0f;
		Vector points = new Vector();
		for (int i = 0; i < clip.getPointCount(); i++) {
			p = clip.getPoint(i);
			points.add(new Point2D.Double(p.x * dir + 1000.0, p.y + diffHeight));
		}
		Line2D.Double seg = (Line2D.Double) lineSegments.get(traceIndex);
		Line2D.Double temp = new Line2D.Double(seg.x2, seg.y2, seg.x1, seg.y1);
		Point2D.Double p1 = GeometryUtil.offsetPoint(temp, 1000, false);
		Point2D.Double p2 = GeometryUtil.offsetPoint(temp, -1000, false);
		faultEditor.showTrace(p1, p2, new Point3d(((Point2D.Double) trace.get(traceIndex)).x,
		                                        ((Point2D.Double) trace.get(traceIndex)).y, 0.0), points);
		MainApp.mainWindow.refreshAllViews();
	}

	public void stepTraceBack() {
		// Same display path as stepTraceForward, one vertex back; it stops at vertex 0.
		if (polylines.size() < 1) return;
		if (vertexTrace == null) return;
		Vector trace = (Vector) polylines.get(0);
		if (traceIndex <= 0) return;
		traceIndex--;
		VertexTrace clip = vertexTrace.getTraceById(traceIndex + 1);
		Point2D.Double p = (Point2D.Double) trace.get(traceIndex);
		Point2D.Double p0 = clip.getPoint(0);
		double diffHeight = 0;
		double elevationDiff = p0.y;
		double top = elevationAt(p.x, p.y);
		if (top > 1e+32) top = p0.y;
		else diffHeight = top - p0.y;
		float dir = 1.0f;
		if (faultPlane.getDirection()) dir = -1.0f;
		Vector points = new Vector();
		for (int i = 0; i < clip.getPointCount(); i++) {
			p = clip.getPoint(i);
			points.add(new Point2D.Double(p.x * dir + 1000.0, p.y + diffHeight));
		}
		Line2D.Double seg = (Line2D.Double) lineSegments.get(traceIndex);
		Line2D.Double temp = new Line2D.Double(seg.x2, seg.y2, seg.x1, seg.y1);
		Point2D.Double p1 = GeometryUtil.offsetPoint(temp, 1000, false);
		Point2D.Double p2 = GeometryUtil.offsetPoint(temp, -1000, false);
		faultEditor.showTrace(p1, p2, new Point3d(((Point2D.Double) trace.get(traceIndex)).x,
		                                        ((Point2D.Double) trace.get(traceIndex)).y, 0.0), points);
		MainApp.mainWindow.refreshAllViews();
	}

	@Override
	public void refreshDisplay() {
		refreshContours(false);
	}

	/**
	 * Recomputes bounds and the colour ramp. Contour lines are rebuilt only when the interval
	 * changed or newTin is set. The ramp starts at minZ / interval cut toward zero times interval:
	 * minZ -12.5 with interval 10 gives -10. An invalid count warns, clears the contours and sets
	 * lastIsoInterval to a sentinel, so the next valid interval counts as changed.
	 */
	private void refreshContours(boolean newTin) {
		if (tin != null)
			triangles = tin.getTriangleVertices();
		updateBounds();
		if (settings.getContourInterval() != 0) {
			boolean changed = false;
			float interval = settings.getContourInterval();
			int intervalsCount = (int) ((boundingBox.maxZ - boundingBox.minZ) / interval);
			if ((intervalsCount < 200) && (intervalsCount > 0)) {
				if (settings.getContourInterval() != lastIsoInterval) changed = true;
				if (newTin) changed = true;
				lastIsoInterval = settings.getContourInterval();
				float v = (int) (boundingBox.minZ / interval) * interval;
				colorMap = new ColorRamp(settings.getColor1(), settings.getColor2(), settings.getColor3(), interval, v, v
				                                                              + intervalsCount * interval);
				if (tin != null) {
					if (changed) {
						contourLines = buildContourLines(tin);
						updateTriangles();
					}
				}
			} else {
				JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.localize("Zu viele Isolinien fuer das Intervall oder Intervall negativ") + " :"
				                                     + intervalsCount + " " + MainApp.localize("Isolinien"),
				                                     MainApp.localize("Isolinien nicht berechnet"), JOptionPane.WARNING_MESSAGE);
				contourLines = null;
				lastIsoInterval = -1E33F;
			}
		}
		// An interval of 0 switches contours off.
		if (settings.getContourInterval() == 0)
			contourLines = null;
		faultColor = settings.getFrameColor();
		MainApp.mainWindow.refreshAllViews();
	}

}
