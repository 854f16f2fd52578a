package profile;

import java.awt.Font;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenuItem;

import app.CrossSectionLayout;
import app.MainApp;
import app.dialog.BackgroundImageDialog;
import app.dialog.DrillTool;
import app.math.Point3d;
import app.math.Point3d2i;
import app.math.Point3dIndex;
import app.ui2.Bounds;
import app.ui2.FileArchiveUtil;
import app.ui2.GeometryUtil;
import app.ui2.NamedList;
import app.voxel.io.VoxelModel;
import contour.ElevationGrid;
import sorting.Sorter;

/**
 *  Cross section chart with its boreholes, lines and background image.
 */
public class ProfileEditor extends Drawable {

	private JMenuItem fitImageItem;

	private JMenuItem adjustImageItem;

	private ElevationGrid imageSettings = null;

	BackgroundImageDialog backgroundDialog;

	public Hashtable pointCache = new Hashtable();

	private float scale = -1;

	private boolean visible = true;

	private JMenuItem addBackgroundItem;

	private boolean enabled = false;

	private JMenuItem deleteImageItem;

	private JMenuItem addImageItem;

	private String currentLabel = "-";

	Vector extraSamples;

	Vector lineFilters;

	Vector lineCoords;

	Vector endExtremes;

	private Vector areaVectors = new Vector();

	private Vector sources = new Vector();

	private Vector floatPoints = null;

	boolean selected = false;

	private boolean drawEnabled = true;

	private boolean enabled2 = true;

	private Vector extras = new Vector();

	private Vector areaGroups = new Vector();

	public Hashtable areaMap = new Hashtable();

	private Vector layerAreas = new Vector();

	private DrillTool dataSource;

	private Vector areaFills = new Vector();

	int selectedIndex = -1;

	private Vector holes = new Vector();

	BufferedImage backgroundImage = null;

	String backgroundPath = null;

	private Vector annotations2 = new Vector();

	Bounds backgroundBounds = null;

	Vector points = new Vector();

	private CrossSectionLayout settings = new CrossSectionLayout();

	Vector layerUnitLists = new Vector();

	private Vector leftLines = new Vector();

	private Vector redoLines = new Vector();

	private Vector bottomLines = new Vector();

	private Vector crossLines = new Vector();

	private Vector crossLinesCopy = new Vector();

	private Vector markers = new Vector();

	private Vector markerCopies = new Vector();

	private Vector labels = new Vector();

	private Vector labelCopies = new Vector();

	Vector curves = new Vector();

	private boolean drawAxes = true;

	private boolean constructed = true;

	private Point2D.Float offset = null;

	Vector extraLines = new Vector();

	String caption = "";

	private Font labelFont = new Font("Daialog", 0, 12);

