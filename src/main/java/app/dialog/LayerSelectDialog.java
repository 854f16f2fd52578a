/*
 * Lets the user choose a layer from "NN" plus the names of geological units that are not covered,
 * with an optional residuals checkbox. showDialog resets result, rebuilds the combo through
 * refreshLayers and blocks until one of the listeners hides the window. The caller then reads
 * getResult, getSelectedLayer and isResidualSelected. The listeners write the package-private
 * fields result and selectedLayer directly, so these fields are the state the dialog shares with
 * them. createLayerCombo runs in the constructor, and refreshLayers does nothing while layerCombo
 * is still null.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.ToolTipManager;

import app.MainApp;
import app.model2.TinModelBuilder;
import profile.GeologicalUnit;

public class LayerSelectDialog extends JDialog {

	/**
	 * Only the OK listener sets "OK". showDialog resets it before each use, so closing the
	 * window leaves "Canceld".
	 */
	String result = "Canceld";

	private JLabel layerLabel;

	private JButton okButton;

	Frame owner;

	/**
	 * Built by createLayerCombo during construction; refreshLayers treats null as not built yet.
	 */
	JComboBox layerCombo = null;

	/**
	 * Kept in step with the combo by LayerComboListener and by refreshLayers; it starts as "NN",
	 * the combo's first entry.
	 */
	String selectedLayer = "NN";

	private JCheckBox residualCheck;

	/**
	 * Constructor: Create this modal dialog with the given <b>owner</b> and
	 * <b>title</b>.
	 */
	public LayerSelectDialog(Frame owner, String title) {
		super(owner, title);
		this.owner = owner;

		// The ToolTipManager is shared, so this switches tooltips to heavyweight popups for the
		// whole application, not just this dialog.
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);

		addWindowListener(new LayerDialogCloseListener2(this));
		// Because the dialog is modal, setVisible(true) in showDialog blocks until a listener
		// hides it.
		setModal(true);
		toFront();

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gridbc = new GridBagConstraints();
		getContentPane().setLayout(layout);

		gridbc.anchor = GridBagConstraints.NORTH;
		gridbc.gridwidth = GridBagConstraints.REMAINDER;
		gridbc.insets = MainApp.borderInsets;
		layerLabel = new JLabel(MainApp.localize("Auswahl der Schicht") + " :");
		layerLabel.setForeground(new Color(0, 0, 0));
		getContentPane().add(layerLabel, gridbc);

		gridbc.anchor = GridBagConstraints.WEST;
		gridbc.gridwidth = 1;

		// The combo fills a whole row of its own.
		gridbc.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(createLayerCombo(), gridbc);

		residualCheck = new JCheckBox(MainApp.localize("Residuen"), false);
		residualCheck.setToolTipText(MainApp.localize("Berechnen der Residuen zur Basisflaeche"));
		residualCheck.setForeground(new Color(0, 0, 0));
		// The checkbox is shown only while hasBoreholeSelection is set. Otherwise isResidualSelected
		// returns its initial false.
		if (MainApp.hasBoreholeSelection) {
		getContentPane().add(residualCheck, gridbc);
		}		
		
		okButton = new JButton(MainApp.localize("OK"));
		okButton.addActionListener(createOkListener());
		layout.setConstraints(okButton, gridbc);
		// OK and Cancel share the last row because each is added with a width of one cell.
		gridbc.gridwidth = 1;
		getContentPane().add(okButton, gridbc);
		okButton.setEnabled(true);

		JButton cancelButton = new JButton(MainApp.localize("Abbruch"));
		cancelButton.addActionListener(createCancelListener());
		layout.setConstraints(cancelButton, gridbc);
		getContentPane().add(cancelButton, gridbc);

		pack();
	}

	private ActionListener createCancelListener() {
		return new LayerCancelListener4(this);
	}

	/** Return true if the residuals to the base surface are to be computed. */
	public boolean isResidualSelected() {
		return residualCheck.isSelected();
	} 

	/** Return the string identifying the result of the dialog. */
	public String getResult() {
		return result;
	}

	/** Return the selected layer. */
	public String getSelectedLayer() {
		return selectedLayer;
	}

	/**
	 * Starts with "NN" as the only entry, so the dialog can be packed before any project exists.
	 * The listener is attached after the items are added, so the automatic selection of the first
	 * item never reaches LayerComboListener.
	 */
	JComboBox createLayerCombo() {

		Vector names = new Vector();
		// layer names

		names.add(new String("NN"));

		layerCombo = new JComboBox();
		for (int i = 0; i < names.size(); i++)
			layerCombo.addItem(names.get(i));
		layerCombo.setMaximumSize(new Dimension(200, 25));
		layerCombo.setPreferredSize(new Dimension(200, 25));
		layerCombo.addActionListener(new LayerComboListener(this));
		layerCombo.setToolTipText(MainApp.localize("Auswahl der Schicht"));

		return layerCombo;
	}

	private ActionListener createOkListener() {
		return new LayerOkListener3(this);
	}

	/**
	 * Rebuilds the combo as "NN" followed by the name of every GeologicalUnit in MainApp.layers
	 * that is not covered, and keeps the earlier choice if it is still listed. Example: with units
	 * A (covered), B and C and a previous choice of C, the entries become NN, B, C and C stays
	 * selected; if C is now covered, the choice falls back to B.
	 */
	public void refreshLayers() {

		if (layerCombo == null)
			return;

		// Without a project there is nothing to list, so the combo keeps its current entries.
		if ( TinModelBuilder.getProject() == null)
			return;
		Vector names = new Vector();

		// layer names of all units that are not covered
		for (int i = 0; i < MainApp.layers.size(); i++) {
			if (MainApp.layers.get(i) instanceof GeologicalUnit) {
				GeologicalUnit unit = (GeologicalUnit) MainApp.layers.get(i);
				if (!unit.isCovered())
					names.add(unit.getName());
			}
		}

		// When no uncovered unit exists, the combo and selectedLayer are left as they were instead
		// of being reduced to "NN".
		if (names.size() == 0)
			return;

		// The choice is read before removeAllItems so it can be restored below.
		String selectedItem = (String) layerCombo.getSelectedItem();
		layerCombo.removeAllItems();

		layerCombo.addItem("NN");

		for (int i = 0; i < names.size(); i++)
			layerCombo.addItem(names.get(i));

		// If the earlier choice was "NN" or is no longer listed, this default applies: the first
		// unit name, not "NN".
		layerCombo.setSelectedItem(names.get(0));

		for (int i = 0; i < names.size(); i++)
			if (selectedItem.compareTo((String) names.get(i)) == 0) {
				layerCombo.setSelectedItem(names.get(i));
				selectedLayer = (String) names.get(i);
				break;
			}
	}

	/**
	 * The order of steps matters. result is reset before the window opens, so closing it reports
	 * "Canceld". refreshLayers runs before pack, so the size fits the new names. The 10-pixel
	 * margin is added after pack, and setVisible blocks here because the dialog is modal.
	 */
	public void showDialog() {

		setLocationRelativeTo(MainApp.mainFrame);

		result = "Canceld";
		refreshLayers();
		okButton.setEnabled(true);
		pack();
		setPreferredSize(new Dimension(getWidth() + 10, getHeight() + 10));
		setSize(getWidth() + 10, getHeight() + 10);
		setVisible(true);
	}

}
