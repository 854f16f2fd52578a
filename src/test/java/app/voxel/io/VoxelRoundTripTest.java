/*
 * Reads the shared test model through the CSV reader, writes it with GridFileWriter to a temporary
 * binary file, reads that file back with readTmpVoxelGrid and checks that both reads fill the same
 * arrays.
 */
package app.voxel.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import app.grid.io.GridFileWriter;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VoxelRoundTripTest {

	@Test
	void modelWrittenToTheTemporaryBinaryFileReadsBackEqual(@TempDir Path dir) throws Exception {
		VoxelGrid grid = VoxelReaderTest.readModel(dir);
		float[][][] porosity = new float[2][1][2];
		float[][][] unit = new float[2][1][2];
		// The arrays are indexed [x][y][z], and z runs fastest in the file. So the second row,
		// 0.5, lands at porosity[0][0][1], the no-data third row comes back as 1e33, and the unit
		// 6 of the fourth row lands at [1][0][1].
		VoxelReader.readVoxelGrid(grid, 1, 2, -1, -1, porosity, unit, null, null);
		assertEquals(0.5f, porosity[0][0][1]);
		assertEquals(1e33f, porosity[1][0][0]);
		assertEquals(6f, unit[1][0][1]);

		Vector columns = new Vector();
		columns.add(Integer.valueOf(0));
		// Columns 0 and 1, porosity and unit, are the ones written to the binary file.
		columns.add(Integer.valueOf(1));
		String tmp = dir.resolve("model.SSVtmp").toString();
		GridFileWriter.convertMaskedAsciiToBinary(grid, tmp, null, columns, null);
		grid.tmpFileName = tmp;
		float[][][] porosity2 = new float[2][1][2];
		float[][][] unit2 = new float[2][1][2];
		VoxelReader.readTmpVoxelGrid(grid, 1, 2, -1, -1, porosity2, unit2, null, null);
		for (int i = 0; i < 2; i++) {
			assertArrayEquals(porosity[i][0], porosity2[i][0]);
			assertArrayEquals(unit[i][0], unit2[i][0]);
		}
	}
}
