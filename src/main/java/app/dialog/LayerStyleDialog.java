/*
 * Edits how a 2D geometry layer is drawn: line color, fill color, one shared transparency and the
 * stroke width. reloadAndShow copies the layer's current values into the working fields and
 * controls and shows the dialog. The two color listeners write picked colors back into the
 * package-visible lineColor and fillColor fields. OK turns the transparency text into an alpha,
 * applies it to both colors, writes the colors and slider width to the layer, refreshes all views
 * and hides the dialog. Closing by button or window only hides it, so one instance can be reloaded
 * and shown again.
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
import javax.swing.JSlider;
import javax.swing.JTextField;

import app.MainApp;
import app.ui2.MathUtil;
import app.ui2.RangeFieldValidator;
import profile.Geometry2DLayer;

/**
 * A dialog to edit layer-parameters, as color, transparency or ..
 */
public class LayerStyleDialog extends JDialog implements ActionListener {
    private String layerName = "";

    private JTextField layerInfoField = new JTextField( 15 );
    private JTextField transparencyField = new JTextField( 5 );
    private RangeFieldValidator transparencyValidator;
    private JSlider lineWidthSlider;
    JButton lineColorButton;
    JButton fillColorButton;
    private JButton okButton;
    private JButton closeButton;
    private Geometry2DLayer layer = null;

    /**
     * Working colors; these defaults only feed the initial button icons until reloadAndShow
     * replaces them with the layer's colors made opaque.
     */
    Color lineColor = Color.BLACK;
    Color fillColor = Color.red;
    private int lineWidth = 1;
    /**
     * Opacity 0..255 derived from transparency t as (int)(255 - t*255): t 0 gives 255, t 0.5 gives
     * 127 (127.5 truncated), t 1 gives 0.
     */
    private int alpha = 255;


    public LayerStyleDialog( Frame parent,
                             Geometry2DLayer layer,
                             String title ) {
        super( parent, title );
        layerName = layer.getName();
        this.layer = layer;

        // Closing the window hides rather than disposes, so reloadAndShow can show this instance
        // again.
        this.addWindowListener( new DialogCloseListener( this ) );

        // DEFAULT_MODALITY_TYPE is application-modal, so setVisible(true) in reloadAndShow blocks
        // until the dialog is hidden again.
        setModalityType( DEFAULT_MODALITY_TYPE );

        toFront();

        GridBagLayout grid = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        this.getContentPane().setLayout( grid );
        c.anchor = GridBagConstraints.NORTH;
        c.gridwidth = GridBagConstraints.REMAINDER;

        c.insets = MainApp.borderInsets;

        //*****************************************

        c.gridwidth = 1;
        // Each row adds a label with gridwidth 1 and then its control with REMAINDER, which ends
        // that row in the GridBagLayout.
        JLabel nameLabel = new JLabel( layerName + " " + MainApp.localize( "ist gebunden an Schicht" ) + ": " );
        nameLabel.setForeground( Color.black );
        c.gridwidth = 1;
        this.getContentPane().add( nameLabel, c );

        layerInfoField.setText( this.layer.getUnitName() );
        // Read-only display of the layer's unit name; reloadAndShow refreshes it.
        layerInfoField.setEditable( false );
        layerInfoField.setMinimumSize( MainApp.mediumButtonSize );

        c.gridwidth = GridBagConstraints.REMAINDER;
        this.getContentPane().add( layerInfoField, c );

        //*****************************************
        JLabel lineColorLabel = new JLabel( MainApp.localize( "Linien-Farbe" ) );
        lineColorLabel.setForeground( Color.black );
        c.gridwidth = 1;
        this.getContentPane().add( lineColorLabel, c );

        lineColorButton = new JButton();
        lineColorButton.setEnabled( true );
        lineColorButton.setVisible( true );

        lineColorButton.setIcon( app.ui2.ColorIcon.colorIcon( lineColor ) );
        lineColorButton.addActionListener( this.createLineColorListener() );

        c.gridwidth = GridBagConstraints.REMAINDER;
        this.getContentPane().add( lineColorButton, c );

        //*****************************************

        JLabel fillColorLabel = new JLabel( MainApp.localize( "Fuell-Farbe / Farbe Schichtumrandung" ) );
        fillColorLabel.setForeground( Color.black );
        c.gridwidth = 1;
        this.getContentPane().add( fillColorLabel, c );

        fillColorButton = new JButton();
        fillColorButton.setEnabled( true );
        fillColorButton.setVisible( true );

        fillColorButton.setIcon( app.ui2.ColorIcon.colorIcon( fillColor ) );
        fillColorButton.addActionListener( this.createFillColorListener() );

        c.gridwidth = GridBagConstraints.REMAINDER;
        this.getContentPane().add( fillColorButton, c );

        //*****************************************

        JLabel transparencyLabel = new JLabel( MainApp.localize( "Transparenz" ) + " (0...1)" );
        transparencyLabel.setForeground( Color.black );
        c.gridwidth = 1;
        this.getContentPane().add( transparencyLabel, c );

        // Starts at fully opaque; reloadAndShow overwrites it from the layer's alpha.
        transparencyField.setText( "0" );
        transparencyValidator = new RangeFieldValidator( 0.0, 1.0, 0.0 );
        transparencyField.addActionListener( transparencyValidator );
        transparencyField.addFocusListener( transparencyValidator );
        // The dialog also listens here so pressing Enter recomputes alpha in actionPerformed.
        transparencyField.addActionListener( this );
        c.gridwidth = GridBagConstraints.REMAINDER;
        this.getContentPane().add( transparencyField, c );

        //*****************************************

        JLabel lineWidthLabel = new JLabel( MainApp.localize( "Linienstaerke" ) );
        lineWidthLabel.setForeground( Color.black );
        c.gridwidth = 1;
        this.getContentPane().add( lineWidthLabel, c );

        // The stroke width is truncated to an int, e.g. 2.7 becomes 2.
        lineWidth = (int) this.layer.getStrokeWidth();

        lineWidthSlider = new JSlider();
        lineWidthSlider.setOrientation( JSlider.HORIZONTAL );
        lineWidthSlider.setMinimumSize( new Dimension( MainApp.fontSize * 21, MainApp.fontSize * 15 ) );
        // Widths run from 1 to 11; JSlider clamps a layer width outside this range to the nearest
        // bound when it is set.
        lineWidthSlider.setMinimum( 1 );
        lineWidthSlider.setMaximum( 11 );
        lineWidthSlider.setMajorTickSpacing( 2 );
        lineWidthSlider.setMinorTickSpacing( 1 );
        lineWidthSlider.setPaintTicks( true );
        lineWidthSlider.setPaintLabels( true );
        lineWidthSlider.setValue( lineWidth );
        c.gridwidth = GridBagConstraints.REMAINDER;
        this.getContentPane().add( lineWidthSlider, c );


        //*****************************************

        okButton = new JButton( MainApp.localize( "OK" ) );
        okButton.addActionListener( this );
        c.gridwidth = 1;
        this.getContentPane().add( okButton, c );

        closeButton = new JButton( MainApp.localize( "Schliessen" ) );
        closeButton.addActionListener( this );
        c.gridwidth = GridBagConstraints.REMAINDER;
        this.getContentPane().add( closeButton, c );

        // Sizes the dialog to its preferred layout before it is first shown.
        this.pack();
    }

