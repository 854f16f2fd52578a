/*
 * Paints JTable cells by position with black text: diagonal cells (other than the corner) are
 * green, row 0 and column 0 are orange, and the remaining body cells are yellow when selected and
 * white otherwise.
 */
package app.ui4;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A cell renderer that draws a green diagonal matrix.
 */
@SuppressWarnings("serial")
final class GreenDiagonalCellRenderer extends DefaultTableCellRenderer {
	final PairwiseComparisonPanel panel;

	GreenDiagonalCellRenderer(PairwiseComparisonPanel panel) {
		this.panel = panel;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int col) {

		// Inherit the colors and other defaults from the superclass.
		JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		comp.setForeground(Color.black);

		if (row == col && row > 0) {
			comp.setBackground(Color.GREEN);
		}
		else {
			if (row == 0 || col == 0) {
				comp.setBackground(Color.orange);
			}
			else {
				// Selection affects only body cells; a selected diagonal or header cell keeps its
				// color because those tests run first.
				if (isSelected) {
					comp.setBackground(Color.yellow);
				}
				else {
					comp.setBackground(Color.white);
				}
			}
		}

		return comp;
	}
}
