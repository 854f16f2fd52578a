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
}
