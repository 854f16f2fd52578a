package app.model2;

import app.MainApp;
import app.ui2.TextFrame;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * The GVS table of a project: the sequence of geological units from top to bottom with their
 * attributes. The file is text, one row per line, fields separated by tabs (or by semicolons or
 * commas when the header holds no tab), as the table editor saves it: the first line holds the
 * column names, then one line per unit. The column types (string, int, float) follow from the
 * values: int where every filled field of the column is a whole number, float where every one is
 * a number, string otherwise. Column 0 is the unit name, column 1
 * the unit type (0 a layer of the sequence, 1 a lens; every type other than 0 is excluded from
 * the plain layer sequence), the further columns are the unit's attributes.
 */
public class ColumnFormatter {

  private String path;
  private Vector columnNames = new Vector();
  private Vector columnTypes = new Vector();
  private Vector rows = new Vector();
  private TextFrame gvsFrame = null;

  /**
   * Reads the table from path. A file that cannot be read gives an empty table; the error is
   * printed.
   */
  public ColumnFormatter(String path) {
    this.path = path;
    BufferedReader in = null;
    java.util.zip.ZipFile zip = null;
    try {
      // in an opened package (MainApp.sessionName) the file is its entry
      zip = MainApp.isBidExported ? new java.util.zip.ZipFile(MainApp.sessionName) : null;
      java.util.zip.ZipEntry entry = zip == null ? null : zip.getEntry(path);
      in = new BufferedReader(entry != null ? new java.io.InputStreamReader(zip.getInputStream(entry)) : new FileReader(path));
      String line;
      String separator = null;
      while ((line = in.readLine()) != null) {
        if (line.trim().length() == 0) continue;
        if (separator == null) {
          separator = line.indexOf('\t') != -1 ? "\t" : (line.indexOf(';') != -1 ? ";" : ",");
          columnNames = split(line, separator);
        } else {
          rows.add(split(line, separator));
        }
      }
      for (int c = 0; c < columnNames.size(); c++) columnTypes.add(typeOfColumn(c));
    } catch (IOException e) {
      System.out.println("GVS file " + path + " : " + e);
    } finally {
      try {
        if (in != null) in.close();
      } catch (IOException e) {
      }
      try {
        if (zip != null) zip.close();
      } catch (IOException e) {
      }
    }
  }

  private String typeOfColumn(int column) {
    String type = "string";
    for (int r = 0; r < rows.size(); r++) {
      String value = getValue(r, column + 1);
      if (value.length() == 0) continue;
      try {
        Long.parseLong(value);
        if (type.equals("string")) type = "int";
      } catch (NumberFormatException e) {
        try {
          Double.parseDouble(value);
          type = "float";
        } catch (NumberFormatException e2) {
          return "string";
        }
      }
    }
    return type;
  }

  private static Vector split(String line, String separator) {
    Vector fields = new Vector();
    int start = 0;
    int end;
    while ((end = line.indexOf(separator, start)) != -1) {
      fields.add(line.substring(start, end).trim());
      start = end + separator.length();
    }
    fields.add(line.substring(start).trim());
    return fields;
  }

  // ---------------------------------------------------------------- the table

  public Vector getColumnNames() {
    return columnNames;
  }

  public Vector getColumnTypes() {
    return columnTypes;
  }

  public int getColumnCount() {
    return columnNames.size();
  }

  public int getUnitCount() {
    return rows.size();
  }

  /** The fields of row index, a Vector of Strings. */
  public Vector getRow(int index) {
    return (Vector) rows.get(index);
  }

  /**
   * The field of unit row in column, counted from 1 (column 1 is the unit name). A row or
   * column outside the table gives an empty String.
   */
  public String getValue(int row, int column) {
    if (row < 0 || row >= rows.size()) return "";
    Vector fields = (Vector) rows.get(row);
    if (column < 1 || column > fields.size()) return "";
    return (String) fields.get(column - 1);
  }

  // ---------------------------------------------------------------- the units

  private String nameOf(int row) {
    return (String) ((Vector) rows.get(row)).get(0);
  }

  /** The unit names from top to bottom. */
  public Vector getLayerNames() {
    Vector names = new Vector();
    for (int i = 0; i < rows.size(); i++) names.add(nameOf(i));
    return names;
  }

  public Vector getUnitNames() {
    return getLayerNames();
  }

  /**
   * The fields of every unit in column, counted from 1 as in getValue, from top to bottom: column 1
   * gives the unit names.
   */
  public Vector getUnitNames(int column) {
    Vector names = new Vector();
    for (int i = 0; i < rows.size(); i++) names.add(getValue(i, column));
    return names;
  }

