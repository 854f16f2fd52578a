package app.ui3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.MainApp;
import app.ui2.Bounds;
import app.ui2.WorldInfo;
import profile.RasterMap;

/**
 * The 2D map as MainFrame builds it: a layer handed to the ViewSplitPane is drawn by its map
 * canvas, and the zoom tools change the shown extent.
 */
class ViewSplitPaneTest {

	@TempDir
	static Path dir;

	/** The program reads its icons from the jar it runs from. */
	@BeforeAll
	static void iconJar() throws Exception {
		Path images = Paths.get(ViewSplitPaneTest.class.getResource("/images/SW.GIF").toURI()).getParent();
		Path jar = dir.resolve("app.jar");
		try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(jar));
				DirectoryStream<Path> ds = Files.newDirectoryStream(images)) {
			for (Path p : ds) {
				z.putNextEntry(new ZipEntry("images/" + p.getFileName()));
				Files.copy(p, z);
				z.closeEntry();
			}
		}
		MainApp.classPath = jar.toString();
	}

	/**
	 * A 10 x 10 cell raster of 10 m cells with its upper left corner at (1000, 2000), red in the
	 * upper left 5 x 5 cells and blue elsewhere, shown in a 200 x 100 pixel map.
	 */
	private PolygonEditor mapWithRaster() {
		BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 10; y++)
				image.setRGB(x, y, (x < 5 && y < 5 ? Color.red : Color.blue).getRGB());
		RasterMap raster = new RasterMap("raster");
		raster.setImageAndGeoRef(image, new WorldInfo(1000, 2000, 10, 10, 10f, 10f));

		ViewSplitPane pane = new ViewSplitPane();
		pane.addElement(raster);
		PolygonEditor canvas = pane.getInfoPanel().getMapCanvas();
		canvas.setSize(200, 100);
		return canvas;
	}

	@Test
	void layerIsDrawnWhereTheViewExtentPutsIt() {
		PolygonEditor canvas = mapWithRaster();
		// 1 m per pixel with the map point (1000, 2050) at the upper left corner
		canvas.zoomToExtent(new Bounds(1000, 1950, 1200, 2050));

		BufferedImage shown = canvas.exportScreenImage(200, false, false, null);

		assertEquals(100, shown.getHeight());
		// the raster's top edge (y 2000) lies 50 pixels down, its cells are 10 pixels wide
		assertEquals(Color.red.getRGB(), shown.getRGB(20, 75));
		assertEquals(Color.blue.getRGB(), shown.getRGB(75, 75));
		// above the raster and right of it (x 1100) the background stays
		assertEquals(Color.white.getRGB(), shown.getRGB(20, 45));
		assertEquals(Color.white.getRGB(), shown.getRGB(120, 75));
	}

	@Test
	void aRasterSmallerThanAPixelStillLetsTheMapBeDrawn() {
		PolygonEditor canvas = mapWithRaster();
		// 1000 m per pixel: the 100 m raster covers a tenth of a pixel
		canvas.zoomToExtent(new Bounds(0, 0, 200000, 100000));

		BufferedImage shown = canvas.exportScreenImage(200, false, false, null);

		assertEquals(100, shown.getHeight());
	}

	@Test
	void zoomToolsChangeTheExtent() {
		PolygonEditor canvas = mapWithRaster();
		canvas.zoomToExtent(new Bounds(1000, 1950, 1200, 2050));
		assertView(canvas, 1000, 1950, 200, 100);

		// zooming in shows 90% of the extent around the same centre
		canvas.zoomIn();
		assertView(canvas, 1010, 1955, 180, 90);
		canvas.zoomOut();
		assertView(canvas, 1001, 1950.5, 198, 99);

		// the last-view tool goes back step by step
		canvas.undoView();
		assertView(canvas, 1010, 1955, 180, 90);
		canvas.undoView();
		assertView(canvas, 1000, 1950, 200, 100);

		// full extent fits the raster (100 x 100 m) into the 200 x 100 pixels
		canvas.zoomToFit();
		assertView(canvas, 1000, 1900, 200, 100);
	}

	private static void assertView(PolygonEditor canvas, double x, double y, double w, double h) {
		Rectangle2D.Double v = canvas.getViewBounds();
		assertEquals(x, v.x, 1e-3);
		assertEquals(y, v.y, 1e-3);
		assertEquals(w, v.width, 1e-3);
		assertEquals(h, v.height, 1e-3);
	}
}
