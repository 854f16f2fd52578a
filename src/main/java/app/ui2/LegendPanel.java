/*
 * Reads tab-separated legend files, from the session archive or from disk, into SymbolEntry
 * objects keyed by their first field, and bakes each referenced image into a cached TexturePaint.
 * It answers color, label and texture lookups by key. Files ending in paleg or beleg switch on
 * palette or diverging mode; in these modes, entries whose key parses as a number also become
 * stops of a ColorRamp that colorFor and colorForKey try before the key map. A second constructor
 * builds the same structures from a prepared entry list, and reset empties the maps before a new
 * load.
 */
package app.ui2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.MainApp;
import app.render.TextureLoader;
import image.JarImageLoader;

public class LegendPanel extends java.awt.Component {
    /**
     * Texture paints keyed by resolved image path, so entries that share an image share one paint.
     */
    private Hashtable texturePaints;
    private String lastLabel = null;
    private Graphics2D textureGraphics;
    private BufferedImage textureImage;

    private String currentLine;
    private String colorSpace = "RGBA";
    private final String separator = "\t";
    private String currentKey = null;
    private LineNumberReader reader;
    private Image image;
    private String legendTitle = "";
    private String imagePath;
    private int imageWidth;
    private int imageHeight;
    /**
     * Maps each key to its entry; when a key repeats in a file, the last line's entry is stored
     * here.
     */
    private Hashtable entriesByKey;
    private int lineNumber = -1;
    /**
     * Holds the NN fallback after construction or reset, but loadLegend reuses it for each entry
     * it builds, so after a load it refers to the last entry read.
     */
    private SymbolEntry defaultEntry = null;
    private MediaTracker mediaTracker;
    private Color parsedColor = null;
    private Color defaultColor = java.awt.Color.GRAY;
    private Integer redValue;
    private Integer greenValue;
    private Integer blueValue;
    private Integer alphaValue;
    /**
     * Entries in first-seen order. A repeated key keeps its first entry here while entriesByKey
     * gets the later one, so the two can differ.
     */
    private Vector entries = new Vector();
    private String name = "NN";
    private boolean paletteMode = false;
    private boolean divergingMode = false;
    /**
     * paletteEntries and divergingEntries receive every parsed entry of a paleg or beleg file,
     * repeated keys included, and supply the ramp stops.
     */
    private Vector paletteEntries;
    private Vector divergingEntries;
    private ColorRamp colorScale;
    private TexturePaint texturePaint = null;
    private Tokenizer lineParser;
    String legendFileName = null;
    private ZipFile zipFile = null;
    /**
     * Resolved image path of every line that has one, duplicates included; reset does not clear
     * it.
     */
    Vector keys = new Vector();

    public LegendPanel() {
	currentLine = null;
	entriesByKey = new Hashtable();
	texturePaints = new Hashtable();
	// The NN fallback goes only into the key map, not into entries, and gets index 10000, well
	// above the indices loadLegend counts up from 0.
	defaultEntry = new SymbolEntry("NN", "Unknown", java.awt.Color.gray,
	    "DEFAULTTEXTURE.GIF");
	defaultEntry.setIndex(10000);
	entriesByKey.put("NN", defaultEntry);
    }

    /**
     * Builds the panel from prepared entries: each is indexed by name, listed, and copied into
     * both ramp lists, with later names overwriting earlier ones in the map.
     */
    public LegendPanel(Vector legendEntries, boolean nominalPalette) {
	currentLine = null;
	paletteMode = nominalPalette;
	divergingMode = false;
	entriesByKey = new Hashtable();
	texturePaints = new Hashtable();
	paletteEntries = new Vector();
	divergingEntries = new Vector();
	for (int i = 0; i < legendEntries.size(); i++) {
	    entriesByKey.put(((SymbolEntry) (legendEntries.get(i))).getName(),
		legendEntries.get(i));
	    entries.add(legendEntries.get(i));
	    paletteEntries.add(legendEntries.get(i));
	    divergingEntries.add(legendEntries.get(i));
	}
	Vector pureNumbers=new Vector();
	// Only entries whose name parses as a double become ramp stops, in list order. Names 0, 50 and
	// forest give limits {0, 50} with the first two fill colors.
	for (int j = 0; j < paletteEntries.size(); j++) {
	    SymbolEntry entry = (SymbolEntry) (paletteEntries.get(j));
	    double testNum = 0d;
	    try {
		testNum = Double.parseDouble(entry.getName()); //wenn Fehler, dann ist kein Colorramp!
		pureNumbers.add(entry);
	    } catch (NumberFormatException nfe) {
	    }
	}
// With no numeric names no ramp is built, colorScale stays null, and lookups fall back to the key
// map.
if(pureNumbers.isEmpty())
    return;
	double[] limits = new double[pureNumbers.size()];
	java.awt.Color[] colors = new java.awt.Color[pureNumbers.size()];
	for(int j=0;j<pureNumbers.size();j++){
	    SymbolEntry entry = (SymbolEntry) (pureNumbers.get(j));
	    limits[j]=Double.parseDouble(entry.getName());
	    colors[j]=entry.getFillColor();
	}
	colorScale = new ColorRamp(limits, colors);
	colorScale.setRawColors(true);
    }

