/*
 * Splits a string on a regular-expression delimiter, tab unless changed, and returns the pieces in
 * order. reset and setDelimiter re-split the string and rewind the cursor.
 */
package app.ui2;

public class Tokenizer {
  private String delimiter = new String("\t");
  private String[] tokens;
  private int index = 0;
  private String source = null;

  public Tokenizer(String str) {
    source = str;
    // String.split drops trailing empty pieces, so "a\tb\t\t" yields two tokens.
    tokens = str.split(delimiter);
    index = 0;
  }

  public int getTokenCount() {
    return tokens.length;
  }

  public boolean hasMoreTokens() {
    if (index < tokens.length) return true;
    return false;
  }

  /**
   * Callers check hasMoreTokens first; past the end, the array access throws.
   */
  public String nextToken() {
    index++;
    if (tokens.length == 0) System.out.println("tokenString " + source + " deli " + delimiter);
    return tokens[index - 1];
  }

  public void reset(String str) {
    source = str;
    tokens = str.split(delimiter);
    index = 0;
  }

  public void setDelimiter(String del) {
    delimiter = del;
    if (source != null) {
      tokens = source.split(delimiter);
      index = 0;
    }
  }

}
