package app.ui2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JRootPane;

import app.MainApp;

//Panel that displays a color legend.

public class LegendPanel2 extends JRootPane {


    /** Stores the gradient which this lagend is using */
    private ColorRamp ramp=null;

    /** Stores the maximum value to be displayed */
    private double maxValue;
    /** Stores the minimum value to be displayed */
    private double minValue;

    private String title="Legende";

    /** Creates the legend panel. */
    public LegendPanel2 () {
	super();
	setFont(new Font(MainApp.fontName, Font.PLAIN, 13));
    }

    /** Add a standard gradient to the legend. */
    public void setGradient(Color min, Color mid, Color max, double maxValue, double minValue) {
	// Takes the maximum before the minimum; the ramp has 256 fully opaque samples.
	ramp = new ColorRamp(min, mid, max, 256, 0);
	this.maxValue = maxValue;
	this.minValue = minValue;
    }
    public void setRamp(ColorRamp ramp) {
	this.ramp = ramp;
    }

    /** Additionally, sets the min and max values of the legend that this range panel corresponds to. */
    public void setRampWithRange(ColorRamp ramp, double maxValue, double minValue) {
	this.ramp = ramp;

	this.maxValue = maxValue;
	this.minValue = minValue;
    }

    /** Sets the title of the legend. */
    public void setTitle(String title) {
	this.title=title;
    }

    /** Paints the legend directly through paintComponent. */
    @Override
    public void paint(Graphics g) {
	// Skips the root pane's own painting, so only the legend is drawn.
	paintComponent(g);
    }

	public void refresh() {
        // getGraphics is null until the panel is displayable, and then nothing is drawn.
        Graphics g = this.getGraphics();
        if (g != null) {                
            paintComponent(g);
            g.dispose();
        }
    }

    /** Paints the title, the value labels and the color bar on a non-opaque panel. */
    @Override
    public void paintComponent(Graphics g) {
	if (g == null) {
	    return;
	}

	Dimension Region = getSize();
	setOpaque(false);

	Graphics2D g2d = (Graphics2D) g;

	Color backColor = getBackground();
        if (backColor == null) {
            backColor = Color.white;
        }

        // Near-white backgrounds are darkened by 30 per channel, e.g. 240 becomes 210, so they
        // stand apart from white.
        if (backColor.getRed() > 200 && backColor.getGreen() > 200 && backColor.getBlue() > 200) {
            backColor = new Color(backColor.getRed() - 30, backColor.getGreen() - 30, backColor.getBlue() - 30);
        }

        g2d.setColor(Color.WHITE);
	g2d.setPaint(new GradientPaint(0, 0, backColor, Region.width, Region.height, Color.WHITE));
	g.fillRect(0, 0, Region.width, Region.height);

	int x = 20;
	int y = 20;

	g2d.setPaint(null);
	g2d.setColor(Color.BLACK);
	g2d.setFont(new Font(MainApp.fontName, Font.ITALIC, MainApp.fontSize));
        g2d.drawString(title, x + 5, y);

	y += 20;
	g2d.setFont(new Font(MainApp.fontName, Font.PLAIN, MainApp.fontSize));

	// Half a line height, the offset that places each value label against its bar position.
	float spaceInte = (g2d.getFontMetrics().getLineMetrics("A1_abcdefg", g2d).getHeight() / 2f);    //interline

	int lnLength = 1; //length of line-segment

	//shorter ramps are drawn with thicker line segments
	if (ramp != null) {
	    // Each sample advances lnLength pixels so short ramps still give a tall bar: 100 samples
	    // give 3 pixels each, 300 in all; 256 give 1.
	    if (ramp.getLength() < 255) {
		lnLength = 2;
	    }

	    if (ramp.getLength() < 128) {
		lnLength = 3;
	    }

	    if (ramp.getLength() < 64) {
		lnLength = 4;
	    }

	    if (ramp.getLength() < 32) {
		lnLength = 8;
	    }

	    if (ramp.getLength() < 16) {
		lnLength = 16;
	    }

	    if (ramp.getLength() < 8) {
		lnLength = 32;
	    }
	}

	if (ramp != null) {
	    g2d.setColor(Color.BLACK);

	    //min
	    double val = minValue;

	    // Labels are cut, not rounded, to three decimals: 1.23456 shows as 1.234. The middle label
	    // is the mean of min and max.
	    g2d.drawString(Double.toString((long) (minValue * 1000) / 1000.0), x + MainApp.fontSize * 13, y + spaceInte);

	    //mid
	    g2d.drawString(Double.toString((long) ((maxValue + minValue) * 500) / 1000.0), x + MainApp.fontSize * 13,
                           y + (lnLength * ramp.getLength() / 2) + spaceInte);

	    //max
	    g2d.drawString(Double.toString((long) (maxValue * 1000) / 1000.0), x + MainApp.fontSize * 13,
                           y + (lnLength * ramp.getLength()) + spaceInte);

	    // Draws from the last sample at the top down to sample 0 at the bottom, one horizontal
	    // line per sample, then moves down lnLength pixels.
	    for (int i = ramp.getLength() - 1; i >= 0; i--) {
		g2d.setColor(ramp.colorAt(i));

		g2d.drawLine(x + MainApp.fontSize, y, x + MainApp.fontSize * 12, y);
		y += lnLength;
	    }

	}

	//reset preferred size to the drawn height
	setPreferredSize(new Dimension(200, y));
	// The preferred height follows the drawn bar, so the container is asked to lay out again.
	revalidate();
    }

}
