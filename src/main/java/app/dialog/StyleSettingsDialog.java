package app.dialog;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import app.MainApp;
import app.ui2.Projection;
import app.ui2.RangeFieldValidator;

/**
 * Dialog whose getters read the current values of its input fields and validators.
 */
public class StyleSettingsDialog extends JDialog
{
    private String title;
    private JTextField scaleField;
    private RangeFieldValidator xField;
    private RangeFieldValidator zoomField;
    private RangeFieldValidator yField;
    private JTextField minField;

    String dialogName;
    private JTextField maxField;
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

    String label;


    private JCheckBox enabledBox;
    private RangeFieldValidator zField;

    private RangeFieldValidator scaleXField;
    private JTextField stepField;

    private RangeFieldValidator alphaField;
    private RangeFieldValidator thicknessField;
    private RangeFieldValidator lineWidthField;

    private JTextField extraFieldA;
    private JTextField extraFieldB;
    private JTextField extraFieldC;
    private RangeFieldValidator angleXField;

    private RangeFieldValidator angleYField;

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
     * Parses the field text directly. Non-numeric text throws NumberFormatException.
     */
    public float getScale()
    {
        return Float.parseFloat(scaleField.getText());
    }
    
    /**
     * Validator values are doubles narrowed to float. zField supplies both the third and the
     * fourth argument.
     */
    public Projection createTransform()
    {
        return new Projection((float) xField.getValue(),
                (float) yField.getValue(),
                (float) zField.getValue(),
                (float) zField.getValue(), (float) scaleXField.getValue());
    }
    public float getAlpha()
    {
        return (float) alphaField.getValue();
    }

    public float getThickness()
    {
        return (float) thicknessField.getValue();
    }

    public float getZoom()
    {
        return (float) zoomField.getValue();
    }

    public boolean isEnabledBoxSelected()
    {
        return enabledBox.isSelected();
    }
    /**
     * Overrides Component.getName and returns dialogName, not the name set through setName.
     */
    @Override
    public String getName()
    {
        return dialogName;
    }
    
    public String getLabel()
    {
        return label;
    }


    public float getLineWidth()
    {
        return (float) lineWidthField.getValue();
    }

    public float getAngleX()
    {
        return (float) angleXField.getValue();
    }

    public float getAngleY()
    {
        return (float) angleYField.getValue();
    }




    /**
     * Shows the dialog with only save enabled. Edit and cancel are disabled, and the min, max,
     * step and extra fields are read-only.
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
