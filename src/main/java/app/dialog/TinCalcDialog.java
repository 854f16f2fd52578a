/*
 * Builds a modal dialog for TIN calculation options: a minimum edge angle, smoothing and
 * compacting checkboxes, and three density checkboxes. actionPerformed makes the density boxes
 * behave like a radio group, so exactly one stays ticked, and getDensityFactor turns that choice
 * into a number. The OK and cancel listeners, given this dialog, close it; the caller then reads
 * the result and the getters after showDialog returns.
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

// This class gets the parameters for TIN calulations.
public class TinCalcDialog extends JDialog implements ActionListener {

	/**
	 * Starts as "Canceld"; the cancel listener resets it to that value.
	 */
	String result = "Canceld";
	private JTextField angleField;
	private JButton okButton;
	private JCheckBox smoothCheck;
	private JCheckBox compactCheck;
	private JCheckBox lowCheck;
	private JCheckBox mediumCheck;
	private JCheckBox highCheck;

	public TinCalcDialog(Frame owner) {
		super(owner, MainApp.localize("Tin Berechnung"));
		this.setLocationRelativeTo(MainApp.mainFrame);
		this.addWindowListener(new TinDialogCloseListener(this));
		toFront();

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		getContentPane().setLayout(gridbag);
		c.anchor = GridBagConstraints.NORTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = MainApp.borderInsets;

		JLabel angleLabel = new JLabel(MainApp.localize("minimaler Randwinkel"));
		angleLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth = 1;
		getContentPane().add(angleLabel, c);

		// The angle field starts at "0", matching the fallback that getMinAngle uses for
		// unparsable text.
		angleField = new JTextField("0", 10);
		angleField.setEditable(true);
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(angleField, c);

		c.gridwidth = 1;
		smoothCheck = new JCheckBox(MainApp.localize("TIN glaetten"));
		getContentPane().add(smoothCheck, c);
		smoothCheck.setSelected(false);

		c.gridwidth = GridBagConstraints.REMAINDER;
		compactCheck = new JCheckBox(MainApp.localize("TIN verdichten"), false);
		compactCheck.addActionListener(this);
		getContentPane().add(compactCheck, c);

		c.gridwidth = 1;
		lowCheck = new JCheckBox(MainApp.localize("gering"), false);
		lowCheck.addActionListener(this);
		getContentPane().add(lowCheck, c);

		// Medium starts ticked, so exactly one density box is selected from the start.
		mediumCheck = new JCheckBox(MainApp.localize("mittel"), true);
		mediumCheck.addActionListener(this);
		getContentPane().add(mediumCheck, c);

		c.gridwidth = GridBagConstraints.REMAINDER;
		highCheck = new JCheckBox(MainApp.localize("hoch"), false);
		highCheck.addActionListener(this);
		getContentPane().add(highCheck, c);

		// ok- Button
		okButton = new JButton(MainApp.localize("OK"));
		okButton.addActionListener(createOkListener());
		c.gridwidth = 1;
		getContentPane().add(okButton, c);
		okButton.setEnabled(true);

		// Cancel- Button
		JButton cancelButton = new JButton(MainApp.localize("Abbruch"));
		cancelButton.addActionListener(this.createCancelListener());
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(cancelButton, c);
		getContentPane().add(cancelButton, c);
		pack();
		// Adds 20 pixels to each packed dimension, then locks the size; setModal comes last, so
		// only showDialog blocks.
		setSize(getWidth() + 20, getHeight() + 20);
		setResizable(false);
		setModal(true);
	}

	public boolean isSmoothing() {
		return smoothCheck.isSelected();
	}

	public boolean isCompacting() {
		return compactCheck.isSelected();
	}

	/**
	 * Base factor 0.01: low doubles it to 0.02, high halves it to 0.005, and medium leaves 0.01.
	 * Because the boxes are exclusive, at most one branch applies.
	 */
	public double getDensityFactor() {
		double factor = 0.01;
		if (lowCheck.isSelected())
			factor = factor * 2.0;
		if (highCheck.isSelected())
			factor = factor * 0.5;
		return factor;

	}

	private ActionListener createCancelListener() {
		return new TinDialogCancelListener(this);
	}

	/**
	 * Ticking compact unticks smooth, but smooth has no listener, so ticking smooth leaves compact
	 * alone. When a ticked density box is clicked, Swing unticks it and this handler ticks it
	 * again, so the selection can move but never empty.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == compactCheck) {
			if (compactCheck.isSelected())
				smoothCheck.setSelected(false);
		} else if (e.getSource() == lowCheck) {
			if (lowCheck.isSelected()) {
				mediumCheck.setSelected(false);
				highCheck.setSelected(false);
			} else
				lowCheck.setSelected((true));
		} else if (e.getSource() == mediumCheck) {
			if (mediumCheck.isSelected()) {
				lowCheck.setSelected(false);
				highCheck.setSelected(false);
			} else
				mediumCheck.setSelected((true));
		} else if (e.getSource() == highCheck) {
			if (highCheck.isSelected()) {
				lowCheck.setSelected(false);
				mediumCheck.setSelected(false);
			} else
				highCheck.setSelected((true));
		}
	}

	public String getResult() {
		return result;
	}

	/**
	 * Text that cannot be parsed, such as "" or "abc", yields the default of 0.
	 */
	public float getMinAngle() {
		float minimalAngle = 0.0f;
		try {
			minimalAngle = Float.parseFloat(angleField.getText());
		} catch (java.lang.NumberFormatException nfe) {
			/* zieht Default 0 */
		}
		return minimalAngle;
	}

	private ActionListener createOkListener() {
		return new OkHideListener(this);
	}

	/**
	 * Re-centres on the main frame; because the dialog is modal, setVisible(true) blocks until a
	 * listener hides it.
	 */
	public void showDialog() {
		this.setLocationRelativeTo(MainApp.mainFrame);
		this.setVisible(true);
	}
}
