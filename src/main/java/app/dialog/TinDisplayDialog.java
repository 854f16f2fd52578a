/*
 * Modal dialog for editing how a TIN layer is drawn. The 2D options cover the boundary polygon,
 * isolines and their interval, triangles, points, a 2D colour and a transparency. It also holds a
 * three-colour gradient, a profile-section colour, and 3D options for transparency, bands,
 * outline, shaded property and drawing style. applySettings copies a TinLayout into the controls,
 * and saveSettings copies the controls back into the dialog's own TinLayout, which getSettings
 * returns. Colours are held in fields that the setColor methods update together with the matching
 * button icons, while the other getters read the controls directly.
 */
package app.dialog;

import app.ui2.ColorIcon;
import app.ui2.RangeFieldValidator;
import app.TinLayout;
import profile.Layer;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

import app.MainApp;
import app.ui2.IconFactory;
import javax.swing.SwingConstants;

public class TinDisplayDialog extends JDialog {
    /**
     * No method of this class changes it, and the window-close listener leaves it as it is.
     */
    String result = "Canceld";
    JButton lowColorButton;
    JButton midColorButton;
    JButton highColorButton;
    JButton sectionColorButton;
    JButton color2DButton;
    private JTextField isolineIntervalField;
    /**
     * Colours come in pairs: defaultColor/color2D, lowColor/gradientLowColor,
     * midColor/gradientMidColor, highColor/gradientHighColor and sectionColor/sectionColorValue.
     * The constructor and the setters keep both members of a pair equal, and the getters return
     * the second member.
     */
    Color defaultColor = new Color(128, 128, 128);
    Color lowColor = new Color(255, 0, 0);
    Color midColor = new Color(0, 255, 0);
    Color highColor = new Color(0, 0, 255);
    Color sectionColor = new Color(0, 0, 255);
    private JLabel titleLabel;
    private JLabel color2DLabel;
    private JLabel gradientLabel;
    private JCheckBox flatCheckBox;
    private JCheckBox tinCheckBox;
    private JCheckBox isolinesCheckBox;
    private JCheckBox bandsCheckBox;
    private JCheckBox outlineCheckBox;
    public JCheckBox surfaceCheckBox;
    public JCheckBox isolines3DCheckBox;
    public JCheckBox meshCheckBox;
    /**
     * Created with the dialog and written only by saveSettings; applySettings reads the TinLayout
     * passed to it and never writes this one.
     */
    private TinLayout settings = new TinLayout();
    JCheckBox gradientCheckBox;
    JCheckBox heightCheckBox;
    JCheckBox directionCheckBox;
    private RangeFieldValidator intervalFieldListener;
    /**
     * Declared after defaultColor, so field initialization has already set defaultColor and both
     * start as grey 128,128,128.
     */
    Color color2D = defaultColor;
    /**
     * These start as Color.RED, GREEN and BLUE, which equal lowColor, midColor and highColor; the
     * constructor assigns them from those fields anyway.
     */
    Color gradientLowColor = Color.RED;
    Color gradientMidColor = Color.GREEN;
    Color gradientHighColor = Color.BLUE;
    Color sectionColorValue = Color.BLUE;
    private JButton okButton;
    private JCheckBox pointsCheckBox;
    private JCheckBox boundaryCheckBox;
    Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    /**
     * Stays null until setOwner is called.
     */
    Layer owner = null;
    /**
     * Scratch holder for the initial text of each text field in turn; after the constructor it
     * holds "0", the 3D transparency default.
     */
    private String textValue;
    private JTextField transparency3DField;
    private JTextField transparency2DField;

