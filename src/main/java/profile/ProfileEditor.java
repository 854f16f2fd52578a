package profile;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import app.CrossSectionLayout;
import app.MainApp;
import app.quabebex.QuabebexProfile;
import contour.ElevationGrid;
import contour.TriangleMesh;
import app.dialog.BackgroundImageDialog;
import app.dialog.BackgroundImageDialog2;
import app.dialog.DrillTool;
import app.ui2.BoundingBox;
import geom.GeometryUtil;
import geom.Outline;
import app.ui2.PolygonSet;
import app.ui2.TriangleSlicer;
import app.math.Point3d;
import app.math.Segment;

public class ProfileEditor extends Drawable {
	private JMenuItem fitImageItem;
	private JMenuItem adjustImageItem;
	private ElevationGrid imageSettings = null;
	BackgroundImageDialog2 backgroundDialog;
	private float boxHeight = 2.0F;
	public Hashtable pointCache = new Hashtable();
	private Vector regions = null;
	private boolean selected = false;
	private float offset = -1f;
	private Vector curveSources = new Vector();
	private boolean visible = true;
	private JMenuItem addBackgroundItem;
	private ActionListener actionListener;
	BackgroundImageDialog layer = null;
	private boolean enabled = false;
	private JMenuItem deleteImageItem;
	private JMenuItem addImageItem;
	private String currentLabel = "-";
	Vector extraSamples;
	Vector lineFilters;
	Vector lineCoords;
	Vector endExtremes;
	private Vector areaVectors = new Vector();
	private Vector segmentList = new Vector();
	private Vector areaList = new Vector();
	private Vector colorEntries = null;
	boolean zScalingApplied = false;
	private boolean drawAxes = true;
	private boolean enabled2 = true;
	private boolean fastMode = false;
	private String comment = "";
	private Vector extras = new Vector();
	private Vector areaGroups = new Vector();
	public Hashtable areaMap = new Hashtable();
	private Vector layerAreas = new Vector();
	private DrillTool dataSource;
	private Vector pendingItems = new Vector();
	/** Index of the currently selected point along the profile, or -1 if none is selected. */
	int selectedIndex = -1;
	private QuabebexProfile currentHole = null;
	/** Grid-split line arrays built by {@link #rebuildLineCache()}. */
	private Vector contourLines = null;
	/** Names of the line sources whose arrays are held in {@code contourLines}. */
	private Vector candidates = null;
	/** Boreholes along the profile; null entries stand for plain points. */
	private Vector holes = new Vector();
	BufferedImage backgroundImage = null;
	String backgroundPath = null;
	private Vector items = new Vector();
	private Vector cachedLines = new Vector();
	private Area backgroundBounds = null;
	private Vector floatPoints = null;
	private Drawable linkedDrawable = null;
	Outline outline = null;
	/** Easting/northing positions of the profile vertices, parallel to {@code holes}. */
	Vector points = new Vector();
	private CrossSectionLayout settings = new CrossSectionLayout();
	/** Grid-split line arrays keyed by line name. */
	private Hashtable lineMap = null;
	Vector leftLines = new Vector();
	private Vector intersections = new Vector();
	private Vector redoLines = new Vector();
	private Vector bottomLines = new Vector();
	private Vector crossLines = new Vector();
	private Vector crossLinesCopy = new Vector();
	private Vector markers = new Vector();
	private Vector markerCopies = new Vector();
	private Vector labels = new Vector();
	private Vector labelCopies = new Vector();
	private Vector entries2 = new Vector();
	Vector entries = new Vector();
	private boolean constructed = true;
	private boolean drawEnabled = true;
	private Point2D.Float anchorPoint = null;
	Vector extraLines = new Vector();
	String caption = "";
	Vector markerList = new Vector();
	private Vector cachedShapes = new Vector();
	private Vector endSegments = new Vector();
	private boolean highlighted = false;
	private Font labelFont = new Font("Daialog", Font.PLAIN, 12);

