package app.ui2;

public class TabData {
  static String delimiter = "\t";
  private static String[] fields = null;

  /**
   * Only the first character of separator is used. Fields are static, so each parse replaces the
   * previous one.
   */
  public static void parse(String text, String separator) {
    fields = GeometryUtil.split(text, separator.charAt(0));
  }

  public static int getCount() {
    return fields.length;
  }

  public static String getOrEmpty(int index) {
    // An index past the end gives "" rather than throwing.
    if (index > fields.length - 1) {
      return "";
    } else {
      return fields[index].trim();
    }
  }

  public static String getTrimmed(int index) {
    return fields[index].trim();
  }

}
