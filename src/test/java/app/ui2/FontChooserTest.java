/*
 * Checks that a FontChooser that is never shown reports the family and size set on it, and that
 * with no family set it starts from MainApp.fontName.
 */
package app.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.MainApp;
import java.awt.Font;

import org.junit.jupiter.api.Test;

class FontChooserTest {

	@Test
	void fontCanBeSetBeforeTheChooserIsShown() {
		FontChooser chooser = new FontChooser("Schriftart", false);
		chooser.setFontName("Serif");
		chooser.setFontSize(20);

		assertEquals(new Font("Serif", Font.PLAIN, 20), chooser.getSelectedFont());
	}

	@Test
	void theFamilyShownAtFirstIsTheOneReported() {
		String old = MainApp.fontName;
		MainApp.fontName = "Serif";
		try {
			FontChooser chooser = new FontChooser("Schriftart", false);
			chooser.setFontSize(20);
			assertEquals("Serif", chooser.getFontName());
			assertEquals(new Font("Serif", Font.PLAIN, 20), chooser.getSelectedFont());
		} finally {
			// The shared default is put back so other tests see their usual font name.
			MainApp.fontName = old;
		}
	}
}
