package profile;

import app.MainApp;
import app.CrossSectionLayout;
import app.quabebex.QuabebexProfile;
import app.math.Point3d;
import app.math.Point3d2i;
import app.math.Segment;
import app.model2.TinModelBuilder;
import app.shapefile.ShapefileExporter;
import app.ui2.FileArchiveUtil;
import app.ui2.FileDialogs;
import app.ui2.LabelRenderer;
import app.ui2.SceneNode;
import app.voxel.io.VoxelModel;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;
import javax.swing.JOptionPane;

/**
 * Profile layer: draws the cross-section in 2-D and exports its lines and areas.
 */
public class ProfileEditor extends Layer {
	private boolean dirty = false;
	private String currentLabel = "-";

	/**
	 * extraSamples, lineCoords and endExtremes are indexed together. The last two need at least
	 * extraSamples.size() entries.
	 */
	Vector extraSamples;
	Vector lineFilters;
	Vector lineCoords;
	Vector endExtremes;

	private Vector areaVectors = new Vector();

	private Vector items = new Vector();

	boolean selected = false;

	private boolean enabled2 = true;

	private Vector extras = new Vector();

	private Vector areaGroups = new Vector();

	private Vector layerAreas = new Vector();

	/**
	 * Holds flat triples per fill: attribute value (String), ShapefileLayer, Area. The size must
	 * stay a multiple of 3.
	 */
	private Vector areaFills = new Vector(); //zum Füllen der Flächen

	private Vector contourLines = null;
	private Vector candidates = null;
	/**
	 * Parallel to points: entry i is the log at profile vertex i, or null.
	 */
	private Vector holes = new Vector();

	BufferedImage backgroundImage = null;

	private Vector annotations2 = new Vector();

	private Layer coloringLayer = null;

	Vector points = new Vector();
	private CrossSectionLayout settings = new CrossSectionLayout();

	/**
	 * Parallel to entries. Line list j takes its color and visibility from layer j.
	 */
	private Vector leftLines = new Vector();

	private Vector intersections = new Vector();

	private Vector markers = new Vector();

	Vector entries = new Vector();

	/**
	 * Parallel to layerRefs. Line list j is styled and shown or hidden by layer j.
	 */
	Vector extraLines = new Vector();

	Vector layerRefs = new Vector();

	/**
	 * Set in paint when a visible VoxelModel is painted. The areas and logs are then drawn
	 * half-transparent over it.
	 */
	private boolean busy = false;

	private Font labelFont = new Font("Daialog", 0, 12);

