package profile;

import java.awt.Color;
import java.awt.Frame;
import java.util.Vector;

import app.MainApp;
import app.dialog.LayerSettingsDialog;
import app.dialog.ScalarDialog;
import app.dialog.ShpSettingsDialog;
import app.dialog.SurfaceSettings;
import app.dialog.TinDisplayDialog;
import app.dialog.VerticalSliceDialog;
import app.GeoFactorLayout;
import app.GridLayout2;
import app.ui2.FileNameUtils;
import app.ui2.BoundingBox;
import app.ui2.LegendPanel;
import app.ui2.PointDataStatistics;
import app.voxel.io.VoxelModel;
import app.voxel.io.VoxelViewDialog;
import contour.ElevationGrid;
import contour.GridOperations;
import contour.ShapeDataset;
import contour.SurfaceImage;
import app.math.Point3d;

/**
 * Static factories that build layers, dialogs and models from stored parameters. The loaders
 * return null when a path cannot be resolved.
 */
public class GridSession {

	/**
	 * In the reader edition src and paths are ignored and the base outline is always rebuilt from
	 * outer; otherwise only when neither was given.
	 */
	public static GeologicalUnit createObject(String type, Vector src, Vector paths, Point3d[] outer, Point3d[] transform) {
		GeologicalUnit obj = new GeologicalUnit(type, new LayerSettingsDialog(type));
		if (!MainApp.isReaderEdition) {
			if (src != null) {
				obj.setAttrs(src);
			}
		}
		if (!MainApp.isReaderEdition) {
			if (paths != null) {
				obj.replaceValues(paths);
			}
		}
		if (outer != null) {
			obj.setUnits(outer, true);
			// Reads as (src and paths both null) or reader edition.
			if (src == null && paths == null || MainApp.isReaderEdition)
			{
				obj.updateBaseOutline();
			}
		}
		if (transform != null) {
			obj.setUnits(transform, false);
		}
		return obj;
	}

	public static Geometry2DLayer createPolyline(String name, String type,
			Vector src, Vector contours, Color color, Color highlit, int strokeLength) {
		Geometry2DLayer curve = new Geometry2DLayer(name, type);
		curve.setAttrs(src);
		curve.setMainColor(color);
		curve.setSecondColor(highlit);
		curve.setStrokeWidth(strokeLength);
		curve.replaceValues(contours);
		return curve;
	}

	/**
	 * A value of "null" in any letter case is passed on as a real null, both as the dialog's top
	 * reference and as the fault's reference name.
	 */
	public static Fault createScalar(String name, Vector data, double baseElevation,
			double topElevation, boolean dipReversed, double dipAngle, String topReference) {
		ScalarDialog fDlg = new ScalarDialog(null, name);
		fDlg.baseElevationField.setText(Double.toString(baseElevation));
		fDlg.setTopElevationText(Double.toString(topElevation));
		if (topReference != null) {
			if (topReference.compareToIgnoreCase("null") == 0) {
				fDlg.setTopElevationReference(null);
			} else {
				fDlg.setTopElevationReference(topReference);
			}
		} else {
			fDlg.setTopElevationReference(topReference);
		}
		fDlg.dipAngleField.setText(Double.toString(dipAngle));
		fDlg.setDipReversed(dipReversed);

		Fault f = new Fault(name, new SurfaceSettings(null, name));

		if (topReference != null) {
			if (topReference.compareToIgnoreCase("null") == 0) {
				f.setReferenceName(null);
			} else {
				f.setReferenceName(topReference);
			}
		} else {
			f.setReferenceName(topReference);
		}
		f.faultPlane = fDlg;
		f.setHorizons(data);
		return f;
	}

	public static VoxelModel createVoxelModel(String url, String voxelInfos, String voxelData,
			String voxelAttributes, String colorField, String bufferField, String legendInfos, String zIndex) {

		VoxelViewDialog dlg = new VoxelViewDialog(MainApp.mainWindow,
				MainApp.localize("Voxel-Modell") + " "
				+ url);
		System.out.println("Object-Name " + url);

		dlg.setObjectName(url);
		dlg.setEditableMode(false);

		// A voxel description that cannot be read yields null before any other argument is used.
		if (dlg.initVoxel(voxelInfos) == false) {
			System.out.println("Could not create voxel-model :" + url);
			return null;
		}

		// zIndex, when given, must parse as an int or NumberFormatException is thrown.
		if (zIndex != null) {
			dlg.setZSliderValue(Integer.parseInt(zIndex));
		}
		// legendInfos must not be null. "-", "null" and the empty string, in any case, all mean no
		// legend file.
		if (legendInfos.compareToIgnoreCase("-") != 0
				&& legendInfos.compareToIgnoreCase("null") != 0
				&& legendInfos.compareToIgnoreCase("") != 0) {
			dlg.setLegendFile(legendInfos);
		}
		dlg.setColorField(colorField);
		dlg.setSaturationField(bufferField);
		dlg.refreshView();
		return dlg.getVoxelModel();
	}

