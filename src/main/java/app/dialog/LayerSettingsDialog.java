/*
 * Builds a modal dialog for one geological layer's 2D map and 3D view options, and moves those
 * options between a UnitLayout and its Swing controls. loadSettings copies a given UnitLayout into
 * the check boxes, text fields and color buttons. saveSettings reads the controls back into the
 * dialog's own UnitLayout, which getSettings returns. The OK listener saves, sets result to "OK"
 * and hides the dialog. The Apply listener saves and asks the unit given to setUnit to refresh its
 * display. showDialog returns only after the dialog is hidden, so getResult and getSettings read
 * afterwards reflect the last OK or Apply.
 */
package app.dialog;

import static app.MainApp.mainFrame;
import static app.MainApp.borderInsets;
import static app.MainApp.useShaders;
import static app.MainApp.localize;
import static app.MainApp.selectedAttribute;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

import app.MainApp;
import app.UnitLayout;
import app.model2.ColumnFormatter;
import app.model2.TinModelBuilder;
import profile.GeologicalUnit;
import app.ui2.ColorIcon;
import app.ui2.LegendPanel;
import app.ui2.RangeFieldValidator;

/*
 *   Dialog for the display settings of a layer in the 2D map and the 3D view.
 *   A second tab holds the display options of the mesh generator and of faults.
 */
public class LayerSettingsDialog extends JDialog implements MouseListener {
    /**
     * Keeps this initial value unless an OK button is pressed, when LayerOkListener4 sets it to
     * "OK".
     */
    String result = "Canceld";
    /**
     * getIsolineInterval parses this text, and loadSettings fills it with Float.toString of the
     * stored interval.
     */
    private JTextField isolineIntervalField;
    /**
     * Gradient buttons whose icons show the current first, second and third colors, set at
     * construction and again by loadSettings.
     */
    JButton firstColorButton, secondColorButton, thirdColorButton;
    /**
     * Gray fallback returned by getDefaultColor until loadDefaultColor finds a legend entry.
     */
    private Color defaultColor = new Color( 128, 128, 128 );
    private JLabel titleLabel;
    /**
     * Start colors of the gradient choosers. The constructor copies them into firstColor, secondColor
     * and thirdColor; loadSettings sets them to the layer's colors and each accepted choice to the
     * chosen one.
     */
    Color firstChooserColor = new Color( 255, 0, 0 ), secondChooserColor = new Color( 0,
            255,
            0 ),
            thirdChooserColor = new Color( 0, 0, 255 );
    /**
     * The sub3D boxes map to the base flags of UnitLayout, the surf3D boxes to the top flags and
     * the side3D boxes to the wall flags, as loadSettings and saveSettings pair them.
     */
    public JCheckBox sub3DFlatBox;
    public JCheckBox sub3DMeshBox;
    public JCheckBox sub3DSurfaceBox;
    public JCheckBox tinCheckBox;
    public JCheckBox sub3DCheckBox;
    public JCheckBox sub3DIsolinesBox;
    public JCheckBox sub3DOutlineBox;
    /**
     * Line and point color stored by saveSettings. It starts black to match the line color
     * button's first icon, and changes through loadSettings or an accepted choice in
     * LineColorAction.
     */
    Color lineColor = Color.BLACK;
    public JCheckBox surf3DFlatBox;
    public JCheckBox surf3DMeshBox;
    public JCheckBox surf3DSurfaceBox;
    public JCheckBox surf3DCheckBox;
    public JCheckBox surf3DIsolinesBox;
    public JCheckBox surf3DOutlineBox;
    public JCheckBox bands3DCheckBox;
    public JCheckBox lines3DCheckBox;
    /**
     * Last cursor set by ApplyAction: wait during a save and default afterwards. It is null until
     * Apply is first used.
     */
    Cursor currentCursor;
    public JCheckBox side3DFlatBox;
    public JCheckBox side3DMeshBox;
    public JCheckBox side3DSurfaceBox;
    public JCheckBox side3DCheckBox;
    public JCheckBox side3DIsolinesBox;
    private JCheckBox linesCheckBox;

