/*
 * Loads 3D points into a TinViewObject and triangulates them. Points come from one of three
 * sources, chosen by the name the dialog returns: an .xyz file, the clipboard vectors when the
 * name equals the localized clipboard entry, or any other file read by PointFileLoader. The
 * dialog's options are copied onto the layer before loading begins. Triangulation runs only when
 * the layer ends up with points, inside the main window's busy state.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Vector;

import app.MainApp;
import app.dialog.TinCalculationDialog;
import app.math.Point3d;
import app.model.PointFileLoader;
import app.model.XyzGridImporter;

// Punktdaten laden
class PointFileImportListener implements ActionListener {
	final TinViewObject layer;

	PointFileImportListener(TinViewObject layer) {
		this.layer = layer;
	}

	public void actionPerformed(ActionEvent e1) {
		// Each action creates a new dialog and stores it on the layer as view.
		layer.view = new TinCalculationDialog(MainApp.mainFrame);
		layer.view.showDialog();
		if (layer.view.getResult() != null && layer.view.getResult() == "OK") {
			String fName = layer.view.getSource();
			layer.gridSpacing = layer.view.getAngle();
			layer.smoothing = layer.view.isSmoothing();
			layer.smoothingAlt = layer.view.isDensifying();
			layer.tolerance = layer.view.getTolerance();
			if (fName != null)
				try {
					// The extension test matches only ".xyz" and ".XYZ", so a name ending in
					// ".Xyz" goes to PointFileLoader.
					if (fName.endsWith(".xyz") || fName.endsWith(".XYZ")) {
						XyzGridImporter xyzImp = new XyzGridImporter(fName);
						layer.setPoints(xyzImp.getPoints());
					} else if (fName.compareToIgnoreCase(MainApp
							.localize("Zwischenablage")) == 0) {
						Vector pLays = MainApp.copiedLines;
						Vector pstr = MainApp.modelLayers;
						// copiedLines holds vectors of points. The type of the first point in the
						// first vector decides how every vector is read.
						if (pLays != null && pLays.size() > 0) {
							Vector pLay = (Vector) pLays.get(0);
							if (pLay.size() > 0) {
								if (pLay.get(0) instanceof Point3d) {
									Vector pPoints = new Vector();
									for (int i = 0; i < pLays.size(); i++) {
										Vector pLayer = (Vector) pLays.get(i);
										for (int j = 0; j < pLayer.size(); j++) {
											pPoints.add(pLayer.get(j));
										}
									}
									// All vectors are flattened into one list, and it is used only
									// if it has at least three points.
									if (pPoints.size() > 2)
										layer.setPoints(pPoints);
								}
								if (pLay.get(0) instanceof java.awt.geom.Point2D.Double) {
									// Vector von Vector von Point2D verwenden
									// und Z-Werte vergeben
									Vector pPoints = new Vector();
									for (int i = 0; i < pLays.size(); i++) {
										Vector pLayer = (Vector) pLays.get(i);
										for (int j = 0; j < pLayer.size(); j++) {
											double z1 = 0.0;
											Point2D.Double p2d = ((Point2D.Double) pLayer.get(j));
											boolean allowed = true;
											// Z values come from modelLayers only when it has one
											// entry per vector: vector i takes its Z from entry i,
											// so "120.5" gives z 120.5. Otherwise Z stays 0. An
											// entry that is not a number drops that vector's
											// points.
											if (pstr != null
													&& pstr.size() == pLays
															.size()) {
												try {
													z1 = Double
															.parseDouble(((String) pstr
																	.get(i)));
												} catch (NumberFormatException nfe) {
													allowed = false;
													System.out
															.println(pstr
																	.get(i)
																	+ " is not a number");
												}
											}
											if (allowed)
												pPoints.add(new Point3d(p2d.x,
														p2d.y, z1));
										}
									}
									if (pPoints.size() > 2)
										layer.setPoints(pPoints);
								}
								if (pLay.get(0) instanceof java.awt.geom.Point2D.Float) {
									// Vector von Vector von Point2D verwenden
									// und Z-Werte vergeben
									Vector pPoints = new Vector();
									for (int i = 0; i < pLays.size(); i++) {
										Vector pLayer = (Vector) pLays.get(i);
										for (int j = 0; j < pLayer.size(); j++) {
											Point2D.Float p2f = ((Point2D.Float) pLayer.get(j));
											// Float points carry no height, so they always get z
											// 0.
											pPoints.add(new Point3d(p2f.x,
													p2f.y, 0.0));
										}
									}
									if (pPoints.size() > 2)
										layer.setPoints(pPoints);
								}
							}
						}
						// More than two Point3d entries in copiedPoints are used as well. If the
						// layer already has points, for example from copiedLines above, these are
						// appended to layer.points directly rather than passed through setPoints.
						if (MainApp.copiedPoints != null
								&& MainApp.copiedPoints.size() > 2
								&& MainApp.copiedPoints.get(0) instanceof Point3d) {
							if (layer.points == null) {
								Vector pnt = new Vector();
								for (int i = 0; i < MainApp.copiedPoints.size(); i++) {
									pnt.add(MainApp.copiedPoints.get(i));
								}
								layer.setPoints(pnt);
							} else {
								for (int i = 0; i < MainApp.copiedPoints.size(); i++) {
									layer.points.add(MainApp.copiedPoints.get(i));
								}
							}
						}
					} else {
						PointFileLoader pFile = new PointFileLoader(fName);
						layer.setPoints(pFile.getPoints());
					}
					if (layer.points != null) {
						MainApp.mainWindow.setBusy(true);
						layer.triangulate();
						MainApp.mainWindow.setBusy(false);
					} else
						MainApp.showWarning(MainApp
								.localize("Keine 3D-Punktdaten vorhanden"),
								MainApp.localize("TIN aus Punktdaten berechnen"));
				} catch (Exception ex) {
					// A failure while loading or recalculating is logged and shown to the user. The
					// options already copied from the dialog stay on the layer.
					System.out.println("Error reading point-data :" + fName);
					ex.printStackTrace();
					// The busy state is reset here as well, so a failure inside triangulate does
					// not leave the window busy.
					MainApp.mainWindow.setBusy(false);
					MainApp.showWarning(MainApp
							.localize("Keine 3D-Punktdaten vorhanden") + ": " + fName,
							MainApp.localize("TIN aus Punktdaten berechnen"));
				}
		}
	}
}
