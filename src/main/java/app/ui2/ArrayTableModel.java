/*
 * Serves a caller-supplied object grid and header array to a Swing table. Columns come from the
 * headers, rows come from the outer array, and the table UI never edits cells.
 */
package app.ui2;

import javax.swing.table.AbstractTableModel;

/**
 * @name The class ArrayTableModel.java  - class for datamodel of tabular list
 * This Object works together with the class ListTable
 */
public class ArrayTableModel extends AbstractTableModel {
  private String[] columnNames = null;
  private Object[][] data = null;

  public ArrayTableModel(String[] pColumns, Object[][] pdata) {
    super();
    data = pdata;
    columnNames = pColumns;
  }

  /**
   * The argument is used as a column index. The class comes from the row-0 cell, so this needs at
   * least one row and a non-null value in that column.
   */
  public Class getColumnClass(int cellRowIndex) {
    return getValueAt(0, cellRowIndex).getClass();
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public String getColumnName(int column) {
    return columnNames[column];
  }

  public int getRowCount() {
    return data.length;
  }

  public Object getValueAt(int row, int column) {
    return data[row][column];
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }

  public void setValueAt(Object value, int row, int column) {
    data[row][column] = value;
    fireTableCellUpdated(row, column);
  }
}
