/*
 * Builds a non-modal dialog for the 3D display of geological unit layers and for the clip plane
 * held in MainApp.clipPlane. The group check boxes, transparency field and the bands and 3D-lines
 * boxes are read only when OK or Apply calls applySettingsToLayers, which copies them into each
 * GeologicalUnit's control panel. The cut-plane button seeds the plane from the current view
 * angles and enables the plane controls. After that, the slider release listeners and the section
 * and invert boxes change the plane directly. After each plane change, updateClipSections slices
 * the active layer and gives each selected unit an Area as its boundary.
 */
package app.dialog;

import app.ui2.RangeFieldValidator;
import app.ui2.PolygonSet;
import app.ui2.EditablePath;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.MainApp;
import app.model2.TinModelBuilder;
import app.ui2.IconFactory;
import app.ui2.GeometryUtil;
import contour.TriangleMesh;
import app.math.Point3d;
import app.math.Point3d2i;
import app.math.Segment;
import image.JarImageLoader;
import profile.GeologicalUnit;
import profile.HeightGridLayer;
import profile.Layer;
import profile.TinViewObject;

/**
 * Dialog for the general 3D settings of the layers and the clip plane.
 */
public class Settings3dDialog extends JDialog implements ActionListener, ChangeListener
{
    /**
     * Starts as the literal shown and is replaced by "OK" only in OkActionListener3; Apply and
     * closing the window leave it unchanged.
     */
    String canceledText = "Canceld";
    /**
     * The flat and area boxes of all three groups are package-private because
     * ExclusiveCheckBoxListener reads them and clears the partner box, keeping area and flat
     * exclusive within the subsurface, surface and side groups.
     */
    JCheckBox subsurfaceFlatBox;
    private JCheckBox subsurfaceMeshBox;
    JCheckBox subsurfaceAreaBox;
    private JCheckBox subsurfaceCheckBox;
    private JCheckBox subsurfaceOutlineBox;
    JCheckBox surfaceFlatBox;
    private JCheckBox surfaceMeshBox;
    JCheckBox surfaceAreaBox;
    private JCheckBox surfaceCheckBox;
    private JCheckBox surfaceOutlineBox;
    JCheckBox sideFlatBox;
    private JCheckBox sideMeshBox;
    JCheckBox sideAreaBox;
    private JCheckBox sideCheckBox;
    private JCheckBox bandsBox;
    private JCheckBox lines3dBox;
    private JButton okButton;
    private JButton cutPlaneButton;
    private String transparencyText;
    private JTextField transparencyField;
    /**
     * Package-private so the slider mouse listeners can read the values on release.
     */
    JSlider positionSlider;
    JSlider steepnessSlider;
    JSlider angleSlider;
    private JCheckBox useSectionBox;
    private JCheckBox invertViewBox;
    /**
     * Last position-slider percent acted on; it starts at 50 to match the slider's initial value,
     * so a release that leaves the slider at 50 does nothing.
     */
    float transparencyValue = 50;
    /**
     * Last azimuth in degrees acted on; it starts at 180 like the angle slider and is
     * resynchronised when the cut-plane button reads the plane's azimuth back.
     */
    float angleValue = 180;
    /**
     * Steepness in degrees whose negative becomes the plane elevation; the cut-plane button
     * applies it, and SteepnessSliderListener may store an exaggeration-adjusted value here.
     */
    float steepnessValue = 90;
    Color grayColor;