	public ProfileEditor(String title) {
		kind = DrawableKind.PROFILE;
		this.title = title;
	}

	/** Collects, for every line source whose name matches the given name, the grid-split points
	 *  as a vector of points, if there are more than one.
	 * @param result Vector to collect the found point vectors into
	 * @param lineName name of the line to match, ignoring case */
	public void collectLines(Vector result, String lineName) {
		if (lineSources.size() > 0) {
			for (int j = 0; j < lineSources.size(); j++) {
				// lineNames is indexed in step with lineSources. Matching ignores case, so several
				// sources can contribute.
				if (((String) lineNames.get(j)).compareToIgnoreCase(lineName) == 0) {
					Segment[] section = splitByGrid((Vector) lineSources.get(j));
					int k = 0;
					if (section != null)
						k = section.length;
					// Results with a single point are skipped; each kept line goes into result as
					// its own Vector.
					if (k > 1) {
						if (section != null) {
							Vector coords = new Vector();
							for (int i = 0; i < section.length; i++)
								coords.add(new Point3d(section[i].x, section[i].y, section[i].z));
							result.add(coords);
						}
					}
				}
			}
		}
	}

	/** Adds the points of all cached line arrays stored under the given line name.
	 * @param result Vector to collect the points into
	 * @param lineName key into the line map */
	public void addLinesNamed(Vector result, String lineName) {
		// lineMap must be built before this is called. Unlike collectLines, points of all arrays
		// are added flat into result.
		Vector vec = (Vector) lineMap.get(lineName);
		if (vec != null) {
			for (int j = 0; j < vec.size(); j++) {
				Segment[] section = (Segment[]) vec.get(j);
				if (section != null) {
					for (int i = 0; i < section.length; i++)
						result.add(new Point3d(section[i].x, section[i].y, section[i].z));
				}
			}
		}
	}

	/** Adds a QuabebexProfile to the profile if it is not already the most recently added one.
	 */
	public void addQuabebex(QuabebexProfile hole) {
		if (hole == null)
			return;
		// With restrictLayers set, a profile is limited to five vertices; holes and points always
		// grow together, so either size gives the count.
		if (MainApp.restrictLayers && holes.size() >= 5)
			return;
		boolean added = true;
		if (holes.size() > 0) {
			// Only the last entry is checked, so the same hole may appear again after another
			// vertex; a null entry for a plain point never matches.
			if ((QuabebexProfile) holes.get(holes.size() - 1) == hole)
				added = false;
		}
		if (added) {
			points.add(new Point2D.Double(hole.getEasting(), hole.getNorthing()));
			holes.add(hole);
		}
	}

	/** Adds a QuabebexProfile to the section and rebuilds the section immediately.
	 * @param hole the QuabebexProfile to add */
	public void addQuabebexAndRedraw(QuabebexProfile hole) {
		if (hole == null)
			return;
		if (MainApp.restrictLayers && holes.size() >= 5)
			return;
		boolean added = true;
		if (holes.size() > 0)
			if ((QuabebexProfile) holes.get(holes.size() - 1) == hole)
				added = false;
		if (added) {
			points.add(new Point2D.Double(hole.getEasting(), hole.getNorthing()));
			holes.add(hole);
			// Rebuilds only when the hole was actually added.
			rebuild();
		}
	}

	/** Adds a QuabebexProfile at the given position and rebuilds the section.
	 * @param hole the QuabebexProfile to add
	 * @param x easting of the profile vertex
	 * @param y northing of the profile vertex */
	public void addQuabebexAt(QuabebexProfile hole, double x, double y) {
		if (hole == null)
			return;
		boolean added = true;
		if (holes.size() > 0)
			if ((QuabebexProfile) holes.get(holes.size() - 1) == hole)
				added = false;
		if (added) {
			// The vertex is placed at the given x and y, not at the hole's own coordinates.
			points.add(new Point2D.Double(x, y));
			holes.add(hole);
			rebuild();
		}
	}