    private JCheckBox isolinesCheckBox;
    /**
     * The three mode boxes form one choice: SurfaceModeAction clears all three and reselects the
     * clicked one, and getSurfaceMode turns them into 0, 1 or 2.
     */
    JCheckBox subsurfaceModeBox;
    JCheckBox surfaceModeBox;
    JCheckBox thicknessModeBox;
    /**
     * Boxes for the model tab. loadSettings and saveSettings do not touch them, so their state is
     * held only in the boxes.
     */
    public JCheckBox intersectionsCheckBox;
    public JCheckBox connectionPointsCheckBox;
    public JCheckBox rightConnectionLinesCheckBox;
    public JCheckBox leftConnectionLinesCheckBox;
    public JCheckBox rightConnectionPointsCheckBox;
    public JCheckBox leftConnectionPointsCheckBox;
    JButton lineColorButton;
    public JCheckBox usedSegmentsCheckBox;
    public JCheckBox unusedSegmentsCheckBox;
    private RangeFieldValidator intervalListener;
    private JButton okButton;
    /**
     * The gradient colors that saveSettings stores. The constructor seeds them from the chooser
     * colors, and loadSettings sets them from the layer.
     */
    Color firstColor = Color.RED, secondColor = Color.GREEN,
            thirdColor = Color.BLUE;

    private JCheckBox boundaryPolygonsCheckBox;
    private JCheckBox pointsCheckBox;

    /**
     * Filled by loadDefaultColor from the legend and used to map a legend label to a color.
     */
    private LegendPanel legend = null;

    /**
     * Set by loadDefaultColor from TinModelBuilder.getProject and asked for the attribute value
     * stored under this layer's title.
     */
    private ColumnFormatter project = null;

    /**
     * Initial text of the interval and transparency fields, set to "0" before each of them is
     * built.
     */
    private String defaultText;
    /**
     * Layer that ApplyAction refreshes after a save. While it is null, Apply only saves.
     */
    GeologicalUnit unit = null;

    JTextField transparency3DField;
    private JTextField transparency2DField;

    // Dialog title, also used to look up the layer's legend color
    private String title;
    /**
     * The single UnitLayout that saveSettings overwrites field by field. getSettings returns this
     * same object, so a caller's reference sees every later save. loadSettings reads a passed-in
     * object and leaves this one unchanged.
     */
    private UnitLayout settings = new UnitLayout();


