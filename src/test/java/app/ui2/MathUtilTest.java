package app.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MathUtilTest {

  @Test
  void roundKeepsTheGivenDecimalDigits() {
    assertEquals(2.35, MathUtil.round(2.346, 2), 1e-12);
    assertEquals(8.0, MathUtil.round(7.5, 0), 1e-12);
    assertEquals(-1.2, MathUtil.round(-1.24, 1), 1e-12);
    assertEquals(3.14f, MathUtil.round(3.14159f, 2), 1e-6f);
  }

  @Test
  void maxClampsBelowTheLimit() {
    assertEquals(0.0, MathUtil.max(-3.5, 0), 0);
    assertEquals(4.2, MathUtil.max(4.2, 0), 0);
  }

  @Test
  void axisLabelsAreShortAndParseBack() {
    assertEquals("0.3", MathUtil.formatNumber(0.1 + 0.2));
    assertEquals("5600000", MathUtil.formatNumber(5600000.0));
    assertEquals("-150", MathUtil.formatNumber(-150.0));
    assertEquals(1.0E-4f, Float.parseFloat(MathUtil.formatNumber(0.0001)), 0);
  }
}