	public static TinViewObject createGrid(String url, Vector src, Point3d[] vertices, int polygons[]) {
		TinViewObject view = new TinViewObject(url, new TinDisplayDialog(MainApp.mainFrame, url));
		if (src != null) {
			view.setAttrs(src);
		}
		if (vertices != null) {
			if (polygons != null) {
				view.setTrianglesWithIndices(vertices, polygons);
			} else {
				view.setTriangles(vertices);
			}
		}
		return view;
	}

	public static VerticalSliceDialog createVerticalSlice(String name, String ascUrl, BoundingBox boundingBox, Frame mainFrame) {
		VerticalSliceDialog sDlg = new VerticalSliceDialog(mainFrame, MainApp.localize("Vertikalen Schnitt einstellen"));
		sDlg.setBounds(boundingBox);
		sDlg.setTitle(name);
		String ascPath = ascUrl;
		ascPath = FileNameUtils.resolvePath(ascPath);
		if (ascPath != null) {
			sDlg.setFilePath(ascPath);
			return sDlg;
		}
		System.out.println("Could not create vertical slice " + name);
		return null;
	}

	public static GridView loadGridView(String ascfile, String resource, GeoFactorLayout response) {
		String url = resource.replaceAll("file://", "");
		String cachedPath = FileNameUtils.resolvePath(url);
		if (cachedPath != null) {
			GridView gnode = new GridView(ascfile);
			ElevationGrid sgrid = null;
			ElevationGrid localGrid = null;
			int fac = 1;
			try {
				localGrid = new ElevationGrid(cachedPath, true);
				// A grid without raw values yields null.
				if (localGrid.getRawValues() == null) {
					return null;
				}
				int n = localGrid.getPointCount();
				// pick the smallest reduction factor that brings the grid under the size limit
				if (n > MainApp.maxGridSize) {
					// Tests run from coarsest to finest, each success overwriting fac; the divisor
					// is fac squared. E.g. limit 1,000,000, n = 5,000,000: n/4 = 1,250,000 fails,
					// n/9 = 555,555 passes, so fac = 3. If even n/3600 is too big, fac stays 1.
					if (n / 3600 < MainApp.maxGridSize) {
						fac = 60;
					}
					if (n / 2500 < MainApp.maxGridSize) {
						fac = 50;
					}
					if (n / 1600 < MainApp.maxGridSize) {
						fac = 40;
					}
					if (n / 900 < MainApp.maxGridSize) {
						fac = 30;
					}
					if (n / 400 < MainApp.maxGridSize) {
						fac = 20;
					}
					if (n / 100 < MainApp.maxGridSize) {
						fac = 10;
					}
					if (n / 81 < MainApp.maxGridSize) {
						fac = 9;
					}
					if (n / 64 < MainApp.maxGridSize) {
						fac = 8;
					}
					if (n / 49 < MainApp.maxGridSize) {
						fac = 7;
					}
					if (n / 36 < MainApp.maxGridSize) {
						fac = 6;
					}
					if (n / 25 < MainApp.maxGridSize) {
						fac = 5;
					}
					if (n / 16 < MainApp.maxGridSize) {
						fac = 4;
					}
					if (n / 9 < MainApp.maxGridSize) {
						fac = 3;
					}
					if (n / 4 < MainApp.maxGridSize) {
						fac = 2;
					}
					sgrid = localGrid.subGrid(localGrid.getOriginX() - 1,
							localGrid.getOriginY() - 1,
							localGrid.getMaxX() + 1,
							localGrid.getMaxY(), fac);
				} else {
					sgrid = localGrid;
				}

				gnode.setGridUrl(cachedPath);
			} catch (Exception e1) {
				System.out.println("Error reading grid");
				return null;
			}
			ElevationGrid gx = sgrid;
			// rawGrid keeps the grid from before normalizing and interpolation, for the secondary
			// grid.
			ElevationGrid rawGrid = sgrid;
			PointDataStatistics pst = null;
			boolean rangeFlag = false;

			if (response.normalizedMode) {
				gx = GridOperations.normalize(sgrid);
				pst = new PointDataStatistics(gx.getRawValues());
				gnode.setLegend(pst);
				rangeFlag = true;
			}

			// The legend is taken before interpolation, from gx as it stands here, normalized if
			// normalizedMode was set.
			if (response.objectiveMode) {
				pst = new PointDataStatistics(gx.getRawValues());
				gnode.setLegend(pst);
				gx = GridOperations.interpolateAlongProfile(gx, response.objectiveFunction);
				rangeFlag = true;
			}

			if (response.profileResult) {
				// A profile result without an objective function drops the gradient, which selects
				// the colour map image below when a colour map is set.
				if (response.objectiveMode == false && response.useGradient == true) {
					response.useGradient = false;
				}
				gnode.setProfile(response.project);
			}

			if (response.decisionMode) {
				if (response.dataSource != null) {
					gnode.setDecision(response.dataSource);
					gnode.ascUrl = response.dataSource.getFilePath();
				}
			}

			// Legend from the unprocessed grid only when neither step above set one.
			if (rangeFlag == false) {
				pst = new PointDataStatistics(sgrid.getRawValues());
				gnode.setLegend(pst);
			}

			// The range comes from gx, the grid after all processing.
			response.setRange(gx.getMinZ(), gx.getMaxZ());
			SurfaceImage img = null;

			if (response.useGradient == false && response.colorMap != null)
			{
				img = new SurfaceImage(response.colorMap, response.transparency2D, gx, false);
			} else
			{
				img = new SurfaceImage(response.minColor, response.midColor, response.maxColor,
						response.classInterval, response.transparency2D, response.shadingLevel, response.geoType, gx, false);
			}
			img.getSource().setLabel(cachedPath);
			gnode.setGrid(gx);
			gnode.setGridResult(img);
			gnode.attach(response);
			// Relies on the profile set above under the same condition.
			if (response.profileResult) {
				gnode.setSecondaryGrid(rawGrid);
				gnode.getProfile().setProfileModel(gnode);
			}
			return gnode;
		}

		return null;
	}

