package app.ui;
import profile.Layer;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import app.MainApp;
import app.dialog.AboutDialog;
import app.dialog.VoxelModelDialog;
import app.idw.VoxelDialog;
import app.ui2.BoundingBox;
import app.ui2.FileArchiveUtil;
import app.ui2.FileDialogs;
import app.ui2.GeometryUtil;
import app.ui2.LogWindow;
import app.ui2.MathUtil;
import app.ui3.LineEditorPanel;
import app.ui3.PropertyPane;
import app.ui3.ViewPane;
import app.ui3.ViewSplitPane;
import app.math.Point3d;
import app.model2.TinModelBuilder;
import app.quabebex.QuabebexProfile;
import app.voxel.io.SpanTable;
import profile.GeologicalUnit;
import profile.ProfileEditor;

public final class MainFrame extends JFrame implements ComponentListener, MouseListener {
	final ViewPane owner;

	AboutDialog activeSelection = null;

	private final Timer autoSaveTimer;

	private boolean busy = false;

	private boolean busy2 = false;

	private JMenuItem exportMenuItem2 = null;

	/**
	 * Cursor last set by setBusy.
	 */
	private Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

	private GraphicsDevice graphicsDevice = null;

	private JMenuItem closeItem;

	JMenu addMenu;

	VoxelDialog geoHelper;

	private int dialogCount = 0;

	private Vector pendingItems;

	private JProgressBar progressBar;

	final Hashtable boreholes;

	final LineEditorPanel documentController;

	private JMenuItem faultItem;

	private final JFrame quabebexFrame;

	/** Child window */
	LogWindow childFrame = null;

	final Frame ownerFrame;

	boolean dirty = false;

	final ViewSplitPane objectList;

	final PropertyPane mapPanel;

	final Vector elements;

	JMenuItem gvsMenuItem;

	private final ProgressDialog backupManager;

	private long lastProgressUpdate;

	private JMenuItem decoupleItem;

	private RunClock clock = new RunClock(this);

