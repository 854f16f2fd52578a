/*
 * A modal dialog asks for two render options, whether outlines are drawn and a 3D transparency
 * value, and reports whether the user confirmed. The constructor builds the layout and wires OK
 * and Cancel to small listener classes that write the package-visible result field and hide the
 * dialog; closing the window only hides it. showDialog resets result and blocks while the dialog
 * is visible. Afterwards the caller reads getResult, isOutlined and getOpacity.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import app.MainApp;
import app.ui2.RangeFieldValidator;

public class RenderOptionsDialog extends JDialog
{
    /**
     * Callers compare against this exact spelling. showDialog resets it; only OK and Cancel overwrite it.
     */
    String result="Canceld";
    private JLabel titleLabel;
    private RangeFieldValidator opacityValidator;
    private JButton okButton;
    private JCheckBox outlineBox;
    Frame owner;
    private String defaultValue;
    private JLabel opacityLabel;
    /**
     * getOpacity parses this field's text directly, each time it is called.
     */
    private JTextField opacityInput =new JTextField(10);

    public RenderOptionsDialog(Frame owner, String title)
    {
        super(owner, title);

        this.owner=owner;
        // The dialog is placed relative to the owner here; showDialog places it relative to the
        // main frame each time it is shown.
        this.setLocationRelativeTo(owner);
        // Closing the window leaves result as reset by showDialog, so it reports "Canceld".
        this.addWindowListener(new RenderOptionsCloser(this));
        this.setModal(true);
        this.toFront();
        GridBagLayout
            gridBagLayout1=new GridBagLayout();
        GridBagConstraints localGridBagConstraints=new GridBagConstraints();

        this.getContentPane().setLayout(gridBagLayout1);

        localGridBagConstraints.anchor=GridBagConstraints.NORTH;
        localGridBagConstraints.gridwidth=GridBagConstraints.REMAINDER;
        localGridBagConstraints.insets=MainApp.borderInsets;
        this.titleLabel=new JLabel(MainApp.localize("Horizontaler Schnitt"));
        this.titleLabel.setForeground(new Color(0, 0, 0));
        this.getContentPane().add(this.titleLabel, localGridBagConstraints);

        localGridBagConstraints.anchor=GridBagConstraints.WEST;
        localGridBagConstraints.gridwidth=1;

        // The check box starts selected, so isOutlined returns true unless the user clears it.
        outlineBox=new JCheckBox(MainApp.localize("Umrandungslinien malen"),true);
        outlineBox.setForeground(new Color(0, 0, 0));

        localGridBagConstraints.gridwidth=GridBagConstraints.REMAINDER;

        this.getContentPane().add(outlineBox, localGridBagConstraints);
        opacityLabel=new JLabel(MainApp.localize("Transparenz 3D (0..1)"));
        opacityLabel.setForeground(new Color(0, 0, 0));

        localGridBagConstraints.gridwidth=1;

        this.getContentPane().add(opacityLabel,localGridBagConstraints);

              // If the user changes nothing, this default text makes getOpacity return 0.0.
              defaultValue="0";
            opacityInput.setText(defaultValue);


        opacityValidator = new RangeFieldValidator(0.0,1.0,0.0);

          opacityInput.addActionListener(opacityValidator);
          opacityInput.addFocusListener(opacityValidator);




        localGridBagConstraints.gridwidth=GridBagConstraints.REMAINDER;

        this.getContentPane().add(opacityInput,localGridBagConstraints);
        this.okButton=new JButton(MainApp.localize("OK"));
        this.okButton.addActionListener(createOkListener());

        localGridBagConstraints.gridwidth=1;

        this.getContentPane().add(this.okButton, localGridBagConstraints);
        this.okButton.setEnabled(true);
        JButton cancelButton=new JButton(MainApp.localize("Abbruch"));
        cancelButton.addActionListener(createCancelListener());

        localGridBagConstraints.gridwidth=GridBagConstraints.REMAINDER;


        gridBagLayout1.setConstraints(cancelButton, localGridBagConstraints);
        this.getContentPane().add(cancelButton, localGridBagConstraints);
        this.pack();
        // The packed size is enlarged by a quarter each way before resizing is switched off.
        this.setSize((int) (this.getWidth() * 1.25), (int) (this.getHeight() * 1.25));
        this.setResizable(false);
    }
    private ActionListener createCancelListener()
    {
        return new RenderOptionsCancelListener(this);
    }

    public String getResult()
    {
        return this.result;
    }

    public boolean isOutlined()
    {
        return outlineBox.isSelected();
    }

    /**
     * Text that is not a float, such as an empty field, makes Float.parseFloat throw
     * NumberFormatException.
     */
    public float getOpacity()
    {
        return Float.parseFloat(opacityInput.getText());
    }

    private ActionListener createOkListener()
    {
        return new RenderOptionsOkListener(this);
    }


    /**
     * Resetting result first stops an earlier OK from carrying over into this showing. Because the
     * dialog is modal, setVisible returns only after OK, Cancel or closing hides it.
     */
    public void showDialog()
    {
        this.setLocationRelativeTo(MainApp.mainFrame);
        this.result="Canceld";
        super.setVisible(true);
    }
}
