/*
 * Serves a JTable from an Object[][] grid and a column-name array that setData replaces together,
 * firing a structure change so the table rebuilds its columns. clear drops both, giving zero rows
 * and columns.
 */
package app.ui4;

import javax.swing.table.AbstractTableModel;

/**
 * Table model backed by a two-dimensional array of values and a set of
 * column names.
 */
@SuppressWarnings("serial")
final class TableDataModel extends AbstractTableModel {
	private Object[][] data;
	private String[] columnNames;
	final PairwiseComparisonPanel panel;

	public TableDataModel(PairwiseComparisonPanel panel) {
		this.panel = panel;
	}

	public void setData(Object[][] data, String[] columnNames) {
		this.data = data;
		this.columnNames = columnNames;

		fireTableStructureChanged();
	}

	public void clear() {
		data = null;
		columnNames = null;

		fireTableStructureChanged();
	}

	public int getColumnCount() {
		if (columnNames == null) return 0;
		else return columnNames.length;
	}

	public int getRowCount() {
		if (data == null) return 0;
		else return data.length;
	}

	public Object getValueAt(int row, int col) {
		if (data == null) return null;
		else return data[row][col];
	}

	/**
	 * Requires data to be set; after clear or before setData the array access throws
	 * NullPointerException.
	 */
	public void setValueAt(Object value, int row, int col) {
		data[row][col] = value;
		fireTableCellUpdated(row, col);
	}

    @SuppressWarnings({ "unchecked", "rawtypes" }) // data is dynamically-typed Object[][]
	public Class getColumnClass(int col) {
        // Each column's type is taken from its cell in row 0, so this needs data with a non-null
        // value in that row.
        return getValueAt(0, col).getClass();
    }
}
