package app.ui4;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer that shades cells: headers orange, selected yellow, rest white.
 */

final class ShadedCellRenderer extends DefaultTableCellRenderer {
	final WeightPanel owner;

	ShadedCellRenderer(WeightPanel owner) {
		this.owner = owner;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int col) {

		// Inherit the colors and other defaults from the superclass.
		JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		// Forced to black so text stays readable on the orange, yellow and white backgrounds set
		// below.
		comp.setForeground(Color.black);

		// Row 0 and column 0 hold the headers, so they stay orange even when selected.
		if (row == 0 || col == 0) {
			comp.setBackground(Color.orange);
		}
		else {
			if (isSelected) {
				comp.setBackground(Color.yellow);
			}
			else {
				comp.setBackground(Color.WHITE);
			}
		}

		return comp;
	}


}
