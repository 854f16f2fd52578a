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
import geom.Outline;
import app.ui2.PolygonSet;
import app.ui2.TriangleSlicer;
import app.math.Point3d;
import app.math.Segment;
import app.math.ProfilePoint;
import app.math.Point3d2i;
import app.ui2.EditablePath;
import app.ui2.GeometryUtil;
import app.ui2.SceneNode;
import app.shapefile.EdgeGroupSource;
import app.shapefile.PointHolder;
import java.awt.Component;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import javax.swing.JOptionPane;
import app.ui2.Bounds;
import app.ui2.Annotation;
import app.ui2.LabelRenderer;
import app.math.Vector3f;
import app.model2.TinModelBuilder;
import app.render.PickPass;
import app.render.SceneView;
import app.render.ShaderPrograms;
import app.render.TextureLoader;
import app.ui2.LogEntry;
import app.ui2.NormalCalculator;
import app.voxel.io.VoxelModel;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;
import java.awt.Paint;
import app.shapefile.ShapefileExporter;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;
import java.awt.AlphaComposite;
import java.awt.Composite;
import java.io.BufferedWriter;
import java.io.FileWriter;
import app.math.Crossing;
import app.shapefile.EdgeLayerSource;
import java.util.Enumeration;
import app.ui2.WorldInfo;
import app.math.Point3dIndex;
import app.ui2.NamedList;
import app.sort.Sorter;

/**
 * The class extends Layer with kind PROFILE; its many Vector fields are untyped, so every reader
 * casts elements and relies on the element types and pair orders noted on each field.
 */
public class ProfileEditor extends Layer {
	/**
	 * Menu item built in createPopupMenu; refreshMenus shows it only while a background image is
	 * set.
	 */
	private JMenuItem fitImageItem;

	/**
	 * Shown by refreshMenus only when both a background image and imageGrid exist.
	 */
	private JMenuItem adjustImageItem;

	/**
	 * Set through setImageGrid; when non-null, refreshMenus builds backgroundDialog with this grid
	 * and the image path and enables the adjust item.
	 */
	private ElevationGrid imageGrid = null;

	/**
	 * Created by chooseBackgroundImage, or lazily by refreshMenus when an image grid is present.
	 */
	BackgroundImageDialog2 backgroundDialog;

	/**
	 * Belt thickness in section units, overwritten by buildLabelAreas with each shapefile layer's
	 * belt size; a positive value stacks the belt on the positive running offset, a negative one
	 * on the negative offset.
	 */
	private float boxHeight = 2.0F;

	/**
	 * Map from unit name to PolylineData, replaced with a new table at the start of every rebuild
	 * and filled by updateSeries from the user-drawn lines; collectAreas turns it into
	 * areaVectors.
	 */
	public Hashtable pointCache = new Hashtable();

	private Vector regions = null;

	/* marks the master profile, written as MASTER */
	boolean master = false;

	/**
	 * Reset to -1 by rebuildLayers and set to the cell size when the active layer is a height
	 * grid; buildClipArea then stretches line ends by six times this value instead of
	 * MainApp.lineExtension.
	 */
	private float offset = -1f;

	/**
	 * Cleared and refilled by rebuildLayers with the clipped or fault TIN of each Fault layer.
	 */
	private Vector curveSources = new Vector(); //Dreiecksnetze der Störungen

	/* rebuild the cached shapes before the next draw */
	private boolean rebuildPending = true;

	/**
	 * Its listener comes from createInvertAction; refreshMenus uses a null value here to tell that
	 * the popup menu has not been built yet.
	 */
	private JMenuItem invertDirectionItem;

	/**
	 * Keeps the listener attached to invertDirectionItem.
	 */
	private ActionListener actionListener;

	BackgroundImageDialog layer = null;

	/**
	 * Returned by isSelected and set by setFixed.
	 */
	private boolean fixed = false;

	/**
	 * Visible only while a background image exists; wired to createClearImageAction.
	 */
	private JMenuItem deleteImageItem;

	/**
	 * Visible only while no background image exists.
	 */
	private JMenuItem addImageItem;

	/**
	 * Attribute set on each borehole just before its 2D draw in paint, then reset to "-"; changed
	 * by setMissingText.
	 */
	private String currentLabel = "-";

	/**
	 * Section lines of the faults, one Vector of Point3d2i per line, filled by rebuildLayers and
	 * turned so the first point has the lower z. lineFilters, lineCoords and endExtremes hold one
	 * entry per line at the same index.
	 */
	Vector extraSamples;

	/**
	 * The Fault that produced each extraSamples line; hasHorizon on it decides which unit lines
	 * the fault may cut or stretch.
	 */
	Vector lineFilters;

	/**
	 * Per fault line, the crossing with the highest section y found while cutting unit lines in
	 * rebuild, with the fault segment index in z; starts at y = -1E33 so any crossing replaces it.
	 */
	Vector lineCoords;

	/**
	 * Per fault line, the crossing with the lowest section y; starts at (1E33, 1E33), and paint
	 * draws the red span only once x has dropped below 1E32.
	 */
	Vector endExtremes;

	/**
	 * Pairs of Area then unit name or source unit, built by collectAreas from pointCache;
	 * collectSectionAreas subtracts these areas from the unit bodies.
	 */
	private Vector areaVectors = new Vector();

	private Vector segmentList = new Vector();

	private Vector areaList = new Vector();

	private Vector colorEntries = null;

	boolean zScalingApplied = false;

	/**
	 * Written as the SYNTHETIC attribute of the saved profile.
	 */
	private boolean drawAxes = true;

	/* enabled flag */
	private boolean enabled2 = true;

	/**
	 * When true, rebuildLayers uses buildPolygons and collectLines instead of sectioning the
	 * triangle vertices with sectionAlongPolyline.
	 */
	private boolean fastMode = false;

	private String comment = "";

	/**
	 * Pairs of unit name then Area from collectSectionAreas; painted as the correlated unit areas.
	 */
	private Vector extras = new Vector();

	/**
	 * Pairs of Area then unit name or GeologicalUnit, built by collectAreas from areaMap;
	 * collectEntryAreas subtracts them from the synthetic unit areas.
	 */
	private Vector areaGroups = new Vector();

	/**
	 * PolylineData per project unit, keyed by name, filled by rebuildLayers with the base section
	 * as primary and the top section as secondary lines.
	 */
	public Hashtable areaMap = new Hashtable();

	/**
	 * Pairs of GeologicalUnit then Area from collectEntryAreas; painted as the synthetic unit
	 * areas.
	 */
	private Vector layerAreas = new Vector();

	/**
	 * Settings dialog created lazily by settingsDialog; applySettings reads from it, so it must
	 * run after settingsDialog has created it.
	 */
	private DrillTool dataSource;

	/**
	 * Cleared at the start of rebuildLayers.
	 */
	private Vector pendingItems = new Vector();

	/** Index of the currently selected point along the profile, or -1 if none is selected. */
	int selectedIndex = -1;

	/* current hole */
	private QuabebexProfile currentHole = null;	

	/** Grid-split line arrays built by {@link #rebuildLineCache()}. */
	private Vector contourLines = null;

	/** Names of the line sources whose arrays are held in {@code contourLines}. */
	private Vector candidates = null;

	/** Boreholes along the profile; null entries stand for plain points. */
	private Vector holes = new Vector();

	/* a background image and its path */
	BufferedImage backgroundImage = null;

	/**
	 * Path of the background image; write stores it in the SECTIONBACKGROUNDIMAGE element and
	 * renderSliceImage puts it into the pick log entry.
	 */
	String backgroundPath = null;

	/* items of this drawable entity */
	private Vector items = new Vector();

	private Vector cachedLines = new Vector();

	/* boundaries of the image */
	Bounds backgroundBounds = null;

	/**
	 * One entry per voxel model from computeSection; updateBounds reads each entry as a
	 * Point2D.Float and widens the elevation bounds by both its x and its y, skipping values whose
	 * size reaches 1E32.
	 */
	private Vector floatPoints = null;

	private Layer linkedDrawable = null;

	Outline outline = null;

	/** Easting/northing positions of the profile vertices, parallel to {@code holes}. */
	Vector points = new Vector();

	/* profile unique settings */
	private CrossSectionLayout settings = new CrossSectionLayout();

	/** Grid-split line arrays keyed by line name. */
	private Hashtable lineMap = null;

	/**
	 * Copies of the layerUnitLists polylines made in rebuild, index-aligned with entries; paint
	 * draws them as the synthetic lines, and buildClipArea stretches them together with the
	 * originals.
	 */
	private Vector leftLines = new Vector();

	/**
	 * Segments filled by rebuildFor: value is the distance along the profile and z the elevation
	 * found on the area outline; paint draws a marker for each.
	 */
	private Vector intersections = new Vector();

	/**
	 * Undo stack of line snapshots used instead of undoPointLists while MainApp.allSectionsEdit is
	 * set; canUndo checks this one in that mode.
	 */
	private Vector redoLines = new Vector();

	/**
	 * Line-name snapshots parallel to redoLines.
	 */
	private Vector bottomLines = new Vector();

	/**
	 * Action names pushed by pushUndo outside allSectionsEdit mode; getUndoName returns the
	 * newest.
	 */
	private Vector crossLines = new Vector();

	/**
	 * Vertex point snapshots parallel to undoPointLists; undo puts the newest back into points.
	 */
	private Vector crossLinesCopy = new Vector();

	/**
	 * Borehole list snapshots parallel to undoPointLists; undo puts the newest back into holes.
	 */
	private Vector markers = new Vector();

	/**
	 * Action names for the allSectionsEdit stack.
	 */
	private Vector markerCopies = new Vector();

	/**
	 * Vertex point snapshots for the allSectionsEdit stack.
	 */
	private Vector labels = new Vector();

	/**
	 * Borehole list snapshots for the allSectionsEdit stack.
	 */
	private Vector labelCopies = new Vector();

	private Vector entries2 = new Vector();

	/**
	 * Layers in project order, index-aligned with layerUnitLists and leftLines; rebuildLayers
	 * fills it and paint reads each entry's visibility and name.
	 */
	Vector entries = new Vector();

	/**
	 * Written as the CONSTRUCTED attribute and returned by isConstructed.
	 */
	private boolean constructed = true;

	/* enabled? */
	private boolean drawEnabled = true;

	/**
	 * Set by setOffset and returned by getOffset.
	 */
	private Point2D.Float anchorPoint = null;

	/**
	 * One Vector of sectioned polylines per source layer, each polyline a Vector of Point3d2i with
	 * w as distance and z as elevation; layerRefs holds the source layer at the same index.
	 */
	Vector extraLines = new Vector();

	/**
	 * Unit name that rebuild passes to rebuildFor; set through setCaption, which also reruns
	 * rebuildFor.
	 */
	String caption = "";

	Vector markerList = new Vector();

    // cached shapes of the correlated units
    private Vector cachedShapes = new Vector();

    // cached shapes of the synthetic units
    private Vector endSegments = new Vector();

	/**
	 * When true, draw paints the trace red and marks its boreholes.
	 */
	private boolean highlighted = false;

	/**
	 * Replaced by a font named after settings.fontName whenever setDisplaySettings runs.
	 */
	private Font labelFont = new Font("Daialog", Font.PLAIN, 12);

	/** Names of the lines, index-aligned with lines. */
	public Vector lineNames = new Vector();

	/** Undo stack of the lines and of their names, pushed by pushUndo and popped by undo. */
	private Vector undoPointLists = new Vector();

	private Vector undoLineNames = new Vector();

	/** Window of the section view: top is the elevation at the upper edge. */
	private WorldInfo view = new WorldInfo();

	/** Vertical exaggeration of the section. */
	private float aspect = 1.0f;

	/** Elevation range of the unit lines, widened as they are built. */
	private ValueRange valueRange = new ValueRange();

	/** Set once the section is built, so settings changes refresh it. */
	private boolean ready = false;

	/**
	 * Returned by isValid.
	 */
	private boolean valid = true;

	/**
	 * min starts far above and max far below any elevation, so the first value seen replaces both;
	 * rebuildLayers only widens them, and buildClipArea closes areas 10 units beyond them.
	 */
	private static class ValueRange {
		float min = 1E33f;
		float max = -1E33f;
	}

	/**
	 * A new profile has no vertices; most geometry methods return early or yield null until at
	 * least two points are added.
	 */
	public ProfileEditor(String title) {
		kind = ElementKind.PROFILE;
		this.name = title;
		lines = new Vector();
	}

