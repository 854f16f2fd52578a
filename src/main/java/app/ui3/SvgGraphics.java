/*
 * Records Graphics2D drawing calls as SVG markup so that a view can be exported as a vector file.
 * Each supported draw or fill call turns the current color, font and, for text, the rotation of
 * the current transform into one or more element strings appended to a list. Each call also widens
 * a running bounding box. save then writes the XML prologue, an svg root whose size comes from
 * that box, the collected elements and a closing tag. After that it writes every image passed to
 * drawImage as a PNG beside the SVG file. Many Graphics2D methods do nothing or return null or
 * false, so those calls leave no trace in the output.
 */
package app.ui3;

import app.MainApp;
import app.ui2.FileNameUtils;
import image.ImageExporter;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.AttributedCharacterIterator;
import java.util.Map;
import java.util.Vector;

public class SvgGraphics extends Graphics2D {
	/**
	 * Output lines in order; the constructor puts the three prologue lines at indexes 0 to 2, and
	 * save relies on that, writing them before the svg root and everything from index 3 after it.
	 */
	private Vector elements;
	/**
	 * The bounds start far beyond any drawn coordinate, so the first extendRange call replaces all
	 * four values.
	 */
	double minX = 1.e33;
	double minY = 1.e33;
	double maxX = -1.e33;
	double maxY = -1.e33;

	/**
	 * Gray until setColor is called; every element reads its stroke or fill color from here at the
	 * moment it is built.
	 */
	Color color = Color.GRAY;
	Font font = new Font("Arial", Font.PLAIN, 12);
	/**
	 * Only drawString reads this, and only setTransform replaces it; translate, rotate, scale and
	 * transform leave it unchanged.
	 */
	private AffineTransform transform = new AffineTransform();
	/**
	 * Numbers the image file names. images and imageNames are parallel lists, so index i of one
	 * matches index i of the other.
	 */
	int imageCount = 0;
	Vector images = new Vector();
	Vector imageNames = new Vector();
	/**
	 * Prefix for image file names, so the images of one export share a common stem.
	 */
	String baseName = "NN";

	public SvgGraphics(String name) {
		baseName = name;
		elements = new Vector();
		elements.add("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"no\"?>");
		elements.add("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 20010904//EN\"");
		elements.add(" \"http://www.w3.org/TR/2001/REC-SVG-20010904/DTD/svg10.dtd\">");
	}

