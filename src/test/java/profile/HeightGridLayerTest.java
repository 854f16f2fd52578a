package profile;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.GridLayout2;

class HeightGridLayerTest {

	@TempDir
	Path dir;

	/** A 3 x 2 ESRI grid with 10 m cells whose lower left corner is (100, 200). */
	private String writeGrid() throws Exception {
		Path asc = dir.resolve("dgm.asc");
		Files.writeString(asc, "ncols 3\nnrows 2\nxllcorner 100\nyllcorner 200\ncellsize 10\nNODATA_value -9999\n"
				+ "1 2 3\n4 5 6\n");
		return asc.toString();
	}

	@Test
	void gridFileLoadsAsElevationLayerWithItsExtentAndHeights() throws Exception {
		HeightGridLayer layer = GridSession.loadGridObject("DGM", writeGrid(), new GridLayout2());

		assertEquals("DGM", layer.getName());
		// the layer box spans the grid in x and y and its value range in z
		assertEquals(1.0, layer.boundingBox.minZ, 1e-6);
		assertEquals(6.0, layer.boundingBox.maxZ, 1e-6);
		assertTrue(layer.bounds.minX <= 100.0 + 1e-6 && layer.bounds.maxX >= 120.0 - 1e-6);
		assertTrue(layer.bounds.minY <= 200.0 + 1e-6 && layer.bounds.maxY >= 210.0 - 1e-6);
		// every height of the file is found again in the surface the layer keeps
		double sum = 0;
		for (int row = 0; row < 2; row++)
			for (int col = 0; col < 3; col++)
				sum += layer.getGrid().sampleNearest(layer.getGrid().getOriginX() + col * 10.0,
						layer.getGrid().getOriginY() + row * 10.0);
		assertEquals(21.0, sum, 1e-4);
	}

	@Test
	void missingGridFileGivesNoLayer() {
		assertNull(GridSession.loadGridObject("DGM", dir.resolve("none.asc").toString(), new GridLayout2()));
	}
}