    /**
     * Replaces both maps, restores the NN fallback and empties entries; the mode flags, the ramp
     * and keys are left as they are.
     */
    public void reset() {
	currentLine = null;
	entriesByKey = new Hashtable();
	texturePaints = new Hashtable();
	defaultEntry = new SymbolEntry("NN", "Unknown", java.awt.Color.gray,
	    "DEFAULTTEXTURE.GIF");
	defaultEntry.setIndex(10000);
	entriesByKey.put("NN", defaultEntry);
	entries.removeAllElements();
    }

    /**
     * In palette or diverging mode the ramp is tried first. A NullPointerException from a missing
     * ramp, or a NumberFormatException, falls through to the key lookup.
     */
    public java.awt.Color colorFor(double keyValue) {
	java.awt.Color paintColor = null;
	if (paletteMode || divergingMode){
	    try {
		paintColor = colorScale.colorAt(keyValue);
		return paintColor;
	    } catch (NumberFormatException nfe) {
	    } catch (NullPointerException e) {
	    }
	}
	try {
	    // The value is rounded with MathUtil.round to zero places, cast to int and looked up as a
	    // decimal key, so 3.0 searches "3", not "3.0". Any exception here yields gray rather than
	    // defaultColor.
	    paintColor = colorForKey(Integer.toString((int) MathUtil.round(keyValue, 0)));
	} catch (Exception nex) {
	    paintColor = java.awt.Color.gray;
	}
	return paintColor;
    }

    /**
     * Returns defaultColor for a null or unknown key, and for an entry without a fill color.
     */
    public java.awt.Color colorForKey(String keyValue) {
	if (keyValue == null)
	    return defaultColor;
	java.awt.Color paintColor = null;

	// In ramp modes, a key that is not a number throws NumberFormatException and is looked up in
	// the map instead.
	if (paletteMode || divergingMode){
	    try {
		double realVal = Double.parseDouble(keyValue);
		paintColor = colorScale.colorAt(realVal);
		return paintColor;
	    } catch (NumberFormatException nfe) {
	    } catch (NullPointerException e) {
	    }
	}
	paintColor = null;
	java.awt.Color backupColor = defaultColor;
			SymbolEntry entry = (SymbolEntry) entriesByKey.get(keyValue);
	if (entry != null) {
	    paintColor = entry.getFillColor();
	}
	if (paintColor != null)
	    return paintColor;
	else
	    return backupColor;
    }

    /**
     * Returns the map field itself, not a copy, so changes by callers affect later lookups;
     * getEntries does the same with the list.
     */
    public Hashtable getEntryMap() {
	return entriesByKey;
    }

    public Vector getEntries() {
	return entries;
    }

    /**
     * Appends every collected image path to the caller's vector, duplicates included.
     */
    public void collectKeys(Vector _keys) {
	if (keys.size() > 0) {
	    for (int i = 0; i < keys.size(); i++) {
		_keys.add(keys.get(i));
	    }
	}
    }

    /**
     * Unknown keys give an empty label.
     */
    public String getLabel(String keyValue) {
	SymbolEntry entry = null;
	String label = "";
	entry = (SymbolEntry) entriesByKey.get(keyValue);
	if (entry != null)
	    label = entry.getDescription();
	return label;
    }

    /**
     * Searches the first-seen entries for an exact, case-sensitive description match and returns
     * the first key found, or an empty string; getValuesForName returns all such keys.
     */
    public String getValueForName(String title) {
	SymbolEntry entry = null;
	String val = "";
	for (int i = 0; i < entries.size(); i++) {
	    entry = (SymbolEntry) entries.get(i);
	    if (entry.getDescription().compareTo(title) == 0) {
		val = entry.getName();
		break;
	    }
	}
	return val;
    }

