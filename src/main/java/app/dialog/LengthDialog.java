/*
 * Modeless dialog that shows the length of the last added segment and the running total since the
 * last reset, in meters or kilometers. Callers feed it with addSegment and clear it with reset.
 * The two radio buttons pick the unit, and updateTexts and addSegment render the stored meter
 * values through MathUtil.round(..., 3). Closing only hides it, so the totals survive until reset.
 */
package app.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.MainApp;
import app.ui2.MathUtil;

public class LengthDialog extends JDialog implements ActionListener {

	private JTextField segmentLengthField = new JTextField(10);
	private JTextField totalLengthField = new JTextField(10);
	private JRadioButton meterRadio;
	private JRadioButton kilometerRadio;
	private JButton closeButton;

	/**
	 * Both are kept in meters; kilometer mode only divides the displayed value by 1000.
	 */
	private double segmentLength = 0, totalLength = 0;


	public LengthDialog(Frame owner, String title) {
		super(owner, title);
		addWindowListener(new LengthDialogWindowListener(this));
		this.getContentPane().setLayout(new BorderLayout());

		JPanel meterPanel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = MainApp.borderInsets;
		c.gridwidth = GridBagConstraints.REMAINDER;
		meterPanel.setLayout(gridbag);
		meterRadio = new JRadioButton(MainApp.localize("In Meter"));
		// Kilometers are selected at start. The radios share no ButtonGroup, so actionPerformed
		// keeps them exclusive by hand.
		meterRadio.setSelected(false);
		meterRadio.addActionListener(this);
		c.gridwidth = 1;
		meterPanel.add(meterRadio, c);
		kilometerRadio = new JRadioButton(MainApp.localize("In Kilometer"));
		kilometerRadio.setSelected(true);
		kilometerRadio.addActionListener(this);
		c.gridwidth = GridBagConstraints.REMAINDER;
		meterPanel.add(kilometerRadio, c);

		JLabel lengthLabel = new JLabel(MainApp.localize("Segment Laenge (letztes)"));
		lengthLabel.setForeground(Color.black);
		c.gridwidth = 1;
		meterPanel.add(lengthLabel, c);
		// The initial text shows 0, which reads the same in either unit.
		segmentLengthField.setText(Double.toString(MathUtil.round(segmentLength, 3)));
		segmentLengthField.setAutoscrolls(true);
		segmentLengthField.setEditable(false);
		segmentLengthField.setMinimumSize(MainApp.largeButtonSize);
		c.gridwidth = GridBagConstraints.REMAINDER;
		meterPanel.add(segmentLengthField, c);

		JLabel totalLabel = new JLabel(MainApp.localize("Volle Laenge"));
		totalLabel.setForeground(Color.black);
		c.gridwidth = 1;
		meterPanel.add(totalLabel, c);
		totalLengthField.setText(Double.toString(MathUtil.round(totalLength, 3)));
		totalLengthField.setAutoscrolls(true);
		totalLengthField.setEditable(false);
		totalLengthField.setMinimumSize(MainApp.largeButtonSize);
		c.gridwidth = GridBagConstraints.REMAINDER;
		meterPanel.add(totalLengthField, c);

		this.getContentPane().add(meterPanel, BorderLayout.CENTER);

		closeButton = new JButton(MainApp.localize("Schliessen"));
		closeButton.addActionListener(this);
		closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
		closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		closeButton.setBorderPainted(true);
		this.getContentPane().add(closeButton, BorderLayout.SOUTH);
		this.pack();

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == closeButton) {
			this.setVisible(false);
		}
		if (e.getSource() == meterRadio) {
			// Selects the clicked radio again, since clicking an already selected ungrouped radio
			// button deselects it.
			meterRadio.setSelected(true);
			kilometerRadio.setSelected(false);
			updateTexts();
		}
		if (e.getSource() == kilometerRadio) {
			meterRadio.setSelected(false);
			kilometerRadio.setSelected(true);
			updateTexts();
		}
	}

	/**
	 * Re-renders both stored values in the chosen unit: a total of 1500 m shows as 1500.0 in meter
	 * mode and as 1.5 in kilometer mode.
	 */
	private void updateTexts() {
		if (meterRadio.isSelected()) {
			segmentLengthField.setText(Double.toString(MathUtil.round(segmentLength, 3)));
			totalLengthField.setText(Double.toString(MathUtil.round(totalLength, 3)));
		} else {
			segmentLengthField.setText(Double.toString(MathUtil.round(this.segmentLength / 1000, 3)));
			totalLengthField.setText(Double.toString(MathUtil.round(this.totalLength / 1000, 3)));
		}
		this.repaint();
	}

	/**
	 * Replaces the segment value and adds it to the total: adding 200 and then 300 leaves segment
	 * 300 and total 500, shown as 0.3 and 0.5 in kilometers.
	 */
	public void addSegment(double length) {
		this.segmentLength = length;
		this.totalLength = totalLength + length;
		if (meterRadio.isSelected()) {
			segmentLengthField.setText(Double.toString(MathUtil.round(this.segmentLength, 3)));
			totalLengthField.setText(Double.toString(MathUtil.round(totalLength, 3)));
		} else {
			segmentLengthField.setText(Double.toString(MathUtil.round(this.segmentLength / 1000, 3)));
			totalLengthField.setText(Double.toString(MathUtil.round(this.totalLength / 1000, 3)));
		}
		this.repaint();
	}

	/**
	 * Writes the zeros without unit conversion, which is right for both units.
	 */
	public void reset() {
		segmentLength = 0;
		totalLength = 0;
		segmentLengthField.setText(Double.toString(MathUtil.round(segmentLength, 3)));
		totalLengthField.setText(Double.toString(MathUtil.round(totalLength, 3)));
		this.repaint();

	}

	/**
	 * The dialog is modeless, so this returns at once and addSegment can update it while shown;
	 * always-on-top keeps it above other windows.
	 */
	public void showDialog() {
		this.setLocationRelativeTo(MainApp.mainFrame);
		this.setAlwaysOnTop(true);
		this.toFront();
		this.setVisible(true);
	}
}