	/**
	 *  Builds a new profile object from the cross section data - file
	 */
	@Override
	public void rebuild() {

		// Set non-zero to print the elapsed milliseconds of each stage below.
		int debugMode = 0;
		long time = System.currentTimeMillis();

		// With auto refresh switched off, rebuild leaves all derived data unchanged.
		if (!drawEnabled) {
			return;
		}

		// The cache starts empty on every rebuild and is read back by collectAreas below.
		pointCache = new Hashtable();

		// 1. Make a copy of the actual quabebex picking coordinates
		Vector curPoints = copyPoints();

		// 2. Align cross points to crosssecion - if enabled
		if (settings.showCrossPoints) {
			alignOverlapping(MainApp.mainWindow.getCrossPoints());
		}

		if (debugMode != 0) {
			System.out.println((System.currentTimeMillis() - time) + " " + "CrossPoints");
			time = System.currentTimeMillis();
		}

		// While maximized, only the series, point areas and bounds are rebuilt; layers, fills,
		// cuts and unit areas keep their last state.
		if (!MainApp.isMaximized) {
			// 3. Rebuild unit layers
			rebuildLayers(curPoints);
		}

		if (debugMode != 0) {
			System.out.println((System.currentTimeMillis() - time) + " " + "SurfaceLines");
			time = System.currentTimeMillis();
		}

		// 4. Fill lithology background
		Vector layerList = MainApp.getLayers();
		if (!MainApp.isMaximized) {
			// Stays null when no layer is a voxel model; otherwise it holds one slice per voxel
			// model, in layer order.
			floatPoints = null;
			for (int fillers = 0; fillers < layerList.size(); fillers++) {
				Drawable curveObj = (Drawable) layerList.get(fillers);
				if (curveObj instanceof VoxelModel) {
					if (floatPoints == null) {
						floatPoints = new Vector();
					}
					floatPoints.add(((VoxelModel) curveObj).extractSlice(getName(), curPoints));
				}
			}
		}

		if (debugMode != 0) {
			System.out.println((System.currentTimeMillis() - time) + " " + "Voxel");
			time = System.currentTimeMillis();
		}

		if (!MainApp.isMaximized) {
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

		if (!MainApp.isMaximized) {
			areaGroups = collectAreas(areaMap);
		}

		if (debugMode != 0) {
			System.out.println((System.currentTimeMillis() - time) + " " + "Areas");
			time = System.currentTimeMillis();
		}

		if ((!MainApp.isMaximized) && (extraLines.size() > 0)) {

			leftLines.removeAllElements();

			// 6b. Cut Points
			if ((extraSamples != null) && (extraSamples.size() > 0)) {

				Point2D.Double p1 = new Point2D.Double();
				Point2D.Double p2 = new Point2D.Double();

				for (int layer = 0; layer < layerUnitLists.size(); layer++) {

					Vector unitList = (Vector) layerUnitLists.get(layer);

					// curves and layerUnitLists share the layer index. Only quabebex profile
					// layers are cut by faults.
					if (curves.get(layer) instanceof QuabebexProfile) {

						QuabebexProfile dwell = (QuabebexProfile) curves.get(layer);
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

									// A fault cuts only the horizons it lists.
									if (((Fault) lineFilters.get(n)).hasHorizon(dwell.getName())) {

										for (int j = 0; j < faultLine.size() - 1; j++) {
											Point3d2i c = (Point3d2i) faultLine.get(j);
											Point3d2i d = (Point3d2i) faultLine.get(j + 1);

											// A result of 1 means one crossing point, written to
											// p1. Each crossing keeps the index i of the unit
											// segment it lies on, which is what the split below
											// uses.
											if (GeometryUtil.intersectSegments(a.w, a.z, b.w, b.z, c.w, c.z, d.w, d.z, p1, p2) == 1) {
												indexList.add(new Point3dIndex(p1.x, p1.y, 0.0, i));
												// value1 keeps the crossing with the largest y and
												// value2 the one with the smallest y over all
												// rebuilds. Their z holds the fault segment index j,
												// not a height.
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
										// Two cuts fall on the same segment, so a midpoint is
										// inserted after its start point to give each cut its own
										// segment. The k-- with break reruns this unit on the
										// lengthened point list, so the cut search repeats until
										// no two cuts share a segment.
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

									// Split example with cuts on segments 1 and 3 of a unit with
									// points 0..5: pieces [0,1], [2,3], [4,5]. The crossing points
									// themselves are not added to any piece.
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

										// One-point pieces cannot be drawn as a line and are
										// dropped.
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
		if (!MainApp.isMaximized) {

			// Copies each unit list, but the point objects are shared with layerUnitLists.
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

		if (!MainApp.isMaximized) {
			layerAreas = collectEntryAreas(layerUnitLists, leftLines, areaGroups);
		}

		if (debugMode != 0) {
			System.out.println((System.currentTimeMillis() - time) + " " + "SchichtAreas");
			time = System.currentTimeMillis();
		}

		if (!MainApp.isMaximized) {
			rebuildFor(caption);
		}

		if (debugMode != 0) {
			System.out.println((System.currentTimeMillis() - time) + " " + "Intersecting Units");
			time = System.currentTimeMillis();
		}

		// 7. Calculate Bounds
		updateBounds();

		if (!MainApp.isMaximized) {
			refresh();
		}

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
	public void addEntry(String name, int layer) {

		// Two undo stacks, chosen by whether the GUI is ready. Each entry pushes one element onto
		// five parallel vectors, which undo pops together, so they must stay the same length. The
		// layer argument is not used.
		if (!MainApp.isGuiReady) {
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
	public void writeProfile(PrintWriter file) {
		// Profiles marked to skip export write nothing, not even the enclosing tag.
		if (skipExport) {
			return;
		}
		int i;
		DrillProfile.WellProfile well;
		Point2D.Double p = new Point2D.Double();

		// Kopfzeile des Bohrprofils
		file.println("<PROFILVIEWOBJECT NAME=\"" + getName() + "\" CONSTRUCTED=\"" + constructed + "\" SYNTHETIC=\"" + drawAxes + "\" MASTER=\"" + selected + "\"" + ">");

		// Bohrungskoordinaten und zugehörige Annotation
		if (holes.size() > 0) {
			file.println("<BOHRKOORDINATEN>");

			// 1. Alle Koordinaten
			for (i = 0; i < holes.size(); i++) {

				// Get Well data
				well = (DrillProfile.WellProfile) holes.get(i);

				// holes and points are parallel by index. An empty hole slot writes a plain
				// coordinate row with elevation 0.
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
						// A placeholder keeps the annotation column present. The LAS column is
						// written only when a file exists, so rows can differ in length.
						file.print("\t -");
					}

					// If LAS file, print its name
					if (well.getLasFile() != null) {
						file.print("\t" + FileArchiveUtil.getFileName(well.getLasFile()));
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

			// The image is registered among the used files. With relative paths, only the file
			// name goes into the URL.
			MainApp.usedFiles.add(FileArchiveUtil.resolvePath(backgroundPath));
			if (MainApp.isRelativePaths) {
				// backgroundBounds is assumed set whenever backgroundPath is; setBackgroundImage
				// assigns both together.
				file.println("<SECTIONBACKGROUNDIMAGE  URL=\"file://"+FileArchiveUtil.getFileName(backgroundPath) + "\" START=\"" + backgroundBounds.start + "\" END=\"" + backgroundBounds.end + "\" ZMAX=\""+ backgroundBounds.zMax +"\"  ZMIN=\""+ backgroundBounds.zMin + "\" /> ");
			} else {
				file.println("<SECTIONBACKGROUNDIMAGE  URL=\"file://"+backgroundPath + "\" START=\"" + backgroundBounds.start + "\" END=\"" + backgroundBounds.end + "\" ZMAX=\""+ backgroundBounds.zMax +"\"  ZMIN=\""+ backgroundBounds.zMin + "\" /> ");
			}
		}

		// Schreibe alle generischen Linien des Bohrprofils
		if (lines.size() > 0) {

			Vector linie2 = null;

			for (i = 0; i < lines.size(); i++) {

				linie2 = (Vector) lines.get(i);

				if (linie2.size() > 0) {

					// Format: tag with the line name, the point count, then one "x tab y" row per
					// point. Empty lines are skipped. Points must already be Point2D.Float, as
					// setLines ensures.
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
		writeExtras(file);

		// Profil-Tag Ende
		file.println("</PROFILVIEWOBJECT>");
		file.flush();
	}

	public void setImageSettings(ElevationGrid imageSettings) {
		this.imageSettings = imageSettings;
	}

	/**
	 *  Sets the background image of the section.
	 *
	 *@param  icon    The new background image
	 *@param  bounds  The section bounds of the image
	 *@param  path    The path of the image file
	 */
	public void setBackgroundImage(BufferedImage icon, Bounds bounds, String path) {
		// A null image clears only the image; the earlier bounds and path are kept.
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
		// Stores the caller's vector and converts its Double points to Float in place, so the
		// caller sees the conversion.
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
		offset = new Point2D.Float(x, y);
	}

	public Point2D.Float getOffset() {
		return offset;
	}

	public void setConstructed(boolean constructed) {
		this.constructed = constructed;
	}

	public void setSectionMarkers(Vector vector) {
		this.annotations2 = vector;
	}

	public void setFixed(boolean b) {
		this.enabled = b;
	}

	@Override
	public void setDisplaySettings(Object data) {

		settings = (CrossSectionLayout) data;

		// The font name comes from the settings, with a fixed size of 12.
		this.labelFont = new Font(settings.fontName, Font.PLAIN, 12);

		// Refresh is deferred until the object is ready.
		if (ready) {
			refresh();
		}
	}

	public void setMissingText(String text) {
		currentLabel = text;
	}

	public void setMaster(boolean enabled) {
		selected = enabled;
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

			// An undo entry is pushed before any line changes, even if no name matches later.
			addEntry(MainApp.localize("Linien glaetten"), -1);

			// "all" is matched case-insensitively and smooths every line. An index of -1 smooths
			// each line whose name matches layer. Any other index is used directly.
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

		// The stack is chosen by the GUI state now, so an entry is only undone in the state in
		// which it was pushed.
		if (!MainApp.isGuiReady) {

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

				// Point and hole lists are restored as whole vectors before rebuilding from them.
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
	public void updateMenuItems() {

		super.updateMenuItems();

		if (backgroundImage != null) {
			addBackgroundItem.setVisible(false);
			deleteImageItem.setVisible(true);
			fitImageItem.setVisible(true);

			if (imageSettings != null) {
				// The dialog is created once, with the path and grid current at that time; later
				// changes to either do not reach an existing dialog.
				if (backgroundDialog == null) {
					backgroundDialog = new BackgroundImageDialog(MainApp.mainWindow, MainApp.localize("Hintergrundbild fuer Profil einstellen"));
					backgroundDialog.setImagePath(backgroundPath);
					backgroundDialog.setGrid(imageSettings);
				}
				adjustImageItem.setVisible(true);
			} else {
				adjustImageItem.setVisible(false);
			}

			addImageItem.setVisible(false);

		} else {

			// The menu items may not exist yet; only addBackgroundItem is checked, and the others
			// are assumed to exist with it.
			if (addBackgroundItem != null) {
				addBackgroundItem.setVisible(true);
				deleteImageItem.setVisible(false);
				fitImageItem.setVisible(false);
				adjustImageItem.setVisible(false);
				addImageItem.setVisible(true);
			}
		}
	}

	@Override
	public void applySettings() {
		// Applying settings from the data source also reloads the main window grid.
		setDisplaySettings(dataSource.getSettings());
		MainApp.mainWindow.reloadGrid();
	}
}
