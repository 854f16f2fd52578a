/*
 * Modal dialog that edits a CrossSectionLayout. Its thirteen check boxes map one to one onto the
 * layout's boolean flags, and one text field holds transparency3D. setSettings keeps a reference
 * to the caller's layout and copies it into the controls. takeFields writes the controls back into
 * that same object, so the caller's layout changes in place. showDialog resets result, puts the
 * owning layer's name into the title and blocks until the dialog is hidden. Callers then check
 * getResult and read getSettings.
 */
package app.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import app.CrossSectionLayout;
import app.MainApp;
import profile.Layer;

/**
 * Modal settings dialog of one cross-section: which logs, lines, areas and marks it draws, and its
 * 3D transparency. setSettings shows a layout; OK writes the controls into that layout, Cancel or
 * closing the window leaves it as it was.
 */
public class DrillTool extends JDialog {
    String result = "Canceld";
    /**
     * Holds the caller's object itself, not a copy: takeFields writes straight into it. It is null
     * until setSettings is called, and takeFields then creates a new layout.
     */
    private CrossSectionLayout settings = null;
    /**
     * The cross-section the dialog was opened for; its name is the title.
     */
    Layer owner = null;
    JCheckBox twoDLogsBox;
    JCheckBox threeDLogsBox;
    JCheckBox correlatedLinesBox;
    JCheckBox correlatedAreasBox;
    JCheckBox syntheticLinesBox;
    JCheckBox syntheticAreasBox;
    JCheckBox kinkLinesBox;
    JCheckBox bindToDemBox;
    JCheckBox crossPointsBox;
    JCheckBox frontBackBox;
    JCheckBox backgroundImageBox;
    JCheckBox faultsBox;
    JCheckBox labelOnMapBox;
    JTextField transparencyField;

    public DrillTool() {
        super(MainApp.mainFrame, MainApp.localize("Profilschnitt-Einstellungen"), true);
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
        // The boxes are laid out two per row: width 1 fills the left column and REMAINDER ends the
        // row. labelOnMapBox ends its row alone.
        twoDLogsBox = addBox("2D-Saeulen", 1, c);
        threeDLogsBox = addBox("3D-Saeulen", GridBagConstraints.REMAINDER, c);
        correlatedLinesBox = addBox("Korrelierte Schichten: Linien", 1, c);
        correlatedAreasBox = addBox("Korrelierte Schichten: Flaechen", GridBagConstraints.REMAINDER, c);
        syntheticLinesBox = addBox("Berechnete Schichten: Linien", 1, c);
        syntheticAreasBox = addBox("Berechnete Schichten: Flaechen", GridBagConstraints.REMAINDER, c);
        kinkLinesBox = addBox("Linien an Knickpunkten", 1, c);
        bindToDemBox = addBox("Bohrungen an DGM binden", GridBagConstraints.REMAINDER, c);
        crossPointsBox = addBox("Kreuzungspunkte", 1, c);
        frontBackBox = addBox("Nach vorne", GridBagConstraints.REMAINDER, c);
        backgroundImageBox = addBox("Hintergrundbild", 1, c);
        faultsBox = addBox("Stoerungen", GridBagConstraints.REMAINDER, c);
        labelOnMapBox = addBox("Profilname in der Karte", GridBagConstraints.REMAINDER, c);
        c.gridwidth = 1;
        getContentPane().add(new JLabel(MainApp.localize("Transparenz 3D (0..1)")), c);
        // "0.0" is shown only until setSettings writes the layout's transparency.
        transparencyField = new JTextField("0.0", 5);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(transparencyField, c);
        JButton okButton = new JButton(MainApp.localize("OK"));
        okButton.addActionListener(new DrillToolOkListener(this));
        c.gridwidth = 1;
        getContentPane().add(okButton, c);
        JButton cancelButton = new JButton(MainApp.localize("Abbruch"));
        cancelButton.addActionListener(new DrillToolCancelListener(this));
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(cancelButton, c);
        pack();
        setResizable(false);
    }

