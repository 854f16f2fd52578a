/*
 * Builds a modal dialog that edits a 3D object style: a surface colour, a transparency in 0..1,
 * and whether mesh and faces are shown. The colour button opens a chooser through
 * ColorChooserListener2, which writes chosenColor and surfaceColor back into this dialog. OK sets
 * result to OK and hides the dialog. Apply calls repaintMap on the Layer given to setCallback, if
 * there is one, and the dialog stays open. Callers open it with showDialog, which blocks until the
 * dialog is hidden, and then read the getters.
 */
package app.dialog;

import app.ui2.ColorIcon;
import app.ui2.RangeFieldValidator;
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
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

import app.MainApp;
import app.ui2.IconFactory;

/**
 * Klasse fuer Objektstil-Dialog
 */

public class ObjectStyleDialog extends JDialog {
    /**
     * Stays Canceld unless StyleOkListener sets it to OK; showDialog does not reset it, so a later
     * opening starts from the last result.
     */
    String result = "Canceld";
    JButton colorButton;                                            // Farbauswahl-Knopf
    /**
     * getSurfaceColor returns chosenColor. A cancelled colour choice leaves both at the last colour
     * picked.
     */
    Color chosenColor, surfaceColor = new Color(128, 128, 128);     // Auswahl aktuell, Flaechenfarbe
    private JLabel titleLabel, colorLabel;                             // Uberschrift, Defaultfarbe - Label
    private JCheckBox meshCheck, faceCheck;
    private JButton okButton;
    Cursor cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    /**
     * Set through setCallback; while it is null, Apply only switches the cursor to wait and back.
     */
    Layer callback = null;
    private String defaultText;
    private JTextField transparencyField;

    // Objekt zur Spezifikation des 3D-Objektstils:  Konstruktor
    public ObjectStyleDialog(Frame frame, String title) {

        super(frame, title, true);
        // Both fields start as the same mid-grey, so getSurfaceColor returns a colour even if the
        // chooser is never opened.
        chosenColor = surfaceColor;
        // ToolTipManager is a shared singleton, so turning off lightweight popups here makes
        // tooltips heavyweight in the whole application, not just in this dialog.
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
        addWindowListener(new ObjectStyleWindowListener(this));
        setModal(true);
        toFront();
        GridBagLayout gridbag = new GridBagLayout();   // Layout in Form eines GriBag
        GridBagConstraints c = new GridBagConstraints();
        getContentPane().setLayout(gridbag);
        c.anchor = GridBagConstraints.NORTH;
        // A component added with REMAINDER ends its grid row; with gridwidth 1 the next component
        // joins the same row, which places label and control pairs side by side.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = MainApp.borderInsets;

        titleLabel = new JLabel(MainApp.localize("Einstellung Obj-3D"));
        titleLabel.setForeground(new Color(0, 0, 0));	// Schwarz
        getContentPane().add(titleLabel, c);
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 1;

        colorLabel = new JLabel(MainApp.localize("Standard-Farbe"));
        colorLabel.setForeground(new Color(0, 0, 0));	// Schwarz
        c.gridwidth = 1;
        getContentPane().add(colorLabel, c);
        colorButton = new JButton(ColorIcon.colorIcon(surfaceColor));
        colorButton.setToolTipText(MainApp.localize("Festlegen der Standard-Farbe "));
        colorButton.setHorizontalTextPosition(SwingConstants.CENTER);
        colorButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // After each accepted colour the chooser listener replaces this button's icon, so the
        // button keeps showing the current surface colour.
        colorButton.addActionListener(createColorListener());
        colorButton.setVisible(true);
        c.gridwidth = 1;
        getContentPane().add(colorButton, c);

        JLabel label6 = new JLabel(MainApp.localize("Transparenz (0..1)"));
        label6.setToolTipText(MainApp.localize("Festlegen der Transparenz der Schicht im 3D-View"));
        label6.setForeground(new Color(0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(label6, c);
        defaultText = Integer.toString(0);
        transparencyField = new JTextField(3);
        transparencyField.setText(defaultText);
        // The same validator instance is registered for Enter and for loss of focus, so it runs
        // whichever way the user leaves the field.
        RangeFieldValidator validator6 = new RangeFieldValidator(0, 1.0, 0.0);
        transparencyField.addActionListener(validator6);
        transparencyField.addFocusListener(validator6);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(transparencyField, c);

        meshCheck = new JCheckBox(MainApp.localize("Netz"), false);
        faceCheck = new JCheckBox(MainApp.localize("Flaeche"), true);
        JPanel typepanel = new JPanel();
        typepanel.add(meshCheck);
        typepanel.add(faceCheck);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(typepanel, c);
        okButton = new JButton(MainApp.localize("OK"));    //  Knopf OK
        okButton.addActionListener(createOkListener());
        gridbag.setConstraints(okButton, c);
        c.gridwidth = 1;
        getContentPane().add(okButton, c);
        okButton.setEnabled(true);
        JButton applyButton = new JButton(MainApp.localize("Uebernehmen"));    //  Knopf Uebernehmen
        applyButton.addActionListener(createApplyListener());
        gridbag.setConstraints(applyButton, c);
        getContentPane().add(applyButton, c);

        pack();
        // Enlarges the packed size by a quarter and truncates it to int: a packed 300 by 201
        // window becomes 375 by 251.
        int width = (int) (getWidth() * 1.25);
        int height = (int) (getHeight() * 1.25);
        setSize(width, height);
        setResizable(false);
    }
    public void setCallback(Layer callback) {
        this.callback = callback;
    }
    // Erzeugt ActionListener Uebernehmen

    private ActionListener createApplyListener() {return new StyleApplyListener(this);
    }

    public String getResult() {return result;}

    /**
     * Returns chosenColor, which the chooser listener sets equal to surfaceColor after an accepted
     * choice and after a cancelled one.
     */
    public Color getSurfaceColor() {return chosenColor;}

    public boolean isFaceShown() {return faceCheck.isSelected();}

    public boolean isMeshShown() {return meshCheck.isSelected();}

    /**
     * Parses the field text as a float, and empty or non-numeric text gives 0: "0.3" yields 0.3f
     * and "abc" yields 0. The value is not clamped here.
     */
    public float getTransparency() {
        float trans = 0;
        try {
            trans = Float.parseFloat(transparencyField.getText());}
        catch (NumberFormatException e) {trans = 0;}
        return trans;
    }

    // erzeugt ActionListener fuer Farbauswahl
    private ActionListener createColorListener() {return new ColorChooserListener2(this);
    }

    // Erzeugt ActionListener fuer OK
    private ActionListener createOkListener() {return new StyleOkListener(this);
    }

    public void showDialog() {
        okButton.setEnabled(true);
        setLocationRelativeTo(MainApp.mainFrame);        // Zentrierung relativ zum MainFrame
        // The dialog is modal, so setVisible(true) blocks until a listener hides it. The pack and
        // the 20-pixel growth below therefore resize the hidden window for its next showing and
        // replace the constructor's 1.25 scaling.
        super.setVisible(true); 				// Dialogfenster anzeigen
        pack();
        setSize(getWidth() + 20, getHeight() + 20);
        setResizable(false);
    }
} // Ende ObjectStyleDialog
