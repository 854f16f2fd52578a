package app.voxel.io;

import app.MainApp;
import app.ui2.ColorRamp;
import app.ui2.SymbolEntry;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JRootPane;

/**
 * Draws either the entries of a legend file or, when none is set, a vertical 256-line colour ramp.
 */
public class LegendView extends JRootPane {

    private boolean reversed = false;  // How the legend should be drawn
    private     app.ui2.LegendPanel legendFile = null;  // legend File, if palette Collor not used
    private ColorRamp     colorRamp    = null;    // palette based legend, if palette colors is used
    private double          minValue, maxValue;  // the  min and maxe value for the legend scale
    private String          title = "Legende";   // the title of the legend

    /**
     * Set the legend obtained from loading a legend file
     * @param legendFile a LegendPanel
     */
    public void setLegendFile(app.ui2.LegendPanel legendFile) {
        this.legendFile = legendFile;
    }

    /**
     * Convenience method to check if both colorRamp and legendFile have been set.
     */
    public boolean isReady() {
        // True only when both are set, although painting uses just one of them.
        if (this.colorRamp != null && this.legendFile != null) {
            return true;
        }
        return false;
    }

    /** Set the colorRamp if colors from palette are used
     * @param colorRamp a ColorRamp Object
     * @param minValue the minimum data value for the scale
     * @param maxValue the maximum data value for the scale
     */
    public void setColorRamp(ColorRamp colorRamp, double minValue, double maxValue) {
        this.colorRamp = colorRamp;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /** Set the title which will appear at the top of the legend
     * @param title the title of the legend
     */
    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * Sets legend to be drawn in reversed order.
     * Default is false.
     */
    public void setReversed (boolean reversed) {
        this.reversed = reversed;
    }

    /**
     * Just call paintComponent
     */
    public void paint(Graphics g) {
        // super.paint is not called, so everything is drawn by paintComponent alone, including the
        // gradient background.
        paintComponent (g);
    }

    /**
     * The label reads "name - nextName". An empty or "NN" next name marks the last class and is
     * shown as ">= name".
     */
    public final void drawEntryBetween(Graphics g, int xpos, int ypos, SymbolEntry se, String nextName) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(null);
        g2.setColor(se.getFillColor());
        // With texturesOn set, the entry's texture replaces the fill colour; this needs a legend
        // file to be set.
        if (MainApp.texturesOn) {
            // use the texture paint of the entry
            g2.setPaint(se.lookupTexture(legendFile.getTexturePaints()));
        }
        g2.fillRect (xpos+5, ypos+5, MainApp.fontSize, MainApp.fontSize);
        g2.setColor(Color.black);
        g2.drawRect(xpos+5, ypos+5, MainApp.fontSize, MainApp.fontSize);
        String name = se.getName();
        String botname = "";
        if (nextName.length() > 0 && nextName.compareToIgnoreCase("NN") != 0 ) {
            botname = name + " - " + nextName;
        }
        else {
            botname = " >= " + name;  // last entry is >= Start Value
        }
        // The description is appended in brackets unless it equals the label already built.
        String description = se.getDescription().trim();
        if (description != null && description.length() > 0) {
            if (description.compareTo(botname) != 0) {
                botname += " ( " + description + " )";
            }
        }
        // Text here starts 15 pixels after the swatch, while drawEntry uses 10.
        g2.drawString(botname, xpos+MainApp.fontSize + 15, ypos + MainApp.fontSize);
    }


    /**
     * Draws a square swatch of fontSize pixels with a black frame, then the name, plus the
     * description when it differs from the name.
     */
    public final void drawEntry(Graphics g, int xpos, int ypos, SymbolEntry se) {

        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(null);
        g2.setColor(se.getFillColor());
        if (MainApp.texturesOn) {
            // use the texture paint of the entry
            g2.setPaint(se.lookupTexture(legendFile.getTexturePaints()));
        }
        g2.fillRect (xpos+5, ypos+5, MainApp.fontSize, MainApp.fontSize);
        g2.setColor(Color.black);
        g2.drawRect(xpos+5, ypos+5, MainApp.fontSize, MainApp.fontSize);
        String name = se.getName();
        String description = se.getDescription().trim();
        if (description != null && description.length() > 0) {
            if (description.compareTo(name) != 0) {
                name += " ( " + description + " )";
            }
        }
        g2.drawString(name, xpos+MainApp.fontSize + 10, ypos + MainApp.fontSize);
    }

