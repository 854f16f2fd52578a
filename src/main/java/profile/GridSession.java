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

public class GridSession {

	/**
	 * In the reader edition src and paths are ignored and the base outline is always rebuilt from
	 * baseTriangles; otherwise only when neither was given.
	 */
	public static GeologicalUnit createObject(String name, Vector src, Vector paths, Point3d[] baseTriangles, Point3d[] topTriangles) {
		// Each unit gets its own LayerSettingsDialog titled with its name; src and paths fill
		// attributes and values before any triangles are set.
		GeologicalUnit obj = new GeologicalUnit(name, new LayerSettingsDialog(name));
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
		if (baseTriangles != null) {
			obj.setUnits(baseTriangles, true);
			// && binds before ||, so outside the reader edition a non-null src or paths skips
			// updateBaseOutline, which otherwise runs only after setUnits has stored the base
			// triangles.
			if (src == null && paths == null || MainApp.isReaderEdition)
			{
				obj.updateBaseOutline();
			}
		}
		if (topTriangles != null) {
			// The boolean passed to setUnits tells base triangles (true) from top triangles
			// (false).
			obj.setUnits(topTriangles, false);
		}
		return obj;
	}

	public static Geometry2DLayer createPolyline(String name, String unitName,
			Vector src, Vector contours, Color color, Color secondColor, int strokeWidth) {
		Geometry2DLayer curve = new Geometry2DLayer(name, unitName);
		// Unlike createObject, src and contours are passed on even when null, and contours
		// replaces the layer's values Vector.
		curve.setAttrs(src);
		curve.setMainColor(color);
		curve.setSecondColor(secondColor);
		curve.setStrokeWidth(strokeWidth);
		curve.replaceValues(contours);
		return curve;
	}

	/**
	 * A value of "null" in any letter case is passed on as a real null, both as the dialog's top
	 * reference and as the fault's reference name.
	 */
	public static Fault createScalar(String name, Vector data, double baseElevation,
			double topElevation, boolean dipReversed, double dipAngle, String topReference) {
		// Elevations and dip reach the dialog as text, e.g. Double.toString(250.0) gives "250.0";
		// the dialog is built with no parent window.
		ScalarDialog planeDialog = new ScalarDialog(null, name);
		planeDialog.baseElevationField.setText(Double.toString(baseElevation));
		planeDialog.setTopElevationText(Double.toString(topElevation));
		if (topReference != null) {
			if (topReference.compareToIgnoreCase("null") == 0) {
				planeDialog.setTopElevationReference(null);
			} else {
				planeDialog.setTopElevationReference(topReference);
			}
		} else {
			planeDialog.setTopElevationReference(topReference);
		}
		planeDialog.dipAngleField.setText(Double.toString(dipAngle));
		planeDialog.setDipReversed(dipReversed);

		// The fault's display settings are a separate SurfaceSettings; the filled ScalarDialog is
		// kept below as its faultPlane.
		Fault fault = new Fault(name, new SurfaceSettings(null, name));

		if (topReference != null) {
			if (topReference.compareToIgnoreCase("null") == 0) {
				fault.setReferenceName(null);
			} else {
				fault.setReferenceName(topReference);
			}
		} else {
			fault.setReferenceName(topReference);
		}
		fault.faultPlane = planeDialog;
		fault.setHorizons(data);
		return fault;
	}

	public static VoxelModel createVoxelModel(String name, String voxelUrl, String voxelData,
			String voxelAttributes, String colorField, String saturationField, String legendPath, String zIndex) {

		// The title is the localized label followed by the object name, and editing is switched
		// off before any voxel data is loaded.
		VoxelViewDialog dlg = new VoxelViewDialog(MainApp.mainWindow,
				MainApp.localize("Voxel-Modell") + " "
				+ name);
		System.out.println("Object-Name " + name);

		dlg.setObjectName(name);
		dlg.setEditableMode(false);

		// When initVoxel fails nothing else is configured and the caller receives null.
		if (dlg.initVoxel(voxelUrl) == false) {
			System.out.println("Could not create voxel-model :" + name);
			return null;
		}

		if (zIndex != null) {
			// A non-numeric zIndex makes Integer.parseInt throw NumberFormatException, which is
			// not caught here.
			dlg.setZSliderValue(Integer.parseInt(zIndex));
		}
		// legendPath must not be null. "-", "null" and the empty string, in any case, all mean no
		// legend file.
		if (legendPath.compareToIgnoreCase("-") != 0
				&& legendPath.compareToIgnoreCase("null") != 0
				&& legendPath.compareToIgnoreCase("") != 0) {
			dlg.setLegendFile(legendPath);
		}
		// Colour and saturation fields are set before refreshView; the caller gets the model held
		// by the dialog, not the dialog itself.
		dlg.setColorField(colorField);
		dlg.setSaturationField(saturationField);
		dlg.refreshView();
		return dlg.getVoxelModel();
	}