    private ActionListener createLineColorListener() {
        return new LineColorListener( this );
    }

    private ActionListener createFillColorListener() {
        return new FillColorListener( this );
    }

    /**
     * Reagiert auf OK, Schliessen und die Eingabe der Transparenz
     */
    public void actionPerformed( ActionEvent e ) {

        if( e.getSource() == okButton ) {
            // Transparency 0.25 gives (int)(255 - 63.75) = 191. The text is parsed again here, so
            // OK uses the current text even if Enter was never pressed.
            alpha = ( int )( 255.0-( Double.parseDouble( transparencyField.getText() ) * 255.0 ) );
            // Both colors get the same alpha; RGB comes from the opaque working colors set by
            // reloadAndShow or the color choosers.
            lineColor = new Color( lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue(), alpha );
            fillColor = new Color( fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), alpha );
            layer.setMainColor( lineColor );
            layer.setSecondColor( fillColor );
            layer.setStrokeWidth( lineWidthSlider.getValue() );
            // The new style only becomes visible once all views are repainted.
            MainApp.mainWindow.refreshAllViews();
            this.setVisible( false );
        }

        if( e.getSource() == closeButton ) {
            this.setVisible( false );
        }

        if( e.getSource() == transparencyField ) {
            try {
                alpha = ( int )( 255.0-( Double.parseDouble( transparencyField.getText() ) * 255.0 ) );
            } catch( NumberFormatException ex ) {
                // Invalid text is left to the validator; alpha keeps its value.
            }
        }
    }

    /**
     * Copies the layer's current style into the working fields and controls, then shows the dialog
     * centered on the main frame.
     */
    public void reloadAndShow() {
        // Alpha is taken from the layer's line color, before the colors are made opaque below.
        lineColor = layer.getMainColor();
        alpha = lineColor.getAlpha();
        fillColor = layer.getSecondColor();
        // Colors are made opaque so the button icons show plain RGB; OK reapplies the shared alpha
        // later.
        lineColor = new Color( lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue(), 255 );
        fillColor = new Color( fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), 255 );
        lineWidth = (int) layer.getStrokeWidth();
        // E.g. alpha 191 gives (255 - 191) / 255, about 0.251, before MathUtil.round is applied
        // with 1 as its second argument.
        double trans = MathUtil.round( ( 255.0-alpha ) / 255.0, 1 );

        lineColorButton.setIcon( app.ui2.ColorIcon.colorIcon( lineColor ) );
        fillColorButton.setIcon( app.ui2.ColorIcon.colorIcon( fillColor ) );
        lineWidthSlider.setValue( lineWidth );
        layerInfoField.setText( layer.getUnitName() );
        transparencyField.setText( Double.toString( trans ) );

        this.setLocationRelativeTo( MainApp.mainFrame );
        this.setVisible( true );
        this.toFront();
    }
}
