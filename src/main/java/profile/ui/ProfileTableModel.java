/*
 * Read-only Swing table model backed by a String[][] grid and a column-name array, which setData
 * swaps in together; with no data set it reports zero rows and zero columns.
 */
package profile.ui;

import javax.swing.table.AbstractTableModel;

final class ProfileTableModel extends AbstractTableModel {
	private String[][] data;
	private String[] columnNames;
	final ResultTabs resultTabs;

	public ProfileTableModel(ResultTabs resultTabs) {
		super();
		this.resultTabs = resultTabs;
	}

	public void setData(String[][] data, String[] columnNames) {
		this.data = data;
		this.columnNames = columnNames;
		// The structure changed, not just the values, so JTable rebuilds its columns from the new
		// names.
		fireTableStructureChanged();
	}

	public int getColumnCount(){
		if (columnNames==null) {
			return 0;
		} else {
			return columnNames.length;
		}
	}

	public int getRowCount(){
		if (data==null) {
			return 0;
		} else {
			return data.length;
		}
	}

	public String cellValue(int row, int col) {
		if (data == null) {
			return null;
		} else {
			return data[row][col];
		}
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * String is final, so both branches give String.class, which is the type ResultTabs registers
	 * ValueCellRenderer for.
	 */
	public Class getColumnClass(int column) {
		String dat = cellValue(0,column);
		if (dat == null) {
			return String.class;
		} else {
			return dat.getClass();
		}
	}

	/**
	 * Used by JTable to access the table contents
	 */
	public Object getValueAt(int row, int col) {
		return cellValue(row, col);
	}
}
