package geo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UtmConverterTest {

  @Test
  void convertsKnownPointsNorthAndSouth() {
    // Eiffel tower, 48.8583 N 2.2945 E: zone 31U
    assertTrue(UtmConverter.convertToUtm(2.2945, 48.8583));
    assertEquals("31U", UtmConverter.zone);
    assertEquals(448251.9, UtmConverter.easting, 0.5);
    assertEquals(5411943.8, UtmConverter.northing, 0.5);
    // Sydney opera house, 33.8568 S 151.2153 E: zone 56H with the false northing
    assertTrue(UtmConverter.convertToUtm(151.2153, -33.8568));
    assertEquals("56H", UtmConverter.zone);
    assertEquals(334900.6, UtmConverter.easting, 0.5);
    assertEquals(6252288.8, UtmConverter.northing, 0.5);
    // on a central meridian the easting is the false easting
    assertTrue(UtmConverter.convertToUtm(9.0, 0.0));
    assertEquals(500000.0, UtmConverter.easting, 0.001);
    assertEquals(0.0, UtmConverter.northing, 0.001);
  }

  @Test
  void rejectsPointsOutsideUtm() {
    assertFalse(UtmConverter.convertToUtm(10.0, 85.0));
    assertFalse(UtmConverter.convertToUtm(180.0, 10.0));
  }
}
