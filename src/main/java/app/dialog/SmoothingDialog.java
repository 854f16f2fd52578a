/*
 * Shows a non-modal dialog for smoothing a layer's height grid, with one field for a factor and
 * one for a pass count. OK asks the layer's reference grid for a smoothed grid, sets the layer
 * settings' value range from it, builds a new SurfaceImage and legend from the smoothed values,
 * and refreshes the main view. Reset does the same from a copy of the reference grid. Both start
 * from getReferenceGrid() rather than from the data currently displayed. The constructor shows the
 * dialog itself, so creating it is enough to display it.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.GridLayout2;
import app.MainApp;
import app.ui2.PointDataStatistics;
import contour.ElevationGrid;
import contour.SurfaceImage;
import javax.swing.SwingConstants;
import profile.HeightGridLayer;

public class SmoothingDialog extends JDialog implements ActionListener
{

    private JTextField factorField=new JTextField(10);
    private JTextField passField=new JTextField(10);
    private JButton resetButton;
    private JButton closeButton;
    private JButton okButton;
    /**
     * This layer supplies the reference grid for both smoothing and reset. If it is null, the
     * first reset or valid OK click throws.
     */
    private HeightGridLayer layer=null;

    public SmoothingDialog(Frame owner, String title, HeightGridLayer layer)
    {
        super(owner, title);
        // Closing the window only hides the dialog, through SmoothingDialogCloser.
        this.addWindowListener(new SmoothingDialogCloser(this));
        this.layer=layer;

        JPanel content=new JPanel();
        GridBagLayout gridBagLayout1=new GridBagLayout();
        GridBagConstraints localGridBagConstraints=new GridBagConstraints();
        localGridBagConstraints.anchor=GridBagConstraints.NORTHWEST;
        localGridBagConstraints.insets=MainApp.borderInsets;
        localGridBagConstraints.gridwidth=GridBagConstraints.REMAINDER;
        content.setLayout(gridBagLayout1);

        JLabel label=new JLabel(MainApp.localize("Glaetten des Grids: "));
        label.setForeground(Color.black);

        localGridBagConstraints.gridwidth=GridBagConstraints.REMAINDER;
        content.add(label, localGridBagConstraints);
        label=new JLabel(MainApp.localize("Glaettungs-Faktor (z.B. 2, 5, 10,...)"));
        label.setForeground(Color.black);

        localGridBagConstraints.gridwidth=1;
        content.add(label, localGridBagConstraints);
        this.factorField.setText("1");
        this.factorField.setAutoscrolls(true);
        // Enter in factorField fires actionPerformed, but the source matches none of the button
        // checks, so nothing changes.
        this.factorField.addActionListener(this);
        localGridBagConstraints.gridwidth=GridBagConstraints.REMAINDER;
        content.add(this.factorField, localGridBagConstraints);

        label=new JLabel(MainApp.localize("Anzahl der Durchlaeufe (1..100)"));
        label.setForeground(Color.black);

        localGridBagConstraints.gridwidth=1;
        content.add(label, localGridBagConstraints);
        this.passField.setText("1");
        this.passField.setAutoscrolls(true);
        this.factorField.addActionListener(this);
        localGridBagConstraints.gridwidth=GridBagConstraints.REMAINDER;
        content.add(this.passField, localGridBagConstraints);



        this.okButton=new JButton(MainApp.localize("OK"));
        this.okButton.addActionListener(this);
        // The text is centred and placed below any icon.
        this.okButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.okButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.okButton.setBorderPainted(true);
        localGridBagConstraints.gridwidth=1;

        content.add(this.okButton, localGridBagConstraints);
        this.resetButton=new JButton(MainApp.localize("Zuruecksetzen"));
        this.resetButton.addActionListener(this);
        this.resetButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.resetButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.resetButton.setBorderPainted(true);

        localGridBagConstraints.gridwidth=1;

        content.add(this.resetButton, localGridBagConstraints);

        this.closeButton=new JButton(MainApp.localize("Schliessen"));
        this.closeButton.addActionListener(this);
        this.closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.closeButton.setBorderPainted(true);
        localGridBagConstraints.gridwidth=GridBagConstraints.REMAINDER;

        content.add(this.closeButton, localGridBagConstraints);

        this.getContentPane().add(content);
        // Because the dialog is not modal, setVisible at the end of construction does not block,
        // and the constructor returns at once.
        this.pack();
        this.setLocationRelativeTo(MainApp.mainFrame);
        this.toFront();
        this.setVisible(true);
    }



    @Override
    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource()==resetButton)
        {
            // The settings are cast to GridLayout2, so a layer whose settings are of another type
            // throws ClassCastException here. The range and legend come from the reference grid,
            // so the view returns to the unsmoothed data.
            GridLayout2 settings=(GridLayout2)layer.getSettings();
            settings.setRange(layer.getReferenceGrid().getMinZ(),layer.getReferenceGrid().getMaxZ());
            SurfaceImage surfaceImage = new SurfaceImage(settings.color1, settings.color2, settings.color3, settings.classInterval,settings.transparency2D, settings.shadingLevel, settings.type,  layer.getReferenceGrid().copy(), false);
            PointDataStatistics pointSetStats=new PointDataStatistics(layer.getReferenceGrid().getRawValues());
            layer.setLegend(pointSetStats);
            layer.setData(surfaceImage);
            layer.refresh();
            MainApp.mainWindow.refreshView();
        }
        if (event.getSource()==okButton)
        {
            // Invalid text yields 1. Values below 1, or a pass count above 100, end the handler
            // with no message and no change to the view.
            int factor = parseIntField(this.factorField);
            if (factor<1) {return;}
            int passes = parseIntField(this.passField);
            if (passes<1 || passes>100) {return;}
            ElevationGrid smoothGrid=layer.getReferenceGrid().smoothRepeatedly(factor,passes);

            GridLayout2 settings=(GridLayout2)layer.getSettings();
            // The range is set from the smoothed grid's minimum and maximum before the
            // SurfaceImage is built with these settings.
            settings.setRange(smoothGrid.getMinZ(),smoothGrid.getMaxZ());
            SurfaceImage surfaceImage = new SurfaceImage(settings.color1, settings.color2, settings.color3, settings.classInterval,settings.transparency2D, settings.shadingLevel, settings.type, smoothGrid, false);
            PointDataStatistics pointSetStats=new PointDataStatistics(smoothGrid.getRawValues());
            layer.setLegend(pointSetStats);
            layer.setData(surfaceImage);
            layer.refresh();
            MainApp.mainWindow.refreshView();
        }
        
        // Close only hides the dialog; the layer keeps whatever data was last applied.
        if (event.getSource()==closeButton)
        {
            setVisible(false);
        }
    }

    // invalid input is reported and reset to 1
    private int parseIntField(JTextField field)
    {
        // Any parse failure lands in the catch, including empty text, spaces, decimals or a number
        // outside the int range. value is still 1 there, because parseInt never returned. For
        // "2.5" the message appears, the field is set to "1", and 1 is returned.
        String text=field.getText();
        int value=1;
        try
        {
            value=Integer.parseInt(text);
        }
        catch (Exception e)
        {
            // The error box is modal over this dialog, so the field text is rewritten only after
            // the user dismisses it.
            JOptionPane.showMessageDialog(this,"Ungueltige Eingabe einer Zahl","Fehler",JOptionPane.ERROR_MESSAGE);
            text=Integer.toString(value);
            field.setText(text);
        }
        return value;
    }


}