    /**
     * The basic constructor
     */
    public LayerSettingsDialog(String title) {
        // A modal dialog owned by the main frame, so making it visible blocks the calling code
        // until the dialog is hidden.
        super( mainFrame, title, true);
        this.title = title;

        // The dialog has no size yet at this point, so showDialog centers it again once it has
        // been packed.
        setLocationRelativeTo( mainFrame );
        // This changes the shared ToolTipManager, so every tooltip in the application now uses
        // heavyweight popups, which can draw over heavyweight components.
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled( false );
        // Closing the window only hides the dialog, so this instance and its controls can be shown
        // again without being rebuilt.
        addWindowListener(new HideOnCloseAdapter2( this ));
        // layerPanel holds the display options and networkPanel the mesh and fault options. Which
        // of them appear depends on the edition flags checked near the end of the constructor.
        JPanel layerPanel = new JPanel();
        JPanel networkPanel = new JPanel();
        
        this.setModal( true );
        this.toFront();

        // One GridBagConstraints object is reused for every add. GridBagLayout copies the
        // constraints when a component is added, so later changes only affect components added
        // after them. A gridwidth of REMAINDER ends a row, and a gridwidth of 1 fills a single
        // cell.
        GridBagLayout grid = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        layerPanel.setLayout( grid );
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets = borderInsets;

        titleLabel = new JLabel(localize( "Einstellung der Schichtdarstellung"));
        titleLabel.setForeground( new Color( 0, 0, 0 ) );
        layerPanel.add( titleLabel, constraints );

        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 1;
        JLabel surfaceModeLabel = new JLabel(localize( "2D Einstellungen") + "_________________________________________________________" );
        surfaceModeLabel.setToolTipText(localize( "Wahl der Darstellung in der Karte") );
        surfaceModeLabel.setForeground( new Color( 0, 0, 0 ) );



        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layerPanel.add( surfaceModeLabel, constraints );
        // Subsurface starts selected, which matches getSurfaceMode's fallback of 0.
        subsurfaceModeBox = new JCheckBox(localize( "Unterflaeche"), true );
        // Each mode box gets its own SurfaceModeAction, and all of them act on this dialog.
        subsurfaceModeBox.addActionListener( createSurfaceModeListener() );
        constraints.gridwidth = 1;
        layerPanel.add( subsurfaceModeBox, constraints );

        surfaceModeBox = new JCheckBox(localize( "Oberflaeche"), false );
        surfaceModeBox.addActionListener( createSurfaceModeListener() );
        constraints.gridwidth = 1;
        layerPanel.add( surfaceModeBox, constraints );

         thicknessModeBox = new JCheckBox(localize( "Maechtigkeit"), false );
        thicknessModeBox.addActionListener( createSurfaceModeListener() );
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layerPanel.add( thicknessModeBox, constraints );
        boundaryPolygonsCheckBox = new JCheckBox(localize( "Umrandungspolygone"),
                true );
        constraints.gridwidth = 1;

        layerPanel.add( boundaryPolygonsCheckBox, constraints );

        
        linesCheckBox = new JCheckBox(localize( "Linien"), true );
        constraints.gridwidth = 1;
        // In the reader edition this box is built but not added. saveSettings still reads it, so
        // the value loadSettings put there is written back unchanged. The points box below and the
        // 3D lines box work the same way.
        if(!MainApp.isReaderEdition)
            layerPanel.add( linesCheckBox, constraints );

        
        pointsCheckBox = new JCheckBox(localize( "Punkte"), false );
        constraints.gridwidth = 1;
        if(!MainApp.isReaderEdition)
            layerPanel.add( pointsCheckBox, constraints );

        
        // The TIN box closes the row that began with the boundary polygons box.
        tinCheckBox = new JCheckBox(localize( "TIN"), false );


        constraints.gridwidth = GridBagConstraints.REMAINDER;

        layerPanel.add( tinCheckBox, constraints );
        isolinesCheckBox = new JCheckBox(localize( "Isolinien"), false );
        constraints.gridwidth = 1;
        layerPanel.add( isolinesCheckBox, constraints );
        defaultText = "0";
        isolineIntervalField = new JTextField( 5 );
        isolineIntervalField.setText( defaultText );

        
        // The validator is registered for both Enter and focus changes, so it runs whether the
        // user confirms the field or leaves it.
        intervalListener = new RangeFieldValidator(0.0, 1000.0, 0.0);
        
        
        isolineIntervalField.addActionListener( intervalListener);
        isolineIntervalField.addFocusListener( intervalListener);

        constraints.gridwidth = 1;
        layerPanel.add( isolineIntervalField, constraints );
        JLabel intervalLabel = new JLabel(localize( "Isolinien-Intervall"));
        intervalLabel.setForeground( new Color( 0, 0, 0 ) );
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layerPanel.add( intervalLabel, constraints );
        JLabel maxTextLabel = null;
        JLabel txtLabel = new JLabel(localize( "Farbverlauf"));
        txtLabel.setForeground( new Color( 0, 0, 0 ) );
        constraints.gridwidth = 1;
        layerPanel.add( txtLabel, constraints );
        JPanel colorPanel = new JPanel();
        // firstColor starts as the chooser's start color, so a dialog left untouched saves red,
        // green and blue as its gradient.
        firstColor = firstChooserColor;
        firstColorButton = new JButton( ColorIcon.colorIcon( firstChooserColor) );
        firstColorButton.setEnabled( true );
        firstColorButton.setVisible( true );
        firstColorButton.addActionListener( createFirstColorListener() );

        constraints.gridwidth = 1;
        colorPanel.add( firstColorButton );
        secondColor = secondChooserColor;
        secondColorButton = new JButton( ColorIcon.colorIcon(secondChooserColor) );
        secondColorButton.setEnabled( true );
        secondColorButton.setVisible( true );
        secondColorButton.setVisible( true );
        secondColorButton.addActionListener( createSecondColorListener() );

        constraints.gridwidth = 1;
        colorPanel.add( secondColorButton );
        thirdColor = thirdChooserColor;
        thirdColorButton = new JButton( ColorIcon.colorIcon(thirdChooserColor) );
        thirdColorButton.setEnabled( true );
        thirdColorButton.setVisible( true );
        thirdColorButton.setVisible( true );
        thirdColorButton.addActionListener( createThirdColorListener() );
        colorPanel.add( thirdColorButton );

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layerPanel.add( colorPanel, constraints );

        // -----------------------------------------Layer Color
        JPanel lineColorPanel = new JPanel();
        lineColorButton = new JButton();
        lineColorButton.setToolTipText(localize( "Festlegen der Linien- und Punktfarbe"));
        lineColorButton.setEnabled( true );
        lineColorButton.setVisible( true );
        // The black icon matches lineColor's starting value until loadSettings or LineColorAction
        // replaces both.
        lineColorButton.setIcon( ColorIcon.colorIcon(Color.black) );

        lineColorButton.addActionListener( createLineColorListener() );
        constraints.gridwidth = 1;
        lineColorPanel.add( lineColorButton );
        JLabel colorLabel = new JLabel(localize( "Linienfarbe"));
        colorLabel.setForeground( new Color( 0, 0, 0 ) );
        lineColorPanel.add( colorLabel );
        constraints.gridwidth = 1;
        // In the reader edition a separator takes the line color panel's cell, and lineColor keeps
        // whatever loadSettings set.
        if(!MainApp.isReaderEdition)
            layerPanel.add( lineColorPanel, constraints );
        else
            layerPanel.add(new JSeparator(), constraints);
        // ------------------------------------------------------------------
        defaultText = "0";
        transparency2DField = new JTextField( 3 );
        transparency2DField.setText( defaultText );

        
        // Same kind of validator as the isoline field, registered for both Enter and focus changes
        // on the 2D transparency text.
        RangeFieldValidator transparency2DValidator = new RangeFieldValidator(0.0, 1.0, 0.0);
        
        
        transparency2DField.addActionListener( transparency2DValidator);
        transparency2DField.addFocusListener(transparency2DValidator);

        
        constraints.gridwidth = 1;
        layerPanel.add(transparency2DField, constraints );
        constraints.gridwidth = 1;
        // The REMAINDER set last is the value in force, so the label closes the row that the field
        // starts.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        JLabel trans2dLabel = new JLabel(localize( "Transparenz 2D (0..1)"));
        trans2dLabel.setToolTipText(localize( "Festlegen der Transparenz der Schicht im 2D-View"));
        trans2dLabel.setForeground( new Color( 0, 0, 0 ) );
        layerPanel.add( trans2dLabel, constraints );
        // ---------------------------------------3D Options
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layerPanel.add(new JLabel( localize( "3D-Einstellungen") + "_________________________________________________________" ), constraints );
        lines3DCheckBox = new JCheckBox(localize( "3D-Linien"), false );
        lines3DCheckBox.setToolTipText(localize( "Anbindungsverlauf der Schicht in 3D"));
        constraints.gridwidth = 1;
        if(!MainApp.isReaderEdition)
            layerPanel.add( lines3DCheckBox, constraints );
        JLabel threedTransLabel = new JLabel(localize( "Transparenz 3D (0..1)"));
        threedTransLabel.setToolTipText(localize( "Festlegen der Transparenz der Schicht im 3D-View"));
        threedTransLabel.setForeground( new Color( 0, 0, 0 ) );
        constraints.gridwidth = 1;
        defaultText = "0";
        transparency3DField = new JTextField( 3 );
        transparency3DField.setText( defaultText );
        
        RangeFieldValidator transparency3DValidator = new RangeFieldValidator(0.0, 1.0, 0.0);
        
        transparency3DField.addActionListener( transparency3DValidator);
        transparency3DField.addFocusListener( transparency3DValidator);
        constraints.gridwidth = 1;
        layerPanel.add( transparency3DField, constraints );
        // With shaders off the bands box is not added, so the 3D transparency label must close
        // the row itself. With shaders on, the bands box closes it.
        if( useShaders == false )
            constraints.gridwidth = GridBagConstraints.REMAINDER;

        layerPanel.add( threedTransLabel, constraints );
        // The bands box is created even without shaders, so loadSettings and saveSettings can
        // carry the stored bands flag through unchanged while the box is hidden.
        bands3DCheckBox = new JCheckBox(localize( "Baender"), false );
        bands3DCheckBox.setToolTipText(localize( "Isolinien-Intervalle als Baender darstellen"));
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        if( useShaders == true )
            layerPanel.add( bands3DCheckBox, constraints );
        JLabel style3DLabel = new JLabel(localize( "Darstellungsart 3D"));
        style3DLabel.setToolTipText(localize( "Festlegen der Darstellung und Schattierung im 3D-View"));
        style3DLabel.setForeground( new Color( 0, 0, 0 ) );
        // ---------------Surface Type

        constraints.gridwidth = 1;
        String subsurfaceText = localize( "Unterflaeche");
        // Each 3D row has an on/off box for that part, followed by isolines, outline, mesh and
        // surface boxes, with the surface box closing the row.
        sub3DCheckBox = new JCheckBox( subsurfaceText, true );

        constraints.gridwidth = 1;
        layerPanel.add( sub3DCheckBox, constraints );

        sub3DIsolinesBox = new JCheckBox(localize( "Isolinien"), false );
        constraints.gridwidth = 1;
        layerPanel.add( sub3DIsolinesBox, constraints );

        sub3DOutlineBox = new JCheckBox(localize( "Umriss"), false );
        constraints.gridwidth = 1;
        layerPanel.add( sub3DOutlineBox, constraints );

        sub3DMeshBox = new JCheckBox(localize( "Netz"), false );
        constraints.gridwidth = 1;
        layerPanel.add( sub3DMeshBox, constraints );
        sub3DFlatBox = new JCheckBox(localize( "Flat"), false );
        sub3DSurfaceBox = new JCheckBox(localize( "Flaeche"), true );
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layerPanel.add( sub3DSurfaceBox, constraints );
        String surfaceText = localize( "Oberflaeche");
        surf3DCheckBox = new JCheckBox( surfaceText, true );
        constraints.gridwidth = 1;
        layerPanel.add( surf3DCheckBox, constraints );
        surf3DIsolinesBox = new JCheckBox(localize( "Isolinien"), false );
        constraints.gridwidth = 1;
        layerPanel.add( surf3DIsolinesBox, constraints );
        surf3DOutlineBox = new JCheckBox(localize( "Umriss"), false );
        constraints.gridwidth = 1;
        layerPanel.add( surf3DOutlineBox, constraints );
        surf3DMeshBox = new JCheckBox(localize( "Netz"), false );
        constraints.gridwidth = 1;
        layerPanel.add( surf3DMeshBox, constraints );
        surf3DFlatBox = new JCheckBox(localize( "Flat"), false );
        surf3DSurfaceBox = new JCheckBox(localize( "Flaeche"), true );
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layerPanel.add( surf3DSurfaceBox, constraints );
        String sideText = localize( "Seite");

        side3DCheckBox = new JCheckBox( sideText, true );
        constraints.gridwidth = 1;
        layerPanel.add( side3DCheckBox, constraints );
        side3DIsolinesBox = new JCheckBox(localize( "Isolinien"), false );
        constraints.gridwidth = 1;
        layerPanel.add( side3DIsolinesBox, constraints );
        // This box is local and disabled, and neither loadSettings nor saveSettings reads it. It
        // still fills the outline column of the side row.
        JCheckBox side3DOutlineBox = new JCheckBox(localize( "Umriss"), false );
        side3DOutlineBox.setEnabled( false );
        constraints.gridwidth = 1;
        layerPanel.add( side3DOutlineBox, constraints );
        side3DMeshBox = new JCheckBox(localize( "Netz"), false );
        constraints.gridwidth = 1;
        layerPanel.add( side3DMeshBox, constraints );
        side3DFlatBox = new JCheckBox(localize( "Flat"), false );
        side3DSurfaceBox = new JCheckBox(localize( "Flaeche"), true );
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layerPanel.add( side3DSurfaceBox, constraints );
        // ---------------------------------End 3D Options
        okButton = new JButton(localize( "OK"));
        // Each OK and Apply button gets its own listener instance. All of them act on this dialog,
        // so the model tab's buttons behave the same as these.
        okButton.addActionListener( createOkListener() );
        // The add call that follows sets the constraints again after gridwidth has been set to 1,
        // and those are the constraints the layout keeps.
        grid.setConstraints( okButton, constraints );
        constraints.gridwidth = 1;
        layerPanel.add( okButton, constraints );
        okButton.setEnabled( true );
        JButton applyButton = new JButton(localize( "Uebernehmen"));
        applyButton.addActionListener( createApplyListener() );
        grid.setConstraints( applyButton, constraints );
        layerPanel.add( applyButton, constraints );

        // The tabbed layout is used only in an edition with model calculation. Otherwise the layer panel
        // alone fills the dialog and the network panel is built but never shown.
        JTabbedPane tabPane = new JTabbedPane();
        if(MainApp.hasModelCalculation)
            tabPane.add( localize( "Layout"), layerPanel );
        
        // ---------------------Network Panel setup
        GridBagLayout grid2 = new GridBagLayout();
        GridBagConstraints constraints2 = new GridBagConstraints();
        networkPanel.setLayout( grid2 );
        constraints2.anchor = GridBagConstraints.NORTH;
        constraints2.gridwidth = GridBagConstraints.REMAINDER;
        
        // The model tab also needs an edition other than the reader edition. Without it,
        // networkPanel is filled but not shown.
        if(MainApp.hasModelCalculation && !MainApp.isReaderEdition)
            tabPane.add( localize( "Modell"), networkPanel );
        
        constraints2.insets = borderInsets;
        constraints2.gridwidth = GridBagConstraints.REMAINDER;
        
        networkPanel.add( new JLabel( "___________________" + localize( "Maschen-Generator Infos") + "___________________"), 
                constraints2 );
        constraints2.anchor = GridBagConstraints.WEST;
        intersectionsCheckBox = new JCheckBox( localize( "Schnittpunkte"), false);
        connectionPointsCheckBox = new JCheckBox( localize( "Verbindungspunkte"), false);
        JPanel pointsPanel = new JPanel();
        pointsPanel.add(intersectionsCheckBox);
        pointsPanel.add(connectionPointsCheckBox);
        constraints2.gridwidth = GridBagConstraints.REMAINDER;
        networkPanel.add( pointsPanel, constraints2 );
        
        usedSegmentsCheckBox = new JCheckBox( localize( "Benutzte Liniensegmente"), false);
        unusedSegmentsCheckBox = new JCheckBox( localize( "Unbenutzte Liniensegmente"), false);
        
        JPanel segmentsPanel = new JPanel();
        segmentsPanel.add(usedSegmentsCheckBox);
        segmentsPanel.add(unusedSegmentsCheckBox);
        constraints2.gridwidth = GridBagConstraints.REMAINDER;
        networkPanel.add( segmentsPanel, constraints2 );
        
        constraints2.anchor = GridBagConstraints.NORTH;
        networkPanel.add( new JLabel( "_______________________" + localize( "Stoerungs-Infos") +
                "_______________________"), constraints2 );
        constraints2.anchor = GridBagConstraints.WEST;
        
        rightConnectionPointsCheckBox = new JCheckBox( localize( "Rechte Anbindungspunkte"), false);
        leftConnectionPointsCheckBox = new JCheckBox( localize( "Linke Anbindungspunkte"), false);
        JPanel connPointsPanel = new JPanel();
        connPointsPanel.add(rightConnectionPointsCheckBox);
        connPointsPanel.add(leftConnectionPointsCheckBox);
        constraints2.gridwidth = GridBagConstraints.REMAINDER;
        networkPanel.add(connPointsPanel, constraints2 );
        
        rightConnectionLinesCheckBox = new JCheckBox( localize( "Rechte Anbindungslinien"), false);
        leftConnectionLinesCheckBox = new JCheckBox( localize( "Linke Anbindungslinien"), false);
        JPanel connLinesPanel = new JPanel();
        connLinesPanel.add(rightConnectionLinesCheckBox);
        connLinesPanel.add(leftConnectionLinesCheckBox);
        constraints2.gridwidth = GridBagConstraints.REMAINDER;
        networkPanel.add(connLinesPanel, constraints2 );
        
        JButton okNetworkButton = new JButton(localize( "OK"));
        // The model tab's OK and Apply also save the layout tab's controls, because both listeners
        // call saveSettings on the whole dialog.
        okNetworkButton.addActionListener( createOkListener() );
        grid2.setConstraints( okNetworkButton, constraints2 );
        constraints2.gridwidth = 2;
        networkPanel.add( okNetworkButton, constraints2 );
        okNetworkButton.setEnabled( true );
        JButton applyNetworkButton = new JButton(localize( "Uebernehmen"));
        applyNetworkButton.addActionListener( createApplyListener() );
        grid2.setConstraints( applyNetworkButton, constraints2 );
        networkPanel.add( applyNetworkButton, constraints2 );
        
        
        // A component added to a JDialog's content pane goes into the center of its default
        // BorderLayout, so the chosen component fills the dialog.
        if(MainApp.hasModelCalculation)
            this.getContentPane().add( tabPane );
        else
            this.getContentPane().add( layerPanel );
        
        // pack sizes the dialog to its preferred size, and then 20 pixels are added in each
        // direction before resizing is locked. For example, 400 by 600 becomes 420 by 620.
        pack();
        setSize( getWidth() + 20, getHeight() + 20 );
        setResizable( false );
    }

