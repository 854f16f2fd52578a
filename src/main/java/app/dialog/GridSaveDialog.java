/*
 * Collects the settings for writing surfaces as grid files in a modal dialog and keeps them
 * between openings. showDialog rebuilds the offered surfaces from MainApp.getLayers, keeping only
 * TinViewObject and HeightGridLayer entries. It fills the list and both boundary combos from them,
 * restores the other fields and blocks. takeFields checks the input and copies it back, returning
 * false with nothing changed on bad input. setRange may be called before showDialog to propose a
 * rectangle and cell size. List and combo positions are mapped to layers through the surfaces
 * vector.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.MainApp;
import app.ui2.BoundingBox;
import image.JarImageLoader;
import profile.HeightGridLayer;
import profile.Layer;
import profile.TinViewObject;

/**
 * Modal dialog for saving layer surfaces as grid files: the directory, the grid format, the cell
 * size and the rectangle covered, whether the DTM is saved too, the surfaces to save, and the top
 * and base layer of the model. OK takes the fields over only when a directory is chosen and cell
 * size and corners are numbers with the lower left corner below the upper right one; Cancel keeps
 * the values as they were.
 */
public class GridSaveDialog extends JDialog {
    /**
     * Reset to "Canceld" by showDialog, by the cancel listener and by closing the window; the
     * caller reads it after the modal wait.
     */
    String result = "Canceld";
    /**
     * Read-only. GridDirectoryListener writes it, and "-" means no directory, which takeFields
     * rejects.
     */
    JTextField directoryField;
    /**
     * takeFields stores the selected string as it is.
     */
    JComboBox formatCombo;
    JTextField cellSizeField;
    JTextField minXField;
    JTextField minYField;
    JTextField maxXField;
    JTextField maxYField;
    JCheckBox dtmBox;
    JCheckBox overwriteBox;
    /**
     * Allows several selections. Position i is surfaces element i, because showDialog fills both
     * in the same loop.
     */
    JList layerList;
    /**
     * Item 0 is "-" and item i above 0 is surfaces element i-1; chosen does the mapping.
     */
    JComboBox topCombo;
    JComboBox baseCombo;
    Frame owner;
    /**
     * The surfaces offered, in list order.
     */
    Vector surfaces = new Vector();
    /**
     * The values taken over by OK.
     */
    String directory = null;
    String format = "asc";
    float cellSize = 10.0f;
    /**
     * Both corners start at the origin, a rectangle takeFields rejects unless setRange or the user
     * changes it.
     */
    Point2D.Double lowerLeft = new Point2D.Double(0, 0);
    Point2D.Double upperRight = new Point2D.Double(0, 0);
    /**
     * Matches the check box's initial state; showDialog copies the stored value back into the box.
     */
    boolean dtmSelected = true;
    boolean overwrite = false;
    /**
     * Holds Layer objects, not names, and is replaced on each accepted OK.
     */
    Vector selectedLayers = new Vector();
    /**
     * null means no boundary layer was chosen.
     */
    Layer topLayer = null;
    Layer baseLayer = null;

