/*
 * Builds legend entries from the project's unit names: a unit is listed when some layer in items
 * accepts it and its value for the selected attribute has not been listed yet, so each attribute
 * value appears once. The field currentKey is shared state: the label, color and texture getters
 * all read it, so each loop sets it to a unit name before calling them. paintComponent draws the
 * entries on screen and sizes the pane to them, while renderImage draws the same entries into a
 * new image for saving or printing.
 */
package app.ui3;

import app.MainApp;
import app.model2.ColumnFormatter;
import app.model2.TinModelBuilder;
import profile.Layer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * Displays a legend for all loaded elements.
 *
 */
public class ItemListPane extends javax.swing.JRootPane {

    /**
     * The layer list whose accepts method decides which units are shown; addItem appends to it
     * directly.
     */
    private Vector items = null;

    /**
     * Unit name the getters below look up; it stays NN until a drawing loop sets it.
     */
    private String currentKey = "NN";

    private Hashtable cache = new Hashtable();

    public ItemListPane(Vector items) {
        this.items = items;
        Font f = new Font("Dialog", Font.PLAIN, MainApp.fontSize);
        setFont(f);
        setPreferredSize(new Dimension(MainApp.fontSize * 20, MainApp.fontSize * 20));
    }

    /**
     * Draws the entry for the unit in currentKey: a swatch two font sizes wide and one high,
     * offset 5 pixels, then the label three font sizes right of xpos. With fontSize 12 and xpos 20
     * the swatch spans x 25 to 49 and the text starts at x 56.
     */
    public final void drawEntry(Graphics graphics, int xpos, int ypos) {
        Graphics2D g2 = (Graphics2D) graphics;
        g2.setPaint(null);
        g2.setColor(getEntryColor());
        if (MainApp.texturesOn) {
            g2.setPaint(getEntryTexture());
        }
        g2.fillRect(5 + xpos, 5 + ypos, (int) (2 * MainApp.fontSize), +MainApp.fontSize);
        g2.setColor(Color.black);
        g2.drawRect(5 + xpos, 5 + ypos, (int) (2 * MainApp.fontSize), +MainApp.fontSize);
        String txt = getPrimaryLabel();
        String detailText = getDetailText().trim();
        // The legend label is added in parentheses only when it is non-empty and differs from the
        // raw value; value S with label Sand gives "S ( Sand )".
        if (detailText != null && detailText.length() > 0 && detailText.compareTo(txt) != 0) {
            txt += " ( " + detailText + " )";
        }
        g2.drawString(txt, xpos + (int) (3 * MainApp.fontSize), ypos + MainApp.fontSize);
    }