	/** Adds a plain point to the profile if it is not a duplicate of the last one.
	 * @param pt
	 *        coordinates as easting/northing */
	public void addPoint(Point2D.Double pt) {
		if (MainApp.restrictLayers && points.size() >= 5)
			return;
		boolean added = true;
		if (points.size() > 0) {
			Point2D.Double px = (Point2D.Double) points.get(points.size() - 1);
			// Exact equality only; a point off by any amount is kept as a new vertex.
			if (px.x == pt.x && px.y == pt.y)
				added = false;
		}
		if (added) {
			// Stored as a copy, so later changes to the caller's point do not move the vertex.
			points.add(new Point2D.Double(pt.x, pt.y));
			// A null entry keeps holes the same length as points, so index i in one matches index
			// i in the other.
			holes.add(null);
		}
	}

	/** Writes deviation information between the given hole and the holes of this profile with the same name.
	 *  If the XY or Z distance exceeds the given tolerances, prints a line to the writer.
	 * @param hole the quabebex to check for deviations
	 * @param xyTolerance maximum allowed horizontal distance
	 * @param zTolerance maximum allowed vertical distance
	 * @param ed PrintWriter to write the deviation output to */
	public void writeQuabebexDeviations(QuabebexProfile hole, double xyTolerance, double zTolerance, PrintWriter ed) {
		if (hole == null)
			return;
		double easting = hole.getEasting(), northing = hole.getNorthing(), elev = hole.getElevation();
		// Holes are matched by exact, case-sensitive display name; null entries are plain points
		// and are skipped.
		for (int i = 0; i < holes.size(); i++)
			if (holes.get(i) != null) {
				QuabebexProfile xhole = (QuabebexProfile) holes.get(i);
				if (xhole.getDisplayName().compareTo(hole.getDisplayName()) == 0) {
					double easting2 = xhole.getEasting(),
							northing2 = xhole.getNorthing(), elev2 = xhole.getElevation();
					double dist = Math.sqrt((easting - easting2) * (easting - easting2)
							+ (northing - northing2) * (northing - northing2));
					// Example: a hole at (100, 200) matched at (103, 204) gives dist 5, which is
					// reported when xyTolerance is below 5.
					if (dist > xyTolerance || Math.abs(elev2 - elev) > zTolerance) {
						// Tab-separated columns; the line starts with the given hole's name and
						// coordinates, not the matched one's.
						ed.print(
								String.valueOf(hole.getName()) + "\t" + hole.getEasting() + "\t" + hole.getNorthing()
										+ "\t" + hole.getElevation() + "\t" + "\t"
										+ "\t" + "section " + getSectionName() + "\t");
						if (dist >= xyTolerance)
							ed.print("XY error : " + dist + "\t");
						else ed.print("\t\t");
						if (Math.abs(elev2 - elev) > zTolerance)
							ed.print("Z error : " + Math.abs(elev2 - elev));
						ed.println();
					}
				}
			}
	}

	/** Adds a point, initialises the section bounds on the first point and rebuilds the profile once it has more than one point.
	 * @param pt easting/northing coordinates of the point to add */
	public void addPointAndRedraw(Point2D.Double pt) {
		if (MainApp.restrictLayers && points.size() >= 5)
			return;
		boolean added = true;
		if (points.size() > 0) {
			Point2D.Double px = (Point2D.Double) points.get(points.size() - 1);
			if (px.x == pt.x && px.y == pt.y)
				added = false;
		}
		if (added) {
			points.add(new Point2D.Double(pt.x, pt.y));
			holes.add(null);
			// Minimums start at 1e33 and maximums at -1e33 so the first real coordinate replaces
			// both.
			if (bounds == null)
				bounds = new BoundingBox(1.e33, 1.e33, 1.e33,
						-1.e33, -1.e33, -1.e33);
			// A single vertex gives no height range; -1 to 1 keeps the section from having zero
			// height.
			if (points.size() == 1) {
				extent.maxY = 1; extent.minY = -1;
				bounds.maxZ = 1; bounds.minZ = -1;
			}
			// Rebuilding needs at least two vertices to form a strip.
			if (points.size() > 1)
				rebuild();
		}
	}

