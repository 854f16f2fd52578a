/*
 * Checks LasFile on a small LAS log with three curves (depth, gamma ray, resistivity) and three
 * data rows, and checks DataLoader on a semicolon-separated borehole file. The LAS cases cover how
 * samples are laid out, how the NULL value is mapped to 1e33 and kept out of each curve's range,
 * short data rows, and a file without a curve section. The last case shows that a repeated
 * borehole name leads to a single profile.
 */
package app.quabebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.DataLoader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LasFileTest {

  @TempDir
  Path dir;

  /**
   * NULL is -999.25, and the second data row uses it for its gamma ray value.
   */
  private static final String LAS = String.join("\n",
      "~Version information",
      " VERS.   2.0 :",
      "~Well information",
      " STRT.M  100.0 :",
      " NULL.   -999.25 : null value",
      "~Curve information",
      " DEPT.M   : depth",
      " GR.API   : gamma ray",
      " RES.OHMM : resistivity",
      "#-------------------",
      "~A",
      "100.0  45.5  12.0",
      "100.5  -999.25  13.5",
      "101.0  60.0  11.0",
      "");

  @Test
  void lasLogIsReadWithCurvesAndMissingValues() throws Exception {
    File las = dir.resolve("well.las").toFile();
    Files.write(las.toPath(), LAS.getBytes());
    LasFile log = LasFile.readLasFile(las.getPath(), "well");
    assertEquals(3, log.getCurveCount());
    assertEquals(3, log.getSampleCount());
    float[][] data = log.getData();
    // data is indexed [curve][sample], so [0][1] is the depth of the second row.
    assertEquals(100.5f, data[0][1], 0f);
    assertEquals(45.5f, data[1][0], 0f);
    // the NULL value marks a missing sample, left out of the curve's range
    assertEquals(1e33f, data[1][1], 0f);
    // getRange()[0] holds the minimum and [1] the maximum of each curve: gamma ray runs from 45.5
    // to 60 without the null, and resistivity's minimum is 11.
    assertEquals(45.5f, log.getRange()[0][1], 0f);
    assertEquals(60.0f, log.getRange()[1][1], 0f);
    assertEquals(11.0f, log.getRange()[0][2], 0f);
  }

  @Test
  void lasRowWithFewerValuesMarksTheMissingSample() throws Exception {
    File las = dir.resolve("short.las").toFile();
    // Drops the last row's resistivity; the row still counts as a sample, with 1e33 in place of
    // the missing value.
    Files.write(las.toPath(), LAS.replace("101.0  60.0  11.0", "101.0  60.0").getBytes());
    LasFile log = LasFile.readLasFile(las.getPath(), "short");
    assertEquals(3, log.getSampleCount());
    float[][] data = log.getData();
    assertEquals(60.0f, data[1][2], 0f);
    assertEquals(1e33f, data[2][2], 0f);
  }

  @Test
  void lasWithoutCurveSectionIsRejected() throws Exception {
    File las = dir.resolve("broken.las").toFile();
    Files.write(las.toPath(), "~Well information\n NULL. -999.25 :\n~A\n1 2\n".getBytes());
    // Without a ~Curve section the reader returns null instead of throwing.
    assertNull(LasFile.readLasFile(las.getPath(), "broken"));
  }

  @Test
  void boreholeFileGivesOneProfilePerName() throws Exception {
    File bid = dir.resolve("wells.bid").toFile();
    Files.write(bid.toPath(), String.join("\n",
        "NAME;X;Y;Z;TEXT",
        "B1;3500100.5;5600200.25;120.0;first well",
        "B2;3500200;5600300;118.5;second",
        "B3;x;5600300;118.5;bad easting",
        "B1;1;2;3;again").getBytes());
    Hashtable profiles = new Hashtable();
    // The test expects true for this file, where B3 has a non-numeric easting and is left out of
    // the table.
    boolean failed = new DataLoader(";").loadPoints(profiles, bid.getPath(), new int[] {0, 1, 2, 3, 4, -1}, 1, true, ";");
    assertTrue(failed);
    assertEquals(2, profiles.size());
    QuabebexProfile b1 = (QuabebexProfile) profiles.get("B1");
    // Compared with a delta of 0, so the coordinates have to come through exactly as written.
    assertEquals(3500100.5, b1.getEasting(), 0.0);
    assertEquals(5600200.25, b1.getNorthing(), 0.0);
    assertEquals(120.0, b1.getElevation(), 0.0);
    // a repeated name keeps its first coordinates and takes the later annotation
    assertEquals("again", b1.getAnnotation());
  }
}
