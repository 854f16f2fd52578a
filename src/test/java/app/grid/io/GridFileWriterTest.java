/*
 * Writes the binary header of a one-cell 3D grid that has one float field, Depth, and one added
 * value column, Poro. It checks the last two header lines: the names line lists Depth then Poro,
 * and the type line gives float for the existing field and int for the added one.
 */
package app.grid.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.voxel.io.VoxelGrid;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GridFileWriterTest {

  @TempDir
  File dir;

  @Test
  void binaryGridHeaderListsTheOldFieldTypesOnTheTypeLine() throws Exception {
    VoxelGrid grid = new VoxelGrid();
    grid.is3D = true;
    grid.countX = grid.countY = grid.countZ = 1;
    grid.cellWidthX = grid.cellWidthY = grid.cellWidthZ = 1;
    grid.fieldNames.add("Depth");
    grid.fieldTypes.add("float");
    // The descriptor points to a file that does not exist in the temporary folder.
    grid.descriptor = new File(dir, "missing.rvmdb").getPath();
    Vector voxels = new Vector();
    // One voxel holding one value, matching the single added column name.
    voxels.add(new double[] {2.0});
    File header = new File(dir, "out.rvmdh");
    GridFileWriter.writeBinaryGrid(grid, voxels, new String[] {"Poro"}, header.getPath(), null);
    List<String> lines = Files.readAllLines(header.toPath());
    // The names line is the second-to-last line of the header, and the type line is the last.
    assertEquals("Depth,Poro", lines.get(lines.size() - 2));
    assertEquals("float,int", lines.get(lines.size() - 1));
  }
}