	/** Builds the cache of grid-split line arrays from all line sources.
	 *  Stores the arrays in contourLines and their names in candidates. */
	private void rebuildLineCache() {
		// Both vectors are replaced, not cleared, so references to the old cache keep the old
		// contents.
		contourLines = new Vector();
		candidates = new Vector();
		for (int i = 0; i < lineSources.size(); i++) {
			Segment[] section = splitByGrid((Vector) lineSources.get(i));
			// Sources whose split yields null are skipped, so candidates.get(i) names
			// contourLines.get(i), but i no longer matches the index in lineSources.
			if (section != null) {
				contourLines.add(section);
				candidates.add(lineNames.get(i));
			}
		}
	}

	public JPopupMenu createPopupMenu() {
		JPopupMenu popup = new JPopupMenu("- Profil -");
		popup.setBorderPainted(true);
		popup.add(getMenuItem());
		addImageItem = new JMenuItem(MainApp.localize("Bild hinzufuegen"));
		addImageItem.addActionListener(new ReloadLinesAction(this));
		// In the reader edition only the entry from getMenuItem and the first export entry are
		// shown.
		if (!MainApp.isReaderEdition)
			popup.add(addImageItem);
		deleteImageItem = new JMenuItem(MainApp.localize("Bild loeschen"));
		deleteImageItem.addActionListener(createListener());
		if (!MainApp.isReaderEdition)
			popup.add(deleteImageItem);
		fitImageItem = new JMenuItem(MainApp.localize("Bild einpassen"));
		fitImageItem.addActionListener(new ShowDialogAction(this));
		if (!MainApp.isReaderEdition)
			popup.add(fitImageItem);

		adjustImageItem = new JMenuItem(MainApp.localize("Bild einstellen"));
		adjustImageItem.addActionListener(new ApplyBackgroundImageAction(this));
		if (!MainApp.isReaderEdition)
			popup.add(adjustImageItem);
		//------------------------------------------------------------
		JMenuItem fullScreenItem3 = new JMenuItem(MainApp.localize("Master-Attribut festlegen"));
		fullScreenItem3.addActionListener(new MasterAttributeAction(this));
		if (!MainApp.isReaderEdition)
			popup.add(fullScreenItem3);

		addBackgroundItem = new JMenuItem(MainApp.localize("Richtung invertieren"));
		actionListener = createActionListener2();
		addBackgroundItem.addActionListener(actionListener);
		if (!MainApp.isReaderEdition)
			popup.add(addBackgroundItem);
		//------------------------------------------------------------
		JMenuItem fullScreenItem4 = new JMenuItem(MainApp.localize("Berechnete Linien uebernehmen"));
		fullScreenItem4.addActionListener(new ConvertCalculatedLinesAction(this));
		if (!MainApp.isReaderEdition)
			popup.add(fullScreenItem4);
		//------------------------------------------------------------
		JMenuItem ResetItem2 = new JMenuItem(MainApp.localize("Linien der Flaechen uebernehmen"));
		ResetItem2.addActionListener(new ConvertSurfaceLinesAction(this));
		if (!MainApp.isReaderEdition)
			popup.add(ResetItem2);

		JMenuItem ResetItem = new JMenuItem(MainApp.localize("Linien verdichten"));
		ResetItem.addActionListener(new DensifyLinesAction(this));
		if (!MainApp.isReaderEdition)
			popup.add(ResetItem);

		JMenuItem ResetItem22 = new JMenuItem(MainApp.localize("Linien ausduennen"));
		ResetItem22.addActionListener(new ThinLinesAction(this));
		if (!MainApp.isReaderEdition)
			popup.add(ResetItem22);

		JMenuItem ResetItem222 = new JMenuItem(MainApp.localize("Linien glaetten"));
		ResetItem222.addActionListener(new SmoothLinesListener2(this));
		if (!MainApp.isReaderEdition)
			popup.add(ResetItem222);

		JMenuItem renameLinesItem = new JMenuItem(MainApp.localize("Linien umbenennen"));
		renameLinesItem.addActionListener(new RenameLinesAction(this));
		if (!MainApp.isReaderEdition)
			popup.add(renameLinesItem);

		JMenuItem splitLine = new JMenuItem(MainApp.localize("Linien loeschen"));
		splitLine.addActionListener(new DeleteLinesAction(this));
		if (!MainApp.isReaderEdition)
			popup.add(splitLine);

		JMenuItem ResetItem222222 = new JMenuItem(MainApp.localize("Linien verbinden"));
		ResetItem222222.addActionListener(new ConnectLinesAction(this));
		if (!MainApp.isReaderEdition)
			popup.add(ResetItem222222);

		JMenuItem ResetItem3 = new JMenuItem(MainApp.localize("Profil ueberpruefen"));
		ResetItem3.addActionListener(new ApplyChangesAction(this));
		if (!MainApp.isReaderEdition) {
			popup.add(ResetItem3);
		}
		// created but not added to the menu
		JMenuItem heightItem = new JMenuItem(MainApp.localize("Kreuzende Profile anpassen"));
		heightItem.addActionListener(new ReapplyHeightAction(this));

		JMenuItem ResetItem4 = new JMenuItem(MainApp.localize("Pruefung zuruecksetzen"));
		ResetItem4.addActionListener(new ClearListAction(this));
		//------------------------------------------------------------
		if (!MainApp.isReaderEdition)
			popup.add(ResetItem4);
		//------------------------------------------------------------
		if (!MainApp.isReaderEdition)
			popup.addSeparator();
		//------------------------------------------------------------
		JMenuItem exportItem1 = new JMenuItem(MainApp.localize("Profil als 3D SHP-Datei speichern"));
		exportItem1.addActionListener(createSaveAction());
		popup.add(exportItem1);

		JMenuItem exportItem2 = new JMenuItem(MainApp.localize("Korrelationslinien als 3D SHP-Datei speichern"));
		exportItem2.addActionListener(createLoadAction());
		if (!MainApp.isReaderEdition)
			popup.add(exportItem2);

		JMenuItem exportItem3 = new JMenuItem(MainApp.localize("Korrelationslinien als PLine speichern"));
		exportItem3.addActionListener(createActionListener());
		if (!MainApp.isReaderEdition)
			popup.add(exportItem3);

		if (!MainApp.isReaderEdition)
			popup.addSeparator();
		//------------------------------------------------------
		popup.setLightWeightPopupEnabled(false);
		return popup;
	}