    public TinDisplayDialog(Frame owner, String title) {
        // The third argument makes the dialog modal from construction, so showDialog's
        // setVisible(true) blocks until the dialog is hidden.
        super(owner, title, true);
        // Created first because the three shading boxes built further down all share this one
        // ModeSelectListener2 instance.
        ActionListener shadingListener = createModeListener();
        // The ToolTipManager is a shared instance, so this switches tooltips to heavyweight popups
        // for the whole application, not just for this dialog.
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
        addWindowListener(new TinDisplayCloseListener(this));
        setModal(true);
        toFront();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        getContentPane().setLayout(gridbag);
        c.anchor = GridBagConstraints.NORTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = MainApp.borderInsets;
        this.titleLabel = new JLabel(MainApp.localize("Einstellung der Tin-Darstellung"));
        this.titleLabel.setForeground(new Color(0, 0, 0));
        getContentPane().add(this.titleLabel, c);
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        // Boundary starts ticked, while isolines, TIN and points start unticked; applySettings
        // overwrites all of these.
        this.boundaryCheckBox = new JCheckBox(MainApp.localize("Begrenzungspolygon"), true);
        c.gridwidth = 1;
        getContentPane().add(this.boundaryCheckBox, c);
        this.isolinesCheckBox = new JCheckBox(MainApp.localize("Isolinien"), false);
        c.gridwidth = 1;
        getContentPane().add(this.isolinesCheckBox, c);
        // The interval field and its label share one panel, so together they take a single grid
        // cell, which closes the row.
        JPanel intervalPanel = new JPanel();
        this.textValue = "0";
        this.isolineIntervalField = new JTextField(5);
        this.isolineIntervalField.setText(this.textValue);
        // The same validator is registered as an action listener, which is notified when Enter is
        // pressed, and as a focus listener, which is notified on focus changes; the two
        // transparency fields below use the same pattern.
        this.intervalFieldListener = new RangeFieldValidator(0.0d, 1000.0d, 0.0d);
        this.isolineIntervalField.addActionListener(this.intervalFieldListener);
        this.isolineIntervalField.addFocusListener(this.intervalFieldListener);
        c.gridwidth = 1;
        intervalPanel.add(this.isolineIntervalField);
        JLabel label = new JLabel(MainApp.localize("Isolinien-Intervall"));
        label.setForeground(new Color(0, 0, 0));
        c.gridwidth = GridBagConstraints.REMAINDER;
        intervalPanel.add(label);
        getContentPane().add(intervalPanel, c);
        this.tinCheckBox = new JCheckBox(MainApp.localize("TIN"), false);
        JPanel tinPanel = new JPanel();
        tinPanel.add(this.tinCheckBox);
        c.gridwidth = 1;
        getContentPane().add(tinPanel, c);
        this.pointsCheckBox = new JCheckBox(MainApp.localize("Punkte"), false);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(this.pointsCheckBox, c);
        this.color2DLabel = new JLabel(MainApp.localize("Farbe 2D"));
        this.color2DLabel.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(this.color2DLabel, c);
        // The icon shows defaultColor, which equals color2D at this point; setColor2D replaces the
        // icon later.
        this.color2DButton = new JButton(ColorIcon.colorIcon(this.defaultColor));
        this.color2DButton.setToolTipText(MainApp.localize("Festlegen der Farbe im Kartenfenster "));
        this.color2DButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.color2DButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.color2DButton.addActionListener(createColor2DListener());
        this.color2DButton.setVisible(true);
        c.gridwidth = 1;
        getContentPane().add(this.color2DButton, c);
        JLabel transp2DLabel = new JLabel(MainApp.localize("Transparenz 2D (0..1)"));
        transp2DLabel.setToolTipText(MainApp.localize("Festlegen der Transparenz der Schicht im 2D-View"));
        transp2DLabel.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(transp2DLabel, c);
        this.textValue = "0.5";
        this.transparency2DField = new JTextField(3);
        this.transparency2DField.setText(this.textValue);
        // Unlike the interval validator, this one and the 3D one are kept only in local variables;
        // the fields hold the only references to them.
        RangeFieldValidator transparency2DValidator = new RangeFieldValidator(0.0d, 1.0d, 0.5d);
        this.transparency2DField.addActionListener(transparency2DValidator);
        this.transparency2DField.addFocusListener(transparency2DValidator);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(this.transparency2DField, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        this.gradientLabel = new JLabel(MainApp.localize("Farbverlauf"));
        this.gradientLabel.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(this.gradientLabel, c);
        // The three gradient buttons share one panel, so they fill one cell beside the gradient
        // label.
        JPanel colorPanel = new JPanel();
        // Sets gradientLowColor from lowColor so the colour returned by the getter matches the
        // button icon; mid and high below do the same.
        this.gradientLowColor = this.lowColor;
        this.lowColorButton = new JButton(ColorIcon.colorIcon(this.lowColor));
        this.lowColorButton.setEnabled(true);
        this.lowColorButton.setVisible(true);
        this.lowColorButton.addActionListener(createGradientLowListener());
        c.gridwidth = 1;
        colorPanel.add(this.lowColorButton);
        this.gradientMidColor = this.midColor;
        this.midColorButton = new JButton(ColorIcon.colorIcon(this.midColor));
        this.midColorButton.setEnabled(true);
        this.midColorButton.setVisible(true);
        this.midColorButton.setVisible(true);
        this.midColorButton.addActionListener(createGradientMidListener());
        c.gridwidth = 1;
        colorPanel.add(this.midColorButton);
        this.gradientHighColor = this.highColor;
        this.highColorButton = new JButton(ColorIcon.colorIcon(this.highColor));
        this.highColorButton.setEnabled(true);
        this.highColorButton.setVisible(true);
        this.highColorButton.setVisible(true);
        this.highColorButton.addActionListener(createGradientHighListener());
        colorPanel.add(this.highColorButton);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(colorPanel, c);
        JLabel sectionColorLabel = new JLabel(MainApp.localize("Farbe in Profilschnitten"));
        sectionColorLabel.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(sectionColorLabel, c);
        this.sectionColorButton = new JButton();
        this.sectionColorButton.setEnabled(true);
        this.sectionColorButton.setVisible(true);
        // sectionColorValue is aligned with sectionColor before the icon is drawn from it, so
        // getSectionColor and the icon agree from the start.
        this.sectionColorValue = this.sectionColor;
        this.sectionColorButton.setIcon(ColorIcon.colorIcon(this.sectionColor));
        c.gridwidth = 1;
        this.sectionColorButton.addActionListener(createSectionListener());
        getContentPane().add(this.sectionColorButton, c);
        JLabel transp3DLabel = new JLabel(MainApp.localize("Transparenz 3D (0..1)"));
        transp3DLabel.setToolTipText(MainApp.localize("Festlegen der Transparenz der Schicht im 3D-View"));
        transp3DLabel.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(transp3DLabel, c);
        this.textValue = "0";
        this.transparency3DField = new JTextField(3);
        this.transparency3DField.setText(this.textValue);
        RangeFieldValidator transparency3DValidator = new RangeFieldValidator(0.0d, 1.0d, 0.0d);
        this.transparency3DField.addActionListener(transparency3DValidator);
        this.transparency3DField.addFocusListener(transparency3DValidator);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(this.transparency3DField, c);
        this.bandsCheckBox = new JCheckBox(MainApp.localize("Baender"), false);
        this.bandsCheckBox.setToolTipText(MainApp.localize("Isolinien-Intervalle als Baender darstellen"));
        c.gridwidth = 1;
        // Only the layout depends on useShaders. The box is created regardless, so isBands,
        // applySettings and saveSettings still work while it is not shown.
        if (MainApp.useShaders) {
            getContentPane().add(this.bandsCheckBox, c);
        }
        this.outlineCheckBox = new JCheckBox(MainApp.localize("Umrandung"), false);
        this.outlineCheckBox.setToolTipText(MainApp.localize("Umrandung als Linien darstellen"));
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(this.outlineCheckBox, c);
        // Height starts selected, so getShadingMode returns 1 until the user or applySettings
        // picks another property.
        this.heightCheckBox = new JCheckBox(MainApp.localize("Hoehe"), true);
        this.heightCheckBox.addActionListener(shadingListener);
        this.gradientCheckBox = new JCheckBox(MainApp.localize("Gradient"), false);
        this.gradientCheckBox.addActionListener(shadingListener);
        this.directionCheckBox = new JCheckBox(MainApp.localize("Richtung"), false);
        this.directionCheckBox.addActionListener(shadingListener);
        JPanel propPanel = new JPanel();
        propPanel.add(this.heightCheckBox);
        propPanel.add(this.gradientCheckBox);
        propPanel.add(this.directionCheckBox);
        // These four drawing-style boxes get no listener, so any combination of them can be
        // ticked, including none.
        this.isolines3DCheckBox = new JCheckBox(MainApp.localize("Isolinien"), false);
        this.meshCheckBox = new JCheckBox(MainApp.localize("Netz"), false);
        this.surfaceCheckBox = new JCheckBox(MainApp.localize("Flaeche"), true);
        this.flatCheckBox = new JCheckBox(MainApp.localize("flach"), false);
        JPanel drawPanel = new JPanel();
        drawPanel.add(this.isolines3DCheckBox);
        drawPanel.add(this.meshCheckBox);
        drawPanel.add(this.surfaceCheckBox);
        drawPanel.add(this.flatCheckBox);
        JLabel propLabel = new JLabel(MainApp.localize("Eigenschaft 3D"));
        propLabel.setToolTipText(MainApp.localize("Festlegen der darzustellenden Eigenschaft im 3D-View"));
        propLabel.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        // With useShaders false the shading-property row is omitted, and the shading boxes keep
        // whatever applySettings last set.
        if (MainApp.useShaders) {
            getContentPane().add(propLabel, c);
        }
        c.gridwidth = GridBagConstraints.REMAINDER;
        if (MainApp.useShaders) {
            getContentPane().add(propPanel, c);
        }
        // This drawing-style row is added whatever the value of useShaders.
        JLabel shadingLabel = new JLabel(MainApp.localize("Darstellungsart 3D"));
        shadingLabel.setToolTipText(MainApp.localize("Festlegen der Darstellung und Schattierung im 3D-View"));
        shadingLabel.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(shadingLabel, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(drawPanel, c);
        this.okButton = new JButton(MainApp.localize("OK"));
        this.okButton.addActionListener(createOkListener());
        // The add call below stores c again after gridwidth has become 1, so the OK and apply
        // buttons end up side by side in the last row.
        gridbag.setConstraints(this.okButton, c);
        c.gridwidth = 1;
        getContentPane().add(this.okButton, c);
        this.okButton.setEnabled(true);
        JButton applyButton = new JButton(MainApp.localize("Uebernehmen"));
        applyButton.addActionListener(createApplyListener());
        gridbag.setConstraints(applyButton, c);
        getContentPane().add(applyButton, c);
        pack();
        // Adds 20 pixels to the packed width and height as padding.
        setSize(getWidth() + 20, getHeight() + 20);
        setResizable(false);
    }

    private ActionListener createModeListener() {
        return new ModeSelectListener2(this);
    }

    private ActionListener createApplyListener() {
        return new TinDisplayApplyListener(this);
    }

    public boolean isBands() {
        return this.bandsCheckBox.isSelected();
    }

    public String getResult() {
        return this.result;
    }

    public Color getColor2D() {
        return this.color2D;
    }

    public Color getGradientLowColor() {
        return this.gradientLowColor;
    }

    public Color getGradientMidColor() {
        return this.gradientMidColor;
    }

    public Color getGradientHighColor() {
        return this.gradientHighColor;
    }

    public Color getSectionColor() {
        return this.sectionColorValue;
    }

    /**
     * If the text cannot be parsed, the result falls back to 1.0 instead of the field's starting
     * "0": "abc" gives 1.0, while "2.5" gives 2.5.
     */
    public float getIsolineInterval() {
        float interval = 0.0f;
        try {
            interval = Float.parseFloat(this.isolineIntervalField.getText());
        } catch (NumberFormatException e) {
            interval = 1.0f;
        }
        return interval;
    }

    public boolean isSurface() {
        return this.surfaceCheckBox.isSelected();
    }

    public boolean isIsolines() {
        return this.isolinesCheckBox.isSelected();
    }

    public boolean isOutline() {
        return this.outlineCheckBox.isSelected();
    }

    public boolean isPoints() {
        return this.pointsCheckBox.isSelected();
    }

    public boolean isBoundary() {
        return this.boundaryCheckBox.isSelected();
    }

    /**
     * Maps the selected shading box to a code: height 1, gradient 2, direction 3, none 0. The
     * tests run in that order, so height would win if several were ticked; ModeSelectListener2 and
     * applySettings each leave at most one ticked.
     */
    public int getShadingMode() {
        if (this.heightCheckBox.isSelected()) {
            return 1;
        }
        if (this.gradientCheckBox.isSelected()) {
            return 2;
        }
        if (this.directionCheckBox.isSelected()) {
            return 3;
        }
        return 0;
    }

    /**
     * Returns the dialog's own object, which saveSettings changes in place, so callers see its
     * values as of the last saveSettings call.
     */
    public TinLayout getSettings() {
        return this.settings;
    }

    public boolean isTin() {
        return this.tinCheckBox.isSelected();
    }

    /**
     * Unparsable text gives 0.0, the same value as the field's starting text "0".
     */
    public float getTransparency3D() {
        float transp = 0.0f;
        try {
            transp = Float.parseFloat(this.transparency3DField.getText());
        } catch (NumberFormatException e) {
            transp = 0.0f;
        }
        return transp;
    }

    /**
     * The starting 1.0 is always overwritten, by the parsed value on success or by 0.0 on failure,
     * so "abc" yields 0.0 rather than the field's initial 0.5.
     */
    public float getTransparency2D() {
        float transp = 1.0f;
        try {
            transp = Float.parseFloat(this.transparency2DField.getText());
        } catch (NumberFormatException e) {
            transp = 0.0f;
        }
        return transp;
    }

    public boolean isFlat() {
        return this.flatCheckBox.isSelected();
    }

    private ActionListener createColor2DListener() {
        return new Color2DListener(this);
    }

    private ActionListener createGradientLowListener() {
        return new GradientLowListener(this);
    }

    private ActionListener createGradientMidListener() {
        return new GradientMidListener(this);
    }

    private ActionListener createGradientHighListener() {
        return new GradientHighListener(this);
    }

    private ActionListener createSectionListener() {
        return new SectionColorListener(this);
    }

    private ActionListener createOkListener() {
        return new TinDisplayOkListener(this);
    }

    /**
     * Keeps color2D and defaultColor equal and redraws the button icon, so getColor2D and the icon
     * show the same colour.
     */
    public void setColor2D(Color c) {
        this.color2D = c;
        this.defaultColor = this.color2D;
        this.color2DButton.setIcon(ColorIcon.colorIcon(this.color2D));
    }

    /**
     * Same pattern as setColor2D for the low gradient colour; the mid, high and section setters
     * follow it as well.
     */
    public void setGradientLowColor(Color c) {
        this.gradientLowColor = c;
        this.lowColor = this.gradientLowColor;
        this.lowColorButton.setIcon(ColorIcon.colorIcon(this.lowColor));
    }

    public void setGradientMidColor(Color c) {
        this.gradientMidColor = c;
        this.midColor = this.gradientMidColor;
        this.midColorButton.setIcon(ColorIcon.colorIcon(this.midColor));
    }

    public void setGradientHighColor(Color c) {
        this.gradientHighColor = c;
        this.highColor = this.gradientHighColor;
        this.highColorButton.setIcon(ColorIcon.colorIcon(this.highColor));
    }

    /**
     * Copies a TinLayout into the controls. settings must be non-null, since its fields are read
     * at once. Type 1, 2 or 3 selects exactly one shading box, and any other type clears all
     * three, so getShadingMode then returns 0. setSelected fires no action events, so
     * ModeSelectListener2 does not run here.
     */
    public void applySettings(TinLayout settings) {
        if (settings.type == 1) {
            this.heightCheckBox.setSelected(true);
        } else {
            this.heightCheckBox.setSelected(false);
        }
        if (settings.type == 2) {
            this.gradientCheckBox.setSelected(true);
        } else {
            this.gradientCheckBox.setSelected(false);
        }
        if (settings.type == 3) {
            this.directionCheckBox.setSelected(true);
        } else {
            this.directionCheckBox.setSelected(false);
        }
        // Going through the setters keeps each colour pair and its button icon in step, instead of
        // assigning the fields alone.
        setGradientLowColor(settings.color1);
        setGradientMidColor(settings.color2);
        setGradientHighColor(settings.color3);
        setColor2D(settings.lineColor);
        setSectionColor(settings.sectionColor);
        // Float.toString writes, for example, 5.0f as "5.0", which getIsolineInterval parses back
        // to 5.0; the transparency fields round-trip the same way.
        this.isolineIntervalField.setText(Float.toString(settings.contourInterval));
        this.isolinesCheckBox.setSelected(settings.contoursOn);
        this.pointsCheckBox.setSelected(settings.pointsOn);
        this.boundaryCheckBox.setSelected(settings.polygonOn);
        this.tinCheckBox.setSelected(settings.tinOn);
        this.bandsCheckBox.setSelected(settings.beltsOn);
        this.transparency2DField.setText(Float.toString(settings.transparency2D));
        this.transparency3DField.setText(Float.toString(settings.transparency3D));
        this.isolines3DCheckBox.setSelected(settings.contours3DOn);
        this.surfaceCheckBox.setSelected(settings.surface3DOn);
        this.meshCheckBox.setSelected(settings.tin3DOn);
        this.outlineCheckBox.setSelected(settings.outlines3DOn);
        this.flatCheckBox.setSelected(settings.flatShadingOn);
    }

    public void setSectionColor(Color c) {
        this.sectionColorValue = c;
        this.sectionColor = this.sectionColorValue;
        this.sectionColorButton.setIcon(ColorIcon.colorIcon(this.sectionColor));
    }

    public void setOwner(Layer layer) {
        this.owner = layer;
    }

    /**
     * OK is re-enabled on each showing. Because the dialog is modal, super.setVisible(true) blocks
     * until the dialog is hidden, so the pack and resize after it run on close and set the size
     * for the next showing. pack resets to the preferred size first, so the 20-pixel padding does
     * not pile up.
     */
    public void showDialog() {
        this.okButton.setEnabled(true);
        setLocationRelativeTo(MainApp.mainFrame);
        super.setVisible(true);
        pack();
        setSize(getWidth() + 20, getHeight() + 20);
        setResizable(false);
    }

    /**
     * Copies every control back into the dialog's own settings object through the same getters
     * callers use, so their fallbacks apply here too; for example, unparsable interval text is
     * stored as 1.0. The 3D drawing-style boxes are read directly.
     */
    public void saveSettings() {
        this.settings.type = getShadingMode();
        this.settings.color1 = getGradientLowColor();
        this.settings.color2 = getGradientMidColor();
        this.settings.color3 = getGradientHighColor();
        this.settings.lineColor = getColor2D();
        this.settings.sectionColor = getSectionColor();
        this.settings.contourInterval = getIsolineInterval();
        this.settings.contoursOn = isIsolines();
        this.settings.pointsOn = isPoints();
        this.settings.polygonOn = isBoundary();
        this.settings.tinOn = isTin();
        this.settings.beltsOn = isBands();
        this.settings.transparency2D = getTransparency2D();
        this.settings.transparency3D = getTransparency3D();
        this.settings.contours3DOn = this.isolines3DCheckBox.isSelected();
        this.settings.surface3DOn = this.surfaceCheckBox.isSelected();
        this.settings.tin3DOn = this.meshCheckBox.isSelected();
        this.settings.outlines3DOn = this.outlineCheckBox.isSelected();
        this.settings.flatShadingOn = this.flatCheckBox.isSelected();
    }
}