    public Settings3dDialog()
    {
        super(MainApp.mainFrame, "General 3D settings", true);
        this.grayColor = new Color(128, 128, 128);
        setLocationRelativeTo(MainApp.mainFrame);
        // One listener instance is shared by every group check box; it reacts only when the source
        // is an area or flat box that has just become selected, so clicks on the enable and mesh
        // boxes pass through it without effect.
        ActionListener listener = this.createCheckBoxListener();
        // Switches the shared ToolTipManager to heavyweight tooltip popups; this setting is
        // application-wide and is not limited to this dialog.
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
        this.addWindowListener(new DialogCloseListener3(this));
        // Overrides the modal flag passed to the super constructor, so the dialog does not block
        // the main frame and the sliders can be used while the views update.
        this.setModal(false);
        this.toFront();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = MainApp.borderInsets;
        this.getContentPane().setLayout(gridbag);
        this.lines3dBox = new JCheckBox(MainApp.localize("3D-Linien"), false);
        this.lines3dBox.setToolTipText(MainApp.localize("Anbindungslinien der Schicht in 3D"));
        constraints.gridwidth = 1;
        // In the reader edition the 3D-lines box is not shown, but applySettingsToLayers still
        // copies its state, which then stays at its initial false.
        if (!MainApp.isReaderEdition)
        {
            this.getContentPane().add(this.lines3dBox, constraints);
        }

        JLabel transparencyLabel = new JLabel(MainApp.localize("Transparenz 3D (0..1)"));
        transparencyLabel.setToolTipText(MainApp.localize("Festlegen der Transparenz der Schicht im 3D-View"));
        transparencyLabel.setForeground(new Color(0, 0, 0));
        constraints.gridwidth = 1;
        this.getContentPane().add(transparencyLabel, constraints);
        this.transparencyText = "0";
        this.transparencyField = new JTextField(3);
        this.transparencyField.setText(this.transparencyText);
        // The same validator instance is registered for both Enter and focus changes;
        // applySettingsToLayers copies the field's text to each unit exactly as it stands.
        RangeFieldValidator transparencyFieldListener = new RangeFieldValidator(0.0D, 1.0D, 0.0D);
        this.transparencyField.addActionListener(transparencyFieldListener);
        this.transparencyField.addFocusListener(transparencyFieldListener);
        constraints.gridwidth = 1;
        // Without shaders the bands box is not added, so the text field has to close the row
        // itself.
        if (!MainApp.useShaders)
        {
            constraints.gridwidth = GridBagConstraints.REMAINDER;
        }

        this.getContentPane().add(this.transparencyField, constraints);
        this.bandsBox = new JCheckBox(MainApp.localize("Baender"), false);
        this.bandsBox.setToolTipText(MainApp.localize("Isolinien-Intervalle als Baender darstellen"));
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // The bands box is shown only when shaders are on, but its state is always copied on
        // apply.
        if (MainApp.useShaders)
        {
            this.getContentPane().add(this.bandsBox, constraints);
        }

        String seite = MainApp.localize("Seite");
        // Pads the localized label with spaces to at least 16 characters before adding the colon,
        // so a 5-letter label gets 11 spaces; a label of 16 or more characters gets none. The same
        // padding is repeated for the surface and subsurface labels so the three rows start alike.
        while (seite.length() < 16)
        {
            seite = seite + " ";
        }

        seite = seite + ":";
        this.sideCheckBox = new JCheckBox(seite, true);
        this.sideCheckBox.addActionListener(listener);
        // The side outline box is local and disabled, and no field refers to it;
        // applySettingsToLayers therefore copies outline state only for the subsurface and surface
        // groups.
        JCheckBox sideOutlineBox = new JCheckBox(MainApp.localize("Umriss"), false);
        sideOutlineBox.setEnabled(false);
        this.sideMeshBox = new JCheckBox(MainApp.localize("Netz"), false);
        this.sideMeshBox.addActionListener(listener);
        this.sideFlatBox = new JCheckBox(MainApp.localize("Flat"), false);
        this.sideFlatBox.addActionListener(listener);
        this.sideAreaBox = new JCheckBox(MainApp.localize("Flaeche"), true);
        this.sideAreaBox.addActionListener(listener);
        JPanel sidePanel = new JPanel();
        sidePanel.add(this.sideCheckBox);
        sidePanel.add(sideOutlineBox);
        sidePanel.add(this.sideMeshBox);
        sidePanel.add(this.sideAreaBox);
        String oberflaeche = MainApp.localize("Oberflaeche");
        while (oberflaeche.length() < 16)
        {
            oberflaeche = oberflaeche + " ";
        }

        oberflaeche = oberflaeche + ":";
        this.surfaceCheckBox = new JCheckBox(oberflaeche, true);
        this.surfaceCheckBox.addActionListener(listener);

        // Has no listener; its state matters only when the settings are applied.
        this.surfaceOutlineBox = new JCheckBox(MainApp.localize("Umriss"), false);

        this.surfaceMeshBox = new JCheckBox(MainApp.localize("Netz"), false);
        this.surfaceMeshBox.addActionListener(listener);

        this.surfaceFlatBox = new JCheckBox(MainApp.localize("Flat"), false);
        this.surfaceFlatBox.addActionListener(listener);

        this.surfaceAreaBox = new JCheckBox(MainApp.localize("Flaeche"), true);
        this.surfaceAreaBox.addActionListener(listener);

        JPanel surfacePanel = new JPanel();
        surfacePanel.add(this.surfaceCheckBox);
        surfacePanel.add(this.surfaceOutlineBox);
        surfacePanel.add(this.surfaceMeshBox);
        surfacePanel.add(this.surfaceAreaBox);
        String unterflaeche = MainApp.localize("Unterflaeche");
        while (unterflaeche.length() < 16)
        {
            unterflaeche = unterflaeche + " ";
        }

        unterflaeche = unterflaeche + ":";
        this.subsurfaceCheckBox = new JCheckBox(unterflaeche, true);
        this.subsurfaceCheckBox.addActionListener(listener);

        this.subsurfaceOutlineBox = new JCheckBox(MainApp.localize("Umriss"), false);

        this.subsurfaceMeshBox = new JCheckBox(MainApp.localize("Netz"), false);
        this.subsurfaceMeshBox.addActionListener(listener);


        this.subsurfaceFlatBox = new JCheckBox(MainApp.localize("Flat"), false);
        this.subsurfaceFlatBox.addActionListener(listener);

        this.subsurfaceAreaBox = new JCheckBox(MainApp.localize("Flaeche"), true);
        this.subsurfaceAreaBox.addActionListener(listener);


        JPanel subsurfacePanel = new JPanel();
        subsurfacePanel.add(this.subsurfaceCheckBox);
        subsurfacePanel.add(this.subsurfaceOutlineBox);
        subsurfacePanel.add(this.subsurfaceMeshBox);
        subsurfacePanel.add(this.subsurfaceAreaBox);
        JLabel controlDarstellungsArt = new JLabel(MainApp.localize("Darstellungsart 3D"));
        controlDarstellungsArt.setToolTipText(MainApp.localize("Festlegen der Darstellung und Schattierung im 3D-View"));
        controlDarstellungsArt.setForeground(new Color(0, 0, 0));
        // The three group panels each end their own grid row, stacked as subsurface, then surface,
        // then side.
        constraints.gridwidth = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        this.getContentPane().add(subsurfacePanel, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        this.getContentPane().add(surfacePanel, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        this.getContentPane().add(sidePanel, constraints);
        Dimension toolbarButtonSize = MainApp.toolbarButtonSize;
        ImageIcon cutImage = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/CUT.GIF", this));
        this.cutPlaneButton = new JButton(cutImage);
        this.cutPlaneButton.setToolTipText(MainApp.localize("Festlegen der Winkel der Schnittebene fuer Schichten-Modelle"));
        this.cutPlaneButton.setMinimumSize(toolbarButtonSize);
        this.cutPlaneButton.setMaximumSize(toolbarButtonSize);
        this.cutPlaneButton.setPreferredSize(toolbarButtonSize);
        this.cutPlaneButton.setEnabled(true);
        // The dialog itself handles this button; actionPerformed ignores any other source.
        this.cutPlaneButton.addActionListener(this);
        constraints.gridwidth = 1;
        this.getContentPane().add(this.cutPlaneButton, constraints);
        this.useSectionBox = new JCheckBox(MainApp.localize("Schnittebene nutzen"), false);
        this.useSectionBox.setToolTipText(MainApp.localize("Ein/ausschalten der Schnttebene fuer Schichten-Modelle"));
        // With rollover off, hovering over the box fires no ChangeEvent; this matters because
        // stateChanged refreshes all views on every event it receives.
        this.useSectionBox.setRolloverEnabled(false);
        // Stays disabled until the cut-plane button has set up an existing clip plane.
        this.useSectionBox.setEnabled(false);
        this.useSectionBox.addChangeListener(this);
        this.getContentPane().add(this.useSectionBox, constraints);
        this.invertViewBox = new JCheckBox(MainApp.localize("Sicht invertieren"), false);
        this.invertViewBox.setToolTipText(MainApp.localize("Invertiert den sichtbaren Teil zur Schnittebene"));
        this.invertViewBox.setRolloverEnabled(false);
        this.invertViewBox.setEnabled(false);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        this.invertViewBox.addChangeListener(this);
        this.getContentPane().add(this.invertViewBox, constraints);
        JLabel positionLabel = new JLabel(MainApp.localize("Schnittebenen-Lage %"));
        constraints.gridwidth = 1;
        // The position label ends nothing, and the angle label closes the row, so the two labels
        // sit above the position and angle sliders added below.
        this.getContentPane().add(positionLabel, constraints);
        JLabel angleLabel = new JLabel(MainApp.localize("Schnittebenen-Winkel"));
        constraints.gridwidth = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        this.getContentPane().add(angleLabel, constraints);
        // Created here but added only later, next to the steepness slider, so that label and
        // slider share the last slider row.
        JLabel steepnessLabel = new JLabel(MainApp.localize("Steilheit der Schnittebene"));
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // Position in percent, 0 to 100. Its mouse release moves the clip plane (setRatio), see
        // TransparencySliderListener.
        this.positionSlider = new JSlider(0, 100, 50);
        // Labels fall at 0, 25, 50, 75 and 100 percent.
        this.positionSlider.setMajorTickSpacing(25);
        this.positionSlider.setMinorTickSpacing(5);
        this.positionSlider.setPaintTicks(true);
        this.positionSlider.setPaintLabels(true);
        this.positionSlider.setMinimumSize(new Dimension(80, 20));
        this.positionSlider.setPreferredSize(new Dimension(MainApp.fontSize * 12, MainApp.fontSize * 3));
        this.positionSlider.setEnabled(false);
        this.positionSlider.addMouseListener(new TransparencySliderListener(this));
        constraints.gridwidth = 1;
        this.getContentPane().add(this.positionSlider, constraints);
        // Azimuth in degrees from 0 to 360, labelled every 90; its release handler passes the
        // value to the plane without conversion.
        this.angleSlider = new JSlider(0, 360, 180);
        this.angleSlider.setMajorTickSpacing(90);
        this.angleSlider.setMinorTickSpacing(15);
        this.angleSlider.setPaintTicks(true);
        this.angleSlider.setPaintLabels(true);
        this.angleSlider.setMinimumSize(new Dimension(80, 20));
        this.angleSlider.setPreferredSize(new Dimension(MainApp.fontSize * 12, MainApp.fontSize * 3));
        this.angleSlider.setEnabled(false);
        this.angleSlider.addMouseListener(new AngleSliderListener(this));
        constraints.gridwidth = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        this.getContentPane().add(this.angleSlider, constraints);
        // Steepness ranges from 45 to 90 degrees, where 90 is the initial value and maps to an
        // elevation of -90.
        this.steepnessSlider = new JSlider(45, 90, 90);
        this.steepnessSlider.setMajorTickSpacing(15);
        this.steepnessSlider.setMinorTickSpacing(5);
        this.steepnessSlider.setExtent(1);
        this.steepnessSlider.setPaintTicks(true);
        this.steepnessSlider.setPaintLabels(true);
        this.steepnessSlider.setMinimumSize(new Dimension(80, 20));
        this.steepnessSlider.setPreferredSize(new Dimension(MainApp.fontSize * 12, MainApp.fontSize * 3));
        // The dialog also listens for changes here, so each change while dragging calls
        // refreshAllViews through stateChanged, but the clip sections are recomputed only on mouse
        // release.
        this.steepnessSlider.addChangeListener(this);
        this.steepnessSlider.setEnabled(false);
        this.steepnessSlider.addMouseListener(new SteepnessSliderListener(this));
        constraints.gridwidth = 1;
        this.getContentPane().add(steepnessLabel, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        this.getContentPane().add(this.steepnessSlider, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        this.okButton = new JButton(MainApp.localize("OK"));
        this.okButton.addActionListener(this.createOkListener());
        gridbag.setConstraints(this.okButton, constraints);
        constraints.gridwidth = 1;
        this.getContentPane().add(this.okButton, constraints);
        this.okButton.setEnabled(true);
        JButton applyButton = new JButton(MainApp.localize("Uebernehmen"));
        applyButton.addActionListener(this.createApplyListener());
        gridbag.setConstraints(applyButton, constraints);
        this.getContentPane().add(applyButton, constraints);
        // The packed size is enlarged by 20 pixels in each direction and then fixed, since the
        // dialog is not resizable.
        this.pack();
        this.setSize(this.getWidth() + 20, this.getHeight() + 20);
        this.setResizable(false);
    }

    public void actionPerformed(ActionEvent evt)
    {
        if ((evt.getSource() == this.cutPlaneButton))
        {          // cut plane settings
            // The plane is seeded from the current view's raw azimuth and elevation, read once
            // when the button is pressed.
            app.render.Keyframe activeKeyframe = MainApp.viewState;
            double azimuth = activeKeyframe.getAzimuthRaw();
            double elevation = activeKeyframe.getElevationRaw();
            // Without a clip plane the button press does nothing, and the plane controls stay
            // disabled.
            if (MainApp.clipPlane != null)
            {
                // The first argument is 90 minus the view elevation, so a view elevation of 30
                // gives 60.
                MainApp.clipPlane.setAngles((90 - elevation), azimuth);      // in degrees
                // The stored steepness then sets the elevation, e.g. 90 gives -90, the same sign
                // convention SteepnessSliderListener uses.
                MainApp.clipPlane.setElevation(-1 * this.steepnessValue);
                this.positionSlider.setEnabled(true);
                this.angleSlider.setEnabled(true);
                this.steepnessSlider.setEnabled(true);
                this.useSectionBox.setEnabled(true);
                this.invertViewBox.setEnabled(true);
                // The slider shows the plane's azimuth truncated to whole degrees, and angleValue
                // follows it, so a later release without moving the slider changes nothing.
                this.angleSlider.setValue((int)MainApp.clipPlane.getAzimuth());
                this.angleValue = this.angleSlider.getValue();

                // Sections are computed before the refresh so the units already carry boundaries;
                // the following setSelected fires stateChanged, which enables clipping in the
                // plane and refreshes once more.
                this.updateClipSections();        // check boundary and compute clipped areas
                MainApp.mainWindow.refreshAllViews();
                this.useSectionBox.setSelected(true);        // this may call refresh showing the clipped areas
            }

        }
    }

    public void stateChanged(ChangeEvent evt)
    {       // check for checkbox state
        // Three sources reach this method: the section box, the invert box and the steepness
        // slider; every event from any of them ends in a refresh of all views.
        if (evt.getSource() == this.useSectionBox)
        {      // set section on or off
            if (MainApp.clipPlane != null)
            {
                MainApp.clipPlane.setClipEnabled(this.useSectionBox.isSelected());
            }
            // Only the three sliders and the invert box follow the section box; the section box
            // itself stays enabled.
            if (this.useSectionBox.isSelected())
            {
                this.positionSlider.setEnabled(true);
                this.angleSlider.setEnabled(true);
                this.steepnessSlider.setEnabled(true);
                this.invertViewBox.setEnabled(true);
            }
            else
            {
                this.positionSlider.setEnabled(false);
                this.angleSlider.setEnabled(false);
                this.steepnessSlider.setEnabled(false);
                this.invertViewBox.setEnabled(false);
            }
        }

        if ((evt.getSource() == this.invertViewBox) && (MainApp.clipPlane != null))
        {
            if (this.invertViewBox.isSelected())
            {
                // The side sign is written only when it differs: -1 while the view is inverted, 1
                // otherwise.
                if (MainApp.clipPlane.getSideSign() != -1.f)
                {
                    MainApp.clipPlane.setSideSign(-1);
                }
            }
            if (this.invertViewBox.isSelected() == false)
            {
                if (MainApp.clipPlane.getSideSign() != 1.f)
                {
                    MainApp.clipPlane.setSideSign(1);
                }
            }
        }
        MainApp.mainWindow.refreshAllViews();
    }

    //------------------------------------------------------------------------------------------------------------------
    // here calculates the surface of a cut plane
    final void updateClipSections()
    {
        // base receives the plane's cut through the active layer, as point lists; section receives
        // the plane's cut through the model box.
        Vector<Vector<Point3d>> base = null;
        Vector<Point3d> section = null;
        Layer activeLayer = MainApp.getActiveLayer();
        Area sectionArea = null;
        if (activeLayer != null)
        {        // layer does exist
            // Raw vector filled by the slice call; for a layer that is neither a TinViewObject nor
            // a HeightGridLayer it stays empty when passed to joinSegments.
            Vector vertices = new Vector<>();
            if (activeLayer instanceof profile.TinViewObject)
            {
                TriangleMesh mesh = ((TinViewObject)activeLayer).getTin();
                TriangleMesh.sliceWithPlane(mesh.getTriangleVertices(), MainApp.clipPlane, vertices);
            }
            if (activeLayer instanceof profile.HeightGridLayer)
            {
                ((HeightGridLayer)activeLayer).getGrid().intersectTriangles(MainApp.clipPlane, vertices);
            }
            // base is a list of point lists, each handled below as one polyline with a first and
            // last point.
            base = GeometryUtil.joinSegments(vertices, false, 0.001);
            if (base.size() > 0)
            {        // base part does exist
                System.out.println("DTM  baseParts: " + base.size());
                // add points of base to the array of the 3D points of the current 3d space
                for (int b = 0; b < base.size(); b++)
                {
                    Vector<Point3d> segment = base.get(b);
                    for (int v = 0; v < segment.size(); v++)
                    {
                        Point3d p = segment.get(v);
                        MainApp.clipPlane.addPoint(p);
                    }
                }
                // Each polyline is turned to run toward larger x, so one starting at x 8 and
                // ending at x 2 is reversed.
                for (int b = 0; b < base.size(); b++)
                {
                    Vector<Point3d> segment = base.get(b);
                    Point3d start = segment.get(0);
                    Point3d end = segment.get(segment.size() - 1);
                    if (start.x > end.x)
                    {
                        GeometryUtil.reversePoints(segment);
                    }
                }
                boolean okay = false;
                // The polylines are bubble-sorted by the x of their first point, with passes
                // repeated until a pass makes no swap. For example, starts 5, 1, 3 become 1, 5, 3
                // and then 1, 3, 5 in the first pass, and the second pass stops.
                if (base.size() > 1)
                {
                    // sort by x start coordinate
                    okay = true;
                    while (okay)
                    {
                        okay = false;
                        for (int b = 0; b < base.size() - 1; b++)
                        {
                            Point3d start1 = base.get(b).get(0);
                            Point3d start2 = base.get(b + 1).get(0);
                            if (start1.x > start2.x)
                            {
                                Vector<Point3d> t = base.get(b);
                                base.removeElementAt(b);
                                base.insertElementAt(t, b + 1);
                                okay = true;
                            }
                        }
                    }
                }
                // calculate max height for boundary calculations
                double maxZ = -1e+33d; // maximum height of DTMs
                // The maximum is taken over the y field of every point, since buildPolygonArea
                // treats y as its vertical axis and builds each shape up to this value plus 10.
                for (int b = 0; b < base.size(); b++)
                {
                    Vector<Point3d> segment = base.get(b);
                    for (int v = 0; v < segment.size(); v++)
                    {
                        Point3d pp = segment.get(v);
                        if (pp.y > maxZ)
                        {
                            maxZ = pp.y;
                        }              // update height maximum of DTMs
                    }
                }
                // intersection points of the clip plane with the model space
                section = MainApp.clipPlane.cutBox(0, 0, 0, MainApp.scaleX, MainApp.scaleY, MainApp.scaleZ);
                // Only a section outline with more than three points is added; a null result or a
                // three-point outline is skipped.
                if ((section != null) && (section.size() > 3))
                {        // section boundary does exist
                    // add section area to all 3D points for take them into account in the calculation
                    for (int v = 0; v < section.size(); v++)
                    {
                        Point3d p = section.get(v);
                        MainApp.clipPlane.addPoint(p);
                    }
                }

                // Each DTM outline holds Segment or Point3d2i elements, converted to Point3d by
                // subtracting the model offsets with z set to 0. For example, x 1000 with offsetX
                // 200 gives 800; elements of any other type are dropped.
                Vector dgms = TinModelBuilder.getDtmOutlines();
                Vector<Vector<Point3d>> polys = new Vector<>();
                for (int p = 0; p < dgms.size(); p++)
                {
                    Vector segs = (Vector)dgms.get(p);
                    Vector<Point3d> points = new Vector<>();
                    for (int v = 0; v < segs.size(); v++)
                    {
                        if (segs.get(v) instanceof Segment)
                        {
                            Segment s = (Segment)segs.get(v);
                            points.add(new Point3d(s.x - MainApp.offsetX, s.y - MainApp.offsetY, 0.F));
                        }
                        if (segs.get(v) instanceof Point3d2i)
                        {
                            Point3d2i iv = (Point3d2i)segs.get(v);
                            points.add(new Point3d(iv.x - MainApp.offsetX, iv.y - MainApp.offsetY, 0.F));
                        }
                    }
                    polys.add(points);
                }

                // clip the DTM outline polygons with the section plane
                Vector clippings = MainApp.clipPlane.clipPolylines(polys, MainApp.scaleZ * -1000, MainApp.scaleZ * 1000);
                // The outlines were clipped with a z range of minus to plus 1000 times scaleZ; any
                // resulting points are added to the plane's points.
                if (clippings != null)
                {
                    for (int k = 0; k < clippings.size(); k++)
                    {
                        Vector segs = (Vector)clippings.get(k);
                        for (int s = 0; s < segs.size(); s++)
                        {
                            Point3d p = (Point3d)segs.get(s);
                            MainApp.clipPlane.addPoint(p);
                        }
                    }
                }
                System.out.println("finish clipPlaneBoundary");

                // clipSections is the clipped outline as an Area, used below to trim unit
                // boundaries for planes that are not close to vertical.
                PolygonSet polyPoints = new PolygonSet(clippings);
                Area clipSections = polyPoints.toArea();

                // dtmArea starts as the region between the sliced layer and the line at maxZ plus
                // 10, and each unit below enlarges it.
                Area dtmArea = buildPolygonArea(base, maxZ); // area of the DTM outline
                // The unit lists are refreshed before the selection is read, so the selected units
                // match the current model.
                TinModelBuilder.refreshUnitLists();
                Vector<Object> objs = TinModelBuilder.getSelectedUnits();
                for (int i = 0; i < objs.size(); i++)
                {
                    if (objs.get(i) instanceof GeologicalUnit)
                    {
                        GeologicalUnit geoUnit = (GeologicalUnit)objs.get(i);
                        Vector<Vector<Point3d>> site = geoUnit.getSegments();
                        if (site != null)
                        {
                            System.out.println(geoUnit.getName() + " baseLine " + site.size());
                            Area baseArea = buildPolygonArea(site, maxZ);
                            if (baseArea != null)
                            {
                                // The union grows in selection order, and each unit keeps only the
                                // difference between the new and old union. A unit lying wholly
                                // inside the DTM region or an earlier unit therefore gets an empty
                                // area, so the list order decides which unit owns an overlap.
                                Area oldDtmArea = (Area)dtmArea.clone();
                                dtmArea.add(baseArea);
                                Area layerArea = (Area)dtmArea.clone();
                                layerArea.subtract(oldDtmArea);
                                // The clip-section intersection applies only when the elevation
                                // magnitude is below 85; a steepness of 90 gives -90, so the layer
                                // area stays untrimmed.
                                if (Math.abs(MainApp.clipPlane.getElevation()) < 85)
                                {     // not vertical clip planes
                                    layerArea.intersect(clipSections);
                                }
                                geoUnit.setBoundary(layerArea); // set the area of the unit
                            }
                        }
                        else
                        {
                            // A unit without segments gets its outline cleared instead of a new
                            // boundary.
                            geoUnit.clearOutline();
                        }
                    }
                }
            }
            else
            {
                System.out.println("DTM does not exist - no clip plane calculated");
            }
        }
        else
        {
            System.out.println("DTM does not exist - no clip plane calculated");
        }
    }


    // -------------------------------------------------------------------------
    // build a view area of a vector of a polygon with depth
    private Area buildPolygonArea(Vector<Vector<Point3d>> polygons, double depth)


    {
// the following code constructs an polygon from a path
        EditablePath gp = new EditablePath();
        Area dtmArea = null;

        int polyPointsXSize;
        // Each non-empty polyline becomes one closed subpath in the x-y plane, running from the
        // first x at depth plus 10, along the points, to the last x at depth plus 10, and back to
        // the start. For example, points (0,5) and (10,7) with depth 7 give (0,17), (0,5), (10,7),
        // (10,17) and (0,17). An empty list yields an empty Area.
        for (int b = 0; b < polygons.size(); b++)
        {
            Vector<Point3d> pp = polygons.get(b);                  // points of the polygon
            polyPointsXSize = pp.size();
            if (polyPointsXSize > 0)
            {
                Point3d point;

                point = pp.get(0);
                gp.moveTo(point.x, depth + 10); // move
                gp.lineTo(point.x, point.y);
                for (int a = 1; a < polyPointsXSize; a++)
                {
                    point = pp.get(a);
                    gp.lineTo(point.x, point.y);
                }
                gp.lineTo(point.x, depth + 10);
                gp.lineTo(pp.get(0).x, depth + 10);
            }
        }
        return new Area(gp);
    }

    //------------------------------------------------------------------------------------------------------------------
    // applies the settings to all GeologicalUnits of the layer list
    // the actual contents of the dialogs controls are taken
    final void applySettingsToLayers()
    {
        // Only GeologicalUnit layers are changed; every other layer type is skipped.
        for (int l = 0; l < MainApp.getLayers().size(); l++)
        {
            if (MainApp.getLayers().get(l) instanceof GeologicalUnit)
            {
                GeologicalUnit geoUnit = (GeologicalUnit)MainApp.getLayers().get(l);

                // These three copy the group enable boxes; the lines that follow copy area, flat
                // and mesh for all three groups.
                geoUnit.getControlPanel().sub3DCheckBox.setSelected(this.subsurfaceCheckBox.isSelected());
                geoUnit.getControlPanel().surf3DCheckBox.setSelected(this.surfaceCheckBox.isSelected());
                geoUnit.getControlPanel().side3DCheckBox.setSelected(this.sideCheckBox.isSelected());

                geoUnit.getControlPanel().sub3DSurfaceBox.setSelected(this.subsurfaceAreaBox.isSelected());
                geoUnit.getControlPanel().surf3DSurfaceBox.setSelected(this.surfaceAreaBox.isSelected());
                geoUnit.getControlPanel().side3DSurfaceBox.setSelected(this.sideAreaBox.isSelected());

                geoUnit.getControlPanel().sub3DFlatBox.setSelected(this.subsurfaceFlatBox.isSelected());
                geoUnit.getControlPanel().surf3DFlatBox.setSelected(this.surfaceFlatBox.isSelected());
                geoUnit.getControlPanel().side3DFlatBox.setSelected(this.sideFlatBox.isSelected());

                geoUnit.getControlPanel().sub3DMeshBox.setSelected(this.subsurfaceMeshBox.isSelected());
                geoUnit.getControlPanel().surf3DMeshBox.setSelected(this.surfaceMeshBox.isSelected());

                geoUnit.getControlPanel().side3DMeshBox.setSelected(this.sideMeshBox.isSelected());
                // Outline state exists only for the subsurface and surface groups, so no side
                // outline is copied.
                geoUnit.getControlPanel().sub3DOutlineBox.setSelected(this.subsurfaceOutlineBox.isSelected());
                geoUnit.getControlPanel().surf3DOutlineBox.setSelected(this.surfaceOutlineBox.isSelected());
                geoUnit.getControlPanel().transparency3DField.setText(this.transparencyField.getText());
                geoUnit.getControlPanel().bands3DCheckBox.setSelected(this.bandsBox.isSelected());
                geoUnit.getControlPanel().lines3DCheckBox.setSelected(this.lines3dBox.isSelected());


                // Called only after all panel controls are set, since the unit takes its settings
                // from the panel; calling it earlier would apply part of the old state.
                geoUnit.applyPanelSettings();     // copy all view control panel settings into the settings of the layer
            }
        }
        // A single refresh after the loop covers all changed units.
        MainApp.mainWindow.refreshAllViews();  // show the changed settings
    }

    private ActionListener createApplyListener()
    {

        return new ApplyActionListener(this);
    }

    private ActionListener createCheckBoxListener()
    {

        return new ExclusiveCheckBoxListener(this);
    }

    private ActionListener createOkListener()
    {

        return new OkActionListener3(this);
    }

    /**
     * OK is re-enabled and the dialog is re-centred on the main frame at each call; because the
     * dialog is non-modal, setVisible returns at once.
     */
    public void showDialog()
    {
        this.okButton.setEnabled(true);
        this.setLocationRelativeTo(MainApp.mainFrame);
        super.setVisible(true);
    }


}
