/*
 * Builds a modal dialog for display parameters: a reference height and an interval width,
 * relative-height and averaging flags, 2D options (points, Voronoi polygons, transparency) and 3D
 * options (discs, Voronoi polygons, disc size, transparency). A caller may preset values with
 * setParameterText, setIntervalWidth, setDiscSize and setDialogTitle. It then calls showDialog,
 * which blocks until ParameterOkListener, ParameterCancelListener or ParameterWindowListener hides
 * the dialog. After that, getResult tells OK from Canceld and the getters read the controls.
 * Several getters also lock their control as they read it, so the order of reads and reopenings
 * matters.
 */
package app.dialog;

import app.ui2.RangeFieldValidator;
import java.awt.Color;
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

/*************************************************
 Klasse für die Definition der Anzeigeparameter
 *************************************************/

public class ParameterDialog extends JDialog {
    /**
     * Starts as Canceld. ParameterOkListener sets it to OK and ParameterCancelListener sets it to
     * Canceld. Closing with the title-bar icon leaves it unchanged, and nothing resets it before a
     * reopening, so after one OK a later icon close still reads OK.
     */
    String result = "Canceld";
    private JLabel titleLabel, parameterLabel;
    private JCheckBox voronoi3DCheck, discCheck, pointsCheck, voronoi2DCheck, relativeHeightCheck, averageCheck;
    private JButton okButton;                  // Knopf "OK"
    private String defaultText;
    /**
     * Each text field gets its own validator below. The numeric getters parse the field text each
     * time they are called and do not cache it.
     */
    private JTextField transparency3DField, transparency2DField, intervalWidthField, referenceHeightField, discSizeField;

