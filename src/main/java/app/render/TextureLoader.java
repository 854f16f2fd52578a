package app.render;

import com.jogamp.opengl.GL;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/**
 * Turns images into OpenGL textures. Legend entries register their fill image under a key with
 * cacheTexture; loadTexture then hands out one texture per key.
 */
public class TextureLoader {
	private static Hashtable images = new Hashtable();
	private static Hashtable textureIds = new Hashtable();

	/**
	 * Registers the image file for a key; it is read when the texture is first needed.
	 */
	public static void cacheTexture(String key, String imagePath) {
		cacheTexture(key, imagePath, null);
	}

	/**
	 * Registers an image already read from imagePath for a key.
	 */
	public static void cacheTexture(String key, String imagePath, BufferedImage image) {
		if (key == null)
			return;
		if (image == null && imagePath != null) {
			try {
				image = ImageIO.read(new File(imagePath));
			} catch (Exception ex) {
				System.out.println("Texture not readable: " + imagePath);
			}
		}
		if (image == null)
			return;
		images.put(key, image);
		textureIds.remove(key);
	}

	/**
	 * Returns the texture of a key, creating it on first use; -1 when no image is registered.
	 */
	public static int loadTexture(GL gl, String key) {
		if (key == null)
			return -1;
		Integer id = (Integer) textureIds.get(key);
		if (id != null)
			return id.intValue();
		BufferedImage image = (BufferedImage) images.get(key);
		if (image == null)
			return -1;
		int texture = loadTexture(gl, image);
		textureIds.put(key, Integer.valueOf(texture));
		return texture;
	}

	/**
	 * Creates a texture from an image and returns its name; -1 for no image.
	 */
	public static int loadTexture(GL gl, BufferedImage image) {
		if (image == null)
			return -1;
		int width = image.getWidth();
		int height = image.getHeight();
		BufferedImage rgba = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = rgba.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
		// Rows go bottom up, as OpenGL expects.
		for (int y = height - 1; y >= 0; y--) {
			for (int x = 0; x < width; x++) {
				int argb = rgba.getRGB(x, y);
				buffer.put((byte) ((argb >> 16) & 0xff));
				buffer.put((byte) ((argb >> 8) & 0xff));
				buffer.put((byte) (argb & 0xff));
				buffer.put((byte) ((argb >> 24) & 0xff));
			}
		}
		buffer.rewind();
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		gl.glBindTexture(GL.GL_TEXTURE_2D, ids[0]);
		gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);
		gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, width, height, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE,
				buffer);
		return ids[0];
	}

	/**
	 * Forgets all registered images and textures.
	 */
	public static void clear() {
		images.clear();
		textureIds.clear();
	}
}