	public static TinViewObject createGrid(String name, Vector src, Point3d[] vertices, int triangleIndices[]) {
		TinViewObject view = new TinViewObject(name, new TinDisplayDialog(MainApp.mainFrame, name));
		if (src != null) {
			view.setAttrs(src);
		}
		if (vertices != null) {
			// With indices, setTrianglesWithIndices takes both arrays; without them, setTriangles
			// gets the vertices alone; null vertices skip both and leave the view with attributes
			// only.
			if (triangleIndices != null) {
				view.setTrianglesWithIndices(vertices, triangleIndices);
			} else {
				view.setTriangles(vertices);
			}
		}
		return view;
	}

	public static VerticalSliceDialog createVerticalSlice(String name, String ascUrl, BoundingBox boundingBox, Frame mainFrame) {
		// The localized title given to the constructor is replaced by name just below, and the
		// bounds are set before the path is checked.
		VerticalSliceDialog sliceDialog = new VerticalSliceDialog(mainFrame, MainApp.localize("Vertikalen Schnitt einstellen"));
		sliceDialog.setBounds(boundingBox);
		sliceDialog.setTitle(name);
		String ascPath = ascUrl;
		ascPath = FileNameUtils.resolvePath(ascPath);
		// If the path cannot be resolved, the configured dialog is dropped, a message is printed
		// and null is returned.
		if (ascPath != null) {
			sliceDialog.setFilePath(ascPath);
			return sliceDialog;
		}
		System.out.println("Could not create vertical slice " + name);
		return null;
	}

	public static GridView loadGridView(String name, String resource, GeoFactorLayout layout) {
		String url = resource.replaceAll("file://", "");
		String cachedPath = FileNameUtils.resolvePath(url);
		if (cachedPath != null) {
			GridView gnode = new GridView(name);
			ElevationGrid sgrid = null;
			ElevationGrid fullGrid = null;
			int fac = 1;
			try {
				fullGrid = new ElevationGrid(cachedPath, true);
				// Unreadable raw values give null without a message, unlike the exception path
				// below.
				if (fullGrid.getRawValues() == null) {
					return null;
				}
				int n = fullGrid.getPointCount();
				// pick the smallest reduction factor that brings the grid under the size limit
				if (n > MainApp.maxGridSize) {
					// Every test runs and the last one that passes wins; each divisor is fac
					// squared and uses integer division. With maxGridSize 1,000,000 and n
					// 5,000,000, n/9 = 555,555 passes, giving 3, and n/4 = 1,250,000 fails, so fac
					// stays 3. If even n/3600 is not below the limit, fac stays 1.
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
					sgrid = fullGrid.subGrid(fullGrid.getOriginX() - 1,
							fullGrid.getOriginY() - 1,
							fullGrid.getMaxX() + 1,
							fullGrid.getMaxY(), fac);
				} else {
					sgrid = fullGrid;
				}

				// setGridUrl runs only once the grid has been read and reduced without error.
				gnode.setGridUrl(cachedPath);
			} catch (Exception e1) {
				System.out.println("Error reading grid");
				return null;
			}
			ElevationGrid gx = sgrid;
			// rawGrid keeps the reduced grid before normalization or interpolation; only profile
			// results use it, as the secondary grid.
			ElevationGrid rawGrid = sgrid;
			PointDataStatistics pst = null;
			// rangeFlag records that a mode below has already set the legend; when none has, the
			// legend is taken from sgrid further down.
			boolean rangeFlag = false;

			if (layout.normalizedMode) {
				gx = GridOperations.normalize(sgrid);
				pst = new PointDataStatistics(gx.getRawValues());
				gnode.setLegend(pst);
				rangeFlag = true;
			}

			// The legend is taken before interpolation, from gx as it stands here, normalized if
			// normalizedMode was set.
			if (layout.objectiveMode) {
				pst = new PointDataStatistics(gx.getRawValues());
				gnode.setLegend(pst);
				gx = GridOperations.interpolateAlongProfile(gx, layout.objectiveFunction);
				rangeFlag = true;
			}

			if (layout.profileResult) {
				// A profile result without an objective function drops the gradient, which selects
				// the colour map image below when a colour map is set.
				if (layout.objectiveMode == false && layout.useGradient == true) {
					layout.useGradient = false;
				}
				gnode.setProfile(layout.project);
			}

			// Decision data is attached only when the layout has a data source, whose file path
			// becomes the node's ascUrl.
			if (layout.decisionMode) {
				if (layout.dataSource != null) {
					gnode.setDecision(layout.dataSource);
					gnode.ascUrl = layout.dataSource.getFilePath();
				}
			}

			if (rangeFlag == false) {
				pst = new PointDataStatistics(sgrid.getRawValues());
				gnode.setLegend(pst);
			}

			// The range comes from gx after any normalization or interpolation, so it covers the
			// grid that is drawn, and it is set before the SurfaceImage is built.
			layout.setRange(gx.getMinZ(), gx.getMaxZ());
			SurfaceImage img = null;

			// A colour map is used only when gradient mode is off and a map is set; otherwise the
			// image is classed between minColor, midColor and maxColor.
			if (layout.useGradient == false && layout.colorMap != null)
			{
				img = new SurfaceImage(layout.colorMap, layout.transparency2D, gx, false);
			} else
			{
				img = new SurfaceImage(layout.minColor, layout.midColor, layout.maxColor,
						layout.classInterval, layout.transparency2D, layout.shadingLevel, layout.geoType, gx, false);
			}
			img.getSource().setLabel(cachedPath);
			gnode.setGrid(gx);
			gnode.setGridResult(img);
			gnode.attach(layout);
			// getProfile returns the profile given to setProfile earlier in the same profileResult
			// case, which is then pointed back at this node.
			if (layout.profileResult) {
				gnode.setSecondaryGrid(rawGrid);
				gnode.getProfile().setProfileModel(gnode);
			}
			return gnode;
		}

		// A path that cannot be resolved also gives null.
		return null;
	}