    /**
     * Returns null when no project is loaded.
     */
    public BufferedImage renderImage() {
        cache.clear();
        int xpos = 20;
        int ypos = 40;
        ColumnFormatter table = TinModelBuilder.getProject();
        String text = null;
        Hashtable s = new Hashtable();
        Vector keys = new Vector();
        if (table != null) {
            Vector vec = TinModelBuilder.getProject().getUnitNames();
            for (int i = 0; i < vec.size(); i++) {
                currentKey = (String) vec.get(i);
                for (int j = 0; j < items.size(); j++) {
                    Layer layer = (Layer) items.get(j);
                    if (layer.accepts(currentKey)) {
                        // Entries are deduplicated by primary label, so of two units with the same
                        // attribute value only the first in unit order is listed.
                        if (s.get(getPrimaryLabel()) == null) {
                            s.put(getPrimaryLabel(), currentKey);
                            keys.add(currentKey);
                        }
                    }

                }
            }
            // Width assumes about 7 pixels per character: a longest label of 20 characters gives
            // 7*20+50 = 190 pixels.
            int maxlength = 0;
            for (int i = 0; i < keys.size(); i++) {
                currentKey = (String) keys.get(i);
                text = getPrimaryLabel();
                String detailText = getDetailText().trim();
                if (detailText != null && detailText.length() > 0 && detailText.compareTo(text) != 0) {
                    text += " ( " + detailText + " )";
                }
                if (text.length() > maxlength) {
                    maxlength = text.length();
                }
            }
            // Height budgets 30 pixels per entry plus 100, which matches the 2.5*fontSize step
            // when fontSize is 12.
            BufferedImage image = new BufferedImage(7 * maxlength + 50, 30 * keys.size() + 100, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = (Graphics2D) image.getGraphics();
            Color c = getBackground();
            GradientPaint p = new GradientPaint(0, 0, c, image.getWidth(), image.getHeight(), Color.WHITE);
            g2.setPaint(p);
            g2.fillRect(0, 0, image.getWidth(), image.getHeight());
            for (int i = 0; i < keys.size(); i++) {
                currentKey = (String) keys.get(i);
                drawEntry(g2, xpos, ypos);
                ypos += (int) (MainApp.fontSize * 2.5);
            }
            g2.dispose();
            return image;
        }
        return null;
    }

    /**
     * Returns the legend's label for the unit's attribute value, or null when there is no project
     * or it has no units.
     */
    public final String getDetailText() {
        String text = null;
        if (TinModelBuilder.getProject() != null && TinModelBuilder.getProject().getUnitCount() > 0) {
            text = TinModelBuilder.getProject().getAttributeValue(currentKey, MainApp.selectedAttribute);
            text = MainApp.getLegend().getLabel(text);
            return text;
        }
        return null;
    }

    /**
     * Returns the raw attribute value, or NN without a project or units.
     */
    public final String getPrimaryLabel() {
        if (TinModelBuilder.getProject() != null && TinModelBuilder.getProject().getUnitCount() > 0) {
            String text = TinModelBuilder.getProject().getAttributeValue(currentKey, MainApp.selectedAttribute);
            return text;
        }
        return "NN";
    }

    /**
     * Falls back to gray under the same conditions.
     */
    public final Color getEntryColor() {
        if (TinModelBuilder.getProject() != null && TinModelBuilder.getProject().getUnitCount() > 0) {
            String text = TinModelBuilder.getProject().getAttributeValue(currentKey, MainApp.selectedAttribute);
            Color color = MainApp.getLegend().colorForKey(text);
            return color;
        }
        return Color.GRAY;
    }

    /**
     * Checks only that a project exists, not its unit count; returns null when the legend has no
     * texture for the value.
     */
    public final TexturePaint getEntryTexture() {
        if (TinModelBuilder.getProject() != null) {
            String text = TinModelBuilder.getProject().getAttributeValue(currentKey, MainApp.selectedAttribute);
            if (MainApp.getLegend().getTexturePaint(text) != null) {
                return MainApp.getLegend().getTexturePaint(text);
            }
        }
        return null;
    }

    /**
     * Calling paintComponent directly replaces Swing's usual paint, so the pane's border and child
     * components are not painted.
     */
    @Override
    public void paint(Graphics graphics) {
        paintComponent(graphics);
    }

    @Override
    public void paintComponent(Graphics graphics) {
        cache.clear();
        Dimension dim = getSize();
        this.setOpaque(false);
        Graphics2D g2 = (Graphics2D) graphics;
        Color c = getBackground();
        GradientPaint p = new GradientPaint(0, 0, c, dim.width, dim.height, Color.WHITE);
        g2.setPaint(p);
        g2.fillRect(0, 0, dim.width, dim.height);
        int xpos = 20;
        int ypos = 40;
        ColumnFormatter table = TinModelBuilder.getProject();
        Hashtable s = new Hashtable();
        Vector keys = new Vector();
        if (table != null) {
            Vector vec = TinModelBuilder.getProject().getUnitNames();
            for (int i = 0; i < vec.size(); i++) {
                currentKey = (String) vec.get(i);
                for (int j = 0; j < items.size(); j++) {
                    Layer layer = (Layer) items.get(j);
                    if (layer.accepts(currentKey)) {
                        if (s.get(getPrimaryLabel()) == null) {
                            s.put(getPrimaryLabel(), currentKey);
                            keys.add(currentKey);
                        }
                    }
                }
            }
            for (int i = 0; i < keys.size(); i++) {
                currentKey = (String) keys.get(i);
                drawEntry(graphics, xpos, ypos);
                ypos += (int) (MainApp.fontSize * 2.5);
            }
        }
        // The preferred height becomes where the next entry would start, e.g. 4 entries at
        // fontSize 12 give 40+4*30 = 160, so a surrounding scroll pane can fit the list.
        setPreferredSize(new Dimension(MainApp.fontSize * 20, ypos));
        revalidate();
    }

    /**
     * Lists a layer that was added to the project and draws the list again. The list is the
     * project's own layer list, so a layer already in it is not added twice.
     */
    public void addItem(Layer layer) {
        if (!items.contains(layer))
            items.add(layer);
        repaintIfReady();
    }

    /**
     * getGraphics is null until the pane is displayable, so nothing is drawn before it is shown;
     * otherwise it paints at once instead of queuing a repaint.
     */
    public void repaintIfReady() {
        Graphics g = getGraphics();
        if (g != null) {
            paintComponent(g);
            g.dispose();
        }
    }
}
