/*
 * Collects the export settings in a modal dialog and keeps them between openings. showDialog
 * resets the result, fills every field from the stored values and blocks in setVisible(true).
 * ExportOkListener calls takeFields, which checks the input and copies it back, then sets the
 * result to "OK" and hides the dialog; cancel and the window close button only hide it. Afterwards
 * the caller reads getResult and, on "OK", the getters. The path field is read-only, so only
 * ExportDirectoryListener changes it.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.MainApp;
import image.JarImageLoader;

/**
 * Modal dialog of the GALMELIA export: the model grid (columns, rows, cell size), the project
 * properties holding conductivity and layer number, the output directory and file prefix, and
 * the head and drawdown values. OK takes the fields over only when the numbers are valid and an
 * output directory is chosen; Cancel keeps the values as they were.
 */
public class ExportDialog extends JDialog {
    /**
     * Reset to "Canceld" on every showDialog; within this package only ExportOkListener sets it to
     * "OK".
     */
    String result = "Canceld";
    JTextField columnsField;
    JTextField rowsField;
    JTextField cellSizeField;
    JTextField conductivityField;
    JTextField layerField;
    /**
     * Read-only. ExportDirectoryListener writes it, and "-" stands for no directory, which
     * takeFields rejects.
     */
    JTextField outputPathField;
    JTextField prefixField;
    JTextField headField;
    JTextField drawdownField;
    Frame owner;
    /**
     * The values taken over by OK.
     */
    int columns = 100;
    int rows = 100;
    float cellSize = 100.0f;
    String conductivityProperty = "KF";
    String layerProperty = "LAYER";
    /**
     * Stays null until the first accepted OK; showDialog shows null as "-".
     */
    String outputPath = null;
    String outputPrefix = "gal";
    double headValue = 0.0;
    double drawdownValue = 0.0;

    public ExportDialog(Frame owner, String title) {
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
        columnsField = addField("Spalten", c);
        rowsField = addField("Zeilen", c);
        cellSizeField = addField("Zellengroesse", c);
        conductivityField = addField("Eigenschaft Durchlaessigkeit", c);
        layerField = addField("Eigenschaft Schichtnummer", c);

        // In the directory row the icon button takes the place the other rows give to a label.
        ImageIcon openIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/OPEN.GIF", this));
        JButton directoryButton = new JButton(openIcon);
        directoryButton.setToolTipText(MainApp.localize("Auswahl des Ausgabeverzeichnisses"));
        directoryButton.setHorizontalTextPosition(SwingConstants.CENTER);
        directoryButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        directoryButton.addActionListener(new ExportDirectoryListener(this));
        c.gridwidth = 1;
        getContentPane().add(directoryButton, c);
        // Starts with the "-" placeholder that takeFields treats as no directory chosen.
        outputPathField = new JTextField("-", 20);
        outputPathField.setEditable(false);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(outputPathField, c);
        prefixField = addField("Dateipraefix", c);
        headField = addField("Potentialhoehe", c);
        drawdownField = addField("Absenkung", c);

        JButton okButton = new JButton(MainApp.localize("OK"));
        okButton.addActionListener(new ExportOkListener(this));
        c.gridwidth = 1;
        getContentPane().add(okButton, c);
        JButton cancelButton = new JButton(MainApp.localize("Abbruch"));
        cancelButton.addActionListener(new ExportCancelListener(this));
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(cancelButton, c);
        pack();
        setResizable(false);
    }

    /**
     * Adds one row: a localized black label of width 1, then a 10-column field that closes the
     * row. gridwidth is left at REMAINDER.
     */
    private JTextField addField(String text, GridBagConstraints c) {
        JLabel label = new JLabel(MainApp.localize(text));
        label.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(label, c);
        JTextField field = new JTextField(10);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(field, c);
        return field;
    }

    /**
     * Takes the fields over; false, with nothing changed, when no output directory is chosen,
     * columns, rows or cell size are not positive numbers, or head or drawdown is no number.
     */
    boolean takeFields() {
        // The directory is checked first, so a missing directory fails even when every number is
        // valid.
        String path = outputPathField.getText().trim();
        if (path.length() == 0 || path.equals("-")) return false;
        int c, r;
        float size;
        double head, drawdown;
        // All five numbers are parsed into locals before anything is stored, so a single bad field
        // leaves every stored value as it was.
        try {
            c = Integer.parseInt(columnsField.getText().trim());
            r = Integer.parseInt(rowsField.getText().trim());
            size = Float.parseFloat(cellSizeField.getText().trim());
            head = Double.parseDouble(headField.getText().trim());
            drawdown = Double.parseDouble(drawdownField.getText().trim());
        } catch (NumberFormatException e) {
            return false;
        }
        // Zero or negative sizes fail. Head and drawdown may be any parsed number, negative
        // included. Example: columns "0" returns false, while rows "50" with cell size "12.5"
        // passes.
        if (c <= 0 || r <= 0 || size <= 0) return false;
        columns = c;
        rows = r;
        cellSize = size;
        headValue = head;
        drawdownValue = drawdown;
        // The text properties and the prefix are taken as typed, and empty strings are accepted.
        conductivityProperty = conductivityField.getText().trim();
        layerProperty = layerField.getText().trim();
        outputPath = path;
        outputPrefix = prefixField.getText().trim();
        return true;
    }

    /**
     * Refills every field from the stored values, so edits left in the fields by a cancelled
     * opening are discarded. The call blocks until the dialog is hidden.
     */
    public void showDialog() {
        result = "Canceld";
        columnsField.setText(Integer.toString(columns));
        rowsField.setText(Integer.toString(rows));
        cellSizeField.setText(Float.toString(cellSize));
        conductivityField.setText(conductivityProperty);
        layerField.setText(layerProperty);
        outputPathField.setText(outputPath == null ? "-" : outputPath);
        prefixField.setText(outputPrefix);
        headField.setText(Double.toString(headValue));
        drawdownField.setText(Double.toString(drawdownValue));
        setLocationRelativeTo(MainApp.mainFrame);
        setVisible(true);
    }

    /**
     * Returns "OK" after an accepted OK, otherwise "Canceld".
     */
    public String getResult() {
        return result;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public float getCellSize() {
        return cellSize;
    }

    /**
     * Returns the taken-over property name, not the text field.
     */
    public String getConductivityField() {
        return conductivityProperty;
    }

    public String getLayerField() {
        return layerProperty;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getOutputPrefix() {
        return outputPrefix;
    }

    public double getHeadValue() {
        return headValue;
    }

    public double getDrawdownValue() {
        return drawdownValue;
    }
}
