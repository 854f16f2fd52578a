/*
 * Keeps three copies of the surface settings: the private fields read by the getters, the edit
 * colours such as firstColor that the colour buttons show, and the Swing controls themselves.
 * loadControls copies the private fields into the edit colours and controls; it runs at
 * construction, at each showDialog and in each colour setter. applyChanges copies the edit colours
 * and controls back; number fields are parsed and fall back to their old value. discardChanges
 * resets only the three public 3D boxes, and both the window close and the Cancel paths call it
 * before hiding.
 */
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
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.MainApp;
import app.ui2.ColorIcon;
import app.ui2.RangeFieldValidator;
import profile.Layer;

/**
 * Modal settings dialog of a fault surface: gradient colours, frame colour, contour interval,
 * transparencies and what is drawn in 2D and 3D. The controls are edited freely; OK takes their
 * values over (applyChanges) and the getters return the values taken over, so Cancel or closing
 * the window leaves the settings as they were. The next showDialog shows the settings again.
 */
public class SurfaceSettings extends JDialog {
    /**
     * Callers read this through getResult once the modal showDialog returns. showDialog, window
     * closing and Cancel each set it to the cancel value.
     */
    String result = "Canceld";
    JButton firstButton;
    JButton secondButton;
    JButton thirdButton;
    JButton frameButton;
    /**
     * Colours shown on the buttons while the dialog is edited; the colour actions set them.
     */
    Color firstColor = Color.RED;
    Color secondColor = Color.GREEN;
    Color thirdColor = Color.BLUE;
    Color frameColor = Color.BLACK;
    /**
     * Set along with the edit colours whenever loadControls runs.
     */
    Color pendingFirstColor;
    Color pendingSecondColor;
    Color pendingThirdColor;
    Color pendingFrameColor;
    /**
     * These three 3D boxes are public, and they are the only controls discardChanges puts back.
     */
    public JCheckBox fillBox;
    public JCheckBox wireframeBox;
    public JCheckBox contourBox;
    private JCheckBox trianglesBox;
    private JCheckBox fixedLinesBox;
    private JCheckBox contours2DBox;
    private JCheckBox meshLinesBox;
    private JCheckBox thresholdBox;
    JTextField intervalField;
    private JTextField opacityField;
    private JTextField transparencyField;
    /**
     * The values taken over by applyChanges.
     */
    private Color color1 = Color.RED;
    private Color color2 = Color.GREEN;
    private Color color3 = Color.BLUE;
    private Color lineColor = Color.BLACK;
    /**
     * These are the defaults of the taken-over values. loadControls at the end of the constructor
     * overwrites the check box states given at creation with them, so these fields decide what the
     * first showing displays.
     */
    private float contourInterval = 0.0f;
    private float opacity = 0.5f;
    private float transparency = 0.0f;
    private boolean triangles = false;
    private boolean fixedLines = true;
    private boolean contours = false;
    private boolean meshLines = false;
    private boolean threshold = false;
    private boolean fill = true;
    private boolean wireframe = false;
    private boolean contours3D = false;
    /**
     * The layer these settings belong to.
     */
    Layer layer = null;