	/**
	 * Same size reduction as loadGridView; a read error prints a message and returns null.
	 */
	public static HeightGridLayer loadGridObject(String title, String resource, GridLayout2 response) {
		String url = resource.replaceAll("file://", "");
		String cachedPath = FileNameUtils.resolvePath(url);
		if (cachedPath != null) {
			ElevationGrid igrid = null;
			ElevationGrid localGrid = null;
			try {
				localGrid = new ElevationGrid(cachedPath, true);
				if (localGrid.getRawValues() == null) {
					return null;
				}
				int n = localGrid.getPointCount();
				int fac = 1;
				// pick the smallest reduction factor that brings the grid under the size limit
				if (n > MainApp.maxGridSize) {
					if (n / 3600 < MainApp.maxGridSize) {
						fac = 60;
					}
					if (n / 2500 < MainApp.maxGridSize) {
						fac = 50;
					}
					if (n / 1600 < MainApp.maxGridSize) {
						fac = 40;
					}
					if (n / 900 < MainApp.maxGridSize) {
						fac = 30;
					}
					if (n / 400 < MainApp.maxGridSize) {
						fac = 20;
					}
					if (n / 100 < MainApp.maxGridSize) {
						fac = 10;
					}
					if (n / 81 < MainApp.maxGridSize) {
						fac = 9;
					}
					if (n / 64 < MainApp.maxGridSize) {
						fac = 8;
					}
					if (n / 49 < MainApp.maxGridSize) {
						fac = 7;
					}
					if (n / 36 < MainApp.maxGridSize) {
						fac = 6;
					}
					if (n / 25 < MainApp.maxGridSize) {
						fac = 5;
					}
					if (n / 16 < MainApp.maxGridSize) {
						fac = 4;
					}
					if (n / 9 < MainApp.maxGridSize) {
						fac = 3;
					}
					if (n / 4 < MainApp.maxGridSize) {
						fac = 2;
					}
					igrid = localGrid.subGrid(localGrid.getOriginX() - 1,
							localGrid.getOriginY() - 1,
							localGrid.getMaxX() + 1,
							localGrid.getMaxY(), fac);
				} else {
					igrid = localGrid;
				}
			} catch (Exception e1) {
				System.out.println("Error reading grid");
				return null;
			}
			response.setRange(igrid.getMinZ(), igrid.getMaxZ());
			SurfaceImage img = new SurfaceImage(response.color1, response.color2, response.color3,
					response.classInterval, response.transparency2D, response.shadingLevel, response.type, igrid, false);
			img.getSource().setLabel(cachedPath);
			HeightGridLayer surface = new HeightGridLayer(title);
			surface.setLegend(new PointDataStatistics(igrid.getRawValues()));
			surface.setData(img);
			surface.setReferenceGrid(igrid.copy());
			surface.attach(response);
			surface.onIntervalChanged(response);
			return surface;
		}
		return null;
	}

	public static ShapefileLayer loadSurface(String ascfile, String url, String text, String field, String text2) {
		String stmp = url.replaceAll("file://", "");
		String cachedPath = FileNameUtils.resolvePath(stmp);
		if (cachedPath != null) {
			ShapeDataset shp = new ShapeDataset(cachedPath);
			ShapefileLayer surface = new ShapefileLayer(ascfile, shp);
			ShpSettingsDialog dlg = new ShpSettingsDialog(MainApp.mainWindow, surface.getName());
			dlg.setFieldSource(shp);
			dlg.selectField(field);
			dlg.selectFieldValue(text);
			dlg.setSourceObjects(MainApp.layers);
			surface.setLayerProperties(dlg);
			// text serves both as the selected field value and as the elevation reference.
			surface.setElevationReference(text);

			LegendPanel legend = null;
			//Optional Legendendatei laden;
			if (text2 != null) {
				String ltmp = text2.replaceAll("file://", "");
				String legendPath = FileNameUtils.resolvePath(ltmp);
				legend = new LegendPanel();
				legend.loadLegend(legendPath);
				surface.setLegend(legend);
				dlg.setLegend(legend);
			}

			return surface;
		}
		return null;
	}
}
