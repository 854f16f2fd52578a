/*
 * Builds a settings panel with an auto-overview checkbox, a depth text field, a font chooser and
 * an apply button. The panel writes its values into the static fields MainApp.noDataValue and
 * MainApp.dialogFont. After changes it asks the main window to refresh all views, when that window
 * exists. Pressing Enter in the depth field updates only the depth value. The apply button updates
 * both the depth and the font. Depth text that does not parse becomes 1E33F.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.MainApp;
import app.ui2.FontChooser;

public class SettingsPanel extends JPanel implements ActionListener, ChangeListener{
	
	private FontChooser fontChooser;
	private JCheckBox overviewCheckBox;
	private JButton applyButton;
	private JTextField depthField;

	public SettingsPanel() {
		JLabel dialogLabel;
		GridBagLayout gridBagLayout = new GridBagLayout();
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = MainApp.borderInsets;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.setBorder(MainApp.createBorder(this.getBackground()));
		this.setLayout(gridBagLayout);
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.gridwidth = 1;
		// Checked by default; callers read the state through isOverviewSelected.
		overviewCheckBox = new JCheckBox(MainApp.localize("Automatische Gesamtansicht"), true);
		overviewCheckBox.setToolTipText(MainApp
				.localize("Automatisches Zoomen auf Gesamtansicht beim Hinzufuegen einer Bohrung"));
		overviewCheckBox.setForeground(new Color(0, 0, 0));
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;;
		// A ChangeListener is notified of every button-model change, such as press, arm and
		// rollover, so one click may refresh the views several times.
		overviewCheckBox.addChangeListener(this);
		this.add(overviewCheckBox, gridBagConstraints);		
		String value = new String(MainApp.localize("Bohrprofil nur anzeigen bis") + " :");
		dialogLabel = new JLabel(value);
		dialogLabel.setForeground(new Color(0, 0, 0));
		this.add(dialogLabel, gridBagConstraints);
		this.depthField = new JTextField ();
		this.depthField.setPreferredSize(new Dimension(80, 20));
		this.depthField.setMaximumSize(new Dimension(80, 20));
		this.depthField.setMinimumSize(new Dimension(80, 20));
		this.depthField.setToolTipText(MainApp.localize("Festlegen bis zu welcher Tiefe unter Ansatzpunkt Bohrungen dargestellt werden"));
		this.depthField.setEditable(true);
		// A single space trims to an empty string, so Enter or apply without typing a value sets
		// noDataValue to 1E33F.
		this.depthField.setText(" ");		
		this.depthField.addActionListener(this);
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		this.add(this.depthField, gridBagConstraints);
	    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
	    fontChooser = new FontChooser(MainApp.localize("Schriftart"),true);
		// Font chooser events reach actionPerformed, but only the depth field and apply button
		// sources are acted on. A new font therefore takes effect only when apply is pressed.
		fontChooser.setActionListener(this);
	    this.add(fontChooser, gridBagConstraints);	
	    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		applyButton = new JButton(MainApp.localize("Uebernehmen"));
		applyButton.addActionListener(this);
		gridBagLayout.setConstraints(applyButton,
				gridBagConstraints);
		this.add(applyButton, gridBagConstraints);
	}
	
	public Font getSelectedFont() {
			return this.fontChooser.getSelectedFont();
	}	
	
	public boolean isOverviewSelected () {
		return (this.overviewCheckBox.isSelected ());
	}	

	public void stateChanged(ChangeEvent e) {
		// in cases where the selection status of the auto Overview checkbox changes when
	    //  the main window is already existing update immediately
		if (MainApp.mainWindow != null) {
			MainApp.mainWindow.refreshAllViews();
		}	
	}		
	
	public void actionPerformed(ActionEvent actev) {
		// in case the CR key was pressed in the depth field test size of the value
		if (actev.getSource() == this.depthField) {
			try {
				// Float.parseFloat ignores surrounding whitespace, so " 12.5 " gives 12.5f; text
				// such as "abc" falls back to 1E33F.
				MainApp.noDataValue = Float.parseFloat(this.depthField.getText());
			} catch (NumberFormatException ex) {
				MainApp.noDataValue = 1E33F;
			}
			// The main window may not exist yet while settings are edited, so the refresh is
			// skipped in that case.
			if (MainApp.mainWindow != null) {
				MainApp.mainWindow.refreshAllViews();
			}
		}
		if (actev.getSource() == applyButton) {
			try {
				MainApp.noDataValue = Float.parseFloat(this.depthField.getText());
			} catch (NumberFormatException ex) {
				MainApp.noDataValue = 1E33F;
			}		
			// Only the apply button copies the chosen font; pressing Enter in the depth field
			// leaves dialogFont unchanged.
			MainApp.dialogFont = this.getSelectedFont ();
			if (MainApp.mainWindow != null) {
				MainApp.mainWindow.refreshAllViews();
			}	
		}
	}	
		
	
}
