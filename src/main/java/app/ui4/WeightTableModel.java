/*
 * Table model over a rows array and column names handed in by setData; row 0 carries header text,
 * and later rows carry names and values. With no data it reports zero rows and columns.
 */
package app.ui4;

import javax.swing.table.AbstractTableModel;

final class WeightTableModel extends AbstractTableModel {
	private Object[][] rows;
	private String[] columnNames;

	final WeightPanel panel;
	
	public WeightTableModel(WeightPanel panel) {
		super();
		
		this.panel = panel;
	}
	

	public void setData(Object[][] rows, String[] columnNames) {
		this.rows = rows;
		this.columnNames = columnNames;
		// A structure change makes JTable rebuild its columns and reset their widths, so the panel
		// sets the widths again afterwards.
		this.fireTableStructureChanged();
	}
	
	public void clear() {
		this.rows = null;
		this.columnNames = null;
		this.fireTableStructureChanged();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		if (columnNames == null)
			return 0;
		return columnNames.length;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		if (rows == null)
			return 0;
		return rows.length;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (this.rows == null)
			return null;
		return rows[rowIndex][columnIndex];
	}
	
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		this.rows[rowIndex][columnIndex] = value;
		fireTableCellUpdated(rowIndex, columnIndex);
	}


	public Class getColumnClass(int col) {
		// Row 0 holds header strings, so columns report String, and JTable falls back to the
		// panel's Object renderer.
		return getValueAt(0, col).getClass();
	}
}
