/*
 * Collects the settings for showing the map view in 3D and hands them to the caller after a modal
 * wait. showDialog rebuilds the surface list from the model's layers, copies the last stored
 * elevation and transparency into their fields and blocks. The OK listener then calls takeFields,
 * which stores both numbers only when both parse; cancel or closing leaves the result at
 * "Canceld". Name, surface and checkboxes are read live from the widgets, while elevation and
 * transparency come from the stored floats. A layer set with setMapObject is told of each accepted
 * OK until release clears it.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import app.MainApp;
import app.ui2.RangeFieldValidator;
import profile.HeightGridLayer;
import profile.Layer;
import profile.TinViewObject;

/**
 * Modal dialog for placing the current map view in the 3D view: the name of the new map, the
 * surface (height grid or TIN) it is draped on, or a fixed elevation, its transparency, and
 * whether the image is cut to the map boundary. OK refuses an elevation or transparency that is no
 * number.
 */
public class Map3DDialog extends JDialog {
    /**
     * Package-visible so the OK and cancel listeners can set it; showDialog resets it on each
     * opening, so "OK" means an OK during that opening.
     */
    String result = "Canceld";
    JTextField nameField;
    /**
     * Holds "-" first and then layer names, and is rebuilt on each showDialog.
     */
    JComboBox surfaceCombo;
    JCheckBox boundaryBox;
    JCheckBox show3DBox;
    JCheckBox fixedHeightBox;
    JTextField elevationField;
    JTextField transparencyField;
    /**
     * The values taken over by OK.
     */
    float elevation = 0.0f;
    /**
     * Kept between openings: showDialog writes it back into the field, so an edit made before a
     * cancel is discarded.
     */
    float transparency = 0.0f;
    /**
     * The map layer these settings belong to; told of each change taken over.
     */
    Layer mapObject = null;

    /**
     * viewCount only forms the default map name, e.g. the title "Map" and a count of 3 give "Map
     * 3".
     */
    public Map3DDialog(Frame owner, String title, int viewCount) {
        super(owner, title, true);
        // Closing counts as cancel; hiding rather than disposing keeps the dialog reusable for the
        // next showDialog.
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

        addLabel("Name der Karte", c);
        nameField = new JTextField(title + " " + viewCount, 15);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(nameField, c);

        addLabel("Oberflaeche", c);
        surfaceCombo = new JComboBox();
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(surfaceCombo, c);

        fixedHeightBox = new JCheckBox(MainApp.localize("Feste Hoehe"), false);
        c.gridwidth = 1;
        getContentPane().add(fixedHeightBox, c);
        elevationField = new JTextField("0.0", 8);
        // One RangeFieldValidator instance listens both for Enter and for focus loss, with -100000
        // and 100000 as its range arguments.
        RangeFieldValidator elevationValidator = new RangeFieldValidator(-100000.0, 100000.0, 0.0);
        elevationField.addActionListener(elevationValidator);
        elevationField.addFocusListener(elevationValidator);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(elevationField, c);

        addLabel("Transparenz 3D (0..1)", c);
        transparencyField = new JTextField("0.0", 8);
        // The range arguments 0 and 1 match the 0..1 shown in the label.
        RangeFieldValidator transparencyValidator = new RangeFieldValidator(0.0, 1.0, 0.0);
        transparencyField.addActionListener(transparencyValidator);
        transparencyField.addFocusListener(transparencyValidator);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(transparencyField, c);

        boundaryBox = new JCheckBox(MainApp.localize("Kartenbegrenzung"), false);
        c.gridwidth = 1;
        getContentPane().add(boundaryBox, c);
        show3DBox = new JCheckBox(MainApp.localize("In 3D anzeigen"), true);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(show3DBox, c);

        JButton okButton = new JButton(MainApp.localize("OK"));
        okButton.addActionListener(new Map3DOkListener(this));
        c.gridwidth = 1;
        getContentPane().add(okButton, c);
        JButton cancelButton = new JButton(MainApp.localize("Abbruch"));
        cancelButton.addActionListener(new Map3DCancelListener(this));
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(cancelButton, c);

        pack();
        setSize(getWidth() + 20, getHeight() + 20);
        setResizable(false);
    }

    /**
     * Puts a localized black label in the first column; the caller's next component uses REMAINDER
     * to end the row.
     */
    private void addLabel(String text, GridBagConstraints c) {
        JLabel label = new JLabel(MainApp.localize(text));
        label.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(label, c);
    }

    /**
     * Takes the number fields over; false, with nothing changed, when one holds no number.
     */
    boolean takeFields() {
        // Both fields are parsed into locals before either is stored, so a bad value in one keeps
        // both old values, e.g. "12.5" with "abc" returns false and changes nothing.
        try {
            float e = Float.parseFloat(elevationField.getText().trim());
            float t = Float.parseFloat(transparencyField.getText().trim());
            elevation = e;
            transparency = t;
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * Offers the height grids and TINs of the model as surfaces, then blocks until the dialog is
     * hidden.
     */
    public void showDialog() {
        result = "Canceld";
        // The current choice is saved first because removeAllItems discards the selection.
        Object chosen = surfaceCombo.getSelectedItem();
        surfaceCombo.removeAllItems();
        // "-" is the entry for no surface, the same text getSurfaceName gives when nothing is
        // selected.
        surfaceCombo.addItem("-");
        Vector layers = MainApp.getLayers();
        for (int i = 0; i < layers.size(); i++) {
            // Only height grids and TINs are offered; every other layer type is skipped.
            if (layers.get(i) instanceof HeightGridLayer || layers.get(i) instanceof TinViewObject) {
                surfaceCombo.addItem(((Layer) layers.get(i)).getName());
            }
        }
        // On this uneditable combo, a name that is no longer listed leaves the auto-selected "-"
        // in place, so a removed surface falls back to none.
        if (chosen != null) surfaceCombo.setSelectedItem(chosen);
        // The fields show the last values taken over, not the text left from a cancelled opening.
        elevationField.setText(Float.toString(elevation));
        transparencyField.setText(Float.toString(transparency));
        pack();
        setLocationRelativeTo(MainApp.mainFrame);
        setVisible(true);
    }

    public String getResult() {
        return result;
    }

    public String getMapName() {
        return nameField.getText();
    }

    /**
     * Without a selection, "-" is returned as well, so callers see one value for no surface.
     */
    public String getSurfaceName() {
        Object surface = surfaceCombo.getSelectedItem();
        return surface == null ? "-" : surface.toString();
    }

    public boolean useMapBoundary() {
        return boundaryBox.isSelected();
    }

    public boolean getShowIn3D() {
        return show3DBox.isSelected();
    }

    public boolean isFixedHeight() {
        return fixedHeightBox.isSelected();
    }

    /**
     * The fixed elevation, or the offset above the surface.
     */
    public float getElevation() {
        return elevation;
    }

    public float getTransparency() {
        return transparency;
    }

    /**
     * Once it is set, each OK that takes the fields over calls onSettingsChanged on this layer.
     */
    public void setMapObject(Layer map) {
        mapObject = map;
    }

    /**
     * Called when the map layer is removed.
     */
    public void release() {
        // The reference is cleared before dispose, so the dialog no longer points at the removed
        // layer.
        mapObject = null;
        dispose();
    }
}
