package app.ui4;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import app.ui2.LegendPanel3;
import app.ui2.MathUtil;

/**
 * Preview panel that displays a scaled image with a caption and an optional
 * legend overlay.
 */

@SuppressWarnings("serial")
public class PreviewPanel extends JPanel {
	/**
	 * sourceImage keeps the unscaled image. displayImage is replaced by its scaled copy on each
	 * paint and reset by ResizeListener.
	 */
	BufferedImage sourceImage = null;
	BufferedImage displayImage = null;

	private String caption = null;
	private LegendPanel3 overlay = null;

	/**
	 * Creates a new PreviewPanel object.
	 */
	public PreviewPanel() {
		super();

		setBackground(Color.white);
		addComponentListener(new ResizeListener(this));
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(Graphics g) {
		// getGraphics returns null while the panel is not displayable, and setImage passes that
		// through.
		if (g == null) {
			return;
		}

		super.paintComponent(g);

		if (displayImage == null) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight());
			return;
		}

		g.setColor(Color.WHITE);
		g.fillRect(0, 0, getWidth(), getHeight());

		double newScale = 1.;

		// Scale the image to fit the panel.
		double maxWScale = (double) getWidth() / displayImage.getWidth();
		double maxHScale = (double) getHeight() / displayImage.getHeight();

		// The smaller ratio is used so the whole image fits while keeping its aspect. For example,
		// an 800x600 panel and a 400x400 image give min(2, 1.5) = 1.5, so 600x600.
		if (maxWScale <= maxHScale) {
			newScale = maxWScale;
		}
		else {
			newScale = maxHScale;
		}

		int w = (int) MathUtil.round(newScale * displayImage.getWidth(), 0);
		int h = (int) MathUtil.round(newScale * displayImage.getHeight(), 0);

		// Later paints rescale this copy until a resize restores sourceImage. A zero panel size
		// makes it null, since BufferedImage rejects that size, and the blank branch then applies.
		displayImage = scaleImage(displayImage, w, h);

		// Draw image here.
		g.drawImage(displayImage, 0, 0, this);

		// The caption must not be null; an empty string hides it.
		if (!caption.equals("")) {
			g.setColor(Color.BLACK);
			g.drawString(caption, 10, getHeight() - 10);
		}

		if (overlay != null) {
			// Draw the legend as an overlay.
			BufferedImage overlayImage = new BufferedImage(300, 360, BufferedImage.TYPE_INT_RGB);
			Graphics nG = overlayImage.getGraphics();

			// Clear overlay image.
			nG.setColor(Color.WHITE);
			nG.fillRect(0, 0, 300, 360);

			// Draw overlay to overlay image.
			overlay.paintComponent(nG);

			// Find new scale.
			newScale = 1.;

			// Scale the overlay relative to the panel size.
			maxWScale = (double) getWidth() / 900;
			maxHScale = (double) getHeight() / 1080;

			if (maxWScale <= maxHScale) {
				newScale = maxWScale;
			}
			else {
				newScale = maxHScale;
			}

			int w2 = (int) (300 * newScale);
			int h2 = (int) (360 * newScale);

			overlayImage = scaleImage(overlayImage, w2, h2);

			if (overlayImage != null) {
				g.drawImage(overlayImage, getWidth() - overlayImage.getWidth(), getHeight() - overlayImage.getHeight(), this);
			}
		}
	}

	/**
	 * Sets up the image data to use in the panel.
	 *
	 * @param image Image source to load.
	 * @param capt Image caption or comments
	 * @param o Related overlay or null for no annotation
	 */
	public void setImage(BufferedImage image, String capt, LegendPanel3 o) {
		// Drop references to the previous image.
		sourceImage = null;
		displayImage = null;

		displayImage = image;
		sourceImage = image;

		caption = capt;
		overlay = o;

		// Paints immediately; with no graphics this does nothing until the next regular repaint.
		paintComponent(getGraphics());
	}

	/**
	 * Scales an image.
	 *
	 * @param image Image to resize.
	 * @param width New width in pixels.
	 * @param height New height in pixels.
	 *
	 * @return The new image of the requested size, or null if the size is invalid.
	 */
	private static BufferedImage scaleImage(BufferedImage image, int width, int height) {
		// Returns null when width or height is not positive.
		try {
			Image temp = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
			BufferedImage bicubic = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = bicubic.createGraphics();
			g2d.drawImage(temp, 0, 0, null);
			g2d.dispose();

			return bicubic;
		}
		catch (IllegalArgumentException iae) {
			return null;
		}
	}
}
