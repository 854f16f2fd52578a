/*
 * Writes a small voxel CSV into a temporary directory and checks the grid geometry, the no-data
 * value and the field names and types that readCsvHeader takes from the header. readModel is also
 * used by VoxelRoundTripTest.
 */
package app.voxel.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VoxelReaderTest {
	/** 2 x 1 x 2 cells, z fastest, one cell without data. */
	static final String MODEL = "sorting +Z +Y +X\nnx 2\nny 1\nnz 2\nxllcorner 100\nyllcorner 200\nzllcorner -10\n"
			+ "dx 10\ndy 10\ndz 5\nnodata_value -9999\nporosity,unit\nfloat,int\n"
			+ "0.25,3\n0.5,4\n-9999,5\n0.75,6\n";

	static VoxelGrid readModel(Path dir) throws Exception {
		Path file = dir.resolve("model.csv");
		Files.writeString(file, MODEL);
		return VoxelReader.readCsvHeader(file.toString());
	}

	@Test
	void csvHeaderGivesTheGeometryAndFields(@TempDir Path dir) throws Exception {
		VoxelGrid grid = readModel(dir);
		assertEquals(2, grid.loadedX);
		assertEquals(1, grid.loadedY);
		assertEquals(2, grid.loadedZ);
		assertEquals(100f, grid.originX);
		assertEquals(5f, grid.cellWidthZ);
		assertEquals(-9999f, grid.noDataValue);
		assertEquals("porosity", grid.fieldNames.get(0));
		assertEquals("int", grid.fieldTypes.get(1));
		// The header has 13 lines: the sorting line, ten key-value lines, the field names and the
		// field types.
		assertEquals(13, grid.headerLines);
	}

	@Test
	void aFileWithoutVoxelExtensionIsNoModel() {
		// A path with a .txt extension gives null.
		assertNull(VoxelReader.readCsvHeader("model.txt"));
	}
}