    public GridSaveDialog(Frame owner, String title) {
        super(owner, title, true);
        this.owner = owner;
        // Closing the window counts as cancel, and hiding the modal dialog lets showDialog return.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                result = "Canceld";
                setVisible(false);
            }
        });
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        getContentPane().setLayout(gridbag);
        // Each row is a component with gridwidth 1 followed by one with REMAINDER that ends the
        // row; c is shared by every row.
        c.anchor = GridBagConstraints.WEST;
        c.insets = MainApp.borderInsets;

        // In the directory row the icon button takes the place the other rows give to a label.
        ImageIcon openIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/OPEN.GIF", this));
        JButton directoryButton = new JButton(openIcon);
        directoryButton.setToolTipText(MainApp.localize("Auswahl des Verzeichnisses"));
        directoryButton.setHorizontalTextPosition(SwingConstants.CENTER);
        directoryButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        directoryButton.addActionListener(new GridDirectoryListener(this));
        c.gridwidth = 1;
        getContentPane().add(directoryButton, c);
        // Starts with the "-" placeholder that takeFields treats as no directory chosen.
        directoryField = new JTextField("-", 20);
        directoryField.setEditable(false);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(directoryField, c);

        addLabel("Format", c);
        formatCombo = new JComboBox(new String[] { "asc", "bgrid", "BGF" });
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(formatCombo, c);
        cellSizeField = addField("Zellengroesse", c);
        minXField = addField("X min", c);
        minYField = addField("Y min", c);
        maxXField = addField("X max", c);
        maxYField = addField("Y max", c);

        dtmBox = new JCheckBox(MainApp.localize("DGM speichern"), true);
        c.gridwidth = 1;
        getContentPane().add(dtmBox, c);
        overwriteBox = new JCheckBox(MainApp.localize("Dateien ueberschreiben"), false);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(overwriteBox, c);

        addLabel("Schichtflaechen", c);
        layerList = new JList();
        layerList.setVisibleRowCount(5);
        // The prototype value fixes the cell width, so the list has a size before any names are
        // set.
        layerList.setPrototypeCellValue("Dies ist ein Schichtname");
        JScrollPane layerPane = new JScrollPane(layerList);
        layerPane.setBorder(BorderFactory.createLoweredBevelBorder());
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(layerPane, c);
        addLabel("Obergrenze des Modells", c);
        topCombo = new JComboBox();
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(topCombo, c);
        addLabel("Untergrenze des Modells", c);
        baseCombo = new JComboBox();
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(baseCombo, c);

        JButton okButton = new JButton(MainApp.localize("OK"));
        okButton.addActionListener(new GridSaveOkListener(this));
        c.gridwidth = 1;
        getContentPane().add(okButton, c);
        JButton cancelButton = new JButton(MainApp.localize("Abbruch"));
        cancelButton.addActionListener(new GridSaveCancelListener(this));
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(cancelButton, c);
        // Packed here for the empty list and combos; showDialog packs again once they are filled.
        pack();
        setResizable(true);
    }

    /**
     * Leaves gridwidth at 1, so the next component continues the same row.
     */
    private void addLabel(String text, GridBagConstraints c) {
        JLabel label = new JLabel(MainApp.localize(text));
        label.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(label, c);
    }

    /**
     * Adds a label plus a 10-column field that closes the row, leaving gridwidth at REMAINDER.
     */
    private JTextField addField(String text, GridBagConstraints c) {
        addLabel(text, c);
        JTextField field = new JTextField(10);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(field, c);
        return field;
    }

    /**
     * Takes the fields over; false, with nothing changed, when no directory is chosen, a number
     * field holds no number, the cell size is not positive, or the lower left corner is not below
     * and left of the upper right one.
     */
    boolean takeFields() {
        String dir = directoryField.getText().trim();
        // The directory is checked first, so a missing directory fails even with valid numbers.
        if (dir.length() == 0 || dir.equals("-")) return false;
        float size;
        double x0, y0, x1, y1;
        // All five numbers are parsed into locals before anything is stored, so a single bad field
        // leaves every stored value as it was.
        try {
            size = Float.parseFloat(cellSizeField.getText().trim());
            x0 = Double.parseDouble(minXField.getText().trim());
            y0 = Double.parseDouble(minYField.getText().trim());
            x1 = Double.parseDouble(maxXField.getText().trim());
            y1 = Double.parseDouble(maxYField.getText().trim());
        } catch (NumberFormatException e) {
            return false;
        }
        // The rectangle needs positive width and height. Example: X min 100 with X max 100 fails,
        // while corners (0,0) and (10,5) with cell size 0.5 pass.
        if (size <= 0 || x0 >= x1 || y0 >= y1) return false;
        directory = dir;
        format = (String) formatCombo.getSelectedItem();
        cellSize = size;
        lowerLeft = new Point2D.Double(x0, y0);
        upperRight = new Point2D.Double(x1, y1);
        dtmSelected = dtmBox.isSelected();
        overwrite = overwriteBox.isSelected();
        // A new vector is built, so a vector returned earlier by getSelectedLayers keeps its
        // contents.
        selectedLayers = new Vector();
        // The indices come in ascending order, so the chosen layers keep list order.
        int[] indices = layerList.getSelectedIndices();
        for (int i = 0; i < indices.length; i++) selectedLayers.add(surfaces.get(indices[i]));
        topLayer = chosen(topCombo);
        baseLayer = chosen(baseCombo);
        return true;
    }

    private Layer chosen(JComboBox combo) {
        // A result of -1 means nothing is selected and also gives null. Example: index 2 gives
        // surfaces element 1.
        int index = combo.getSelectedIndex();
        // index 0 is "-", no layer
        return index > 0 ? (Layer) surfaces.get(index - 1) : null;
    }

    /**
     * The rectangle offered for the grids; the cell size is set to a hundredth of its width.
     */
    public void setRange(BoundingBox range) {
        // Both corners are overwritten even for an empty box.
        lowerLeft = new Point2D.Double(range.minX, range.minY);
        upperRight = new Point2D.Double(range.maxX, range.maxY);
        // The cell size changes only for a positive width. Example: minX 0 and maxX 2500 give 25.
        if (range.maxX > range.minX) cellSize = (float) ((range.maxX - range.minX) / 100.0);
    }

    /**
     * Offers the TINs and height grids of the model, then blocks until the dialog is hidden.
     */
    public void showDialog() {
        result = "Canceld";
        // Rebuilt on every opening so that positions match the current layers.
        surfaces = new Vector();
        Vector names = new Vector();
        topCombo.removeAllItems();
        baseCombo.removeAllItems();
        // Adding "-" first makes it the selected item, so earlier boundary choices are not
        // reselected.
        topCombo.addItem("-");
        baseCombo.addItem("-");
        Vector layers = MainApp.getLayers();
        for (int i = 0; i < layers.size(); i++) {
            // Only TINs and height grids count as surfaces; other layer types are neither listed
            // nor offered as boundaries.
            if (layers.get(i) instanceof TinViewObject || layers.get(i) instanceof HeightGridLayer) {
                Layer layer = (Layer) layers.get(i);
                surfaces.add(layer);
                names.add(layer.getName());
                topCombo.addItem(layer.getName());
                baseCombo.addItem(layer.getName());
            }
        }
        // The names are in the same order as surfaces, which takeFields relies on.
        layerList.setListData(names);
        directoryField.setText(directory == null ? "-" : directory);
        // Selects the stored format, which is always one of the combo's three strings.
        formatCombo.setSelectedItem(format);
        cellSizeField.setText(Float.toString(cellSize));
        minXField.setText(Double.toString(lowerLeft.x));
        minYField.setText(Double.toString(lowerLeft.y));
        maxXField.setText(Double.toString(upperRight.x));
        maxYField.setText(Double.toString(upperRight.y));
        dtmBox.setSelected(dtmSelected);
        overwriteBox.setSelected(overwrite);
        // Packed again because the list and the combos may have changed width.
        pack();
        setLocationRelativeTo(MainApp.mainFrame);
        // Blocks until the OK or cancel handling or closing the window hides the dialog.
        setVisible(true);
    }

    public String getResult() {
        return result;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFormat() {
        return format;
    }

    public float getCellSize() {
        return cellSize;
    }

    /**
     * Returns the stored point itself; takeFields and setRange replace it rather than modify it.
     */
    public Point2D.Double getLowerLeft() {
        return lowerLeft;
    }

    public Point2D.Double getUpperRight() {
        return upperRight;
    }

    public boolean isDtmSelected() {
        return dtmSelected;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    /**
     * Holds the layers chosen at the last accepted OK, in list order.
     */
    public Vector getSelectedLayers() {
        return selectedLayers;
    }

    /**
     * The layer chosen as top (true) or base (false) of the model, or null.
     */
    public Layer getBoundaryLayer(boolean top) {
        return top ? topLayer : baseLayer;
    }
}