    /**
     * Localizes the label, adds the box with the given grid width and returns it. The shared
     * constraints keep that width afterwards, so each later add sets its own width first.
     */
    private JCheckBox addBox(String text, int width, GridBagConstraints c) {
        JCheckBox box = new JCheckBox(MainApp.localize(text));
        c.gridwidth = width;
        getContentPane().add(box, c);
        return box;
    }

    /**
     * Writes the controls into the layout; false, with the layout unchanged, when the
     * transparency is no number in 0..1.
     */
    boolean takeFields() {
        // The input is checked before any flag is written, so a bad value leaves every flag in the
        // layout unchanged. Example: "1.5" and "-0.1" fail the range check, while "0", "1" and
        // "0.25" pass.
        float transparency;
        try {
            transparency = Float.parseFloat(transparencyField.getText().trim());
        } catch (NumberFormatException e) {
            return false;
        }
        if (transparency < 0 || transparency > 1) return false;
        // With no layout given, a default CrossSectionLayout is created, so getSettings still
        // returns one after OK.
        if (settings == null) settings = new CrossSectionLayout();
        settings.show2DLogs = twoDLogsBox.isSelected();
        settings.show3DLogs = threeDLogsBox.isSelected();
        settings.showCorrelatedLines = correlatedLinesBox.isSelected();
        settings.showCorrelatedUnitAreas = correlatedAreasBox.isSelected();
        settings.showSyntheticLines = syntheticLinesBox.isSelected();
        settings.showSyntheticUnitAreas = syntheticAreasBox.isSelected();
        settings.showKinkLines = kinkLinesBox.isSelected();
        settings.connectLogsToDgm = bindToDemBox.isSelected();
        settings.showCrossPoints = crossPointsBox.isSelected();
        settings.frontBack = frontBackBox.isSelected();
        settings.showBackgroundImage = backgroundImageBox.isSelected();
        settings.showFaults = faultsBox.isSelected();
        settings.labelSectionOnMap = labelOnMapBox.isSelected();
        settings.transparency3D = transparency;
        return true;
    }

    public void setSettings(CrossSectionLayout settings) {
        this.settings = settings;
        // A null layout leaves the controls showing whatever they held before.
        if (settings == null) return;
        twoDLogsBox.setSelected(settings.show2DLogs);
        threeDLogsBox.setSelected(settings.show3DLogs);
        correlatedLinesBox.setSelected(settings.showCorrelatedLines);
        correlatedAreasBox.setSelected(settings.showCorrelatedUnitAreas);
        syntheticLinesBox.setSelected(settings.showSyntheticLines);
        syntheticAreasBox.setSelected(settings.showSyntheticUnitAreas);
        kinkLinesBox.setSelected(settings.showKinkLines);
        bindToDemBox.setSelected(settings.connectLogsToDgm);
        crossPointsBox.setSelected(settings.showCrossPoints);
        frontBackBox.setSelected(settings.frontBack);
        backgroundImageBox.setSelected(settings.showBackgroundImage);
        faultsBox.setSelected(settings.showFaults);
        labelOnMapBox.setSelected(settings.labelSectionOnMap);
        // Float.toString writes a form that Float.parseFloat in takeFields reads back to the same
        // value.
        transparencyField.setText(Float.toString(settings.transparency3D));
    }

    public CrossSectionLayout getSettings() {
        return settings;
    }

    public void setOwner(Layer owner) {
        this.owner = owner;
    }

    public void showDialog() {
        // Resetting result keeps the outcome of an earlier showing from carrying over.
        result = "Canceld";
        // Without an owner the title is not changed, so it may still carry an earlier layer's
        // name.
        if (owner != null) setTitle(MainApp.localize("Profilschnitt-Einstellungen") + " " + owner.getName());
        setVisible(true);
    }

    public String getResult() {
        return result;
    }
}
