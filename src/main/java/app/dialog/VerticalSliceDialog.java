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
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.MainApp;
import app.ui2.BoundingBox;
import app.ui2.ColorIcon;
import image.JarImageLoader;

/**
 * Modal dialog placing a raster or image file as a vertical slice: the file, the slice name, the
 * start and end point of its trace, its bottom and top, the contour interval and hill shading and
 * the low, middle and high colour of the ramp a raster is coloured with. OK takes the fields over only when they all hold numbers and a
 * file is chosen; Cancel leaves the file and the place as they were.
 */
public class VerticalSliceDialog extends JDialog implements ImportedFile {
    String result = "Canceld";
    String filePath = null;
    String sliceName = null;
    BoundingBox bounds = new BoundingBox(0, 0, 0, 0, 0, 0);
    JTextField pathField;
    JTextField nameField;
    JTextField startXField;
    JTextField startYField;
    JTextField endXField;
    JTextField endYField;
    JTextField bottomField;
    JTextField topField;
    JTextField intervalField;
    JTextField shadingField;
    float interval = 1;
    float shading = 0;
    Color[] colors = { Color.BLUE, Color.YELLOW, Color.RED };
    JButton[] colorButtons = new JButton[3];
    Frame owner;

    public VerticalSliceDialog(Frame owner, String title) {
        super(owner, title);
        this.owner = owner;
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                result = "Canceld";
                setVisible(false);
            }
        });
        setModal(true);
        toFront();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        getContentPane().setLayout(gridbag);
        c.anchor = GridBagConstraints.WEST;
        c.insets = MainApp.borderInsets;

        ImageIcon openIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/OPEN.GIF", this));
        JButton fileButton = new JButton(openIcon);
        fileButton.setToolTipText(MainApp.localize("Auswahl der Raster- oder Bilddatei"));
        fileButton.setHorizontalTextPosition(SwingConstants.CENTER);
        fileButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        fileButton.addActionListener(new SliceFileListener(this));
        c.gridwidth = 1;
        getContentPane().add(fileButton, c);
        pathField = new JTextField("-", 20);
        pathField.setEditable(false);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(pathField, c);

        nameField = addRow("Name", c);
        startXField = addRow("Anfangspunkt X", c);
        startYField = addRow("Anfangspunkt Y", c);
        endXField = addRow("Endpunkt X", c);
        endYField = addRow("Endpunkt Y", c);
        bottomField = addRow("Unterkante (Z)", c);
        topField = addRow("Oberkante (Z)", c);
        intervalField = addRow("Isolinien-Intervall", c);
        shadingField = addRow("Schattierungsfaktor", c);
        JLabel rampLabel = new JLabel(MainApp.localize("Farbverlauf"));
        rampLabel.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(rampLabel, c);
        JPanel colorPanel = new JPanel();
        for (int i = 0; i < 3; i++) {
            colorButtons[i] = new JButton(ColorIcon.colorIcon(colors[i]));
            colorButtons[i].addActionListener(new SliceColorListener(this, i));
            colorPanel.add(colorButtons[i]);
        }
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(colorPanel, c);

        JButton okButton = new JButton(MainApp.localize("OK"));
        okButton.addActionListener(new SliceOkListener(this));
        c.gridwidth = 1;
        getContentPane().add(okButton, c);
        JButton cancelButton = new JButton(MainApp.localize("Abbruch"));
        cancelButton.addActionListener(new SliceCancelListener(this));
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(cancelButton, c);

        loadFields();
        pack();
        setSize(getWidth() + 20, getHeight() + 20);
        setResizable(false);
    }

    private JTextField addRow(String text, GridBagConstraints c) {
        JLabel label = new JLabel(MainApp.localize(text));
        label.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(label, c);
        JTextField field = new JTextField("", 12);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(field, c);
        return field;
    }

    /**
     * Shows the slice's values in the fields.
     */
    void loadFields() {
        pathField.setText(filePath == null ? "-" : filePath);
        nameField.setText(getSliceName());
        startXField.setText(Double.toString(bounds.minX));
        startYField.setText(Double.toString(bounds.minY));
        endXField.setText(Double.toString(bounds.maxX));
        endYField.setText(Double.toString(bounds.maxY));
        bottomField.setText(Double.toString(bounds.minZ));
        topField.setText(Double.toString(bounds.maxZ));
        intervalField.setText(Float.toString(interval));
        shadingField.setText(Float.toString(shading));
    }

    /**
     * Takes the fields over. Returns false, and changes nothing, when no file is chosen or a
     * coordinate is no number.
     */
    boolean takeFields() {
        String path = pathField.getText().trim();
        if (path.length() == 0 || path.equals("-")) return false;
        double[] v = new double[8];
        JTextField[] fields = { startXField, startYField, bottomField, endXField, endYField, topField, intervalField, shadingField };
        try {
            for (int i = 0; i < 8; i++) v[i] = Double.parseDouble(fields[i].getText().trim());
        } catch (NumberFormatException e) {
            return false;
        }
        filePath = path;
        sliceName = nameField.getText().trim();
        bounds = new BoundingBox(v[0], v[1], v[2], v[3], v[4], v[5]);
        interval = (float) v[6];
        shading = (float) v[7];
        return true;
    }

    /**
     * Blocks until OK, Cancel or closing the window hides the dialog.
     */
    public void showDialog() {
        result = "Canceld";
        loadFields();
        setLocationRelativeTo(MainApp.mainFrame);
        setVisible(true);
    }

    public String getResult() {
        return result;
    }

    public void setBounds(BoundingBox box) {
        bounds = box;
        loadFields();
    }

    public void setFilePath(String path) {
        filePath = path;
        loadFields();
    }

    public String getFilePath() {
        return filePath;
    }

    public void setSliceName(String name) {
        sliceName = name;
        loadFields();
    }

    /**
     * The name given to the slice, else the dialog's title.
     */
    public String getSliceName() {
        return sliceName != null && sliceName.length() > 0 ? sliceName : getTitle();
    }

    /**
     * The path of the slice's file.
     */
    @Override
    public String getName() {
        return filePath;
    }

    public BoundingBox getExtent() {
        return bounds;
    }

    /** Sets the low (0), middle (1) or high (2) colour of the ramp. */
    public void setColor(int index, Color color) {
        colors[index] = color;
        colorButtons[index].setIcon(ColorIcon.colorIcon(color));
    }

    public Color getLowColor() {
        return colors[0];
    }

    public Color getMidColor() {
        return colors[1];
    }

    public Color getHighColor() {
        return colors[2];
    }

    public float getInterval() {
        return interval;
    }

    public float getShading() {
        return shading;
    }

    /**
     * The dialog offers no logarithmic colour scale, so the grid is coloured linearly.
     */
    public boolean isLogarithmic() {
        return false;
    }

    public float getMidStop() {
        return (float) (bounds.maxX - bounds.minX);
    }

    public float getHighStop() {
        return (float) bounds.minY;
    }
}