	public void exportVoxelModel() {

		BoundingBox box = computeSolidExtent();
		// An extent coordinate above 1e32 means no layer contributed to the box, so there is
		// nothing to export.
		if (box.x1 > 1e32 || box.y1 > 1e32 || box.z1 > 1e32) {
			JOptionPane
					.showMessageDialog(ownerFrame, MainApp.localize("Keine Schichten vorhanden"), MainApp.localize("Export nicht moeglich"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		VoxelModelDialog dlg = new VoxelModelDialog(ownerFrame, MainApp.localize("Schichten als VOXEL speichern"));
		dlg.fillFields(box);
		// When view bounds are set, they replace the XY extent while the Z range still comes from
		// the layers.
		if (MainApp.viewBounds.x1 < 1e32) {
			box = new BoundingBox((float) MainApp.viewBounds.x1, (float) MainApp.viewBounds.y1, box.z1, (float) MainApp.viewBounds.x2, (float) MainApp.viewBounds.y2, box.z2);
			dlg.fillFields(box);
		}
		dlg.showDialog();
		if (dlg.getResult() != "OK") {
			return;
		}

		setBusy(true);
		String fileName = dlg.getSavedPath();
		Point3d max = dlg.getMaxCorner();
		Point3d min = dlg.getMinCorner();
		float gvsFileSize = dlg.getVoxelSizeXY();
		float laenge2 = dlg.getVoxelSizeZ();

		// Cell counts include both end points and are never below 1. For example, an extent of 100
		// with a cell size of 10 gives 11 cells, and a negative extent gives 1.
		int cx = (int) MathUtil.max((max.x - min.x) / gvsFileSize, 0) + 1;
		int cy = (int) MathUtil.max((max.y - min.y) / gvsFileSize, 0) + 1;
		int cz = (int) MathUtil.max((max.z - min.z) / laenge2, 0) + 1;

		// Building the grid fills the progress bar from 0 to 50, and writing the cells fills it
		// from 50 to 100.
		float progress2 = 50;
		float fInc2 = progress2 / cx;

		String ext = FileArchiveUtil.getExtension(fileName);
		// The text format writes one line per voxel. Z varies fastest, then Y, then X, matching
		// the "sorting +Z +Y +X" header.
		if (ext.compareToIgnoreCase("csv") == 0 || ext.compareToIgnoreCase("rvmd") == 0) {

			try {
				SpanTable dig[][];
				System.out.println("Voxel =" + cx + " * " + cy + " * " + cz);
				PrintWriter outy = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
				outy.println("gridtype regular");
				outy.println("sorting +Z +Y +X");
				outy.println("nx " + cx);
				outy.println("ny " + cy);
				outy.println("nz " + cz);
				outy.println("xllcenter " + min.x);
				outy.println("yllcenter " + min.y);
				outy.println("zllcenter " + min.z);
				outy.println("dx " + gvsFileSize);
				outy.println("dy " + gvsFileSize);
				outy.println("dz " + laenge2);
				outy.println("nodata_value 9999.9");

				outy.print("ID");
				// The first two columns are never exported, and only columns typed float or int
				// are written.
				for (int i = 2; i < TinModelBuilder.getProject().getColumnCount(); i++) {
					if (((String) TinModelBuilder.getProject().getColumnTypes().get(i)).compareToIgnoreCase("float") == 0
							|| ((String) TinModelBuilder.getProject().getColumnTypes().get(i)).compareToIgnoreCase("int") == 0) {
						outy.print("," + TinModelBuilder.getProject().getColumnNames().get(i));
					}
				}
				outy.println();
				outy.print("int");
				for (int i = 2; i < TinModelBuilder.getProject().getColumnTypes().size(); i++) {
					if (((String) TinModelBuilder.getProject().getColumnTypes().get(i)).compareToIgnoreCase("float") == 0
							|| ((String) TinModelBuilder.getProject().getColumnTypes().get(i)).compareToIgnoreCase("int") == 0) {
						outy.print("," + TinModelBuilder.getProject().getColumnTypes().get(i));
					}
				}
				outy.println();

				outy.flush();

				Point3d voxel = new Point3d();
				int indexCurrent;
				int layerZ;
				double zs = 0;
				int k, j;

				// Each grid column starts as all nodata lines, with one 9999.9 for the ID and one
				// per numeric column, so cells without a unit keep that default.
				String zeile[] = new String[cz];
				String nulllinie = new String("9999.9");
				for (int it = 2; it < TinModelBuilder.getProject().getColumnTypes().size(); it++) {
					if (((String) TinModelBuilder.getProject().getColumnTypes().get(it)).compareToIgnoreCase("float") == 0
							|| ((String) TinModelBuilder.getProject().getColumnTypes().get(it)).compareToIgnoreCase("int") == 0) {
						nulllinie += ",9999.9";
					}
				}
				dig = buildVoxelGrid(min, cx, cy, gvsFileSize, 50);

				for (int xi = 0; xi < cx; xi++) {

					setProgress((int) (fInc2 * xi) + 50);
					voxel.x = min.x + gvsFileSize * xi;
					for (int yi = 0; yi < cy; yi++) {

						voxel.y = min.y + gvsFileSize * yi;
						for (j = 0; j < cz; j++) {
							zeile[j] = nulllinie;
						}
						if (dig[xi][yi] == null)// Wenn ausserhalb des Bereiches keine
						// Voxel der Dgm
						{
							for (j = 0; j < cz; j++) {
								outy.println(zeile[j]);
							}
						} else {

							dig[xi][yi].prepare();
							for (k = 0; k < cz; k++) {
								zs = min.z + laenge2 * k;

								indexCurrent = dig[xi][yi].indexAt(zs);

								// An index of 999999 or more means no unit at this height, so the
								// line stays nodata.
								if (indexCurrent < 999999) {

									zeile[k] = new String(Integer.toString(indexCurrent));
									for (layerZ = 2; layerZ < TinModelBuilder.getProject().getColumnTypes().size(); layerZ++) {
										if (((String) TinModelBuilder.getProject().getColumnTypes().get(layerZ)).compareToIgnoreCase("float") == 0
												|| ((String) TinModelBuilder.getProject().getColumnTypes().get(layerZ)).compareToIgnoreCase("int") == 0) {
											zeile[k] += "," + TinModelBuilder.getProject().getValue(indexCurrent, layerZ + 1);
										}
									}

								}
								outy.println(zeile[k]);
							}

						}

					}
					outy.flush();
				}

				outy.close();
				setProgress(0);
			} catch (Exception e) {
				System.out.println("Error writing VOXEL: " + fileName);
				e.printStackTrace();
			}
		} else if (ext.compareToIgnoreCase("rvmdh") == 0) {
			// This format writes the header as text to the chosen file and the cell values as
			// big-endian floats to a sibling file with the extension rvmdb.
			try {
				SpanTable dig[][];
				System.out.println("Voxel =" + cx + " * " + cy + " * " + cz);
				PrintWriter outy = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
				outy.println("gridtype regular");
				outy.println("sorting +Z +Y +X");
				outy.println("nx " + cx);
				outy.println("ny " + cy);
				outy.println("nz " + cz);
				outy.println("xllcenter " + min.x);
				outy.println("yllcenter " + min.y);
				outy.println("zllcenter " + min.z);
				outy.println("dx " + gvsFileSize);
				outy.println("dy " + gvsFileSize);
				outy.println("dz " + laenge2);
				outy.println("nodata_value 9999.9");

				outy.print("ID");
				for (int i = 2; i < TinModelBuilder.getProject().getColumnCount(); i++) {
					if (((String) TinModelBuilder.getProject().getColumnTypes().get(i)).compareToIgnoreCase("float") == 0
							|| ((String) TinModelBuilder.getProject().getColumnTypes().get(i)).compareToIgnoreCase("int") == 0) {
						outy.print("," + TinModelBuilder.getProject().getColumnNames().get(i));
					}
				}
				outy.println();
				outy.print("int");
				// number of values written per voxel: the ID plus every numeric column
				int n = 1;
				for (int i = 2; i < TinModelBuilder.getProject().getColumnTypes().size(); i++) {
					if (((String) TinModelBuilder.getProject().getColumnTypes().get(i)).compareToIgnoreCase("float") == 0
							|| ((String) TinModelBuilder.getProject().getColumnTypes().get(i)).compareToIgnoreCase("int") == 0) {
						outy.print("," + TinModelBuilder.getProject().getColumnTypes().get(i));
						n++;
					}
				}
				outy.println();

				outy.flush();
				outy.close();

				Point3d voxel = new Point3d();
				int indexCurrent;
				int layerZ;
				double zs = 0;
				int i, k, j;

				float nulllinie = 1E33F;
				float numberTMP;

				dig = buildVoxelGrid(min, cx, cy, gvsFileSize, 50);
				float intInc = 50.0F / (TinModelBuilder.getProject().getColumnTypes().size());
				BufferedOutputStream fout = new BufferedOutputStream(new FileOutputStream(FileArchiveUtil.replaceExtension(fileName, "rvmdb")));
				DataOutputStream dsout = new DataOutputStream(fout);
				for (int xi = 0; xi < cx; xi++) {
					setProgress((int) (intInc * xi) + 50);
					voxel.x = min.x + gvsFileSize * xi;
					for (int yi = 0; yi < cy; yi++) {

						voxel.y = min.y + gvsFileSize * yi;
						if (dig[xi][yi] == null)// Wenn ausserhalb des Bereiches keine
						// Voxel der Dgm
						{
							for (j = 0; j < cz; j++) {
								for (i = 0; i < n; i++) {
									dsout.writeFloat(nulllinie);
								}
							}
						} else {

							dig[xi][yi].prepare();
							for (k = 0; k < cz; k++) {
								zs = min.z + laenge2 * k;

								indexCurrent = dig[xi][yi].indexAt(zs);

								if (indexCurrent < 999999) {
									dsout.writeFloat(indexCurrent);

									for (layerZ = 2; layerZ < TinModelBuilder.getProject().getColumnTypes().size(); layerZ++) {
										if (((String) TinModelBuilder.getProject().getColumnTypes().get(layerZ)).compareToIgnoreCase("float") == 0
												|| ((String) TinModelBuilder.getProject().getColumnTypes().get(layerZ)).compareToIgnoreCase("int") == 0) {
											try {
												numberTMP = Float.parseFloat(TinModelBuilder.getProject().getValue(indexCurrent, layerZ + 1));

												dsout.writeFloat(numberTMP);
											} catch (NumberFormatException e) {
												dsout.writeFloat(nulllinie);
												System.out.println("error in GVS-File :" + TinModelBuilder.getProject().getValue(indexCurrent, layerZ + 1) + " is not a number");
											}

										}
									}

								} else {
									// A voxel outside every unit is written as n nodata floats.
									for (i = 0; i < n; i++) {
										dsout.writeFloat(nulllinie);
									}
								}
							}

						}

					}
					dsout.flush();

				}

				dsout.close();

				setProgress(0);
			} catch (Exception e) {
				System.out.println("Error writing VOXEL: " + fileName);
				e.printStackTrace();
			}
		} else if (ext.compareToIgnoreCase("gvmd") == 0) {
			System.out.println("Saving gvmd voxel model " + fileName);
			try {
				SpanTable dig[][];
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long timestamp = System.currentTimeMillis();

				PrintWriter outy = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
				outy.println("************************************************************");
				outy.println(MainApp.getAppTitle() + " Version " + "8.2.2  December 2021" + "   gvmd export ");
				outy.println("TIME = " + simpleDateFormat.format(new Date(timestamp)));
				outy.println("************************************************************");
				outy.println("XY_irregular=false");
				outy.print("xmin\tymax\tzmax\txmax\tymin\tzmin");
				for (int i = 0; i < TinModelBuilder.getProject().getColumnCount(); i++) {
					if (i < TinModelBuilder.getProject().getColumnTypes().size()) {
						outy.print("\t" + TinModelBuilder.getProject().getColumnNames().get(i));
					}
				}
				outy.println();
				outy.print("float\tfloat\tfloat\tfloat\tfloat\tfloat");
				for (int i = 0; i < TinModelBuilder.getProject().getColumnTypes().size(); i++) {
					outy.print("\t" + TinModelBuilder.getProject().getColumnTypes().get(i));
				}
				outy.println();

				outy.flush();

				// Here building the grid uses the whole progress range, and only grid columns
				// covered by the DGM are written.
				dig = buildVoxelGrid(min, cx, cy, gvsFileSize, 100);
				for (int xi = 0; xi < cx; xi++) {
					for (int yi = 0; yi < cy; yi++) {
						if (dig[xi][yi] != null) {
							dig[xi][yi].prepare();
							dig[xi][yi].write(outy, TinModelBuilder.getProject());
						}
					}
					outy.flush();
				}

				outy.close();
				setProgress(0);
			} catch (Exception e) {
				System.out.println("Error writing VOXEL: " + fileName);
				e.printStackTrace();
			}
		}
		setBusy(false);
	}

	/**
	 * Builds one SpanTable per XY cell, centered on min plus index times the cell size. A cell
	 * stays null where the DGM has no elevation there (1e32 or above).
	 */
	SpanTable[][] buildVoxelGrid(Point3d min, int cx, int cy, float voxelSizeXY, float totalProgress) {
		SpanTable[][] dig = new SpanTable[cx][cy];
		float fInc2 = totalProgress / cx;
		Point3d voxel = new Point3d();
		Point2D.Float tm = new Point2D.Float();

		TinModelBuilder.refreshUnitLists();
		// walks the unit list without using its entries
		for (int i = 0; i < TinModelBuilder.getSelectedUnits().size(); i++) {
		}

		System.out.println("start voxel export with " + cx + " x " + cy + "  cells");

		for (int xi = 0; xi < cx; xi++) {

			setProgress((int) (fInc2 * xi));
			voxel.x = min.x + voxelSizeXY * xi;
			for (int yi = 0; yi < cy; yi++) {

				voxel.y = min.y + voxelSizeXY * yi;

				float dgmHeight = (float) TinModelBuilder.getDgmElevation(voxel.x, voxel.y);

				if (dgmHeight < 1e32) {
					// The span covers the cell from center minus half the size to center plus half
					// the size, capped by the DGM height.
					dig[xi][yi] = new SpanTable(voxel.x - voxelSizeXY / 2, voxel.y - voxelSizeXY / 2, voxel.x + voxelSizeXY / 2, voxel.y + voxelSizeXY / 2, dgmHeight);

					for (int i = 0; i < TinModelBuilder.getSelectedUnits().size(); i++) {

						GeologicalUnit unit = (GeologicalUnit) TinModelBuilder.getSelectedUnits().get(i);
						double z = unit.baseValueAt(voxel.x, voxel.y);
						// This is the float 1e32 widened to double, so unit bases at or above the
						// float sentinel are skipped.
						if (z < 1.0000000331813535E32) {
							dig[xi][yi].addLevel(unit.getLevelIndex(), (float) z);
						}

					}

					// Levels must be finished before ranges from covered units are added on top of
					// them.
					dig[xi][yi].finishLevels();

					// Level-Array ready
					for (int i = 0; i < this.elements.size(); i++) {
						Layer layer = (Layer) this.elements.get(i);
						if (layer instanceof GeologicalUnit) {
							GeologicalUnit editor = (GeologicalUnit) layer;
							if (editor.isCovered() && editor.projectPoint(voxel.x, voxel.y, tm)) {
								dig[xi][yi].addRange(editor.getLevelIndex(), tm.y, tm.x);
							}
						}
					}

				}

			}
		}
		System.out.println("All general voxel columns build");
		return dig;
	}

	/**
	 * Only selected ProfileEditor items are saved. A cancelled file dialog returns null and
	 * nothing is written.
	 */
	void saveProfileSections(Vector items) {
		String outName = null;
		Vector filters = new Vector();
		Vector extensions = new Vector();
		filters.add(new String(MainApp.localize("Profilschnitte *.SVPS")));
		extensions.add(new String("SVPS"));
		outName = FileDialogs.saveFile(MainApp.localize("Profilschnitte speichern"), filters, extensions, MainApp.mainWindow);
		Vector editors = new Vector();
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i) instanceof ProfileEditor) {
					ProfileEditor editor = (ProfileEditor) items.get(i);
					if (editor.isSelected()) {
						editors.add(editor);
					}
				}
			}
		}