    /**
     * Sets the layer that Apply refreshes. Passing null makes Apply save without refreshing.
     */
    public void setUnit(GeologicalUnit unit) {
        this.unit = unit;
    }

    /**
     * Copies every flag, color and number that the dialog shows from layerSettings into the
     * controls, so layerSettings must not be null. It does not touch settings, which keeps its
     * last saved values until the next save.
     */
    public void loadSettings(UnitLayout layerSettings) {
        // Surface mode
        if(layerSettings.type == 0)
            subsurfaceModeBox.setSelected( true );
        else
            subsurfaceModeBox.setSelected( false );
        if(layerSettings.type== 1)
            surfaceModeBox.setSelected( true );
        else
            surfaceModeBox.setSelected( false );
        if(layerSettings.type== 2)
            thicknessModeBox.setSelected( true );
        else
            thicknessModeBox.setSelected( false );
        // Colors
        firstColor = firstChooserColor = layerSettings.color1;
        firstColorButton.setIcon( ColorIcon.colorIcon(layerSettings.color1) );
        secondColor = secondChooserColor = layerSettings.color2;
        secondColorButton.setIcon( ColorIcon.colorIcon(layerSettings.color2) );
        thirdColor = thirdChooserColor = layerSettings.color3;
        thirdColorButton.setIcon( ColorIcon.colorIcon( layerSettings.color3) );
        lineColorButton.setIcon( ColorIcon.colorIcon(layerSettings.lineColor) );
        lineColor = layerSettings.lineColor;
        // Float.toString writes, for example, 25.0f as "25.0", which getIsolineInterval parses
        // back to 25.0.
        isolineIntervalField.setText( Float.toString( layerSettings.contourInterval ) );
        isolinesCheckBox.setSelected( layerSettings.contoursOn );
        linesCheckBox.setSelected( layerSettings.corLinesOn );
        pointsCheckBox.setSelected( layerSettings.pointsOn );
        boundaryPolygonsCheckBox.setSelected( layerSettings.polygonOn );
        tinCheckBox.setSelected( layerSettings.tinOn );
        // The bands flag is loaded even when the box is hidden for lack of shaders, so the next
        // save keeps it.
        bands3DCheckBox.setSelected( layerSettings.beltsOn );
        lines3DCheckBox.setSelected( layerSettings.lines3DOn );
        transparency2DField.setText( Float.toString( layerSettings.transparency2D ) );
        transparency3DField.setText( Float.toString( layerSettings.transparency3D ) );

        sub3DIsolinesBox.setSelected( layerSettings.contoursBaseOn );
        surf3DIsolinesBox.setSelected( layerSettings.contoursTopOn );
        side3DIsolinesBox.setSelected( layerSettings.contoursWallOn );

        sub3DSurfaceBox.setSelected( layerSettings.surfaceBaseOn );
        surf3DSurfaceBox.setSelected( layerSettings.surfaceTopOn );
        side3DSurfaceBox.setSelected( layerSettings.surfaceWallOn );

        sub3DMeshBox.setSelected( layerSettings.tinBaseOn );
        surf3DMeshBox.setSelected(layerSettings.tinTopOn );
        side3DMeshBox.setSelected( layerSettings.tinWallOn );

        sub3DOutlineBox.setSelected( layerSettings.outlinesBaseOn );
        surf3DOutlineBox.setSelected( layerSettings.outlinesTopOn );

        sub3DCheckBox.setSelected( layerSettings.base3DOn );
        surf3DCheckBox.setSelected( layerSettings.top3DOn );
        side3DCheckBox.setSelected( layerSettings.wall3DOn );
    }

