/*
 * Modal Swing dialog that edits a background image path and two elevation limits, which are kept
 * in fields that last between showings. showDialog resets result, copies the stored limits and
 * path into the text fields and blocks until the dialog is hidden. The file button writes a chosen
 * path into the field. The OK listener calls takeFields and sets result to "OK" only when it
 * succeeds; Cancel and the close box only hide the dialog. After showDialog returns, callers check
 * getResult and read the limits, image and path. The grid is only stored and returned here.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.MainApp;
import contour.ElevationGrid;
import image.ImageLoader;
import image.JarImageLoader;

/**
 * Modal dialog for the background image of a cross-section: the image file and the elevations of
 * its lower and upper edge. OK reads the image and takes the limits over only when both hold
 * numbers; Cancel leaves image and limits as they were.
 */
public class BackgroundImageDialog2 extends JDialog {
    /**
     * Stays "Canceld" unless the OK listener succeeds; showDialog resets it on each showing.
     */
    String result = "Canceld";
    JTextField pathField;
    JTextField upperField;
    JTextField lowerField;
    Frame owner;
    /**
     * Defaults of 0.0 show up in the fields until a caller sets other limits.
     */
    float upperLimit = 0.0f;
    float lowerLimit = 0.0f;
    /**
     * imagePath and image work as a cache: takeFields reads the file again only when the path
     * changes or no image is held.
     */
    String imagePath = null;
    BufferedImage image = null;
    /**
     * The raster the image belongs to, if any.
     */
    ElevationGrid grid = null;

    public BackgroundImageDialog2(Frame owner, String title) {
        super(owner, title, true);
        this.owner = owner;
        // Closing the window by its close box counts as a cancel.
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
        c.anchor = GridBagConstraints.WEST;
        c.insets = MainApp.borderInsets;

        ImageIcon openIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/OPEN.GIF", this));
        JButton fileButton = new JButton(openIcon);
        fileButton.setToolTipText(MainApp.localize("Auswahl der Bilddatei"));
        fileButton.setHorizontalTextPosition(SwingConstants.CENTER);
        fileButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        fileButton.addActionListener(new BackgroundFileListener(this));
        c.gridwidth = 1;
        getContentPane().add(fileButton, c);
        // "-" is the placeholder for no file, and takeFields never treats it as a path.
        pathField = new JTextField("-", 20);
        pathField.setEditable(false);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(pathField, c);

        JLabel upperLabel = new JLabel(MainApp.localize("Oberkante (Hoehe)"));
        upperLabel.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(upperLabel, c);
        upperField = new JTextField(10);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(upperField, c);
        JLabel lowerLabel = new JLabel(MainApp.localize("Unterkante (Hoehe)"));
        lowerLabel.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(lowerLabel, c);
        lowerField = new JTextField(10);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(lowerField, c);

        JButton okButton = new JButton(MainApp.localize("OK"));
        okButton.addActionListener(new BackgroundOkListener(this));
        c.gridwidth = 1;
        getContentPane().add(okButton, c);
        JButton cancelButton = new JButton(MainApp.localize("Abbruch"));
        cancelButton.addActionListener(new BackgroundCancelListener(this));
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(cancelButton, c);
        pack();
        // Adds 20 pixels of slack to the packed size in each direction.
        setSize(getWidth() + 20, getHeight() + 20);
        setResizable(false);
    }

    /**
     * Takes the limits over and reads the chosen image; false, with nothing changed, when a limit
     * holds no number.
     */
    boolean takeFields() {
        // Both limits are parsed before either is stored, so a valid upper value with an invalid
        // lower one leaves both old limits in place. The order of the two limits is not checked.
        float upper;
        float lower;
        try {
            upper = Float.parseFloat(upperField.getText().trim());
            lower = Float.parseFloat(lowerField.getText().trim());
        } catch (NumberFormatException e) {
            return false;
        }
        upperLimit = upper;
        lowerLimit = lower;
        String path = pathField.getText().trim();
        // Example: reopening the dialog with the same path while an image is held skips the read.
        // A new path, or an earlier read that left image null, triggers a new ImageLoader call.
        if (path.length() > 0 && !path.equals("-") && (!path.equals(imagePath) || image == null)) {
            imagePath = path;
            image = ImageLoader.loadBufferedImage(path, false);
        }
        return true;
    }

    public void showDialog() {
        // Resetting result keeps the outcome of an earlier showing from carrying over; only the OK
        // listener sets "OK" again.
        result = "Canceld";
        upperField.setText(Float.toString(upperLimit));
        lowerField.setText(Float.toString(lowerLimit));
        // A null imagePath is shown as the "-" placeholder.
        pathField.setText(imagePath == null ? "-" : imagePath);
        setLocationRelativeTo(MainApp.mainFrame);
        setVisible(true);
    }

    public String getResult() {
        return result;
    }

    public void setUpperLimit(float value) {
        upperLimit = value;
    }

    public void setLowerLimit(float value) {
        lowerLimit = value;
    }

    public float getUpperLimit() {
        return upperLimit;
    }

    public float getLowerLimit() {
        return lowerLimit;
    }

    public BufferedImage getImage() {
        return image;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String path) {
        imagePath = path;
    }

    public ElevationGrid getGrid() {
        return grid;
    }

    public void setGrid(ElevationGrid grid) {
        this.grid = grid;
    }
}
