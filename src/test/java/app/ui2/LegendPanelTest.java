/*
 * Checks how LegendPanel turns a tab-separated legend file, or a list of SymbolEntry objects, into
 * labels and colours per key, and how it colours numeric values. load writes the text to a
 * temporary file and reads it back through loadLegend, so every test starts from a fresh panel.
 */
package app.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegendPanelTest {

	@TempDir
	Path dir;

	private LegendPanel load(String fileName, String text) throws Exception {
		File f = dir.resolve(fileName).toFile();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		LegendPanel legend = new LegendPanel();
		legend.loadLegend(f.getPath());
		return legend;
	}

	@Test
	void legendFileGivesLabelsAndColoursPerKey() throws Exception {
		// Each line holds a key, a label and colour numbers. The Forest line gives only two
		// numbers, and the Clay line gives two out-of-range numbers and an unreadable third.
		LegendPanel legend = load("units.leg",
				"12\tForest\t0\t128\n"
				+ "13\tRock\t10\t20\t30\t40\n"
				+ "14\tClay\t300\t-5\tx\n"
				+ "12\tWood\t1\t2\t3\t255\n");

		// There are four lines but only three entries, because key 12 appears twice.
		assertEquals(3, legend.getEntries().size());
		// the last listing of a repeated key wins
		assertEquals("Wood", legend.getLabel("12"));
		assertEquals(new Color(1, 2, 3, 255), legend.colorForKey("12"));
		assertEquals(new Color(10, 20, 30, 40), legend.colorForKey("13"));
		// out-of-range numbers are clamped, unreadable ones become 170
		assertEquals(new Color(255, 0, 170, 255), legend.colorForKey("14"));
		assertEquals("Rock", legend.getLabel("13"));
		// unknown keys and values fall back to the default colour
		assertEquals(Color.GRAY, legend.colorForKey("99"));
		assertEquals(Color.GRAY, legend.colorFor(99.0));
		// 13.2 takes the colour of key 13, so a value does not have to match a key exactly to find
		// it.
		assertEquals(new Color(10, 20, 30, 40), legend.colorFor(13.2));
	}

	@Test
	void nominalPaletteWithoutNumbersColoursValuesByKey() {
		Vector entries = new Vector();
		entries.add(new SymbolEntry("Sand", "sand", new Color(200, 180, 90), null));
		entries.add(new SymbolEntry("Clay", "clay", new Color(120, 60, 30), null));
		LegendPanel legend = new LegendPanel(entries, true);

		// no numeric names, so no ramp: a value is looked up as a key and finds none
		assertEquals(Color.GRAY, legend.colorFor(1.0));
	}

	@Test
	void paletteLegendInterpolatesBetweenValues() throws Exception {
		LegendPanel legend = load("heights.paleg",
				"0\tlow\t0\t0\t0\t255\n"
				+ "10\thigh\t200\t100\t50\t255\n");

		// The .paleg file is read as a ramp. 2.5 is a quarter of the way from 0 to 10, so each
		// channel is a quarter of 200, 100 and 50, truncated to 50, 25 and 12.
		assertEquals(new Color(50, 25, 12, 255), legend.colorFor(2.5));
		assertEquals(new Color(200, 100, 50, 255), legend.colorForKey("10"));
		// 20 lies beyond the last value, 10, and gets the default gray rather than the end colour.
		assertEquals(Color.gray, legend.colorFor(20.0));
	}
}