    /**
     * Overwrites fields of settings from the controls. Text goes through the parsing getters, so
     * unreadable text becomes 1 for the interval and 0 for the transparencies instead of throwing.
     * Any UnitLayout field not assigned here keeps its previous value.
     */
    public void saveSettings() {

        // The mode comes from getSurfaceMode, so a layout loaded with an unknown type is saved as
        // 0.
        settings.type = getSurfaceMode();
        settings.color1 = getFirstColor();
        settings.color2 = getSecondColor();
        settings.color3 = getThirdColor();
        settings.lineColor = (getLineColor());
        settings.contourInterval = ( getIsolineInterval() );
        settings.contoursOn = isIsolinesSelected();
        settings.corLinesOn = isLinesSelected();
        settings.pointsOn = isPointsSelected() ;
        settings.polygonOn = isBoundaryPolygonsSelected() ;
        settings.tinOn = isTinSelected() ;
        settings.beltsOn = isBandsSelected() ;
        settings.lines3DOn = lines3DCheckBox.isSelected();
        settings.transparency2D = get2DTransparency() ;
        settings.transparency3D = get3DTransparency() ;
        settings.base3DOn = ( sub3DCheckBox.isSelected() );
        settings.top3DOn = ( surf3DCheckBox.isSelected() );
        settings.wall3DOn = ( side3DCheckBox.isSelected() );
        settings.contoursBaseOn = ( sub3DIsolinesBox.isSelected() );
        settings.contoursTopOn = ( surf3DIsolinesBox.isSelected() );
        settings.contoursWallOn = ( side3DIsolinesBox.isSelected() );

        settings.surfaceBaseOn = ( sub3DSurfaceBox.isSelected() );
        settings.surfaceTopOn = ( surf3DSurfaceBox.isSelected() );
        settings.surfaceWallOn = ( side3DSurfaceBox.isSelected() );

        settings.tinBaseOn = ( sub3DMeshBox.isSelected() );
        settings.tinTopOn = ( surf3DMeshBox.isSelected() );
        settings.tinWallOn = ( side3DMeshBox.isSelected() );
        settings.outlinesBaseOn = ( sub3DOutlineBox.isSelected() );
        settings.outlinesTopOn = ( surf3DOutlineBox.isSelected() );

    }