	/** Clips the outlines of the given area against the two triangles of every profile strip,
	 *  filters the resulting triangles by the area and turns them into line arrays.
	 * @param clipArea area to extract lines from
	 * @return vector of Segment arrays, or null if no lines were found */
	private Vector extractLines(Area clipArea) {
		// MainApp.isFullScreen stays true while lines are extracted; every return below resets it
		// to false first, so a new exit path must do the same.
		MainApp.isFullScreen = true;
		// Edges shorter than this in both x and y are dropped, e.g. (0, 0) to (0.005, 0.008) gives
		// no line.
		double epsilon = 0.01d;
		Vector shapeList = GeometryUtil.toPolylines(clipArea);
		Vector leaves = new Vector();
		if (shapeList.size() > 0) {
			PolygonSet outer = new PolygonSet(shapeList);
			Vector tList = new Vector();
			// Strips need at least two profile vertices; with fewer the method returns null.
			if (holes.size() > 1) {
				Vector lines = new Vector();
				// count[j] is the distance along the profile of vertex j, so n vertices give n - 1
				// strips, each from count[j] to count[j + 1].
				float[] count = getCumulativeLengths();
				for (int j = 0; j < shapeList.size(); j++) {
					Vector vec = (Vector) shapeList.get(j);
					for (int i = 0; i < vec.size() - 1; i++) {
						Point2D.Float px1 = (Point2D.Float) vec.get(i), px2 = (Point2D.Float) vec.get(i + 1);
						if (Math.abs(px1.x - px2.x) > epsilon || Math.abs(px1.y - px2.y) > epsilon)
							lines.add(new Line2D.Double(px1.x, px1.y, px2.x, px2.y));
					}
				}
				for (int j = 0; j < count.length - 1; j++) {
					// Triangles are collected per strip, so lines are joined only within one
					// strip.
					tList.removeAllElements();
					// the strip between two profile vertices is split into two triangles
					TriangleSlicer lower = new TriangleSlicer(new Point3d(count[j],
							-1.0 * bounds.maxZ, 0.0), new Point3d(
							count[j + 1], -1.0 * bounds.maxZ, 0.0), new Point3d(
							count[j + 1], -1.0 * bounds.minZ, 0.0));
					// Heights are negated, so maxZ gives the smallest y. This triangle has the top
					// left, top right and bottom right corners of the strip.
					lower.setLines(lines);
					lower.clipLines();
					if (lower.getLines().size() > 0)
						tList.add(lower);
					// Corners bottom left, top left and bottom right; both triangles share the
					// diagonal from top left to bottom right and together cover the strip.
					TriangleSlicer upper = new TriangleSlicer(new Point3d(count[j],
							-1.0 * bounds.minZ, 0.0), new Point3d(
							count[j], -1.0 * bounds.maxZ, 0.0), new Point3d(
							count[j + 1], -1.0 * bounds.minZ, 0.0));
					upper.setLines(lines);
					upper.clipLines();
					if (upper.getLines().size() > 0)
						tList.add(upper);
					if (tList.size() > 0) {
						Vector joined = null;
						if (tList.size() > 0)
							joined = GeometryUtil.joinPolylines(tList, new int[1]);
						if (joined != null && joined.size() > 0) {
							Point3d[] result2 = new Point3d[joined.size()];
							for (int i = 0; i < result2.length; i++)
								result2[i] = (Point3d) joined.get(i);
							// The result holds triangles as consecutive vertex triples.
							Point3d[] tetra = TriangleMesh.filterTriangles(result2, outer, true);
							// make every triangle counter-clockwise
							for (int i = 0; i < tetra.length; i += 3)
								if (!GeometryUtil.isCounterClockwise(tetra[i], tetra[i + 1], tetra[i + 2])) {
									Point3d vertex = tetra[i];
									// Swapping the first and third vertex reverses the winding.
									tetra[i] = tetra[i + 2];
									tetra[i + 2] = vertex;
								}
							Segment[] xlines = placeSamples(tetra);
							if (xlines != null)
								leaves.add(xlines);
						}
					}
				}
				// One Segment array per strip that produced lines; strips without lines add no
				// entry.
				if (leaves.size() > 0) {
					MainApp.isFullScreen = false;
					return leaves;
				}
				if (leaves.size() > 0) {
					int count2 = 0;
					for (int i = 0; i < leaves.size(); i++)
						if (leaves.get(i) != null)
							count2 += ((Segment[]) leaves.get(i)).length;
					Segment[] merged = new Segment[count2];
					int index = 0;
					for (int i = 0; i < leaves.size(); i++)
						if (leaves.get(i) != null) {
							Segment[] seg = (Segment[]) leaves.get(i);
							for (int j = 0; j < seg.length; j++) {
								merged[index] = seg[j];
								index++;
							}
						}
					MainApp.isFullScreen = false;
				}
			}
		}
		MainApp.isFullScreen = false;
		return null;
	}

