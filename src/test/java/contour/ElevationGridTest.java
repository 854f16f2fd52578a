/*
 * Tests node sampling by subGrid, contour extraction on a single cell, and that a binary grid file
 * that does not exist gives a grid marked not valid.
 */
package contour;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ElevationGridTest {

  @Test
  void subGridTakesTheValueOfEachNodeItKeeps() {
    // 11 x 11 nodes, spacing 1, value = x offset + 100 * y offset
    float[] coords = new float[11];
    float[] values = new float[121];
    for (int i = 0; i < 11; i++) {
      coords[i] = i;
    }
    for (int r = 0; r < 11; r++) {
      for (int c = 0; c < 11; c++) {
        values[r * 11 + c] = c + 100 * r;
      }
    }
    ElevationGrid grid = new ElevationGrid(coords, coords.clone(), 0, 0, values);
    // The bounds passed enclose every node. With step 3, the kept x coordinates are 0, 3, 6 and 9,
    // so index 3 is x 9. Node (3, 0) keeps 9 + 100 * 0 = 9, and node (2, 1), at x 6 and y 3, keeps
    // 6 + 100 * 3 = 306.
    ElevationGrid sub = grid.subGrid(-1, -1, 11, 11, 3);
    assertEquals(9f, sub.getXCoords()[3]);
    assertEquals(9f, sub.getValue(3, 0));
    assertEquals(306f, sub.getValue(2, 1));
  }

  @Test
  void aContourCrossingOneTriangleOnlyIsKept() {
    // one cell, flat at 0 but for its upper right node at 10
    ElevationGrid grid = new ElevationGrid(new float[] { 0, 10 }, new float[] { 0, 10 }, 0, 0,
        new float[] { 0, 0, 0, 10 });
    // Level 5 crosses only the two edges that meet at the node of height 10, so one contour piece
    // is expected.
    assertEquals(1, grid.extractContour(5).size());
  }

  @Test
  void aBinaryGridFileThatIsMissingIsNotValid(@TempDir Path dir) {
    assertFalse(new ElevationGrid(dir.resolve("dgm.bgrid").toString(), false).valid);
  }
}
