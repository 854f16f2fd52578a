/*
 * Exposes the settings held by a dialog as typed values. Colours and strings are returned as
 * stored, numeric settings come from RangeFieldValidator objects narrowed to float, and the
 * elevation is parsed from its text field. createTransform combines five validator readings into a
 * Projection, with the spacing validator read twice. enableEditing centres the dialog on the main
 * frame, makes six text fields read-only, disables the edit and cancel buttons, enables save, and
 * then shows the dialog.
 */
package app.dialog;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import app.MainApp;
import app.ui2.Projection;
import app.ui2.RangeFieldValidator;

public class StyleSettingsDialog extends JDialog
{
    private String title;
    private JTextField elevationField;
    private RangeFieldValidator lowerLeftXValidator;
    private RangeFieldValidator contourIntervalValidator;
    private RangeFieldValidator lowerLeftYValidator;
    private JTextField minField;

    String slicePath;
    private JTextField maxField;
    /**
     * These are package-visible so other classes in app.dialog can assign them; getColorA to
     * getColorD return them directly.
     */
    Color colorA;
    Color colorB;
    Color colorC;
    Color colorD;
    private JButton saveButton;
    private JButton editButton;
    private JButton cancelButton;


    public String getTitleText()
    {
        return this.title;
    }

    /** The closing button's result, "OK" once the settings were saved; null before. */
    String result = null;

    public String getResult()
    {
        return this.result;
    }

    String elevationReference;


    private JCheckBox logarithmicBox;
    private RangeFieldValidator spacingValidator;

    private RangeFieldValidator rotationValidator;
    private JTextField stepField;

    private RangeFieldValidator midStopValidator;
    private RangeFieldValidator highStopValidator;
    private RangeFieldValidator shadingValidator;

    private JTextField extraFieldA;
    private JTextField extraFieldB;
    private JTextField extraFieldC;
    private RangeFieldValidator transparencyValidator;

    private RangeFieldValidator materialAlphaValidator;

    public Color getColorA()
    {   return colorA;
    }

    public Color getColorB()
    {   return colorB;

    }

    public Color getColorC()
    {   return colorC;

    }

    public Color getColorD()
    {   return colorD;

    }

    /**
     * The field text is parsed on each call, and text that is not a float throws
     * NumberFormatException.
     */
    public float getElevation()
    {
        return Float.parseFloat(elevationField.getText());
    }
    
    /**
     * Validator values are doubles narrowed to float. spacingValidator supplies both the x and the
     * y spacing.
     */
    public Projection createTransform()
    {
        return new Projection((float) lowerLeftXValidator.getValue(),
                (float) lowerLeftYValidator.getValue(),
                (float) spacingValidator.getValue(),
                (float) spacingValidator.getValue(), (float) rotationValidator.getValue());
    }
    /**
     * This getter and the ones below narrow the validator's double to float, so a value such as
     * 0.1 comes back as the nearest float.
     */
    public float getMidStop()
    {
        return (float) midStopValidator.getValue();
    }

    public float getHighStop()
    {
        return (float) highStopValidator.getValue();
    }

    public float getContourInterval()
    {
        return (float) contourIntervalValidator.getValue();
    }

    public boolean isLogarithmic()
    {
        return logarithmicBox.isSelected();
    }
    /**
     * Overrides Component.getName and returns slicePath, not the name set through setName.
     */
    @Override
    public String getName()
    {
        return slicePath;
    }
    
    public String getElevationReference()
    {
        return elevationReference;
    }


    public float getShading()
    {
        return (float) shadingValidator.getValue();
    }

    public float getTransparency()
    {
        return (float) transparencyValidator.getValue();
    }

    public float getMaterialAlpha()
    {
        return (float) materialAlphaValidator.getValue();
    }




    /**
     * The field and button states are set before setVisible, so the dialog appears already in that
     * state. Once it is shown, save is the only button of the three this method touches that
     * remains enabled.
     */
    public void enableEditing()
    {
        this.setLocationRelativeTo(MainApp.mainFrame);
        this.editButton.setEnabled(false);
        this.cancelButton.setEnabled(false);
        this.minField.setEditable(false);
        this.maxField.setEditable(false);
        this.stepField.setEditable(false);
        this.extraFieldB.setEditable(false);
        this.extraFieldA.setEditable(false);
        this.extraFieldC.setEditable(false);
        this.saveButton.setEnabled(true);
        this.setVisible(true);
    }

}