	/** Intersects the given area with the rectangle of every profile strip.
	 * @param area clip area
	 * @return vector of the non-empty Area pieces, one per strip at most */
	private Vector clipStripsToArea(Area area) {
		Vector secList = new Vector();
		// With fewer than two vertices, or a null area, the result is an empty vector, not null.
		if (area != null && holes.size() > 1) {
			Area[] areas = new Area[1];
			float[] count = getCumulativeLengths();
			for (int i = 0; i < count.length - 1; i++) {
				Vector rect = new Vector();
				rect.add(new Point3d(count[i], -1.0 * bounds.maxZ, 0.0));
				rect.add(new Point3d(count[i + 1], -1.0 * bounds.maxZ, 0.0));
				rect.add(new Point3d(count[i + 1], -1.0 * bounds.minZ, 0.0));
				rect.add(new Point3d(count[i], -1.0 * bounds.minZ, 0.0));
				// The first corner is repeated to close the ring.
				rect.add(new Point3d(count[i], -1.0 * bounds.maxZ, 0.0));
				Vector areas2 = new Vector();
				areas2.add(rect);
				// A new Area is made on each pass, so the entries in secList are distinct objects
				// although the array slot is reused.
				areas[0] = GeometryUtil.areaFromRings(areas2);
				areas[0].intersect(area);
				if (!areas[0].isEmpty())
					secList.add(areas[0]);
			}
			return secList;
		}
		return secList;
	}