    public Vector getValuesForName(String title) {
	SymbolEntry entry = null;
	Vector vals = new Vector();
	for (int i = 0; i < entries.size(); i++) {
	    entry = (SymbolEntry) entries.get(i);
	    if (entry.getDescription().compareTo(title) == 0) {
		vals.add(entry.getName());
	    }
	}
	return vals;
    }

    public String getName() {
	return name;
    }

    /**
     * getLegendName returns the legend name last passed to loadLegend.
     */
    public String getLegendName() {
	return legendTitle;
    }

    /**
     * Delegates to the entry's lookupTexture with the shared paint table; unknown keys give null.
     */
    public TexturePaint getTexturePaint(String keyValue) {
	SymbolEntry entry = null;
	entry = (SymbolEntry) entriesByKey.get(keyValue);
	if (entry != null)
	    return entry.lookupTexture(texturePaints);
	else
	    return null;
    }

    public Hashtable getTexturePaints() {
	return texturePaints;
    }

    public String getLegendFileName() {
	return legendFileName;
    }

    public boolean isDivergingMode() {
	return divergingMode;
    }

    public void resetDefaultColor() {
	defaultColor = java.awt.Color.GRAY;
    }

    public void setDefaultColor(java.awt.Color newColor) {
	defaultColor = newColor;
    }

