/*
 * Modal dialog that edits one x/y pair kept in valueX and valueY. A caller sets the pair with setX
 * and setY, then calls showDialog, which resets result, copies the pair into the text fields and
 * blocks. When it returns, the caller reads getResult and the getters. The OK listener calls
 * takeFields and sets result to "OK" only when it returns true. The Cancel listener and the close
 * box set "Canceld" and hide the dialog.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import app.MainApp;

/**
 * Modal dialog for entering one map coordinate, prefilled with a given point. OK takes the two
 * fields over only when both hold numbers; Cancel leaves the coordinate as it was.
 */
public class CoordinateDialog extends JDialog {
    /**
     * Stays "Canceld" unless the OK listener succeeds.
     */
    String result = "Canceld";
    JTextField xField;
    JTextField yField;
    double valueX = 0.0;
    double valueY = 0.0;

    public CoordinateDialog(Frame owner, String title) {
        super(owner, title, true);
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
        JLabel xLabel = new JLabel(MainApp.localize("X-Koordinate"));
        xLabel.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(xLabel, c);
        xField = new JTextField(12);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(xField, c);
        JLabel yLabel = new JLabel(MainApp.localize("Y-Koordinate"));
        yLabel.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(yLabel, c);
        yField = new JTextField(12);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(yField, c);
        JButton okButton = new JButton(MainApp.localize("OK"));
        okButton.addActionListener(new CoordinateOkListener(this));
        c.gridwidth = 1;
        getContentPane().add(okButton, c);
        JButton cancelButton = new JButton(MainApp.localize("Abbruch"));
        cancelButton.addActionListener(new CoordinateCancelListener(this));
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(cancelButton, c);
        pack();
        // Adds 20 pixels of slack to the packed size in each direction.
        setSize(getWidth() + 20, getHeight() + 20);
        setResizable(false);
    }

    /**
     * Takes both fields over; false, with nothing changed, when one holds no number.
     */
    boolean takeFields() {
        // Both values are parsed before either is stored, so "12.5" with "abc" leaves valueX
        // unchanged as well. Double.parseDouble also accepts forms such as "1e3".
        try {
            double x = Double.parseDouble(xField.getText().trim());
            double y = Double.parseDouble(yField.getText().trim());
            valueX = x;
            valueY = y;
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void setX(double x) {
        valueX = x;
    }

    public void setY(double y) {
        valueY = y;
    }

    public double getValueX() {
        return valueX;
    }

    public double getValueY() {
        return valueY;
    }

    /**
     * Shows the current coordinate and blocks until the dialog is hidden.
     */
    public void showDialog() {
        // Resetting result keeps the outcome of an earlier showing from carrying over; only the OK
        // listener sets "OK" again.
        result = "Canceld";
        // Double.toString writes large values in exponent form, for example 1.0E7 for 10000000,
        // and parseDouble reads that form back.
        xField.setText(Double.toString(valueX));
        yField.setText(Double.toString(valueY));
        setLocationRelativeTo(MainApp.mainFrame);
        setVisible(true);
    }

    public String getResult() {
        return result;
    }

}
