/*
 * Holds a numbered log entry: its id, its source layer and its text lines in insertion order,
 * starting with the constructor's line.
 */
package app.ui2;

import java.util.Vector;

import profile.Layer;

public class LogEntry {

  private int id = -1;
  private Vector lines = new Vector();
  private Layer source = null;

  public LogEntry(int id, String s, Layer source) {
    this.id = id;
    lines.add(s);
    this.source = source;
  }
  public void addLine(String s) {
    lines.add(s);
  }
  public Layer getSource() {
    return source;
  }

  public int getId() {
    return id;
  }
  public void printLines() {
    for (int i = 0; i < lines.size(); i++) {
      System.out.println( (String) lines.get(i));
    }
  }
  public boolean containsText(String s) {
    String hit;
    for (int i = 0; i < lines.size(); i++) {
      hit = (String) lines.get(i);
      // Matches the text anywhere in a line, and an empty search string matches the first line.
      if (hit.lastIndexOf(s) > -1) {
        return true;
      }
    }
    return false;
  }
}
