/*
 * Paints each JTable cell by position with black text: cells on the main diagonal (other than the
 * corner) are cyan, cells in row 0 or column 0 are orange, and all others are white.
 */
package app.ui4;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A cell renderer that draws a cyan diagonal matrix.
 */
@SuppressWarnings("serial")
final class CyanDiagonalCellRenderer extends DefaultTableCellRenderer {
	final PairwiseComparisonPanel panel;

	CyanDiagonalCellRenderer(PairwiseComparisonPanel panel) {
		this.panel = panel;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int col) {

		// Inherit the colors and other defaults from the superclass.
		JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		comp.setForeground(Color.black);

		// The row > 0 test leaves cell (0,0) to the orange branch, so (2,2) is cyan while (0,0)
		// matches the header color.
		if (row == col && row > 0) {
			comp.setBackground(Color.cyan);
		}
		else {
			// The background is always overwritten, so selection never shows in this renderer.
			if (row == 0 || col == 0) comp.setBackground(Color.ORANGE);
			else comp.setBackground(Color.white);
		}

		return comp;
	}
}
