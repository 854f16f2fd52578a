package profile;

import app.CrossSectionLayout;
import app.MainApp;
import app.quabebex.QuabebexProfile;
import geometry.Crossing;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Vector;
import javax.swing.JOptionPane;
import app.model2.TinModelBuilder;
import app.shapefile.EdgeGroupSource;
import app.shapefile.EdgeLayerSource;
import app.shapefile.ShapefileExporter;
import app.ui2.FileArchiveUtil;
import app.ui2.FileDialogs;
import util.Geometry2;
import util.PathNode;
import app.ui2.SceneNode;

public class ProfileEditor extends Layer {

	private boolean dirty = false;
	private float minZ = -1;

	private ActionListener actionListener;

	Vector extraSamples;
	Vector lineCoords;
	private Vector areaVectors = new Vector();
	private Vector items = new Vector();
	boolean selected = false;
	private boolean enabled2 = true;
	private Vector extras = new Vector();
	private Vector areaGroups = new Vector();
	private Vector layerAreas = new Vector();
	private Vector holes = new Vector(); // QuabebexProfiles
	BufferedImage backgroundImage = null;
	private Vector annotations = new Vector();

	PathNode backgroundBounds = null;

	Vector points = new Vector();
	private CrossSectionLayout settings = new CrossSectionLayout();
	private Vector cachedShapes = new Vector();

	private Vector contourLines = null;				// list of poly line - z paths
	private Vector candidates = null;				// list of attribute values (shape file)
	private Area clipArea = null;

	private QuabebexProfile currentHole = null;
	private Layer coloringLayer = null;

