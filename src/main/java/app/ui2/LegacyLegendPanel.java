/*
 * Loads a tab-separated legend file, from the session archive or from disk, into a list of named
 * value ranges, each with a color and a texture image, and answers color lookups by name and
 * value. The constructor preloads the default texture and seeds the list with a gray catch-all
 * entry. loadLegend clears the list, re-adds that entry and appends one LegendEntry per line.
 * Texture paints are cached by image path in a static table that every constructor call replaces,
 * so all instances share the most recently created table.
 */
package app.ui2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.MainApp;
import image.JarImageLoader;

public class LegacyLegendPanel extends java.awt.Component {
	private static Hashtable texturePaints;
	String legendName = null;

	private Graphics2D textureGraphics;
	private BufferedImage textureImage;
	String currentLine;
	String colorSpace = "RGBA";
	/**
	 * Returned by colorFor when no entry matches or the key is null.
	 */
	java.awt.Color defaultColor = new Color(228, 228, 228);
	private TexturePaint texturePaint;
	private final String separator = "\t";
	String currentName = null;
	private LineNumberReader reader;
	Image image;
	String currentPath;
	private int imageWidth;
	private int imageHeight;
	Vector entries;
	private int lineNumber = -1;
	private LegendEntry currentEntry = null;
	private MediaTracker mediaTracker;
	java.awt.Color parsedColor = null;
	private Integer redValue;
	private Integer greenValue;
	private Integer blueValue;
	private Integer alphaValue;
	private TexturePaint currentTexturePaint = null;
	private StringTokenizer tokenizer;
	private ZipFile zipFile = null;
	String loadedFile = null;

	public LegacyLegendPanel() {

		currentLine = null;
		entries = new Vector();
		texturePaints = new Hashtable();

		// The default texture comes from the application jar. Waiting on the MediaTracker makes
		// its width and height known before the buffer is sized.
		image = JarImageLoader.loadJarImage(MainApp.classPath,
				"images/DEFAULTTEXTURE.GIF", this);
		mediaTracker = new MediaTracker(this);
		mediaTracker.addImage(image, 1);
		try {
			mediaTracker.waitForAll();
		} catch (Exception ex) {
			System.out.println("Fehler beim lesen des Bildes");
		}
		imageWidth = image.getWidth(this);
		imageHeight = image.getHeight(this);

		// The image is redrawn onto a white, opaque RGB buffer, so transparent pixels become white
		// and the TexturePaint tiles at the image's own size.
		textureImage = new BufferedImage(imageWidth, imageHeight,
				BufferedImage.TYPE_INT_RGB);
		textureGraphics = textureImage.createGraphics();

		textureGraphics.setBackground(java.awt.Color.white);
		textureGraphics.clearRect(0, 0, imageWidth, imageHeight);
		textureGraphics.drawImage(image, 0, 0, null);
		Rectangle2D rect = new Rectangle2D.Float(0, 0, imageWidth, imageHeight);
		texturePaint = new TexturePaint(textureImage, new Rectangle(0, 0,
				imageWidth, imageHeight));

		texturePaints.put("DEFAULTTEXTURE.GIF", texturePaint);

		// Catch-all entry named NN, covering values from 0 up to but not including 1.
		currentEntry = new LegendEntry(this, "NN", "Unknown",
				java.awt.Color.gray, "DEFAULTTEXTURE.GIF", "0", "1");
		entries.add(currentEntry);
	}
	  public String getLoadedFile(){
	    	return loadedFile;
	}
	/**
	 * Scans entries in list order and returns the color of the first one whose name equals key,
	 * ignoring case, and whose range holds n (lower bound inclusive, upper exclusive). For an
	 * entry A with bounds 0 and 10, n = 9.5 matches but n = 10 does not.
	 */
	public java.awt.Color colorFor(String key, float n) {
		java.awt.Color col = defaultColor;
		if (key == null)
			return col;
		for (int i = 0; i < entries.size(); i++) {
			LegendEntry entry = (LegendEntry) (entries.get(i));
			if ((key.compareToIgnoreCase(entry.getName()) == 0)
					&& n >= entry.getLowerBound()
					&& n < entry.upperBound) {

				col = entry.getColor();
				break;
			}
		}
		return col;
	}