    /**
     * Method overridden from JComponent
     */
    public void paintComponent(Graphics g) {
        // Paints background, title and legend, then sets the preferred height to the last ypos at
        // a fixed width of 200 and revalidates so the parent lays out again.
        Dimension d = getSize();
        setOpaque(false);

        Graphics2D g2 = (Graphics2D) g;
        // get background color
        Color bg = getBackground();
        // Backgrounds with every channel above 200 are darkened by 30 so the gradient to white
        // stays visible, e.g. 238,238,238 becomes 208,208,208.
        if (bg.getRed() > 200 && bg.getGreen() > 200 && bg.getBlue() > 200) {
            bg = new Color(bg.getRed()-30, bg.getGreen()-30, bg.getBlue() -30);
        }
        GradientPaint gp = new GradientPaint (
                0, 0, bg, d.width, d.height, Color.WHITE
        );
        g2.setPaint(gp);
        g2.fillRect(0, 0, d.width, d.height);

        // Rows start 20 pixels from the top left, and each row is fontSize plus ry pixels high.
        int xpos    = 20;
        int ypos     = 20;
        int ry = 10;

        g2.setPaint(null);
        // print the title at the top
        g2.setColor(Color.BLACK);
        g2.drawString(title, xpos + 40, ypos);
        ypos += MainApp.fontSize;

        if (legendFile != null) {
            Hashtable entryMap = legendFile.getEntryMap();
            Vector keys= new Vector(entryMap.keySet());
            // try to sort keys numerically, keys may be categorical
            boolean sortNumeric = true;
            // Only the first key decides whether keys are sorted as numbers.
            try {
                float val  = Float.parseFloat ((String) keys.get(0));
            } catch (NumberFormatException e) {
                sortNumeric = false;
            } catch (ArrayIndexOutOfBoundsException e) {
                sortNumeric = false;
            }

            if (sortNumeric) {
                // sort keys numerically
                boolean swap = true;
                // The string sort puts "10" before "9", so the bubble pass then orders by float
                // value, e.g. "10","2","9" becomes "2","9","10". A pair with an unparsable key is
                // never swapped.
                Collections.sort(keys);
                while (swap) {
                    swap = false;
                    for (int i = 0; i < keys.size() -1; i++) {
                        String key1 = (String) keys.get(i);
                        String key2 = (String) keys.get(i+1);
                        float wert1 = 0.0f;
                        float wert2 = 0.0f;
                        try {
                            wert1 = Float.parseFloat(key1);
                            wert2 = Float.parseFloat(key2);
                            if (wert1 > wert2) {
                                // swap positions
                                keys.setElementAt(key2, i);
                                keys.setElementAt(key1, (i+1));
                                swap = true;
                            }
                        } catch (Exception ex) {
                            // keys that are not numbers keep their place
                        }
                    }
                }
            } // end sortNumeric
            else {
                // Categorical keys are ordered by each entry's index.
                boolean swap = true;
                while (swap) {
                    swap = false;
                    for (int i = 0; i < keys.size() -1; i++) {
                        String key1 = (String) keys.get(i);
                        String key2 = (String) keys.get(i+1);
                        SymbolEntry se1 = (SymbolEntry) entryMap.get(key1);
                        SymbolEntry se2 = (SymbolEntry) entryMap.get(key2);
                        if (se1.getIndex() > se2.getIndex()) {
                            // swap positions
                            keys.setElementAt(key2, i);
                            keys.setElementAt(key1, (i+1));
                            swap = true;
                        }
                    }
                }
            }
            // The reversed order runs from last to first and never uses the range labels. Both
            // orders skip the "NN" key.
            if (reversed) {
                for (int i = keys.size() - 1; i >= 0; i--) {
                    // retrieve entry from hashtable
                    String key = (String) keys.elementAt(i);
                    if (key.compareTo("NN") != 0 ) {
                        SymbolEntry se = (SymbolEntry) entryMap.get(key);
                        // draw the entry
                        this.drawEntry(g, xpos, ypos, se);
                        ypos += MainApp.fontSize + ry;
                    }
                }
            }
            else {
                for (int i = 0; i < keys.size(); i++) {
                    // retrieve entry from hashtable
                    String key = (String) keys.elementAt(i);
                    if (key.compareTo("NN") != 0 ) {
                        // in diverging mode each entry is labelled with the range up to the next entry
                        if (legendFile.isDivergingMode()) {
                            // The last entry gets an empty next name, which is shown as ">= name".
                            String nextName = "";
                            if (i < keys.size() -1 ) {
                                // key is switched to the next key only to read its name and is
                                // then restored, so the current entry is the one drawn.
                                key = (String) keys.elementAt(i +1);
                                SymbolEntry se2 = (SymbolEntry) entryMap.get(key);
                                nextName     = se2.getName();
                                key = (String) keys.elementAt(i);
                            }
                            // draw the entry with the next entry
                            SymbolEntry se = (SymbolEntry) entryMap.get(key);
                            this.drawEntryBetween(g, xpos, ypos, se, nextName);
                        }
                        else {
                            // retrieve entry from hashtable
                            SymbolEntry se = (SymbolEntry) entryMap.get(key);
                            this.drawEntry(g, xpos, ypos, se);
                        }
                        ypos += MainApp.fontSize + ry;
                    }
                }
            }
        }
        else if (colorRamp != null) {
            // if colorramp, then show a digit coloring
            float cfactor = 255.0f / (float) (maxValue - minValue);
            // print max value
            g2.setColor(Color.BLACK);
            // Labels sit beside the top, the middle (128 lines down) and the bottom of the
            // 256-line ramp.
            g2.drawString(Double.toString(reversed ? minValue : maxValue), xpos + 55, ypos + 15);
            g2.drawString(Double.toString((maxValue+minValue)/2), xpos + 55, ypos + 15 + 128);
            g2.drawString(Double.toString(reversed ? maxValue : minValue), xpos + 55, ypos + 256);
            // cfactor maps an offset from minValue onto ramp indices 0 to 255, e.g. min 0 and max
            // 10 give 25.5.
            for (int i = 0; i < 256; i++) {
                // draw 256 color entries counting from top to bottom 255, 254 ...
                int idx = 255 - i;
                // The top line uses index 255 unless the legend is reversed.
                if (reversed) {
                    idx = i;
                }
                // wert is an offset from minValue, not a data value. Multiplied by cfactor it
                // gives idx back, e.g. 128 gives 128, subject to float rounding under the int
                // cast.
                double wert = (double) idx / 255.0f * (maxValue - minValue);
                // set the text color
                g2.setColor(Color.BLACK);

                // reset paint
                g2.setPaint(null);
                // One horizontal line of 40 pixels per colour, so the ramp is 256 pixels tall.
                g2.setColor(colorRamp.colorAt((int) (wert * cfactor)));
                // one line per color
                g2.drawLine(xpos+5,ypos, xpos+45,ypos);
                ypos++;
            }

        }
        // reset preferred size
        setPreferredSize (new Dimension (200, ypos));
        // queue re-painting the components of legend panel
        revalidate();
    }
}
