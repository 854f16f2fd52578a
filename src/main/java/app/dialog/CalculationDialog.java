/*
 * Modal dialog that gathers modelling options and builds layer models for every selected
 * geological unit in two passes over TinModelBuilder's unit lists. showDialog re-enables the
 * option controls and resets the cancelled flag and the progress. calculate then runs pass one,
 * which fills the overall bar to at most 50, and pass two, which always builds surfaces and fills
 * the rest. The cancel listener writes cancelled, status and savedCursor, which calculate and
 * mouseEntered read. actionPerformed keeps the checkboxes consistent: detail options need the
 * all-layers box, and some boxes exclude each other.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import app.MainApp;
import app.model2.TinModelBuilder;
import app.ui2.RangeFieldValidator;
import profile.GeologicalUnit;

public class CalculationDialog extends JDialog implements ActionListener, MouseListener {

	private JLabel headerLabel;
	JButton startButton;
	JButton cancelButton;
	private JCheckBox smoothCheck;
	private JCheckBox densifyCheck;
	private JCheckBox trimBaseCheck;
	private JCheckBox cutTopBaseCheck;
	private JCheckBox allLayersCheck;
	private JCheckBox surfacesCheck;
	private JCheckBox lowCheck;
	private JCheckBox mediumCheck;
	private JCheckBox highCheck;
	private JLabel minThicknessLabel;
	private JTextField minThicknessField;
	/**
	 * Package-visible; the cancel listener writes it.
	 */
	String status = "Canceld";
	private RangeFieldValidator thicknessFilter;

	private JProgressBar progressBar = new JProgressBar();
	/**
	 * Raw Vector of GeologicalUnit objects; calculate replaces it at the start of each pass.
	 */
	private Vector layers = null;

	/**
	 * Set by the cancel listener, cleared by showDialog, and read by calculate only after a unit
	 * has finished, so the running unit always completes.
	 */
	boolean cancelled = false;
	private JLabel statusLabel;
	private JLabel timeLabel;
	private JLabel elapsedLabel;
	/**
	 * Cursor that calculate and the cancel listener want shown; mouseEntered reapplies it.
	 */
	Cursor savedCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

	/**
	 * Lent to each unit through setProgressBar while that unit is calculated, and reset to 0
	 * before each unit.
	 */
	private JProgressBar layerProgressBar = new JProgressBar();

	public CalculationDialog(Frame owner, String title) {
		super(owner, title);
		addWindowListener(new CalculationDialogWindowListener(this));
		// Being modal, setVisible(true) in showDialog blocks its caller until the dialog is hidden
		// again.
		setModal(true);
		this.toFront();

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		this.getContentPane().setLayout(gridbag);

		c.anchor = GridBagConstraints.NORTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = MainApp.borderInsets;
		headerLabel = new JLabel("__________" + MainApp.localize("Berechnen des Gesamtmodells") + "__________");
		headerLabel.setForeground(new Color(0, 0, 0));
		this.getContentPane().add(headerLabel, c);
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;

		statusLabel = new JLabel(MainApp.localize("Berechnung mit START beginnen"));
		statusLabel.setForeground(new Color(0, 0, 0));
		this.getContentPane().add(statusLabel, c);

		c.gridwidth = 1;
		allLayersCheck = new JCheckBox(MainApp.localize("Einstellungen fuer alle Schichten verwenden"), false);
		allLayersCheck.addActionListener(this);
		this.getContentPane().add(allLayersCheck, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		surfacesCheck = new JCheckBox(MainApp.localize("Schichtoberflaechen erstellen"), true);
		surfacesCheck.addActionListener(this);
		this.getContentPane().add(surfacesCheck, c);

		c.gridwidth = 1;
		smoothCheck = new JCheckBox(MainApp.localize("TINs glaetten"), false);
		smoothCheck.addActionListener(this);
		this.getContentPane().add(smoothCheck, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		densifyCheck = new JCheckBox(MainApp.localize("TINs verdichten"), false);
		densifyCheck.addActionListener(this);
		this.getContentPane().add(densifyCheck, c);
		c.gridwidth = 1;
		lowCheck = new JCheckBox(MainApp.localize("gering"), false);
		lowCheck.addActionListener(this);
		this.getContentPane().add(lowCheck, c);
		mediumCheck = new JCheckBox(MainApp.localize("mittel"), true);
		mediumCheck.addActionListener(this);
		this.getContentPane().add(mediumCheck, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		highCheck = new JCheckBox(MainApp.localize("hoch"), false);
		highCheck.addActionListener(this);
		this.getContentPane().add(highCheck, c);
		c.gridwidth = 1;
		trimBaseCheck = new JCheckBox(MainApp.localize("Top-Base bereinigen"), false);
		trimBaseCheck.addActionListener(this);
		this.getContentPane().add(trimBaseCheck, c);

		// thickness
		minThicknessField = new JTextField(5);
		minThicknessField.setText("0.5");
		// Built with 0.0, 1000.0 and 0.5, matching the default text above, and listens to the
		// field's action and focus events; calculate passes its getValue to calculateLayer.
		thicknessFilter = new RangeFieldValidator(0.0, 1000.0, 0.5);
		minThicknessField.addActionListener(thicknessFilter);
		minThicknessField.addFocusListener(thicknessFilter);
		c.gridwidth = 1;
		this.getContentPane().add(minThicknessField, c);
		minThicknessLabel = new JLabel(MainApp.localize("minimale Maechtigkeit"));
		minThicknessLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth = GridBagConstraints.REMAINDER;
		// Starts disabled like the field; both are enabled only while the all-layers and surfaces
		// boxes are both selected.
		minThicknessLabel.setEnabled(false);
		this.getContentPane().add(minThicknessLabel, c);
		// ....thickness

		c.gridwidth = GridBagConstraints.REMAINDER;
		cutTopBaseCheck = new JCheckBox(MainApp.localize("Top-Base schneiden"), false);
		cutTopBaseCheck.addActionListener(this);
		this.getContentPane().add(cutTopBaseCheck, c);

		c.gridwidth = 1;
		timeLabel = new JLabel(MainApp.localize("Verbrauchte Zeit (s) :"));
		this.getContentPane().add(timeLabel, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		elapsedLabel = new JLabel("_____");
		this.getContentPane().add(elapsedLabel, c);

		c.gridwidth = GridBagConstraints.REMAINDER;
		layerProgressBar.setPreferredSize(new Dimension(250, 20));
		this.getContentPane().add(layerProgressBar, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		progressBar.setPreferredSize(new Dimension(350, 20));
		progressBar.setStringPainted(true);
		this.getContentPane().add(progressBar, c);

		startButton = new JButton("START");
		startButton.addActionListener(createStartListener());
		c.gridwidth = 1;
		this.getContentPane().add(startButton, c);
		startButton.setEnabled(true);
		cancelButton = new JButton(MainApp.localize("Abbruch"));
		cancelButton.addActionListener(createCancelListener());
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(cancelButton, c);
		this.getContentPane().add(cancelButton, c);

		// All detail options start disabled; only showDialog and actionPerformed enable them, and
		// only while allLayersCheck is selected.
		densifyCheck.setEnabled(false);
		smoothCheck.setEnabled(false);
		trimBaseCheck.setEnabled(false);
		cutTopBaseCheck.setEnabled(false);
		lowCheck.setEnabled(false);
		mediumCheck.setEnabled(false);
		highCheck.setEnabled(false);
		minThicknessField.setEnabled(false);
		this.pack();
		// Sizes the bar from the packed width, then enlarges the dialog by a quarter: a packed 400
		// by 240 dialog gives a 360-pixel bar and a 500 by 300 window.
		progressBar.setPreferredSize(new Dimension((int) (this.getWidth() * 0.9), MainApp.fontSize));
		this.setSize((int) (this.getWidth() * 1.25), (int) (this.getHeight() * 1.25));
		this.setResizable(false);
		this.setLocationRelativeTo(MainApp.mainFrame);
	}

	private ActionListener createCancelListener() {
		return new CalculationCancelListener(this);
	}

	/**
	 * Runs both passes on the calling thread, painting progress directly between units. Pass one
	 * uses getSelectedUnits after refreshUnitLists and honours the surfaces box. Pass two uses
	 * refreshSelectedUnits and always requests surfaces. With the all-layers box selected, each
	 * unit gets calculateLayer with every option; otherwise it gets calculate with only the
	 * surfaces flag.
	 */
	void calculate() {

		long start = System.currentTimeMillis();
		TinModelBuilder.refreshUnitLists();
		layers = TinModelBuilder.getSelectedUnits();
		// Density factor for calculateLayer: 0.01 for medium, doubled to 0.02 for low, halved to
		// 0.005 for high; the checkbox handlers keep just one level selected.
		double densityFactorOuterBoundaries = 0.01;
		if (lowCheck.isSelected()) {
			densityFactorOuterBoundaries = densityFactorOuterBoundaries * 2.0;
		}
		if (highCheck.isSelected()) {
			densityFactorOuterBoundaries = densityFactorOuterBoundaries * 0.5;
		}
		// single layer models
		float delLayer = 100.0f;
		// Wait cursor and busy flag hold until the end of this method or until the cancel listener
		// restores them.
		savedCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		MainApp.mainWindow.setBusy(true);
		setCursor(savedCursor);
		MainApp.mainWindow.updateLowestLevel();
		// An empty list skips pass one, so the overall bar stays at 0 until pass two.
		if (layers.size() > 0) {
			for (int i = 0; i < layers.size(); i++) {
				// This is integer division before widening to float. Three layers give 16, so the
				// bar ends at 48 after this pass.
				delLayer = 50 / layers.size();
				GeologicalUnit layer = (GeologicalUnit) (layers.get(i));
				layer.setProgressBar(layerProgressBar);
				layerProgressBar.setValue(0);
				statusLabel.setText(MainApp.localize("Berechnen von Schicht") + " : " + layer.getName());
				// Paints the dialog at once so the new status text shows before the unit's long
				// calculation starts.
				update(getGraphics());
				if (allLayersCheck.isSelected()) {
					// The second argument is false in both passes.
					layer.calculateLayer(surfacesCheck.isSelected(), false, smoothCheck.isSelected(), densifyCheck.isSelected(),
							trimBaseCheck.isSelected(), thicknessFilter.getValue(), cutTopBaseCheck.isSelected(), densityFactorOuterBoundaries);
				} else {
					layer.calculate(surfacesCheck.isSelected());
				}

				// Whole seconds since start, left-padded with spaces to at least four characters:
				// 7 s becomes three spaces and 7, while 12345 is left as is.
				String elapsed = Long.toString((System.currentTimeMillis() - start) / 1000);
				while (elapsed.length() < 4) {
					elapsed = " " + elapsed;
				}
				elapsedLabel.setText(elapsed);
				update(getGraphics());
				// Two units give delLayer 25, so the bar reads 25 and then 50; seven units give 7,
				// so it ends at 49.
				progressBar.setValue((int) ((i + 1) * delLayer));
				update(getGraphics());
				layer.setProgressBar(null);
				// Cancel is honoured only between units; returning here skips the cursor reset at
				// the end, which the cancel listener has already done.
				if (cancelled) {
					this.setVisible(false);
					return;
				}
			}
		}
		// Pass two works on the list returned by refreshSelectedUnits, not on the pass-one list.
		layers = TinModelBuilder.refreshSelectedUnits();
		if (layers.size() > 0) {
			// When this list is empty, delLayer keeps its old value, but the loop below then does
			// not run.
			delLayer = 50 / layers.size();
		}
		for (int i = 0; i < layers.size(); i++) {

			GeologicalUnit layer = (GeologicalUnit) (layers.get(i));
			layer.setProgressBar(layerProgressBar);
			layerProgressBar.setValue(0);
			statusLabel.setText(MainApp.localize("Berechnen von Schicht") + " : " + layer.getName());
			if (allLayersCheck.isSelected()) {
				// true requests surfaces whatever surfacesCheck says.
				layer.calculateLayer(true,
						false, smoothCheck.isSelected(), densifyCheck.isSelected(), trimBaseCheck.isSelected(),
						thicknessFilter.getValue(), cutTopBaseCheck.isSelected(), densityFactorOuterBoundaries);
			} else {
				layer.calculate(true);
			}

			String elapsed = Long.toString((System.currentTimeMillis() - start) / 1000);
			while (elapsed.length() < 4) {
				elapsed = " " + elapsed;
			}
			elapsedLabel.setText(elapsed);
			update(getGraphics());
			// Offset by 50 so pass two fills the upper half: four units give 62, 74, 86 and 98.
			progressBar.setValue((int) ((i + 1) * delLayer) + 50);
			update(getGraphics());
			if (cancelled) {
				this.setVisible(false);
				return;
			}
			layer.setProgressBar(null);
		}

		// After a complete run every option control is disabled; a later showDialog enables them
		// again.
		allLayersCheck.setEnabled(false);
		densifyCheck.setEnabled(false);
		smoothCheck.setEnabled(false);
		trimBaseCheck.setEnabled(false);
		cutTopBaseCheck.setEnabled(false);
		lowCheck.setEnabled(false);
		mediumCheck.setEnabled(false);
		highCheck.setEnabled(false);
		minThicknessField.setEnabled(false);

		savedCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		setCursor(savedCursor);
		MainApp.mainWindow.setBusy(false);
	}

	/**
	 * Prepares the dialog for a new run and shows it. Its enable rules match the all-layers branch
	 * of actionPerformed, and because the dialog is modal this call returns only once the dialog
	 * is hidden.
	 */
	public void showDialog() {
		this.setLocationRelativeTo(MainApp.mainFrame);
		allLayersCheck.setEnabled(true);
		cancelled = false;
		if (allLayersCheck.isSelected()) {
			densifyCheck.setEnabled(true);
			smoothCheck.setEnabled(true);
			if (surfacesCheck.isSelected()) {
				trimBaseCheck.setEnabled(true);
				cutTopBaseCheck.setEnabled(true);
				minThicknessField.setEnabled(true);
				minThicknessLabel.setEnabled(true);
			}
			lowCheck.setEnabled(true);
			mediumCheck.setEnabled(true);
			highCheck.setEnabled(true);

		}
		timeLabel.setText(MainApp.localize("Verbrauchte Zeit (s) :"));

		progressBar.setValue(0);
		startButton.setText("START");
		cancelButton.setVisible(true);
		cancelButton.setEnabled(true);
		this.setVisible(true);
	}

	/**
	 * Returns after the first matching source. Smooth and densify exclude each other, as do trim
	 * and cut, though both of a pair may be off; low, medium and high act as a radio group.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == allLayersCheck) {
			if (allLayersCheck.isSelected()) {
				densifyCheck.setEnabled(true);
				smoothCheck.setEnabled(true);
				if (surfacesCheck.isSelected()) {
					trimBaseCheck.setEnabled(true);
					cutTopBaseCheck.setEnabled(true);
					minThicknessField.setEnabled(true);
					minThicknessLabel.setEnabled(true);
				}
				lowCheck.setEnabled(true);
				mediumCheck.setEnabled(true);
				highCheck.setEnabled(true);
			} else {
				// Disabling leaves each box's selection as it was.
				densifyCheck.setEnabled(false);
				smoothCheck.setEnabled(false);
				trimBaseCheck.setEnabled(false);
				cutTopBaseCheck.setEnabled(false);
				minThicknessField.setEnabled(false);
				minThicknessLabel.setEnabled(false);
				lowCheck.setEnabled(false);
				mediumCheck.setEnabled(false);
				highCheck.setEnabled(false);
			}
			return;
		}
		if (e.getSource() == surfacesCheck) {
			if (allLayersCheck.isSelected() && surfacesCheck.isSelected()) {
				trimBaseCheck.setEnabled(true);
				cutTopBaseCheck.setEnabled(true);
				minThicknessField.setEnabled(true);
				minThicknessLabel.setEnabled(true);
			} else {
				trimBaseCheck.setEnabled(false);
				cutTopBaseCheck.setEnabled(false);
				minThicknessField.setEnabled(false);
				minThicknessLabel.setEnabled(false);
			}
			return;
		}
		if (e.getSource() == smoothCheck) {
			if (smoothCheck.isSelected()) {
				// setSelected fires no ActionEvent, so this does not re-enter actionPerformed for
				// densifyCheck.
				densifyCheck.setSelected(false);
			}
			return;
		}
		if (e.getSource() == densifyCheck) {
			if (densifyCheck.isSelected()) {
				smoothCheck.setSelected(false);
			}
			return;
		}
		if (e.getSource() == cutTopBaseCheck) {
			if (cutTopBaseCheck.isSelected()) {
				trimBaseCheck.setSelected(false);
			}
			return;
		}
		if (e.getSource() == trimBaseCheck) {
			if (trimBaseCheck.isSelected()) {
				cutTopBaseCheck.setSelected(false);
			}
			return;
		}
		if (e.getSource() == lowCheck) {
			if (lowCheck.isSelected()) {
				mediumCheck.setSelected(false);
				highCheck.setSelected(false);
			} else {
				// Unchecking the selected level checks it again, so one of low, medium and high
				// stays selected.
				this.lowCheck.setSelected(true);
			}
			return;
		}
		if (e.getSource() == mediumCheck) {
			if (mediumCheck.isSelected()) {
				lowCheck.setSelected(false);
				highCheck.setSelected(false);
			} else {
				this.mediumCheck.setSelected(true);
			}
			return;
		}
		if (e.getSource() == highCheck) {
			if (highCheck.isSelected()) {
				lowCheck.setSelected(false);
				mediumCheck.setSelected(false);
			} else {
				this.highCheck.setSelected(true);
			}
			return;
		}

	}

	private ActionListener createStartListener() {
		return new StartStopListener(this);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * Reapplies savedCursor, such as the wait cursor set by calculate.
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		setCursor(savedCursor);

	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

}