  /** The row of the unit, compared ignoring case, or -1. */
  public int indexOfUnit(String name) {
    if (name == null) return -1;
    for (int i = 0; i < rows.size(); i++)
      if (nameOf(i).compareToIgnoreCase(name) == 0) return i;
    return -1;
  }

  public boolean containsUnit(String name) {
    return indexOfUnit(name) != -1;
  }

  private int typeOf(int row) {
    try {
      return Integer.parseInt(getValue(row, 2));
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /** The type of the unit (0 layer, 1 lens), or -1 for a name not in the table. */
  public int getUnitType(String name) {
    int row = indexOfUnit(name);
    return row == -1 ? -1 : typeOf(row);
  }

  /** True for units that are not layers of the plain sequence (lenses), and for unknown names. */
  public boolean isExcluded(String name) {
    return getUnitType(name) != 0;
  }

  /**
   * True when the unit has no unit above it to be cut against: the top unit and names not in the
   * table.
   */
  public boolean isLocked(String name) {
    return indexOfUnit(name) <= 0;
  }

  /** The position of the unit in the sequence, its priority in a profile cell; -1 if unknown. */
  public float getValueFactor(String name) {
    return indexOfUnit(name);
  }

  /** The nearest layer (type 0) above the unit, or null. */
  public String getUpperUnitName(String name) {
    int row = indexOfUnit(name);
    for (int i = row - 1; i >= 0; i--)
      if (typeOf(i) == 0) return nameOf(i);
    return null;
  }

  /** The unit directly above; the name itself when there is none or the name is unknown. */
  public String getPreviousUnit(String name) {
    int row = indexOfUnit(name);
    if (row <= 0) return name;
    return nameOf(row - 1);
  }

  /** The unit names from first to second, both included, in sequence order. */
  public Vector getLayerNamesBetween(String first, String second) {
    Vector names = new Vector();
    int a = indexOfUnit(first);
    int b = indexOfUnit(second);
    if (a == -1 || b == -1) return names;
    if (a > b) {
      int t = a;
      a = b;
      b = t;
    }
    for (int i = a; i <= b; i++) names.add(nameOf(i));
    return names;
  }

  // ---------------------------------------------------------------- the attributes

  /** The attribute columns: every column after name and type. */
  public Vector getAttributeNames() {
    Vector names = new Vector();
    for (int i = 2; i < columnNames.size(); i++) names.add(columnNames.get(i));
    return names;
  }

  public int getAttributeCount() {
    return Math.max(0, columnNames.size() - 2);
  }

  /**
   * The value of attribute for the unit name. Without that unit or that column, or with an empty
   * value, the name itself stands for the unit.
   */
  public String getAttributeValue(String name, String attribute) {
    int row = indexOfUnit(name);
    if (row == -1 || attribute == null) return name;
    int column = -1;
    for (int i = 0; i < columnNames.size(); i++)
      if (((String) columnNames.get(i)).compareToIgnoreCase(attribute) == 0) {
        column = i;
        break;
      }
    if (column == -1) return name;
    String value = getValue(row, column + 1);
    return value.length() == 0 ? name : value;
  }

  /** The label of the unit under the attribute selected for display. */
  public String getUnitLabel(String name) {
    return getAttributeValue(name, MainApp.selectedAttribute);
  }

  // ---------------------------------------------------------------- shapefile fields

  /** The text width of each column: its longest value, at least 1 and at most 254. */
  public int[] getFieldLengths() {
    int[] lengths = new int[columnNames.size()];
    for (int c = 0; c < lengths.length; c++) {
      int length = 1;
      for (int r = 0; r < rows.size(); r++)
        length = Math.max(length, getValue(r, c + 1).length());
      lengths[c] = Math.min(length, 254);
    }
    return lengths;
  }

  /**
   * The fields of the unit, one per column. A unit not in the table gets its name and empty
   * fields.
   */
  public Vector attributesFor(String name) {
    int row = indexOfUnit(name);
    Vector fields = new Vector();
    for (int c = 0; c < columnNames.size(); c++)
      fields.add(row == -1 ? (c == 0 ? String.valueOf(name) : "") : getValue(row, c + 1));
    return fields;
  }

  // ---------------------------------------------------------------- the GVS window

  /** The window that shows the GVS file, created on first use. */
  public TextFrame getGvsFrame() {
    if (gvsFrame == null) {
      gvsFrame = new TextFrame(path);
      gvsFrame.appendLine(join(columnNames));
      for (int i = 0; i < rows.size(); i++) gvsFrame.appendLine(join((Vector) rows.get(i)));
    }
    return gvsFrame;
  }

  /** The GVS window if it was opened, else null. */
  public TextFrame getWindow() {
    return gvsFrame;
  }

  private static String join(Vector fields) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < fields.size(); i++) {
      if (i > 0) sb.append('\t');
      sb.append(fields.get(i));
    }
    return sb.toString();
  }
}
