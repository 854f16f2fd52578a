/*
 * Builds a modal dialog that asks the user to pick one layer name from a combo box, with OK and
 * Cancel buttons. The listeners write into the package-visible fields result and selectedLayer.
 * Callers read those fields through getResult and getSelectedLayer once the dialog is hidden.
 * showDialog refreshes the list before showing it. The refreshed list holds the names of uncovered
 * GeologicalUnit entries from MainApp.layers, after a leading "NN" entry.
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.ToolTipManager;

import app.MainApp;
import app.model2.TinModelBuilder;
import profile.GeologicalUnit;

public class LayerChoiceDialog extends JDialog {
	
	/**
	 * Only the OK listener sets "OK". Closing through the window frame merely hides the dialog, so
	 * the result stays "Canceld" unless OK was pressed.
	 */
	String result = "Canceld";
	private JLabel messageLabel;
	private JButton okButton;

	Frame owner;
	JComboBox layerCombo = null;

	/**
	 * Matches the first combo entry "NN". LayerSelectionListener updates it on each selection, and
	 * refreshLayerList updates it when the previous choice is still listed.
	 */
	String selectedLayer = "NN";

	/**
	 * create a dialog to choose a layer
	 * 
	 * @param parentFrame
	 *            Parent
	 * 
	 */
	public LayerChoiceDialog(Frame parentFrame, String title, String content) {

		super(parentFrame, title);
		owner = parentFrame;

		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
		this.addWindowListener(new LayerDialogCloseAdapter(this));
		// Because the dialog is modal, setVisible(true) in showDialog blocks the caller until a
		// listener or the close adapter hides the dialog, so getResult afterwards sees the final
		// answer.
		this.setModal(true);
		this.toFront();
		GridBagLayout gridBagLayout = new GridBagLayout();
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		this.getContentPane().setLayout(gridBagLayout);
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.insets = MainApp.borderInsets;
		messageLabel = new JLabel(content + " :");
		messageLabel.setForeground(new Color(0, 0, 0));
		this.getContentPane().add(messageLabel, gridBagConstraints);

		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		// createLayerCombo also stores the combo box in layerCombo, which refreshLayerList and
		// LayerSelectionListener rely on.
		this.getContentPane().add(createLayerCombo(), gridBagConstraints);
		okButton = new JButton(MainApp.localize("OK"));
		okButton.addActionListener(this.createOkListener());
		gridBagLayout.setConstraints(okButton, gridBagConstraints);
		gridBagConstraints.gridwidth = 1;
		this.getContentPane().add(okButton, gridBagConstraints);
		okButton.setEnabled(true);
		JButton cancelButton = new JButton(MainApp.localize("Abbruch"));
		cancelButton.addActionListener(this.createCancelListener());
		gridBagLayout.setConstraints(cancelButton, gridBagConstraints);

		this.getContentPane().add(cancelButton, gridBagConstraints);
		pack();
		// Enlarges the packed size by a quarter in each direction, truncated to int; for example,
		// 200 by 100 becomes 250 by 125.
		this.setSize(
				(int) (this.getWidth() * 1.25), (int) (this.getHeight() * 1.25));

	}

	private ActionListener createCancelListener() {
		return new LayerCancelListener(this);
	}

	public String getResult() {
		return result;
	}

	public String getSelectedLayer() {
		return selectedLayer;
	}

	JComboBox createLayerCombo() {
		int i;
		Vector layerNames;

		layerNames = new Vector();
		// Starts with only the "NN" placeholder; real layer names are added by refreshLayerList.
		layerNames.add(new String("NN"));
		layerCombo = new JComboBox();
		for (i = 0; i < layerNames.size(); i++) {
			layerCombo.addItem(layerNames.get(i));
		}
		layerCombo.setMaximumSize(new Dimension(200, 25));
		layerCombo.setPreferredSize(new Dimension(200, 25));
		layerCombo.addActionListener(new LayerSelectionListener(this));
		layerCombo.setToolTipText(MainApp.localize("Auswahl der Schicht"));
		return layerCombo;
	}

	/**
	 * creates the action listener of the OK button
	 * 
	 * @return the action listener
	 */
	private ActionListener createOkListener() {
		return new LayerOkListener(this);
	}

	/**
	 * Reload the layer list with the names of all uncovered geological units.
	 * Keeps the presently selected layer if it is contained in the new list,
	 * otherwise the first layer of the new list is selected. If the new list
	 * is empty the listing remains as it was.
	 */
	public void refreshLayerList() {

		if (layerCombo == null) {
			return; // safeguard for calls before the combo box has been created
		}

		// Without a project the combo box keeps its current entries.
		if (TinModelBuilder.getProject() == null) {
			return;
		}
		Vector groupNames;
		int i;
		groupNames = new Vector();
		for (i = 0; i < MainApp.layers.size(); i++) {
			if (MainApp.layers.get(i) instanceof GeologicalUnit) {
				GeologicalUnit layer = (GeologicalUnit) MainApp.layers
						.get(i);
				if (!layer.isCovered()) {
					groupNames.add(layer.getName());
				}
			}
		}
		// An empty result leaves both the old entries and the old selection untouched.
		if (groupNames.size() == 0) {
			// If no groups remain we may leave
			return;
		}

		// The previous selection must be read here, because removeAllItems clears it.
		String before = (String) layerCombo.getSelectedItem();

		layerCombo.removeAllItems();
		layerCombo.addItem("NN");
		for (i = 0; i < groupNames.size(); i++) {
			layerCombo.addItem(groupNames.get(i));
		}
		// The default is the first real name at index 1, skipping "NN". setSelectedItem fires the
		// selection listener, which copies the name into selectedLayer.
		layerCombo.setSelectedItem(groupNames.get(0));
		for (i = 0; i < groupNames.size(); i++) {
			// A previous choice still present wins over the default. For example, if before is "B"
			// and the names are [A, B], B ends selected. "NN" is never matched here, because only
			// groupNames is scanned.
			if (before.compareTo((String) groupNames.get(i)) == 0) {
				layerCombo.setSelectedItem(groupNames.get(i));
				selectedLayer = (String) groupNames.get(i);
				break;
			}
		}
	}

	public void showDialog() {

		this.setLocationRelativeTo(MainApp.mainFrame);
		// The list is refreshed before pack so the dialog size fits the new entries.
		refreshLayerList();
		okButton.setEnabled(true);

		pack();
		// Adds 10 pixels in width and height to the packed size.
		this.setPreferredSize(
				new Dimension(this.getWidth() + 10, this.getHeight() + 10));
		this.setSize(this.getWidth() + 10, this.getHeight() + 10);
		this.setVisible(true);
	}

}