	/**
	 * The file is written as ISO-8859-1 to match the encoding declared in the prologue line.
	 */
	public void save(String name) {
		System.out.println("Range =" + minX + "," + minY + "," + maxX + "," + maxY);
		try {
			PrintWriter OS = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(name), "ISO-8859-1")));
			OS.println(elements.get(0));
			OS.println(elements.get(1));
			OS.println(elements.get(2));
			// Width and height are the maximum coordinate plus a tenth of the range, which leaves
			// a margin on the right and bottom; for example, minX 20 and maxX 220 give a width of
			// 220 + 200/10 = 240.
			String header = "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\""
			    + (int) (maxX + (maxX - minX) / 10)
			    + "\" height=\""
			    + (int) (maxY + (maxY - minY) / 10) + "\" >";
			OS.println(header);
			OS.println("<title>SubsurfaceViewer SVG export</title>");
			for (int i = 3; i < elements.size(); i++)
				OS.println(elements.get(i));
			OS.println("</svg>");
			OS.close();
			
			// Images go into the directory of the SVG file under the same names the image hrefs
			// use, so those relative links resolve next to the file.
			if (images.size() > 0) {
				File f = FileNameUtils.getParentFile(name);
				String dir = f.toString();
				for (int i = 0; i < images.size(); i++) {
					// The cast requires each image given to drawImage to be a BufferedImage; any
					// other type throws here and ends the loop in the catch below.
					BufferedImage img = (BufferedImage) images.get(i);
					String bimgName = dir + File.separator + (String) imageNames.get(i);
					ImageExporter.savePng(img, bimgName);
					System.out.println("Image saved as: " + bimgName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void drawLine(int arg0, int arg1, int arg2, int arg3) {
		// A line is stored as two list entries, the coordinates and the style, which save prints
		// on separate lines of one element; the stroke width is fixed at 1px.
		String l1 = new String("<line x1=\"" + arg0 + "\" " + "y1=" + "\"" + arg1 + "\" " + "x2="
		    + "\"" + arg2 + "\" " + "y2=" + "\"" + arg3 + "\" ");
		elements.add(l1);
		String l2 = new String("style=" + "\"" + "stroke:rgb(" + color.getRed() + "," + color.getGreen()
		    + "," + color.getBlue() + ")" + "; " + "stroke-width:1px;\" />");
		elements.add(l2);
		extendRange(arg0, arg1);
		extendRange(arg2, arg3);
	}

	/**
	 * a1 is an x value and a2 a y value. Only the points passed in count toward the bounds, so
	 * callers pass the corners they want covered.
	 */
	private void extendRange(double a1, double a2) {
		if (a1 < minX)
			minX = a1;
		if (a1 > maxX)
			maxX = a1;
		if (a2 < minY)
			minY = a2;
		if (a2 > maxY)
			maxY = a2;
	}

	// Escapes XML special characters in text content
	private static String escapeXml(String text) {
		if (text == null)
			return null;
		// The ampersand is replaced first; otherwise the ampersands of the entities added by the
		// later replacements would be escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public void addRenderingHints(Map arg0) {
	}

	@Override
	public void clip(Shape arg0) {
	}

	@Override
	public void draw(Shape arg0) {
		// Builds one path element from the outline of the shape, stroked in the current color and
		// left unfilled.
		String pt = "<path fill-rule=\"evenodd\"  " + "style=\"fill:none;stroke-width:1;stroke:rgb(" + color.getRed() + "," + color.getGreen() + ","
		    + color.getBlue() + ")" + "\" " + "d=" + "\"";
		boolean ok = false;
		// A null transform yields the shape's own coordinates, so the transform field is never
		// applied to paths.
		PathIterator pi = arg0.getPathIterator(null);
		double[] projectedCoord = new double[6];
		double x0 = 0;
		double y0 = 0;
		while (!pi.isDone()) {
			int cs = pi.currentSegment(projectedCoord);
			// Quadratic and cubic segments match no case and add nothing, so curved edges come out
			// as straight jumps to the next move or line point.
			switch (cs) {
			case PathIterator.SEG_MOVETO:
				pt += "M " + projectedCoord[0] + "," + projectedCoord[1] + " ";
				x0 = projectedCoord[0];
				y0 = projectedCoord[1];
				extendRange(x0, y0);
				ok = true;
				break;
			case PathIterator.SEG_LINETO:
				pt += "L " + projectedCoord[0] + "," + projectedCoord[1] + " ";
				x0 = projectedCoord[0];
				y0 = projectedCoord[1];
				extendRange(x0, y0);
				ok = true;
				break;
			// A close segment returns no coordinates, so the array still holds the previous
			// segment's point and this emits a line to that same point again.
			case PathIterator.SEG_CLOSE:
				pt += "L " + projectedCoord[0] + "," + projectedCoord[1] + " ";
				x0 = projectedCoord[0];
				y0 = projectedCoord[1];
				extendRange(x0, y0);
				ok = true;
				break;
			}
			pi.next();
		}
		// Shapes with no move or line segment produce no element. Every emitted path ends with Z,
		// so even an open outline passed to draw is closed.
		if (ok) {
			pt = pt + " Z" + "\" " + "/>";
			elements.add(pt);
		}
	}

	@Override
	public void drawGlyphVector(GlyphVector arg0, float arg1, float arg2) {
	}

	@Override
	public boolean drawImage(Image arg0, AffineTransform arg1, ImageObserver arg2) {
		return false;
	}

	@Override
	public void drawImage(BufferedImage arg0, BufferedImageOp arg1, int arg2, int arg3) {
	}

	@Override
	public void drawRect(int arg0, int arg1, int arg2, int arg3) {
		// The stroke is always black, whatever the current color is.
		String l1 = " <rect x=\"" + arg0 + "\"  " + "y=\"" + arg1 + "\" width=\"" + arg2 + "\" height=\""
		    + arg3 + "\"  style=\"stroke:black; stroke-width:1px;fill:none\" />";
		elements.add(l1);
		// Only the far corner extends the bounds; the near corner counts only if some other call
		// reached it.
		extendRange(arg0 + arg2, arg1 + arg3);
	}

	@Override
	public void fillRect(int arg0, int arg1, int arg2, int arg3) {
		// fill-opacity is alpha/255; for example, alpha 128 gives 0.5019608, and an opaque color
		// gives 1.0.
		String l1 = " <rect x=\"" + arg0 + "\"  " + "y=\"" + arg1 + "\" width=\"" + arg2 + "\" height=\""
		    + arg3 + "\"  "

		    + " style=\"fill:rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ");" + "fill-opacity:" + (float) (color.getAlpha() / 255.0)
		    + ";" + ";stroke-width:1px;stroke:none"

		    + "\" />";
		elements.add(l1);
		extendRange(arg0 + arg2, arg1 + arg3);
	}

	@Override
	public void drawRenderableImage(RenderableImage arg0, AffineTransform arg1) {
	}

	@Override
	public void drawRenderedImage(RenderedImage arg0, AffineTransform arg1) {
	}

	@Override
	public void drawString(String arg0, int arg1, int arg2) {

		// The int variant writes font-weight plain, while the float variant below writes bold.
		String l1 = "<text x=\"" + arg1 + "\" y=\"" + arg2 + "\"";

		// Only angles whose magnitude exceeds 1e-5 degrees produce a rotate; the angle is truncated to
		// whole degrees and the centre is the point the transform turns about.
		if (Math.abs(rotationAngle(transform)) > 1.0e-5)
			l1 += " transform=" + "\"rotate(" + (int) rotationAngle(transform) + "," + (float) rotationCentre(transform).getX() + ","
			    + (float) rotationCentre(transform).getY() + ") translate(" + 0 + "," + 0 + ")\" ";
		l1 += " style=\"" + "font-family:" + font.getName() + "; font-size:" + font.getSize() + "px; font-weight:plain;" + "fill:rgb("
		    + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")\">";

		elements.add(l1);
		// The text is escaped and stored as its own entry, between the opening tag and the closing
		// tag.
		elements.add(escapeXml(arg0));
		elements.add("</text>");

		extendRange(arg1, arg2);
	}

	@Override
	public void drawString(String arg0, float arg1, float arg2) {
		// Same as the int variant, but the coordinates keep their fractions and the weight is
		// bold.
		String l1 = "<text x=\"" + arg1 + "\" y=\"" + arg2 + "\"";

		if (Math.abs(rotationAngle(transform)) > 1.0e-5)
			l1 += " transform=" + "\"rotate(" + (int) rotationAngle(transform) + "," + (float) rotationCentre(transform).getX() + ","
			    + (float) rotationCentre(transform).getY() + ") translate(" + 0 + "," + 0 + ")\" ";
		l1 += " style=\"" + "font-family:" + font.getName() + "; font-size:" + font.getSize() + "px; font-weight:bold;" + "fill:rgb("
		    + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")\">";

		elements.add(l1);
		elements.add(escapeXml(arg0));
		elements.add("</text>");

		extendRange(arg1, arg2);
	}

	@Override
	public void drawString(AttributedCharacterIterator arg0, int arg1, int arg2) {
	}

	@Override
	public void drawString(AttributedCharacterIterator arg0, float arg1, float arg2) {
	}

	/**
	 * Maps the unit x vector through the transform and returns its direction in degrees. A quarter
	 * turn that sends (1,0) to (0,1) gives atan2(1, 0) = 90.
	 */
	private static double rotationAngle(AffineTransform at) {
		Point p00 = new Point(0, 0);
		Point p10 = new Point(1, 0);
		Point2D t00 = at.transform(p00, null);
		Point2D t10 = at.transform(p10, null);
		return (Math.toDegrees(Math.atan2((t10.getY() - t00.getY()), (t10.getX() - t00.getX()))));
	}

	/**
	 * The fixed point of a rotating transform, the centre it turns about: for a rotation by 90
	 * degrees about (10,20) it is (10,20).
	 */
	private static Point2D rotationCentre(AffineTransform at) {
		// a, b, c and d are the entries of the identity minus the linear part of the transform.
		// The returned point solves (I − M)p = t by Cramer's rule, dividing by the determinant a·d
		// − b·c.
		double a = 1 - at.getScaleX(), b = -at.getShearX(), c = -at.getShearY(), d = 1 - at.getScaleY();
		return new Point2D.Double((d * at.getTranslateX() - b * at.getTranslateY()) / (a * d - b * c),
		    (a * at.getTranslateY() - c * at.getTranslateX()) / (a * d - b * c));
	}

	@Override
	public void fill(Shape arg0) {

		// Same path building as draw, but filled with the current color and its alpha as opacity,
		// with no stroke.
		String pt = "<path fill-rule=\"evenodd\"  " + "style=\"" + "fill:rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue()
		    + ");" + "fill-opacity:" + (float) (color.getAlpha() / 255.0) + ";" + "stroke-width:1;stroke:none"

		    + "\" " + "d=" + "\"";
		boolean ok = false;
		PathIterator pi = arg0.getPathIterator(null);
		double[] projectedCoord = new double[6];
		double x0 = 0;
		double y0 = 0;
		while (!pi.isDone()) {
			int cs = pi.currentSegment(projectedCoord);
			switch (cs) {
			case PathIterator.SEG_MOVETO:
				pt += "M " + projectedCoord[0] + "," + projectedCoord[1] + " ";
				x0 = projectedCoord[0];
				y0 = projectedCoord[1];
				extendRange(x0, y0);
				ok = true;
				break;
			case PathIterator.SEG_LINETO:
				pt += "L " + projectedCoord[0] + "," + projectedCoord[1] + " ";
				x0 = projectedCoord[0];
				y0 = projectedCoord[1];
				extendRange(x0, y0);
				ok = true;
				break;
			case PathIterator.SEG_CLOSE:
				pt += "L " + projectedCoord[0] + "," + projectedCoord[1] + " ";
				x0 = projectedCoord[0];
				y0 = projectedCoord[1];
				extendRange(x0, y0);
				ok = true;
				break;
			}
			pi.next();
		}
		if (ok) {
			pt = pt + " Z" + "\" " + "/>";
			elements.add(pt);
		}
	}

	@Override
	public Color getBackground() {
		return null;
	}

	@Override
	public Composite getComposite() {
		return null;
	}

	@Override
	public GraphicsConfiguration getDeviceConfiguration() {
		return null;
	}

	@Override
	public FontRenderContext getFontRenderContext() {
		return null;
	}

	@Override
	public Paint getPaint() {
		return null;
	}

	@Override
	public Object getRenderingHint(RenderingHints.Key arg0) {
		return null;
	}

	@Override
	public RenderingHints getRenderingHints() {
		return null;
	}

	@Override
	public Stroke getStroke() {
		return null;
	}

	/**
	 * Returns the stored object itself, so changing it changes the rotation that later drawString
	 * calls write.
	 */
	@Override
	public AffineTransform getTransform() {
		return transform;
	}

	@Override
	public boolean hit(Rectangle arg0, Shape arg1, boolean arg2) {
		return false;
	}

	@Override
	public void rotate(double arg0) {
	}

	@Override
	public void rotate(double arg0, double arg1, double arg2) {
	}

	@Override
	public void scale(double arg0, double arg1) {
	}

	@Override
	public void setBackground(Color arg0) {
	}

	@Override
	public void setComposite(Composite arg0) {
	}

	@Override
	public void setPaint(Paint arg0) {
	}

	@Override
	public void setRenderingHint(RenderingHints.Key arg0, Object arg1) {
	}

	@Override
	public void setRenderingHints(Map arg0) {
	}

	@Override
	public void setStroke(Stroke arg0) {
	}

	@Override
	public void setTransform(AffineTransform arg0) {
		// The given transform is stored by reference, not copied.
		transform = arg0;
	}

	@Override
	public void shear(double arg0, double arg1) {
	}

	@Override
	public void transform(AffineTransform arg0) {
	}

	@Override
	public void translate(int arg0, int arg1) {
	}

	@Override
	public void translate(double arg0, double arg1) {
	}

	@Override
	public void clearRect(int arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void clipRect(int arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void copyArea(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
	}

	@Override
	public Graphics create() {
		return null;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void drawArc(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
	}

	/**
	 * Images get the names baseName_SVG_IMAGE_0.png, baseName_SVG_IMAGE_1.png and so on. Each
	 * image is kept in memory until save writes it.
	 */
	@Override
	public boolean drawImage(Image img, int arg1, int arg2, ImageObserver arg3) {
		String fname = baseName + "_SVG_IMAGE_" + (imageCount) + ".png";
		imageCount++;
		images.add(img);
		imageNames.add(fname);
		// Height and width are read from the image through the observer at call time, and both
		// image corners extend the bounds.
		String el = "<image xlink:href=\"" + fname + "\" " + "x=\"" + arg1 + "\" y=\"" + arg2 + "\" height=\"" + img.getHeight(arg3)
		    + "\" width=\"" + img.getWidth(arg3) + "\"/>";
		elements.add(el);
		extendRange(arg1, arg2);

		extendRange(arg1 + img.getWidth(arg3), arg2 + img.getHeight(arg3));
		return true;
	}

	@Override
	public boolean drawImage(Image arg0, int arg1, int arg2, Color arg3, ImageObserver arg4) {
		return false;
	}

	@Override
	public boolean drawImage(Image arg0, int arg1, int arg2, int arg3, int arg4, ImageObserver arg5) {
		return false;
	}

	@Override
	public boolean drawImage(Image arg0, int arg1, int arg2, int arg3, int arg4, Color arg5,
	    ImageObserver arg6) {
		return false;
	}

	@Override
	public boolean drawImage(Image arg0, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
	    int sx2, int sy2, ImageObserver arg9) {
		return false;
	}

	@Override
	public boolean drawImage(Image arg0, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
	    int sx2, int sy2, Color arg9, ImageObserver arg10) {
		return false;
	}

	@Override
	public void drawOval(int arg0, int arg1, int arg2, int arg3) {

		// The radii come from half the width and half the height.
		String l1 = "<ellipse cx=\"" + (arg0 + arg2 / 2) + "\" cy=\"" + (arg1 + arg3 / 2) + "\" rx=\"" + arg2 / 2 + "\" ry=\"" + arg3 / 2
		    + "\" style=" + "\"fill:none;" + "stroke-width:1;stroke:rgb(" + color.getRed() + "," + color.getGreen() + ","
		    + color.getBlue() + ")" + "\" " + "/>";

		elements.add(l1);
		extendRange(arg0, arg1);
		extendRange(arg0 + arg2, arg1 + arg3);
	}

	@Override
	public void drawPolygon(int[] arg0, int[] arg1, int arg2) {
	}

	@Override
	public void drawPolyline(int[] arg0, int[] arg1, int arg2) {
		// Unlike draw, a polyline stays open and has no Z.
		String l = "<polyline " + "style="
		    + "\"fill:none;stroke-width:1;stroke:rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")" + "\" "

		    + "points=" + "\"";

		// Iterates over the first arg2 points of arg0 and arg1.
		for (int i = 0; i < arg2; i++) {
			// Each point is followed by a comma, including the last one, so the list has a
			// trailing comma.
			l += arg0[i] + "," + arg1[i] + ",";
			extendRange(arg0[i], arg1[i]);
		}

		l += "\"" + " />";
		elements.add(l);
	}

	@Override
	public void drawRoundRect(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
	}

	@Override
	public void fillArc(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
	}

	@Override
	public void fillOval(int arg0, int arg1, int arg2, int arg3) {
		// Same centre and radius arithmetic as drawOval, filled with the current color and its
		// alpha, with no stroke.
		String l1 = "<ellipse cx=\"" + (arg0 + arg2 / 2) + "\" " + "cy=\"" + (arg1 + arg3 / 2) + "\" " + "rx=\""
		    + arg2 / 2 + "\" ry=\"" + arg3 / 2

		    + "\" style=\"fill:rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ");" + "fill-opacity:"
		    + (float) (color.getAlpha() / 255.0) + ";" + "stroke-width:1;stroke:none"

		    + "\" " + "/>";
		elements.add(l1);
		extendRange(arg0, arg1);
		extendRange(arg0 + arg2, arg1 + arg3);
	}

	@Override
	public void fillPolygon(int[] arg0, int[] arg1, int arg2) {
	}

	@Override
	public void fillRoundRect(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
	}

	@Override
	public Shape getClip() {
		return null;
	}

	@Override
	public Rectangle getClipBounds() {
		return null;
	}

	@Override
	public Color getColor() {
		return null;
	}

	@Override
	public Font getFont() {
		return font;
	}

	@Override
	public FontMetrics getFontMetrics(Font arg0) {
		// Metrics come from the main window's screen graphics, so text is measured with the
		// screen's fonts. The borrowed Graphics is disposed in the finally block even when the
		// lookup throws.
		Graphics g = MainApp.mainWindow.getGraphics();
		try {
			return g.getFontMetrics(arg0);
		} finally {
			g.dispose();
		}
	}

	@Override
	public void setClip(Shape arg0) {
	}

	@Override
	public void setClip(int arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void setColor(Color arg0) {
		// Takes effect for every element built after this call; elements already recorded keep
		// their color.
		color = arg0;
	}

	@Override
	public void setFont(Font arg0) {
		// drawString reads the family name and the integer point size of this font.
		font = arg0;
	}

	@Override
	public void setPaintMode() {
	}

	@Override
	public void setXORMode(Color arg0) {
	}
}
