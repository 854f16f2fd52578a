/*
 * Modal dialog that collects options for a TIN calculation: a line name for profile sections, a
 * minimum edge angle, smoothing, densifying and a densification level of low, medium or high. The
 * caller opens it with showDialog, which blocks until the OK or cancel listener stores "OK" or
 * "Canceld" in result and hides the dialog. Afterwards getResult and the getters read the controls
 * directly. The dialog listens to its own densify and level boxes to keep them consistent, and
 * getPointSpacing turns the chosen level into a spacing value.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import app.MainApp;

public class TinDialog extends JDialog implements ActionListener {
    /**
     * Starts as "Canceld", so closing the window before any button press reports a cancel; only
     * the OK and cancel listeners change it.
     */
    String result = "Canceld";
    private JTextField lineNameField;
    private JTextField edgeAngleField;
    private JButton okButton;
    private JCheckBox smoothCheckBox;
    private JCheckBox densifyCheckBox;
    private JCheckBox lowCheckBox;
    private JCheckBox mediumCheckBox;
    private JCheckBox highCheckBox;

    public TinDialog(Frame owner) {
        super(owner, MainApp.localize("Tin Berechnung"));
        // Runs before pack, while the dialog has no size yet; showDialog positions it again once
        // the layout has given it its real size.
        setLocationRelativeTo(MainApp.mainFrame);
        addWindowListener(new TinDialogCloseListener2(this));
        toFront();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        getContentPane().setLayout(gridbag);
        // These first anchor and gridwidth values are replaced before any component is added. Each
        // row below is built from cells added with gridwidth 1 and is closed by a cell added with
        // REMAINDER.
        c.anchor = GridBagConstraints.NORTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = MainApp.borderInsets;
        JLabel label = new JLabel(MainApp.localize("Linienname in Profilschnitten"));
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 1;
        getContentPane().add(label, c);
        this.lineNameField = new JTextField("-", 20);
        this.lineNameField.setEditable(true);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(this.lineNameField, c);
        JLabel label1 = new JLabel(MainApp.localize("minimaler Randwinkel"));
        label1.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(label1, c);
        this.edgeAngleField = new JTextField("0", 10);
        this.edgeAngleField.setEditable(true);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(this.edgeAngleField, c);
        c.gridwidth = 1;
        this.smoothCheckBox = new JCheckBox(MainApp.localize("TIN glaetten"));
        getContentPane().add(this.smoothCheckBox, c);
        this.smoothCheckBox.setSelected(false);
        c.gridwidth = GridBagConstraints.REMAINDER;
        // Only densify gets this dialog as a listener, so ticking densify clears smooth, while
        // ticking smooth afterwards leaves densify ticked.
        this.densifyCheckBox = new JCheckBox(MainApp.localize("TIN verdichten"), false);
        this.densifyCheckBox.addActionListener(this);
        getContentPane().add(this.densifyCheckBox, c);
        c.gridwidth = 1;
        this.lowCheckBox = new JCheckBox(MainApp.localize("gering"), false);
        this.lowCheckBox.addActionListener(this);
        getContentPane().add(this.lowCheckBox, c);
        // Medium starts selected, and actionPerformed keeps exactly one of the three level boxes
        // selected from then on.
        this.mediumCheckBox = new JCheckBox(MainApp.localize("mittel"), true);
        this.mediumCheckBox.addActionListener(this);
        getContentPane().add(this.mediumCheckBox, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        this.highCheckBox = new JCheckBox(MainApp.localize("hoch"), false);
        this.highCheckBox.addActionListener(this);
        getContentPane().add(this.highCheckBox, c);
        this.okButton = new JButton(MainApp.localize("OK"));
        this.okButton.addActionListener(createOkListener());
        c.gridwidth = 1;
        getContentPane().add(this.okButton, c);
        this.okButton.setEnabled(true);
        JButton cancelButton = new JButton(MainApp.localize("Abbruch"));
        cancelButton.addActionListener(createCancelListener());
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(cancelButton, c);
        getContentPane().add(cancelButton, c);
        pack();
        // Adds 20 pixels to the packed width and height as padding around the grid.
        setSize(getWidth() + 20, getHeight() + 20);
        setResizable(false);
        // Set before the first showing, so the setVisible(true) call in showDialog blocks until a
        // listener hides the dialog.
        setModal(true);
    }

    public boolean isSmooth() {
        return this.smoothCheckBox.isSelected();
    }

    public boolean isDensify() {
        return this.densifyCheckBox.isSelected();
    }

    /**
     * Base spacing 0.01, scaled by the level: low gives 0.02, medium leaves 0.01 and high gives
     * 0.005. The two factors would only combine if low and high were ticked together, which
     * actionPerformed prevents.
     */
    public double getPointSpacing() {
        double spacing = 0.01d;
        if (this.lowCheckBox.isSelected()) {
            spacing *= 2.0d;
        }
        if (this.highCheckBox.isSelected()) {
            spacing *= 0.5d;
        }
        return spacing;
    }

    private ActionListener createCancelListener() {
        return new TinCancelListener(this);
    }

    /**
     * A JCheckBox fires its action event after its selected state has already flipped, so
     * isSelected here gives the new state the user just chose.
     */
    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.densifyCheckBox) {
            if (this.densifyCheckBox.isSelected()) {
                this.smoothCheckBox.setSelected(false);
                return;
            }
            return;
        }
        // Unticking the active level is undone by selecting it again, so the three level boxes
        // never end up all empty; medium and high below follow the same rule.
        if (e.getSource() == this.lowCheckBox) {
            if (this.lowCheckBox.isSelected()) {
                this.mediumCheckBox.setSelected(false);
                this.highCheckBox.setSelected(false);
                return;
            } else {
                this.lowCheckBox.setSelected(true);
                return;
            }
        }
        if (e.getSource() == this.mediumCheckBox) {
            if (this.mediumCheckBox.isSelected()) {
                this.lowCheckBox.setSelected(false);
                this.highCheckBox.setSelected(false);
                return;
            } else {
                this.mediumCheckBox.setSelected(true);
                return;
            }
        }
        if (e.getSource() == this.highCheckBox) {
            if (this.highCheckBox.isSelected()) {
                this.lowCheckBox.setSelected(false);
                this.mediumCheckBox.setSelected(false);
            } else {
                this.highCheckBox.setSelected(true);
            }
        }
    }

    public String getResult() {
        return this.result;
    }

    /**
     * Text that is not a float, for example "abc", yields 0.0, the same value as the field's
     * initial text "0".
     */
    public float getEdgeAngle() {
        float angle = 0.0f;
        try {
            angle = Float.parseFloat(this.edgeAngleField.getText());
        } catch (NumberFormatException e) {
        }
        return angle;
    }

    /**
     * Returns the field text as typed, initially "-", with no trimming or checking.
     */
    public String getLineName() {
        return this.lineNameField.getText();
    }

    private ActionListener createOkListener() {
        return new TinOkListener(this);
    }

    /**
     * Re-centres on the main frame now that the dialog has its packed size. setVisible(true) then
     * blocks because the dialog is modal, and returns once a listener or the close handler hides
     * it.
     */
    public void showDialog() {
        setLocationRelativeTo(MainApp.mainFrame);
        setVisible(true);
    }
}