	/**
	 * Same size reduction as loadGridView; a read error prints a message and returns null.
	 */
	public static HeightGridLayer loadGridObject(String title, String resource, GridLayout2 layout) {
		String url = resource.replaceAll("file://", "");
		String cachedPath = FileNameUtils.resolvePath(url);
		if (cachedPath != null) {
			ElevationGrid igrid = null;
			ElevationGrid fullGrid = null;
			try {
				fullGrid = new ElevationGrid(cachedPath, true);
				if (fullGrid.getRawValues() == null) {
					return null;
				}
				int n = fullGrid.getPointCount();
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
					igrid = fullGrid.subGrid(fullGrid.getOriginX() - 1,
							fullGrid.getOriginY() - 1,
							fullGrid.getMaxX() + 1,
							fullGrid.getMaxY(), fac);
				} else {
					igrid = fullGrid;
				}
			} catch (Exception e1) {
				System.out.println("Error reading grid");
				return null;
			}
			// No colour map or mode flags are read here: the range is set from igrid, and then the
			// image is always classed between color1, color2 and color3.
			layout.setRange(igrid.getMinZ(), igrid.getMaxZ());
			SurfaceImage img = new SurfaceImage(layout.color1, layout.color2, layout.color3,
					layout.classInterval, layout.transparency2D, layout.shadingLevel, layout.type, igrid, false);
			img.getSource().setLabel(cachedPath);
			HeightGridLayer surface = new HeightGridLayer(title);
			// Legend statistics come from the displayed grid; the reference grid receives
			// igrid.copy() rather than igrid itself.
			surface.setLegend(new PointDataStatistics(igrid.getRawValues()));
			surface.setData(img);
			surface.setReferenceGrid(igrid.copy());
			// attach runs before onIntervalChanged, and both receive the same layout.
			surface.attach(layout);
			surface.onIntervalChanged(layout);
			return surface;
		}
		return null;
	}

	public static ShapefileLayer loadSurface(String name, String url, String fieldValue, String field, String legendUrl) {
		String path = url.replaceAll("file://", "");
		String cachedPath = FileNameUtils.resolvePath(path);
		if (cachedPath != null) {
			ShapeDataset shp = new ShapeDataset(cachedPath);
			ShapefileLayer surface = new ShapefileLayer(name, shp);
			// The settings dialog is titled with the layer's name and filled from the same
			// dataset, and setSourceObjects hands it MainApp.layers.
			ShpSettingsDialog dlg = new ShpSettingsDialog(MainApp.mainWindow, surface.getName());
			dlg.setFieldSource(shp);
			dlg.selectField(field);
			dlg.selectFieldValue(fieldValue);
			dlg.setSourceObjects(MainApp.layers);
			surface.setLayerProperties(dlg);
			// fieldValue serves both as the selected field value and as the elevation reference.
			surface.setElevationReference(fieldValue);

			LegendPanel legend = null;
			//Optional Legendendatei laden;
			if (legendUrl != null) {
				String legendFile = legendUrl.replaceAll("file://", "");
				String legendPath = FileNameUtils.resolvePath(legendFile);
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