	@Override
	public void paint(Graphics g, Point2D.Float pos) {
		boolean paintLeftBoundaries = true;
		Vector paintedLogs = new Vector(); //drawn logs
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
				// The half-alpha composite is saved and restored around the voxel section so it
				// applies only to the section.
				Composite cs = g2d.getComposite();
				if ((backgroundImage != null) && (settings.showBackgroundImage))
					g2d.setComposite(
						AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
				((VoxelModel) l).paintSection(
					g2d,
					getLayerKey(),
					xStart,
					yStart,
					view.top,
					scale,
					aspect);
				g2d.setComposite(cs);
				Vector zeros = ((VoxelModel) l).getSectionLines(getLayerKey());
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

		// The composite is restored after the area fills and logs, so the lines and markers below
		// are drawn opaque.
		Composite cs = g2d.getComposite();
		if (((backgroundImage != null) && (settings.showBackgroundImage))
			|| (busy))
			g2d.setComposite(
				AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		// Area fills are painted without antialiasing. The user's quality setting is applied only
		// after them.
		g2d.setRenderingHint(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_OFF);
		if (TinModelBuilder.getProject() != null) {
			// Later paint lies on top. Without frontBack, synthetic areas cover correlated ones.
			// With it, the order is reversed.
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

		if (areaFills.size() > 0) { //zum Füllen der Flächen
			// Translate-then-scale gives screen y = yStart + (view.top + y)*aspect/scale. This
			// matches the line formula pStart + (view.top - z)*aspect/scale when the area's y
			// holds -z. Example: scale 10, aspect 2, view.top 100, y -50 gives yStart + 10, the
			// same as z 50 on a line.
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
					// The stored Area is cloned before it is transformed, so it stays in model
					// units. Transforming it in place would compound the transform on every
					// repaint.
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
					if (coloringLayer != null) {
						// 1e33 means "no terrain height". If the coloring layer is neither a TIN
						// nor a grid, or connectLogsToDgm is off, the test below fails and the
						// log's own elevation is used.
						float z = (float) 1e33;
						if (settings.connectLogsToDgm) {
							if (coloringLayer instanceof TinViewObject)
								z =
									(float) ((TinViewObject) coloringLayer).
										getTin().
										getHeight(
										pt.x,
										pt.y);
							if (coloringLayer instanceof HeightGridLayer)
								z =
									(float) ((HeightGridLayer) coloringLayer).
										getData().
										getGrid().
										getHeight(
											pt.x,
											pt.y);
						}
						// Log top in pixels below pStart is (view.top - z)*aspect/scale. For
						// example view.top 120, z 100, aspect 5, scale 2 gives 50 px.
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
						LayerColors,
						settings);
					bohrung.setSelectedAttribute("-");
				}
				// logs found near the segment to the next point
				if ((settings.zScale > 0) && (ij < points.size() - 1)) {
					Point2D.Double pt2 = (Point2D.Double) points.get(ij + 1);
					float zMap = (float) settings.zScale;

					Vector crossVector = new Vector();
					Vector areaVector = new Vector();
					MainApp.mainWindow.findBoreholesNearLine(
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
													getHeight(
													pt.x,
													pt.y);
										if (coloringLayer instanceof HeightGridLayer)
											z =
												(float) ((HeightGridLayer) coloringLayer).
													getData().
													getGrid().
													getHeight(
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

								// The areaVector entry x is an offset along the segment in model
								// units, and p.x is still the segment start here. crossVector and
								// areaVector are read as parallel lists.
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
				// Moves the pen right by the segment's plan length in pixels, for example (0,0) to
				// (300,400) at scale 10 gives 50 px. This must come after the near-line logs,
				// whose offsets are measured from the segment start.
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
		// Logs already drawn at profile vertices are dropped from the near-line list so they are
		// not drawn twice. The j-- keeps the index on the element that shifted down.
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
						LayerColors,
						settings);
				}
			}
		}
		g2d.setComposite(cs);

		if (extraLines.size() > 0) {
			if (settings.showSyntheticLines) {
				for (int j = 0; j < leftLines.size(); j++) {
					g2d.setColor(Color.BLACK);
					if (TinModelBuilder.getProject() != null) {
						Layer le = (Layer) entries.get(j);
						if (!le.visible)
							continue;
						Color lineColor =
							LayerColors.getColor(
								TinModelBuilder.
									getProject().
									getAttributeValue(
									le.getLayerKey(),
									settings.getAttributeNameCorrelated()));
						// Each channel above 75 is darkened by 75, so the line stands out against
						// a fill of the same color. For example (200,120,60) becomes (125,45,60).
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
			// The reader edition does not draw the red sample connectors.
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
						// An endpoint x of 1e32 or more means there is no end point, and that
						// sample is skipped.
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
				g2d.setColor(Color.BLUE);
				Layer lb = (Layer) layerRefs.get(j);
				// GeologicalUnit lines are not drawn here. Faults, grids and TINs use their own
				// color and are skipped when hidden (TINs also when disabled). Other types stay
				// blue.
				if (!(lb instanceof GeologicalUnit)) {
					if (lb instanceof Fault) {
						Fault fl = (Fault) lb;
						g2d.setColor(fl.getColor());
						if (!lb.visible)
							continue;
					}
					if (lb instanceof HeightGridLayer) {
						HeightGridLayer hgl = (HeightGridLayer) lb;
						g2d.setColor(hgl.getStyle().color);
						if (!lb.visible)
							continue;
					}
					if (lb instanceof TinViewObject) {
						TinViewObject fl = (TinViewObject) lb;
						g2d.setColor(fl.getColor());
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

		if (settings.showCrossPoints) {
			if (annotations2.size() > 0) {
				for (int k = 0; k < annotations2.size(); k++){
					SceneNode n = (SceneNode)annotations2.get(k);			
					Segment s = n.getGroup();
					
	                double ix = s.distance/scale+xStart;
	                double iy = pStart + (view.top - s.z)*aspect/(float)scale;	
					// Depth-0 nodes get a size-7 marker in their unit color. Other nodes get a
					// size-1 black marker unless their description is the text "null".
					if (n.getDepth() == 0) {
						Color color = Color.GRAY;
						if (TinModelBuilder.getProject() != null)
			                      color =
			                    		  LayerColors.getColor(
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
		if (settings.showCrossPoints) {
			if (intersections.size() > 0) {
				for (int k = 0; k < intersections.size(); k++) {
					Segment s =
						(Segment) intersections.get(
							k);
					LabelRenderer.drawMarker(
						g2d,
						(int) ((float) s.distance / (float) scale + xStart),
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

	@Override
	public Vector getVertexMarkers() {
		// Returns the field itself, so callers share and can change the same vector.
		return intersections;
	}

	private ActionListener createActionListener() {
		return new MainFrame2(this);
	}

	/**
	 * pline profil2d.
	 */
	public final void exportPLine() {
		// contourLines and candidates are read as parallel lists after this call: candidates entry
		// i names line i.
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
				try {
					PrintWriter out =
						new PrintWriter(
							new BufferedWriter(new FileWriter(filePath)));
					MainApp.mainWindow.setWaitCursor(true);
					out.println("GOCAD HomogeneousGroup 1");
					out.println("HEADER {");
					out.println("name:" + getLayerKey());
					out.println("}");
					out.println("TYPE PLine");
					out.println("BEGIN_MEMBERS");

					// GOCAD vertex numbers run on across all members, starting at 1. For lines of
					// 3 and 2 vertices: VRTX 1-3 with SEG 1 2, 2 3, then VRTX 4-5 with SEG 4 5.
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
						// Each SEG joins consecutive vertices. A line with one vertex gets none.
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
				}
			}
			// The wait cursor is reset here, which also runs when the dialog was cancelled.
			MainApp.mainWindow.setWaitCursor(false);
		} else {
			JOptionPane.showMessageDialog(
				MainApp.mainWindow,
				MainApp.localize("Keine Linien vorhanden"),
				MainApp.localize("PLine-Datei nicht erstellt"),
				JOptionPane.ERROR_MESSAGE);
		}
	}

	public void exportShapeFile() {
		ShapefileExporter s = null;
		// Correlated areas are exported when both kinds are shown. If neither is shown, only the
		// message appears.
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
				// The exporter receives a base path without extension, since a shapefile is
				// written as several files.
				filePath = FileArchiveUtil.stripExtension(filePath);
				MainApp.mainWindow.setWaitCursor(true);
				s.writePolygonZFiles(filePath);
				MainApp.mainWindow.setWaitCursor(false);
			}
		} else {
			JOptionPane.showMessageDialog(
				MainApp.mainWindow,
				MainApp.localize("Keine Schichten sichtbar"),
				MainApp.localize("Shape-Datei nicht erstellt"),
				JOptionPane.ERROR_MESSAGE);
		}
	}
}