    public SurfaceSettings(Frame owner, String title) {
        super(owner, title, true);
        // Closing the window takes the same steps as the Cancel action: it sets the cancel result,
        // puts the 3D boxes back and hides the dialog.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                result = "Canceld";
                discardChanges();
                setVisible(false);
            }
        });
        // One constraints object is reused for every row. A label is added with gridwidth 1 and
        // its control with REMAINDER, which ends the row, so each add must set gridwidth first.
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        getContentPane().setLayout(gridbag);
        // Only the title is anchored NORTH and spans the row; everything after it is anchored
        // WEST.
        c.anchor = GridBagConstraints.NORTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = MainApp.borderInsets;
        JLabel titleLabel = new JLabel(MainApp.localize("Einstellung der Stoerungsflaeche"));
        titleLabel.setForeground(new Color(0, 0, 0));
        getContentPane().add(titleLabel, c);
        c.anchor = GridBagConstraints.WEST;

        JLabel gradientLabel = new JLabel(MainApp.localize("Farbverlauf"));
        gradientLabel.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(gradientLabel, c);
        JPanel colorPanel = new JPanel();
        firstButton = new JButton(ColorIcon.colorIcon(firstColor));
        // Each colour action gets this dialog, so it can reach the button and the edit colour it
        // changes.
        firstButton.addActionListener(new FirstColorAction(this));
        colorPanel.add(firstButton);
        secondButton = new JButton(ColorIcon.colorIcon(secondColor));
        secondButton.addActionListener(new SecondColorAction(this));
        colorPanel.add(secondButton);
        thirdButton = new JButton(ColorIcon.colorIcon(thirdColor));
        thirdButton.addActionListener(new ThirdColorAction(this));
        colorPanel.add(thirdButton);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(colorPanel, c);

        JLabel frameLabel = new JLabel(MainApp.localize("Linienfarbe 2D"));
        frameLabel.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(frameLabel, c);
        frameButton = new JButton(ColorIcon.colorIcon(frameColor));
        frameButton.addActionListener(new FrameColorAction(this));
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(frameButton, c);

        JLabel intervalLabel = new JLabel(MainApp.localize("Isolinien-Intervall"));
        intervalLabel.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(intervalLabel, c);
        intervalField = new JTextField(5);
        RangeFieldValidator intervalValidator = new RangeFieldValidator(0.0, 1000.0, 0.0);
        // One validator instance listens to both Enter (action events) and focus changes of its
        // field; the two fields below repeat this pattern.
        intervalField.addActionListener(intervalValidator);
        intervalField.addFocusListener(intervalValidator);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(intervalField, c);

        JLabel opacityLabel = new JLabel(MainApp.localize("Deckkraft 2D (0..1)"));
        opacityLabel.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(opacityLabel, c);
        opacityField = new JTextField(3);
        RangeFieldValidator opacityValidator = new RangeFieldValidator(0.0, 1.0, 0.5);
        opacityField.addActionListener(opacityValidator);
        opacityField.addFocusListener(opacityValidator);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(opacityField, c);

        JLabel transparencyLabel = new JLabel(MainApp.localize("Transparenz 3D (0..1)"));
        transparencyLabel.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(transparencyLabel, c);
        transparencyField = new JTextField(3);
        RangeFieldValidator transparencyValidator = new RangeFieldValidator(0.0, 1.0, 0.0);
        transparencyField.addActionListener(transparencyValidator);
        transparencyField.addFocusListener(transparencyValidator);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(transparencyField, c);

        JLabel label2D = new JLabel(MainApp.localize("Darstellung 2D"));
        label2D.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(label2D, c);
        JPanel panel2D = new JPanel();
        fixedLinesBox = new JCheckBox(MainApp.localize("Linien"), true);
        trianglesBox = new JCheckBox(MainApp.localize("Dreiecke"), false);
        contours2DBox = new JCheckBox(MainApp.localize("Isolinien"), false);
        meshLinesBox = new JCheckBox(MainApp.localize("Netzlinien"), false);
        panel2D.add(fixedLinesBox);
        panel2D.add(trianglesBox);
        panel2D.add(contours2DBox);
        panel2D.add(meshLinesBox);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(panel2D, c);

        JLabel label3D = new JLabel(MainApp.localize("Darstellungsart 3D"));
        label3D.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(label3D, c);
        JPanel panel3D = new JPanel();
        fillBox = new JCheckBox(MainApp.localize("Flaeche"), true);
        wireframeBox = new JCheckBox(MainApp.localize("Netz"), false);
        contourBox = new JCheckBox(MainApp.localize("Isolinien"), false);
        thresholdBox = new JCheckBox(MainApp.localize("Baender"), false);
        panel3D.add(fillBox);
        panel3D.add(wireframeBox);
        panel3D.add(contourBox);
        panel3D.add(thresholdBox);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(panel3D, c);

        JButton okButton = new JButton(MainApp.localize("OK"));
        okButton.addActionListener(new OkAction(this));
        c.gridwidth = 1;
        getContentPane().add(okButton, c);
        JButton cancelButton = new JButton(MainApp.localize("Abbruch"));
        cancelButton.addActionListener(new SurfaceSettingsCancelAction(this));
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(cancelButton, c);

        // This must come after every button, box and field exists, since it sets all of them;
        // called earlier, it would hit null controls.
        loadControls();
        pack();
        // pack fixes the preferred size first; 20 pixels are then added to the width and to the
        // height before resizing is locked.
        setSize(getWidth() + 20, getHeight() + 20);
        setResizable(false);
    }

    /**
     * Shows the values taken over in the controls.
     */
    private void loadControls() {
        // The chained assignment gives the edit colour and the pending colour the same taken-over
        // colour, so a colour picked in a showing that ended with Cancel is not shown again.
        firstColor = pendingFirstColor = color1;
        secondColor = pendingSecondColor = color2;
        thirdColor = pendingThirdColor = color3;
        frameColor = pendingFrameColor = lineColor;
        firstButton.setIcon(ColorIcon.colorIcon(firstColor));
        secondButton.setIcon(ColorIcon.colorIcon(secondColor));
        thirdButton.setIcon(ColorIcon.colorIcon(thirdColor));
        frameButton.setIcon(ColorIcon.colorIcon(frameColor));
        // Float.toString writes the stored value, for example 0.5f as 0.5, which parse reads back
        // unchanged on OK.
        intervalField.setText(Float.toString(contourInterval));
        opacityField.setText(Float.toString(opacity));
        transparencyField.setText(Float.toString(transparency));
        trianglesBox.setSelected(triangles);
        fixedLinesBox.setSelected(fixedLines);
        contours2DBox.setSelected(contours);
        meshLinesBox.setSelected(meshLines);
        thresholdBox.setSelected(threshold);
        fillBox.setSelected(fill);
        wireframeBox.setSelected(wireframe);
        contourBox.setSelected(contours3D);
    }

    /**
     * Takes the values of the controls over. A number field that holds no number keeps the value
     * it had.
     */
    void applyChanges() {
        // The edit colours, set by the colour actions, are the source here; the button icons are
        // not read.
        color1 = firstColor;
        color2 = secondColor;
        color3 = thirdColor;
        lineColor = frameColor;
        // Each field falls back to its own previous value. With opacity 0.5 and the text abc,
        // opacity stays 0.5; with the text ' 0.8 ', it becomes 0.8.
        contourInterval = parse(intervalField, contourInterval);
        opacity = parse(opacityField, opacity);
        transparency = parse(transparencyField, transparency);
        triangles = trianglesBox.isSelected();
        fixedLines = fixedLinesBox.isSelected();
        // The 2D contour flag comes from contours2DBox; contourBox, the 3D one, feeds contours3D
        // below.
        contours = contours2DBox.isSelected();
        meshLines = meshLinesBox.isSelected();
        threshold = thresholdBox.isSelected();
        fill = fillBox.isSelected();
        wireframe = wireframeBox.isSelected();
        contours3D = contourBox.isSelected();
    }

    /**
     * Puts the 3D boxes back to the values taken over, since they are read while drawing.
     */
    void discardChanges() {
        // The 2D boxes, number fields and edit colours keep their edits until the next
        // loadControls, which showDialog runs before showing again.
        fillBox.setSelected(fill);
        wireframeBox.setSelected(wireframe);
        contourBox.setSelected(contours3D);
    }

    private static float parse(JTextField field, float old) {
        try {
            // trim lets surrounding spaces pass. Float.parseFloat also accepts forms such as NaN
            // or 1e2, which are taken over as parsed.
            return Float.parseFloat(field.getText().trim());
        } catch (NumberFormatException e) {
            return old;
        }
    }

    /**
     * Only stores the layer; no setting is read from it or written to it here.
     */
    public void attach(Layer layer) {
        this.layer = layer;
    }

    /**
     * Blocks until OK, Cancel or closing the window hides the dialog.
     */
    public void showDialog() {
        // Reset before showing, so an OK from an earlier showing is not read as the answer to this
        // one.
        result = "Canceld";
        // Reloads the controls from the taken-over values, dropping edits left over from a showing
        // that was cancelled.
        loadControls();
        setLocationRelativeTo(MainApp.mainFrame);
        // The dialog is modal through the constructor's third argument.
        setVisible(true);
    }

    public String getResult() {
        return result;
    }

    /**
     * Changes the taken-over colour at once, with no OK. The loadControls call reloads every
     * control too, so edits not yet taken over are lost.
     */
    public void setColor1(Color c) {
        color1 = c;
        loadControls();
    }

    public void setColor2(Color c) {
        color2 = c;
        loadControls();
    }

    public void setColor3(Color c) {
        color3 = c;
        loadControls();
    }

    /**
     * The getters return only values taken over, never what the controls show while editing.
     */
    public Color getColor1() {
        return color1;
    }

    public Color getColor2() {
        return color2;
    }

    public Color getColor3() {
        return color3;
    }

    /**
     * The 2D line colour, picked through frameButton and taken over into lineColor.
     */
    public Color getFrameColor() {
        return lineColor;
    }

    public float getContourInterval() {
        return contourInterval;
    }

    public float getOpacity() {
        return opacity;
    }

    public float getTransparency() {
        return transparency;
    }

    public boolean showTriangles() {
        return triangles;
    }

    public boolean showFixedLines() {
        return fixedLines;
    }

    /**
     * Answers for the 2D contour box; contours3D is not returned by any getter in this class.
     */
    public boolean showContours() {
        return contours;
    }

    public boolean showMeshLines() {
        return meshLines;
    }

    /**
     * threshold comes from thresholdBox, which sits in the 3D row although this getter stands with
     * the 2D ones.
     */
    public boolean useThreshold() {
        return threshold;
    }
}