	private void rebuildSegments() {
		// Needs two or more vertices; otherwise the cached vectors are left as they are.
		if (points.size() > 1) {
			// New vectors are created rather than cleared, so the previous contents are not
			// carried over.
			cachedShapes = new Vector();
			appendLabelPoints(extras, areaVectors, cachedShapes);
			endSegments = new Vector();
			appendLabelPoints(layerAreas, areaGroups, endSegments);
		}
	}

	/** Computes the intersections of this profile with every other profile whose bounds overlap
	 *  and stores them as section markers. */
	public void alignOverlapping(Vector sections) {
		// Alignment is never computed in the reader edition.
		if (MainApp.isReaderEdition)
			return;
		Vector pointList = getPoints();
		Vector alignments = new Vector();
		// A single section has nothing to intersect with.
		if (sections.size() > 1) {
			for (int i = 0; i < sections.size(); i++) {
				Drawable section = (Drawable) sections.get(i);
				if (section instanceof ProfileEditor) {
					ProfileEditor t9 = (ProfileEditor) section;
					if (t9 != this) {
						// bounds grown by one unit
						Rectangle2D.Float rect1 = new Rectangle2D.Float((float) this.bounds.minX - 1f, (float) this.bounds.minY - 1f,
								(float) (this.bounds.maxX - this.bounds.minX) + 1f,
								(float) (this.bounds.maxY - this.bounds.minY) + 1f);
						BoundingBox otherBounds = t9.bounds;
						// Example: bounds from x 10 to 20 give a rectangle from 9 to 20, so a
						// profile starting at x 20 still counts as overlapping.
						if (new Rectangle2D.Float((float) otherBounds.minX - 1f, (float) otherBounds.minY - 1f,
								(float) (otherBounds.maxX - otherBounds.minX) + 1f,
								(float) (otherBounds.maxY - otherBounds.minY) + 1f).intersects(rect1)) {
							t9.computeIntersections(pointList, alignments);
						}
					}
				}
			}
			// Called even when no other profile overlapped, then with an empty vector.
			setSectionMarkers(alignments);
			return;
		}
	}

	/** Computes the distance from a point to the profile vertex with the given index.
	 * @param point point to measure distance from
	 * @param index index of the profile vertex
	 * @return distance between the point and the vertex */
	private double distanceToPoint(Point2D.Double point, int index) {
		// index must be a valid vertex index.
		Point2D.Double pp = (Point2D.Double) points.get(index);
		return Math.sqrt((pp.x - point.x) * (pp.x - point.x) + (pp.y - point.y) * (pp.y - point.y));
	}
}
