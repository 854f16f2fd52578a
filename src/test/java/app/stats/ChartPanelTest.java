/*
 * Paints a ChartPanel's pie chart of two categories into an off-screen image and checks one pixel
 * inside each slice.
 */
package app.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import app.math.Cell3d;
import stats.qualitative.QualitativeStatistics;

class ChartPanelTest {

	/**
	 * Each item has area 1 and a height in z2. Heights 3 and 1 are what split the pie 75 to 25 in
	 * the test below.
	 */
	private static Cell3d item(double height) {
		Cell3d c = new Cell3d();
		c.area = 1;
		c.z2 = height;
		return c;
	}

	@Test
	void pieOfTwoCategoriesShowsBothSlices() {
		Vector items = new Vector();
		Vector names = new Vector();
		items.add(item(3));
		names.add("Sand");
		items.add(item(1));
		names.add("Clay");
		ChartPanel chart = new ChartPanel();
		chart.setDialog(new JDialog());
		chart.setData(new QualitativeStatistics(items, names));
		// Mode 3 selects the pie that the pixel checks expect. The size is set before painting so
		// the chart lays out in 400 by 400.
		chart.setMode(3);
		chart.setSize(400, 400);

		BufferedImage shown = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		// paintComponent is called directly on the image's graphics, so no window has to be shown.
		chart.paintComponent(shown.getGraphics());

		// the pie's centre is at (191, 196): Sand's 75 percent run from 3 o'clock round to
		// 6 o'clock, Clay's 25 percent fill the lower right quarter
		assertEquals(new Color(51, 51, 255).getRGB(), shown.getRGB(191, 60));
		assertEquals(new Color(255, 255, 0).getRGB(), shown.getRGB(291, 296));
	}
}
