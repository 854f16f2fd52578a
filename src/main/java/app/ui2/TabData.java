package app.ui2;

public class TabData {
  static String delimiter = "\t";
  private static String[] fields = null;

  /**
   * Only the first character of myDel is used. Fields are static, so each parse replaces the
   * previous one.
   */
  public static void parse(String tString, String myDel) {
    String[] sFields = GeometryUtil.split(tString, myDel.charAt(0));
    fields = sFields;
  }

  public static int getCount() {
    return fields.length;
  }

  public static String getOrEmpty(int ti) {
    // An index past the end gives "" rather than throwing.
    if (ti > fields.length - 1) {
      return "";
    } else {
      return fields[ti].trim();
    }
  }

  public static String getTrimmed(int tz) {
    return fields[tz].trim();
  }

}
