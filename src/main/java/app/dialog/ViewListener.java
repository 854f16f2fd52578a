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
 * Modal dialog of the cross-section check ("Profile ueberpruefen"): whether lines missing against
 * the neighbouring sections and elevation differences at the section crossings are looked for,
 * and the largest elevation difference tolerated. The main window creates it once; OK takes the
 * choices over only with a tolerance that is a number of at least 0, Cancel leaves them.
 */
public class ViewListener extends JDialog {
    String result = "Canceld";
    JCheckBox neighborsBox;
    JCheckBox sectionsBox;
    JTextField toleranceField;
    boolean checkNeighbors = true;
    boolean checkSections = true;
    float tolerance = 1.0f;

    public ViewListener(Frame owner, String title) {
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
        c.gridwidth = GridBagConstraints.REMAINDER;
        neighborsBox = new JCheckBox(MainApp.localize("Fehlende Linien in Nachbarschnitten suchen"), true);
        getContentPane().add(neighborsBox, c);
        sectionsBox = new JCheckBox(MainApp.localize("Hoehenabweichungen an Schnittpunkten suchen"), true);
        getContentPane().add(sectionsBox, c);
        JLabel toleranceLabel = new JLabel(MainApp.localize("Maximale Hoehenabweichung"));
        toleranceLabel.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(toleranceLabel, c);
        toleranceField = new JTextField(8);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(toleranceField, c);
        JButton okButton = new JButton(MainApp.localize("OK"));
        okButton.addActionListener(new CheckOkListener(this));
        c.gridwidth = 1;
        getContentPane().add(okButton, c);
        JButton cancelButton = new JButton(MainApp.localize("Abbruch"));
        cancelButton.addActionListener(new CheckCancelListener(this));
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(cancelButton, c);
        pack();
        setResizable(false);
    }

    /**
     * Takes the controls over; false, with nothing changed, when the tolerance is no number or
     * below 0.
     */
    boolean takeFields() {
        float value;
        try {
            value = Float.parseFloat(toleranceField.getText().trim());
        } catch (NumberFormatException e) {
            return false;
        }
        if (value < 0) return false;
        tolerance = value;
        checkNeighbors = neighborsBox.isSelected();
        checkSections = sectionsBox.isSelected();
        return true;
    }

    /**
     * Shows the choices taken over last and blocks until the dialog is hidden.
     */
    public void presentDialog() {
        result = "Canceld";
        neighborsBox.setSelected(checkNeighbors);
        sectionsBox.setSelected(checkSections);
        toleranceField.setText(Float.toString(tolerance));
        setLocationRelativeTo(MainApp.mainFrame);
        setVisible(true);
    }

    public String getResult() {
        return result;
    }

    public boolean isCheckNeighbors() {
        return checkNeighbors;
    }

    public boolean isCheckSections() {
        return checkSections;
    }

    public float getTolerance() {
        return tolerance;
    }
}