	/** Collects, for every line source whose name matches the given name, the grid-split points
	 *  as a vector of points, if there are more than one.
	 * @param result Vector to collect the found point vectors into
	 * @param lineName name of the line to match, ignoring case */
	public void collectLines(Vector result, String lineName) {
		if (lines.size() > 0) {
			for (int j = 0; j < lines.size(); j++) {
				// lineNames is indexed in step with lines. Matching ignores case, so several
				// sources can contribute.
				if (((String) lineNames.get(j)).compareToIgnoreCase(lineName) == 0) {
					// splitByGrid turns the section polyline into world Segments; only their map
					// x, y and elevation z go into each Point3d, and the distance along the
					// profile is dropped.
					Segment[] section = splitByGrid((Vector) lines.get(j));
					int k = 0;
					if (section != null)
						k = section.length;
					// A split with a single point is not collected, so every result entry has at
					// least two points.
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
		// lineMap stays null until cacheSegments has run, so callers must call cacheSegments
		// first; each stored entry is a Segment[] from splitByGrid, and all their points go into
		// one flat list.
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
		// With MainApp.restrictLayers set, a profile holds at most five boreholes.
		if (MainApp.restrictLayers && holes.size() >= 5)
			return;
		boolean added = true;
		if (holes.size() > 0) {
			// Only the last entry is compared, by identity, so the same borehole can still appear
			// again at a non-adjacent position.
			if ((QuabebexProfile) holes.get(holes.size() - 1) == hole)
				added = false;
		}
		if (added) {
			// points and holes grow together so index i in one matches index i in the other;
			// nothing is rebuilt here.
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
			// Sections, areas and bounds are recomputed for the new vertex.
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
		// No five-entry limit is checked here, and the vertex takes the given x and y rather than
		// the borehole's own coordinates.
		boolean added = true;
		if (holes.size() > 0)
			if ((QuabebexProfile) holes.get(holes.size() - 1) == hole)
				added = false;
		if (added) {
			points.add(new Point2D.Double(x, y));
			holes.add(hole);
			rebuild();
		}
	}

	/** Adds a plain point to the profile if it is not a duplicate of the last one.
	 * @param pt
	 *        coordinates as easting/northing */
	public void addPoint(Point2D.Double pt) {
		// The limit counts vertices, including plain points.
		if (MainApp.restrictLayers && points.size() >= 5)
			return;
		boolean added = true;
		if (points.size() > 0) {
			Point2D.Double px = (Point2D.Double) points.get(points.size() - 1);
			// Exact coordinate equality; a point a hair away from the last one is still added.
			if (px.x == pt.x && px.y == pt.y)
				added = false;
		}
		if (added) {
			points.add(new Point2D.Double(pt.x, pt.y));
			// A null entry keeps holes aligned with points and marks a vertex without a borehole.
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
		// Coordinates of the checked borehole, compared against each borehole of this profile with
		// the same display name, matched case-sensitively.
		double easting = hole.getEasting(), northing = hole.getNorthing(), elev = hole.getElevation();
		for (int i = 0; i < holes.size(); i++)
			if (holes.get(i) != null) {
				QuabebexProfile xhole = (QuabebexProfile) holes.get(i);
				if (xhole.getDisplayName().compareTo(hole.getDisplayName()) == 0) {
					double easting2 = xhole.getEasting(),
							northing2 = xhole.getNorthing(), elev2 = xhole.getElevation();
					// Horizontal map distance; for example (100,200) against (103,204) gives 5.
					double dist = Math.sqrt((easting - easting2) * (easting - easting2)
							+ (northing - northing2) * (northing - northing2));
					// A line is written when either tolerance is exceeded; with xyTolerance 2 and
					// zTolerance 1, a 5 horizontal and 0.5 vertical difference prints the XY error
					// and no Z error.
					if (dist > xyTolerance || Math.abs(elev2 - elev) > zTolerance) {
						// Columns: name, easting, northing, elevation, two empty fields, then the
						// section name.
						ed.print(
								String.valueOf(hole.getName()) + "\t" + hole.getEasting() + "\t" + hole.getNorthing()
										+ "\t" + hole.getElevation() + "\t" + "\t"
										+ "\t" + "section " + getName() + "\t");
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
			// The bounding box starts inverted at plus and minus 1E33 so updateBounds can widen it
			// from real data.
			if (boundingBox == null)
				boundingBox = new BoundingBox(1.e33, 1.e33, 1.e33,
						-1.e33, -1.e33, -1.e33);
			// A single vertex has no length, so the section gets a provisional height from -1 to 1
			// until data arrive.
			if (points.size() == 1) {
				bounds.maxY = 1; bounds.minY = -1;
				boundingBox.maxZ = 1; boundingBox.minZ = -1;
			}
			// Sectioning needs a segment, so rebuild waits for the second vertex.
			if (points.size() > 1)
				rebuild();
		}
	}

	/** Builds the cache of grid-split line arrays from all line sources.
	 *  Stores the arrays in contourLines and their names in candidates. */
	private void rebuildLineCache() {
		// Both vectors are replaced, so readers still holding the old ones keep the previous
		// cache.
		contourLines = new Vector();
		candidates = new Vector();
		for (int i = 0; i < lines.size(); i++) {
			Segment[] section = splitByGrid((Vector) lines.get(i));
			// Sources whose split yields null are skipped, so candidates.get(i) names
			// contourLines.get(i), but i no longer matches the index in lines.
			if (section != null) {
				contourLines.add(section);
				candidates.add(lineNames.get(i));
			}
		}
	}

	/**
	 * Builds a new menu on every call and stores the image and invert items in fields so
	 * refreshMenus can switch their visibility; editing items are added only outside the reader
	 * edition, while the settings item and the profile shapefile export are added in every
	 * edition.
	 */
	public JPopupMenu createPopupMenu() {
		JPopupMenu popup = new JPopupMenu("- Profil -");
		popup.setBorderPainted(true);
		popup.add(createSettingsItem());
		addImageItem = new JMenuItem(MainApp.localize("Bild hinzufuegen"));
		// The add-image item is wired to ReloadLinesAction, which receives this profile.
		addImageItem.addActionListener(new ReloadLinesAction(this));
		if (!MainApp.isReaderEdition)
			popup.add(addImageItem);
		deleteImageItem = new JMenuItem(MainApp.localize("Bild loeschen"));
		deleteImageItem.addActionListener(createClearImageAction());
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
		JMenuItem masterAttributeItem = new JMenuItem(MainApp.localize("Master-Attribut festlegen"));
		masterAttributeItem.addActionListener(new MasterAttributeAction(this));
		if (!MainApp.isReaderEdition)
			popup.add(masterAttributeItem);

		invertDirectionItem = new JMenuItem(MainApp.localize("Richtung invertieren"));
		actionListener = createInvertAction();
		invertDirectionItem.addActionListener(actionListener);
		if (!MainApp.isReaderEdition)
			popup.add(invertDirectionItem);
		//------------------------------------------------------------
		JMenuItem calculatedLinesItem = new JMenuItem(MainApp.localize("Berechnete Linien uebernehmen"));
		calculatedLinesItem.addActionListener(new ConvertCalculatedLinesAction(this));
		if (!MainApp.isReaderEdition)
			popup.add(calculatedLinesItem);
		//------------------------------------------------------------
		JMenuItem surfaceLinesItem = new JMenuItem(MainApp.localize("Linien der Flaechen uebernehmen"));
		surfaceLinesItem.addActionListener(new ConvertSurfaceLinesAction(this));
		if (!MainApp.isReaderEdition)
			popup.add(surfaceLinesItem);

		JMenuItem densifyLinesItem = new JMenuItem(MainApp.localize("Linien verdichten"));
		densifyLinesItem.addActionListener(new DensifyLinesAction(this));
		if (!MainApp.isReaderEdition)
			popup.add(densifyLinesItem);

		JMenuItem thinLinesItem = new JMenuItem(MainApp.localize("Linien ausduennen"));
		thinLinesItem.addActionListener(new ThinLinesAction(this));
		if (!MainApp.isReaderEdition)
			popup.add(thinLinesItem);

		JMenuItem smoothLinesItem = new JMenuItem(MainApp.localize("Linien glaetten"));
		smoothLinesItem.addActionListener(new SmoothLinesListener2(this));
		if (!MainApp.isReaderEdition)
			popup.add(smoothLinesItem);

		JMenuItem renameLinesItem = new JMenuItem(MainApp.localize("Linien umbenennen"));
		renameLinesItem.addActionListener(new RenameLinesAction(this));
		if (!MainApp.isReaderEdition)
			popup.add(renameLinesItem);

		JMenuItem deleteLinesItem = new JMenuItem(MainApp.localize("Linien loeschen"));
		deleteLinesItem.addActionListener(new DeleteLinesAction(this));
		if (!MainApp.isReaderEdition)
			popup.add(deleteLinesItem);

		JMenuItem connectLinesItem = new JMenuItem(MainApp.localize("Linien verbinden"));
		connectLinesItem.addActionListener(new ConnectLinesAction(this));
		if (!MainApp.isReaderEdition)
			popup.add(connectLinesItem);

		JMenuItem checkProfileItem = new JMenuItem(MainApp.localize("Profil ueberpruefen"));
		checkProfileItem.addActionListener(new ApplyChangesAction(this));
		if (!MainApp.isReaderEdition) {
			popup.add(checkProfileItem);
		}
		// created but not added to the menu
		JMenuItem heightItem = new JMenuItem(MainApp.localize("Kreuzende Profile anpassen"));
		heightItem.addActionListener(new ReapplyHeightAction(this));

		JMenuItem resetCheckItem = new JMenuItem(MainApp.localize("Pruefung zuruecksetzen"));
		resetCheckItem.addActionListener(new ClearListAction(this));
		//------------------------------------------------------------
		if (!MainApp.isReaderEdition)
			popup.add(resetCheckItem);
		//------------------------------------------------------------
		if (!MainApp.isReaderEdition)
			popup.addSeparator();
		//------------------------------------------------------------
		JMenuItem exportItem1 = new JMenuItem(MainApp.localize("Profil als 3D SHP-Datei speichern"));
		exportItem1.addActionListener(createProfileShpAction());
		popup.add(exportItem1);

		JMenuItem exportItem2 = new JMenuItem(MainApp.localize("Korrelationslinien als 3D SHP-Datei speichern"));
		exportItem2.addActionListener(createCorrelationShpAction());
		if (!MainApp.isReaderEdition)
			popup.add(exportItem2);

		JMenuItem exportItem3 = new JMenuItem(MainApp.localize("Korrelationslinien als PLine speichern"));
		exportItem3.addActionListener(createPLineAction());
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
		// MainApp.extractingLines stays true while lines are extracted; every return below resets it
		// to false first, so a new exit path must do the same.
		MainApp.extractingLines = true;
		// Polyline edges shorter than 0.01 in both x and y are dropped before clipping.
		double epsilon = 0.01d;
		// Outline rings of the area in section coordinates: x is distance along the profile, y is
		// negated elevation.
		Vector shapeList = GeometryUtil.toPolylines(clipArea);
		Vector leaves = new Vector();
		if (shapeList.size() > 0) {
			// Used below to keep only triangles that fall inside the area.
			PolygonSet outer = new PolygonSet(shapeList);
			Vector tList = new Vector();
			// Strips need at least two vertices; holes has one entry per vertex.
			if (holes.size() > 1) {
				Vector lines = new Vector();
				// count[j] is the distance of vertex j, so strip j spans count[j] to count[j + 1];
				// vertically every strip covers -maxZ to -minZ of the bounding box.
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
					// tList is reused for each strip and holds only the triangles that kept some
					// lines.
					tList.removeAllElements();
					// the strip between two profile vertices is split into two triangles
					TriangleSlicer lower = new TriangleSlicer(new Point3d(count[j],
							-1.0 * boundingBox.maxZ, 0.0), new Point3d(
							count[j + 1], -1.0 * boundingBox.maxZ, 0.0), new Point3d(
							count[j + 1], -1.0 * boundingBox.minZ, 0.0));
					// Each slicer clips the full edge list to its own triangle.
					lower.setLines(lines);
					lower.clipLines();
					if (lower.getLines().size() > 0)
						tList.add(lower);
					// The second triangle shares the diagonal from (count[j], -maxZ) to (count[j +
					// 1], -minZ) with the first, so the two together tile the strip rectangle.
					TriangleSlicer upper = new TriangleSlicer(new Point3d(count[j],
							-1.0 * boundingBox.minZ, 0.0), new Point3d(
							count[j], -1.0 * boundingBox.maxZ, 0.0), new Point3d(
							count[j + 1], -1.0 * boundingBox.minZ, 0.0));
					upper.setLines(lines);
					upper.clipLines();
					if (upper.getLines().size() > 0)
						tList.add(upper);
					if (tList.size() > 0) {
						Vector joined = null;
						if (tList.size() > 0)
							joined = GeometryUtil.splitTriangles(tList, new int[1]);
						if (joined != null && joined.size() > 0) {
							Point3d[] result2 = new Point3d[joined.size()];
							for (int i = 0; i < result2.length; i++)
								result2[i] = (Point3d) joined.get(i);
							// filterTriangles drops triangles outside the area's rings and keeps
							// the flat triplet layout; the loop below then turns any clockwise
							// triangle by swapping its first and third vertex.
							Point3d[] tetra = TriangleMesh.filterTriangles(result2, outer, true);
							// make every triangle counter-clockwise
							for (int i = 0; i < tetra.length; i += 3)
								if (!GeometryUtil.isCounterClockwise(tetra[i], tetra[i + 1], tetra[i + 2])) {
									Point3d vertex = tetra[i];
									tetra[i] = tetra[i + 2];
									tetra[i + 2] = vertex;
								}
							// placeSamples maps each vertex to map coordinates and elevation;
							// vertices beyond the profile remain null in the result.
							Segment[] xlines = placeSamples(tetra);
							if (xlines != null)
								leaves.add(xlines);
						}
					}
				}
				// After all strips, the per-strip arrays are returned as they are, one Segment[]
				// per strip that produced triangles.
				if (leaves.size() > 0) {
					MainApp.extractingLines = false;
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
					MainApp.extractingLines = false;
				}
			}
		}
		// Reached when the area is empty, the profile has fewer than two vertices, or no strip
		// produced lines.
		MainApp.extractingLines = false;
		return null;
	}

	/** Intersects the given area with the rectangle of every profile strip.
	 * @param area clip area
	 * @return vector of the non-empty Area pieces, one per strip at most */
	private Vector clipStripsToArea(Area area) {
		// For example, cumulative lengths 0, 100 and 250 give two rectangles, 0 to 100 and 100 to
		// 250, each spanning -maxZ to -minZ in the section frame.
		Vector secList = new Vector();
		if (area != null && holes.size() > 1) {
			// A one-slot holder; toArea builds a fresh Area each pass, so the stored pieces are
			// distinct objects.
			Area[] areas = new Area[1];
			float[] count = getCumulativeLengths();
			for (int i = 0; i < count.length - 1; i++) {
				Vector rect = new Vector();
				rect.add(new Point3d(count[i], -1.0 * boundingBox.maxZ, 0.0));
				rect.add(new Point3d(count[i + 1], -1.0 * boundingBox.maxZ, 0.0));
				rect.add(new Point3d(count[i + 1], -1.0 * boundingBox.minZ, 0.0));
				rect.add(new Point3d(count[i], -1.0 * boundingBox.minZ, 0.0));
				rect.add(new Point3d(count[i], -1.0 * boundingBox.maxZ, 0.0));
				Vector areas2 = new Vector();
				areas2.add(rect);
				areas[0] = GeometryUtil.toArea(areas2);
				areas[0].intersect(area);
				// Strips the area does not reach add nothing, so the result may be shorter than
				// the strip count.
				if (!areas[0].isEmpty())
					secList.add(areas[0]);
			}
			return secList;
		}
		return secList;
	}

	/**
	 * Rebuilds the 3D triangle caches as pairs of key then Segment[]: cachedShapes from the
	 * correlated areas and endSegments from the synthetic areas; with fewer than two vertices the
	 * old caches stay.
	 */
	private void rebuildSegments() {
		if (points.size() > 1) {
			cachedShapes = new Vector();
			// extras has key-then-Area pairs and areaVectors Area-then-key pairs, which
			// appendLabelPoints reads in those two orders.
			appendLabelPoints(extras, areaVectors, cachedShapes);
			endSegments = new Vector();
			appendLabelPoints(layerAreas, areaGroups, endSegments);
		}
	}

	/** Computes the intersections of this profile with every other profile whose bounds overlap
	 *  and stores them as section markers. */
	public void alignOverlapping(Vector sections) {
		// Reader editions keep whatever cross points were set earlier.
		if (MainApp.isReaderEdition)
			return;
		Vector pointList = getPoints();
		Vector alignments = new Vector();
		// With a single section there is nothing to compare, and crossPoints keeps its old vector.
		if (sections.size() > 1) {
			for (int i = 0; i < sections.size(); i++) {
				Layer section = (Layer) sections.get(i);
				if (section instanceof ProfileEditor) {
					ProfileEditor t9 = (ProfileEditor) section;
					if (t9 != this) {
						// bounds grown by one unit
						Rectangle2D.Float rect1 = new Rectangle2D.Float((float) this.boundingBox.minX - 1f, (float) this.boundingBox.minY - 1f,
								(float) (this.boundingBox.maxX - this.boundingBox.minX) + 1f,
								(float) (this.boundingBox.maxY - this.boundingBox.minY) + 1f);
						// Both boxes move their origin down one unit and grow one unit in size, so
						// each reaches one unit below its minima while its maximum edges stay in
						// place.
						BoundingBox otherBounds = t9.boundingBox;
						if (new Rectangle2D.Float((float) otherBounds.minX - 1f, (float) otherBounds.minY - 1f,
								(float) (otherBounds.maxX - otherBounds.minX) + 1f,
								(float) (otherBounds.maxY - otherBounds.minY) + 1f).intersects(rect1)) {
							// The other profile crosses its own lines with this profile's trace;
							// each node's Crossing distance is measured along this trace, which
							// paint uses as the marker x.
							t9.computeIntersections(pointList, alignments);
						}
					}
				}
			}
			// The whole vector is replaced, so markers from profiles that no longer overlap
			// disappear.
			setCrossPoints(alignments);
			return;
		}
	}

	/** Computes the distance from a point to the profile vertex with the given index.
	 * @param point point to measure distance from
	 * @param index index of the profile vertex
	 * @return distance between the point and the vertex */
	private double distanceToPoint(Point2D.Double point, int index) {
		// Straight-line map distance, used by splitByRegion for the offset of a border crossing
		// from the segment's start vertex.
		Point2D.Double pp = (Point2D.Double) points.get(index);
		return Math.sqrt((pp.x - point.x) * (pp.x - point.x) + (pp.y - point.y) * (pp.y - point.y));
	}

	/**
	 * Area built by buildClipArea from clipPolygons, closed toward valueRange.max; rebuildFor and
	 * the area collectors start from a clone of it.
	 */
	private Area clipArea = null;

	/**
	 * Section lines of the active TIN or height grid from the last rebuildLayers that found one;
	 * intersectYAt and clipArea read them.
	 */
	private Vector clipPolygons = null;

	/**
	 * The active surface layer that produced clipPolygons; paint samples it for log tops when
	 * connectLogsToDgm is set.
	 */
	private Layer coloringLayer=null;

	/**
	 * Per layer in project order, the sectioned polylines; rebuild replaces a unit's list with the
	 * pieces left after fault cutting.
	 */
	Vector layerUnitLists = new Vector();

	/**
	 * Source layer of each extraLines entry, at the same index.
	 */
	Vector layerRefs = new Vector();

	/**
	 * Builds shapefile belts: for every sectioned line group whose source layer is referenced by
	 * an active shapefile layer, a band of the shapefile's belt size is drawn under the line and
	 * cut into pieces where the shapefile's polygons cross the trace. The result is a flat list of
	 * triples, label, ShapefileLayer, Area, the layout paint and shapeAt expect.
	 */
	private Vector buildLabelAreas()  {
		Vector result = new Vector();
		Vector target = new Vector();
		Vector layers = MainApp.mainWindow.getShapefileLayers();
		if(layers.size() > 0) {
	
			// Without sectioned lines the result is empty.
			if(extraLines.size() > 0) {
			
				Vector copyList = new Vector();
				Vector lines = new Vector();
				Vector layerRefs2 = new Vector();
				// Works on copies of the lists so the loops below index a fixed snapshot.
				for(int i = 0; i < extraLines.size(); i++) {
					lines.add(extraLines.get(i));
				}
			
				for(int i = 0; i < this.layerRefs.size(); i++) {
					layerRefs2.add(this.layerRefs.get(i));
				}
			
				for(int i = 0; i < lines.size(); i++) {
					// A scratch point reused for every path coordinate.
					Point2D.Float p = new Point2D.Float();
				
					Vector ext = (Vector)lines.get(i);
					Vector candidates = new Vector();
				
				
					Layer fl = (Layer)layerRefs2.get(i);
					int count = 0;
					copyList.removeAllElements();
				
					// Collects the active shapefile layers that reference this line group's source
					// layer.
					for(int k = 0; k < layers.size(); k++) {
						ShapefileLayer sl = (ShapefileLayer)layers.get(k);
							
						if( sl.active == true && sl.isReferenceOf(fl) == true) {
		
							count++;
							copyList.add(sl);
						}
					}
				
					if(count > 0) {
						// Half height of the vertical strips used to cut the belt: 10000 section
						// units up and down.
						float Z = 10000;
						//Punkte sind umgekehrt
						
						float yOffset = 0;  
					
						// Running offsets: positive belt sizes stack on yOffsetPos and negative
						// ones on yOffsetNeg, so belts of the same sign do not overlap.
						float yOffsetPos = 0;
						float yOffsetNeg = 0;
					
						for(int k = 0; k < count; k++) {
							ShapefileLayer sl = (ShapefileLayer)copyList.get(k);
							// Each item of intersects starts with a label string followed by pairs
							// of ProfilePoint marking where a polygon enters and leaves the trace.
							Vector intersects = sl.intersectProfile(this.getPoints());
							this.boxHeight = sl.getBeltSize();
							if(this.boxHeight > 0) {
								yOffset = yOffsetPos;
							} else {
								yOffset = yOffsetNeg;
							}
							if(intersects.size() > 0) {
					
								EditablePath area = new EditablePath();
								// Each outline is traced along the line at its offset, back along
								// a copy shifted down by boxHeight, and closed; a point at w 20, z
								// 100 with offset 0 and belt 2 gives the edge from (20, -100) to
								// (20, -102).
								for(int m = 0; m < ext.size(); m++) {
									Vector outline = (Vector)ext.get(m);
									Point3d2i pp = (Point3d2i )outline.get(0);
									p.x = (float)pp.w;
									p.y = (float)-pp.z - yOffset;
									area.moveTo(p.x, p.y);
									for(int n = 1; n < outline.size(); n++) {
										pp = (Point3d2i )outline.get(n);
										p.x = (float)pp.w;
										p.y = (float)-pp.z  - yOffset;
										area.lineTo(p.x, p.y);
									}
								
									for(int n = outline.size() - 1; n >= 0 ; n--) {
										pp = (Point3d2i )outline.get(n);
										p.x = (float)pp.w;
										p.y = (float)-pp.z - this.boxHeight - yOffset;
										area.lineTo(p.x, p.y);
									}
								
						
									pp = (Point3d2i )outline.get(0);
									p.x = (float)pp.w;
									p.y = (float)-pp.z  - yOffset;
									area.lineTo(p.x, p.y);
								}
							
								Area polygonArea = new Area(area);
								for(int l = 0; l < intersects.size(); l++) {
								
									EditablePath unit = new EditablePath();
								
									Vector labels = (Vector)intersects.get(l);
									String title = (String)labels.get(0);
									// Each ProfilePoint pair becomes a rectangle from the entry to
									// the exit distance, spanning -Z to Z.
									for(int n = 1; n < labels.size()-1; n+=2) {
										ProfilePoint lp = (ProfilePoint)labels.get(n);
										ProfilePoint lp2 = (ProfilePoint)labels.get(n+1);
										unit.moveTo(lp.distance, Z);
										unit.lineTo(lp2.distance, Z);
										unit.lineTo(lp2.distance, -Z);
										unit.lineTo(lp.distance, -Z);;
										unit.lineTo(lp.distance, Z);
									}
									// Stored as label, shapefile layer, clipped belt piece.
									target.add(title.trim());
									target.add(sl);
									Area clip = new Area(unit);
									clip.intersect(polygonArea);
									target.add(clip);
								
								}
							} 
					
							// For example belt sizes 2 then 3 place the first belt at offset 0 and
							// the second at offset 2, right under the first.
							if(this.boxHeight > 0) {
								yOffsetPos += this.boxHeight;
							} else {
								yOffsetNeg += this.boxHeight;
							}
						}	
				
					}
				
				}
				result = target;
			
			} 
		}
		return result;
	}

	/**
	 * Sorts the user-drawn lines into pointCache by project unit: for each project layer name,
	 * each case-insensitive match in lineNames that the project knows as a unit is split with
	 * splitByGrid and added to a PolylineData entry.
	 */
	private void updateSeries() {
		if(TinModelBuilder.getProject() != null) {
			Vector v = TinModelBuilder.getProject().getLayerNames();
			for(int i = 0; i < v.size(); i++) {
				String itemName = (String)v.get(i);
				for(int j = 0; j < this.lineNames.size(); j++) {
					String s = (String)this.lineNames.get(j);
					if(s.compareToIgnoreCase(itemName) == 0) {
						String cachename = s;
						if(TinModelBuilder.getProject().containsUnit(s)== true) {
							// Lines of a unit of type 1 are filed under the upper unit's name and
							// go in as that entry's primary lines, while other units' lines go in
							// as secondary lines of their own entry.
							if(TinModelBuilder.getProject().getUnitType(s) == 1) { 
								cachename = TinModelBuilder.getProject().getUpperUnitName(s);
							}  
							PolylineData pData = (PolylineData)pointCache.get(cachename);
							// Entries are created on first use, keyed by cachename.
							if(pData == null) {
								pData = new PolylineData(this, cachename);
								pointCache.put(cachename, pData);
							}
						
							if(TinModelBuilder.getProject().getUnitType(itemName) == 1) {
								//das ist eine primäre Zeile
								pData.addPrimary( splitByGrid((Vector)lines.get(j)));
							} else {
								pData.addSecondary(splitByGrid ((Vector)lines.get(j)));
							}
						}
					}
				}
			
			}
		}
	}

	/**
	 * Sections every relevant layer along the given trace vertices and rebuilds the per-build
	 * lists: extraLines with layerRefs, the fault lines with their filters and extremes,
	 * layerUnitLists with entries in project order, areaMap, valueRange, the bounds and clipArea.
	 * Returns at once when points is null.
	 */
	private  void rebuildLayers(Vector points) {
		if(points == null) return;
		
		// All per-build lists are emptied or replaced first so stale entries from an earlier trace
		// cannot leak in.
		extraLines.removeAllElements();
		layerRefs.removeAllElements();
		layerUnitLists.removeAllElements();
		leftLines.removeAllElements();
		entries.removeAllElements();
		
		extraSamples = new Vector();
		lineFilters = new Vector();
		lineCoords = new Vector();
		endExtremes = new Vector();
		
		this.items.removeAllElements();
		this.pendingItems.removeAllElements();
		
		areaMap  = new Hashtable();
		
		Vector lineList = null;

		// -1 means no grid cell size is known; only a height grid as active layer sets it below.
		offset = -1;
		
		// The active layer supplies the surface line stored in clipPolygons.
		if( MainApp.getActiveLayer() != null) {
			if(MainApp.getActiveLayer() instanceof TinViewObject) {
				Vector v = new Vector();
				v.add(points);
				TriangleMesh con = ((TinViewObject)MainApp.getActiveLayer()).getTin();
				if(con != null) {
					// Fast mode asks the TIN for polygons; otherwise the triangle vertices are
					// sectioned along the trace.
					if(this.fastMode == true) {
						lineList = con.buildPolygons(v, null);
					} else {
						lineList = TriangleMesh.sectionAlongPolyline(con.getTriangleVertices(), points, con.getBounds());
					}
				}
					
			}
			if(MainApp.getActiveLayer() instanceof HeightGridLayer) {
				Vector v = new Vector();
				v.add(points);
				ElevationGrid grid = ((HeightGridLayer)MainApp.getActiveLayer()).getData().getSource();
				lineList = grid.drapePolylines(v, null);
				// The grid's cell size later scales the line extension in buildClipArea.
				offset = grid.getCellSize();
			}
		} 
		
		// When the active layer yields nothing, coloringLayer and clipPolygons keep their values
		// from an earlier build.
		if(lineList != null) {
			coloringLayer = MainApp.getActiveLayer();
			clipPolygons = lineList;
			
		}
		curveSources.removeAllElements();
		
		if(MainApp.getLayers()!= null) {
		
			for(int i = 0; i < MainApp.getLayers().size(); i++) {
				//zunächst alle Schichtenlinien, Gitter, Konturen und Störungen
				Layer layer = null;
				
				// Only unit, height-grid, TIN and fault layers are sectioned; any other layer
				// leaves layer null and is skipped.
				if(MainApp.getLayers().get(i) instanceof GeologicalUnit) {
					layer = (GeologicalUnit)MainApp.getLayers().get(i);
				} else if(MainApp.getLayers().get(i) instanceof HeightGridLayer) {
					layer = (HeightGridLayer)MainApp.getLayers().get(i);
				}  else if(MainApp.getLayers().get(i) instanceof TinViewObject) {
					layer = (TinViewObject)MainApp.getLayers().get(i);
				}  else if(MainApp.getLayers().get(i) instanceof Fault) {
					layer = (Fault)MainApp.getLayers().get(i);
					TriangleMesh faultTin = ((Fault)MainApp.getLayers().get(i)).getClippedOrFaultTin();
					// Every fault's TIN is recorded, even a null one.
					curveSources.add(faultTin);
				} 					
				
				if(layer != null) {
					Vector v = new Vector();
					v.add(points);
					if(layer instanceof TinViewObject) {
						if(((TinViewObject)layer).getTin() != null) {
							// In fast mode the result is stored even when empty; in the other path
							// only non-empty sections are stored. Either way extraLines and
							// layerRefs grow together.
							if(this.fastMode == true) {
								lineList = ((TinViewObject)layer).getTin().buildPolygons(v, null);
								extraLines.add(lineList);
								layerRefs.add(layer);
							} else {
								Vector contour = TriangleMesh.sectionAlongPolyline(((TinViewObject)layer).getTin().getTriangleVertices(), points, ((TinViewObject)layer).getTin().getBounds());
								if(contour != null && contour.size() > 0) {
									extraLines.add(contour);
									layerRefs.add(layer);
								}
								
							}
						}
					}
					if(layer instanceof GeologicalUnit) {
						GeologicalUnit gu = (GeologicalUnit)layer;
						// Units the project does not know are only drawn: their section goes into
						// extraLines with no PolylineData.
						if(  TinModelBuilder.getProject().containsUnit(layer.getName()) == false) {
							TriangleMesh faces = ((GeologicalUnit)layer).getBaseTriangulation();
							if(faces != null && this.fastMode == false) {
								lineList = TriangleMesh.sectionAlongPolyline(faces.getTriangleVertices(), points, faces.getBounds());
								if(lineList != null && lineList.size() > 0) {
									extraLines.add(lineList);
									layerRefs.add(layer);
								}
								
							} else {
								// Without a base triangulation, or in fast mode, the unit collects
								// its own lines.
								lineList = gu.collectLines(v, null, true);
								extraLines.add(lineList);
								layerRefs.add(layer);
							
								
							}
							
						} else {
							// Project units get a PolylineData in areaMap whose primary lines come
							// from the base and secondary lines from the top surface.
							TriangleMesh faces = ((GeologicalUnit)layer).getBaseTriangulation();
								
							PolylineData pData = (PolylineData)areaMap.get(gu.getName());
							 
							if(pData == null) {
								pData = new PolylineData(this, gu.getName());
								pData.setSource(gu);
								areaMap.put(gu.getName(), pData);
										
							}
							
							
							if(faces != null   &&  this.fastMode == false){
								Vector subLines = TriangleMesh.sectionAlongPolyline(faces.getTriangleVertices(), points, faces.getBounds());
								if(subLines != null && subLines.size() > 0) {
									pData.setPrimary(subLines);
									extraLines.add(subLines);
									layerRefs.add( (Layer)gu);
								
								} 
							} else {
									lineList = gu.collectLines(v, null, true);
									pData.setPrimary(lineList);
									extraLines.add(lineList);
									layerRefs.add( (Layer)gu);
								
							}
						
							
							// The top surface comes from the top triangulation or, when there is
							// none, from the top grid.
							faces = gu.getTopTriangulation();
							ElevationGrid grid = gu.getTopInterpolator(); //obere Oberfläche aus dem Gitter
							if(faces != null   && this.fastMode == false){
								Vector subLines = TriangleMesh.sectionAlongPolyline(faces.getTriangleVertices(), points, faces.getBounds());
								if(subLines != null && subLines.size() > 0) {
									pData.setSecondary(subLines);
									extraLines.add(subLines);
									layerRefs.add(gu);
								}
							} else {
									// When a top triangulation exists but fast mode is on, lines
									// come from collectLines. Without a top triangulation they
									// come from the top grid; a unit with neither has no top line.
									if(faces != null) {
										lineList = gu.collectLines(v, null, false);
									} else if(grid != null) {
										lineList = grid.drapePolylines(v, null);
									}
									
									if(faces != null || grid != null) {
										pData.setSecondary(lineList);
										extraLines.add(lineList);
										layerRefs.add(gu);
									}
								
							}
							
						}
					}
					
					if(layer instanceof HeightGridLayer) {
						lineList = ((HeightGridLayer)layer).getData().getSource().drapePolylines(v, null);
						extraLines.add(lineList);
						layerRefs.add(layer);
					
					}
					if(layer instanceof Fault) {
						// Fault sections serve twice: once as drawn lines in extraLines and once
						// as cut lines in extraSamples.
						TriangleMesh faces = ((Fault)layer).getClippedOrFaultTin();
						if(faces != null) {
							
							if(this.fastMode == true) {
								lineList = faces.buildPolygons(v, null);
								extraLines.add(lineList);
								layerRefs.add(layer);
							} else {
								Vector llist = TriangleMesh.sectionAlongPolyline(faces.getTriangleVertices(), points, faces.getBounds());
								if(llist != null && llist.size() > 0) {
									extraLines.add( llist);
									layerRefs.add(layer);
								}
							}
							// The fault TIN is sectioned a second time for the cut lines.
							faces = ((Fault)layer).getClippedOrFaultTin();
							Vector cList = null;
							
							if(this.fastMode== true) {
								cList = faces.buildPolygons(v, null);
							} else {
								cList = TriangleMesh.sectionAlongPolyline(faces.getTriangleVertices(), points, faces.getBounds());
								
							}
							if(cList != null) {
							 
								for(int j = 0; j < cList.size(); j++) {
									Vector line = (Vector)cList.get(j);
								 
								 	//umdrehen, wenn die Linie von oben nach unten läuft
									Point3d2i p = (Point3d2i)line.get(0);
									Point3d2i p2 = (Point3d2i)line.get(line.size() - 1);
									// Each cut line is turned so it runs from its lower to its
									// higher z.
									if(p.z > p2.z) {						
										GeometryUtil.reversePoints(line);
									}
									extraSamples.add(line);
									// Sentinels for the highest crossing (y starts at -1E33) and
									// the lowest crossing (y starts at 1E33) that rebuild updates
									// while cutting.
									lineCoords.add(new Point3d(1E33, -1E33, 0.0));
									endExtremes.add(new Point3d(1E33, 1E33, 0.0));
									lineFilters.add(layer);
								}
							}
						}
					}
				}
			}
		}
	 
		 //die Ebenen in der Reihenfolge des Projekts hinzufügen
	 	if(TinModelBuilder.getProject() != null) {
		 	// For each project layer name, every matching source in layerRefs whose section is
		 	// non-empty is appended; layerUnitLists and entries stay aligned with each other but
		 	// not with extraLines.
		 	Vector v = TinModelBuilder.getProject().getLayerNames();
		 	
		 	for(int i = 0; i < v.size(); i++) {
		 		String name = (String)v.get(i);
		 		for(int j = 0; j < layerRefs.size(); j++) {
		 			Layer layer = (Layer)layerRefs.get(j);
		 			if(layer != null && layer.getName().compareToIgnoreCase(name) == 0) {
		 				Vector llist =(Vector)extraLines.get(j);
		 				if(llist.size() > 0) {
		 					layerUnitLists.add(llist);
		 					entries.add(layer);
		 				} 
		 			}
		 		}
		 	}
	 	}
	 	
		
		if(extraLines.size() > 0) {
			for(int i = 0; i < extraLines.size(); i++) {
				Vector layer = (Vector)extraLines.get(i);
				for(int j = 0; j < layer.size(); j++) {
					Vector line = (Vector)layer.get(j);
					for(int k = 0; k < line.size(); k++) {
						Point3d2i p = (Point3d2i)line.get(k);
						// Values from 1E32 up mark missing data and are ignored. The range is only
						// widened and is not reset here, so it keeps values from earlier builds.
						if(p.z < 1E32) {
							 
							if(p.z > valueRange.max) {
								valueRange.max = (float) p.z;
							}
							 
							if(p.z < valueRange.min) {
								valueRange.min = (float) p.z;
							}
						}
					}
				}
			}
		}
		// updateBounds folds the new extraLines and extraSamples into bounds and boundingBox.
		updateBounds();
		
		if(this.clipPolygons != null) {
			// The surface lines become clipArea, closed at valueRange.max + 10; revert is false
			// and upper is null, so no fault stretching applies.
			this.clipArea = buildClipArea(clipPolygons, null, null, false);
		}
	
	}

	/**
	 * Turns areas into 3D triangle lists: each area is run through extractLines, and every
	 * resulting Segment[] is appended to target after its key, a name String or the
	 * GeologicalUnit. polygons holds key-then-Area pairs; ebenen holds Area-then-key pairs and may
	 * have null areas, which are skipped.
	 */
	private void appendLabelPoints(Vector polygons, Vector ebenen, Vector target) {
		Area clip = null;
		// A null first list stops the method before ebenen is read.
		if(polygons == null) return;
		
		
		if(polygons.size() > 0) {
			for(int j = 0; j < polygons.size(); j+=2) {
				String unitName = "";
				Layer gu = null;
				
				if(polygons.get(j) instanceof String) {
					unitName =(String)polygons.get(j);
				} else {
					// A key that is not a String must be a GeologicalUnit.
					gu = (GeologicalUnit)polygons.get(j);
					unitName = gu.getName();
				}
				
				Area area2 =  (Area)polygons.get(j+1);
				Vector linien = this.extractLines(area2);
				if(linien != null) {
					for(int m = 0; m < linien.size(); m++) {
						if(gu == null) {
							 
							target.add(unitName);
						} else {
							 
							target.add(gu);
						}
						target.add (linien.get(m));
					}
				}
			}
		}
			
					  
		if(ebenen.size() > 0) {
			for(int j = 0; j < ebenen.size(); j+=2) {
				String unitName = "";
				Layer gu = null;
			
				Area area = null;
		
				if(ebenen.get(j) == null) {
				} else {
					area = (Area)ebenen.get(j);
				
					if(ebenen.get(j+1) instanceof String) {
					 unitName =(String)ebenen.get(j+1);
					} else {
						gu = (GeologicalUnit)ebenen.get(j+1);
						unitName = gu.getName();
					}
					
					Vector linien = extractLines(area);
					if(linien != null) {
						for(int m = 0; m < linien.size(); m++) {
							if(gu == null) {
								target.add(unitName);
							} else {
								target.add(gu);
							}
							target.add (linien.get(m));
						}
					}
				}
			}
		}
	}

	/**
	 * Converts an area in section coordinates into an EdgeGroupSource whose points are moved to
	 * map x, y and elevation z through placeSamples; returns null for an empty outline.
	 */
	private EdgeGroupSource triangulateArea(Area area) {
		EdgeGroupSource group = GeometryUtil.edgeGroupSource(GeometryUtil.toPoints(area), area);
	 
		PointHolder[] pointHolders = group.getPointHolders();
		if(pointHolders.length == 0) {
			System.out.println("empty polygon");
			return null;
		}
		Point3d[] samples = new Point3d[pointHolders.length];
				 
		for(int i = 0; i < samples.length; i++) {
			samples[i] = new Point3d(pointHolders[i].x, pointHolders[i].y, 0);
		}
		
		// placeSamples keeps input order, so triangles[i] belongs to pointHolders[i].
		Segment[] triangles = placeSamples(samples);
		
		for(int i = 0; i < pointHolders.length; i++) {
			pointHolders[i].x = triangles[i].x;
			pointHolders[i].y = triangles[i].y;
			pointHolders[i].z = triangles[i].z;
		}
		return group;
	}

	@Override
	public void settingsDialog() {
		// The dialog is reused across calls and gets the current settings object each time.
		if(dataSource == null) {
			dataSource = new DrillTool();
		}
		dataSource.setSettings(settings);
		dataSource.setLocationRelativeTo(MainApp.mainWindow);
		dataSource.setOwner(this);
		dataSource.showDialog();
		// Only a confirmed dialog that returns settings applies them, then the section is rebuilt.
		if(dataSource.getResult() == "OK") {
			if(dataSource.getSettings() != null) {
				settings = dataSource.getSettings();
				applySettings();
				rebuild();
		
			}
		}
	}

	/**
	 * Makes a deep copy with new lists holding new Point2D.Float objects, so edits to the copy
	 * leave lines unchanged.
	 */
	public Vector copyPointLists() {
		Vector result = new Vector();
		if(lines.size() > 0) {
			for(int i = 0; i < lines.size(); i++) {
				Vector lst = (Vector)lines.get(i);
				Vector lst2 = new Vector();
				for(int j = 0; j < lst.size(); j++) {
					Point2D.Float p = (Point2D.Float)lst.get(j);
					lst2.add(new Point2D.Float(p.x, p.y));
				}
				result.add(lst2);
			}
		}
		return result;
	}

	/**
	 * The names are Strings, so a list copy is enough for undo snapshots.
	 */
	public Vector copyLineNames() {
		Vector result = new Vector();
		if(lineNames.size() > 0) {
			for(int i = 0; i < lineNames.size(); i++) {
				result.add(lineNames.get(i));
			}
		}
		return result;
	}

	/**
	 * Fresh Point2D.Double objects, so later vertex moves do not alter an undo snapshot.
	 */
	public Vector copyDataPoints() {
		Vector result = new Vector();
		if(points.size() > 0) {
			for(int i = 0; i < points.size(); i++) {
				Point2D.Double p = (Point2D.Double)points.get(i);
				result.add(new Point2D.Double(p.x, p.y));
			}
		}
		return result;
	}

	/**
	 * Copies the list only, so the QuabebexProfile objects are shared.
	 */
	public Vector getControlPoints() {
		Vector result = new Vector();
		if(holes.size() > 0) {
			for(int i = 0; i < holes.size(); i++) {
				result.add( (QuabebexProfile)holes.get(i));
			}
		}
		return result;
	}

	/**
	 * Changing the caption reruns rebuildFor at once, recomputing the unit top markers.
	 */
	public void setCaption(String text) {
		caption = text;
		rebuildFor(caption);
	}

	/**
	 * Pulls a neighbour's line into line at a crossing: nd is a crossing node whose style is the
	 * neighbour profile and whose children are the neighbour's line, in the neighbour's distance
	 * frame. This profile's lines are crossed with the neighbour's trace and only nodes named like
	 * nd are kept.
	 */
	public void alignToNeighbor(SceneNode nd) {
		Vector cps = new Vector();
		ProfileEditor neighborEditor = (ProfileEditor)nd.getStyle();
		 computeIntersections( neighborEditor.getPoints(),cps);
		 
		String myName = nd.getName();
		// Removing while iterating needs the index step back.
		for(int i = 0; i < cps.size(); i++) {
			SceneNode node2 = (SceneNode)cps.get(i);
			String otherName = node2.getName();
			if(otherName.compareToIgnoreCase(myName) != 0) {
				cps.removeElementAt(i);
				i--;
			}
		}
		
		if(cps.size() > 0) {
			SceneNode myNode = nd;
			SceneNode intNode = (SceneNode)cps.get(0);
			
			// Elevations within 1E-6 are treated as already matching.
			if(Math.abs(intNode.getGroup().z -myNode.getGroup().z) > 1E-6) {

				System.out.println("==============================================================================================");
				System.out.println(intNode.getStyle().getName() + "  " + " " + intNode.getGroup().x + "," + intNode.getGroup().y + ", delta " + (intNode.getGroup().z -myNode.getGroup().z));
				
				Vector points = myNode.getChildren();
				// Distance of the crossing along the neighbour's trace, the same frame as the x
				// values of nd's children.
				double dist = intNode.getGroup().distance;
				
				for(int k = 0; k < points.size()-1; k++) {
					Point2D.Float p0 = (Point2D.Float)points.get(k);
					Point2D.Float p1 = (Point2D.Float)points.get(k+1);
					// An existing vertex within 1E-4 of the crossing distance takes nd's own
					// crossing elevation; between two vertices a new one is inserted at the
					// crossing distance with intNode's elevation.
					if(Math.abs(dist - p0.x) < 9.999999999999999E-5) {
						p0.y = (float)myNode.getGroup().z;
						((ProfileEditor)intNode.getStyle()).pushUndo(MainApp.localize("Linie anpassen"), -1);
						((ProfileEditor)intNode.getStyle()).refreshFromWindow();
						break;
					} else if(Math.abs(dist - p1.x) < 9.999999999999999E-5) {
						p1.y = (float)myNode.getGroup().z;
						((ProfileEditor)intNode.getStyle()).refreshFromWindow();
						((ProfileEditor)intNode.getStyle()).pushUndo(MainApp.localize("Linie anpassen"), -1);
						
						break;
					} else if( (dist > p0.x && dist < p1.x) || (dist < p0.x && dist > p1.x)) {
						//zwischendrin
						points.insertElementAt(new Point2D.Float((float)dist, (float)intNode.getGroup().z), k+1);
						((ProfileEditor)intNode.getStyle()).pushUndo(MainApp.localize("Linie anpassen"), -1);
						((ProfileEditor)intNode.getStyle()).refreshFromWindow();
					 
						break;
					}
				}
				// The neighbour recomputes its cross markers from the current sections.
				neighborEditor.refreshFromWindow();
			} 
			
		}
	}

private	DrillTool drillAnalyzer;

/**
 * Cross-check markers filled by crossCheck and drawn by draw; getInfoText activates the one near
 * the cursor.
 */
private  Vector	 annotations=new Vector();

/**
 * Aligns every other overlapping profile's line named sectionName to this profile's elevation
 * where the two cross, moving or inserting one vertex in the first matching line per profile and
 * rebuilding that profile.
 */
public void correctToSection(String sectionName)
   {
   if(MainApp.getLayers().size()>1)
      {
      Vector	sa=getPoints();
      Vector foundSegments=new Vector();
      Vector watchSegments=new Vector();
      System.out.println("Correction of "+sectionName+" by cross section "+getName());
      // This profile is rebuilt before the corrections and again at the end.
      rebuild();
      for(int i=0;i<MainApp.getLayers().size();i++)
         {
         Layer layer=(Layer)MainApp.getLayers().get(i);
         foundSegments.removeAllElements();
         watchSegments.removeAllElements();
         if(layer instanceof ProfileEditor)
            {
            ProfileEditor	ep=(ProfileEditor)layer;
            if(ep!=this)
               {
               int nr;
               // Map extents of both profiles; profiles whose boxes do not touch are skipped.
               Rectangle2D.Float	rcc=new Rectangle2D.Float((float)boundingBox.minX,(float)boundingBox.minY,(float)(boundingBox.maxX-boundingBox.minX),(float)(boundingBox.maxY-boundingBox.minY));
               Rectangle2D.Float	rps=new Rectangle2D.Float((float)ep.boundingBox.minX,(float)ep.boundingBox.minY,(float)(ep.boundingBox.maxX-ep.boundingBox.minX),(float)(ep.boundingBox.maxY-ep.boundingBox.minY));
               if(rps.intersects(rcc))
                  {
                  // watchSegments holds the other profile's lines crossed with this trace, with
                  // that profile's lines as children; foundSegments holds this profile's lines
                  // crossed with the other trace, whose Crossing distance lies in the other
                  // profile's frame.
                  ep.computeIntersections(sa,watchSegments);
                  computeIntersections(ep.getPoints(),foundSegments);
                  for(nr=0;nr<watchSegments.size();nr++)
                     {
                     SceneNode ns=(SceneNode)watchSegments.get(nr);
                     if(ns.getName().compareToIgnoreCase(sectionName)!=0)
                        {
                        watchSegments.removeElementAt(nr);
                        nr--;
                        }
                     }
                  for(nr=0;nr<foundSegments.size();nr++)
                     {
                     SceneNode ns=(SceneNode)foundSegments.get(nr);
                     if(ns.getName().compareToIgnoreCase(sectionName)!=0)
                        {
                        foundSegments.removeElementAt(nr);
                        nr--;
                        }
                     }
                  }
               // Only the first surviving node of each list is used.
               if(watchSegments.size()>0 && foundSegments.size()>0)
                  {
                  SceneNode ns=(SceneNode)foundSegments.get(0);
                  SceneNode ws=(SceneNode)watchSegments.get(0);
                  // Differences up to 1E-4 are left alone.
                  if(Math.abs(ws.getGroup().z-ns.getGroup().z)>9.999999999999999e-05)
                     {
                     System.out.println("==============================================================================================");
                     System.out.println(ws.getStyle().getName()+"  "+" "+ws.getGroup().x+","+ws.getGroup().y+", delta "+ (ws.getGroup().z-ns.getGroup().z));
                        Vector polyPoints=ws.getChildren();
                        for(int p=0;p<polyPoints.size()-1;p++)
                           {
                           Point2D.Float pp1=(Point2D.Float)polyPoints.get(p);
                           Point2D.Float pp2=(Point2D.Float)polyPoints.get(p+1);
                           // The other line gets a vertex at this profile's crossing distance
                           // along the other trace with this profile's elevation; an undo snapshot
                           // of the other profile is pushed before the change.
                           if(Math.abs(ns.getGroup().distance-pp1.x)<9.999999999999999e-05)
                              {
                              ((ProfileEditor)ws.getStyle()).pushUndo(MainApp.localize("Linie anpassen"),-1);
                              pp1.y=(float)ns.getGroup().z;
                              System.out.println("punkt korrigiert an "+p);
                              ((ProfileEditor)ws.getStyle()).rebuild();
                              break;
                              }
                           else if(Math.abs(ns.getGroup().distance-pp2.x)<9.999999999999999e-05)
                              {
                              ((ProfileEditor)ws.getStyle()).pushUndo(MainApp.localize("Linie anpassen"),-1);
                              pp2.y=(float)ns.getGroup().z;
                              System.out.println("punkt korrigiert an "+(p+1));
                              ((ProfileEditor)ws.getStyle()).rebuild();
                              break;
                              }
                           else if((ns.getGroup().distance>pp1.x && ns.getGroup().distance<pp2.x) ||
                                   (ns.getGroup().distance<pp1.x && ns.getGroup().distance>pp2.x))
                              {
                              ((ProfileEditor)ws.getStyle()).pushUndo(MainApp.localize("Linie anpassen"),-1);
                              // Between two vertices a new one is inserted; vertices at 40 and 60
                              // with a crossing at 52 get a vertex at x 52.
                              polyPoints.insertElementAt(new Point2D.Float((float)ns.getGroup().distance,(float)ns.getGroup().z), p+1);
                              System.out.println("punkt eingef\u00ef\u00bf\u00bdgt an "+(p+1));
                              ((ProfileEditor)ws.getStyle()).rebuild();
                              break;
                              }
                           }
                     }
                  }
               }
            }
         }
      rebuild();
      }
   }

   /**
    * Compares this profile with each other profile from index searchDepth on in the layer list and
    * adds one Annotation per profile with findings: units missing on either side (findMissing) and
    * elevation differences above maxDelta for units of the same name (findMismatchedElevations).
    */
   public void crossCheck(boolean findMissing,boolean findMismatchedElevations,float maxDelta,int searchDepth)
   {
   // Earlier results are discarded even when no profile is compared.
   annotations.removeAllElements();
   if(MainApp.getLayers().size()>1)
      {
      Vector	sa=getPoints();
      Vector foundSegments=new Vector();
      Vector watchSegments=new Vector();
      for(int i=searchDepth;i<MainApp.getLayers().size();i++)
         {
         Layer layer=(Layer)MainApp.getLayers().get(i);
         foundSegments.removeAllElements();
         watchSegments.removeAllElements();
         if(layer instanceof ProfileEditor)
            {
            ProfileEditor	ep=(ProfileEditor)layer;
            if(ep!=this)
               {
               Rectangle2D.Float	rcc=new Rectangle2D.Float((float)boundingBox.minX,(float)boundingBox.minY,(float)(boundingBox.maxX-boundingBox.minX),(float)(boundingBox.maxY-boundingBox.minY));
               Rectangle2D.Float	rps=new Rectangle2D.Float((float)ep.boundingBox.minX,(float)ep.boundingBox.minY,(float)(ep.boundingBox.maxX-ep.boundingBox.minX),(float)(ep.boundingBox.maxY-ep.boundingBox.minY));
               if(rps.intersects(rcc))
                  {
                  ep.computeIntersections(sa,watchSegments);
                  computeIntersections(ep.getPoints(),foundSegments);
                  }
               }
            // Both lists are cleared per layer, so this fires only for an overlapping profile with
            // at least one crossing.
            if(watchSegments.size()>0 || foundSegments.size()>0)
               {
               Annotation amark=null;
               Object cMsg=null;
               Point2D.Double pospt;
               // The marker sits at the first crossing found, preferring the other profile's
               // nodes.
               if(watchSegments.size()>0)
                  pospt=new Point2D.Double(((SceneNode)watchSegments.get(0)).getGroup().x,((SceneNode)watchSegments.get(0)).getGroup().y);
               else
                  pospt=new Point2D.Double(((SceneNode)foundSegments.get(0)).getGroup().x,((SceneNode)foundSegments.get(0)).getGroup().y);
               if(findMissing)
                  {
                  int runs=0;
                  // A node of the other profile with no same-named node here means the unit is
                  // missing in this profile.
                  for(int nr=0;nr<watchSegments.size();nr++)
                     {
                     int	cc=0;
                     SceneNode ns=(SceneNode)watchSegments.get(nr);
                     for(int fc=0;fc<foundSegments.size();fc++)
                        {
                        SceneNode fs=(SceneNode)foundSegments.get(fc);
                        if(ns.getName().compareToIgnoreCase(fs.getName())==0)
                           {
                           cc++;
                           }
                        }
                     if(cc<1)
                           {
                           if(amark==null)
                              {
                              amark=new Annotation((float)pospt.x,(float)pospt.y);
                              annotations.add(amark);
                              amark.setDescription("===============================================");
                              amark.setDescription("Cross-check "+getName()+"("+foundSegments.size()+") "+" -> "+
                                                   ep.getName()+"("+watchSegments.size()+")");
                              }
                           amark.setDescription("Schicht "+ns.getName()+" in "+getName()+" nicht vorhanden");
                           }
                     }
                  // And the reverse: a unit of this profile missing in the other one.
                  for(int nr=0;nr<foundSegments.size();nr++)
                     {
                     int	cc=0;
                     SceneNode ns=(SceneNode)foundSegments.get(nr);
                     for(int fc=0;fc<watchSegments.size();fc++)
                        {
                        SceneNode fs=(SceneNode)watchSegments.get(fc);
                        if(ns.getName().compareToIgnoreCase(fs.getName())==0)
                           {
                           cc++;
                           }
                        }
                     if(cc<1)
                           {
                           if(amark==null)
                              {
                              amark=new Annotation((float)pospt.x,(float)pospt.y);
                              annotations.add(amark);
                              amark.setDescription("===============================================");
                              amark.setDescription("Cross-check "+getName()+"("+foundSegments.size()+") "+" -> "+
                                                   ep.getName()+"("+watchSegments.size()+")");
                              }
                           amark.setDescription("Schicht "+ns.getName()+" in "+ep.getName()+" nicht vorhanden");
                           }
                     }
                  }
               if(findMismatchedElevations)
                  {
                  for(int nr=0;nr<foundSegments.size();nr++)
                     {
                     SceneNode ns=(SceneNode)foundSegments.get(nr);
                     for(int nc=0;nc<watchSegments.size();nc++)
                        {
                        SceneNode cs=(SceneNode)watchSegments.get(nc);
                        // For example with maxDelta 0.5, a unit at 100.0 here and 100.8 there is
                        // reported with 0.8.
                        if(ns.getName().compareToIgnoreCase(cs.getName())==0 && Math.abs((ns.getGroup().z-cs.getGroup().z))>maxDelta)
                           {
                           if(amark==null)
                              {
                              amark=new Annotation((float)pospt.x,(float)pospt.y);
                              annotations.add(amark);
                              amark.setDescription("===============================================");
                              amark.setDescription("Cross-check "+getName()+"("+foundSegments.size()+") "+" -> "+
                                                   ep.getName()+"("+watchSegments.size()+")");
                              }
                           amark.setDescription("elevation error :"+ns.getName()+" ->"+Math.abs(ns.getGroup().z-cs.getGroup().z));
                           }
                        }
                     }
                  }  
               } 
            }
         }
      }
   }

  /**
   * Joins lines of the same name whose end points lie within maxDistance in x, without comparing
   * y; lineName "all" joins every name. The shared end point of the absorbed line is dropped, the
   * absorbed line and its name are removed, and the ends are updated so later lines can attach to
   * the new ends.
   */
  public void connectLines(double maxDistance,String lineName)
    {
    if(lines.size()>0)
      {      
      // One undo snapshot covers the whole operation, even if nothing gets joined.
      pushUndo(MainApp.localize("Linien verbinden"),-1);
      for(int i=0;i<lines.size()-1;i++)
        {
        String compareName=(String)lineNames.get(i); 
        Vector v1=(Vector)lines.get(i);
        // Name matching here is case-sensitive.
        if(lineName.compareTo("all")==0 || lineName.compareTo(compareName)==0)
          {
          Point2D.Float p1F=(Point2D.Float)v1.get(0);
          Point2D.Float p2F=(Point2D.Float)v1.get(v1.size()-1);
          for(int i2=i+1;i2<lines.size();i2++)
            {
            if(compareName.compareTo((String)lineNames.get(i2))==0) 
              {
              Vector v2=(Vector)lines.get(i2);
              Point2D.Float p1S=(Point2D.Float)v2.get(0);
              Point2D.Float p2S=(Point2D.Float)v2.get(v2.size()-1); 
              // Start to start: the other line's points after its first are inserted one by one at
              // the front, so they end up reversed; v1 [(10,a),(20,b)] with v2 [(10.5,c),(0,d)]
              // becomes [(0,d),(10,a),(20,b)].
              if(Math.abs(p1F.x-p1S.x)<maxDistance) // vorn vorn
                {
                for(int i3=1;i3<v2.size();i3++)
                  {
                  v1.insertElementAt(v2.get(i3),0);
                  }
                // Removing the absorbed line keeps lines and lineNames aligned, and i2 steps back
                // so the next line is not skipped.
                lines.removeElementAt(i2);
                lineNames.removeElementAt(i2);
                i2--;
                p1F=(Point2D.Float)v1.get(0);
                System.out.println(compareName+"  connected");
                }
              else if(Math.abs(p1F.x-p2S.x)<maxDistance) //vorn hinten
                {
                // Start to end: inserting from the second-to-last point down to the first keeps
                // the other line's order in front of v1.
                for(int i3=v2.size()-2;i3>=0;i3--) 
                  {
                  v1.insertElementAt(v2.get(i3),0);
                  }
                lines.removeElementAt(i2);
                lineNames.removeElementAt(i2);
                i2--;
                p1F=(Point2D.Float)v1.get(0);
                System.out.println(compareName+"  connected");
                }
              else if(Math.abs(p2F.x-p2S.x)<maxDistance) // hinten hinten
                {
                // End to end: the other line is appended backwards without its last point.
                for(int i3=v2.size()-2;i3>=0;i3--) 
                  {
                  v1.add(v2.get(i3));
                  }
                lines.removeElementAt(i2);
                lineNames.removeElementAt(i2);
                i2--;
                p2F=(Point2D.Float)v1.get(v1.size()-1);
                System.out.println(compareName+"  connected");
                }
              else if(Math.abs(p2F.x-p1S.x)<maxDistance) //hinten vorn
                {
                // End to start: the other line is appended without its first point.
                for(int i3=1;i3<v2.size();i3++) 
                  {
                  v1.add(v2.get(i3));
                  }
                lines.removeElementAt(i2);
                lineNames.removeElementAt(i2);
                i2--;
                p2F=(Point2D.Float)v1.get(v1.size()-1);
                System.out.println(compareName+"  connected");
                }
              }
            }
          }
        }
      }
    }

/**
 * Merges profiles from the list whose end vertices meet one of this profile's ends within 0.001
 * map units: their vertices and holes are added without the shared vertex, and their lines are
 * shifted into this profile's distance frame and taken over as objects, not copied. Matched
 * profiles are removed from the list; returns whether any merged.
 */
public boolean attachSegments(Vector	profiles)
   {
   float	deltaError=(float)0.001;
   ProfileEditor ep;
   boolean	 connected=false;
   // The two ends are read once, so later matches compare against the ends as they were at the
   // start.
   Point2D.Double fp=(Point2D.Double)points.get(0);
   Point2D.Double lp=(Point2D.Double)points.get(points.size()-1);
   for(int nr=0;nr<profiles.size();nr++)
      {
      ep=(ProfileEditor)profiles.get(nr);
      Point2D.Double fe=ep.firstPoint();
      Point2D.Double le=ep.getLastPoint();
      if(Math.abs(lp.x-fe.x)<deltaError && Math.abs(lp.y-fe.y)<deltaError)
         {
         connected=true;
         // Our last end meets their first: their lines move right by our total length; for a
         // length of 300, their x 20 becomes 320.
         float xoffset=getLengthUpTo(points.size()-1);
         for(int i=1;i<ep.getPathPoints().size();i++)
            {
            points.add(ep.getPathPoints().get(i));
            holes.add(ep.getSegments().get(i));
            }
         Vector linesOffet=ep.getBoundaryLines();
         Vector namesOffet=ep.getLineNames();
         for(int i=0;i<linesOffet.size();i++)
            {
            Vector currLine=(Vector)linesOffet.get(i);
            for(int f=0;f<currLine.size();f++)
               {
               Point2D.Float currPoly=(Point2D.Float)currLine.get(f);
               currPoly.x+=xoffset;
               }
            lines.add(currLine);
            lineNames.add(namesOffet.get(i));
            }
         profiles.removeElementAt(nr);
         nr--;
         }
      else if(Math.abs(lp.x-le.x)<deltaError && Math.abs(lp.y-le.y)<deltaError)
         {
         connected=true;
         // Our last end meets their last: they are reversed first, which mirrors their line x
         // values, then appended as above.
         float adrs=getLengthUpTo(points.size()-1);
         ep.reverse();
         for(int i=1;i<ep.getPathPoints().size();i++)
            {
            points.add(ep.getPathPoints().get(i));
            holes.add(ep.getSegments().get(i));
            }
         Vector linesOffet=ep.getBoundaryLines();
         Vector namesOffet=ep.getLineNames();
         for(int i=0;i<linesOffet.size();i++)
            {
            Vector currLine=(Vector)linesOffet.get(i);
            for(int f=0;f<currLine.size();f++)
               {
               Point2D.Float currPoly=(Point2D.Float)currLine.get(f);
               currPoly.x+=adrs;
               }
            lines.add(currLine);
            lineNames.add(namesOffet.get(i));
            }
         profiles.removeElementAt(nr);
         nr--;
         }
      else if(Math.abs(fp.x-fe.x)<deltaError && Math.abs(fp.y-fe.y)<deltaError)
         {
         connected=true;
         float delta;
         // Our first end meets their first: delta is their total length; after reversing them,
         // their vertices except the shared one are prepended in order, our lines move right by
         // delta and theirs keep their frame from 0 to delta.
         delta=ep.getLengthUpTo(ep.points.size()-1);
         ep.reverse();
         for(int i=ep.getPathPoints().size()-2;i>=0;i--)
            {
            points.insertElementAt(ep.getPathPoints().get(i),0);
            holes.insertElementAt(ep.getSegments().get(i),0);
            }
         for(int off=0;off<lines.size();off++)
            {
            Vector namesOffet=(Vector)lines.get(off);
            for(int f=0;f<namesOffet.size();f++)
               {
               Point2D.Float pPoly=(Point2D.Float)namesOffet.get(f);
               pPoly.x+=delta;
               }
            }
         Vector linesOffet=ep.getBoundaryLines();
         Vector namesOffet=ep.getLineNames();
         for(int i=0;i<linesOffet.size();i++)
            {
            lines.add(linesOffet.get(i));
            lineNames.add(namesOffet.get(i));
            }
         profiles.removeElementAt(nr);
         nr--;
         }
      else if(Math.abs(fp.x-le.x)<deltaError && Math.abs(fp.y-le.y)<deltaError)
         {
         connected=true;
         float adrs;
         // Our first end meets their last: no reversal; their vertices except the last are
         // prepended and our lines move right by their length.
         adrs=ep.getLengthUpTo(ep.points.size()-1);
         for(int i=ep.getPathPoints().size()-2;i>=0;i--)
            {
            points.insertElementAt(ep.getPathPoints().get(i),0);
            holes.insertElementAt(ep.getSegments().get(i),0);
            }
         for(int off=0;off<lines.size();off++)
            {
            Vector namesOffset=(Vector)lines.get(off);
            for(int i=0;i<namesOffset.size();i++)
               {
               Point2D.Float edp1=(Point2D.Float)namesOffset.get(i);
               edp1.x+=adrs;
               }
            }
         Vector linesOffet=ep.getBoundaryLines();
         Vector namesOffet=ep.getLineNames();
         for(int i=0;i<linesOffet.size();i++)
            {
            lines.add(linesOffet.get(i));
            lineNames.add(namesOffet.get(i));
            }
         profiles.removeElementAt(nr);
         nr--;
         }
      }
   if(connected)
      {
      // Bounds and sections are recomputed once after all merges.
      updateBounds();
      rebuild();
      }
   return connected;
   }

    /**
     * Maps samples in section coordinates (x distance along the profile, y negated elevation) onto
     * the trace: each sample goes to the first segment whose distance range contains its x, with
     * 0.05 tolerance, and becomes Segment(map x, map y, elevation, distance). For vertices (0,0)
     * and (30,40), a sample at x 20, y -105 gives f 20 of 50, map point (12,16), elevation 105.
     * Unplaced samples stay null; an empty input returns null.
     */
    private Segment[] placeSamples(Point3d[]	ps)
       {
       Segment[] cacheHit=null;
       if(ps.length>0)
          {
          cacheHit=new Segment[ps.length];
          float	length[]=getCumulativeLengths();
          double begin=0.0;
          double end=0.0;
          
          for(int i=0;i<points.size()-1;i++)
             {
             double lineStart=length[i];
             double lineEnd=length[i+1];

             Point2D.Double ps1=(Point2D.Double)points.get(i);
             Point2D.Double ps2=(Point2D.Double)points.get(i+1);
             
             double start=ps1.x;
             double height1=ps1.y;
             double end1=ps2.x;
             double height2=ps2.y;

             double travel=end1-start;
             double slope=height2-height1;
             double vlen=lineEnd-lineStart;
             // Zero-length segments are skipped since f / vlen would divide by zero.
             if(vlen!=0.0)
                {
                for(int j=0;j<ps.length;j++)
                   {
                   // A sample already placed on an earlier segment keeps that placement, which
                   // decides the case at shared vertices.
                   if(cacheHit[j]==null)
                      {
                      if((ps[j].x>=lineStart ||
                          Math.abs(ps[j].x-lineStart)<0.049999999999999996) &&
                         (ps[j].x<=lineEnd ||
                          Math.abs(ps[j].x-lineEnd)<0.049999999999999996))
                         {
                         // interpolate the position linearly by the sample's station on this segment
                         double f=ps[j].x-lineStart;
                         cacheHit[j]=new Segment(start+travel*f/vlen,height1+slope*f/vlen,-1.0*ps[j].y,ps[j].x);
                         }
                      }
                   }
                }
             }
          }
       return cacheHit;
       }

    @Override
    public JPopupMenu getPopupMenu(Component owner) {
        // A new menu is built for each request.
        return createPopupMenu();
    }

    /**
     * Clip polylines that are extensions of polylines in the list structure
     * to the interval min to max and store them in the corresponding fields 
     * of the poly parameter. The clipped polylines will be shifted back to
     * the start value 0.0 of the x axis matching min.
     * @param poly    used to return the clipped polyline list
     * @param polyLabels  used to return curve labels
     * @param min     the lower bound of the clipping interval
     * @param max     the upper bound of the clipping interval
     * @param list    the list of polylines, which may be partly outside
     *                the clipping interval.
     * @param labels  polyline labels
     */
    private static void clipPolylines(Vector poly, Vector polyLabels, double min, double max, Vector list, Vector labels)
    {
        Vector eq = null;
        Vector eqLabels = null;
        
        int i,
            ii,
            j,
            r;
        int lineCnt;

        Point2D.Float        p,
                             q;
        Point2D.Float        ep = new Point2D.Float (0.0f, 0.0f),
                             eq1 = new Point2D.Float(0.0f, 0.0f);

        // Vertical clip lines at x = min and x = max, tall enough (plus and minus 1E6) to cross
        // any section line.
        ep.x = (float) min;
        ep.y = 1.0E6f;
        eq1.x = (float) min;
        eq1.y = -1.0E6f;
        
        Line2D.Float ll1 = new Line2D.Float(ep.x, ep.y, eq1.x, eq1.y);

        ep.x = (float) max;
        ep.y = 1.0E6f;
        eq1.x = (float) max;
        eq1.y = -1.0E6f;

        Line2D.Float ll2 = new Line2D.Float(ep, eq1);

        if (list.size() > 0)
        {
            for (r = 0; r < list.size(); ++r)
            {
                eq = (Vector) list.get(r);

                if (eq.size() > 1)
                {
                    int i1 = 0;
                    int i2 = eq.size();
                    boolean bb = true;
                    Point2D.Float p1 = (Point2D.Float) eq.get(0);
                    // The orientation check below uses the first two points only, and the reversal
                    // happens in place on the caller's line.
                    Point2D.Float p2 = (Point2D.Float) eq.get(1);

                    /*
                     * Ensure correct orientation
                     */
                    if (p1.x > p2.x)
                    {
                        /*
                         * Reverse order of vectors
                         */

                        GeometryUtil.reversePoints(eq);
                    }

                    Point2D.Float start = null;

                    for (i = 0; i < eq.size() - 1; ++i)
                    {
                        p = (Point2D.Float) eq.get(i);
                        q = (Point2D.Float) eq.get(i + 1);

                        Line2D.Float l = new Line2D.Float(p, q);

                        // First edge crossing the min line: the crossing starts the clipped line
                        // and i1 points to the next vertex.
                        if (l.intersectsLine(ll1))
                        {
                            i1 = i + 1;
                            start = GeometryUtil.intersectionPoint(l, ll1);

                            break;
                        }
                    }

                    Point2D.Float end = null;

                    for (j = 0; j < eq.size() - 1; ++j)
                    {
                        p = (Point2D.Float) eq.get(j);
                        q = (Point2D.Float) eq.get(j + 1);

                        Line2D.Float l = new Line2D.Float(p, q);

                        // First edge crossing the max line: the crossing ends the clipped line and
                        // i2 limits the vertices copied.
                        if (l.intersectsLine(ll2))
                        {
                            i2 = j + 1;
                            end = GeometryUtil.intersectionPoint(l, ll2);

                            break;
                        }
                    }

                    Vector clipped = new Vector();

                    if (start != null)
                    {
                        clipped.add(new Point2D.Float (start.x - (float) min, start.y));
                    }

                    // Vertices strictly between min and max are copied and everything is shifted
                    // so min becomes 0; with min 100, max 200 and a line through x 50, 150 and
                    // 250, the result is x 0, 50, 100 before the reversal below.
                    for (ii = i1; ii < i2; ++ii)
                    {
                        Point2D.Float nh = (Point2D.Float) eq.get(ii);

                        if (((nh.x > min) && (nh.x < max)) || ((nh.x < min) && (nh.x > max)))
                        {
                            clipped.add(new Point2D.Float (nh.x - (float) min, nh.y));
                        }
                    }

                    if (end != null)
                    {
                        clipped.add(new Point2D.Float(end.x - (float) min, end.y));
                    }

                    if (clipped.size() > 1)
                    {
                        // bb stays true, so each clipped line is reversed before it is stored.
                        if (bb)
                        {
                            GeometryUtil.reversePoints(clipped);
                        }

                        // Lines with fewer than two points after clipping are dropped together
                        // with their label.
                        poly.add(clipped);
                        polyLabels.add(new String ((String) labels.get(r)));
                    }
                }
            }
        }
    }

    /**
     * The correlation PLine menu item is wired to UpdateAction2.
     */
    private ActionListener createPLineAction()
    {
        return new UpdateAction2(this);
    }

    public void removeLast()
    {
        // At least three vertices are needed, so the profile keeps a segment after removal.
        if (points.size() > 2)
        {
            int last = points.size() - 1;
            String info = MainApp.localize("Letzte Bohrung / Position loeschen");

            pushUndo(info, -1);
            removeAt(last);
            rebuild();
        }
    }

    /**
     * Removes vertex pos, keeping lines before the previous vertex and after the next one; lines
     * over the two segments around pos are dropped. With five collinear vertices at 0, 100, 200,
     * 300 and 400, removing pos 2 keeps lines on 0 to 100 and on 300 to 400, the latter first
     * shifted to start at 0 and then moved to 300, the new distance of the old vertex 3.
     */
    public void removeAt(int pos)
    {
        if (points.size() > 2)
        {
            Vector poly1 = new Vector();
            Vector polyLabels1 = new Vector();
            Vector poly2 = new Vector();
            Vector polyLabels2 = new Vector();

            // A negative position changes nothing.
            if (pos > -1)
            {
                if ((pos > 0) && (pos < points.size() - 1))
                {
                    poly1.removeAllElements();
                    polyLabels1.removeAllElements();
                    poly2.removeAllElements();
                    polyLabels2.removeAllElements();
                    
                    // lines is passed as the polyline list and lineNames as the
                    // labels, so lineNames must hold Strings with the same index as
                    // lines.
                    clipPolylines(poly1, polyLabels1, 0.0, getLengthUpTo(pos - 1), lines, lineNames);
                    clipPolylines(poly2, polyLabels2, getLengthUpTo(pos + 1), getLengthUpTo(points.size() - 1), lines, lineNames);

                    points.removeElementAt(pos);
                    holes.removeElementAt(pos);
                    
                    // Measured after the removal, so it is the new distance of the vertex that
                    // followed pos.
                    float startPos = getLengthUpTo(pos);

                    /*
                     * Translate all set2 entries to their
                     * new position along the x axis.
                     */

                    if (poly2.size() > 0)
                    {
                        int i;

                        for (i = 0; i < poly2.size(); ++i)
                        {
                            Vector v1 = (Vector) poly2.get(i);
                            int m;

                            for (m = 0; m < v1.size(); ++m)
                            {
                                Point2D.Float ptm = (Point2D.Float) v1.get(m);

                                // These points were created by clipPolylines, so shifting them
                                // leaves the old lines entries untouched.
                                ptm.x += startPos;
                            }
                        }
                    }

                    // lines is cleared only after both clips, since clipPolylines reads it as
                    // its source.
                    lines.removeAllElements();
                    lineNames.removeAllElements();

                    /*
                     * Now recombine the two re-scaled polylines.
                     */

                    int i = 0;

                    for (i = 0; i < poly1.size(); ++i)
                    {
                        lines.add(poly1.get(i));
                    }

                    for (i = 0; i < poly2.size(); ++i)
                    {
                        lines.add(poly2.get(i));
                    }

                    for (i = 0; i < polyLabels1.size(); ++i)
                    {
                        lineNames.add(polyLabels1.get(i));
                    }

                    for (i = 0; i < polyLabels2.size(); ++i)
                    {
                        lineNames.add(polyLabels2.get(i));
                    }
                }
                else if (pos == 0)
                {
                    if (points.size() > 2)
                    {
                        poly2.removeAllElements();
                        polyLabels2.removeAllElements();
                        // Clipping from the second vertex already shifts the remaining lines to
                        // start at 0, the new position of that vertex.
                        clipPolylines(poly2, polyLabels2, getLengthUpTo(pos + 1), getLengthUpTo(points.size() - 1), lines, lineNames);
                        lines.removeAllElements();
                        lineNames.removeAllElements();

                        int i = 0;

                        for (i = 0; i < poly2.size(); ++i)
                        {
                            lines.add(poly2.get(i));
                        }

                        for (i = 0; i < polyLabels2.size(); ++i)
                        {
                            lineNames.add(polyLabels2.get(i));
                        }

                        points.removeElementAt(pos);
                        holes.removeElementAt(pos);
                    }
                    else
                    {
                        lines.removeAllElements();
                        lineNames.removeAllElements();
                        points.removeElementAt(pos);
                        holes.removeElementAt(pos);
                    }
                }
                else if ((pos == points.size() - 1) && (pos != 0))
                {
                    if (points.size() > 2)
                    {
                        poly2.removeAllElements();
                        polyLabels2.removeAllElements();
                        // Only lines up to the second-to-last vertex survive; their frame is
                        // unchanged since min is 0.
                        clipPolylines(poly2, polyLabels2, 0.0, getLengthUpTo(points.size() - 2), lines, lineNames);
                        points.removeElementAt(pos);
                        holes.removeElementAt(pos);
                        lines.removeAllElements();
                        lineNames.removeAllElements();

                        int i = 0;

                        for (i = 0; i < poly2.size(); ++i)
                        {
                            lines.add(poly2.get(i));
                        }

                        for (i = 0; i < polyLabels2.size(); ++i)
                        {
                            lineNames.add(polyLabels2.get(i));
                        }
                    }
                    else
                    {
                        lines.removeAllElements();
                        lineNames.removeAllElements();
                        points.removeElementAt(pos);
                        holes.removeElementAt(pos);
                    }
                }

                // setLines converts any Point2D.Double to Float and recomputes bounds; no rebuild
                // runs here.
                setLines(lines);
                MainApp.mainWindow.refreshView();
            }
        }
        else
        {
            JOptionPane.showMessageDialog(MainApp.mainWindow,
                                          MainApp.localize("Loeschen nicht erlaubt"),
                                          MainApp.localize("Position/Bohrung loeschen"),
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Draws the trace on the map view: world x, y become pixels as (x - anchor.x) / scale and
     * (anchor.y - y) / scale, so y grows downward; the name is drawn rotated along the first
     * segment, end symbols and borehole marks follow the global settings, and annotations get a
     * symbol.
     */
    @Override
    public void draw(Graphics g, Point2D.Double anchor1)
    {
        int i,
            j;

        double a,
               b,
               c,
               d,
               x0 = anchor1.x,
               y0 = anchor1.y,
               g1,
               g2,
               h1,
               h2,
               l;

        Graphics2D g2d = (Graphics2D) g;
        Vector meInts = new Vector();

        // Antialiasing follows the global 2D quality setting.
        if (MainApp.quality2D == 1)
        {
            g2d.
                setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);
        }
        else
        {
            g2d.
                setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_OFF);
        }

        if (points.size() > 1)
        {
            AffineTransform nuTransform = new AffineTransform(),
                            transform = g2d.getTransform();
            Point2D.Double p = (Point2D.Double) points.get(0);
            Point2D.Double q = (Point2D.Double) points.get(1);
            Font f1;

            f1 = MainApp.labelFont;
            
            a = p.x;
            b = p.y;

            c = q.x;
            d = q.y;
            g1 = (a - x0) / scale;
            g2 = (y0 - b) / scale;
            h1 = (c - x0) / scale;
            h2 = (y0 - d) / scale;
            l = Math.sqrt((g1 - h1) * (g1 - h1) + (g2 - h2) * (g2 - h2));

            if (l != 0.0)
            {
                // asin gives an angle between 0 and pi/2; the checks below move it into the right
                // quadrant from the signs of the screen deltas.
                double rot = Math.asin(Math.abs(h2 - g2) / l);

                if ((g1 > h1) && (g2 < h2))
                {
                    rot = Math.PI - rot;
                }

                if ((g1 > h1) && (g2 > h2))
                {
                    rot = Math.PI + rot;
                }

                if ((g1 < h1) && (g2 > h2))
                {
                    rot = 2 * Math.PI - rot;
                }

                nuTransform.setToRotation(rot, g1, g2);
                g2d.setTransform(nuTransform);
            }

            if (MainApp.labelSections)
            {
                g2d.setColor(Color.black);
                g2d.setFont(f1);
                g2d.drawString(getName(), (int) g1, (int) g2);
            }

            // The original transform is restored so the segments below are drawn unrotated.
            g2d.setTransform(transform);

            for (i = 0; i < points.size() - 1; i++)
            {
                Point2D.Double n = (Point2D.Double) points.get(i);

                a = n.x;
                b = n.y;

                Point2D.Double n1 = (Point2D.Double) points.get(i + 1);

                c = n1.x;
                d = n1.y;

                if (MainApp.markSectionEnds)
                {
                    if (i == 0)
                    {
                        LabelRenderer.drawSymbol(g2d, (int) ((a - x0) / scale), (int) ((y0 - b) / scale), 8, Color.black);
                    }

                    if (i == points.size() - 2)
                    {
                        LabelRenderer.drawSymbol(g2d, (int) ((c - x0) / scale), (int) ((y0 - d) / scale), 9, Color.black);
                    }
                }

                g2d.setColor(Color.BLACK);

                if (master)
                {
                    g2d.setColor(MainApp.selectionColor);
                }

                // highlighted takes precedence over master, which takes precedence over black.
                if (highlighted)
                {
                    g2d.setColor(Color.red);
                }

                g2d.drawLine((int) ((a - x0) / scale), (int) ((y0 - b) / scale), (int) ((c - x0) / scale), (int) ((y0 - d) / scale));
            }
            
            g2d.setColor(Color.black);
        }

        if (MainApp.markBoreholes && highlighted)
        {
            for (i = 0; i < points.size(); i++)
            {
                // currentHole is a field used as scratch here, so after drawing it holds the last
                // entry read.
                currentHole = (QuabebexProfile) holes.get(i);

                Point2D.Double pt = (Point2D.Double) points.get(i);

                // A null entry in holes marks a position that has no quabebex.
                if (currentHole != null)
                {
                    g2d.setColor(Color.red);

                    double i5 = currentHole.getEasting();
                    double j5 = currentHole.getNorthing();

                    Color c1 = Color.red;
                    
                    LabelRenderer.drawSymbol(g2d, (int) ((i5 - x0) / scale), (int) ((y0 - j5) / scale), 0, c1);

                    if (MainApp.labelBoreholes)
                    {
                        g.setColor(c1);
                        g.setFont(MainApp.labelFont);
                        g.drawString(currentHole.getDisplayName(), (int) ((i5 - x0) / scale), (int) ((y0 - j5) / scale));
                    }
                }

                // For each segment, boreholes near it are gathered with settings.zScale passed to
                // collectIntersections.
                if ((settings.zScale > 0.0) && (i < points.size() - 1))
                {
                    Point2D.Double pt2 = (Point2D.Double) points.get(i + 1);
                    Vector chHoles = new Vector();
                    // This local points shadows the field inside the block; it only receives
                    // collectIntersections output.
                    Vector points = new Vector();
                    float zsc = (float) settings.zScale;

                    MainApp.mainWindow.collectIntersections(
                            new Line2D.Float((float) pt.x, (float) pt.y, (float) pt2.x, (float) pt2.y),
                            zsc, points, chHoles);

                    if (chHoles.size() > 0)
                    {
                        for (j = 0; j < chHoles.size(); j++)
                        {
                            currentHole = (QuabebexProfile) chHoles.get(j);

                            if (currentHole != null)
                            {
                                g2d.setColor(Color.red);

                                double i5 = currentHole.getEasting();
                                double j5 = currentHole.getNorthing();
                                Point2D.Float po = new Point2D.Float((float) ((i5 - x0) / scale), (float) ((y0 - j5) / scale));

                                meInts.add(new PointRef(this, currentHole, po));
                            }
                        }
                    }
                }
            }

            /*
             * Drop intersections with boreholes that are positions of this profile.
             */

            if (meInts.size() > 0)
            {
                // Boreholes that are vertices of this profile are removed from the nearby list.
                for (i = 0; i < points.size(); i++)
                {
                    currentHole = (QuabebexProfile) holes.get(i);

                    if (currentHole != null)
                    {
                        for (j = 0; j < meInts.size(); j++)
                        {
                            PointRef r = (PointRef) meInts.get(j);

                            if (currentHole == r.getRef())
                            {
                                meInts.removeElementAt(j);
                                j--;
                            }
                        }
                    }
                }

                // Duplicates are removed from index 1 onward, and only entries 1 through size - 2
                // are drawn below.
                if (meInts.size() > 1)
                {
                    /*
                     * Remove repeated intersections with the same quabebex.
                     */

                    for (i = 1; i < meInts.size() - 1; i++)
                    {
                        PointRef r = (PointRef) meInts.get(i);

                        for (j = i + 1; j < meInts.size(); j++)
                        {
                            PointRef r2 = (PointRef) meInts.get(j);

                            if (r.getRef() == r2.getRef())
                            {
                                meInts.removeElementAt(j);
                                j--;
                            }
                        }
                    }
                }

                if (meInts.size() > 1)
                {
                    for (i = 1; i < meInts.size() - 1; i++)
                    {
                        PointRef r = (PointRef) meInts.get(i);
                        Color c1 = MainApp.highlightColor;

                        LabelRenderer.drawSymbol(g2d, (int) r.getPosition().x, (int) r.getPosition().y, 0, c1);

                        c1 = Color.black;

                        if (MainApp.labelBoreholes)
                        {
                            g.setColor(c1);
                            g.setFont(MainApp.labelFont);

                            g.drawString(r.getRef().getDisplayName(), (int) r.getPosition().x, (int) r.getPosition().y);
                        }
                    }
                }
            }
        }

        /*
         * Draw any annotations.
         */
        if (annotations.size() > 0)
        {
            // Annotation markers use a fixed magenta and symbol 6 at their map positions.
            Color c1 = new Color (204, 0, 204);
            
            for (i=0; i < annotations.size(); i++)
            {
                float px = ((Annotation)(annotations.get(i))).getPosition().x;
                float py = ((Annotation)(annotations.get(i))).getPosition().y;
                
                LabelRenderer.drawSymbol(g2d, (int)((px-x0)/scale), (int)((y0-py)/scale), 6, c1);
            }
        }

        g2d.setColor(Color.BLACK);
    }

	/**
	 * Draw this profile editor in 3D at current settings
	 * 
	 * @param gl2 - current opengl context
	 * @param glu - glu
	 * @param pickId - -1 for regular drawing, otherwise pick entries are registered
	 * @param exag - current vertical exaggeration
	 * @param force - draw even if the section is hidden
	 */
	@Override
	public void draw3d(GL2 gl2, final GLU glu, int pickId, double exag,
			boolean force) 
	{
		// Hidden profiles draw only when force is set.
		if (!super.visible && !force) 
			return;
		
		// This flag triggers one cache rebuild. drawEnabled is forced on during
		// rebuild() and then restored.
		if (rebuildPending) {
			// rebuild cache for visuals
			boolean b = drawEnabled; 
			drawEnabled = true;
			rebuild();
			drawEnabled = b;
			// only rebuild once
			rebuildPending = false; 
		}
				
		// remember this
		float currentAlpha = settings.transparency3D;
		
		// is there a base image to draw? - draw for slices
		renderSliceImage(gl2, glu, pickId);
		
		// Default grey, replaced per area by the palette colour.
		Segment[] seg = null;
		float[] c = {0.5f, 0.5f, 0.5f, 1f};
		Vector shapes = null;
		
		// choose only the shapes of choice
		if (settings.showCorrelatedUnitAreas) {
			// If both area kinds are enabled and synthetic triangles exist, the synthetic ones are
			// drawn.
			shapes = cachedShapes;
		}
		if (settings.showSyntheticUnitAreas && endSegments.size() > 0 ) {
			shapes = endSegments;
		}
		
		// shapes holds pairs: key at i (GeologicalUnit or name) and its triangles as Segment[] at
		// i + 1.
		if (shapes != null) {
			// loop and draw the segment data (and add to scene at pick pass)
			for (int i = 0; i < shapes.size(); i+=2) {
			
				String layerName = null;
				String layerName2 = null;
				// get line segment data
				if (shapes.get(i) instanceof GeologicalUnit) {
					GeologicalUnit ci = (GeologicalUnit)shapes.get(i);
					if (!ci.visible) continue;
					layerName = ci.getName();
				}
				else {
					layerName = (String)shapes.get(i);
				}			

				// -1 means no texture and selects the phong shader below; a texture id selects the
				// texture shader.
				int index = -1;
				
				// push the filled areas behind lines
				gl2.glEnable(GL.GL_POLYGON_OFFSET_FILL);
				gl2.glPolygonOffset(1.f, 1.f);
				// When both display flags are set, this block and the correlated one both run, and
				// the correlated colour, and its texture when loaded, are the ones left in effect.
				if (settings.showSyntheticUnitAreas) {
					palette.colorForKey(TinModelBuilder.getProject().getAttributeValue(layerName, settings.getAttributeNameSynthetic())).getRGBColorComponents(c);
					layerName2 = TinModelBuilder.getProject().getAttributeValue(layerName, settings.getAttributeNameSynthetic());
					// check for pickpass -> different to log display
					if (pickId != -1) {
						// Pick ids start at 1000 and grow with the pick log, so each picked area
						// maps back to its log entry.
						int id = pickEntries.size()+1000;
						LogEntry logEntry = new LogEntry(id, MainApp.localize("Profilschnitt")+" : " + getName(), this);
						logEntry.addLine(MainApp.localize("Schicht")+" :" + layerName + " -> " + layerName2);
						pickEntries.add(logEntry);
						PickPass.applyPickUniforms(gl2, glu, id);
					}
													
					if (settings.textureSynthetic || MainApp.texturesOn) {
						if (MainApp.useShaders) {
							index = TextureLoader.loadTexture(gl2, layerName2);
						}
					}
				}
				if (settings.showCorrelatedUnitAreas) {
					palette.colorForKey(TinModelBuilder.getProject().getAttributeValue(layerName, settings.getAttributeNameCorrelated())).getRGBColorComponents(c);
					layerName2 = TinModelBuilder.getProject().getAttributeValue(layerName, settings.getAttributeNameCorrelated());
					// check for pickpass -> different to log display
					if (pickId != -1) {
						int id = pickEntries.size()+1000;
						LogEntry logEntry = new LogEntry(id, MainApp.localize("Profilschnitt")+" : " + getName(), this);
						logEntry.addLine(MainApp.localize("Schicht")+" :" + layerName + " -> " + layerName2);
						pickEntries.add(logEntry);
						PickPass.applyPickUniforms(gl2, glu, id);
					}
													
					if (settings.textureCorrelated || MainApp.texturesOn) {
						if (MainApp.useShaders) {
							index = TextureLoader.loadTexture(gl2, layerName2);
						}
					}
				}
				
				// A shown background image makes the areas half transparent; the original value is
				// restored after the loop.
				if ((backgroundImage != null) && (settings.showBackgroundImage)) {
					settings.transparency3D = 0.5f;
				}
				// transparency?
				if (settings.transparency3D > 0.f) {
					c[3] = settings.transparency3D;
				}
				else {
					c[3] = 1.f;
				}
				// gl material
				gl2.glMaterialfv(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, c, 0);
				gl2.glShadeModel(GL2.GL_FLAT);		
				
				gl2.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_FILL);
					
				
				seg = (Segment[])shapes.get(i+1);				
				
				if (!MainApp.useShaders) {
					gl2.glUseProgram(0);
				}
				if ((MainApp.useShaders) && (pickId == -1) ) {				
					if (index == -1) {
						gl2.glUseProgram(ShaderPrograms.getShaderProgram(gl2, glu, "phongShader"));
					}
					else {							
						gl2.glUseProgram(ShaderPrograms.getShaderProgram(gl2, glu, "textureShader"));
						int exag1 = gl2.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl2, glu, "textureShader"), "exageration");
						int hcswap1 = gl2.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl2, glu, "textureShader"), "swapYZ");
						int scale1 = gl2.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl2, glu, "textureShader"), "texScale");
						int uniTex = gl2.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl2, glu, "textureShader"), "theTex");			
						gl2.glUniform1i(uniTex, 0);
						gl2.glUniform1f(exag1, (float)exag);
						gl2.glUniform1f(hcswap1, 1.f);			
						gl2.glUniform1f(scale1, MainApp.textureScale);
					}
				}
				
				gl2.glEnable(GL.GL_TEXTURE_2D);
				gl2.glBindTexture(GL.GL_TEXTURE_2D, index);

			
				// Blending is used only in the normal pass, with depth writes off so areas behind
				// still draw.
				if ((settings.transparency3D > 0.f) && (pickId == -1)){
					// note: this needs rendering from back to front
					// (in particular with Overlapping transparent areas)
					// or better: use depth sort or O-i-T
					gl2.glEnable(GL.GL_BLEND);
					gl2.glBlendEquation(GL.GL_FUNC_ADD); 
					gl2.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_SRC_COLOR ); 
					gl2.glDepthMask(false);
				}
				else {
					gl2.glDisable(GL.GL_BLEND);
					gl2.glDepthMask(true);
				}
				
				
				Vector3f normal;
				if (seg != null) {
				
					// draw triangles			
					gl2.glBegin(GL.GL_TRIANGLES);
					// Each three Segments form a triangle; texture coordinates use the distance
					// along the profile and the elevation.
					for (int j = 0; j < seg.length; j+=3){
						normal = NormalCalculator.computeNormal(seg[j], seg[j+1], seg[j+2]);
						gl2.glNormal3f(normal.x, normal.y, normal.z);					
						gl2.glTexCoord2f((float)seg[j].value, (float)seg[j].z);
						SceneView.emitVertex(gl2, seg[j].x, seg[j].y, seg[j].z); 
						gl2.glTexCoord2f((float)seg[j+1].value, (float)seg[j+1].z);					
						SceneView.emitVertex(gl2, seg[j+1].x, seg[j+1].y, seg[j+1].z); 
						gl2.glTexCoord2f((float)seg[j+2].value, (float)seg[j+2].z);					
						SceneView.emitVertex(gl2, seg[j+2].x, seg[j+2].y, (float)seg[j+2].z);
					}			
					gl2.glEnd();
			
				}
				
			
			}
		}
		
		// turn off features
		gl2.glDisable(GL.GL_POLYGON_OFFSET_FILL);
		gl2.glDisable(GL.GL_TEXTURE_2D);
		gl2.glDisable(GL.GL_BLEND);
		gl2.glDepthMask(true);
				
		// restore transparency
		settings.transparency3D = currentAlpha;
		
		// turn on shader again
		if (MainApp.useShaders) {
			// Reinstates the phong shader for the quabebex and voxel drawing that follows.
			gl2.glUseProgram(ShaderPrograms.getShaderProgram(gl2, glu, "phongShader"));
		}
		
		// draw the quabebex profiles in 3D
		if (settings.show3DLogs) {
		
			// currentHole is reused as scratch for each borehole, which renders itself with this
			// profile's settings and palette.
			for (int i = 0; i < points.size(); i++) {
				this.currentHole = (QuabebexProfile)holes.get(i);
				if (this.currentHole != null) {
					this.currentHole.setSettings(settings);
					this.currentHole.setColorScheme(palette);
					this.currentHole.renderOpenGL(gl2, glu, pickId, exag);
				} 
			
			}
		}

		// The correlated line cache is drawn only in the normal pass, as GL_LINES pairs for each
		// consecutive pair of points.
		if (settings.showCorrelatedLines) {
			if ((pickId == -1) && (contourLines != null)) {
		
					c = new float[] {0.3f, 0.3f, 0.3f, 1.f};
					// set color, ...
					gl2.glMaterialfv(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, c, 0);
					gl2.glLineWidth(1);
					gl2.glEnable(GL2.GL_LIGHTING);
		
					gl2.glBegin(GL.GL_LINES);
						
					// draw polygan (world coords)
					for (int i = 0; i < contourLines.size(); i++) {
						Segment[] pts = (Segment[])contourLines.get(i);
						if (pts.length > 1) {
							for (int j = 0; j < pts.length-1; j++) {
								SceneView.emitVertex(gl2, pts[j].x, pts[j].y, pts[j].z);
								SceneView.emitVertex(gl2, pts[j+1].x, pts[j+1].y, pts[j+1].z);			
							}
						}
					}
				
					gl2.glEnd();
			}
		}
		
		// render the voxel model layers along this profile
		Vector v = MainApp.getLayers();
		// settings.transparency3D is set to 0.75 while the voxel sections draw over a shown
		// background image and restored right after.
		if ((backgroundImage != null) && (settings.showBackgroundImage)) {
			settings.transparency3D = 0.75f;
			gl2.glEnable(GL.GL_BLEND);
			gl2.glBlendEquation(GL.GL_FUNC_ADD); 
			gl2.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_SRC_COLOR); 
			gl2.glDepthMask(false);
			// gl material
			gl2.glMaterialfv(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, c, 0);

		}
		for (int i = 0; i < v.size(); i++) {
			Layer d2 = (Layer)v.elementAt(i);
			// Every visible voxel model draws its polygons for this profile's name and receives
			// the pick entries.
			if (d2 instanceof VoxelModel) {								
				if (d2.visible) {
					((VoxelModel)d2).setPoints(pickEntries);
					((VoxelModel)d2).drawSectionPolygons(gl2, glu, pickId, exag, force, this.getName());
				}				
			}
		}
		settings.transparency3D = currentAlpha;

		// disable polygon offset fill and textures
		gl2.glDisable(GL.GL_POLYGON_OFFSET_FILL);
		gl2.glDisable(GL.GL_TEXTURE_2D);
		gl2.glDisable(GL.GL_BLEND);
		gl2.glDepthMask(true);
		if (MainApp.useShaders) {
			gl2.glUseProgram(0);			
		}
		
				
	}

	/**
	 * Draws the background image of this profile along the profile line
	 * 
	 * @param gl2
	 * @param glu
	 * @param pickId - -1 for regular drawing, otherwise a pick entry is registered
	 */
	private void renderSliceImage(GL2 gl2, GLU glu, int pickId) {
		// not available at all
		if (this.backgroundImage == null) {
			return; // earlyout
		}
		
		// not shown through settings: earlyout
		if (settings.showBackgroundImage == false) {
			return;
		}

		// check if stored
		if (selectedIndex == -1) {
			// selectedIndex caches the image's texture id; setBackgroundImage,
			// chooseBackgroundImage and resetSelection set it to -1, which loads the texture again
			// here.
			selectedIndex = TextureLoader.loadTexture(gl2, this.backgroundImage);
		}
		// check for pickpass
		if (pickId != -1) {
			int id = pickEntries.size()+1000;
			LogEntry logEntry = new LogEntry(id, MainApp.localize("Profilschnitt")+" : " + getName(), this);
			logEntry.addLine("Image :" + this.backgroundPath);
			pickEntries.add(logEntry);

			PickPass.applyPickUniforms(gl2, glu, id);

		}

		// enbale blending			
		if ((settings.transparency3D > 0.f) && (pickId == -1)) {
			// note: this needs rendering from back to front
			// (in particular with Overlapping transparent areas)
			// or better: use depth sort or O-i-T
			gl2.glEnable(GL.GL_BLEND);
			// Standard alpha blending for colour with MAX for alpha, and no depth writes while
			// transparent.
			gl2.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA); 
			gl2.glBlendEquationSeparate(GL.GL_FUNC_ADD, GL2.GL_MAX); 
			
			gl2.glDepthMask(false);
		}
		
		// Material alpha is the inverse of the transparency setting.
		float c[] = new float[] {1.f, 1.f, 1.f, 1.f-settings.transparency3D};
			
		// gl material
		gl2.glMaterialfv(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, c, 0);
		
		// turn on textures and shaders
		gl2.glEnable(GL.GL_POLYGON_OFFSET_FILL);
		// A larger offset (3) than the unit areas (1) pushes the image behind them.
		gl2.glPolygonOffset(3.f, 3.f);
		gl2.glShadeModel(GL2.GL_FLAT);		
		gl2.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_FILL);
		gl2.glEnable(GL.GL_TEXTURE_2D);
		gl2.glBindTexture(GL.GL_TEXTURE_2D, selectedIndex);
		if (pickId == -1) {
			gl2.glUseProgram(0);
		}
		if ((MainApp.useShaders) && (pickId == -1)) {								
			gl2.glUseProgram(ShaderPrograms.getShaderProgram(gl2, glu, "textureSliceShader"));
			int uniTex = gl2.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl2, glu, "textureSliceShader"), "theTex");			
			gl2.glUniform1i(uniTex, 0);
	
		}
		
		// render the image as full height polygons along the profile line
		
		Point2D.Double p1 = null;
		Point2D.Double p2 = null;
		double d1 = 0;
		double d2 = 0;
		// dHeight holds the image's extent along the profile, maxX - minX of backgroundBounds.
		double dHeight = this.backgroundBounds.maxX - this.backgroundBounds.minX;
		
		// One Segment per vertex with map x, y, the length of the segment leading to it in z, and
		// after the next loop the cumulative distance in value; vertices (0,0), (30,40), (30,100)
		// give values 0, 50, 110.
		Vector s = new Vector();
		p1 = (Point2D.Double)points.get(0);
		s.add(new Segment(p1.x, p1.y, 0, 0));
		for (int i = 0; i < points.size()-1; i++) {
			p1 = (Point2D.Double)points.get(i);
			p2 = (Point2D.Double)points.get(i+1);
			float de = (float)Math.sqrt((p1.x-p2.x)*(p1.x-p2.x)+(p1.y-p2.y)*(p1.y-p2.y));			
			s.add(new Segment(p2.x, p2.y,  (float)de, 0));
		}
		
		// assign the total distance
		for (int i = 1; i < s.size(); i++) {
			Segment segm1 = (Segment)s.get(i-1);
			Segment segm2 = (Segment)s.get(i);
			segm2.value = segm1.value + segm2.z;
		}
		
		// A vertex is inserted where the image starts: minX 20 on the segment from 0 to 50 gives t
		// 0.4 and the point (12,16).
		for (int i = 0; i < s.size()-1; i++) {
			Segment segm1 = (Segment)s.get(i);
			Segment segm2 = (Segment)s.get(i+1);
			// insert the next segment into the existing line
			if ((this.backgroundBounds.minX > segm1.value-1.e-6) && (this.backgroundBounds.minX < segm2.value)) {
				float t = (float)((this.backgroundBounds.minX-segm1.value)/segm2.z);
				Segment segm = new Segment(segm1.x+(segm2.x-segm1.x)*t, segm1.y+(segm2.y-segm1.y)*t, this.backgroundBounds.minX-segm1.value, segm1.value+(this.backgroundBounds.minX-segm1.value));
				s.insertElementAt(segm, i+1);
				break;
			}
		}

		// Likewise for the end of the image, so quads break at both image edges.
		for (int i = 0; i < s.size()-1; i++) {
			Segment segm1 = (Segment)s.get(i);
			Segment segm2 = (Segment)s.get(i+1);
			// insert the next segment into the existing line
			if ((this.backgroundBounds.maxX > segm1.value-1.e-6) && (this.backgroundBounds.maxX < segm2.value)) {
				float t = (float)((this.backgroundBounds.maxX-segm1.value)/segm2.z);
				Segment segm = new Segment(segm1.x+(segm2.x-segm1.x)*t, segm1.y+(segm2.y-segm1.y)*t, this.backgroundBounds.maxX-segm1.value, segm1.value+(this.backgroundBounds.maxX-segm1.value));
				s.insertElementAt(segm, i+1);
				break;
			}
		}
		
		for (int i = 0; i < s.size()-1; i++) {
			Segment segm = (Segment)s.get(i);
			Segment segm2 = (Segment)s.get(i+1);

			d1 = segm.value;
			d2 = segm2.value;
			// a and b are texture u values, the fraction of the image span at each end; with minX
			// 20 and maxX 70 the piece from 20 to 50 gets 0 to 0.6. Pieces outside 0 to 1 are
			// skipped.
			double a = (d1-this.backgroundBounds.minX)/dHeight;
			double b = (d2-this.backgroundBounds.minX)/dHeight;
			segm.z = a;
			segm2.z = b;
			if (!(a >= 0.0 && b <= 1.0)) continue;

			// The quad stands vertically from minY to maxY elevation between the two map points.
			Point3d p = new Point3d(segm.x, segm.y, this.backgroundBounds.minY);
			Point3d p_ = new Point3d(segm.x, segm.y, this.backgroundBounds.maxY);
			Point3d p1_ = new Point3d(segm2.x, segm2.y, this.backgroundBounds.minY);
			Vector3f n = NormalCalculator.computeNormal(p,p_,p1_);

			gl2.glBegin(GL2.GL_QUADS);
			gl2.glNormal3f(n.x, n.y, n.z);

			gl2.glTexCoord2f((float)a, 0);
			SceneView.emitVertex(gl2, segm.x, segm.y, this.backgroundBounds.minY);
			gl2.glTexCoord2f((float)a, 1);
			SceneView.emitVertex(gl2, (float)segm.x, (float)segm.y, this.backgroundBounds.maxY);
			gl2.glTexCoord2f((float)b, 1);
			SceneView.emitVertex(gl2, segm2.x, segm2.y, this.backgroundBounds.maxY);
			gl2.glTexCoord2f((float)b, 0);
			SceneView.emitVertex(gl2, segm2.x, segm2.y, this.backgroundBounds.minY);
			gl2.glEnd();
		}
		
		// disable polygon offset fill
		gl2.glDisable(GL.GL_POLYGON_OFFSET_FILL);
		gl2.glDisable(GL.GL_TEXTURE_2D);
		gl2.glDisable(GL.GL_BLEND);
		gl2.glDepthMask(true);
		if (MainApp.useShaders) {
			gl2.glUseProgram(0);			
		}
		
	}

	/**
	 * draw in 2D map view of the mainapp the correlated or synthetic
	 * cached units.
	 * 
	 * 
	 * @param g2 - 2D graphics
	 * @param undoFactorX - factor to zoom (x-axis)
	 * @param undoFactorY - y-axis
	 * @param offsetX - offset to translate (x-axis)
	 * @param offsetY - offset to translate (y-axis)
	 * @param areas - cached shapes (layer name or item followed by its area)
	 * @param bounds - cached areas each followed by its layer name or item
	 * @param realTimeDraw - true for the synthetic units, false for the correlated ones
	 */
	private void paintProfile2D(Graphics g2, float undoFactorX,
			float undoFactorY, float offsetX, float offsetY, Vector areas, Vector bounds, boolean realTimeDraw) {
		Color c = null;
		Paint p = null;
		if (g2 == null) return;
		Graphics2D g2d = (Graphics2D)g2;
		// the area polygons are assume to be following currents baseline
		// therefore for drawing to projectedTrace use inverse transform
		AffineTransform a = new AffineTransform();
		// Section y is negated elevation, so a point lands at offsetY + (view.top - elevation) /
		// undoFactorY; with view.top 500, elevation 480 and undoFactorY 2, that is 10 pixels below
		// offsetY.
		a.translate(offsetX, offsetY+view.top/undoFactorY);
		a.scale(1.f/undoFactorX, 1.f/undoFactorY);

		// draw all areas
		if ((areas != null) && (areas.size() > 0)) {
			// areas holds pairs with the key at i and the Area at i+1. With realTimeDraw every key
			// must be a GeologicalUnit, otherwise a String.
			for (int i = 0; i < areas.size(); i+=2) {
				// Each area is cloned before transforming so the cached area keeps its section
				// coordinates.
				Area as = (Area)areas.get(i+1);
				String layerName = null;
				if (realTimeDraw) {
					GeologicalUnit ci = ((GeologicalUnit)areas.get(i));
					if (!ci.visible) continue;
					as = (Area)as.clone();
					as.transform(a);
					layerName = ci.getName();
					
					// set color
					c = palette.colorForKey(TinModelBuilder.getProject().getAttributeValue(layerName, settings.getAttributeNameSynthetic()));
					g2d.setColor(c);
					// texturesupport
					if (settings.textureSynthetic || MainApp.texturesOn) {
						p = palette.getTexturePaint(TinModelBuilder.getProject().getAttributeValue(layerName, settings.getAttributeNameSynthetic()));
						g2d.setPaint(p);
					}						
				}
				else {
				
					layerName = (String)areas.get(i);
					as = (Area)as.clone();
					as.transform(a);					

					// set color
					c = palette.colorForKey(TinModelBuilder.getProject().getAttributeValue(layerName, settings.getAttributeNameCorrelated()));
					g2d.setColor(c);
					// texturesupport
					if (settings.textureCorrelated || MainApp.texturesOn) {
						p = palette.getTexturePaint(TinModelBuilder.getProject().getAttributeValue(layerName, settings.getAttributeNameCorrelated()));
						g2d.setPaint(p);
					}	
				}
				g2d.fill(as);
			}
			// The paint is cleared so later drawing is not textured.
			g2d.setColor(Color.black);
			g2d.setPaint(null);
		}

		// draw the bounds areas
		Vector s = bounds;

		// bounds must not be null. Its pairs are in reverse order: Area at i, name or GeologicalUnit at
		// i+1.
		if (s.size() > 0) {
			for (int i = 0; i < s.size(); i+=2) {
				if (s.get(i) != null) {
					// Cloned for the same reason as above.
					Area ar = (Area)((Area)s.get(i)).clone();
					String layerName = null;
					GeologicalUnit ci = null;
					if (!(s.get(i+1) instanceof String)) {						
						ci = ((GeologicalUnit)s.get(i+1));
						layerName = ci.getName();
					}
					else {
						layerName = (String)s.get(i+1);
					}
					// check for 2d draw type
					String itemName = null;
					// get attribute to draw
					if (realTimeDraw) {
						if (ci != null)
							if (!ci.visible) continue;
					
						// An attribute name of "-" means none chosen, so the globally selected
						// attribute is used.
						if (settings.getAttributeNameSynthetic().compareTo("-") != 0) 
							itemName = TinModelBuilder.getProject().getAttributeValue(layerName, settings.getAttributeNameSynthetic());						
						else 
							itemName = TinModelBuilder.getProject().getAttributeValue(layerName, MainApp.selectedAttribute);
					}
					else {
						if (settings.getAttributeNameCorrelated().compareTo("-") != 0) 
							itemName = TinModelBuilder.getProject().getAttributeValue(layerName, settings.getAttributeNameCorrelated());
						else 
							itemName = TinModelBuilder.getProject().getAttributeValue(layerName, MainApp.selectedAttribute);
					}					
					
					
					ar.transform(a);
					// set color
					c = palette.colorForKey(itemName);
					g2d.setColor(c);
					// texturesupport
					if (settings.textureCorrelated || MainApp.texturesOn) {
						p = palette.getTexturePaint(itemName);
						g2d.setPaint(p);
					}
					g2d.fill(ar);
				}
			}
		}
	}

	/**
	 * When true, paint marks each vertex of the synthetic lines drawn segment by segment.
	 */
	private boolean dirty = false;

	/**
	 * Triples from buildLabelAreas: label, ShapefileLayer, Area.
	 */
	private Vector areaFills = new Vector(); //zum Füllen der Flächen

	/**
	 * Crossing nodes from alignOverlapping, drawn by paint.
	 */
	private Vector crossPoints = new Vector();

	/**
	 * Set by paint when a visible voxel model was drawn, making the unit areas drawn after it half
	 * transparent.
	 */
	private boolean busy = false;

	/**
	 * Draws the section view with its origin at pos: x pixels are distance / scale + pos.x and y
	 * pixels pos.y + (view.top - elevation) * aspect / scale. Voxel slices come first, then unit
	 * areas, shapefile belts, logs, synthetic lines, fault spans, other layer lines and cross
	 * markers, so later items cover earlier ones.
	 */
	@Override
	public void paint(Graphics g, Point2D.Float pos) {
		// Fixed true here, so lines are drawn as polylines rather than segment by segment.
		boolean paintLeftBoundaries = true;
		Vector paintedLogs = new Vector(); //drawn logs
		// Moves right along the profile as the vertex loop advances; its y is set per log.
		Point2D.Float p = new Point2D.Float(pos.x, pos.y); //current position
		float xStart = pos.x;
		float yStart = pos.y;
		float pStart = p.y;
		Graphics2D g2d = (Graphics2D) g;
		busy = false;
		g2d.setFont(labelFont);

		Vector layers = MainApp.getLayers();
		for (int i = 0; i < layers.size(); i++) {
			Layer l = (Layer) layers.get(i);
			if ((l instanceof VoxelModel) && (l.visible)) {
				busy = true;
				// The composite is set to half opacity only while the slice is drawn over a
				// background image.
				Composite cs = g2d.getComposite();
				if ((backgroundImage != null) && (settings.showBackgroundImage))
					g2d.setComposite(
						AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
				((VoxelModel) l).drawSectionSlice2D(
					g2d,
					getName(),
					xStart,
					yStart,
					view.top,
					scale,
					aspect);
				g2d.setComposite(cs);
				Vector zeros = ((VoxelModel) l).getSectionSources(getName());
				int zeroFlag = 0;
				g2d.setColor(Color.red);
				if ((zeroFlag == 1) && (zeros != null)) {
					for (int k = 0; k < zeros.size(); k++) {
						Vector t = (Vector) zeros.get(k);
						if (paintLeftBoundaries) {
							int[] xPts = new int[t.size()];
							int[] yPts = new int[t.size()];
							for (int j = 0; j < t.size(); j++) {
								xPts[j] =
									(int) (((Point3d2i) t.
											get(
												j)).w
											/ scale
										+ xStart);
								yPts[j] =
									(int) (pStart + view.top * aspect / scale);
							}
							g2d.drawPolyline(xPts, yPts, t.size());
						} else {
							for (int j = 0; j < t.size() - 1; j++) {
								Point3d2i p1 =
									(Point3d2i) t.
									get(
										j);
								Point3d2i p2 =
									(Point3d2i) t.
									get(
										j + 1);
								g2d.drawLine(
									(int) (p1.w / scale + xStart),
									(int) (pStart + view.top * aspect / scale),
									(int) (p2.w / scale + xStart),
									(int) (pStart + view.top * aspect / scale));
							}
						}
					}
				}
			}
		}

		Composite cs = g2d.getComposite();
		// Unit areas are half transparent over a background image or a voxel slice.
		if (((backgroundImage != null) && (settings.showBackgroundImage))
			|| (busy))
			g2d.setComposite(
				AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		g2d.setRenderingHint(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_OFF);
		if (TinModelBuilder.getProject() != null) {
			// frontBack decides which area kind is painted last and so lies on top.
			if (!settings.frontBack) {
				if (settings.showCorrelatedUnitAreas)
					paintProfile2D(
						g2d,
						(float) scale,
						(float) scale / aspect,
						xStart,
						yStart,
						extras,
						areaVectors,
						false);
				if (settings.showSyntheticUnitAreas)
					paintProfile2D(
						g2d,
						(float) scale,
						(float) scale / aspect,
						xStart,
						yStart,
						layerAreas,
						areaGroups,
						true);
			} else {
				if (settings.showSyntheticUnitAreas)
					paintProfile2D(
						g2d,
						(float) scale,
						(float) scale / aspect,
						xStart,
						yStart,
						layerAreas,
						areaGroups,
						true);
				if (settings.showCorrelatedUnitAreas)
					paintProfile2D(
						g2d,
						(float) scale,
						(float) scale / aspect,
						xStart,
						yStart,
						extras,
						areaVectors,
						false);
			}
		}

		if (MainApp.quality2D == 1)
			g2d.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		else
			g2d.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);

		// Shapefile belts use the same transform as paintProfile2D, filled with the layer's colour
		// for the label and outlined in black.
		if (areaFills.size() > 0) { //zum Füllen der Flächen
			AffineTransform at = new AffineTransform();
			at.translate(xStart, yStart + view.top / (scale / aspect));
			at.scale(1. / scale, 1. / (scale / aspect));
			for (int ij = 0; ij < areaFills.size(); ij += 3) {
				g2d.setColor(
					((ShapefileLayer) areaFills.get(
							ij
								+ 1)).getColorFor(
						(String) areaFills.get(ij)));
				if (((ShapefileLayer) areaFills.get(ij + 1)).visible) {
					Area area = (Area) ((Area) areaFills.get(ij + 2)).clone();
					area.transform(at);
					g2d.fill(area);
					g2d.setColor(Color.black);
					g2d.draw(area);
				}
			}
		}

		if (settings.show2DLogs) {
			for (int ij = 0; ij < points.size(); ij++) {
				QuabebexProfile bohrung =
					(QuabebexProfile) holes.get(
						ij);
				Point2D.Double pt = (Point2D.Double) points.get(ij);
				if (bohrung != null) {
					bohrung.setScale((float) scale);
					// With a surface layer and connectLogsToDgm, the log top follows the surface
					// at the vertex; 1E31 or more means no data and falls back to the borehole's
					// elevation. For view.top 500, z 480, aspect 2 and scale 4 the log starts 10
					// pixels below pStart.
					if (coloringLayer != null) {
						float z = (float) 1e33;
						if (settings.connectLogsToDgm) {
							if (coloringLayer instanceof TinViewObject)
								z =
									(float) ((TinViewObject) coloringLayer).
										getTin().
										heightAt(
										pt.x,
										pt.y);
							if (coloringLayer instanceof HeightGridLayer)
								z =
									(float) ((HeightGridLayer) coloringLayer).
										getData().
										getSource().
										sampleAt(
											pt.x,
											pt.y);
						}
						if (z < 1e31)
							p.y =
								pStart
									+ (float) (view.top - z)
										* aspect
										/ (float) scale;
						else
							p.y =
								pStart
									+ (float) (view.top
										- bohrung.getElevation())
										* aspect
										/ (float) scale;
					} else
						p.y =
							pStart
								+ (float) (view.top - bohrung.getElevation())
									* aspect
									/ (float) scale;
					// The label attribute is set only for this draw, then reset to "-", so the
					// shared QuabebexProfile carries no label into later draws.
					bohrung.setSelectedAttribute(currentLabel);
					bohrung.draw2D(
						g2d,
						p,
						aspect,
						false,
						palette,
						settings);
					bohrung.setSelectedAttribute("-");
				}
				// logs found near the segment to the next point
				if ((settings.zScale > 0) && (ij < points.size() - 1)) {
					// Boreholes near the segment to the next vertex are placed pt0.x / scale
					// pixels right of this vertex; their tops are taken at this vertex's surface
					// height.
					Point2D.Double pt2 = (Point2D.Double) points.get(ij + 1);
					float zMap = (float) settings.zScale;

					Vector crossVector = new Vector();
					Vector areaVector = new Vector();
					MainApp.mainWindow.collectIntersections(
						new Line2D.Float(
							(float) pt.x,
							(float) pt.y,
							(float) pt2.x,
							(float) pt2.y),
						zMap,
						areaVector,
						crossVector);
					if (crossVector.size() > 0) {
						Point2D.Float tempPt2d = new Point2D.Float();
						for (int j = 0; j < crossVector.size(); j++) {
							tempPt2d.x = p.x;
							bohrung =
								(QuabebexProfile) crossVector.get(
									j);
							Point2D.Double pt0 =
								(Point2D.Double) areaVector.get(j);
							if (bohrung != null) {
								bohrung.setScale((float) scale);
								if (coloringLayer != null) {
									float z = (float) 1e33;
									if (settings.connectLogsToDgm) {
										if (coloringLayer instanceof TinViewObject)
											z =
												(float) ((TinViewObject) coloringLayer).
													getTin().
													heightAt(
													pt.x,
													pt.y);
										if (coloringLayer instanceof HeightGridLayer)
											z =
												(float) ((HeightGridLayer) coloringLayer).
													getData().
													getSource().
													sampleAt(
														pt.x,
														pt.y);
									}
									if (z < 1e31)
										tempPt2d.y =
											pStart
												+ (float) (view.top - z)
													* aspect
													/ (float) scale;
									else
										tempPt2d.y =
											pStart
												+ (float) (view.top
													- bohrung.getElevation())
													* aspect
													/ (float) scale;
								} else
									tempPt2d.y =
										pStart
											+ (float) (view.top
												- bohrung.getElevation())
												* aspect
												/ (float) scale;

								tempPt2d.x = (float) (p.x + pt0.x / scale);
								paintedLogs.add(
									new PointRef(
										this,
										bohrung,
										tempPt2d));
							}
						}
					}
				}
				// p.x advances by the segment length in pixels.
				if (ij < (points.size() - 1)) {
					Point2D.Double pt2 = (Point2D.Double) points.get(ij + 1);
					p.x +=
						(float) Math.sqrt(
							(pt.x - pt2.x) * (pt.x - pt2.x)
								+ (pt.y - pt2.y) * (pt.y - pt2.y))
							/ (float) scale;
				}
			}
		}
		// Nearby boreholes that are vertices of this profile are dropped, duplicates removed, and
		// entries 1 through size - 2 drawn.
		if (paintedLogs.size() > 0) { //remove
			for (int ij = 0; ij < points.size(); ij++) {
				QuabebexProfile bohrung =
					(QuabebexProfile) holes.get(
						ij);
				if (bohrung != null)
					for (int j = 0; j < paintedLogs.size(); j++) {
						if (bohrung
							== ((PointRef) paintedLogs.get(j)).getRef()) {
							paintedLogs.removeElementAt(j);
							j--;
						}
					}
			}
			if (paintedLogs.size() > 1) {
				for (int ij = 1; ij < paintedLogs.size() - 1; ij++) {
					PointRef bohrung =
						(PointRef) paintedLogs.get(
							ij);
					for (int j = ij + 1; j < paintedLogs.size(); j++) {
						PointRef bohrung2 =
							(PointRef) paintedLogs.get(
								j);
						if (bohrung.getRef() == bohrung2.getRef()) {
							paintedLogs.removeElementAt(j);
							j--;
						}
					}
				}
			}
			if (paintedLogs.size() > 1) {
				for (int ij = 1; ij < paintedLogs.size() - 1; ij++) {
					PointRef bohrung =
						(PointRef) paintedLogs.get(
							ij);
					bohrung.getRef().draw2D(
						g2d,
						bohrung.getPosition(),
						aspect,
						false,
						palette,
						settings);
				}
			}
		}
		// The composite saved before the areas is restored for the lines.
		g2d.setComposite(cs);

		if (extraLines.size() > 0) {
			// Synthetic lines use the unit's correlated colour darkened by 75 in each channel
			// above 75; (200, 100, 50) becomes (125, 25, 50).
			if (settings.showSyntheticLines) {
				for (int j = 0; j < leftLines.size(); j++) {
					g2d.setColor(Color.BLACK);
					if (TinModelBuilder.getProject() != null) {
						Layer le = (Layer) entries.get(j);
						if (!le.visible)
							continue;
						Color lineColor =
							palette.colorForKey(
								TinModelBuilder.
									getProject().
									getAttributeValue(
									le.getName(),
									settings.getAttributeNameCorrelated()));
						int r = lineColor.getRed();
						if (r > 75)
							r -= 75;
						int gr = lineColor.getGreen();
						if (gr > 75)
							gr -= 75;
						int b = lineColor.getBlue();
						if (b > 75)
							b -= 75;
						g2d.setColor(new Color(r, gr, b));
					}
					Vector t = (Vector) leftLines.get(j);
					for (int k = 0; k < t.size(); k++) {
						Vector t2 = (Vector) t.get(k);
						if (paintLeftBoundaries) {
							int[] xPts = new int[t2.size()];
							int[] yPts = new int[t2.size()];
							for (int l = 0; l < t2.size(); l++) {
								Point3d2i p1 =
									(Point3d2i) t2.
									get(
										l);
								xPts[l] = (int) (p1.w / scale + xStart);
								yPts[l] =
									(int) (pStart
										+ (view.top - p1.z) * aspect / scale);
							}
							g2d.drawPolyline(xPts, yPts, t2.size());
						} else {
							for (int l = 0; l < t2.size() - 1; l++) {
								Point3d2i p1 =
									(Point3d2i) t2.
									get(
										l);
								Point3d2i p2 =
									(Point3d2i) t2.
									get(
										l + 1);
								g2d.drawLine(
									(int) (p1.w / scale + xStart),
									(int) (pStart
										+ (view.top - p1.z) * aspect / scale),
									(int) (p2.w / scale + xStart),
									(int) (pStart
										+ (view.top - p2.z) * aspect / scale));
								if (dirty)
									LabelRenderer.drawMarker(
										g2d,
										(int) (p1.w / scale + xStart),
										(int) (pStart
											+ (view.top - p1.z)
												* aspect
												/ scale),
										9,
										Color.BLACK);
							}
						}
					}
				}
			}
			// A red line joins the highest and lowest crossing of each fault with unit lines, once
			// a crossing was found.
			if (!MainApp.isReaderEdition) {
				if (extraSamples != null) {
					for (int j = 0; j < extraSamples.size(); j++) {
						g2d.setColor(Color.RED);
						Point3d p1 =
							(Point3d) lineCoords.
								get(
									j);
						Point3d p2 =
							(Point3d) endExtremes.
								get(
									j);
						if (p2.x < 1e32) {
							g2d.drawLine(
								(int) (p2.x / scale + xStart),
								(int) (pStart
									+ (view.top - p2.y) * aspect / scale),
								(int) (p1.x / scale + xStart),
								(int) (pStart
									+ (view.top - p1.y) * aspect / scale));
						}
					}
				}
			}

			//  Start depending on layer type              
			for (int j = 0; j < extraLines.size(); j++) {
				// Lines of non-unit layers use the layer's own colour and are skipped when hidden;
				// unit lines are skipped here because leftLines covers them.
				g2d.setColor(Color.BLUE);
				Layer lb = (Layer) layerRefs.get(j);
				if (!(lb instanceof GeologicalUnit)) {
					if (lb instanceof Fault) {
						Fault fl = (Fault) lb;
						g2d.setColor(fl.getFaultColor());
						if (!lb.visible)
							continue;
					}
					if (lb instanceof HeightGridLayer) {
						HeightGridLayer hgl = (HeightGridLayer) lb;
						g2d.setColor(hgl.getStyle().color1);
						if (!lb.visible)
							continue;
					}
					if (lb instanceof TinViewObject) {
						TinViewObject fl = (TinViewObject) lb;
						g2d.setColor(fl.getTinColor());
						if (!fl.isEnabled() || !lb.visible)
							continue;
					}
					Vector t = (Vector) extraLines.get(j);
					for (int k = 0; k < t.size(); k++) {
						Vector t2 = (Vector) t.get(k);
						if (paintLeftBoundaries) {
							int[] xPts = new int[t2.size()];
							int[] yPts = new int[t2.size()];
							for (int l = 0; l < t2.size(); l++) {
								Point3d2i p1 =
									(Point3d2i) t2.
									get(
										l);
								xPts[l] = (int) (p1.w / scale + xStart);
								yPts[l] =
									(int) (pStart
										+ (view.top - p1.z) * aspect / scale);
							}
							g2d.drawPolyline(xPts, yPts, t2.size());
						} else {
							for (int l = 0; l < t2.size() - 1; l++) {
								Point3d2i p1 =
									(Point3d2i) t2.
									get(
										l);
								Point3d2i p2 =
									(Point3d2i) t2.
									get(
										l + 1);
								g2d.drawLine(
									(int) (p1.w / scale + xStart),
									(int) (pStart
										+ (view.top - p1.z) * aspect / scale),
									(int) (p2.w / scale + xStart),
									(int) (pStart
										+ (view.top - p2.z) * aspect / scale));
							}
						}
					}
				}
			}
			//end type-dependent
			g2d.setColor(Color.black);
		}
		g2d.setColor(Color.black);
		
		g2d.setColor(Color.black);

		// Depth 0 nodes get a marker in the unit's colour; other nodes get a black marker unless
		// their description reads "null".
		if (settings.showCrossPoints) {
			if (crossPoints.size() > 0) {
				for (int k = 0; k < crossPoints.size(); k++){
					SceneNode n = (SceneNode)crossPoints.get(k);			
					Crossing s = n.getGroup();
					
	                double ix = s.distance/scale+xStart;
	                double iy = pStart + (view.top - s.z)*aspect/(float)scale;	
					if (n.getDepth() == 0) {
						Color color = Color.GRAY;
						if (TinModelBuilder.getProject() != null)
			                      color =
			                    		  palette.colorForKey(
								TinModelBuilder.
									getProject().
									getAttributeValue(
									n.getName(),
									settings.
										getAttributeNameCorrelated()));
						LabelRenderer.drawMarker(g2d, (int)ix, (int)iy, 7, color);
					}
					if (n.getDepth() != 0 && (n.getDescription().trim()).compareTo("null") != 0) 
						LabelRenderer.drawMarker(g2d, (int)ix, (int)iy, 1, Color.black);
				}
			}
		}
		// Unit top markers from rebuildFor.
		if (settings.showCrossPoints) {
			if (intersections.size() > 0) {
				for (int k = 0; k < intersections.size(); k++) {
					Segment s =
						(Segment) intersections.get(
							k);
					LabelRenderer.drawMarker(
						g2d,
						(int) ((float) s.value / (float) scale + xStart),
						(int) (pStart
							+ ((float) view.top
								- (float) s.z)
								* aspect
								/ (float) scale),
						7,
						Color.black);
				}
			}
		}
	} //end profil2d

	/**
	 * Returns the live vector, so callers see later rebuildFor results.
	 */
	public Vector getVertexMarkers() {
		return intersections;
	}

	/**
	 * pline profil2d.
	 */
	public final void exportPLine() {
		// Rebuilt so the export matches the current lines and trace.
		rebuildLineCache();
		if (contourLines.size() > 0) {
			Vector filterNames = new Vector();
			Vector filterExtensions = new Vector();

			filterNames.add(new String(MainApp.localize("PLine   *.pl")));
			filterExtensions.add(new String("pl"));

			String filePath =
				FileDialogs.saveFile(
					MainApp.localize("Korrelationslinien als PLine speichern"),
					filterNames, filterExtensions, MainApp.mainWindow);

			if (filePath != null) {
				PrintWriter out = null;
				try {
					out =
						new PrintWriter(
							new BufferedWriter(new FileWriter(filePath)));
					MainApp.mainWindow.setBusy(true);
					// A GOCAD HomogeneousGroup of PLine members, one per split line, each named
					// after its line.
					out.println("GOCAD HomogeneousGroup 1");
					out.println("HEADER {");
					out.println("name:" + getName());
					out.println("}");
					out.println("TYPE PLine");
					out.println("BEGIN_MEMBERS");

					// Vertex ids run on across members: a first line of three points uses 1 to 3
					// and the next starts at 4; SEG records join consecutive ids.
					int current = 1;
					for (int i = 0; i < contourLines.size(); i++) {
						out.println("GOCAD PLine 1");
						out.println("HEADER{");
						out.print("     name:");
						out.println(candidates.get(i));
						out.println("}");
						out.println("GEOLOGICAL_TYPE base");
						out.print("GEOLOGICAL_FEATURE ");
						out.println(candidates.get(i));
						out.println("ILINE");

						Segment[] d =
							(Segment[]) contourLines.
								get(
									i);
						for (int j = 0; j < d.length; j++) {
							out.println(
								"VRTX\t"
									+ (j + current)
									+ "\t"
									+ MainApp.numberFormat.format(
										d[j]
											.
											x)
									+ "\t"
									+ MainApp.numberFormat.format(
										d[j]
											.
											y)
									+ "\t"
									+ MainApp.numberFormat.format(
										d[j]
											.
											z));
						}
						for (int j = 0; j < d.length - 1; j++) {
							out.println(
								"SEG\t"
									+ (j + current)
									+ "\t"
									+ (j + 1 + current));
						}
						out.println("END");
						current += d.length;
					}
					out.println("END_MEMBERS");
					out.println("END");
					out.flush();
					out.close();
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(
						MainApp.mainWindow,
						String.valueOf(ex.getMessage()),
						MainApp.localize("PLine-Datei nicht erstellt"),
						JOptionPane.ERROR_MESSAGE);
				} finally {
					// Closing again is harmless for a PrintWriter.
					if (out != null)
						out.close();
				}
			}
			// Reached after a cancelled dialog as well, so the busy state is cleared either way.
			MainApp.mainWindow.setBusy(false);
		} else {
			JOptionPane.showMessageDialog(
				MainApp.mainWindow,
				MainApp.localize("Keine Linien vorhanden"),
				MainApp.localize("PLine-Datei nicht erstellt"),
				JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Exports the correlated areas if shown, otherwise the synthetic ones; neither shown gives an
	 * error message.
	 */
	public void exportShapeFile() {
		ShapefileExporter s = null;
		if (settings.showCorrelatedUnitAreas) {
			s = getLayerTable(true);
		} else if (settings.showSyntheticUnitAreas) {
			s = getLayerTable(false);
		}
		if (s != null) {
			Vector filterNames = new Vector();
			Vector filterExtensions = new Vector();

			filterNames.add(new String(MainApp.localize("Shape-Datei  *.shp")));
			filterExtensions.add(new String("shp"));

			String filePath =
				FileDialogs.saveFile(
					MainApp.localize("Profil als 3D SHP-Datei speichern"),
					filterNames, filterExtensions, MainApp.mainWindow);

			if (filePath != null) {
				// The extension is stripped before the writer gets the base name.
				filePath = FileNameUtils.stripExtension(filePath);
				MainApp.mainWindow.setBusy(true);
				s.writePolygonZFiles(filePath);
				MainApp.mainWindow.setBusy(false);
			}
		} else {
			JOptionPane.showMessageDialog(
				MainApp.mainWindow,
				MainApp.localize("Keine Schichten sichtbar"),
				MainApp.localize("Shape-Datei nicht erstellt"),
				JOptionPane.ERROR_MESSAGE);
		}
	}

	private float minZ = -1;

	/**
	*	asks for a file name and saves the profile lines as a 3D shape file
	*/
	public void exportLineShapeFile() {
		// No message appears when there are no lines at all.
		String fileName = null;
		rebuildLineCache();
		if (contourLines.size() > 0) {
			// Each cached line array becomes a PolyLineZ record named after its line.
			ShapefileExporter exporter = buildNameTable(contourLines, candidates);
			if (exporter != null) {
				Vector descriptions = new Vector();
				Vector extensions = new Vector();
				descriptions.add(new String(MainApp.localize("Shape-Datei  *.shp")));
				extensions.add(new String("shp"));
				fileName = FileDialogs.saveFile(MainApp.localize("Profil als 3D SHP-Datei speichern"), descriptions, extensions, MainApp.mainWindow);
				if (fileName != null) {
					String baseName = FileNameUtils.stripExtension(fileName);
					MainApp.mainWindow.setBusy(true);
					exporter.writePolyLineZFiles(baseName);
					MainApp.mainWindow.setBusy(false);
				}
			}
			else JOptionPane.showMessageDialog(MainApp.mainWindow,
								MainApp.localize("Keine Schichten sichtbar"),
								MainApp.localize("Shape-Datei nicht erstellt"),
								JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The profile shapefile menu item is wired to RefreshViewAction.
	 */
	private ActionListener createProfileShpAction() {
		RefreshViewAction action = new RefreshViewAction(this);
		return action;
	}

	/**
	 * The correlation-line shapefile item is wired to RedrawAction.
	 */
	private ActionListener createCorrelationShpAction() {
		RedrawAction action = new RedrawAction(this);
		return action;
	}

	/**
	*	counts the lines with the given name, ignoring case
	*/
	public int countLinesNamed(String name) {
		int count = 0;
		if (lineNames.size() > 0) {
			for (int i = 0; i < lineNames.size(); i++) {
				if (name.compareToIgnoreCase((String)lineNames.get(i)) == 0)
					count++;
			}
		}
		return count;
	}

	public int renameLine(String name, String newName) {
		int count = 0;
		// The undo snapshot is taken even when no name matches; the count tells the caller how
		// many changed.
		pushUndo(MainApp.localize("Linien umbenennen"), -1);
		if (lineNames.size() > 0) {
			for (int i = 0; i < lineNames.size(); i++) {
				if (name.compareToIgnoreCase((String)lineNames.get(i)) == 0) {
					lineNames.setElementAt(new String(newName), i);
					count++;
				}
			}
		}
		return count;
	}

	public void densifyLines(double maxLength, String name, int itemNumber) {
		if (lines.size() > 0) {

			// One snapshot, then either every line, all lines with the name (ignoring case) when
			// itemNumber is -1, or the single line at itemNumber; densify works on the line object
			// itself.
			pushUndo(MainApp.localize("Linien verdichten"), -1);

			// name "all": every line is densified
			if (name.compareToIgnoreCase("all") == 0) {
				for (int i = 0; i < lines.size(); i++) {
					GeometryUtil.densify(maxLength, (Vector)lines.get(i));
				}
				return;
			}

			// only the shape with name name is affected
			if (itemNumber == -1) {
				for (int i = 0; i < lines.size(); i++) {
					if (name.compareToIgnoreCase((String)lineNames.get(i)) == 0)
						GeometryUtil.densify(maxLength, (Vector)lines.get(i));
				}
				return;
			}

			// a specific shape has to be densified
			GeometryUtil.densify(maxLength, (Vector)lines.get(itemNumber));
		}
	}

	public void deleteLine(String name) {
		if (lines.size() > 0) {
			// Removing while looping steps the index back so the next line is not skipped.
			pushUndo(MainApp.localize("Linien loeschen"), -1);
			for (int i = 0; i < lines.size(); i++) {
				if (name.compareToIgnoreCase((String)lineNames.get(i)) == 0) {
					lines.removeElementAt(i);
					lineNames.removeElementAt(i);
					i--;
				}
			}
		}
	}

	/**
	*	adds a copy of the selected line, shifted vertically by shift
	*/
	public void copyLine(double shift, String name, int selected) {
		// The copy is named NN, which computeIntersections ignores, until it is renamed; selected
		// is an index into lines.
		pushUndo(MainApp.localize("Linie kopieren"), -1);
		Vector segment = (Vector)lines.get(selected);
		Vector newSegment = new Vector();
		Point2D.Float pt = null;
		for (int i = 0; i < segment.size(); i++) {
			pt = (Point2D.Float)segment.get(i);
			newSegment.add(new Point2D.Float(pt.x, pt.y + (float)shift));
		}
		lines.add(newSegment);
		lineNames.add("NN");
	}

	public void thinLines(double maxLength, String name, int itemNumber) {
		if (lines.size() > 0) {
			// Same selection rules as densifyLines; thinOut works on the line object itself.
			pushUndo(MainApp.localize("Linien ausduennen"), -1);

			// name "all": every line is thinned
			if (name.compareToIgnoreCase("all") == 0) {
				for (int i = 0; i < lines.size(); i++) {
					GeometryUtil.thinOut(maxLength, (Vector)lines.get(i));
				}
				return;
			}

			// only the shape with name name is affected
			if (itemNumber == -1) {
				for (int i = 0; i < lines.size(); i++) {
					if (name.compareToIgnoreCase((String)lineNames.get(i)) == 0)
						GeometryUtil.thinOut(maxLength, (Vector)lines.get(i));
				}
				return;
			}

			// a specific shape has to be thinned
			GeometryUtil.thinOut(maxLength, (Vector)lines.get(itemNumber));
		}
	}

	/**
	*	builds the polygon export table for one of the two layer sets
	*/
	public ShapefileExporter getLayerTable(boolean shapeTable) {
		// true selects the correlated areas, false the synthetic ones; the 3D cache is rebuilt
		// first if it is empty.
		if (cachedShapes.size() < 1)
			rebuildSegments();
		if (shapeTable) return buildLayerTable(extras, areaVectors);
		return buildLayerTable(layerAreas, areaGroups);
	}

	/**
	*	builds a shapefile table of polylines
	* 	from the given segments and their attribute values
	*/
	public static ShapefileExporter buildNameTable(Vector segments, Vector attributes) {
		// Builds a one-field table, Name of width 40, with one PolyLineZ per Segment array;
		// attributes must be index-aligned with segments, and records are added last to first.
		Vector shapes = new Vector();		// list of EdgeLayerSource for PolyLines
		Vector shapeLabels = new Vector();	// vector of attribute vectors

		// collect shapes and labels from cross section lines
		if (segments != null) {
			for (int i = 0; i < segments.size(); i++) {
				shapes.add(GeometryUtil.toEdgeLayer(new Vector(java.util.Arrays.asList((Segment[])segments.get(i)))));
				Vector attribute = new Vector();
				attribute.add(attributes.get(i));
				shapeLabels.add(attribute);
			}
			// build the table with a single name field
			if (shapes.size() > 0) {
				ShapefileExporter exporter = new ShapefileExporter();
				Vector names = new Vector();
				names.add("Name");
				int[] lengths = new int[1];
				lengths[0] = 40;
				exporter.initFields(names, lengths);
				for (int i = shapes.size() - 1; i > -1; i--) {
					exporter.addPolyLineZ((Vector)shapeLabels.get(i), (EdgeLayerSource)shapes.get(i));
				}
				return exporter;
			}
		}
		return null;
	}

	/**
	*	builds a shapefile table of polygons
	* 	from the areas in both vectors
	*/
	private ShapefileExporter buildLayerTable(Vector synthetic, Vector correlated) {
		// Each area is clipped to the profile strips, each piece triangulated into map coordinates
		// and paired with the unit's attribute row; the first vector has key-then-Area pairs, the
		// second Area-then-key pairs.
		Vector areas = new Vector();		// list of EdgeGroupSource for polygons
		Vector areaLabels = new Vector();	// attribute vectors of the units
		Vector list = null;
		String nm = null;

		// collect synthetic layers from cross section areas in a vector
		if (synthetic.size() > 0) {
			for (int i = 0; i < synthetic.size(); i += 2) {
				list = null;
				if (synthetic.get(i) instanceof String)
					nm = (String)synthetic.get(i);
				else nm = ((GeologicalUnit)synthetic.get(i)).getName();
				list = clipStripsToArea((Area)synthetic.get(i+1));
				if (list != null) {
					for (int j = 0; j < list.size(); j++) {
						areas.add(triangulateArea((Area)list.get(j)));
						areaLabels.add(TinModelBuilder.getProject().attributesFor(nm));
					}
				}
			}
		}

		// add all correlated layers to the export table
		if (correlated.size() > 0) {
			for (int i = 0; i < correlated.size(); i += 2) {
				list = null;
				if (correlated.get(i + 1) instanceof String) nm = (String)correlated.get(i + 1);
				else nm = ((GeologicalUnit)correlated.get(i + 1)).getName();
				list = clipStripsToArea((Area)correlated.get(i));
				if (list != null) {
					for (int j = 0; j < list.size(); j++) {
						areas.add(triangulateArea((Area)list.get(j)));
						areaLabels.add(TinModelBuilder.getProject().attributesFor(nm));
					}
				}
			}
		}

		// build the table with the project's attribute fields
		if (areas.size() > 0) {
			ShapefileExporter exporter = new ShapefileExporter();
			exporter.initFields(TinModelBuilder.getProject().getColumnNames(), TinModelBuilder.getProject().getFieldLengths());
			// Records are added in reverse collection order.
			for (int i = areas.size() - 1; i > -1; i--) {
				exporter.addPolygonZ((Vector)areaLabels.get(i), (EdgeGroupSource)areas.get(i));
			}
			return exporter;
		}

		return null;
	}

	/**
	*	returns the label of the first visible layer area containing the point
	*/
	private String findLayerLabel(float pixelX, float pixelY, Vector synthetic, Vector correlated, boolean showSynthetic) {
		// The click y is negated into the section frame where the areas live. The first area
		// containing it, in list order, wins; its label is also printed to the console.
		Area area = null;
		String nm = null;
		String lb = null;
		float y = pixelY * -1f;
		if (synthetic.size() > 0) {
			for (int i = 0; i < synthetic.size(); i += 2) {
				area = (Area)synthetic.get(i + 1);
				// In synthetic mode the keys are GeologicalUnit objects and hidden units are
				// skipped.
				if (showSynthetic) {
					GeologicalUnit unit = (GeologicalUnit)synthetic.get(i);
					if (unit.visible == false) continue;
					nm = unit.getName();
					lb = new String(MainApp.localize("Schicht") + " : " + nm.toString() + " -> " + TinModelBuilder.getProject().getAttributeValue(nm, settings.getAttributeNameSynthetic()));
				}
				else {
					nm = (String)synthetic.get(i);
					lb = new String(MainApp.localize("Schicht") + " : " + nm.toString()) + " -> " + TinModelBuilder.getProject().getAttributeValue(nm, settings.getAttributeNameCorrelated());
				}
				if (area.contains(new Point2D.Float(pixelX, y))) {
					System.out.println(lb);
					return lb;
				}
			}
		}
		if (correlated.size() > 0) {
			for (int i = 0; i < correlated.size(); i += 2) {
				if (correlated.get(i + 1) instanceof String) nm = (String)correlated.get(i + 1);
				else {
					GeologicalUnit unit = (GeologicalUnit)correlated.get(i + 1);
					nm = unit.getName();
					if (unit.visible == false) continue;
				}
				area = (Area)correlated.get(i);
				if (showSynthetic) lb = new String(MainApp.localize("Schicht") + " : " + nm.toString()) + " -> " + TinModelBuilder.getProject().getAttributeValue(nm, settings.getAttributeNameSynthetic());
				else lb = new String(MainApp.localize("Schicht") + " : " + nm.toString()) + " -> " + TinModelBuilder.getProject().getAttributeValue(nm, settings.getAttributeNameCorrelated());

				if (area.contains(new Point2D.Float(pixelX, y))) {
					System.out.println(lb);
					return lb;
				}
			}
		}
		return null;
	}

	/**
	* retrieves the layer label for display
	*/
	public String getLayerLabelAt(float pixelX, float pixelY, boolean showSynthetic) {
		// No label when the requested area kind is not shown.
		if (showSynthetic && settings.showSyntheticUnitAreas == false) return null;
		if (showSynthetic == false && settings.showCorrelatedUnitAreas == false) return null;
		if (showSynthetic) return findLayerLabel(pixelX, pixelY, layerAreas, areaGroups, showSynthetic);
		return findLayerLabel(pixelX, pixelY, extras, areaVectors, showSynthetic);
	}

	/**
	*	returns the quabebex profile whose position lies within tolerance of the reference x
	*/
	public QuabebexProfile findSegmentAt(Point2D.Float reference, float tolerance) {
		// Cumulative length i is matched with quabebex i in holes. The first one within tolerance
		// of reference.x is returned, so overlapping tolerances favour the earlier quabebex.
		float[] cumul = getCumulativeLengths();
		if (cumul != null) {
			int count = cumul.length;
			for (int i = 0; i < count; i++) {
				if (Math.abs(cumul[i] - reference.x) <= tolerance)
					return (QuabebexProfile)holes.get(i);
			}
			return null;
		}
		return null;
	}

	/**
	* gets the vector containing the quabebex profiles
	*/
	public Vector getSegments() {
		// Returns the live list, so callers that change it change the profile.
		return holes;
	}

	@Override
	public BufferedImage getImage() {
		// Hidden images are reported as absent.
		if (settings.showBackgroundImage) return backgroundImage;
		else return null;
	}

	/**
	*	adds a node to shapeList for every crossing of the path with a named line,
	*	if the path crosses the profile trace at all
	*/
	public void computeIntersections(Vector path, Vector shapeList) {
		Point2D.Double p1 = null;
		Point2D.Double p2 = null;
		Point2D.Double q1 = null;
		Point2D.Double q2 = null;
		Line2D.Float line1 = null;
		Line2D.Float line2 = null;
		boolean nowReturn = false;

		// A quick pass first: if no segment of path crosses the trace, nothing is added.
		if (points.size() > 1) {
			if (path.size() > 1) {
				for (int i = 0; i < path.size() - 1; i++) {
					p1 = (Point2D.Double)path.get(i);
					p2 = (Point2D.Double)path.get(i + 1);
					line1 = new Line2D.Float(p1, p2);
					for (int j = 0; j < points.size() - 1; j++) {
						q1 = (Point2D.Double)points.get(j);
						q2 = (Point2D.Double)points.get(j + 1);
						line2 = new Line2D.Float(q1, q2);
						if (line1.intersectsLine(line2)) {
							nowReturn = true;
							break;
						}
					}
					if (nowReturn) break;
				}
				if (nowReturn == false) return;
			}
			else return;
		}
		else return;

		Vector list = shapeList;
		Crossing[] mesh = null;
		Crossing location = null;
		Object obj = null;
		Line2D.Double line = null;
		Line2D.Double segment = null;
		Point2D.Double q = null;
		double z = 0;
		double slope = 0;
		double length = 0;

		// Full pass: each path segment against each split section line, in map coordinates.
		if (path.size() > 1) {
			double cumul2 = 0;
			double length1 = 0;

			// loop through segments of path
			for (int i = 0; i < path.size() - 1; i++) {
				p1 = (Point2D.Double)path.get(i);
				p2 = (Point2D.Double)path.get(i + 1);
				line = new Line2D.Double(p1, p2);
				Segment[] notches = null;

				// loop through shapes
				for (int j = 0; j < lineNames.size(); j++) {

					// Lines named NN, the name copyLine gives, are skipped.
					if ( ((String)lineNames.get(j)).compareToIgnoreCase("NN") != 0) {

						// copy the coordinates of the shape
						mesh = null;
						// splitByGrid gives world points with map x, y, elevation z and the
						// distance along this profile.
						notches = splitByGrid((Vector)lines.get(j));
						if (notches != null) {
							mesh = new Crossing[notches.length];
							for (int k = 0; k < notches.length; k++) {
								mesh[k] = new Crossing(notches[k].x, notches[k].y, notches[k].z, notches[k].value);
							}
						}

						int len2 = 0;
						if (mesh != null) len2 = mesh.length;

						if (len2 > 1) {
							if (mesh != null) {
								// loop through segments of shape
								for (int k = 0; k < len2 - 1; k++) {
									obj = null;
									segment = new Line2D.Double(mesh[k].x, mesh[k].y, mesh[k + 1].x, mesh[k + 1].y);

									// check for intersection of shape and path segment
									if (line.intersectsLine(segment)) {
										q = GeometryUtil.intersectionPoint(line, segment);
										if (q != null) {
											// Elevation is interpolated by map distance along the
											// line segment; from (0,0) at 100 to (10,0) at 110, a
											// crossing at (4,0) gets 104 and a node distance of
											// mesh[k].distance + 4.
											double dZ = mesh[k + 1].z - mesh[k].z;
											double ds = Math.sqrt((mesh[k].x - mesh[k + 1].x)*(mesh[k].x - mesh[k + 1].x) + (mesh[k].y - mesh[k + 1].y)*(mesh[k].y - mesh[k + 1].y));
											if (ds != 0) {
												length = Math.sqrt((mesh[k].x - q.x)*(mesh[k].x - q.x) + (mesh[k].y - q.y)*(mesh[k].y - q.y));
												cumul2 = Math.sqrt((p1.x - q.x)*(p1.x - q.x) + (p1.y - q.y)*(p1.y - q.y));
												z = mesh[k].z + length/ds * dZ;
											}
											else {
												z = mesh[k].z;
											}
											// The Crossing's distance is measured along path: the
											// offset within this path segment plus the lengths of
											// the earlier path segments.
											location = new Crossing(q.x, q.y, z, cumul2 + length1);
											// fuege Schnittpunkt der Liste hinzu
											String name = getName();
											String anno = name + " :  " + ((String)lineNames.get(j)) + " Z:" + MainApp.numberFormat.format(z);
											// The node's position along the shape follows the
											// direction in which the stored lengths run. It is
											// mesh[k].distance plus the offset when lengths increase
											// toward k+1, and minus the offset otherwise.
											if (mesh[k].distance < mesh[k + 1].distance) {
												SceneNode node = new SceneNode(location, this, mesh[k].distance + length);
												node.setDescription(anno);
												node.setTitle(getName());
												node.setName((String)lineNames.get(j));
												node.setChildren((Vector)lines.get(j));
												node.setIndex(0);
												list.add(node);
											}
											else {
												SceneNode node = new SceneNode(location, this, mesh[k].distance - length);
												node.setDescription(anno);
												node.setTitle(getName());
												node.setName((String)lineNames.get(j));
												node.setChildren((Vector)lines.get(j));
												node.setIndex(0);
												list.add(node);
											}
										}
									}
								}
							}
						}
					}
				}
				// Accumulates the path length before moving to the next path segment.
				length1 = length1 + Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
			}
			return;
		}
	}

	public Vector getLabels() {
		return annotations;
	}

	/**
	*	length along the profile trace, from its last point, to the first crossing
	*	with the border of rect; 0 if the last point lies inside rect or nothing crosses
	*/
	public float distanceToBoundary(Rectangle2D.Double rect) {
		Line2D.Double top = null;
		Line2D.Double right = null;
		Line2D.Double bottom = null;
		Line2D.Double left = null;
		Line2D.Double line = null;
		Point2D.Double p1 = null;
		Point2D.Double p2 = null;
		Point2D.Double q = null;
		float length = 0;
		float cumul = 0;
		float min = 1E33f;
		float x1 = 0;
		float x2 = 0;
		float y1 = 0;
		float y2 = 0;

		if (points.size() > 0) {
			q = (Point2D.Double)points.get(points.size() - 1);
			if (rect.contains(q.x, q.y) == false) {
				top = new Line2D.Double(rect.x, rect.y, rect.x + rect.width, rect.y);
				right = new Line2D.Double(rect.x + rect.width, rect.y, rect.x + rect.width, rect.y + rect.height);
				bottom = new Line2D.Double(rect.x + rect.width, rect.y + rect.height, rect.x, rect.y + rect.height);
				left = new Line2D.Double(rect.x, rect.y + rect.height, rect.x, rect.y);
				// Walks the trace backward from its last vertex, cumul holding the length already
				// walked; a crossing 20 from the end of the last segment gives 20, and one 10 into
				// the next segment, after a last segment 50 long, gives 60.
				for (int i = points.size() - 1; i > 0; i--) {
					p1 = (Point2D.Double)points.get(i);
					p2 = (Point2D.Double)points.get(i - 1);
					line = new Line2D.Double(p1, p2);
					if (line.intersectsLine(top) == true) {
						q = GeometryUtil.intersectionPoint(top, line);
						length = cumul + (float)Math.sqrt((p1.x - q.x)*(p1.x - q.x) + (p1.y - q.y)*(p1.y - q.y));
						if (length < min) min = length;
					}
					if (line.intersectsLine(right) == true) {
						q = GeometryUtil.intersectionPoint(right, line);
						length = cumul + (float)Math.sqrt((p1.x - q.x)*(p1.x - q.x) + (p1.y - q.y)*(p1.y - q.y));
						if (length < min) min = length;
					}
					if (line.intersectsLine(bottom) == true) {
						q = GeometryUtil.intersectionPoint(bottom, line);
						length = cumul + (float)Math.sqrt((p1.x - q.x)*(p1.x - q.x) + (p1.y - q.y)*(p1.y - q.y));
						if (length < min) min = length;
					}
					if (line.intersectsLine(left) == true) {
						q = GeometryUtil.intersectionPoint(left, line);
						length = cumul + (float)Math.sqrt((p1.x - q.x)*(p1.x - q.x) + (p1.y - q.y)*(p1.y - q.y));
						if (length < min) min = length;
					}
					cumul = cumul + (float)Math.sqrt((p1.x - p2.x)*(p1.x - p2.x) + (p1.y - p2.y)*(p1.y - p2.y));
				}
			}
			else return 0f;
		}

		// No crossing leaves the sentinel, reported as 0.
		if (min > 1E32f)
			min = 0f;
		return min;
	}

	public Point2D.Double getLastPoint() {
		if (points.size() > 0) {
			return (Point2D.Double)points.get(points.size() - 1);
		}
		return null;
	}

	public Bounds getFrameModel() {
		return backgroundBounds;
	}

  @Override
  public String getInfoText(double x, double y){
    String ret=null;
    // The hit box is 6 pixels square, centred on the point and scaled by scale.
    Rectangle2D.Double r=new Rectangle2D.Double(x-3*scale,y-3*scale,
                                                 6*scale,6*scale);
    // The first annotation within 50 map units is activated; the segment search still runs.
    if(annotations.size()>0){
      Point2D.Float p=new Point2D.Float((float)x,(float)y);
      for(int i=0;i<annotations.size();i++){
          double d1 = p.distance(((Annotation)annotations.get(i)).getPosition());
          if(d1<=50){
            ((Annotation)annotations.get(i)).activate();
            break;
          }
      }
    }
    if(holes.size()>1){
      for(int i=0;i<points.size()-1;i++){
        String fromHole=null;
        String toHole=null;
        Point2D.Double p=(Point2D.Double)(points.get(i));
        float x1=0;
        float y1=0;

        float x2=0;
        float y2=0;

        currentHole=(QuabebexProfile)holes.get(i);
        if(currentHole!=null){
          x1=(float)p.x;
          y1=(float)p.y;
          fromHole=currentHole.getName();
        }
        else{
          x1=(float)p.x;
          y1=(float)p.y;
          fromHole="Co"+Integer.toString(i);
        }

        p=(Point2D.Double)(points.get(i+1));
        currentHole=(QuabebexProfile)holes.get(i+1);
        if(currentHole!=null){
          x2=(float)p.x;
          y2=(float)p.y;
          toHole=currentHole.getName();
        }
        else{
          x2=(float)p.x;
          y2=(float)p.y;
          toHole="Co"+Integer.toString(i+1);
        }

        Line2D.Float l=new Line2D.Float(x1,y1,x2,y2);
        if(l.intersects(r))
          return fromHole+"->"+toHole;
      }

    }
    return ret;
  }

  public boolean isSelected(){
    return fixed;
  }

  @Override
  public Object getStyle(){
    return this.settings;
  }

  public float getLengthUpTo(int pos){
    double dist=0;
    if(points.size()>1){
      Point2D.Double last=new Point2D.Double();
      Point2D.Double current=(Point2D.Double)points.get(0);
      last.x=current.x;
      last.y=current.y;

      for(int i=1;i<=pos;i++){
        current=(Point2D.Double)points.get(i);
        dist+=Math.sqrt((last.x-current.x)*(last.x-current.x)
                          +(last.y-current.y)*(last.y-current.y));
        last.x=current.x;
        last.y=current.y;
        }
    }
    return (float)dist;
  }

private Vector collectAreas(Hashtable fault){
  Enumeration e= fault.elements();
  Vector ret=new Vector();
  PolylineData core;
  Area a1,a2;
  Vector upper,lower;
  while(e.hasMoreElements()){
    core=(PolylineData)e.nextElement();
      upper=core.getPrimary();
      lower=core.getSecondary();
      if(upper==null || lower==null)
        continue;
    a1=this.buildClipArea(upper,null,null,false);
    a2=this.buildClipArea(lower,null,null,true);
    if(a2==null || a1==null)
      continue;
    a2.intersect(a1);





      ///add combined area
    ret.add(a2);
      if (core.getSource()==null)
        ret.add(core.getName());
      else
        ret.add(core.getSource());
  }
  return ret;
}

public Vector getPoints(){return this.points;}

public Vector copyPoints(){
  Vector ret=new Vector();
  Point2D.Double p;
  for(int i=0;i<points.size();i++){
    p=(Point2D.Double)points.get(i);
    ret.add(new Point2D.Double(p.x,p.y));
  }
  return ret;
}

public Vector copyPointsAsFloat(){
  Vector ret=new Vector();
  Point2D.Double p;
  for(int i=0;i<points.size();i++){
    p=(Point2D.Double)points.get(i);
    ret.add(new Point2D.Float((float)p.x,(float)p.y));
  }
  return ret;
}

public double intersectYAt(double u){
  if(clipPolygons==null)
    return 1.0e33;
  if(clipPolygons.size()==0)
    return 1.0e33;

  if(!(clipPolygons.get(0) instanceof Vector))
    return 1.0e33;

    Vector p;
      Point2D.Double p1=new Point2D.Double();
    Point2D.Double p2=new Point2D.Double();
    Point3d2i a,b;
    int ret;

    for(int i=0;i<clipPolygons.size();i++){
      p=(Vector)clipPolygons.get(i);
        for(int j=0;j<p.size()-1;j++){
          a=(Point3d2i)p.get(j);
          b=(Point3d2i)p.get(j+1);
          ret=GeometryUtil.intersectSegments(a.x,a.y,b.x,b.y,
                                     u,a.y,u,b.y,
                                     p1,p2);
          if(ret==1){
            return p1.y;
          }
        }
      }
return 1.0e33;
}

private Area buildClipArea(Vector pathPoints, String upper,Vector extension,boolean revert){
if(pathPoints.size()<=0)
  return null;

  // stretch both ends of each line onto the nearest matching sample line
  if(extraSamples!=null && extraSamples.size()>0){
    Point2D.Double p1=new Point2D.Double();
    Point2D.Double p2=new Point2D.Double();
    for(int i=0;i<pathPoints.size() && pathPoints.get(i) instanceof Vector;i++){
      Vector line=(Vector)pathPoints.get(i);
      Vector extLine=null;
      if(extension!=null)
        extLine=(Vector)extension.get(i);
      if(line.size()==2){
        Point3d2i a=(Point3d2i)line.get(0);
        Point3d2i b=(Point3d2i)line.get(1);
        line.insertElementAt(new Point3d2i(0.0,0.0,(a.y+b.y)/2.0,(a.x+b.x)/2.0),1);
        if(extLine!=null)
          extLine.insertElementAt(new Point3d2i(0.0,0.0,(a.y+b.y)/2.0,(a.x+b.x)/2.0),1);
      }
      if(line.size()>1){
        double ext=MainApp.lineExtension;
        if(offset!=-1f)
          ext=offset*6f;
        Point3d2i first=(Point3d2i)line.get(0);
        Point3d2i second=(Point3d2i)line.get(1);
        Point3d start=new Point3d(first.x,first.y,0.0);
        Point3d next=new Point3d(second.x,second.y,0.0);
        Point2D.Double hit=new Point2D.Double();
        double best=1.0e33;
        int bestLine=0;
        int bestSeg=0;
        Point3d outer=GeometryUtil.extendPoint(start,next,ext);
        for(int k=0;k<extraSamples.size();k++){
          Fault filter=(Fault)lineFilters.get(k);
          if(upper!=null && filter.hasHorizon(upper)){
            Vector v=(Vector)extraSamples.get(k);
            for(int j=0;j<v.size()-1;j++){
              Point3d2i pi1=(Point3d2i)v.get(j);
              Point3d2i pi2=(Point3d2i)v.get(j+1);
              if(GeometryUtil.intersectSegments(outer.x,outer.y,next.x,next.y,
                                                pi1.x,pi1.y,pi2.x,pi2.y,
                                                p1,p2)==1){
                double dist=Math.sqrt((start.x-p1.x)*(start.x-p1.x)
                                      +(start.y-p1.y)*(start.y-p1.y));
                if(dist<best){
                  best=dist;
                  hit.x=p1.x;
                  hit.y=p1.y;
                  bestLine=k;
                  bestSeg=j;
                }
              }
            }
          }
        }
        if(best<1.0e32){
          line.setElementAt(new Point3d2i(0.0,0.0,hit.y,hit.x),0);
          if(extLine!=null)
            extLine.setElementAt(new Point3d2i(0.0,0.0,hit.y,hit.x),0);
          Vector v=(Vector)extraSamples.get(bestLine);
          for(int k=bestSeg+1;k<v.size();k++)
            line.insertElementAt(v.get(k),0);
        }

        double bestEnd=1.0e33;
        Point3d2i last=(Point3d2i)line.get(line.size()-1);
        Point3d2i beforeLast=(Point3d2i)line.get(line.size()-2);
        Point3d end=new Point3d(last.x,last.y,0.0);
        Point3d prev=new Point3d(beforeLast.x,beforeLast.y,0.0);
        Point3d outerEnd=GeometryUtil.extendPoint(end,prev,ext);
        for(int k=0;k<extraSamples.size();k++){
          Fault filter=(Fault)lineFilters.get(k);
          if(upper!=null && filter.hasHorizon(upper)){
            Vector v=(Vector)extraSamples.get(k);
            for(int j=0;j<v.size()-1;j++){
              Point3d2i pi1=(Point3d2i)v.get(j);
              Point3d2i pi2=(Point3d2i)v.get(j+1);
              if(GeometryUtil.intersectSegments(outerEnd.x,outerEnd.y,prev.x,prev.y,
                                                pi1.x,pi1.y,pi2.x,pi2.y,
                                                p1,p2)==1){
                double dist=Math.sqrt((end.x-p1.x)*(end.x-p1.x)
                                      +(end.y-p1.y)*(end.y-p1.y));
                if(dist<bestEnd){
                  bestEnd=dist;
                  hit.x=p1.x;
                  hit.y=p1.y;
                  bestLine=k;
                  bestSeg=j;
                }
              }
            }
          }
        }
        if(bestEnd<1.0e32){
          line.setElementAt(new Point3d2i(0.0,0.0,hit.y,hit.x),line.size()-1);
          if(extLine!=null)
            extLine.setElementAt(new Point3d2i(0.0,0.0,hit.y,hit.x),extLine.size()-1);
          Vector v=(Vector)extraSamples.get(bestLine);
          for(int k=bestSeg+1;k<v.size();k++)
            line.add(v.get(k));
        }
      }
    }
  }

  EditablePath path = new EditablePath();
  Point3d2i c;
  Object h;
  try{
    for(int i=0;i<pathPoints.size();i++){
      h=pathPoints.get(i);
      if(h instanceof Vector){
        Vector d=(Vector)h;
        if(d.size()>0){
          c=(Point3d2i)d.get(0);
          if (revert)
            path.moveTo(c.x,
                        -(this.valueRange.min-10));
          else
            path.moveTo(c.x,
                        -(this.valueRange.max+10 ));
          path.lineTo(c.x, -c.y);
          for(int j=1;j<d.size();j++){
            c=(Point3d2i)d.get(j);
            path.lineTo(c.x,-c.y);
          }
          if (revert)
            path.lineTo(c.x,
                        -(this.valueRange.min-10));
          else
            path.lineTo(c.x,
                        -(this.valueRange.max+10));
          c=(Point3d2i)d.get(0);
          if (revert)
            path.lineTo(c.x,
                        -(this.valueRange.min-10));
          else
             path.lineTo(c.x,
                         -(this.valueRange.max+10));

          }
        }

        else{
          Segment[] s=(Segment[])h;
          if(s !=null && s.length>0){
            Segment ss=s[0];
            boolean extended=false;
            int seg=0;
            if(s.length>1)
              if(extraSamples!=null && extraSamples.size()>0){
                Segment nz=s[1];
                Point2D.Double p1=new Point2D.Double();
                Point2D.Double p2=new Point2D.Double();
                for(int k=0;k<extraSamples.size();k++){
                  p1=new Point2D.Double();
                  p2=new Point2D.Double();
                  //search interersectioins
                  Vector v=(Vector)extraSamples.get(k);
                  for(int j=0;j<v.size()-1;j++){
                    Point3d2i pi1=(Point3d2i)v.get(j);
                    Point3d2i pi2=(Point3d2i)v.get(j+1);
                    int ret=GeometryUtil.intersectSegments(ss.x,
                                                       ss.y,
                                                       nz.x,
                                                       nz.y,
                                                       pi1.x,
                                                       pi1.y,
                                                       pi2.x,
                                                       pi2.y,
                                                       p1,
                                                       p2);
                    if(ret==1){
                      seg=j;
                      //p1 contains intersection point
                      //add first point of polyline at boreholes depth
                      extended=true;
                      Point3d2i l=(Point3d2i)v.get(v.size()-1);
                      if(revert)
                        path.moveTo(l.x,
                                    -(this.valueRange.min-10));
                      else
                        path.moveTo(l.x,
                                    -(this.valueRange.max+10));

                      //add polyline and skip segments up to intersection point
                      for(int l1=v.size()-1;l1>seg;l1--){
                        Point3d2i r=(Point3d2i)v.get(l1);
                          path.lineTo(r.x,
                              -r.y);
                      }
                      //add intersection point
                      path.lineTo(p1.x,-p1.y);
                    }
                  }
                }


              }
            if (!extended){
              ss=s[0];
              if (revert)
                path.moveTo(ss.x,
                            -(this.valueRange.min-10));
              else
                path.moveTo(ss.x,
                            -(this.valueRange.max+10));
              path.lineTo(ss.x,
                  -ss.y);
            }

            for(int j=1;j<s.length-1;j++){
              ss=(Segment)s[j];
              path.lineTo(ss.x,
                  -ss.y);
            }

            ///last segment;

            ss=(Segment)s[s.length-1];
            boolean enteredQuabebex=false;
            if(s.length>1)
              if(extraSamples!=null && extraSamples.size()>0){
                Segment nz=s[s.length-2];
                Point2D.Double p1=new Point2D.Double();
                Point2D.Double p2=new Point2D.Double();
                for(int k=0;k<extraSamples.size();k++){
                  p1=new Point2D.Double();
                  p2=new Point2D.Double();
                  //search interersectioins
                  Vector v=(Vector)extraSamples.get(k);
                  for(int j=0;j<v.size()-1;j++){
                    Point3d2i pi1=(Point3d2i)v.get(j);
                    Point3d2i pi2=(Point3d2i)v.get(j+1);
                    int ret=GeometryUtil.intersectSegments(ss.x,
                                                       ss.y,
                                                       nz.x,
                                                       nz.y,
                                                       pi1.x,
                                                       pi1.y,
                                                       pi2.x,
                                                       pi2.y,
                                                       p1,
                                                       p2);
                    if(ret==1){
                      seg=j;
                      enteredQuabebex=true;
                      path.lineTo(p1.x,-p1.y);
                      for(int l1=seg+1;l1<v.size();l1++){
                          Point3d2i r=(Point3d2i)v.get(l1);
                          path.lineTo((float)r.x,(float)-r.y);
                      }
                      //enter bottom at boreholes depth
                      path.lineTo(((Point3d2i)v.get(v.size()-1)).x,-(this.valueRange.max+10));


                    }
                  }
                }
              }
              if(!enteredQuabebex){
                ss=(Segment)s[s.length-1];
                path.lineTo(ss.x,
                            -ss.y);
                if (revert)
                  path.lineTo(ss.x,
                              -(this.valueRange.min-10));
                else
                  path.lineTo(ss.x, -(this.valueRange.max+10));

            }
        }
      }
    }
    return new Area(path);
  }
  catch(Exception e){
    System.out.println("could not calculate area");
    e.printStackTrace();
    return null;
  }

}

/*
 * returns shape to which point belongs
 */
 public String shapeAt(float x,float y){
   if (this.areaFills.size()>0){
     Point2D.Float p=new Point2D.Float(x,-1*y);
     // areaFills is a flat list of triples: label, ShapefileLayer, Area. y is negated to match the
     // flipped coordinates the areas are built in.
     for(int i=0;i<this.areaFills.size();i+=3){
       Area a=(Area)(areaFills.get(i+2));
       if(a.contains(p )){
         String name=((ShapefileLayer)areaFills.get(i+1)) .getName();
         return "SHAPE :"+name + " -> " +(String)areaFills.get(i);
       }
     }
   return "";
 }
 return "";
}

public int segmentIndexAt(float x, float y){
  if (this.holes.size()<=1 || !this.editable )
    return -1;

  Rectangle2D.Float r=new Rectangle2D.Float(
        x-3f*(float)this.scale,
        y-3f*(float)this.scale,
        6f*(float)this.scale,
        6f*(float)this.scale);
  for(int i=0;i<points.size()-1;i++){
    Point2D.Double p=(Point2D.Double)(points.get(i));
    float x1=(float)p.x;
    float y1=(float)p.y;


    p=(Point2D.Double)(points.get(i+1));
    float x2=(float)p.x;
    float y2=(float)p.y;


    Line2D.Float l=new Line2D.Float(x1,y1,x2,y2);
    if(l.intersects(r))
      return i;
  }      
 return -1;
}

/**
 * Returns the index of the last tick lying within the tolerance of the x-coordinate
 */
public int tickIndexAt(Point2D.Float x,float fact){
  Point2D.Float p  =new Point2D.Float(0,0);
  Point2D.Float mousePoint=new Point2D.Float(x.x,  0);
  int pos=-1;
  float aa [] = this.getCumulativeLengths();
  if(aa == null)
    return pos;
  int len =aa.length;
  for(int i=0;i<len;i++){
    p.x=aa[i];
    if(p.distance(mousePoint)< MainApp.fontSize * fact)
      pos=i;
 }
  return pos;
}

public Vector getPathPoints(){
  return this.points;
}

private JMenuItem menuItem;

private Vector areaItems = null;

private float scale = -1.0F;

/** The view's metres per pixel, set by the section view before paint, is the scale paint reads. */
@Override
public void setScale(float scale) {
  super.setScale(scale);
  this.scale = scale;
}

/** The view's vertical exaggeration, set by the section view before paint. */
public void setAspect(float aspect) {
  this.aspect = aspect;
}

private Vector regionAreas = new Vector();

private Vector itemList = new Vector();

boolean active = false;

private String unitName = "";

private Vector excludedItems = new Vector();

private Vector layerItems = new Vector();

public Hashtable propertyTable = new Hashtable();

private Vector cachedItems = null;

String label = null;

app.ui2.Marker marker = null;

// begin method split by grid
private Segment[] splitByGrid(Vector segments) {
if (segments.size() > 1 && this.points.size() > 1) {
Segment[] result;
float[] lengths = this.getCumulativeLengths();
double length1 = 0.0;
double length2 = 0.0;
double distance = 0.0;
double step = 0.0;
Point2D.Double start = new Point2D.Double();
Point2D.Double finish = new Point2D.Double();
Vector edges = new Vector();
for (int i = 0; i < segments.size() - 1; i++) {
start.x = ((Point2D.Float)segments.get(i)).x;
start.y = ((Point2D.Float)segments.get(i)).y;
finish.x = ((Point2D.Float)segments.get(i + 1)).x;
finish.y = ((Point2D.Float)segments.get(i + 1)).y;
edges.add(new Point2D.Double(start.x, start.y));
step = finish.x - start.x;
distance = finish.y - start.y;
length1 = start.x;
length2 = finish.x;
double delta = start.y;
if (step > 0.0) {
for (int j = 0; j < this.points.size(); j++)
if (lengths[j] > length1)
if (lengths[j] < length2) {
double text = lengths[j] - length1;
double x = lengths[j];
double value = delta + distance * text / step;
edges.add(new Point2D.Double(x, value));
}
} // if
else if (step < 0.0) {
for (int j = this.points.size() - 1; j >= 0; j--)
if (lengths[j] > length2)
if (lengths[j] < length1) {
double text = lengths[j] - length1;
double x = lengths[j];
double value = delta + distance * text / step;
edges.add(new Point2D.Double(x, value));
}
} // else if
}
edges.add(new Point2D.Double(((Point2D.Float)segments.get(segments.size() - 1)).x, ((Point2D.Float)segments.get(segments.size() - 1)).y));
// drop consecutive duplicate points
for (int i = 0; i < edges.size() - 1; i++) {
Point2D.Double edge1 = (Point2D.Double)edges.get(i);
Point2D.Double edge2 = (Point2D.Double)edges.get(i + 1);
if (Math.abs(edge1.x - edge2.x) < 1.0E-06 && Math.abs(edge1.y - edge2.y) < 1.0E-06) {
edges.removeElementAt(i + 1);
i--;
} // if
} // for
Vector chunks = new Vector();
Point2D.Double edge = null;
Segment chunk = null;
for (int i = 0; i < this.points.size() - 1; i++)
if (edges.size() > 0) {
length1 = lengths[i];
length2 = lengths[i + 1];
start.x = ((Point2D.Double)this.points.get(i)).x;
start.y = ((Point2D.Double)this.points.get(i)).y;
finish.x = ((Point2D.Double)this.points.get(i + 1)).x;
finish.y = ((Point2D.Double)this.points.get(i + 1)).y;
double text = start.x;
double x = start.y;
double value = finish.x;
double length = finish.y;
step = value - text;
distance = length - x;
double len = length2 - length1;
if (len != 0.0) {
for (int j = 0; j < edges.size(); j++) {
edge = (Point2D.Double)edges.get(j);
if (edge.x >= length1 && edge.x <= length2) {
double quantity = edge.x - length1;
chunk = new Segment(text + step * quantity / len, x + distance * quantity / len, edge.y, edge.x);
chunks.add(chunk);
}
}
}
}
// Fewer than two mapped points give null rather than a short array.
if (chunks.size() > 1) {
result = new Segment[chunks.size()];
for (int i = 0; i < chunks.size(); i++) {
result[i] = (Segment)chunks.get(i);
}
Sorter sorter = new Sorter();
sorter.sort(result,new SegmentComparator(),false);
edge = null;
chunk = null;
} // if
else {
result = null;
} // else
return result;
} // if
return null;
} // end method split by grid

// begin get section
public Vector getSections(String unitName) {
return (Vector)this.lineMap.get(unitName);
} // end get section

// begin find intersections data
public Vector findIntersections(String unitName) {
Vector layerData = new Vector(); // container is returned
if (TinModelBuilder.getSelectedUnits() == null) {
TinModelBuilder.refreshUnitLists(); // refresh project data
} // if
if (TinModelBuilder.getSelectedUnits() == null) {
return layerData;
} // if
Point2D.Double hit = new Point2D.Double();
Point2D.Double hitEnd = new Point2D.Double();
GeologicalUnit component = null;
// find the unit with the matching name
for (int i = 0; i < TinModelBuilder.getSelectedUnits().size(); i++) {
component = (GeologicalUnit)TinModelBuilder.getSelectedUnits().get(i);
if (component.getName().compareToIgnoreCase(unitName) == 0) {
Vector sourcePolylines = this.copyPoints();
Vector targetPolylines = component.getMeshPoints();
double cumulative = 0.0;
for (int j = 0; j < sourcePolylines.size() - 1; j++) {
Point2D.Double pointA1 = (Point2D.Double)sourcePolylines.get(j); // starting vertex for line
Point2D.Double pointA2 = (Point2D.Double)sourcePolylines.get(j + 1); // ending vertex for line
for (int k = 0; k < targetPolylines.size(); k++) {
Vector polyline = (Vector)targetPolylines.get(k);
if (polyline.get(0) instanceof Point2D.Double) {
for (int h = 0; h < polyline.size() - 1; h++) {
Point2D.Double pointB1 = (Point2D.Double)polyline.get(h);
Point2D.Double pointB2 = (Point2D.Double)polyline.get(h + 1);
if (GeometryUtil.intersectSegments(pointA1.x,pointA1.y,pointA2.x,pointA2.y,pointB1.x,pointB1.y,pointB2.x,pointB2.y,hit,hitEnd) == 1) {
double sqrt = Math.sqrt((pointA1.x - hit.x) * (pointA1.x - hit.x) + (pointA1.y - hit.y) * (pointA1.y - hit.y));
layerData.add(new Segment(hit.x,hit.y,1.0E33,cumulative + sqrt));
} // if
} // for
} // if
else if (polyline.get(0) instanceof Point3d) {
for (int h = 0; h < polyline.size() - 1; h++) {
Point3d coordinateA1 = (Point3d)polyline.get(h);
Point3d coordinateB2 = (Point3d)polyline.get(h + 1);
if (GeometryUtil.intersectSegments(pointA1.x,pointA1.y,pointA2.x,pointA2.y,coordinateA1.x,coordinateA1.y,coordinateB2.x,coordinateB2.y,hit,hitEnd) == 1) {
double sqrt = Math.sqrt((pointA1.x - hit.x) * (pointA1.x - hit.x) + (pointA1.y - hit.y) * (pointA1.y - hit.y));
layerData.add(new Segment(hit.x,hit.y,1.0E33,cumulative + sqrt));
} // if
} // for
} // else if
else {
return null;
} // else
} // for
cumulative += Math.sqrt((pointA1.x - pointA2.x) * (pointA1.x - pointA2.x) + (pointA1.y - pointA2.y) * (pointA1.y - pointA2.y));
} // for
return layerData;
} // if
} // for
return layerData;
} // end find intersections data

public String getUnitName() {
return this.unitName;
}

// begin rebuild for
public void rebuildFor(String title) {
this.areaItems = null;
// assign the selection name
this.unitName = title;
// remove the intersection points
this.intersections.removeAllElements();
TinModelBuilder.refreshUnitLists();
if (TinModelBuilder.getSelectedUnits() == null)
return;
if (this.clipArea != null && TinModelBuilder.getProject() != null) {
Area area = (Area)this.clipArea.clone();
for (int i = 0; i < this.excludedItems.size(); i += 2) {
String strA1 = (String)this.excludedItems.get(i);
if (TinModelBuilder.isBeforeUnit(strA1,title))
area.add((Area)this.excludedItems.get(i + 1)); // add the areas of the earlier units
else
break;
} // for
// outline of the combined area
this.areaItems = GeometryUtil.toPolylines(area);
Vector intersections = this.findIntersections(title);
if (intersections != null && intersections.size() > 0) {
for (int i = 0; i < intersections.size(); i++) {
Segment p = (Segment)intersections.get(i);
p.z = 1.0E33;
for (int k = 0; k < this.areaItems.size(); k++) {
Vector region = (Vector)this.areaItems.get(k);
for (int h = 0; h < region.size() - 1; h++) {
Point2D.Float pnt1 = (Point2D.Float)region.get(h);
Point2D.Float pnt2 = (Point2D.Float)region.get(h + 1);
if (p.value >= pnt1.x && p.value <= pnt2.x || p.value <= pnt1.x && p.value >= pnt2.x) {
double delta = Math.abs(pnt2.x - pnt1.x);
double frac = Math.abs(p.value - pnt1.x) / delta;
double offset = (pnt1.y - pnt2.y) * frac;
double ax = -1 * (pnt1.y - offset);
if (ax < p.z) {
p.z = ax;
} // if
} // if
} // for
} // for
if (p.z < 1.0E32) {
this.intersections.add(p);
} // if
} // for
} // if
} // if
} // end rebuild for

// begin collect section areas
private Vector collectSectionAreas(Vector holes) {
Vector components = new Vector();
if (this.clipArea != null && TinModelBuilder.getProject() != null) {
Vector units = TinModelBuilder.getProject().getUnitNames();
this.cacheSegments(units);
String section = null;
Area sectionArea = null;
Area totalArea = null;
Area clipArea = (Area)this.clipArea.clone();
for (int i = 0; i < units.size(); i++) {
section = (String)units.get(i);
if (TinModelBuilder.getProject().isExcluded(section))
continue; // do nothing if the section is in the exclusion list
Vector polylines = (Vector)this.lineMap.get(section);
for (int j = 0; j < polylines.size(); j++) {
Area lineArea = this.buildClipArea(polylines,(String)null,(Vector)null,false);
// Check areas against the profile area
if (clipArea == null)
clipArea = lineArea;
else {
// Subtract line area from the total area to yield the delta area
totalArea = (Area)clipArea.clone();
clipArea.add(lineArea);
sectionArea = (Area)clipArea.clone();
sectionArea.subtract(totalArea);
}
if (sectionArea != null) {
// Holes are subtracted whenever any exist; areas sit at even indices of the pair list.
if (holes.size() > 0) {
// Remove overlapping areas from the current section area
for (int k = 0; k < holes.size(); k += 2)
sectionArea.subtract((Area)holes.get(k));
} // if
// Each name and area in a pair in the result list
components.add(section);
components.add(sectionArea);
} // if
} // for
} // for
} // if
return components;
} // end collect section areas

// begin collect entry areas
private Vector collectEntryAreas(Vector sections,Vector coordinates,Vector holes) {
Vector areas = new Vector();
if (this.clipArea != null && sections.size() > 0) {
Vector sectionItems = null;
GeologicalUnit section = null;
Area sectionArea = null;
Area totalArea = null;
Area clipArea = (Area)this.clipArea.clone();
for (int i = 0; i < sections.size(); i++) {
Vector excluded = (Vector)sections.get(i); // get the polylines
sectionItems = null;
if (coordinates != null)
sectionItems = (Vector)coordinates.get(i); // get the segments
if (this.entries.get(i) instanceof GeologicalUnit) {
section = (GeologicalUnit)this.entries.get(i);
if (TinModelBuilder.getProject().isExcluded(section.getName()))
continue; // do nothing
Area lineArea = this.buildClipArea(excluded,section.getName(),sectionItems,false);
if (lineArea != null) {
// Check areas against the profile area
if (clipArea == null)
clipArea = lineArea;
else {
// Subtract line area from the total area to yield the delta area
totalArea = (Area)clipArea.clone();
clipArea.add(lineArea);
sectionArea = (Area)clipArea.clone();
sectionArea.subtract(totalArea);
}
if (sectionArea != null) {
if (holes.size() > 0) {
// Remove overlapping areas from the current section area
for (int j = 0; j < holes.size(); j += 2)
if (holes.get(j) != null)
sectionArea.subtract((Area)holes.get(j));
} // if
// Each entry and area in a pair in the result list
areas.add(section); // add entry
areas.add(sectionArea); // add area
} // if
} // if
} // if
} // for
} // if
return areas;
} // end collect entry areas

// begin is valid
public boolean isValid() {
return this.valid;
} // end is valid

// begin distance to rect
public float distanceToRect(Rectangle2D.Double rect) {
float minDistance = 1.0E33F;
float distance = (float)0.0F;
Point2D.Double pointA1 = (Point2D.Double)null;
Point2D.Double pointA2 = (Point2D.Double)null;
Point2D.Double pointB = (Point2D.Double)null;
if (this.points.size() > 0) {
pointA1 = (Point2D.Double)this.points.get(0);
if (!rect.contains(pointA1.x, pointA1.y)) {
Line2D.Double[] lines = new Line2D.Double[4];
lines[0] = new Line2D.Double(rect.x, rect.y, rect.x + rect.width, rect.y);
lines[1] = new Line2D.Double(rect.x + rect.width, rect.y, rect.x + rect.width, rect.y + rect.height);
lines[2] = new Line2D.Double(rect.x + rect.width, rect.y + rect.height, rect.x, rect.y + rect.height);
lines[3] = new Line2D.Double(rect.x, rect.y + rect.height, rect.x, rect.y);
Line2D.Double segment = null;
float offset = 0.0F;
for (int i = 0; i < this.points.size() - 1; i++) {
pointA1 = (Point2D.Double)this.points.get(i);
pointA2 = (Point2D.Double)this.points.get(i + 1);
segment = new Line2D.Double(pointA1, pointA2);
for (int j = 0; j < 4; j++) {
if (segment.intersectsLine(lines[j])) {
pointB = GeometryUtil.intersectionPoint(lines[j],segment);
distance = offset + (float)Math.sqrt((pointA1.x - pointB.x) * (pointA1.x - pointB.x) + (pointA1.y - pointB.y) * (pointA1.y - pointB.y));
if (distance < minDistance)
minDistance = distance; // Store the least distance to a border of the Rectangle
} // if
} // for
offset += (float)Math.sqrt((pointA1.x - pointA2.x) * (pointA1.x - pointA2.x) + (pointA1.y - pointA2.y) * (pointA1.y - pointA2.y));
} // for
} else
minDistance = 0.0F;
} // if
if (minDistance > 1.0E32F)
minDistance = 0.0F;
return minDistance;
} // end distance to rect

public Point2D.Double firstPoint() {
if (this.points.size() > 0) {
return (Point2D.Double)this.points.get(0);
}
return null;
}

// begin split by region
public void splitByRegion(Vector result,Vector borderLines,Area clip) {
// profile nodes and border crossings, with their distance along the profile
Vector positions = new Vector();
double along = 0.0;
double len = 0.0;
int xBorder = 0;
int point = -1;
Point2D.Double pnt1 = null;
Point2D.Double pnt2 = null;
if (this.points.size() > 0) {
for (int i = 0; i < this.points.size() - 1; i++) {
pnt1 = (Point2D.Double)this.points.get(i);
pnt2 = (Point2D.Double)this.points.get(i + 1);
positions.add(new Point3dIndex(pnt1.x, pnt1.y, along, i));
Line2D.Double sectionEdge = new Line2D.Double(pnt1, pnt2);
for (int j = 0; j < borderLines.size(); j++) {
Vector freehandLine = (Vector)borderLines.get(j);
Line2D.Double line = new Line2D.Double();
for (int k = 0; k < freehandLine.size() - 1; k++) {
if (freehandLine.get(k) instanceof Point2D.Float) {
Point2D.Float linePnt1 = (Point2D.Float)freehandLine.get(k);
Point2D.Float linePnt2 = (Point2D.Float)freehandLine.get(k + 1);
line.setLine(linePnt1.x, linePnt1.y, linePnt2.x, linePnt2.y);
} // if
else if (freehandLine.get(k) instanceof Point3d) {
Point3d linePnt1 = (Point3d)freehandLine.get(k);
Point3d linePnt2 = (Point3d)freehandLine.get(k + 1);
line.setLine(linePnt1.x, linePnt1.y, linePnt2.x, linePnt2.y);
} // else if
else if (freehandLine.get(k) instanceof Point2D.Double) {
Point2D.Double linePnt1 = (Point2D.Double)freehandLine.get(k);
Point2D.Double linePnt2 = (Point2D.Double)freehandLine.get(k + 1);
line.setLine(linePnt1.x, linePnt1.y, linePnt2.x, linePnt2.y);
} // else if
if (sectionEdge.intersectsLine(line)) {
Point2D.Double pnt = GeometryUtil.intersectionPoint(sectionEdge,line);
if (pnt != null) {
xBorder = 1;
double dist = this.distanceToPoint(pnt, i);
Point3dIndex pntm3d = new Point3dIndex(pnt.x, pnt.y, dist + along, -1);
positions.add(pntm3d); // add point
} // if
} // if
} // for k
} // for j
len = Math.sqrt((pnt1.x - pnt2.x) * (pnt1.x - pnt2.x) + (pnt1.y - pnt2.y) * (pnt1.y - pnt2.y));
along += len;
} // for i
} // if
pnt1 = (Point2D.Double)this.points.get(this.points.size() - 1);
positions.add(new Point3dIndex(pnt1.x, pnt1.y, along, this.points.size() - 1));
if (xBorder == 0 && clip.contains((Point2D.Double)this.points.get(1))) {
result.add(this);
return; // no crossings and the profile lies within the clip area
} // if
Point3dIndex[] indexArray = new Point3dIndex[positions.size()];
for (int h = 0; h < indexArray.length; h++)
indexArray[h] = (Point3dIndex)positions.get(h);
DistanceComparator distanceComparator = new DistanceComparator(this);
Sorter sorter = new Sorter();
sorter.sort(indexArray,distanceComparator,false);
// keep the runs of positions whose segments lie within the clip area
Vector slopePositions = new Vector();
Vector filteredPositions = new Vector();
for (int h = 0; h < indexArray.length - 1; h++) {
Point3dIndex start = indexArray[h];
Point3dIndex end = indexArray[h + 1];
if (clip.contains(new Point2D.Double((start.x + end.x) / 2, (start.y + end.y) / 2))) {
filteredPositions.add(start);
} // if
else {
if (filteredPositions.size() > 0) {
filteredPositions.add(start);
slopePositions.add(filteredPositions);
filteredPositions = new Vector();
} // if
} // else
} // for
if (filteredPositions.size() > 0) {
filteredPositions.add(positions.get(positions.size() - 1)); // last point
slopePositions.add(filteredPositions);
} // if
for (int k = 0; k < slopePositions.size(); k++) {
filteredPositions = (Vector)slopePositions.get(k);
Vector areaSections = new Vector();
Vector cutLines = new Vector();
ProfileEditor newProfile = new ProfileEditor(String.valueOf(this.getName()).concat("_").concat(Integer.toString(k + 1)));
System.out.println("  sub sections: " + k + " positions: " + filteredPositions.size());
for (int i = 0; i < filteredPositions.size(); i++) {
Point3dIndex p = (Point3dIndex)filteredPositions.get(i);
point = p.index;
if (point == -1)
newProfile.addPoint(new Point2D.Double(p.x, p.y)); // store exactly at the intersection
else if (this.holes.get(point) != null) {
newProfile.addQuabebex((QuabebexProfile)this.holes.get(point));
} // if
else
newProfile.addPoint(new Point2D.Double(p.x, p.y));
} // for
double lengthStart = ((Point3dIndex)filteredPositions.get(0)).z;
double lengthEnd = ((Point3dIndex)filteredPositions.get(filteredPositions.size() - 1)).z;
System.out.println("Cutting lines for sub section: " + k);
clipPolylines(cutLines,areaSections,lengthStart,lengthEnd,this.lines,this.lineNames);
newProfile.setLines(cutLines);
newProfile.setLineNames(areaSections);
result.add(newProfile);
} // for k
} // end split by region

// begin get sub paths
public Vector getCrossPoints() {
return this.crossPoints;
}

// begin get boundary lines
public Vector getBoundaryLines() {
return this.lines;
} // end get boundary lines

// begin get line names
public Vector getLineNames() {
return this.lineNames;
} // end get line names

  private ElevationGrid backgroundGrid = null;

  private float totalLength() {
    double x = 0.0D;
    if (this.points.size() > 1) {
      Point2D.Double lstPt = new Point2D.Double();
      Point2D.Double tst = (Point2D.Double)this.points.get(0);
      lstPt.x = tst.x; lstPt.y = tst.y;
      for (int i = 1; i < this.points.size(); i++) {
        Point2D.Double pt = (Point2D.Double)this.points.get(i);
        x += Math.sqrt((lstPt.x - pt.x) * (lstPt.x - pt.x) + (lstPt.y - pt.y) * (lstPt.y - pt.y));
        lstPt.x = pt.x;
        lstPt.y = pt.y;
      }
    } 
    return (float)x;
  }

  @Override
  public float getTransparency() {
    return this.settings.transparency3D;
  }

  @Override
  public String getUndoName() {
    if (canUndo() && this.crossLines.size() > 0) {
      return (String)this.crossLines.get(this.crossLines.size() - 1);
    }
    return "";
  }

  public float[] getCumulativeLengths() {
    if (this.points.size() > 0) {
      float x = 0.0F;
      float[] lengths = new float[this.points.size()];
      lengths[0] = x;
      for (int i = 0; i < this.points.size(); i++) {
        Point2D.Double pt1 = (Point2D.Double)this.points.get(i);
        if (i < this.points.size() - 1) {
          Point2D.Double pt2 = (Point2D.Double)this.points.get(i + 1);
          x += (float)Math.sqrt((pt1.x - pt2.x) * (pt1.x - pt2.x) + (pt1.y - pt2.y) * (pt1.y - pt2.y));
          lengths[i + 1] = x;
        } 
      } 
      return lengths;
    } 
    return null; }

  // Maps a distance along the profile line to a map position with the given height.
  public Point3d pointAt(double x, double y) {
    double tot = 0.0D;
    double lst = 0.0D;
    for (int i = 0; i < this.points.size() - 1; i++) {
      Point2D.Double p1 = (Point2D.Double)this.points.get(i);
      Point2D.Double p2 = (Point2D.Double)this.points.get(i + 1);
      double d = Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
      if (x >= tot && x <= tot + d) {
        double dx = (p2.x - p1.x) / d;
        double dy = (p2.y - p1.y) / d;
        double xx = p1.x + (x - tot) * dx;
        double yy = p1.y + (x - tot) * dy;
        Point3d pp = new Point3d(xx, yy, y);
        return pp;
      } 
      tot += d;
    } 
    return null;
  }

  public boolean containsName(String name) {
    for (int i = 0; i < this.lineNames.size(); i++) {
      if (((String)this.lineNames.get(i)).compareToIgnoreCase(name) == 0) {
        return true;
      }
    } 
    return false;
  }

  public void cacheSegments(Vector names) {
    if (this.lineMap == null) {
      this.lineMap = new Hashtable();
    }

    for (int i = 0; i < names.size(); i++) {
      String name = (String)names.get(i);
      Vector segments = new Vector();
      if (this.lines.size() > 0) {
        for (int j = 0; j < this.lines.size(); j++) {
          Vector group = (Vector)this.lines.get(j);
          // lineNames and lines share indexes; every group whose name matches
          // case-insensitively adds its split segments, and a name with no match maps to an empty
          // list.
          if (name.compareToIgnoreCase((String)this.lineNames.get(j)) == 0) {
            Segment[] segs = splitByGrid(group);
            if (segs != null) {
              segments.add(segs);
            }
          } 
        } 
      }
      if (this.lineMap.get(name) != null) {
        this.lineMap.remove(name);
      }
      this.lineMap.put(name, segments);
    } 
  }

  // Inserts a vertex after the given index; the lines behind it are shifted by the new length.
  public void insertPoint(int i, Point2D.Double pp, QuabebexProfile bh) {
    if (this.backgroundImage != null) {
      JOptionPane.showMessageDialog(MainApp.mainWindow, 
          MainApp.localize("Einfuegen nicht moeglich wenn ein Hintergrundbild existiert"), 
          MainApp.localize("Hintergrundbild vorhanden"), 2);

      return;
    } 
    if (bh != null && this.points.size() > 0)
      for (int jj = 0; jj < this.points.size(); jj++) {
        if (bh == this.holes.get(jj)) {
          JOptionPane.showMessageDialog(MainApp.mainWindow, 
              MainApp.localize("Einfuegen nicht moeglich: Bohrung existiert bereits im Profil"), 
              MainApp.localize("Bohrung schon vorhanden"), 2);

          return;
        } 
      }  
    if (this.points.size() > 0) {
      pushUndo(MainApp.localize("Zwischenpunkt einfuegen"), -1);
      int index = i;
      Vector upperGroups = new Vector();
      Vector upperNames = new Vector();
      Vector lowerGroups = new Vector();
      Vector lowerNames = new Vector();
      if (index > -1) {
        if (index < this.points.size() - 1) {
          upperGroups.removeAllElements();
          upperNames.removeAllElements();
          lowerGroups.removeAllElements();
          lowerNames.removeAllElements();
          clipPolylines(upperGroups, upperNames, 0.0D, getLengthUpTo(index), this.lines, this.lineNames);

          clipPolylines(lowerGroups, lowerNames, getLengthUpTo(index + 1), 
              getLengthUpTo(this.points.size() - 1), this.lines, this.lineNames);

          if (bh == null) {
            this.points.insertElementAt(new Point2D.Double(pp.x, pp.y), index + 1);
          } else {
            this.points.insertElementAt(new Point2D.Double(bh.getEasting(), bh.getNorthing()), index + 1);
          } 
          // holes stays parallel to points: a plain point gets a null quabebex at the same index.
          this.holes.insertElementAt(bh, index + 1);
          float offset = getLengthUpTo(index + 2);
          if (lowerGroups.size() > 0) {
            for (int jj = 0; jj < lowerGroups.size(); jj++) {
              Vector group = (Vector)lowerGroups.get(jj);
              for (int k = 0; k < group.size(); k++) {
                Point2D.Float pt = (Point2D.Float)group.get(k);
                pt.x += offset;
              } 
            } 
          } 

          // Groups and names are rebuilt in the same order, upper then lower, so lines and
          // lineNames stay aligned by index.
          this.lines.removeAllElements();
          this.lineNames.removeAllElements();
          for (int jj = 0; jj < upperGroups.size(); jj++) {
            this.lines.add(upperGroups.get(jj));
          }
          for (int jj = 0; jj < lowerGroups.size(); jj++) {
            this.lines.add(lowerGroups.get(jj));
          }
          for (int jj = 0; jj < upperNames.size(); jj++) {
            this.lineNames.add(upperNames.get(jj));
          }
          for (int jj = 0; jj < lowerNames.size(); jj++) {
            this.lineNames.add(lowerNames.get(jj));
          }
        } 
        setLines(this.lines);
        MainApp.mainWindow.refreshView();
      } 
    } 
  }

  public void reverse() {
    if (this.points.size() > 1) {
      Vector pts = new Vector();
      Vector hs = new Vector();
      float end = totalLength();
      int i;
      // points and holes are reversed together so each quabebex stays at its vertex; holes must be
      // at least as long as points.
      for (i = this.points.size() - 1; i > - 1; i--) {
        pts.add(this.points.get(i));
        hs.add(this.holes.get(i));
      } 
      this.points = pts;
      this.holes = hs;
      if (this.lines.size() > 0) {
        for (i = 0; i < this.lines.size(); i++) {
          Vector group = (Vector)this.lines.get(i);
          if (group.size() > 0) {
            for (int j = 0; j < group.size(); j++) {
              Point2D.Float pt = (Point2D.Float)group.get(j);
              pt.x = end - pt.x;
            } 
          }
        } 
      }
    } 
  }

  private ActionListener createClearImageAction() {
    return new ClearBackgroundImageAction(this);
  }

  private ActionListener createInvertAction() {
    return new MergeLinesAction(this);
  }

  @Override
  public boolean canUndo() {
    if ((MainApp.allSectionsEdit ? this.redoLines : this.undoPointLists).size() > 0) {
      return true;
    }
    return false;
  }

  public void chooseBackgroundImage() {
    if (this.points.size() > 1) {
      this.backgroundDialog = new BackgroundImageDialog2(MainApp.mainWindow, 
          MainApp.localize("Hintergrundbild fuer Profil einstellen"));
      this.backgroundDialog.setUpperLimit((float)this.bounds.maxY);
      this.backgroundDialog.setLowerLimit((float)this.bounds.minY);
      this.backgroundDialog.showDialog();
      if (this.backgroundDialog.getResult() != null && this.backgroundDialog.getResult().compareToIgnoreCase("OK") == 0) {
        if (this.backgroundDialog.getLowerLimit() < this.backgroundDialog.getUpperLimit()) {
          this.backgroundImage = this.backgroundDialog.getImage();
          if (this.backgroundImage != null) {
            if (this.backgroundBounds == null) {
              this.backgroundBounds = new Bounds(0.0D, this.backgroundDialog.getLowerLimit(), this.bounds.maxX, this.backgroundDialog.getUpperLimit());
            } else {

              this.backgroundBounds.minX = 0.0D;
              this.backgroundBounds.minY = this.backgroundDialog.getLowerLimit();
              this.backgroundBounds.maxX = this.bounds.maxX;
              this.backgroundBounds.maxY = this.backgroundDialog.getUpperLimit();
            } 
            updateBounds();
            this.selectedIndex = - 1;
            this.backgroundPath = this.backgroundDialog.getImagePath();
            this.backgroundGrid = this.backgroundDialog.getGrid();
            MainApp.mainWindow.refreshView();
          } 
        } else {
          JOptionPane.showMessageDialog(MainApp.mainWindow, 
              MainApp.localize("Obergrenze muss ueber Untergrenze liegen"), 
              MainApp.localize("Bild-Einlesen nicht moglich"), 2);
        } 
      }

    } else {
      JOptionPane.showMessageDialog(MainApp.mainWindow, 
          MainApp.localize("Mindestens 2 Stuetzpunkte notwendig"), 
          MainApp.localize("Bild-Einlesen nicht moglich"), 2);
    } 

    refreshMenus();
  }

  // boreholes and all line data.
  private void updateBounds() {
    // Sentinels of about plus or minus 1e33 so the first value found replaces them. bounds is the
    // profile view (x is distance along the line, y is elevation); boundingBox is map space with z as
    // elevation.
    this.bounds.maxX = -9.999999944957273E32D;
    this.bounds.minX = 9.999999944957273E32D;
    this.bounds.maxY = -9.999999944957273E32D;
    this.bounds.minY = 9.999999944957273E32D;
    this.boundingBox.maxX = -9.999999944957273E32D;
    this.boundingBox.minX = 9.999999944957273E32D;
    this.boundingBox.maxY = -9.999999944957273E32D;
    this.boundingBox.minY = 9.999999944957273E32D;
    this.boundingBox.maxZ = -9.999999944957273E32D;
    this.boundingBox.minZ = 9.999999944957273E32D;
    float v;
    if (this.backgroundBounds != null) {
      if (this.backgroundBounds.minY < this.bounds.minY) {
        this.bounds.minY = this.backgroundBounds.minY;
        this.boundingBox.minZ = this.backgroundBounds.minY;
      } 
      if (this.backgroundBounds.maxY > this.bounds.maxY) {
        this.bounds.maxY = this.backgroundBounds.maxY;
        this.boundingBox.maxZ = this.backgroundBounds.maxY;
      } 
    } 
    if (this.points.size() > 0) {
      this.bounds.minX = 0.0D;
      this.bounds.maxX = getLengthUpTo(this.points.size() - 1);
      for (int i = 0; i < this.points.size(); i++) {
        Point2D.Double pt = (Point2D.Double)this.points.get(i);
        if (pt.x > this.boundingBox.maxX) {
          this.boundingBox.maxX = (float)pt.x;
        }
        if (pt.x < this.boundingBox.minX) {
          this.boundingBox.minX = (float)pt.x;
        }
        if (pt.y > this.boundingBox.maxY) {
          this.boundingBox.maxY = (float)pt.y;
        }
        if (pt.y < this.boundingBox.minY) {
          this.boundingBox.minY = (float)pt.y;
        }
        double top;
        double bottom;
        if (this.holes.size() == this.points.size()) {
          QuabebexProfile bh = (QuabebexProfile)this.holes.get(i);
          if (bh != null) {
            top = bh.getElevation();
            bottom = top - bh.getMaxDepth();
            if (top < this.bounds.minY) {
              this.bounds.minY = top;
            }
            if (top > this.bounds.maxY) {
              this.bounds.maxY = top;
            }
            if (bottom < this.bounds.minY) {
              this.bounds.minY = bottom;
            }
            if (bottom > this.bounds.maxY) {
              this.bounds.maxY = bottom;
            }
            if (top < this.boundingBox.minZ) {
              this.boundingBox.minZ = top;
            }
            if (top > this.boundingBox.maxZ) {
              this.boundingBox.maxZ = top;
            }
            if (bottom < this.boundingBox.minZ) {
              this.boundingBox.minZ = bottom;
            }
            if (bottom > this.boundingBox.maxZ) {
              this.boundingBox.maxZ = bottom;
            }
          } 
        } 
      } 
      if (this.lines != null && this.lines.size() > 0) {
        for (int i = 0; i < this.lines.size(); i++) {
          Vector vs = (Vector)this.lines.get(i);
          if (vs.size() > 0) {
            for (int j = 0; j < vs.size(); j++) {
              Point2D.Float pt = (Point2D.Float)vs.get(j);
              if (pt.y < this.bounds.minY) {
                this.bounds.minY = pt.y;
              }
              if (pt.y > this.bounds.maxY) {
                this.bounds.maxY = pt.y;
              }
              if (pt.y < this.boundingBox.minZ) {
                this.boundingBox.minZ = pt.y;
              }
              if (pt.y > this.boundingBox.maxZ) {
                this.boundingBox.maxZ = pt.y;
              }
            } 
          }
        } 
      }
      if (this.extraLines != null && this.extraLines.size() > 0) {
        for (int i = 0; i < this.extraLines.size(); i++) {
          Vector groups = (Vector)this.extraLines.get(i);
          for (int j = 0; j < groups.size(); j++) {
            Vector lines = (Vector)groups.get(j);
            for (int k = 0; k < lines.size(); k++) {
              v = (float)((Point3d2i)lines.get(k)).z;
              if (v < this.bounds.minY) {
                this.bounds.minY = v;
              }
              if (v > this.bounds.maxY) {
                this.bounds.maxY = v;
              }
              if (v < this.boundingBox.minZ) {
                this.boundingBox.minZ = v;
              }
              if (v > this.boundingBox.maxZ) {
                this.boundingBox.maxZ = v;
              }
            } 
          } 
        } 
      }
      if (this.extraSamples != null && this.extraSamples.size() > 0) {
        for (int i = 0; i < this.extraSamples.size(); i++) {
          Vector vs = (Vector)this.extraSamples.get(i);
          for (int j = 0; j < vs.size(); j++) {
            float zz = (float)((Point3d2i)vs.get(j)).z;
            if (zz < this.bounds.minY) {
              this.bounds.minY = zz;
            }
            if (zz > this.bounds.maxY) {
              this.bounds.maxY = zz;
            }
            if (zz < this.boundingBox.minZ) {
              this.boundingBox.minZ = zz;
            }
            if (zz > this.boundingBox.maxZ) {
              this.boundingBox.maxZ = zz;
            }
          } 
        } 
      }
      if (this.floatPoints != null) {
        for (int i = 0; i < this.floatPoints.size(); i++) {
          Point2D.Float pp = (Point2D.Float)this.floatPoints.get(i);
          if (Math.abs(pp.x) < 1.0E32D && Math.abs(pp.y) < 1.0E32D) {
            v = pp.x;
            if (v < this.bounds.minY) {
              this.bounds.minY = v;
            }
            if (v > this.bounds.maxY) {
              this.bounds.maxY = v;
            }
            if (v < this.boundingBox.minZ) {
              this.boundingBox.minZ = v;
            }
            if (v > this.boundingBox.maxZ) {
              this.boundingBox.maxZ = v;
            }
            v = pp.y;
            if (v < this.bounds.minY) {
              this.bounds.minY = v;
            }
            if (v > this.bounds.maxY) {
              this.bounds.maxY = v;
            }
            if (v < this.boundingBox.minZ) {
              this.boundingBox.minZ = v;
            }
            if (v > this.boundingBox.maxZ) {
              this.boundingBox.maxZ = v;
            }
          } 
        } 
      }
      if (this.worldInfo == null) {
        this.worldInfo = new WorldInfo(0.0D, 0.0D, 1, 1, 1.0F, 1.0F);
      }
      this.worldInfo.originX = this.boundingBox.minX;
      this.worldInfo.originY = this.boundingBox.maxY;
      this.worldInfo.columns = (int)(this.boundingBox.maxX - this.boundingBox.minX);
      this.worldInfo.rows = (int)(this.boundingBox.maxY - this.boundingBox.minY);
    } 
  }

  public void refreshFromWindow() {
    alignOverlapping(MainApp.mainWindow.getSections());
  }

	private Vector sources = new Vector();

	Vector curves = new Vector();

	/**
	 *  Builds a new profile object from the cross section data - file
	 */
	@Override
	public void rebuild() {

		int debugMode = 0;
		long time = System.currentTimeMillis();

		if (!drawEnabled) {
			return;
		}

		pointCache = new Hashtable();

		// 1. Make a copy of the actual quabebex picking coordinates
		Vector curPoints = copyPoints();

		// 2. Align cross points to crosssecion - if enabled
		if (settings.showCrossPoints) {
			alignOverlapping(MainApp.mainWindow.getSections());
		}

		if (debugMode != 0) {
			System.out.println((System.currentTimeMillis() - time) + " " + "CrossPoints");
			time = System.currentTimeMillis();
		}

		if (!MainApp.limitedUpdate) {
			// 3. Rebuild unit layers
			rebuildLayers(curPoints);
		}

		if (debugMode != 0) {
			System.out.println((System.currentTimeMillis() - time) + " " + "SurfaceLines");
			time = System.currentTimeMillis();
		}

		// 4. Fill lithology background
		Vector layerList = MainApp.getLayers();
		if (!MainApp.limitedUpdate) {
			floatPoints = null;
			for (int fillers = 0; fillers < layerList.size(); fillers++) {
				Layer curveObj = (Layer) layerList.get(fillers);
				if (curveObj instanceof VoxelModel) {
					if (floatPoints == null) {
						floatPoints = new Vector();
					}
					floatPoints.add(((VoxelModel) curveObj).computeSection(getName(), curPoints));
				}
			}
		}

		if (debugMode != 0) {
			System.out.println((System.currentTimeMillis() - time) + " " + "Voxel");
			time = System.currentTimeMillis();
		}

		if (!MainApp.limitedUpdate) {
			areaFills = buildLabelAreas();
		}

		if (debugMode != 0) {
			System.out.println((System.currentTimeMillis() - time) + " " + "SHP-Polygons");
			time = System.currentTimeMillis();
		}

		// 5. Build Linear series
		updateSeries();

		areaVectors = collectAreas(pointCache);

		extras = collectSectionAreas(areaVectors);

		if (!MainApp.limitedUpdate) {
			areaGroups = collectAreas(areaMap);
		}

		if (debugMode != 0) {
			System.out.println((System.currentTimeMillis() - time) + " " + "Areas");
			time = System.currentTimeMillis();
		}

		if ((!MainApp.limitedUpdate) && (extraLines.size() > 0)) {

			leftLines.removeAllElements();

			// 6b. Cut Points
			if ((extraSamples != null) && (extraSamples.size() > 0)) {

				Point2D.Double p1 = new Point2D.Double();
				Point2D.Double p2 = new Point2D.Double();

				for (int layer = 0; layer < layerUnitLists.size(); layer++) {

					Vector unitList = (Vector) layerUnitLists.get(layer);

					// entries and layerUnitLists share the layer index. Only unit
					// layers are cut by faults.
					if (entries.get(layer) instanceof GeologicalUnit) {

						GeologicalUnit dwell = (GeologicalUnit) entries.get(layer);
						Vector allUnits2 = new Vector();

						for (int k = 0; k < unitList.size(); k++) {

							Vector current = (Vector) unitList.get(k);
							Vector indexList = new Vector();
							for (int i = 0; i < current.size() - 1; i++) {
								Point3d2i a = (Point3d2i) current.get(i);
								Point3d2i b = (Point3d2i) current.get(i + 1);

								for (int n = 0; n < extraSamples.size(); n++) {
									Vector faultLine = (Vector) extraSamples.get(n);

									// Filter limit coordinates
									Point3d value1 = (Point3d) lineCoords.get(n);
									Point3d value2 = (Point3d) endExtremes.get(n);

									if (((Fault) lineFilters.get(n)).hasHorizon(dwell.getName())) {

										for (int j = 0; j < faultLine.size() - 1; j++) {
											Point3d2i c = (Point3d2i) faultLine.get(j);
											Point3d2i d = (Point3d2i) faultLine.get(j + 1);

											if (GeometryUtil.intersectSegments(a.w, a.z, b.w, b.z, c.w, c.z, d.w, d.z, p1, p2) == 1) {
												indexList.add(new Point3dIndex(p1.x, p1.y, 0.0, i));
												if (value1.y < p1.y) {
													value1.x = p1.x;
													value1.y = p1.y;
													value1.z = j;
												}
												if (value2.y > p1.y) {
													value2.x = p1.x;
													value2.y = p1.y;
													value2.z = j;
												}
											}
										}
									}
								}
								// Linie filtern
							}
							// Bohrungslinie

							// Now redistribute units
							if (indexList.size() > 0) {
								Point3dIndex[] entries = new Point3dIndex[indexList.size()];
								for (int m = 0; m < entries.length; m++) {
									entries[m] = (Point3dIndex) indexList.get(m);
								}
								Sorter sorter = new Sorter();
								IndexComparator comp = new IndexComparator(this);
								sorter.sort(entries, comp, false);

								// Cut a bit - if such indices exist twice
								boolean red = false;
								// Is a cut required ?
								for (int l = 0; l < entries.length - 1; l++) {
									Point3dIndex one = entries[l];
									Point3dIndex two = entries[l + 1];
									if (two.index == one.index) {
										red = true;
										Point3d2i cK = (Point3d2i) current.get(one.index);
										Point3d2i dK = (Point3d2i) current.get(one.index + 1);
										current.insertElementAt(new Point3d2i((cK.x + dK.x) / 2.0, (cK.y + dK.y) / 2.0, ((cK.z + dK.z) / 2.0), ((cK.w + dK.w) / 2.0)), one.index + 1);
										k--;
										break;
									} else if (two.index - one.index == 1) {
										// Interpolate point between sep.
										red = true;
										Point3d2i cK = (Point3d2i) current.get(one.index);
										Point3d2i dK = (Point3d2i) current.get(one.index + 1);
										current.insertElementAt(new Point3d2i((cK.x + dK.x) / 2.0, (cK.y + dK.y) / 2.0, (cK.z + dK.z) / 2.0, (cK.w + dK.w) / 2.0), one.index + 1);
										k--;
										break;
									}
								}

								if (!red) {

									Vector subUnits = new Vector();
									Point3dIndex s0 = entries[0];
									for (int i0 = 0; i0 <= s0.index; i0++) {
										subUnits.add(current.get(i0));
									}
									allUnits2.add(subUnits);

									int h = 0;
									for (int m = 0; m < entries.length - 1; m++) {
										Vector subUnit = new Vector();
										Point3dIndex s1 = entries[m];
										Point3dIndex s2 = entries[m + 1];
										h = s2.index;

										for (int i1 = s1.index + 1; i1 <= s2.index; i1++) {
											subUnit.add(current.get(i1));
										}

										if (subUnit.size() > 1) {
											allUnits2.add(subUnit);
										} else {
											System.out.println("Just one point in line !!!");
										}
									}

									if (h < current.size() - 1) {
										subUnits = new Vector();
										for (int i2 = h + 1; i2 < current.size(); i2++) {
											subUnits.add(current.get(i2));
										}
										allUnits2.add(subUnits);
									}
									if (allUnits2.size() > 0) {
										layerUnitLists.setElementAt(allUnits2, layer);
									}
								}

							}
						}
					}
				}
			}
		}

		if (debugMode != 0) {
			System.out.println((System.currentTimeMillis() - time) + " " + "UnitArea");
			time = System.currentTimeMillis();
		}

		// 6. Copy the unit lists of all layers
		if (!MainApp.limitedUpdate) {

			for (int layer = 0; layer < layerUnitLists.size(); layer++) {

				Vector layerData2 = new Vector();
				Vector layerData = (Vector) layerUnitLists.get(layer);

				for (int i = 0; i < layerData.size(); i++) {

					Vector currentUnit = (Vector) layerData.get(i);
					Vector currentUnit3D = new Vector();
					for (int j = 0; j < currentUnit.size(); j++) {
						currentUnit3D.add(currentUnit.get(j));
					}
					layerData2.add(currentUnit3D);
				}

				leftLines.add(layerData2);
			}
		}

		if (!MainApp.limitedUpdate) {
			layerAreas = collectEntryAreas(layerUnitLists, leftLines, areaGroups);
		}

		if (debugMode != 0) {
			System.out.println((System.currentTimeMillis() - time) + " " + "SchichtAreas");
			time = System.currentTimeMillis();
		}

		if (!MainApp.limitedUpdate) {
			rebuildFor(caption);
		}

		if (debugMode != 0) {
			System.out.println((System.currentTimeMillis() - time) + " " + "Intersecting Units");
			time = System.currentTimeMillis();
		}

		// 7. Calculate Bounds
		updateBounds();

		if (!MainApp.limitedUpdate) {
			refresh();
		}
		ready = true;

		if (debugMode != 0) {
			System.out.println((System.currentTimeMillis() - time) + " " + "refres3D");
			time = System.currentTimeMillis();
		}
	}

	@Override
	public void refresh() {
		rebuildSegments();
		rebuildLineCache();
	}

	@Override
	public void resetSelection() {
		selectedIndex = -1;
	}

	@Override
	public void pushUndo(String name, int layer) {

		if (!MainApp.allSectionsEdit) {
			crossLines.add(name);
			undoPointLists.add(copyPointLists());
			undoLineNames.add(copyLineNames());
			crossLinesCopy.add(copyDataPoints());
			markers.add(getControlPoints());

		} else {
			markerCopies.add(name);
			redoLines.add(copyPointLists());
			bottomLines.add(copyLineNames());
			labels.add(copyDataPoints());
			labelCopies.add(getControlPoints());
		}

	}

	/**
	 *  Speichert das BohrProfil in Datei
	 *
	 *@param  file  File-Stream
	 */
	@Override
	public void write(PrintWriter file) {
		if (hiddenInExport) {
			return;
		}
		int i;
		QuabebexProfile well;
		Point2D.Double p = new Point2D.Double();

		// Kopfzeile des Bohrprofils
		file.println("<PROFILVIEWOBJECT NAME=\"" + getName() + "\" CONSTRUCTED=\"" + constructed + "\" SYNTHETIC=\"" + drawAxes + "\" MASTER=\"" + master + "\"" + ">");

		// Bohrungskoordinaten und zugehörige Annotation
		if (holes.size() > 0) {
			file.println("<BOHRKOORDINATEN>");

			// 1. Alle Koordinaten
			for (i = 0; i < holes.size(); i++) {

				// Get Well data
				well = (QuabebexProfile) holes.get(i);

				if (well != null) {
					// foundings at well position
					p = (Point2D.Double) points.get(i);
					double x1 = p.x;
					double y1 = p.y;
					double dz = well.getElevation();
					String wellName = well.getName().trim();
					file.print(wellName + "\t" + x1 + "\t" + y1 + "\t" + dz);

					// If annotation, print
					if (well.getAnnotation() != null) {
						file.print("\t" + well.getAnnotation());
					} else {
						file.print("\t -");
					}

					// If LAS file, print its name
					if (well.getLasFile() != null) {
						file.print("\t" + FileNameUtils.getFileName(well.getLasFile()));
					}

					// new linechar
					file.println();
				} else {

					p = (Point2D.Double) points.get(i);
					file.println("Coordinate" + "\t" + p.x + "\t" + p.y + "\t" + "0");
				}
			}

			file.println("</BOHRKOORDINATEN>");
		}

		if (backgroundPath != null) {

			MainApp.usedFiles.add(FileNameUtils.resolvePath(backgroundPath));
			if (MainApp.isRelativePaths) {
				file.println("<SECTIONBACKGROUNDIMAGE  URL=\"file://"+FileNameUtils.getFileName(backgroundPath) + "\" START=\"" + backgroundBounds.minX + "\" END=\"" + backgroundBounds.maxX + "\" ZMAX=\""+ backgroundBounds.maxY +"\"  ZMIN=\""+ backgroundBounds.minY + "\" /> ");
			} else {
				file.println("<SECTIONBACKGROUNDIMAGE  URL=\"file://"+backgroundPath + "\" START=\"" + backgroundBounds.minX + "\" END=\"" + backgroundBounds.maxX + "\" ZMAX=\""+ backgroundBounds.maxY +"\"  ZMIN=\""+ backgroundBounds.minY + "\" /> ");
			}
		}

		// Schreibe alle generischen Linien des Bohrprofils
		if (lines.size() > 0) {

			Vector linie2 = null;

			for (i = 0; i < lines.size(); i++) {

				linie2 = (Vector) lines.get(i);

				if (linie2.size() > 0) {

					file.println("<LINE" + "   NAME=\"" + (String) lineNames.get(i) + "\">");
					file.println(linie2.size());

					for (int k = 0; k < linie2.size(); k++) {
						Object object = linie2.get(k);
						Point2D.Float value = (Point2D.Float) object;
						file.println(value.x + " \t" + value.y);
					}

					file.println("</LINE>");
					file.flush();
				}
			}
		}

		// Schreibe zusätzliche Linien in den Bohrschnitt
		writeMetadata(file);

		// Profil-Tag Ende
		file.println("</PROFILVIEWOBJECT>");
		file.flush();
	}

	public void setImageGrid(ElevationGrid imageGrid) {
		this.imageGrid = imageGrid;
	}

	/**
	 *  Sets the background image of the section.
	 *
	 *@param  icon    The new background image
	 *@param  bounds  The section bounds of the image
	 *@param  path    The path of the image file
	 */
	public void setBackgroundImage(BufferedImage icon, Bounds bounds, String path) {
		backgroundImage = icon;
		if (backgroundImage != null) {
			backgroundBounds = bounds;
			selectedIndex = -1;
			backgroundPath = path;
			updateBounds();
		}
	}

	@Override
	public void setLines(Vector lines) {
		this.lines = lines;

		// Convert to Float
		if ((lines != null) && (lines.size() > 0)) {
			for (int i = 0; i < lines.size(); i++) {
				Vector line = (Vector) lines.get(i);
				for (int j = 0; j < line.size(); j++) {
					if (line.get(j) instanceof Point2D.Double) {
						line.setElementAt(new Point2D.Float((float) ((Point2D.Double) line.get(j)).x, (float) ((Point2D.Double) line.get(j)).y), j);
					}
				}
			}
		}
		updateBounds();
	}

	public void setOffset(float x, float y) {
		anchorPoint = new Point2D.Float(x, y);
	}

	public Point2D.Float getOffset() {
		return anchorPoint;
	}

	public void setConstructed(boolean constructed) {
		this.constructed = constructed;
	}

	@Override
	public boolean isConstructed() {
		return constructed;
	}

	/** Sets the names of the lines, index-aligned with the lines given to setLines. */
	public void setLineNames(Vector names) {
		this.lineNames = names;
	}

	public void setCrossPoints(Vector vector) {
		this.crossPoints = vector;
	}

	public void setFixed(boolean b) {
		this.fixed = b;
	}

	@Override
	public void setDisplaySettings(Object data) {

		settings = (CrossSectionLayout) data;

		this.labelFont = new Font(settings.fontName, Font.PLAIN, 12);

		if (ready) {
			refresh();
		}
	}

	public void setMissingText(String text) {
		currentLabel = text;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}

	public void setAutoRefresh(boolean selected) {
		this.drawEnabled = selected;
	}

	@Override
	public void setActive(boolean active) {
		this.active = active;
		if (this.active) {
			MainApp.mainWindow.refreshView();
		}
	}

	public void smoothLines(double filterLen, String layer, int index) {

		NamedList newLine = null;
		if (lines.size() > 0) {

			pushUndo(MainApp.localize("Linien glaetten"), -1);

			if (layer.compareToIgnoreCase("all") == 0) {

				for (int i = 0; i < lines.size(); i++) {
					newLine = GeometryUtil.smooth(filterLen, (Vector) lines.get(i));
					lines.setElementAt(newLine, i);
				}
			} else if (index == -1) {

				for (int i = 0; i < lines.size(); i++) {
					if (layer.compareToIgnoreCase((String) lineNames.get(i)) == 0) {
						newLine = GeometryUtil.smooth(filterLen, (Vector) lines.get(i));
						lines.setElementAt(newLine, i);
					}
				}
			} else {
				newLine = GeometryUtil.smooth(filterLen, (Vector) lines.get(index));
				lines.setElementAt(newLine, index);
			}
		}
	}

	@Override
	public void undo() {

		if (!MainApp.allSectionsEdit) {

			if (undoPointLists.size() > 0) {

				Vector before = (Vector) undoPointLists.get(undoPointLists.size() - 1);
				Vector before2 = (Vector) undoLineNames.get(undoLineNames.size() - 1);
				if (before != null) {

					lines.removeAllElements();
					lineNames.removeAllElements();

					for (int i = 0; i < before.size(); i++) {

						lines.add(before.get(i));
						lineNames.add(before2.get(i));

					}

					undoPointLists.removeElementAt(undoPointLists.size() - 1);
					undoLineNames.removeElementAt(undoLineNames.size() - 1);
					crossLines.removeElementAt(crossLines.size() - 1);

				}

				points = (Vector) crossLinesCopy.get(crossLinesCopy.size() - 1);
				holes = (Vector) markers.get(markers.size() - 1);

				crossLinesCopy.removeElementAt(crossLinesCopy.size() - 1);
				markers.removeElementAt(markers.size() - 1);

				rebuild();
			}

		} else {

			if (redoLines.size() > 0) {

				Vector before = (Vector) redoLines.get(redoLines.size() - 1);
				Vector before2 = (Vector) bottomLines.get(bottomLines.size() - 1);
				if (before != null) {

					lines.removeAllElements();
					lineNames.removeAllElements();

					for (int i = 0; i < before.size(); i++) {

						lines.add(before.get(i));
						lineNames.add(before2.get(i));

					}

					redoLines.removeElementAt(redoLines.size() - 1);
					bottomLines.removeElementAt(bottomLines.size() - 1);
					markerCopies.removeElementAt(markerCopies.size() - 1);

				}

				points = (Vector) labels.get(labels.size() - 1);
				holes = (Vector) labelCopies.get(labelCopies.size() - 1);
				labels.removeElementAt(labels.size() - 1);
				labelCopies.removeElementAt(labelCopies.size() - 1);
				rebuild();
			}

		}
	}

	@Override
	public void refreshMenus() {

		super.refreshMenus();

		if (backgroundImage != null) {
			invertDirectionItem.setVisible(false);
			deleteImageItem.setVisible(true);
			fitImageItem.setVisible(true);

			if (imageGrid != null) {
				if (backgroundDialog == null) {
					backgroundDialog = new BackgroundImageDialog2(MainApp.mainWindow, MainApp.localize("Hintergrundbild fuer Profil einstellen"));
					backgroundDialog.setImagePath(backgroundPath);
					backgroundDialog.setGrid(imageGrid);
				}
				adjustImageItem.setVisible(true);
			} else {
				adjustImageItem.setVisible(false);
			}

			addImageItem.setVisible(false);

		} else {

			// The menu items may not exist yet; only invertDirectionItem is checked, and the others
			// are assumed to exist with it.
			if (invertDirectionItem != null) {
				invertDirectionItem.setVisible(true);
				deleteImageItem.setVisible(false);
				fitImageItem.setVisible(false);
				adjustImageItem.setVisible(false);
				addImageItem.setVisible(true);
			}
		}
	}

	@Override
	public void applySettings() {
		setDisplaySettings(dataSource.getSettings());
		MainApp.mainWindow.refreshAllViews();
	}

}
