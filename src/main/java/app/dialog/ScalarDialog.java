package app.dialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import app.MainApp;

/**
 * Settings of a planar fault: base elevation, top elevation or the layer the top refers to, dip
 * angle and dip direction. The fault reads them through the getters, which parse the fields;
 * a field that holds no number gives 0 (90 for the angle, a vertical plane).
 */
public class ScalarDialog extends JDialog {
    String result = "Canceld";
    /** base elevation of the fault plane */
    public JTextField baseElevationField;
    /** top elevation of the fault plane */
    JTextField topElevationField;
    /** dip angle in degrees from horizontal */
    public JTextField dipAngleField;
    /** dips to the other side of the trace */
    JCheckBox reverseDipBox;
    /** the layer the top elevation refers to, or null */
    String topElevationReference = null;
    JTextField referenceField;

    public ScalarDialog(Frame owner, String title) {
        super(owner, title, true);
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
        baseElevationField = addRow("Basis-Hoehe", c);
        topElevationField = addRow("Top-Hoehe", c);
        referenceField = addRow("Bezug der Top-Hoehe", c);
        referenceField.setEditable(false);
        dipAngleField = addRow("Einfallswinkel", c);
        reverseDipBox = new JCheckBox(MainApp.localize("Einfallsrichtung umkehren"), false);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(reverseDipBox, c);
        JButton okButton = new JButton(MainApp.localize("OK"));
        okButton.addActionListener(new ScalarOkListener(this));
        c.gridwidth = 1;
        getContentPane().add(okButton, c);
        pack();
        setResizable(false);
    }

    private JTextField addRow(String text, GridBagConstraints c) {
        JLabel label = new JLabel(MainApp.localize(text));
        label.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(label, c);
        JTextField field = new JTextField("0", 10);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(field, c);
        return field;
    }

    private static double parse(JTextField field, double fallback) {
        try {
            return Double.parseDouble(field.getText().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public String getResult() {
        return result;
    }

    public void setTopElevationText(String text) {
        topElevationField.setText(text);
    }

    public void setDipReversed(boolean reversed) {
        reverseDipBox.setSelected(reversed);
    }

    public double getBaseElevation() {
        return parse(baseElevationField, 0.0);
    }

    public double getTopElevation() {
        return parse(topElevationField, 0.0);
    }

    public double getAngle() {
        return parse(dipAngleField, 90.0);
    }

    public boolean getDirection() {
        return reverseDipBox.isSelected();
    }

    public String getTopElevationReference() {
        return topElevationReference;
    }

    public void setTopElevationReference(String reference) {
        topElevationReference = reference;
        referenceField.setText(reference == null ? "" : reference);
    }
}