    /**
     * Each call makes a new ApplyAction, one for each Apply button.
     */
    private ActionListener createApplyListener() {
        return new ApplyAction( this );
    }

    /**
     * A new LineColorAction that writes an accepted color into lineColor and the button's icon.
     */
    private ActionListener createLineColorListener() {
        return new LineColorAction( this );
    }

    /**
     * One new SurfaceModeAction for each mode box.
     */
    private ActionListener createSurfaceModeListener() {
        return new SurfaceModeAction( this );
    }

    public Color getLineColor() {
        return lineColor;
    }

    /**
     * Returns a string holding the result of the Dialog interaction
     */
    public String getResult() {
        return result;
    }

    /**
     * Get the Default color
     */
    public Color getDefaultColor() {
        return defaultColor;
    }

    /**
     * Get the First color
     */
    public Color getFirstColor() {
        return firstColor;
    }

    /**
     * Get the Second color
     */
    public Color getSecondColor() {

        return secondColor;

    }

    /**
     * Get the Third color
     */

    public Color getThirdColor() {
        return thirdColor;
    }

    /**
     * Parses the field as a float. Text that is not a number, such as "" or "abc", gives 1, while
     * "2.5" gives 2.5 and " 5 " gives 5 because surrounding spaces are trimmed.
     */
    public float getIsolineInterval() {
        float interval = 0;
        try {
            interval = Float.parseFloat( isolineIntervalField.getText() );
        } catch (NumberFormatException e) {
            interval = 1;
        }

        return interval;
    }

