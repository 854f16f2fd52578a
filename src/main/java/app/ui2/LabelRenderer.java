package app.ui2;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Draws the point markers of the map view.
 */
public class LabelRenderer {

	/**
	 * A filled circle of the given radius in the given colour, centred on (x, y), outlined in
	 * black.
	 */
	public static void drawMarker(Graphics g, int x, int y, int radius, Color color) {
		Color old = g.getColor();
		g.setColor(color);
		g.fillOval(x - radius, y - radius, 2 * radius + 1, 2 * radius + 1);
		g.setColor(Color.black);
		g.drawOval(x - radius, y - radius, 2 * radius + 1, 2 * radius + 1);
		g.setColor(old);
	}

	/**
	 * A symbol of the given kind centred on (x, y): 0 a filled circle (a point), 6 a triangle (a
	 * check mark), 8 a filled square (the first vertex), 9 an open square (the last vertex), any
	 * other kind a cross.
	 */
	public static void drawSymbol(Graphics g, int x, int y, int kind, Color color) {
		Color old = g.getColor();
		g.setColor(color);
		int r = 4;
		switch (kind) {
		case 0:
			g.fillOval(x - r, y - r, 2 * r + 1, 2 * r + 1);
			break;
		case 6:
			g.drawPolygon(new int[] { x - r, x + r, x }, new int[] { y + r, y + r, y - r }, 3);
			break;
		case 8:
			g.fillRect(x - r, y - r, 2 * r + 1, 2 * r + 1);
			break;
		case 9:
			g.drawRect(x - r, y - r, 2 * r, 2 * r);
			break;
		default:
			g.drawLine(x - r, y - r, x + r, y + r);
			g.drawLine(x - r, y + r, x + r, y - r);
		}
		g.setColor(old);
	}
}
