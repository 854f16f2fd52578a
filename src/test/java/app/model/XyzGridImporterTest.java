/*
 * Checks that XyzGridImporter counts the points of a .xyz text file and builds an elevation grid
 * from them over a box with a given cell size. The grid field is private, so the test reads it by
 * reflection and inspects the raw values. A second case shows that a file without the .xyz ending
 * yields no points.
 */
package app.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.ui2.BoundingBox;
import contour.ElevationGrid;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XyzGridImporterTest {

  @TempDir
  Path dir;

  @Test
  void xyzPointsBecomeGridCells() throws Exception {
    StringBuilder xyz = new StringBuilder();
    // a 4 x 3 lattice with 10 m spacing, z = x + y, single and repeated blanks
    for (int j = 0; j < 3; j++)
      for (int i = 0; i < 4; i++)
        xyz.append(1000 + 10 * i).append(j % 2 == 0 ? " " : "   ").append(2000 + 10 * j).append(' ')
            .append(10 * i + 10 * j).append('\n');
    // a second value in the first cell is averaged with the first
    xyz.append("1001 2001 4\n");
    xyz.append("not a point\n");
    File file = dir.resolve("points.xyz").toFile();
    Files.write(file.toPath(), xyz.toString().getBytes());

    XyzGridImporter importer = new XyzGridImporter(file.getPath());
    // Twelve lattice points plus the repeated one; the text line is not counted.
    assertEquals(13, importer.getPointCount());
    // The box from 1000 to 1030 by 2000 to 2020 with 10 m cells gives 4 columns and 3 rows, so the
    // last indices are 3 and 2.
    importer.buildGrid(new BoundingBox(1000, 2000, 0, 1030, 2020, 50), 10f);

    Field gridField = XyzGridImporter.class.getDeclaredField("grid");
    gridField.setAccessible(true);
    ElevationGrid grid = (ElevationGrid) gridField.get(importer);
    assertEquals(3, grid.getLastColumnIndex());
    assertEquals(2, grid.getLastRowIndex());
    // Values lie row by row from the lowest y, at index 4 * j + i: [3] is (1030, 2000) = 30, [4]
    // is (1000, 2010) = 10, [11] is (1030, 2020) = 50, and [0] is (0 + 4) / 2 = 2.
    float[] values = grid.getRawValues();
    assertEquals(2.0f, values[0], 1e-6f);
    assertEquals(30.0f, values[3], 1e-6f);
    assertEquals(10.0f, values[4], 1e-6f);
    assertEquals(50.0f, values[11], 1e-6f);
  }

  @Test
  void onlyXyzFilesAreRead() throws Exception {
    File file = dir.resolve("points.txt").toFile();
    Files.write(file.toPath(), "1 2 3\n4 5 6\n".getBytes());
    // The lines would parse as points, but the .txt name makes the importer read none.
    assertEquals(0, new XyzGridImporter(file.getPath()).getPointCount());
  }
}
