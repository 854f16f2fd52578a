package video;

import org.jcodec.api.awt.AWTSequenceEncoder;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes a sequence of image files as the frames of a movie (H.264), through the jcodec
 * encoder. Every frame is drawn onto a canvas of the given size.
 */
public class MovieEncoder {
	private final int width;
	private final int height;
	private final int fps;
	private final File output;
	private final File[] frames;

	public MovieEncoder(int width, int height, int fps, File output, File[] frames) {
		this.width = width;
		this.height = height;
		this.fps = fps;
		this.output = output;
		this.frames = frames;
	}

	/**
	 * Encodes all frames in order. Unreadable frame files are skipped.
	 */
	public void encode() throws IOException {
		AWTSequenceEncoder encoder = AWTSequenceEncoder.createSequenceEncoder(output, fps);
		try {
			for (int i = 0; i < frames.length; i++) {
				BufferedImage image = ImageIO.read(frames[i]);
				if (image == null)
					continue;
				// The H.264 encoder takes even sizes only.
				int w = Math.max(2, width & ~1);
				int h = Math.max(2, height & ~1);
				BufferedImage frame = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
				Graphics2D g = frame.createGraphics();
				g.drawImage(image, 0, 0, w, h, null);
				g.dispose();
				encoder.encodeImage(frame);
			}
		} finally {
			encoder.finish();
		}
	}
}
