/*
 * Checks ColumnFormatter on a small tab-separated unit table whose header is NAME, TYPE, STRAT and
 * KF, followed by four units. The cases cover the order of the units, lenses marked by TYPE 1
 * being excluded, case-insensitive lookups, fallbacks when a value or column is missing, and
 * values addressed with rows from 0 and columns from 1.
 */
package app.model2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ColumnFormatterTest {

  @TempDir
  Path dir;

  ColumnFormatter gvs;

  @BeforeEach
  void read() throws Exception {
    Path file = dir.resolve("model.gvs");
    Files.write(file, Arrays.asList(
        "NAME\tTYPE\tSTRAT\tKF",
        "qh\t0\tHolocene\t1e-4",
        "lens1\t1\tSand\t1e-3",
        "qp\t0\t\t1e-6",
        "tert\t0\tTertiary\t1e-8"));
    gvs = new ColumnFormatter(file.toString());
  }

  @Test
  void unitsKeepTheirSequenceAndLensesAreExcluded() {
    assertEquals(Arrays.asList("qh", "lens1", "qp", "tert"), gvs.getLayerNames());
    assertEquals(gvs.getLayerNames(), gvs.getUnitNames(1));
    // Names are matched without regard to case, and lens1 is excluded because its TYPE is 1.
    assertTrue(gvs.isExcluded("LENS1"));
    assertFalse(gvs.isExcluded("qp"));
    assertEquals(2, gvs.indexOfUnit("QP"));
    assertEquals("qh", gvs.getUpperUnitName("qp"));
    assertNull(gvs.getUpperUnitName("qh"));
    // The two ends are given out of order, yet the result is in table order and includes both
    // ends.
    assertEquals(Arrays.asList("lens1", "qp", "tert"), gvs.getLayerNamesBetween("tert", "lens1"));
  }

  @Test
  void attributesAreLookedUpByColumnName() {
    assertEquals("Holocene", gvs.getAttributeValue("qh", "strat"));
    // When the STRAT value is empty, or the unit or column does not exist, the unit name given is
    // returned instead.
    assertEquals("qp", gvs.getAttributeValue("qp", "STRAT"));
    assertEquals("unknown", gvs.getAttributeValue("unknown", "STRAT"));
    assertEquals("tert", gvs.getAttributeValue("tert", "NOSUCH"));
    // NAME and TYPE are not counted among the attributes.
    assertEquals(Arrays.asList("STRAT", "KF"), gvs.getAttributeNames());
    assertEquals(Arrays.asList("lens1", "1", "Sand", "1e-3"), gvs.attributesFor("Lens1"));
    // Column 2 is STRAT, and its longest entries, "Holocene" and "Tertiary", have 8 characters.
    assertEquals(8, gvs.getFieldLengths()[2]);
  }

  @Test
  void valuesAreAddressedWithColumnsCountedFromOne() {
    // Rows count from 0 and columns from 1, so (0, 1) is the first unit's name.
    assertEquals("qh", gvs.getValue(0, 1));
    assertEquals("1e-8", gvs.getValue(3, 4));
    assertEquals("Sand", gvs.getValue(1, 3));
    // A row far outside the table gives an empty string, not an exception.
    assertEquals("", gvs.getValue(1000000, 1));
    assertEquals(4, gvs.getColumnCount());
    // as the table editor saves it: no types line, the types follow from the values
    assertEquals(Arrays.asList("string", "int", "string", "float"), gvs.getColumnTypes());
  }
}
