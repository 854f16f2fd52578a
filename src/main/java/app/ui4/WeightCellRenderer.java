/*
 * Renders the normalized-weights table in black text, shading header row 0 and the name column 0
 * orange and every other cell white.
 */
package app.ui4;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

final class WeightCellRenderer extends DefaultTableCellRenderer {
	
	final WeightPanel panel;
	
	WeightCellRenderer(WeightPanel panel) {
		super();
		
		this.panel = panel;
		
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		JLabel comp = (JLabel) super.getTableCellRendererComponent(table,
				value, isSelected, hasFocus, row, column);
		comp.setForeground(Color.black);

		// This is set after the superclass call, so selected cells get these colours too.
		if (row == 0 || column == 0)
			comp.setBackground(Color.ORANGE);
		else
			comp.setBackground(Color.white);

		return comp;
	}

}