    public boolean isIsolinesSelected() {
        return isolinesCheckBox.isSelected();
    }

    public boolean isBandsSelected() {
        return bands3DCheckBox.isSelected();
    }

    public boolean isLinesSelected() {
        return linesCheckBox.isSelected();
    }

    public boolean isPointsSelected() {
        return pointsCheckBox.isSelected();
    }

    public boolean isBoundaryPolygonsSelected() {
        return boundaryPolygonsCheckBox.isSelected();
    }



    public boolean isTinSelected() {
        return tinCheckBox.isSelected();
    }

    /**
     * Unreadable text gives 0, and readable text is returned as typed, for example "0.4" gives
     * 0.4f.
     */
    public float get3DTransparency() {
        float transparency3D = 0;
        try {
            transparency3D = Float.parseFloat( transparency3DField.getText() );
        } catch (NumberFormatException e) {
            transparency3D = 0;
        }

        return transparency3D;

    }

    /**
     * Same parsing as get3DTransparency, applied to the 2D field, with 0 for unreadable text.
     */
    public float get2DTransparency() {
        float transparency2D = 0;
        try {
            transparency2D = Float.parseFloat( transparency2DField.getText() );
        } catch (NumberFormatException e) {
            transparency2D = 0;
        }
        return transparency2D;
    }

