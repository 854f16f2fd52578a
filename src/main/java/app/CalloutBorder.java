package app;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

/**
 * A class to support a callout border for text put inside a component.
 * this holds the size of the border to allow layout, along with custom painting to render it.
 * The call out pointer is placed at bottom left. Note if invisible there is a spacing of the width of the arrow.
 * 
 */
class CalloutBorder extends AbstractBorder {
	private Color color;
	private int strokeWidth = 4;
	private int cornerRadius = 8;
	private int arrowWidth = 7;

	// cached constant values
	private Insets insets = null;

	private BasicStroke stroke = null;

	private int halfStroke;
	private int arrowOffset = 4;
	private RenderingHints renderingHints;

	CalloutBorder() {
	}

	CalloutBorder(Color color, int strokeWidth, int cornerRadius, int arrowWidth) {
		this.strokeWidth = strokeWidth;
		this.cornerRadius = cornerRadius;
		this.arrowWidth = arrowWidth;
		this.color = color;

		// cache some constants
		this.stroke = new BasicStroke(strokeWidth);
		// This is integer division, so an odd stroke rounds down. For example, a stroke width of 5
		// gives 2.
		this.halfStroke = strokeWidth / 2;
		renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// With widths 4, 8 and 7, halfStroke is 2 and inset is 10. The bottom inset is then
		// 10+7+2=19, and the extra room holds the arrow.
		int inset = cornerRadius + halfStroke;
		int inset2 = inset + arrowWidth + halfStroke;

		insets = new Insets(inset, inset, inset2, inset);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return insets;
	}

	@Override
	public Insets getBorderInsets(Component c, Insets i) {
		// This returns the shared cached Insets and does not fill i, so callers must not change
		// the result.
		return getBorderInsets(c);
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		Graphics2D g2 = (Graphics2D) g;
		// shape for main callout
		int ubottom = h - strokeWidth - arrowWidth;
		// With h=100 the body runs from y=2 to y=91. The triangle's base at ubottom=89 lies inside
		// that, so the union forms one outline.
		RoundRectangle2D.Double rr = new RoundRectangle2D.Double(0 + halfStroke, 0 + halfStroke, w - strokeWidth, ubottom, cornerRadius, cornerRadius);
		// shape for arrow
		Polygon triangle = new Polygon();
		triangle.addPoint(halfStroke + cornerRadius + arrowOffset, ubottom);
		triangle.addPoint(halfStroke + cornerRadius + arrowOffset + arrowWidth, ubottom);
		// The tip stops halfStroke above h so that the stroke stays inside the component.
		triangle.addPoint(halfStroke + cornerRadius + arrowOffset + arrowWidth / 2, h - halfStroke);

		// compute the output shape
		Area clip = new Area(rr);
		clip.add(new Area(triangle));

		// draw
		g2.setRenderingHints(renderingHints);

		// Only the area outside the callout is cleared, so the corners and the area around the
		// arrow show the background.
		Area outerClip = new Area(new Rectangle(0, 0, w, h));
		outerClip.subtract(clip);
		g2.setClip(outerClip);
		// remove anything outside our region
		g2.clearRect(0, 0, w, h);

		// The clip is removed before stroking, because a clip would cut off the half of the line
		// that lies outside the shape.
		g2.setClip(null);

		// line round outside

		g2.setColor(color);
		g2.setStroke(stroke);
		g2.draw(clip);

	}

}
