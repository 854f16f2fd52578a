/*
 * Applies voxel filter conditions to small models: value ranges, named values, a shapefile polygon
 * and a rectangle layer, joined with AND or OR. For the 3 x 1 x 1 CSV model, readVoxelFilter
 * writes one byte per cell into a mask, and kept turns the three bytes into a text such as 011,
 * where 1 marks a kept cell. For the three-segment gvmd model, filterVoxels sets each segment's
 * visible flag instead.
 */
package app.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.voxel.io.VoxelGrid;
import app.voxel.io.VoxelReader;
import calc.model.Condition;

import app.shapefile.PointHolder;
import app.shapefile.PolygonRecord;
import contour.ShapeDataset;
import app.shapefile.ShapefileExporter;
import profile.Geometry2DLayer;
import profile.ShapefileLayer;

import java.awt.geom.Point2D;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilterManagerTest {
	/** 3 x 1 x 1 cells with porosity 0.1, 0.3, 0.5 and units 1, 2, 1. */
	static final String MODEL = "sorting +Z +Y +X\nnx 3\nny 1\nnz 1\nxllcorner 0\nyllcorner 0\nzllcorner 0\n"
			+ "dx 1\ndy 1\ndz 1\nnodata_value -9999\nporosity,unit\nfloat,int\n"
			+ "0.1,1\n0.3,2\n0.5,1\n";

	/**
	 * Builds a flagged condition on one field. parseRanges takes a span such as 0.2-0.6 or a
	 * single value such as 1, and join is FilterManager.AND or OR.
	 */
	static Condition condition(String field, String ranges, int join) {
		Condition cond = new Condition();
		cond.selectionFlagged = true;
		cond.setLabel(field);
		cond.parseRanges(ranges);
		cond.setConjunction(join);
		return cond;
	}

	/**
	 * The model file is rewritten on each call, so each check starts from the same three cells.
	 * The mask and the three float arrays all have the model's 3 x 1 x 1 shape.
	 */
	static byte[][][] filter(Path dir, boolean invert, Condition... conditions) throws Exception {
		Path file = dir.resolve("model.csv");
		Files.writeString(file, MODEL);
		VoxelGrid grid = VoxelReader.readCsvHeader(file.toString());
		FilterManager filter = new FilterManager();
		Vector list = new Vector();
		for (Condition c : conditions)
			list.add(c);
		filter.setConditions(list);
		filter.invertSelection = invert;
		byte[][][] mask = new byte[3][1][1];
		VoxelReader.readVoxelFilter(grid, filter, 1, -1, mask, new float[3][1][1], new float[3][1][1],
				new float[3][1][1]);
		return mask;
	}

	static String kept(byte[][][] mask) {
		// Cells at x index 0, 1 and 2, in that order.
		return "" + mask[0][0][0] + mask[1][0][0] + mask[2][0][0];
	}

	@Test
	void filteredModelKeepsOnlyTheCellsInTheRange(@TempDir Path dir) throws Exception {
		// Porosity 0.1 lies outside 0.2-0.6, while 0.3 and 0.5 lie inside, which gives 011.
		assertEquals("011", kept(filter(dir, false, condition("porosity", "0.2-0.6", FilterManager.AND))));
	}

	@Test
	void andNeedsBothConditionsOrNeedsOne(@TempDir Path dir) throws Exception {
		// With AND, only the third cell has both porosity in range and unit 1, giving 001. With
		// OR, the first cell has unit 1 and the third has both, while the second has porosity 0.3
		// and unit 2 and matches neither, giving 101.
		assertEquals("001", kept(filter(dir, false, condition("porosity", "0.2-0.6", FilterManager.AND),
				condition("unit", "1", FilterManager.AND))));
		assertEquals("101", kept(filter(dir, false, condition("porosity", "0.4-0.6", FilterManager.OR),
				condition("unit", "1", FilterManager.OR))));
	}

	@Test
	void segmentsOfAGvmdModelThatMissTheConditionsAreHidden(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("model.gvmd");
		Files.writeString(file, "nodata_value=-9999\n"
				+ "xmin\tymin\tzmin\txmax\tymax\tzmax\tlith\tk\n"
				+ "float\tfloat\tfloat\tfloat\tfloat\tfloat\tstring\tfloat\n"
				+ "0\t0\t0\t1\t1\t1\tsand\t0.5\n"
				+ "1\t0\t0\t2\t1\t1\tclay\t0.5\n"
				+ "2\t0\t0\t3\t1\t1\tsand\t-9999\n");
		VoxelGrid grid = VoxelReader.readGvmdHeader(file.toString());
		// A names condition has no ranges, so null is passed and the accepted names are set next.
		Condition lith = condition("lith", null, FilterManager.AND);
		Vector names = new Vector();
		names.add("sand");
		lith.setNames(names);
		FilterManager filter = new FilterManager();
		Vector list = new Vector();
		list.add(lith);
		list.add(condition("k", "0.4-0.6", FilterManager.AND));
		filter.setConditions(list);
		VoxelReader.filterVoxels(grid, filter, 1, 2);
		// Segment 0 is sand with k 0.5. Segment 1 is clay. Segment 2 is sand, but its k is no
		// data, so it misses the k range.
		assertEquals(true, grid.cellsA[0].visible);
		assertEquals(false, grid.cellsA[1].visible);
		assertEquals(false, grid.cellsA[2].visible);
		// a condition on a field that this model lacks (here "K" in other letter case) is skipped
		list.add(condition("K", "0.1-0.2", FilterManager.AND));
		filter.setConditions(list);
		VoxelReader.filterVoxels(grid, filter, 1, 2);
		assertEquals(true, grid.cellsA[0].visible);
		assertEquals(false, grid.cellsA[1].visible);
	}

	@Test
	void invertedSelectionKeepsTheOtherCells(@TempDir Path dir) throws Exception {
		// The same range as the first test, inverted, keeps only the 0.1 cell.
		assertEquals("100", kept(filter(dir, true, condition("porosity", "0.2-0.6", FilterManager.AND))));
	}

	/**
	 * Builds a condition with only a relation and AND; the tests pair relation 3 with a shapefile
	 * source and relation 4 with a rectangle layer.
	 */
	static Condition area(int relation) {
		Condition cond = new Condition();
		cond.setRelation(relation);
		cond.setConjunction(FilterManager.AND);
		return cond;
	}

	@Test
	void cellsAreKeptInsideOrOutsideAShapefilePolygonOrARectangleLayer(@TempDir Path dir) throws Exception {
		// a shapefile polygon over x 1 to 3: the centres 1.5 and 2.5 lie inside
		ShapefileExporter exporter = new ShapefileExporter();
		Vector fields = new Vector();
		fields.add("NAME");
		exporter.initFields(fields, new int[] { 10 });
		Vector row = new Vector();
		row.add("A");
		exporter.addPolygon(row, new PolygonRecord(new PointHolder[][] { { new PointHolder(1, -1),
				new PointHolder(1, 2), new PointHolder(3, 2), new PointHolder(3, -1), new PointHolder(1, -1) } }));
		exporter.writePolygonFiles(dir.resolve("zones").toString());
		Condition shape = area(3);
		app.MainApp.isView3DOn = false;
		if (app.MainApp.mainWindow == null) {
			// a shapefile layer needs the main window; the demo-mode notice is answered with OK
			javax.swing.Timer ok = new javax.swing.Timer(200, e -> {
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w instanceof javax.swing.JDialog && w.isShowing() && app.DialogWait.ready(w))
						w.dispose();
			});
			ok.start();
			new app.ui.MainFrame();
			ok.stop();
		}
		// Set only after a main window exists.
		shape.setDataSource(new ShapefileLayer("zones", new ShapeDataset(dir.resolve("zones.shp").toString())));
		assertEquals("011", kept(filter(dir, false, shape)));

		// a geometry layer whose extent is x -1 to 1.2: only the centre 0.5 lies inside
		Geometry2DLayer layer = new Geometry2DLayer("rect", "");
		Vector ring = new Vector();
		ring.add(new Point2D.Double(-1, -1));
		ring.add(new Point2D.Double(1.2, 2));
		ring.add(new Point2D.Double(-1, 2));
		Vector polygons = new Vector();
		polygons.add(ring);
		layer.addPolygons(polygons, false);
		Condition rectangle = area(4);
		rectangle.setRectangleLayer(layer);
		// The expected mask keeps the cells centred at 1.5 and 2.5, which lie outside the layer's
		// extent, and drops the one at 0.5.
		assertEquals("011", kept(filter(dir, false, rectangle)));
	}
}