    /**
     * Adds the file's lines to the current entries without clearing them, so reset comes first for
     * a fresh legend. Indices restart at 0 on each call.
     */
    public void loadLegend(String key) {
	colorSpace = "RBGA";
	lineNumber = 0;
	legendTitle = key;
	name = FileNameUtils.getFileName(key);
	int symbolIndex = 0;
	// A null key, or one without an extension, stops before any file is opened.
	if (key == null) {
	    System.out.println("Error reading legend - legnd name = null");
	    return;
	} else if (FileNameUtils.getExtension(key) == null) {
	    System.out.println("Error reading legend - legnd name = " + key);
	    return;
	}
	// The extension picks the mode: paleg starts a fresh palette list and beleg a fresh diverging
	// list. Neither flag is cleared here, so a mode set by an earlier load stays on.
	if (FileNameUtils.getExtension(key).compareToIgnoreCase("paleg") == 0) {
	    paletteEntries = new Vector();
	    paletteMode = true;
	}
	if (FileNameUtils.getExtension(key).compareToIgnoreCase("beleg") == 0) {
	    divergingEntries = new Vector();
	    divergingMode = true;
	}
	try {
	    boolean fileFoundInJar = true;
	    // In an exported session the key is first looked up as an entry of the archive
	    // MainApp.sessionName; if it is absent, the key is read from disk instead.
	    if (MainApp.isBidExported) {
		zipFile = new ZipFile(new File(MainApp.sessionName));
		ZipEntry entry = zipFile.getEntry(key);
		System.out.println(key);
		if (entry == null) {
		    fileFoundInJar = false;
		    reader = new LineNumberReader(new FileReader(key));
		    if (reader == null)
			return;
		}
		if (fileFoundInJar) {
		    InputStream ins = zipFile.getInputStream(entry);
		    reader = new LineNumberReader(new InputStreamReader(ins));
		}
	    } else {
		reader = new LineNumberReader(new FileReader(key));
	    }
	    // Expected line layout is key, label, red, green, blue, alpha and an optional image path,
	    // separated by tabs. A line whose first field is ColorSpace sets the color space for the
	    // lines after it and may appear anywhere.
	    while (reader.ready()) {
		currentLine = reader.readLine();
		lineNumber++;
		if (currentLine != null) {
		    lineParser = new Tokenizer(currentLine);
		    lineParser.setDelimiter(separator);
		    if (lineParser.hasMoreTokens()) {
			currentKey = lineParser.nextToken().trim();
		    } else {
			currentKey = "";
		    }
		    if (currentKey.compareToIgnoreCase("ColorSpace") == 0) {
			if (lineParser.hasMoreTokens()) {
			    colorSpace = lineParser.nextToken().trim();
			}
			System.out.println("Color space =" + colorSpace);
		    } else {

			// An empty line, or one with only a key, yields no entry.
			if (lineParser.hasMoreTokens()) {
			    lastLabel = lineParser.nextToken().trim();
			    try {
				// A missing or non-numeric component becomes 170, or 255 for alpha.
				try {
				    redValue = new Integer(lineParser.nextToken()
					.trim());
				} catch (Exception ie) {
				    redValue = new Integer(170);
				}
				try {
				    greenValue = new Integer(lineParser
					.nextToken().trim());
				} catch (Exception ie) {
				    greenValue = new Integer(170);
				}
				try {
				    blueValue = new Integer(lineParser
					.nextToken().trim());
				} catch (Exception ie) {
				    blueValue = new Integer(170);
				}
				try {
				    alphaValue = new Integer(lineParser
					.nextToken().trim());
				} catch (Exception ie) {
				    alphaValue = new Integer(255);
				}

				// CMYK values go to ColorConverter.cmykToRgb, and its first three results, cast to
				// int, form an opaque color.
				if (colorSpace.compareToIgnoreCase("CMYK") == 0) {
				    float[] c = ColorConverter.cmykToRgb(
					redValue.intValue(),
					greenValue.intValue(),
					blueValue.intValue(),
					alphaValue.intValue());
				    parsedColor = new Color((int) c[0],
					(int) c[1], (int) c[2]);
				} else {
				    int rv = redValue.intValue();
				    int gv = greenValue.intValue();
				    int bv = blueValue.intValue();
				    int av = alphaValue.intValue();
				    // RGBA values are clamped to 0..255 so the Color constructor accepts them; 300
				    // becomes 255 and -5 becomes 0.
				    if (rv < 0)
					rv = 0;
				    if (rv > 255)
					rv = 255;
				    if (gv < 0)
					gv = 0;
				    if (gv > 255)
					gv = 255;
				    if (bv < 0)
					bv = 0;
				    if (bv > 255)
					bv = 255;
				    if (av < 0)
					av = 0;
				    if (av > 255)
					av = 255;
				    parsedColor = new Color(rv, gv, bv, av);
				}
			    } catch (java.lang.NumberFormatException e) {
				parsedColor = new java.awt.Color(192, 192, 192);
				lineNumber++;
				System.out
				    .println("Fehler in Legendendatei in Zeile: "
					+ lineNumber + "  " + e);
			    }
			    if (lineParser.hasMoreTokens()) {
				imagePath = lineParser.nextToken().trim();
				// The resolved path is both the cache key in texturePaints and the value recorded
				// in keys.
				imagePath = FileNameUtils.resolvePath(imagePath);
			    } else {
				imagePath = null;
			    }
			    if (imagePath != null) {
				keys.add(imagePath);
				// An image already baked is only registered for this key with TextureLoader.
				// Otherwise it is loaded from the session archive or from disk, where the
				// MediaTracker wait makes its size known.
				if (texturePaints.get(imagePath) != null) {
				    TextureLoader.cacheTexture(currentKey, imagePath);
				} else {
				    if (MainApp.isBidExported) {
					image = JarImageLoader.loadJarImage(
					    MainApp.sessionName, imagePath,
					    MainApp.mainWindow);
				    } else {
					image = this.getToolkit().getImage(
					    imagePath);
					mediaTracker = new MediaTracker(this);
					mediaTracker.addImage(image, 1);
					try {
					    mediaTracker.waitForAll();
					} catch (Exception ex) {
					    System.out
						.println("Fehler beim lesen des Bildes");
					}
				    }
				    // Only an image with positive width and height is baked into a white-backed
				    // RGB buffer; otherwise no paint is cached, though the entry still gets the
				    // path.
				    if (image != null && image.getWidth(this) > 0
					&& image.getHeight(this) > 0) {
					imageWidth = image.getWidth(this);
					imageHeight = image.getHeight(this);
					textureImage = new BufferedImage(
					    imageWidth, imageHeight,
					    BufferedImage.TYPE_INT_RGB);
					textureGraphics = textureImage
					    .createGraphics();
					textureGraphics
					    .setBackground(java.awt.Color.white);
					textureGraphics.clearRect(0, 0,
					    imageWidth, imageHeight);
					textureGraphics.drawImage(image, 0, 0,
					    null);
					texturePaint = new TexturePaint(
					    textureImage, new Rectangle(0, 0,
						imageWidth, imageHeight));
					texturePaints.put(imagePath,
					    texturePaint);
					// TextureLoader also receives the baked buffer for this key.
					TextureLoader.cacheTexture(currentKey,
					    imagePath, textureImage);
				    }
				}
			    } // imagePath != null

			    // An entry is built for every line with a label, even if its key repeats; the ramp
			    // lists take it either way.
			    defaultEntry = new SymbolEntry(currentKey, lastLabel,
				parsedColor, imagePath);
			    if (paletteMode) {
				paletteEntries.add(defaultEntry);
			    }
			    if (divergingMode) {
				divergingEntries.add(defaultEntry);
			    }
			    // A new key gets the next index and is appended to entries. A repeated key keeps
			    // its first index, and its new entry replaces the old one only in the map, so the
			    // last listed color wins for lookups.
			    if (entriesByKey.get(currentKey) == null) {
				defaultEntry.setIndex(symbolIndex);
				symbolIndex++;
				entries.add(defaultEntry);
				entriesByKey.put(currentKey, defaultEntry);
			    } else {
				//wenn der Symbolname schon existiert
				//last listed color is used: 
				int prevIndex = ((SymbolEntry) entriesByKey
				    .get(currentKey)).getIndex();
				defaultEntry.setIndex(prevIndex);
				entriesByKey.remove(currentKey);
				entriesByKey.put(currentKey, defaultEntry);
							}
			} // hasMoreTokens -- Tokens for reading a line of the legend file
		    } // the current line does not contain color space

		} //currentline != null ---- there's something to read in current line
	    } //reader.ready() == true
	    // Ramp stops come from entries whose key parses as a double, in file order. Unlike the
	    // list constructor there is no empty check, so a file without numeric keys gives ColorRamp
	    // zero-length arrays.
	    if (divergingMode) {
		Vector pureNumbers=new Vector();
		for (int j = 0; j < divergingEntries.size(); j++) {
		    SymbolEntry entry = (SymbolEntry) (divergingEntries
			.get(j));
		    double testNum = 0d;
		    try {
			testNum = Double.parseDouble(entry.getName()); //wenn Fehler, dann ist kein Colorramp!
			pureNumbers.add(entry);
		    } catch (NumberFormatException nfe) {
		    }
		}
		double[] limits = new double[pureNumbers.size()];
		java.awt.Color[] colors =new java.awt.Color[pureNumbers.size()];
		for(int j=0;j<pureNumbers.size();j++){
		    SymbolEntry entry = (SymbolEntry) (pureNumbers.get(j));
		    limits[j]=Double.parseDouble(entry.getName());
		    colors[j]=entry.getFillColor();
		}
		colorScale = new ColorRamp(limits, colors);
		colorScale.setRawColors(true);
	    }
	    // When both flags are set, the palette ramp built here replaces the diverging one; it is
	    // built without setRawColors(true).
	    if (paletteMode) {
		Vector pureNumbers=new Vector();
		for (int j = 0; j < paletteEntries.size(); j++) {
		    SymbolEntry entry = (SymbolEntry) (paletteEntries
			.get(j));
		    double testNum = 0d;
		    try {
			testNum = Double.parseDouble(entry.getName()); //wenn Fehler, dann ist kein Colorramp!
			pureNumbers.add(entry);
		    } catch (NumberFormatException nfe) {
		    }
		}
		double[] limits = new double[pureNumbers.size()];
		java.awt.Color[] colors = new java.awt.Color[pureNumbers.size()];
		for (int j = 0; j < pureNumbers.size(); j++) {
		    SymbolEntry entry = (SymbolEntry) (pureNumbers
			.get(j));
		    limits[j] = Double.parseDouble(entry.getName());
		    colors[j] = entry.getFillColor();
		}
		colorScale = new ColorRamp(limits, colors);
	    }
	    reader.close();
	    if (zipFile != null) {
		zipFile.close();
	    }
	    // legendFileName changes only after the whole file was read.
	    legendFileName = key;
	} catch (FileNotFoundException fnf) {
	    System.out.println("No legend file");
	} catch (java.io.IOException iox) {
	    System.out.println("error reading legend line " + lineNumber);
	} finally {
	    // The finally block closes the reader and the archive on every path, even when the try has
	    // already closed them.
	    try {
		if (reader != null)
		    reader.close();
	    } catch (java.io.IOException cx) {
	    }
	    try {
		if (zipFile != null)
		    zipFile.close();
	    } catch (java.io.IOException cx) {
	    }
	}
    } //loadLegend()
}
