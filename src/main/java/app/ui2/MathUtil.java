package app.ui2;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Rounding and clamping of values for display and sizing.
 */
public class MathUtil
{
   /**
    * Rounds value half up to the given number of decimal digits, e.g. round(2.345, 2) gives 2.35
    * and round(7.5, 0) gives 8.0.
    */
   public static double round(double value, int digits)
   {
      double factor=Math.pow(10.0,digits);
      return Math.round(value*factor)/factor;
   }

   /**
    * As round(double, int), for a float value.
    */
   public static float round(float value, int digits)
   {
      return (float)round((double)value,digits);
   }

   /**
    * Returns value, or limit when value is below limit.
    */
   public static double max(double value, double limit)
   {
      return value<limit ? limit : value;
   }

   /**
    * Formats an axis value without floating point noise and without exponent, so that
    * 0.30000000000000004 gives "0.3" and 5600000.0 gives "5600000". The text parses back with
    * Float.parseFloat.
    */
   public static String formatNumber(double value)
   {
      if(Double.isNaN(value) || Double.isInfinite(value)) return Double.toString(value);
      String s=new BigDecimal(value).round(new MathContext(10)).stripTrailingZeros().toPlainString();
      return s.equals("-0") ? "0" : s;
   }
}