		if (outName != null) {
			saveProject(outName, editors, true, false, true);
		}
	}

	/**
	 * exportMenuItem2 starts null and must be assigned before this is called.
	 */
	public void setExportEnabled(boolean z) {
		exportMenuItem2.setEnabled(z);
	}

	/**
	 * The line is changed in place so that x1 <= x2. Quabebex positions are returned in line
	 * coordinates: x is the distance along the line and y is the perpendicular offset.
	 */
	public void collectIntersections(Line2D.Float line, float limit, Vector boreVector, Vector bhProfileVec) {
		boolean flipped = false;

		float alpha;

		Point2D.Double b;

		Object o;

		// A zero-length line makes alpha NaN.
		double length = Math.sqrt((line.x1 - line.x2) * (line.x1 - line.x2) + (line.y1 - line.y2) * (line.y1 - line.y2));
		// Swapping the ends keeps x2 >= x1, so asin below yields an angle within [-pi/2, pi/2].
		if (line.x1 > line.x2) {
			flipped = true;
			double tmp = line.x1;
			double tmp2 = line.y1;
			line.x1 = line.x2;
			line.y1 = line.y2;
			line.x2 = (float) tmp;
			line.y2 = (float) tmp2;
		}
		// angle of the line against the x axis
		alpha = (float) Math.asin((line.y2 - line.y1) / length);

		b = null;
		Enumeration enumObj = boreholes.elements();

		while (enumObj.hasMoreElements()) {
			o = enumObj.nextElement();
			if (o != null) {
				// calculate position relative to line for all boreholes
				b = GeometryUtil.rotate(new Point2D.Double(((QuabebexProfile) o).getX(), ((QuabebexProfile) o).getY()), alpha, new Point2D.Double(line.x1, line.y1));

				// A quabebex is accepted only if its projection falls between the ends and it lies
				// within limit of the line.
				if (b.x >= 0 && b.x <= length) {
					// check whether the quabebex lies within the limit distance of the line
					if (Math.abs(b.y) <= limit) {
						boreVector.add(b);

						// The point object already added to boreVector is changed here, so a
						// flipped line still measures x from its original first end.
						if (flipped) {
							b.x = (float) length - b.x;
						}

						bhProfileVec.add(o);
					}
				}
			} else {
				System.out.println("null in ht");
			}
		}

		// bubble sort of boreVector by x, bhProfileVec kept in the same order
		boolean finished = false;
		Point2D.Double pi, pip;
		// The sort is stable and swaps both vectors together, so entry i of bhProfileVec always
		// belongs to entry i of boreVector.
		while (!finished) {
			finished = true;
			for (int i = 0; i < boreVector.size() - 1; i++) {
				pi = (Point2D.Double) boreVector.get(i);
				pip = (Point2D.Double) boreVector.get(i + 1);
				if (pi.x > pip.x) {
					boreVector.setElementAt(pip, i);
					boreVector.setElementAt(pi, i + 1);
					QuabebexProfile tmp = (QuabebexProfile) bhProfileVec.get(i);
					bhProfileVec.setElementAt((QuabebexProfile) bhProfileVec.get(i + 1), i);
					bhProfileVec.setElementAt(tmp, i + 1);
					finished = false;
				}
			}
		}
	}

	/**
	 * Repeated calls with the same state do nothing. Otherwise the cursor and every toolbar and
	 * view are switched together.
	 */
	public void setBusy(boolean b) {
		if (this.busy == b)
			return;

		this.busy = b;
		if (b) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			waitCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		}
		mapPanel.getToolbar().setBusy(b);
		objectList.getToolbar().setBusy(b);
		documentController.getToolbar().setBusy(b);
		objectList.getInfoPanel().getView().setBusy(b);
		documentController.getLineView().getCanvas().setBusy(b);
		mapPanel.getViewPanel().setBusy(b);
	}

	private void setChildFrame(LogWindow f) {
		this.childFrame = f;
	}

	/**
	 * A null point is ignored.
	 */
	public final void addPoint(Point3d bkRef) {
		if (bkRef != null)
			objectList.addPoint(bkRef);
	}

	private ActionListener createMenuListener() {
		return new Controller(this);
	}

	public void addSection(ProfileEditor pe) {
		documentController.onLineChanged(pe);
	}

	/**
	 * Zero always resets the bar at once. Other values are skipped if unchanged or if less than
	 * 250 ms have passed since the last update.
	 */
	public void setProgress(int n) {
		if (n == 0) {
			progressBar.setValue(n);
			progressBar.validate();
			progressBar.paint(progressBar.getGraphics());
			dialogCount = n;
			return;
		}
		if (dialogCount == n) {
			return;
		}
		// The value is recorded before the time check, so a value dropped by the throttle is not
		// shown later unless it changes again.
		dialogCount = n;
		// update at most once every 250 ms
		if (System.currentTimeMillis() - lastProgressUpdate < 250) {
			return;
		}
		lastProgressUpdate = System.currentTimeMillis();
		// While the progress dialog is visible, it receives the value instead of the bar.
		if (backupManager != null && backupManager.isVisible()) {
			backupManager.setProgress(n);
			return;

		}
		// The bar is painted directly rather than waiting for a later repaint.
		progressBar.setValue(n);
		progressBar.validate();
		progressBar.paint(progressBar.getGraphics());
	}

	public void showChildFrame() {
		if (childFrame == null)
			return;
		childFrame.toFront();
		childFrame.setVisible(true);
		childFrame.validate();
	}

	public void showSideWindow() {
		if (quabebexFrame.isVisible()) {
			// is already visible
			return;
		}
		quabebexFrame.toFront();
		quabebexFrame.setVisible(true);
		quabebexFrame.validate();
		quabebexFrame.setState(Frame.NORMAL);
		// Unless dirty is set, the main window is shrunk and shifted right so the side window fits
		// to its left. For example, with a side window 300 wide and the main window at x=100, dx
		// is 200: the main window narrows by 200 and moves to x=300, and the side window goes to
		// x=0 at the main window's height.
		if (!dirty) {
			// make room for the side window left of the main window
			Point p = MainApp.mainWindow.getLocationOnScreen();
			int dx = quabebexFrame.getWidth() - p.x;
			if (dx > 0) {
				MainApp.mainWindow.setSize(MainApp.mainWindow.getWidth() - dx, MainApp.mainWindow.getHeight());
				MainApp.mainWindow.setLocation(p.x + dx, p.y);
			}
			quabebexFrame.setSize(quabebexFrame.getWidth(), MainApp.mainWindow.getHeight());
			Point p2 = MainApp.mainWindow.getLocationOnScreen();
			p2.x -= quabebexFrame.getWidth();
			quabebexFrame.setLocation(p2);
		}
	}

	/**
	 * Fewer than one remaining day sets restrictLayers. Saving is disabled in both cases.
	 */
	private long syncRunState() {
		long remaining = clock.getRemainingDays();
		if (remaining < 1) {
			MainApp.restrictLayers = true;
		} else {
			MainApp.restrictLayers = false;
		}
		MainApp.isSaveAllowed = false;

		return remaining;
	}

	/**
	 * Locking shows the legend and makes the object list read-only, and unlocking reverses both.
	 */
	public void setLocked(boolean locked) {
		MainApp.showLegend = locked;
		objectList.setEditable(!locked);
	}

}