	/**
	*	asks for a file name and saves the profile lines as a 3D shape file
	*/
	public void exportShapeFile2() {
		String fileName = null;
		// rebuildLineCache must run first because it fills contourLines and candidates. If it
		// yields no lines, the method returns without any message.
		rebuildLineCache();
		if (contourLines.size() > 0) {
			ShapefileExporter exporter = buildNameTable(contourLines, candidates);
			if (exporter != null) {
				Vector descriptions = new Vector();
				Vector extensions = new Vector();
				descriptions.add(new String(MainApp.localize("Shape-Datei  *.shp")));
				extensions.add(new String("shp"));
				fileName = FileDialogs.saveFile(MainApp.localize("Profil als 3D SHP-Datei speichern"), descriptions, extensions, MainApp.mainWindow);
				if (fileName != null) {
					// The exporter is given a base name without an extension, because a shapefile
					// is written as several files that share that base.
					String baseName = FileArchiveUtil.stripExtension(fileName);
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

	private ActionListener createSaveAction() {
		RefreshViewAction action = new RefreshViewAction(this);
		return action;
	}

	private ActionListener createLoadAction() {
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
		addEntry(MainApp.localize("Linien umbenennen"), -1);
		if (lineNames.size() > 0) {
			for (int i = 0; i < lineNames.size(); i++) {
				if (name.compareToIgnoreCase((String)lineNames.get(i)) == 0)
					lineNames.setElementAt(new String(newName), i);
			}
		}
		return count;
	}

	public void densifyLines(double maxLength, String name, int itemNumber) {
		if (lines.size() > 0) {

			addEntry(MainApp.localize("Linien verdichten"), -1);

			// name "all": every line is densified
			if (name.compareToIgnoreCase("all") == 0) {
				for (int i = 0; i < lines.size(); i++) {
					Geometry2.densify(maxLength, (Vector)lines.get(i));
				}
				return;
			}

			// only the shape with name name is affected
			if (itemNumber == -1) {
				for (int i = 0; i < lines.size(); i++) {
					if (name.compareToIgnoreCase((String)lineNames.get(i)) == 0)
						Geometry2.densify(maxLength, (Vector)lines.get(i));
				}
				return;
			}

			// a specific shape has to be densified
			Geometry2.densify(maxLength, (Vector)lines.get(itemNumber));
		}
	}


	public void deleteLine(String name) {
		if (lines.size() > 0) {
			addEntry(MainApp.localize("Linien loeschen"), -1);
			// lines and lineNames are parallel vectors and must be removed at the same index. The
			// index is stepped back after a removal so the element that slid into slot i is also
			// tested.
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
		addEntry(MainApp.localize("Linie kopieren"), -1);
		Vector segment = (Vector)lines.get(selected);
		Vector newSegment = new Vector();
		Point2D.Float pt = null;
		// Only y is shifted, so a copy made with shift 2.5 moves every point 2.5 units up and
		// keeps its x positions.
		for (int i = 0; i < segment.size(); i++) {
			pt = (Point2D.Float)segment.get(i);
			newSegment.add(new Point2D.Float(pt.x, pt.y + (float)shift));
		}
		lines.add(newSegment);
		// The copy is always named "NN", and computeIntersections skips lines with that name, so
		// copies produce no crossing nodes until they are renamed.
		lineNames.add("NN");
	}


	public void thinLines(double maxLength, String name, int itemNumber) {
		if (lines.size() > 0) {
			addEntry(MainApp.localize("Linien ausduennen"), -1);

			// name "all": every line is thinned
			if (name.compareToIgnoreCase("all") == 0) {
				for (int i = 0; i < lines.size(); i++) {
					Geometry2.thin(maxLength, (Vector)lines.get(i));
				}
				return;
			}

			// only the shape with name name is affected
			if (itemNumber == -1) {
				for (int i = 0; i < lines.size(); i++) {
					if (name.compareToIgnoreCase((String)lineNames.get(i)) == 0)
						Geometry2.thin(maxLength, (Vector)lines.get(i));
				}
				return;
			}

			// a specific shape has to be thinned
			Geometry2.thin(maxLength, (Vector)lines.get(itemNumber));
		}
	}


	/**
	*	builds the polygon export table for one of the two layer sets
	*/
	public ShapefileExporter getLayerTable(boolean shapeTable) {
		// The area vectors are filled by rebuildSegments, so an empty shape cache forces a rebuild
		// before export.
		if (cachedShapes.size() < 1)
			rebuildSegments();
		// true exports extras/areaVectors, and false exports layerAreas/areaGroups.
		if (shapeTable) return buildLayerTable(extras, areaVectors);
		return buildLayerTable(layerAreas, areaGroups);
	}


	/**
	*	builds a shapefile table of polylines
	* 	from the given segments and their attribute values
	*/
	public static ShapefileExporter buildNameTable(Vector segments, Vector attributes) {
		Vector shapes = new Vector();		// list of EdgeLayerSource for PolyLines
		Vector shapeLabels = new Vector();	// vector of attribute vectors

		// collect shapes and labels from cross section lines
		if (segments != null) {
			for (int i = 0; i < segments.size(); i++) {
				// attributes must hold at least as many entries as segments. Entry i labels
				// segment i.
				shapes.add(Geometry2.toEdgeSource((Crossing[])segments.get(i)));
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
				// The single "Name" field is 40 characters wide.
				lengths[0] = 40;
				exporter.initFields(names, lengths);
				// Records are added from last to first, so the file holds the segments in reverse
				// order.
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
		Vector areas = new Vector();		// list of EdgeGroupSource for polygons
		Vector areaLabels = new Vector();	// attribute vectors of the units
		Vector list = null;
		String nm = null;

		// collect synthetic layers from cross section areas in a vector
		if (synthetic.size() > 0) {
			// synthetic holds pairs laid out as (name or GeologicalUnit, Area). An odd trailing
			// element would make get(i+1) fail.
			for (int i = 0; i < synthetic.size(); i += 2) {
				list = null;
				if (synthetic.get(i) instanceof String)
					nm = (String)synthetic.get(i);
				else nm = ((GeologicalUnit)synthetic.get(i)).getName();
				list = extractPolygons((Area)synthetic.get(i+1));
				if (list != null) {
					for (int j = 0; j < list.size(); j++) {
						areas.add(triangulateArea((Area)list.get(j)));
						// Each polygon split from one Area gets the same unit attributes, looked
						// up by name.
						areaLabels.add(TinModelBuilder.getProject().findUnit(nm));
					}
				}
			}
		}

		// add all correlated layers to the export table
		if (correlated.size() > 0) {
			// correlated holds its pairs the other way round, as (Area, name or GeologicalUnit).
			for (int i = 0; i < correlated.size(); i += 2) {
				list = null;
				if (correlated.get(i + 1) instanceof String) nm = (String)correlated.get(i + 1);
				else nm = ((GeologicalUnit)correlated.get(i + 1)).getName();
				list = extractPolygons((Area)correlated.get(i));
				if (list != null) {
					for (int j = 0; j < list.size(); j++) {
						areas.add(triangulateArea((Area)list.get(j)));
						areaLabels.add(TinModelBuilder.getProject().findUnit(nm));
					}
				}
			}
		}

		// build the table with the project's attribute fields
		if (areas.size() > 0) {
			ShapefileExporter exporter = new ShapefileExporter();
			exporter.initFields(TinModelBuilder.getProject().getFieldNames(), TinModelBuilder.getProject().getFieldSizes());
			// Polygons are added in reverse of the order they were collected, the correlated ones
			// ending up first.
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
		Area area = null;
		String nm = null;
		String lb = null;
		// The areas are stored with y pointing the other way from pixel rows, so the pixel y is
		// negated before the contains test.
		float y = pixelY * -1f;
		if (synthetic.size() > 0) {
			for (int i = 0; i < synthetic.size(); i += 2) {
				area = (Area)synthetic.get(i + 1);
				// When showSynthetic is true, the name slot must hold a GeologicalUnit, which the
				// cast requires. Otherwise it must hold a String.
				if (showSynthetic) {
					GeologicalUnit unit = (GeologicalUnit)synthetic.get(i);
					if (unit.visible == false) continue;
					nm = unit.getName();
					lb = new String(MainApp.localize("Schicht") + " : " + nm.toString() + " -> " + TinModelBuilder.getProject().getUnitLabel(nm, settings.getAttributeNameSynthetic()));
				}
				else {
					nm = (String)synthetic.get(i);
					lb = new String(MainApp.localize("Schicht") + " : " + nm.toString()) + " -> " + TinModelBuilder.getProject().getUnitLabel(nm, settings.getAttributeNameCorrelated());
				}
				// The first area that contains the point wins. Synthetic areas are tested before
				// correlated ones, and units marked invisible are skipped.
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
				if (showSynthetic) lb = new String(MainApp.localize("Schicht") + " : " + nm.toString()) + " -> " + TinModelBuilder.getProject().getUnitLabel(nm, settings.getAttributeNameSynthetic());
				else lb = new String(MainApp.localize("Schicht") + " : " + nm.toString()) + " -> " + TinModelBuilder.getProject().getUnitLabel(nm, settings.getAttributeNameCorrelated());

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
		// Returns null when the requested kind of unit area is switched off in the layout
		// settings.
		if (showSynthetic && settings.showSyntheticUnitAreas == false) return null;
		if (showSynthetic == false && settings.showCorrelatedUnitAreas == false) return null;
		// Synthetic labels are looked up in layerAreas/areaGroups and correlated labels in
		// extras/areaVectors.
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
		return holes;
	}


	@Override
	public BufferedImage getPreviewImage() {
		// The background image is offered as the preview only while the layout shows it. Otherwise
		// the result is null.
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

		// First pass: stop unless some path segment actually crosses the profile trace in points.
		// At least two points are needed on both sides.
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

		if (path.size() > 1) {
			double cumul2 = 0;
			double length1 = 0;

			// loop through segments of path
			for (int i = 0; i < path.size() - 1; i++) {
				p1 = (Point2D.Double)path.get(i);
				p2 = (Point2D.Double)path.get(i + 1);
				line = new Line2D.Double(p1, p2);
				Crossing[] notches = null;

				// loop through shapes
				for (int j = 0; j < lineNames.size(); j++) {

					// Lines named "NN" (new copies) never produce crossing nodes.
					if ( ((String)lineNames.get(j)).compareToIgnoreCase("NN") != 0) {

						// copy the coordinates of the shape
						notches = splitShapeCoordinates((Vector)lines.get(j));
						if (notches != null) {
							mesh = new Crossing[notches.length];
							for (int k = 0; k < notches.length; k++) {
								mesh[k] = new Crossing(notches[k].x, notches[k].y, notches[k].z, notches[k].length);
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
										q = Geometry2.intersection(line, segment);
										if (q != null) {
											// z is interpolated linearly along the shape segment.
											// For example, with z 10 at mesh[k], z 20 at
											// mesh[k+1], ds 4 and the crossing 1 unit from
											// mesh[k], z = 10 + 1/4 * 10 = 12.5.
											double dZ = mesh[k + 1].z - mesh[k].z;
											double ds = Math.sqrt((mesh[k].x - mesh[k + 1].x)*(mesh[k].x - mesh[k + 1].x) + (mesh[k].y - mesh[k + 1].y)*(mesh[k].y - mesh[k + 1].y));
											// A zero-length shape segment would divide by zero, so
											// it takes the start z.
											if (ds != 0) {
												length = Math.sqrt((mesh[k].x - q.x)*(mesh[k].x - q.x) + (mesh[k].y - q.y)*(mesh[k].y - q.y));
												cumul2 = Math.sqrt((p1.x - q.x)*(p1.x - q.x) + (p1.y - q.y)*(p1.y - q.y));
												z = mesh[k].z + length/ds * dZ;
											}
											else {
												z = mesh[k].z;
											}
											// The last value is the distance along the whole path:
											// length1 holds the full length of earlier path
											// segments and cumul2 the distance within this one.
											location = new Crossing(q.x, q.y, z, cumul2 + length1);
											// fuege Schnittpunkt der Liste hinzu
											String name = getName();
											String anno = name + " :  " + ((String)lineNames.get(j)) + " Z:" + MainApp.numberFormat.format(z);
											// The node's position along the shape follows the
											// direction in which the stored lengths run. It is
											// mesh[k].length plus the offset when lengths increase
											// toward k+1, and minus the offset otherwise.
											if (mesh[k].length < mesh[k + 1].length) {
												SceneNode node = new SceneNode(location, this, mesh[k].length + length);
												node.setDescription(anno);
												node.setTitle(getName());
												node.setName((String)lineNames.get(j));
												node.setChildren((Vector)lines.get(j));
												node.setIndex(0);
												list.add(node);
											}
											else {
												SceneNode node = new SceneNode(location, this, mesh[k].length - length);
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
				// The path length is accumulated after all shapes are tested, so crossings on
				// segment i measure from the start of that segment.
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
		// 1E33 marks "no crossing found". Anything still above 1E32 at the end is reported as 0,
		// which also covers an empty trace.
		float min = 1E33f;
		float x1 = 0;
		float x2 = 0;
		float y1 = 0;
		float y2 = 0;

		// The trace is walked backwards from its last point, and cumul holds the length of the
		// segments already passed. For example, with segments of length 5 and 3 walked back from
		// the end and an edge hit 1 unit into the second segment, the result is 5 + 1 = 6.
		if (points.size() > 0) {
			q = (Point2D.Double)points.get(points.size() - 1);
			if (rect.contains(q.x, q.y) == false) {
				top = new Line2D.Double(rect.x, rect.y, rect.x + rect.width, rect.y);
				right = new Line2D.Double(rect.x + rect.width, rect.y, rect.x + rect.width, rect.y + rect.height);
				bottom = new Line2D.Double(rect.x + rect.width, rect.y + rect.height, rect.x, rect.y + rect.height);
				left = new Line2D.Double(rect.x, rect.y + rect.height, rect.x, rect.y);
				for (int i = points.size() - 1; i > 0; i--) {
					p1 = (Point2D.Double)points.get(i);
					p2 = (Point2D.Double)points.get(i - 1);
					line = new Line2D.Double(p1, p2);
					if (line.intersectsLine(top) == true) {
						q = Geometry2.intersection(top, line);
						length = cumul + (float)Math.sqrt((p1.x - q.x)*(p1.x - q.x) + (p1.y - q.y)*(p1.y - q.y));
						if (length < min) min = length;
					}
					if (line.intersectsLine(right) == true) {
						q = Geometry2.intersection(right, line);
						length = cumul + (float)Math.sqrt((p1.x - q.x)*(p1.x - q.x) + (p1.y - q.y)*(p1.y - q.y));
						if (length < min) min = length;
					}
					if (line.intersectsLine(bottom) == true) {
						q = Geometry2.intersection(bottom, line);
						length = cumul + (float)Math.sqrt((p1.x - q.x)*(p1.x - q.x) + (p1.y - q.y)*(p1.y - q.y));
						if (length < min) min = length;
					}
					if (line.intersectsLine(left) == true) {
						q = Geometry2.intersection(left, line);
						length = cumul + (float)Math.sqrt((p1.x - q.x)*(p1.x - q.x) + (p1.y - q.y)*(p1.y - q.y));
						if (length < min) min = length;
					}
					// Each of the four edges is tested, and only the smallest distance found over
					// the whole trace is kept.
					cumul = cumul + (float)Math.sqrt((p1.x - p2.x)*(p1.x - p2.x) + (p1.y - p2.y)*(p1.y - p2.y));
				}
			}
			else return 0f;
		}

		if (min > 1E32f)
			min = 0f;
		return min;
	}

	public Point2D.Double getLastPoint() {
		if (points.size() > 0) {
			// Returns null when the trace has no points.
			return (Point2D.Double)points.get(points.size() - 1);
		}
		return null;
	}

	@Override
	public PathNode getFrameModel() {
		return backgroundBounds;
	}


}
