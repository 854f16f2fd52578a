package app.render;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * A text drawn into the 3D scene as a textured quad standing upright in the x-z plane. The
 * angle given at creation turns the text within its quad (90 writes it upwards).
 */
class TextLabel {
	/** Point size the text is rasterised at; the drawn size comes from the scale. */
	private static final int RASTER_SIZE = 48;
	private final GL2 gl;
	private final String text;
	private final float angle;
	private final Rectangle2D bounds;
	private final BufferedImage image;
	private int textureId = -1;

	TextLabel(GL2 gl, GLU glu, String text, float angle, Font font, float size) {
		this.gl = gl;
		this.text = text == null ? "" : text;
		this.angle = angle;
		Font rasterFont = font.deriveFont((float) RASTER_SIZE);
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = probe.createGraphics();
		FontMetrics metrics = g.getFontMetrics(rasterFont);
		int width = Math.max(1, metrics.stringWidth(this.text));
		int height = Math.max(1, metrics.getHeight());
		g.dispose();
		// The bounds are in units of the label size, e.g. size 1 gives a height of about 1.
		float unit = (size > 0 ? size : 1f) / height;
		bounds = new Rectangle2D.Float(0, 0, width * unit, height * unit);
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(rasterFont);
		g.setColor(Color.BLACK);
		g.drawString(this.text, 0, metrics.getAscent());
		g.dispose();
	}

	String getText() {
		return text;
	}

	/**
	 * Width and height of the text in scene units before scaling.
	 */
	Rectangle2D getBounds() {
		return bounds;
	}

	/**
	 * Draws the text with its lower left corner at (x, y, z), scaled and turned by rotation
	 * degrees about the z axis. With readable false the text is mirrored, for labels seen from
	 * behind.
	 */
	void draw(float x, float y, float z, float scale, float rotation, boolean readable) {
		if (textureId == -1)
			textureId = TextureLoader.loadTexture(gl, image);
		float w = (float) bounds.getWidth() * scale;
		float h = (float) bounds.getHeight() * scale;
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		gl.glRotatef(rotation, 0f, 0f, 1f);
		gl.glRotatef(angle, 0f, 1f, 0f);
		gl.glEnable(GL.GL_TEXTURE_2D);
		gl.glBindTexture(GL.GL_TEXTURE_2D, textureId);
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		float s0 = readable ? 0f : 1f;
		float s1 = readable ? 1f : 0f;
		gl.glBegin(GL2.GL_QUADS);
		gl.glNormal3f(0f, -1f, 0f);
		gl.glTexCoord2f(s0, 0f);
		gl.glVertex3f(0f, 0f, 0f);
		gl.glTexCoord2f(s1, 0f);
		gl.glVertex3f(w, 0f, 0f);
		gl.glTexCoord2f(s1, 1f);
		gl.glVertex3f(w, 0f, h);
		gl.glTexCoord2f(s0, 1f);
		gl.glVertex3f(0f, 0f, h);
		gl.glEnd();
		gl.glDisable(GL.GL_TEXTURE_2D);
		gl.glPopMatrix();
	}

	/**
	 * Frees the texture.
	 */
	void release() {
		if (textureId != -1)
			gl.glDeleteTextures(1, new int[] { textureId }, 0);
		textureId = -1;
	}
}