    // 0 = subsurface, 1 = surface, 2 = thickness
    public int getSurfaceMode() {
        if( subsurfaceModeBox.isSelected() )
            return 0;
        if( surfaceModeBox.isSelected() )
            return 1;
        if( thicknessModeBox.isSelected() )
            return 2;

        return 0;
    }

    /**
     * Returns the dialog's own object, so later saves change what the caller holds.
     */
    public UnitLayout getSettings() {
        return settings;
    }
    /**
     * The MouseListener methods other than mouseEntered do nothing.
     */
    @Override
    public void mouseClicked(MouseEvent event) {
    }
    /**
     * Applies the cursor that ApplyAction set last. Before any Apply it is null, and
     * setCursor(null) makes the dialog use its parent's cursor.
     */
    @Override
    public void mouseEntered(MouseEvent event) {
        setCursor( currentCursor );
    }
    @Override
    public void mouseExited(MouseEvent event) {
    }
    @Override
    public void mousePressed(MouseEvent event) {
    }
    @Override
    public void mouseReleased(MouseEvent event) {
    }



    /**
     * Each call makes a new LayerOkListener4, so the OK buttons on both tabs save, set the result
     * and hide the dialog.
     */
    private ActionListener createOkListener() {
        return new LayerOkListener4( this );
    }

    /**
     * The three gradient buttons each get their own listener, one for each color.
     */
    private ActionListener createFirstColorListener() {
        return new FirstColorListener( this );
    }

    private ActionListener createSecondColorListener() {
        return new SecondColorListener( this );
    }

    private ActionListener createThirdColorListener() {
        return new ThirdColorListener( this );
    }

    /**
     * Looks up the default color of this layer in the legend
     */
    public void loadDefaultColor() {
        // Both sources are fetched on every call, so a project or legend that appears later is
        // picked up by the next call.
        project = TinModelBuilder.getProject();
        legend = MainApp.legend;

        // With no project or no legend the method stops and defaultColor keeps its previous value,
        // which is gray if no lookup has succeeded yet.
        if( project == null || legend == null )
            return;

        // The layer's title and the selected attribute give the unit label, and the label is the
        // key for the legend entry.
        String unitLabel = project.getAttributeValue( title, selectedAttribute );

        defaultColor = legend.colorForKey( unitLabel );
    }

    /**
     * Re-enables OK, centers the dialog over the main frame now that its size is known, and blocks
     * until OK or closing the window hides the dialog. Apply leaves it open.
     */
    public void showDialog() {
        okButton.setEnabled( true );
        setLocationRelativeTo( mainFrame );
        super.setVisible(true);
    }
}
