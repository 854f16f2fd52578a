/*
 * Lets the user move and stretch a rectangle held in a Bounds object, one step per button click,
 * while the main window redraws after each change. The constructor copies the four edges of the
 * given Bounds so they can be restored later. It lays out rows of five cells (button, label,
 * spacer, label, button), then two step-size fields and a reset button. actionPerformed reads both
 * step sizes, applies the clicked button's change directly to the shared Bounds, then asks the
 * main window to refresh. The horizontal buttons apply the XY step to minX and maxX; the vertical
 * ones apply the Z step to minY and maxY.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import app.MainApp;
import app.ui2.Bounds;
import app.ui2.RangeFieldValidator;

public class BackgroundImageDialog extends JDialog implements ActionListener
{

    /**
     * All nine buttons register this dialog as their listener, and actionPerformed tells them
     * apart by comparing the event source by identity, so each field must keep the instance that
     * was registered.
     */
    private JButton narrowButton;
    private JButton flatterButton;
    private JButton widerButton;
    private JButton higherButton;
    private JButton leftButton;
    private JButton rightButton;
    private JButton upButton;
    private JButton downButton;
    private JButton resetButton;

    /**
     * The validators listen to these fields for Enter and focus changes, and actionPerformed takes
     * the step sizes from the validators' getValue, not from the field text.
     */
    private JTextField stepXField;
    private JTextField stepZField;
    private RangeFieldValidator stepXModel;
    private RangeFieldValidator stepZModel;
    /**
     * The caller's Bounds, changed in place, so every adjustment is seen by anyone holding the
     * same object. The constructor reads it at once, so a null argument throws a
     * NullPointerException there.
     */
    private Bounds viewport=null;
    /**
     * Starting values only: actionPerformed overwrites stepX and stepZ from the validators before
     * using them, so the 1f here never reaches the bounds.
     */
    float stepX = 100f;
    float stepZ = 1f;
    /**
     * The edges as they were when the dialog was built. Reset restores these values, not the state
     * at any later time.
     */
    private double originalMinX;

    private double originalMinY;
    private double originalMaxX;
    private double originalMaxY;


    /**
     * Builds and lays out the dialog but does not show it. Because it is modal, a later
     * setVisible(true) blocks the caller until the dialog is hidden.
     */
    public BackgroundImageDialog(Frame mainWindow, Bounds viewport)
    {
        super(mainWindow, MainApp.localize("Hintergrundbild einpassen"));

        this.setAlwaysOnTop(true);
        this.setModal(true);
        this.viewport=viewport;
        originalMinX = viewport.minX;
        originalMaxX = viewport.maxX;
        originalMinY = viewport.minY;
        originalMaxY = viewport.maxY;

        final String back="- ";
        final String forward="+ ";

        // The shared minimum size for the step buttons; narrowButton gets an equal but separate
        // Dimension.
        Dimension buttonSize=new Dimension(4*MainApp.fontSize,MainApp.fontSize+2);

        GridBagLayout localGridBagLayout1=new GridBagLayout();
        GridBagConstraints localGridBagConstraints=new GridBagConstraints();

        // Every cell starts one column wide and left-aligned. A row ends only when a component is
        // added with gridwidth REMAINDER.
        localGridBagConstraints.anchor=GridBagConstraints.WEST;
        localGridBagConstraints.gridwidth=1;
        localGridBagConstraints.insets=MainApp.borderInsets;


        localGridBagConstraints.anchor=GridBagConstraints.WEST;
        this.setLayout(localGridBagLayout1);

        narrowButton=new JButton("><");
        narrowButton.addActionListener(this);
        narrowButton.setMinimumSize(new Dimension(4*MainApp.fontSize,MainApp.fontSize+2));

        this.add(narrowButton, localGridBagConstraints);
        JLabel titleLabel=new JLabel(MainApp.localize("schmaler"));
        titleLabel.setForeground(new Color(0, 0, 0));
        localGridBagConstraints.gridwidth=1;
        this.add(titleLabel, localGridBagConstraints);

        // A blank label works as a spacer column between the two halves of each row.
        JLabel titleLabelSpace=new JLabel("               ");
        titleLabelSpace.setForeground(new Color(0, 0, 0));
        localGridBagConstraints.gridwidth=1;
        this.add(titleLabelSpace, localGridBagConstraints);


        JLabel titleLabel2=new JLabel(MainApp.localize("breiter"));
        titleLabel2.setForeground(new Color(0, 0, 0));

        localGridBagConstraints.gridwidth=1;
        this.add(titleLabel2, localGridBagConstraints);


        // With REMAINDER, widerButton becomes the last cell of the first row. The same switch ends
        // every later row.
        localGridBagConstraints.gridwidth=GridBagConstraints.REMAINDER;

        widerButton=new JButton("<>");
        widerButton.addActionListener(this);

        widerButton.setMinimumSize(buttonSize);
        this.add(widerButton, localGridBagConstraints);

        leftButton=new JButton("< ");
        leftButton.addActionListener(this);
        leftButton.setMinimumSize(buttonSize);

        localGridBagConstraints.gridwidth=1;

        this.add(leftButton, localGridBagConstraints);


        JLabel titleLabel5=new JLabel(MainApp.localize("nach links"));
        titleLabel5.setForeground(new Color(0, 0, 0));

        localGridBagConstraints.gridwidth=1;
        this.add(titleLabel5, localGridBagConstraints);

        JLabel titleLabelSpace2=new JLabel("               ");
        titleLabelSpace2.setForeground(new Color(0, 0, 0));

        localGridBagConstraints.gridwidth=1;
        this.add(titleLabelSpace2, localGridBagConstraints);


        JLabel titleLabel3=new JLabel(MainApp.localize("nach rechts"));
        titleLabel3.setForeground(new Color(0, 0, 0));

        localGridBagConstraints.gridwidth=1;
        this.add(titleLabel3, localGridBagConstraints);


        localGridBagConstraints.gridwidth=GridBagConstraints.REMAINDER;

        rightButton=new JButton(" >");
        rightButton.addActionListener(this);
        rightButton.setMinimumSize(buttonSize);
        this.add(rightButton, localGridBagConstraints);

        JLabel titleLabel7=new JLabel(MainApp.localize("Schrittweite")+" (XY)");
        titleLabel7.setForeground(new Color(0, 0, 0));

        localGridBagConstraints.gridwidth=1;
        this.add(titleLabel7, localGridBagConstraints);
        this.stepXField=new JTextField(5);
        this.stepXField.setText("100");

        stepXModel = new RangeFieldValidator(0.01f,10000.0,100.0);

        stepXField.addActionListener(stepXModel);
        stepXField.addFocusListener(stepXModel);
        localGridBagConstraints.gridwidth=GridBagConstraints.REMAINDER;
        this.add(stepXField, localGridBagConstraints);

        // Flatter and higher use the "- " and "+ " texts from back and forward, and both act on
        // minY with the Z step.
        flatterButton=new JButton(back);
        flatterButton.addActionListener(this);
    flatterButton.setMinimumSize(buttonSize);
        localGridBagConstraints.gridwidth=1;

        this.add(flatterButton, localGridBagConstraints);

        JLabel titleLabel4=new JLabel(MainApp.localize("flacher"));
        titleLabel4.setForeground(new Color(0, 0, 0));

        localGridBagConstraints.gridwidth=1;
        this.add(titleLabel4, localGridBagConstraints);


        JLabel titleLabelSpace3=new JLabel("               ");
        titleLabelSpace3.setForeground(new Color(0, 0, 0));

        localGridBagConstraints.gridwidth=1;
        this.add(titleLabelSpace3, localGridBagConstraints);

        JLabel titleLabel6=new JLabel(MainApp.localize("hoeher"));
        titleLabel6.setForeground(new Color(0, 0, 0));

        localGridBagConstraints.gridwidth=1;
        this.add(titleLabel6, localGridBagConstraints);



        higherButton=new JButton(forward);
        higherButton.addActionListener(this);
        higherButton.setMinimumSize(buttonSize);

        localGridBagConstraints.gridwidth=GridBagConstraints.REMAINDER;
        this.add(higherButton, localGridBagConstraints);

        localGridBagConstraints.gridwidth=1;

        downButton=new JButton("v ");
        downButton.addActionListener(this);
        downButton.setMinimumSize(buttonSize);
        this.add(downButton, localGridBagConstraints);

        JLabel titleLabel8=new JLabel(MainApp.localize("nach unten"));
        titleLabel8.setForeground(new Color(0, 0, 0));

        localGridBagConstraints.gridwidth=1;
        this.add(titleLabel8, localGridBagConstraints);


        JLabel titleLabelSpace4=new JLabel("               ");
        titleLabelSpace4.setForeground(new Color(0, 0, 0));

        localGridBagConstraints.gridwidth=1;
        this.add(titleLabelSpace4, localGridBagConstraints);

        JLabel titleLabel9=new JLabel(MainApp.localize("nach oben"));
        titleLabel9.setForeground(new Color(0, 0, 0));
        localGridBagConstraints.gridwidth=1;
        this.add(titleLabel9, localGridBagConstraints);





        upButton=new JButton(" ^");
        upButton.addActionListener(this);
        upButton.setMinimumSize(buttonSize);

        localGridBagConstraints.gridwidth=GridBagConstraints.REMAINDER;
        this.add(upButton, localGridBagConstraints);


        JLabel titleLabel10=new JLabel(MainApp.localize("Schrittweite")+" (Z)");
        titleLabel10.setForeground(new Color(0, 0, 0));

        localGridBagConstraints.gridwidth=1;
        this.add(titleLabel10, localGridBagConstraints);


        // The Z field starts at "10". The 1f in stepZ is replaced by the validator's value on the
        // first click.
        this.stepZField=new JTextField(5);
        this.stepZField.setText("10");
        stepZModel = new RangeFieldValidator(0.01f, 10000.0, 10.0);

        stepZField.addActionListener(stepZModel);
        stepZField.addFocusListener(stepZModel);
        localGridBagConstraints.gridwidth=GridBagConstraints.REMAINDER;
        this.add(stepZField, localGridBagConstraints);


        // gridwidth is still REMAINDER here, so the reset button takes a row of its own.
        this.resetButton=new JButton(MainApp.localize(
            "zuruecksetzen auf die Voreinstellung"));
        this.resetButton.addActionListener(this);

        this.add(resetButton, localGridBagConstraints);


        // Packing first gives the preferred size, which is then enlarged by a quarter in each
        // direction. A packed 400 by 200 dialog ends up 500 by 250 and cannot be resized after
        // that.
        this.pack();
        this.setSize((int) (this.getWidth() * 1.25), (int) (this.getHeight() * 1.25));
        this.setResizable(false);
    }




    /**
     * The source tests are independent ifs, but a click comes from a single button, so at most one
     * branch changes the bounds.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {

        // step sizes are read from the input fields on every click
        stepX = (float) stepXModel.getValue();
        stepZ = (float) stepZModel.getValue();


        // Reset puts back all four edges captured in the constructor, undoing every step taken
        // since then.
        if (event.getSource()==resetButton)
        {
            this.viewport.maxX = originalMaxX;
            this.viewport.minX = originalMinX;
            this.viewport.maxY = originalMaxY;
            this.viewport.minY = originalMinY;
        }

        // Narrower moves only maxX and leaves minX fixed. With minX 0, maxX 1000 and step 100, maxX
        // becomes 900.
        if (event.getSource()==narrowButton)
        {
            this.viewport.maxX = this.viewport.maxX - stepX;
        }

        // Wider is the reverse of narrower: maxX 1000 with step 100 becomes 1100, and minX is
        // unchanged.
        if (event.getSource()==widerButton)
        {
            this.viewport.maxX = this.viewport.maxX + stepX;
        }
        // Flatter and higher move only minY, in opposite directions. maxY stays where it is.
        if (event.getSource()==flatterButton)
        {
            // With minY 0 and Z step 10, flatter makes minY 10, and higher would make it -10.
            this.viewport.minY = this.viewport.minY + stepZ;
        }
        if (event.getSource()==higherButton)
        {
            this.viewport.minY = this.viewport.minY - stepZ;
        }
        // Left and right move minX and maxX together, so the width is kept. With minX 0, maxX 1000
        // and step 100, right gives 100 and 1100.
        if (event.getSource()==leftButton)
        {
            this.viewport.maxX = this.viewport.maxX - stepX;
            this.viewport.minX = this.viewport.minX - stepX;
        }
        if (event.getSource()==rightButton)
        {
            this.viewport.maxX = this.viewport.maxX + stepX;
            this.viewport.minX = this.viewport.minX + stepX;
        }

        // Up and down move minY and maxY together, so the height is kept.
        if (event.getSource()==upButton)
        {
            this.viewport.maxY = this.viewport.maxY + stepZ;
            this.viewport.minY = this.viewport.minY + stepZ;
        }

        // Down is the reverse of up: maxY 500 and minY 0 with Z step 10 become 490 and -10.
        if (event.getSource()==downButton)
        {
            this.viewport.maxY = this.viewport.maxY - stepZ;
            this.viewport.minY = this.viewport.minY - stepZ;
        }


        // The view is refreshed after every click, reset included. Without a main window the
        // bounds still change but nothing is redrawn.
        if (MainApp.mainWindow!=null)
        {
            MainApp.mainWindow.refreshView();
        }
    }
}