    // Konstruktor
    public ParameterDialog(Frame frame, String title) {
        super(frame, title, true);
        // This sets the shared ToolTipManager, so tooltips become heavyweight popups across the
        // whole application.
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
        addWindowListener(new ParameterWindowListener(this));
        setModal(true);
        toFront();
        GridBagLayout gridbag = new GridBagLayout();   // Layout in Form eines GriBag
        GridBagConstraints c = new GridBagConstraints();
        getContentPane().setLayout(gridbag);
        c.anchor = GridBagConstraints.NORTH;
        // REMAINDER closes the current grid row; a component added with gridwidth 1 shares its row
        // with the next component, which lays out label and field pairs.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = MainApp.borderInsets;

        titleLabel = new JLabel(MainApp.localize("Einstellung der Darstellung"));
        titleLabel.setForeground(new Color(0, 0, 0));
        getContentPane().add(titleLabel, c);

        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        parameterLabel = new JLabel(MainApp.localize("Parameter :"));
        parameterLabel.setToolTipText(MainApp.localize("Einstellung der Parameter - Hoehe und Puffer"));
        parameterLabel.setForeground(new Color(0, 0, 0));
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(parameterLabel, c);

        JLabel label0 = new JLabel(MainApp.localize("Bezugshoehe"));
        label0.setToolTipText(MainApp.localize("Lage der Parameter zu NN oder relativ"));
        label0.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(label0, c);
        defaultText = Integer.toString(0);
        referenceHeightField = new JTextField(6);
        referenceHeightField.setText(defaultText);
        // One validator instance serves both Enter and loss of focus, so it runs whichever way the
        // user leaves the field.
        RangeFieldValidator validator0 = new RangeFieldValidator(- 999999, 999999, 0.0);
        referenceHeightField.addActionListener(validator0);
        referenceHeightField.addFocusListener(validator0);
        c.gridwidth = 1;
        getContentPane().add(referenceHeightField, c);

        JLabel label1 = new JLabel(MainApp.localize("Intervallbreite"));
        label1.setToolTipText(MainApp.localize("Pufferbreite der Parametersuche +/- in m"));
        label1.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(label1, c);
        defaultText = Integer.toString(0);
        intervalWidthField = new JTextField(6);
        intervalWidthField.setText(defaultText);
        RangeFieldValidator validator1 = new RangeFieldValidator(- 999999, 999999, 0.0);
        intervalWidthField.addActionListener(validator1);
        intervalWidthField.addFocusListener(validator1);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(intervalWidthField, c);

        relativeHeightCheck = new JCheckBox(MainApp.localize("relative Hoehe"), true);
        relativeHeightCheck.setToolTipText(MainApp.localize("relative Hoehe zu Ansatzpunkt oder absolut zu NN"));
        c.gridwidth = 1;
        getContentPane().add(relativeHeightCheck, c);

        averageCheck = new JCheckBox(MainApp.localize("Werte mitteln"), true);
        averageCheck.setToolTipText(MainApp.localize("Mittelwertbildung bei mehrfacher Belegung pro Punkt"));
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(averageCheck, c);

        // A line of underscores set to REMAINDER fills a whole row and separates the parameter
        // block from the map options.
        JLabel label0b = new JLabel("____________________________________________________________");
        c.gridwidth = 4;
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(label0b, c);

        JLabel label2 = new JLabel(MainApp.localize("In Karte zeigen :"));
        label2.setToolTipText(MainApp.localize("Wahl der Darstellung in der Karte"));
        label2.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(label2, c);
        pointsCheck = new JCheckBox(MainApp.localize("Punkte"), true);
        c.gridwidth = 1;
        getContentPane().add(pointsCheck, c);
        voronoi2DCheck = new JCheckBox(MainApp.localize("Voronoi-Polygone"), false);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(voronoi2DCheck, c);

        JLabel label6 = new JLabel(MainApp.localize("Transparenz 2D (0..1)"));
        label6.setToolTipText(MainApp.localize("Festlegen der Transparenz der Schicht im 2D-View"));
        label6.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(label6, c);
        defaultText = Integer.toString(0);
        transparency2DField = new JTextField(3);
        transparency2DField.setText(defaultText);
        RangeFieldValidator validator6 = new RangeFieldValidator(0, 1.0, 0.0);
        transparency2DField.addActionListener(validator6);
        transparency2DField.addFocusListener(validator6);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(transparency2DField, c);

        discCheck = new JCheckBox(MainApp.localize("Scheiben"), false);
        voronoi3DCheck = new JCheckBox(MainApp.localize("Voronoi-Polygone"), true);
        JPanel typepanel = new JPanel();
        typepanel.add(discCheck);
        typepanel.add(voronoi3DCheck);
        JLabel label3 = new JLabel(MainApp.localize("Darstellungsart 3D"));
        label3.setToolTipText(MainApp.localize("Festlegen der Darstellung im 3D-View"));
        label3.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(label3, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(typepanel, c);

        JLabel label4 = new JLabel(MainApp.localize("Scheibengroesse 3D (0..1000)"));
        label4.setToolTipText(MainApp.localize("Festlegen der Scheibengroesse im 3D-View"));
        label4.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(label4, c);
        // Disc size starts at 0.5, which is one of the texts that setDiscSize treats as not yet
        // changed by the user.
        defaultText = Double.toString(0.5);
        discSizeField = new JTextField(6);
        discSizeField.setText(defaultText);
        RangeFieldValidator validator4 = new RangeFieldValidator(0, 1000.0, 0.5);
        discSizeField.addActionListener(validator4);
        discSizeField.addFocusListener(validator4);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(discSizeField, c);

        JLabel label5 = new JLabel(MainApp.localize("Transparenz 3D (0..1)"));
        label5.setToolTipText(MainApp.localize("Festlegen der Transparenz der Schicht im 3D-View"));
        label5.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(label5, c);
        defaultText = Integer.toString(0);
        transparency3DField = new JTextField(3);
        transparency3DField.setText(defaultText);
        RangeFieldValidator validator5 = new RangeFieldValidator(0, 1.0, 0.0);
        transparency3DField.addActionListener(validator5);
        transparency3DField.addFocusListener(validator5);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(transparency3DField, c);

        okButton = new JButton(MainApp.localize("OK"));    //  Knopf OK
        okButton.addActionListener(createOkListener());
        gridbag.setConstraints(okButton, c);
        c.gridwidth = 1;
        getContentPane().add(okButton, c);
        okButton.setEnabled(true);
        JButton cancelButton = new JButton(MainApp.localize("Abbruch"));    //  Knopf ABBRUCH
        cancelButton.addActionListener(createCancelListener());
        gridbag.setConstraints(cancelButton, c);
        getContentPane().add(cancelButton, c);
        pack();

        // Scales the packed size by 1.25 and truncates it: a packed 400 by 330 window becomes 500
        // by 412.
        int width = (int) (getWidth() * 1.25);
        int height = (int) (getHeight() * 1.25);
        setSize(width, height);
        setResizable(false);
    }

    private ActionListener createCancelListener() {return new ParameterCancelListener(this);
    }

    /**
     * Only hides the dialog without disposing it, so the same instance and its settings can be
     * shown again.
     */
    void close() {
        setVisible(false);
    }

    /**
     * Returns the raw field text rather than a number. It also makes the field read-only, so the
     * reference height can no longer be edited in this dialog instance.
     */
    public String getReferenceHeight() {
        referenceHeightField.setEditable(false);
        return referenceHeightField.getText();
    }

    public String getResult() {return result;}

    /**
     * Unlike the transparency and disc-size getters, this one lets a NumberFormatException from
     * non-numeric text reach the caller. Reading also makes the field read-only.
     */
    public float getIntervalWidth() {
        intervalWidthField.setEditable(false);
        return Float.parseFloat(intervalWidthField.getText());
    }

    /**
     * Sets the text without validating it and locks the field, so the user cannot change a preset
     * interval; getIntervalWidth later parses this text.
     */
    public void setIntervalWidth(String intervalWidth) {
        intervalWidthField.setEditable(false);
        intervalWidthField.setText(intervalWidth);

    }

    /**
     * Disables the checkbox while reading it, so averaging is fixed after the first read;
     * isRelativeHeight does the same with its checkbox.
     */
    public boolean isAveraging() {
        averageCheck.setEnabled(false);
        return averageCheck.isSelected();
    }

    public boolean isPointsShown() {return pointsCheck.isSelected();}

    public boolean isVoronoi2DShown() {return voronoi2DCheck.isSelected();}

    /**
     * Follows the same read-then-lock rule as isAveraging.
     */
    public boolean isRelativeHeight() {
        relativeHeightCheck.setEnabled(false);
        return relativeHeightCheck.isSelected();
    }

    /**
     * Empty or non-numeric text falls back to 0; this method does not clamp values to 0..1.
     */
    public float getTransparency3D() {
        float trans = 0;
        try {
            trans = Float.parseFloat(transparency3DField.getText());
        }
        catch (NumberFormatException e) {trans = 0;}
        return trans;
    }

    public float getTransparency2D() {
        float trans = 0;
        try {
            trans = Float.parseFloat(transparency2DField.getText());}
        catch (NumberFormatException e) {trans = 0;}
        return trans;
    }

    public boolean isVoronoi3DShown() {return voronoi3DCheck.isSelected();}

    public boolean isDiscShown() {return discCheck.isSelected();}

    /**
     * Parses like the transparency getters: "2.5" gives 2.5f and empty text gives 0, with no range
     * check here.
     */
    public float getDiscSize() {
        float size = 0;
        try {
            size = Float.parseFloat(discSizeField.getText());
        }
        catch (NumberFormatException e) {size = 0;}
        return size;
    }

    // Erzeugt ActionListener für OK
    private ActionListener createOkListener() {return new ParameterOkListener(this);
    }
    /**
     * Overwrites the field only while it still holds one of the untouched texts 0.5, 0.0 or 0, so
     * a size the user typed is kept. With 0.5 showing, setDiscSize(2f) writes 2.0; with 3 showing,
     * nothing changes.
     */
    public void setDiscSize(float f) {
        if ((discSizeField.getText().compareToIgnoreCase("0.5") == 0) || (discSizeField.getText().compareToIgnoreCase("0.0") == 0) || (discSizeField.getText().compareToIgnoreCase("0") == 0))
            discSizeField.setText(Float.toString(f));
    }
    /**
     * Builds the text from the localized base label each time, so repeated calls replace the
     * suffix instead of adding to it.
     */
    public void setParameterText(String text) {
        parameterLabel.setText(MainApp.localize("Parameter :")+text);
    }
    public void setDialogTitle(String text){setTitle(text);}
    /**
     * Centres the dialog on the main frame at each call. setVisible(true) blocks until a listener
     * hides the modal dialog, so the caller can read getResult as soon as this returns.
     */
    public void showDialog() {
        setLocationRelativeTo(MainApp.mainFrame);// Zentrierung relativ zum MainFrame
        // Freigabe Knöpfe
        okButton.setEnabled(true);
        setVisible(true); 			// Dialogfenster wieder anzeigen
    }
} // Ende Klasse ParameterDialog
