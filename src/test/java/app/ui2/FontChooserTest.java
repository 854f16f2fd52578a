package app.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
}
