/*
 * Holds a name, a visibility flag and six further option values, all public fields filled by the
 * constructor.
 */
package profile;

public class ImportOptions {
  public String name = "";
  public boolean visibleFlag = true;
  public boolean flagB = false;
  public boolean flagC = false;
  public boolean flagD = false;
  public String text = null;
  public boolean flagE = false;
  public String otherText = null;

  /**
   * The third argument sets flagC and the fourth sets flagB.
   */
  public ImportOptions(String n, boolean visible, boolean c, boolean b, boolean d, String t, boolean e,
      String o) {
    name = n;
    visibleFlag = visible;
    flagC = c;
    flagB = b;
    flagD = d;
    text = t;
    flagE = e;
    otherText = o;
  }
}
