/*
 * Encodes a rendered image to a file as JPEG at an explicit compression quality, using the first
 * writer ImageIO lists for the "jpg" format; if none is found, the call writes nothing.
 */
package app.ui2;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

public class JpegWriter {

	public void write(RenderedImage image, File file, float quality) {
		try {

			// Find a suitable ImageWriter
			ImageWriter writer = null;

			Iterator iter = ImageIO.getImageWritersByFormatName("jpg");

			if (iter.hasNext()) 
				writer = (ImageWriter)iter.next();

			if (writer != null) {

				// Prepare output file
				ImageOutputStream ios = null;

				ios = ImageIO.createImageOutputStream(file);

				try {
				writer.setOutput(ios);

				// Set the compression quality
				ImageWriteParam iwparam = new JPEGImageWriteParam(Locale.getDefault());
				// Explicit mode must be set before a quality can be given; the quality uses the
				// library's 0 to 1 scale.
				iwparam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				iwparam.setCompressionQuality(quality);

				
				// Write the image
				writer.write(null, new IIOImage(image, null, null), iwparam);

				ios.flush();
				} finally {
					// Cleanup
					writer.dispose();
					if (ios != null)
						ios.close();
				}
			}
		} catch (IOException e) {
			// On an I/O failure, the file at that path is deleted and the error is rethrown
			// unchecked.
			file.delete();
			throw new UncheckedIOException(e);
		}
	}
}