	public void loadLegend(String key) {
		colorSpace = "RBGA";
		lineNumber = 0;
		TexturePaint texturePaint = null;
		// Each load starts from just the catch-all entry, so entries never carry over between
		// files.
		entries.removeAllElements();

		currentEntry = new LegendEntry(this, "NN", "Unknown",
				java.awt.Color.gray, "DEFAULTTEXTURE.GIF", "0", "1");
		entries.add(currentEntry);

		try {

			// In an exported session the legend is read as the entry named key inside the archive
			// MainApp.sessionName; a missing entry is reported like a missing file.
			if (MainApp.isBidExported) {
				zipFile = new ZipFile(new File(MainApp.sessionName));
				ZipEntry entry = zipFile.getEntry(key);
				if (entry == null)
					throw new FileNotFoundException(key);
				InputStream ins = zipFile.getInputStream(entry);
				reader = new LineNumberReader(new InputStreamReader(ins));
			} else {
				reader = new LineNumberReader(new FileReader(key));

			}
			while (reader.ready()) {
				currentLine = reader.readLine();
				lineNumber++;
				// Only the first line may be a ColorSpace header. If it is, its second field sets
				// the color space and the next line is read in its place, so the header never
				// becomes an entry.
				if (lineNumber == 1) {
					tokenizer = new StringTokenizer(currentLine, separator);
					if (tokenizer.nextToken().trim().compareToIgnoreCase(
							"ColorSpace") == 0) {
						colorSpace = tokenizer.nextToken().trim();
						currentLine = reader.readLine();
					}
				}

				if (currentLine != null) {
					// Fields are name, label, lower bound and upper bound, then up to four color
					// components and an optional texture path. A line with fewer than four fields
					// makes nextToken throw NoSuchElementException, which is not caught in this
					// method.
					tokenizer = new StringTokenizer(currentLine, separator);
					currentName = tokenizer.nextToken().trim();
					legendName = tokenizer.nextToken();
					String sLower = tokenizer.nextToken();
					String sUpper = tokenizer.nextToken();
				try {
					// A missing or non-numeric component falls back to 170 for red, green and
					// blue, and to 255 for alpha.
					try {
						redValue = new Integer(tokenizer.nextToken().trim());
					} catch (Exception ie) {
						redValue = new Integer(170);
					}
					try {
						greenValue = new Integer(tokenizer.nextToken().trim());
					} catch (Exception ie) {
						greenValue = new Integer(170);
					}
					try {
						blueValue = new Integer(tokenizer.nextToken().trim());
					} catch (Exception ie) {
						blueValue = new Integer(170);
					}
					try {
						alphaValue = new Integer(tokenizer.nextToken().trim());
					} catch (Exception ie) {
						alphaValue = new Integer(255);
					}

					// In CMYK mode the four values go to ColorConverter.cmykToRgb, and its first
					// three results, cast to int, form the color. Otherwise the fourth value is
					// read but only the first three are used.
					if (colorSpace.compareToIgnoreCase("CMYK") == 0) {
						float[] c = ColorConverter.cmykToRgb(redValue
								.intValue(), greenValue.intValue(), blueValue
								.intValue(), alphaValue.intValue());
						parsedColor = new Color((int) c[0], (int) c[1],
								(int) c[2]);
					} else {
							parsedColor = new Color(redValue.intValue(),
									greenValue.intValue(), blueValue.intValue());
					}
				} catch (java.lang.NumberFormatException e) {
					parsedColor = defaultColor;
					lineNumber++;
					System.out.println("Fehler in Legendendatei in Zeile: "
							+ lineNumber + "  " + e);
				}
					// A missing texture path, or one that names no existing file, falls back to
					// the default texture, which the constructor already cached.
					if (tokenizer.hasMoreTokens())
						currentPath = tokenizer.nextToken().trim();
					else
						currentPath = "DEFAULTTEXTURE.GIF";
					java.io.File tmpFile;
					if (!(tmpFile = new java.io.File(currentPath)).exists()) {
						currentPath = "DEFAULTTEXTURE.GIF";
					}

					// Each path not yet in the table is loaded and baked into a TexturePaint, the
					// same way as in the constructor.
					if (texturePaints.get(currentPath) == null) {
						image = this.getToolkit().getImage(currentPath);

						mediaTracker = new MediaTracker(this);
						mediaTracker.addImage(image, 1);
						try {
							mediaTracker.waitForAll();
						} catch (Exception ex) {
							System.out.println("Fehler beim lesen des Bildes");
						}
						imageWidth = image.getWidth(this);
						imageHeight = image.getHeight(this);

						textureImage = new BufferedImage(imageWidth,
								imageHeight, BufferedImage.TYPE_INT_RGB);
						textureGraphics = textureImage.createGraphics();

						textureGraphics.setBackground(java.awt.Color.white);
						textureGraphics
								.clearRect(0, 0, imageWidth, imageHeight);
						textureGraphics.drawImage(image, 0, 0, null);

						Rectangle2D rect = new Rectangle2D.Float(0, 0,
								imageWidth, imageHeight);
						currentTexturePaint = new TexturePaint(textureImage,
								new Rectangle(0, 0, imageWidth, imageHeight));

						texturePaints.put(currentPath, currentTexturePaint);
					}
					currentEntry = new LegendEntry(this, currentName,
							legendName, parsedColor, currentPath, sLower,
							sUpper);
					// A line repeating an earlier entry's name (ignoring case) and lower bound
					// replaces it: the matching entry is removed and the new one appended, so
					// later lines win.
					if (entries.size() > 0) {
						for (int i = 0; i < entries.size(); i++) {
							LegendEntry entry = (LegendEntry) (entries.get(i));
							if (entry.name.compareToIgnoreCase(currentName) == 0
									&& entry.lowerBound == Float
											.parseFloat(sLower)) {
								entries.removeElementAt(i);
								break;
							}
						}
					}
					entries.add(currentEntry);
				}
			}
			reader.close();
			// loadedFile changes only after the whole file was read without an I/O error.
			loadedFile = key;
		} catch (FileNotFoundException fnf) {
			System.out.println("Legendenfile nicht vorhanden");
		} catch (java.io.IOException iox) {
			System.out.println("Fehler beim Lesen des Legendenfils in Zeile "
					+ lineNumber);
		} finally {
			// The finally block closes the reader and then the archive on the error paths too.
			try {
				if (reader != null)
					reader.close();
			} catch (java.io.IOException iox) {
			}
			try {
				if (zipFile != null)
					zipFile.close();
			} catch (java.io.IOException iox) {
			}
		}
	}

}
