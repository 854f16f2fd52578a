/*
 * Builds a Swing root pane around a profile view (ProfileView) with a toolbar above it and a
 * coordinate label below it. Ten buttons send their clicks to actionPerformed, and keyPressed maps
 * configurable key bindings onto the same private actions. The other buttons and combos get their
 * own listener objects, each built with this window. Most actions delegate to profileCanvas, and
 * the mode actions call resetButtons before selecting their own button. setActiveProfile keeps the
 * shown Layer in currentProfile and enables the editing buttons only for a ProfileEditor, which
 * showCoordinates also needs before it writes real coordinates into the label.
 */
package app.ui3;

import profile.Layer;
import profile.ProfileEditor;

import app.MainApp;
import app.dialog.CoordinateDialog;
import app.dialog.ImageSaveDialog2;
import app.math.Point3d;
import app.model2.TinModelBuilder;
import app.ui2.FileNameUtils;
import app.ui2.ImagePrinter;
import app.ui2.SceneNode;
import image.ImageExporter;
import image.JarImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

public final class ProfileWindow extends javax.swing.JRootPane implements ActionListener, KeyListener  {
    /**
     * The layer on the canvas, or null when none is shown. setActiveProfile compares it by
     * reference to skip redundant switches, and showCoordinates reads it.
     */
    Layer currentProfile = null;
    JSplitPane profileSplitPane = null;
    final JButton cutButton;
    final JButton editButton;
    private final JButton addBoreButton;
    private final JButton addCoordButton;
    JComboBox scaleCombo;
    final ProfileView profileCanvas;
    boolean collapsed = true;
    ImageIcon panelMaximize;
    private final JButton colorButton;
    final JButton limitButton;
    private final JButton printButton;
    private final JButton infoButton;
    final JButton measureButton;
    final JButton drawButton;
    private final JButton moveButton;
    private final JLabel infoLabel;
    private final JLabel coordLabel;
    private final String labelText;
    JTextField textField = null;
    JButton extraButton;
    JButton secondSectionButton = null;
    ImageIcon multiscreenIcon;
    private final JToolBar toolBar = new JToolBar() ;
    JButton auxButton = null;
    final LineEditorPanel editorPanel;
    /**
     * Last exaggeration passed to setScale; it stays 1.0 until setScale is called.
     */
    float scaleFactor = 1.0f;
    private final JButton backButton;
    private final JButton zoomOutButton;
    private final JButton saveButton;
    /**
     * Optional mirror of backButton; setBackEnabled updates it as well whenever it is non-null.
     */
    JButton secondBackButton = null;
    private final JButton fitButton;
    JComboBox layerCombo = null;
    JComboBox extraLabelCombo = null;
    private final JButton zoomInButton;
    private final JButton overviewButton;

    /**
     * Set up in the constructor with '.' as decimal and ',' as grouping separator, so output does
     * not follow the user's locale.
     */
    private java.text.DecimalFormatSymbols symbols;
    private java.text.DecimalFormat decimalFormat;
    /**
     * Used only for the timestamp that setActiveProfile prints when a profile is switched on.
     */
    private java.text.SimpleDateFormat timeFormat = new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    /**
     * Created once with the window, so MainApp.mainWindow is read as the dialog owner at
     * construction time.
     */
    CoordinateDialog newCoordDialog = new CoordinateDialog(MainApp.mainWindow, MainApp.localize("Neue Profilschnittkoordinate"));

    /**
     * Builds the whole window in one pass: formats, canvas and split pane, then the toolbar
     * buttons in display order, the optional combos, and finally the bottom label pane. Fields
     * that some later method reads without a null check, such as profileCanvas, scaleCombo and the
     * final buttons, are always assigned here.
     */
    public ProfileWindow(LineEditorPanel linienDokument) {
        this.setOpaque(true);
        editorPanel = linienDokument;
        // Registered on both the pane and the canvas so the key bindings work whichever of them
        // has focus.
        addKeyListener(this);
        symbols = new java.text.DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');
        // Always prints two decimals with grouping, e.g. 1234.5 formats as "1,234.50" and -3 as
        // "-3.00".
        decimalFormat = new java.text.DecimalFormat("###,###,###.00", symbols);
        // Evaluates to "W:  Z:" with two spaces, the empty coordinate text shown until the first
        // update.
        labelText = "W:"+ " "+" Z:";
        getContentPane().setLayout(new BorderLayout(0,0));

        // This changes the shared ToolTipManager, so it applies to every tooltip in the
        // application, not only this window.
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled (true);

        profileCanvas = new ProfileView(this);
        profileCanvas.addKeyListener(this);

        // The lower component is null, so the split pane holds only the canvas when it is built.
        profileSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, profileCanvas, null  );

        getContentPane().add(profileSplitPane, "Center");

        // Every toolbar button uses this one size from MainApp; the secondSectionButton sets only
        // its maximum size.
        Dimension buttonSize = MainApp.toolbarButtonSize;
        toolBar.setOpaque(true);

        ImageIcon colorIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/COLORSW.GIF", this));
        colorButton= new JButton(colorIcon);
        colorButton.setSelected(false);
        colorButton.setPreferredSize(buttonSize);
        colorButton.setMaximumSize(buttonSize);
        colorButton.setSize(buttonSize);
        colorButton.setToolTipText(MainApp.localize("Auswahl der Hintergrund-Farbe"));
        colorButton.setHorizontalTextPosition(SwingConstants.CENTER);
        colorButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        colorButton.addActionListener(this);
        toolBar.add(colorButton);

        ImageIcon saveIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/SAVE.GIF", this));
        saveButton= new JButton(saveIcon);
        saveButton.setSelected(false);
        saveButton.setPreferredSize(buttonSize);
        saveButton.setMaximumSize(buttonSize);
        saveButton.setSize(buttonSize);
        saveButton.setToolTipText(MainApp.localize("Profilfenster als Bild speichern"));
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveButton.addActionListener(this);
        toolBar.add(saveButton);

        ImageIcon printIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/DRUCK.gif", this));
        printButton= new JButton(printIcon);
        printButton.setSelected(false);
        printButton.setPreferredSize(buttonSize);
        printButton.setMaximumSize(buttonSize);
        printButton.setSize(buttonSize);
        printButton.setToolTipText(MainApp.localize("Profilfenster drucken"));
        printButton.setHorizontalTextPosition(SwingConstants.CENTER);
        printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        printButton.addActionListener(this);
        toolBar.add(printButton);

        ImageIcon defaultIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/DEFAULT.GIF", this));
        overviewButton= new JButton(defaultIcon);
        overviewButton.setSelected(false);
        overviewButton.setPreferredSize(buttonSize);
        overviewButton.setMaximumSize(buttonSize);
        overviewButton.setSize(buttonSize);
        overviewButton.setToolTipText(MainApp.localize("Gesamtansicht"));
        overviewButton.setHorizontalTextPosition(SwingConstants.CENTER);
        overviewButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        overviewButton.addActionListener(this);
        toolBar.add(overviewButton);

        ImageIcon zoomIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/ZOOM.GIF", this));
        zoomInButton= new JButton(zoomIcon);
        zoomInButton.setSelected(false);
        zoomInButton.setPreferredSize(buttonSize);
        zoomInButton.setMaximumSize(buttonSize);
        zoomInButton.setSize(buttonSize);
        zoomInButton.setToolTipText(MainApp.localize("Ansicht vergroessern"));
        zoomInButton.setHorizontalTextPosition(SwingConstants.CENTER);
        zoomInButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        zoomInButton.addActionListener(this);
        toolBar.add(zoomInButton);

        ImageIcon zoomOutIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/ZOOMM.GIF", this));
        zoomOutButton = new JButton(zoomOutIcon);
        zoomOutButton.setSelected(false);
        zoomOutButton.setPreferredSize(buttonSize);
        zoomOutButton.setMaximumSize(buttonSize);
        zoomOutButton.setSize(buttonSize);
        zoomOutButton.setToolTipText(MainApp.localize("Ansicht verkleinern"));
        zoomOutButton.setHorizontalTextPosition(SwingConstants.CENTER);
        zoomOutButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        zoomOutButton.addActionListener(this);
        toolBar.add(zoomOutButton);

        ImageIcon moveIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/MOVE.GIF", this));
        moveButton = new JButton(moveIcon);
        moveButton.setSelected(false);
        moveButton.setPreferredSize(buttonSize);
        moveButton.setMaximumSize(buttonSize);
        moveButton.setSize(buttonSize);
        moveButton.setToolTipText(MainApp.localize("Verschieben"));
        moveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        moveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        moveButton.addActionListener(this);
        toolBar.add(moveButton);

        ImageIcon backIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/ZO_BACK.GIF", this));
        backButton= new JButton(backIcon);
        backButton.setSelected(false);
        backButton.setPreferredSize(buttonSize);
        backButton.setMaximumSize(buttonSize);
        backButton.setSize(buttonSize);
        backButton.setToolTipText(MainApp.localize("Letze Sicht wiederherstellen"));
        backButton.setHorizontalTextPosition(SwingConstants.CENTER);
        backButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        backButton.addActionListener(this);
        toolBar.add(backButton);
        // Starts disabled; setBackEnabled turns it on once there is an earlier view to go back to.
        backButton.setEnabled(false);

        ImageIcon zoomPrintIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/ZOOMPR.GIF", this));
        fitButton = new JButton(zoomPrintIcon);
        fitButton.setSelected(false);
        fitButton.setPreferredSize(buttonSize);
        fitButton.setMaximumSize(buttonSize);
        fitButton.setSize(buttonSize);
        fitButton.setToolTipText(MainApp.localize("Ausschnitt an Karte anpassen"));
        fitButton.setHorizontalTextPosition(SwingConstants.CENTER);
        fitButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        fitButton.addActionListener(this);
        toolBar.add(fitButton);
        // The fit button is enabled from the start; its action reads the editor panel's view
        // bounds, not the current profile.
        fitButton.setEnabled(true);

        ImageIcon infoIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/INFO.GIF", this));
        infoButton = new JButton(infoIcon);
        infoButton.setSelected(false);
        infoButton.setPreferredSize(buttonSize);
        infoButton.setMaximumSize(buttonSize);
        infoButton.setSize(buttonSize);
        infoButton.setToolTipText(MainApp.localize("Info"));
        infoButton.setHorizontalTextPosition(SwingConstants.CENTER);
        infoButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        infoButton.addActionListener(this);
        toolBar.add(infoButton);

        ImageIcon measureIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/MEASURE.gif", this));
        measureButton = new JButton(measureIcon);
        measureButton.setToolTipText(MainApp.localize("Laengenmessung"));
        measureButton.setSelected(false);
        measureButton.setPreferredSize(buttonSize);
        measureButton.setMaximumSize(buttonSize);
        measureButton.setSize(buttonSize);
        measureButton.setHorizontalTextPosition(SwingConstants.CENTER);
        measureButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // The measure button does not go through actionPerformed; its own ToggleFlagListener
        // handles clicks.
        measureButton.addActionListener(measureListener());
        toolBar.add(measureButton);
        measureButton.setSelected(false);
        toolBar.add(measureButton);

        toolBar.addSeparator();

        ImageIcon drawIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/DRAW.GIF", this));
        drawButton = new JButton(drawIcon);
        drawButton.setSelected(false);
        drawButton.setPreferredSize(buttonSize);
        drawButton.setMaximumSize(buttonSize);
        drawButton.setSize(buttonSize);
        // Disabled until setActiveProfile shows a ProfileEditor; the edit, cut, bore and
        // coordinate buttons follow the same rule.
        drawButton.setEnabled(false);
        drawButton.setToolTipText(MainApp.localize("Linie malen"));
        drawButton.setHorizontalTextPosition(SwingConstants.CENTER);
        drawButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        drawButton.addActionListener(drawListener());
        // The reader edition leaves out the editing buttons, the layer and extra label combos, and
        // the second-profile button, so layerCombo, extraLabelCombo and secondSectionButton stay
        // null there.
        if (!MainApp.isReaderEdition) toolBar.add(drawButton);

        ImageIcon editIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/EDIT.GIF", this));
        editButton= new JButton(editIcon);
        editButton.setSelected(false);
        editButton.setPreferredSize(buttonSize);
        editButton.setMaximumSize(buttonSize);
        editButton.setEnabled(false);
        editButton.setSize(buttonSize);
        editButton.setToolTipText(MainApp.localize("Linie editieren"));
        editButton.setHorizontalTextPosition(SwingConstants.CENTER);
        editButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        editButton.addActionListener(editListener());
        if (!MainApp.isReaderEdition) toolBar.add(editButton);

        ImageIcon cutIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/CUT.GIF", this));
        cutButton= new JButton(cutIcon);
        cutButton.setSelected(false);
        cutButton.setPreferredSize(buttonSize);
        cutButton.setMaximumSize(buttonSize);
        cutButton.setSize(buttonSize);
        cutButton.setEnabled(false);
        cutButton.setToolTipText(MainApp.localize("Linie teilen"));
        cutButton.setHorizontalTextPosition(SwingConstants.CENTER);
        cutButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        cutButton.addActionListener(cutListener());
        if (!MainApp.isReaderEdition) toolBar.add(cutButton);

        ImageIcon plusIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/PLUS.GIF", this));
        toolBar.addSeparator();
        toolBar.addSeparator();

        // Unlike draw, edit and cut, this button and addCoordButton are added to the toolbar in
        // every edition.
        addBoreButton = new JButton(plusIcon);
        addBoreButton.setSelected(false);
        addBoreButton.setPreferredSize(buttonSize);
        addBoreButton.setMaximumSize(buttonSize);
        addBoreButton.setSize(buttonSize);
        addBoreButton.setEnabled(false);
        addBoreButton.setToolTipText(MainApp.localize("Bohrung an Profil anhaengen"));
        addBoreButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addBoreButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addBoreButton.addActionListener(addBoreListener());
        toolBar.add(addBoreButton);

        ImageIcon plusCoordIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/PLUSCOOR.GIF", this));
        addCoordButton = new JButton(plusCoordIcon);
        addCoordButton.setSelected(false);
        addCoordButton.setPreferredSize(buttonSize);
        addCoordButton.setMaximumSize(buttonSize);
        addCoordButton.setSize(buttonSize);
        addCoordButton.setEnabled(false);
        addCoordButton.setToolTipText(MainApp.localize("Koordinate an Profil anhaengen"));
        addCoordButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addCoordButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addCoordButton.addActionListener(addCoordListener());
        toolBar.add(addCoordButton);

        // Uses text instead of an icon and stays enabled regardless of the active profile.
        JButton deleteButton = new JButton("-");
        deleteButton.setSelected(false);
        deleteButton.setPreferredSize(buttonSize);
        deleteButton.setMaximumSize(buttonSize);
        deleteButton.setSize(buttonSize);
        deleteButton.setEnabled(true);
        deleteButton.setToolTipText(MainApp.localize("Letzte Bohrung / Position loeschen"));
        deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
        deleteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        deleteButton.addActionListener(deleteLastListener());
        toolBar.add(deleteButton);


        ImageIcon updateIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/UPDATE.GIF", this));
        JButton updateButton= new JButton(updateIcon);
        updateButton.setPreferredSize(buttonSize);
        updateButton.setMaximumSize(buttonSize);
        updateButton.setSize(buttonSize);
        updateButton.setEnabled(true);
        updateButton.setToolTipText(MainApp.localize("Aktualisieren"));
        updateButton.setHorizontalTextPosition(SwingConstants.CENTER);
        updateButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // The update, defaults and limit buttons are local or final and are never disabled here;
        // each gets a listener holding this window.
        updateButton.addActionListener(new ApplyChangesListener(this));
        toolBar.add(updateButton);


        ImageIcon undockIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/undock.gif", this));
        JButton defaultsButton= new JButton(undockIcon);
        defaultsButton.setPreferredSize(buttonSize);
        defaultsButton.setMaximumSize(buttonSize);
        defaultsButton.setSize(buttonSize);
        defaultsButton.setEnabled(true);
        defaultsButton.setToolTipText(MainApp.localize("Voreinstellung"));
        defaultsButton.setHorizontalTextPosition(SwingConstants.CENTER);
        defaultsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        defaultsButton.addActionListener(new ShowMapListener(this));
        toolBar.add(defaultsButton);
        toolBar.addSeparator();

        // Preset vertical exaggerations. The combo is editable so other values can be typed in,
        // and setScale inserts missing values at the top.
        String[]items = { "1", "5", "10", "15", "20",  "25", "30", "50", "100"};
        scaleCombo = new JComboBox<>(items);
        // Size scales with the font, e.g. a fontSize of 12 gives a 60 by 24 pixel box.
        scaleCombo.setSize(new Dimension((int)(MainApp.fontSize *5d ),(int)(MainApp.fontSize *2d )));
        scaleCombo.setMaximumSize(new Dimension((int)(MainApp.fontSize *5d ),(int)(MainApp.fontSize *2d )));
        scaleCombo.setPreferredSize(new Dimension ((int)(MainApp.fontSize *5d ),(int)(MainApp.fontSize *2d )));
        scaleCombo.setEditable(true);
        scaleCombo.addActionListener(scaleListener());
        scaleCombo.setToolTipText(MainApp.localize("Einstellen der Uberhoehung"));
        toolBar.add(scaleCombo);

        if (!MainApp.isReaderEdition) {
            toolBar.addSeparator();
            // createLayerCombo also stores the combo in layerCombo, which is what refreshLayers
            // checks before it does anything.
            JComboBox c = createLayerCombo();
            toolBar.add(c);
        }

        if (!MainApp.isReaderEdition) {
            JComboBox d = createExtraLabelCombo();
            toolBar.addSeparator();

            toolBar.add(d);
        }

        ImageIcon onIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/ON.GIF", this));
        limitButton= new JButton(onIcon);
        limitButton.setPreferredSize(buttonSize);
        limitButton.setMaximumSize(buttonSize);
        limitButton.setSize(buttonSize);
        limitButton.setEnabled(true);
        limitButton.setSelected(false);
        // Starts enabled and unselected; its state is handled by UpdateToggleListener, not by this
        // class.
        limitButton.setToolTipText(MainApp.localize("Limitierte Aktualisierung aus"));
        limitButton.setHorizontalTextPosition(SwingConstants.CENTER);
        limitButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        limitButton.addActionListener(new UpdateToggleListener(this));
        toolBar.add(limitButton);

        toolBar.addSeparator();
        if (!MainApp.isReaderEdition) {
            // Both icons are loaded only outside the reader edition, so panelMaximize and
            // multiscreenIcon stay null in it.
            panelMaximize = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/fullscreen.GIF", this));
            multiscreenIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/multiscreen.GIF", this));

            secondSectionButton= new JButton(multiscreenIcon);
            secondSectionButton.setBorderPainted(true);
            secondSectionButton.setMaximumSize(buttonSize);
            secondSectionButton.setToolTipText(MainApp.localize("2. Profilschnitt oeffnen/schliessen"));
            secondSectionButton.setHorizontalTextPosition(SwingConstants.CENTER);
            secondSectionButton.setVerticalTextPosition(SwingConstants.BOTTOM);
            secondSectionButton.addActionListener(multiscreenListener());
            toolBar.add(secondSectionButton);
        }
        toolBar.setFloatable(false);
        // A small minimum size lets the split pane and layout shrink the toolbar freely.
        toolBar.setMinimumSize(new Dimension(9, 9));
        toolBar.setOrientation(SwingConstants.HORIZONTAL);

        getContentPane().add(toolBar, "North");

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        // A nested root pane holds the coordinate label and sits in the South slot of this pane.
        JRootPane pane =  new JRootPane();

        coordLabel = new JLabel();
        // Width is eight font sizes and height one font size plus 2 pixels, e.g. 96 by 14 for
        // fontSize 12.
        coordLabel.setPreferredSize(new Dimension(MainApp.fontSize*8,MainApp.fontSize+2));
        coordLabel.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);

        coordLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, MainApp.fontSize));
        coordLabel.setText(labelText);
        infoLabel =  new JLabel();
        infoLabel.setPreferredSize(new Dimension(20, 15));
        infoLabel.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        infoLabel.setText("");
        pane.getContentPane().add(coordLabel, "Center");
        getContentPane().add(pane, "South");
        }



    /**
     * Dispatches by comparing the event source with each field by reference. The checks are
     * independent ifs, but the ten buttons are distinct objects, so one click runs one action.
     */
    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        if(actionevent.getSource() == colorButton)chooseBackgroundColor();
        if(actionevent.getSource() == saveButton)saveImage();
        if(actionevent.getSource() == printButton)printProfile();
        if(actionevent.getSource() == overviewButton)showOverview();
        if(actionevent.getSource() == zoomInButton)zoomIn();
        if(actionevent.getSource() == zoomOutButton)zoomOut();
        if(actionevent.getSource() == moveButton)toggleMove();
        if(actionevent.getSource() == backButton)restoreView();
        if(actionevent.getSource() == fitButton)fitToView();
        if(actionevent.getSource() == infoButton)toggleInfo();
    }

    /**
     * Turns the event into a single modifier code and the key code, then runs every action whose
     * configured binding from MainApp matches both.
     */
    @Override
    public void keyPressed(KeyEvent keyevent)
    {
         // modifier codes of the key bindings: 1 ctrl, 2 alt, 3 alt graph, 4 shift
         int iModifiers = 0x0;
         int buttonMask = 0x0;
         // Later checks overwrite earlier ones, so only one modifier counts: Ctrl+Shift gives 4
         // and Ctrl+Alt gives 2. With no modifier held the code stays 0.
         if (keyevent.isControlDown()) iModifiers = 1 ;
         if (keyevent.isAltDown()) iModifiers = 2 ;
         if (keyevent.isAltGraphDown()) iModifiers = 3 ;
         if (keyevent.isShiftDown()) iModifiers = 4 ;
         int iKey = keyevent.getKeyCode();
         // Each binding is tested separately, so two bindings with the same combination would both
         // fire on one key press.
         if ( MainApp. backgroundButton.getPrimary() == iModifiers && MainApp.backgroundButton.getSecondary() == iKey)chooseBackgroundColor();
         if ( MainApp. saveButton.getPrimary() == iModifiers && MainApp.saveButton.getSecondary() == iKey)saveImage();
         if ( MainApp. printButton.getPrimary() == iModifiers && MainApp.printButton.getSecondary() == iKey)printProfile();
         if ( MainApp. defaultButton.getPrimary() == iModifiers && MainApp.defaultButton.getSecondary() == iKey)showOverview();
         if ( MainApp. zoomButton.getPrimary() == iModifiers && MainApp.zoomButton.getSecondary() == iKey)zoomIn();
         if ( MainApp. zoomSectionButton.getPrimary() == iModifiers && MainApp.zoomSectionButton.getSecondary() == iKey)fitToView();
         if ( MainApp. zoomDownButton.getPrimary() == iModifiers && MainApp.zoomDownButton.getSecondary() == iKey)zoomOut();
         if ( MainApp. moveButton.getPrimary() == iModifiers && MainApp.moveButton.getSecondary() == iKey)toggleMove();
         if ( MainApp. zoomBackButton.getPrimary() == iModifiers && MainApp.zoomBackButton.getSecondary() == iKey)restoreView();
         if ( MainApp. infoButton.getPrimary() == iModifiers && MainApp.infoButton.getSecondary() == iKey)toggleInfo();
    }

    @Override
    public void keyReleased(KeyEvent keyevent)
    {
    }

    @Override
    public void keyTyped(KeyEvent keyevent)
    {
    }

    /**
     * Each listener factory builds a new listener bound to this window; the constructor calls each
     * factory once.
     */
    private ActionListener cutListener() {
        return new GridToggleListener(this);
    }

    /**
     * Same effect as the public zoomToFit, reached from the overview button and its key binding.
     */
    private void showOverview() {
       profileCanvas.zoomToFit();
    }

    private ActionListener editListener() {
        return new AxisToggleListener(this);
    }

    private ActionListener addBoreListener() {
        return new RefreshListener2(this);
    }

    private ActionListener scaleListener() {
        return new ScaleFieldListener(this);
    }

    private ActionListener multiscreenListener() {
        return new PanelCollapseListener(this);
    }


    /**
     * Fills the combo with a fixed default list and stores it in extraLabelCombo. Later
     * refreshExtraLabels calls replace this list, and in the reader edition this method is never
     * called.
     */
    JComboBox createExtraLabelCombo() {
        extraLabelCombo = new javax.swing.JComboBox<>();
        extraLabelCombo.addItem(new String("-"));
        extraLabelCombo.addItem(new String("Name"));
        extraLabelCombo.addItem(new String("X"));
        extraLabelCombo.addItem(new String("Y"));
        extraLabelCombo.addItem(new String("Z"));
        extraLabelCombo.addItem(new String("Annotation"));
        extraLabelCombo.addItem(new String("LAS-File"));
        // Eleven font sizes wide and two high, e.g. 132 by 24 pixels for fontSize 12; the layer
        // combo uses the same size.
        extraLabelCombo.setSize(new Dimension((int)(MainApp.fontSize *(double)11),(int)(MainApp.fontSize *(double)2)));
        extraLabelCombo.setMaximumSize(new Dimension((int)(MainApp.fontSize *(double)11),(int)(MainApp.fontSize *(double)2)));
        extraLabelCombo.setPreferredSize(new Dimension ((int)(MainApp.fontSize *(double)11),(int)(MainApp.fontSize *(double)2)));
        extraLabelCombo.addActionListener(new ItemSelectListener(this));
        extraLabelCombo.setToolTipText(MainApp.localize("Zusatzbeschriftung der Bohrung"));
        return extraLabelCombo;
    }

    public ProfileView getProfileCanvas() {
        return profileCanvas;
    }

    /**
     * Rendering is done by the canvas. saveImage passes an SvgGraphics for vector output and null
     * for a raster image.
     */
    public final BufferedImage renderImage(float exaggeration, SvgGraphics svgGen) {
        return profileCanvas.renderImage(exaggeration, svgGen);
    }

    /**
     * Picks the first renderImage argument so the profile width maps onto targetWidth. For
     * example, origin x 0 and upper right x 4096 with a target of 2048 give 2.0. A targetWidth of
     * 0 yields an infinite or NaN value.
     */
    public final BufferedImage renderImageScaled(int targetWidth, SvgGraphics svgGen) {
            Point2D.Double maxPoint =profileCanvas.getUpperRight();
            double scaleFactor = Math.abs(profileCanvas.getOrigin().x - maxPoint.x) / targetWidth;
            return profileCanvas.renderImage((float)scaleFactor, svgGen);
    }


    /**
     * Starts with "NN" only; refreshLayers adds the project's unit names after it.
     */
    JComboBox createLayerCombo() {
        Vector layerNames = new Vector<>();
        layerNames.add(new String("NN"));
        layerCombo = new javax.swing.JComboBox<>();
        for (int i = 0; i < layerNames.size(); i++)
        {
            layerCombo.addItem(layerNames.get(i));
        }
        layerCombo.setSize(new Dimension((int)(MainApp.fontSize *11d ),(int)(MainApp.fontSize *(double)2)));
        layerCombo.setMaximumSize(new Dimension((int)(MainApp.fontSize *11d ),(int)(MainApp.fontSize *(double)2)));
        layerCombo.setPreferredSize(new Dimension ((int)(MainApp.fontSize *11d ),(int)(MainApp.fontSize *(double)2)));

        layerCombo.addActionListener(new SelectItemListener(this));
        layerCombo.setToolTipText(MainApp.localize("Auswahl der Schicht"));

        return layerCombo;
    }

    private void chooseBackgroundColor() {
        Color pickColor = Color.white;
        // The chooser opens with the canvas's current background. It returns null on cancel, and
        // the next line then leaves the colour as it is.
        pickColor = javax.swing.JColorChooser.showDialog(MainApp.mainWindow, MainApp.localize("Auswahl der Hintergrund-Farbe"), this.profileCanvas.getBackground()  );
        if (pickColor!= null) profileCanvas.setBackgroundColor(pickColor);
    }


    /**
     * Asks for a file and a scale, then writes either an SVG through SvgGraphics or a raster image
     * through ImageExporter. The choice is made by the ".svg" ending of the path, which is
     * case-sensitive. Raster output is checked against the canvas's preferred size first, and each
     * rejection shows a warning and returns without writing.
     */
    private void saveImage()
    {
        float exagFactor =0f;
        ImageSaveDialog2 fileDialog = new ImageSaveDialog2(MainApp.mainWindow, MainApp.localize("Bild speichern"));
        fileDialog.openDialog();

        if (fileDialog.getResult() != null && fileDialog.getResult() == "OK")
        {   exagFactor = fileDialog.getScale();
            String imageFileName = fileDialog.getFilePath();
            if(imageFileName == null)return;
            // For SVG, the SvgGraphics is named after the file name without folder and extension;
            // the SVG path applies none of the size checks below.
            if(imageFileName.endsWith(".svg"))
            {   String fileNameTmp = FileNameUtils.stripExtension(imageFileName);
                String baseName = FileNameUtils.getBaseName(fileNameTmp);
                SvgGraphics svgGen = new SvgGraphics(baseName);
                BufferedImage image = renderImage(exagFactor, svgGen);
                svgGen.save(imageFileName);
            }
           else {
                Dimension d =profileCanvas.preferredSizeForScale(exagFactor);
                // A null size means the canvas cannot give a size for this scale, so no image is
                // made.
                if (d ==null){
                    JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.localize("Bilderstellung nicht moglich"), MainApp.localize("Kein Profil vorhanden"), JOptionPane.WARNING_MESSAGE );
                    return;
                }
                // The cast to long avoids int overflow: 50000 by 50000 is 2.5e9, past the int
                // range. Anything over 50 million pixels is refused, e.g. 10000 by 6000.
                if ( (long) d.width *d.height > 50000000L)
                {
                    JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.localize("Bild wird zu gross - Masstab anpassen"), MainApp.localize("Bildgroesse") + " : "+ Integer.toString(d.width)+ " * "+Integer.toString(d.height) +" Pixel", JOptionPane.WARNING_MESSAGE );
                    return;
                }
                // Either side being too small is enough to refuse, e.g. 800 by 200 fails on
                // height.
                if ( d.width <410 || d.height <210 )
                {
                    JOptionPane.showMessageDialog( MainApp.mainWindow, MainApp.localize("Bild wird zu klein ") , MainApp.localize("Bildbreite")+" " + Long.toString(d.width)+ " "+"Hoehe"+ " "+Long.toString(d.height), JOptionPane.WARNING_MESSAGE );
                    return;
                }

                BufferedImage image = null;

                // Only scales below 1e32 are rendered; otherwise nothing happens and no message is
                // shown.
                if(exagFactor< 1e32f)
                {
                    String imageFileName2 = fileDialog.getFilePath();
                    if(imageFileName2 != null){
                        image = renderImage(exagFactor, null);
                        ImageExporter.saveImageToPath(image, imageFileName2);
                    }
                }
            }
        }
    }

    private void toggleInfo() {
        // The button's current selection decides the direction, so clicking and pressing the key
        // binding toggle the same way.
        if (infoButton.isSelected())setInfoMode(false);
        else setInfoMode(true);
    }

    private ActionListener deleteLastListener() {
        return new DeleteLastPositionListener(this);
    }

    private ActionListener drawListener() {
        return new ToggleModeListener(this);
    }

    private ActionListener  measureListener() {
        return new ToggleFlagListener(this);
    }

    /**
     * Selected means mode 1, otherwise mode -1. resetButtons also clears moveButton, so the
     * selection has to be set after it or the button would never look pressed.
     */
    private void toggleMove() {
        if (!moveButton.isSelected()){
            profileCanvas.setMode(1);
            resetButtons();
            moveButton.setSelected(true);}
        else {
            profileCanvas.setMode(-1);
            resetButtons();
            moveButton.setSelected(false);}
    }

     // insertCoordinate
    private ActionListener addCoordListener() {
        return new AddCoordinateListener(this);
    }

    private  void printProfile(){
            // Prints at a target width of 2048 through renderImageScaled, and does nothing when
            // the canvas returns no image.
            BufferedImage myImage = renderImageScaled(2048, null);
            if (myImage != null) {
                new ImagePrinter( myImage ).print();
            }
    }



    /**
     * Rebuilds the label choices: "-" first, then MainApp.bidColumns or the same defaults as
     * createExtraLabelCombo when that is null, then any bidColumnsAlt entries. Duplicates between
     * the two arrays are kept. It does nothing when the combo was never created.
     */
    public void refreshExtraLabels() {
        if (extraLabelCombo ==null)return;

        extraLabelCombo.removeAllItems();
        extraLabelCombo.addItem("-");

        if(MainApp.bidColumns !=null     )
        {   for ( String stringLine :MainApp.bidColumns) {  extraLabelCombo.addItem(stringLine);}
        }
        else {
            extraLabelCombo.addItem(new String("Name"));
            extraLabelCombo.addItem(new String("X"));
            extraLabelCombo.addItem(new String("Y"));
            extraLabelCombo.addItem(new String("Z"));
            extraLabelCombo.addItem(new String("Annotation"));
            extraLabelCombo.addItem(new String("LAS-File"));
        }

        if(MainApp.bidColumnsAlt !=null     )
        {   for ( String stringLine :MainApp.bidColumnsAlt) {  extraLabelCombo.addItem(stringLine);}
        }
    }


    /**
     * Reloads the layer names from the current project and keeps the previous choice if it still
     * exists. It returns without changes when the combo is missing, there is no project, or the
     * project has no unit names, so old entries stay.
     */
    public void refreshLayers()
    {
        if (layerCombo ==null)return;
        if (TinModelBuilder.getProject() == null)return;
        Vector allSectionLayers = TinModelBuilder.getProject().getUnitNames();

        if (allSectionLayers.size() == 0)return;

        // The old selection is read before removeAllItems clears it.
        String tmpString = (String) layerCombo.getSelectedItem();

        layerCombo.removeAllItems();
        layerCombo.addItem("NN");

        for (int i = 0; i < allSectionLayers.size(); i++)
        {
            layerCombo.addItem(allSectionLayers.get(i));
        }

        // The first unit name is the fallback choice. A previous "NN" choice or a name no longer
        // in the list ends up here without a canvas update.
        layerCombo.setSelectedItem(allSectionLayers.get(0));

        // Example: the old choice was "B" and the project has A, B and C. The combo becomes NN, A,
        // B, C, is set to A, then back to B, and the canvas layer is set to B.
        for (int i = 0; i < allSectionLayers.size(); i++)
        {
            if (  tmpString.compareTo((String)allSectionLayers.get(i)) == 0)
            {
                layerCombo.setSelectedItem(allSectionLayers.get(i));
                profileCanvas.setCurrentLayer((String)allSectionLayers.get(i));
                break;
            }
        }
    }

    /**
     * Clears the six mode buttons listed here. measureButton is not among them, so within this
     * class only setMeasuring and the constructor change its selection.
     */
    void resetButtons(){
        infoButton.setSelected(false);
        editButton.setSelected(false);
        drawButton.setSelected(false);
        zoomInButton.setSelected(false);
        moveButton.setSelected(false);
        cutButton.setSelected(false);
        }


    public  final void  setCrosshairVisible(boolean gridVisible) {
        this.profileCanvas.setCrosshairVisible(gridVisible);
    }

    /**
     * Applies the exaggeration to the canvas, stores it locally and in
     * MainApp.sectionExaggeration, and shows it in the combo.
     */
    public void setScale(float exagFactor) {
        profileCanvas.setVerticalScale(exagFactor);
        scaleFactor = exagFactor;
        boolean found =false;
        String itemText = Float.toString(exagFactor);
        // Whole numbers are written as integers so they match the presets, e.g. 10.0 becomes "10"
        // instead of "10.0".
        if (((float)exagFactor) - ((int)exagFactor) ==0)itemText =Integer.toString((int)exagFactor);

        // The loop does not stop at a match, so with duplicate entries the last match ends up
        // selected.
        for (int i = 0; i < scaleCombo.getItemCount(); i++){
            if( ((String)scaleCombo.getItemAt(i)).compareToIgnoreCase(itemText)== 0)
            {scaleCombo.setSelectedIndex(i); found =true; }
        }
        // A value not in the list, such as 2.5, is added at index 0 and selected, so a second
        // setScale(2.5) finds it.
        if (!found)
        {
            scaleCombo.insertItemAt(itemText,0);
            scaleCombo.setSelectedIndex(0);
        }
        MainApp.sectionExaggeration=exagFactor;
    }

    public void setLabelFont(String name, int width) {
        this.profileCanvas.setLabelFont(name, width);
    }

    /**
     * On means mode 5 and off means mode -1. As in toggleMove, resetButtons runs before the
     * selection is set.
     */
    public void setInfoMode(boolean flag) {
        if (flag){
            profileCanvas.setMode(5);
            resetButtons();
            infoButton.setSelected(true);
        }
        else {
            profileCanvas.setMode(-1);
            resetButtons();
            infoButton.setSelected(false);
        }

    }

    public final void setBoreholeView(ViewPane boreholeView) {
        profileCanvas.setBoreTool(boreholeView);
    }

    public final void setBoreEnabled(boolean enabled) {
        profileCanvas.setBoreEnabled(enabled);
    }

    /**
     * Updates the label and the editor panel's menu for the item under the cursor. A
     * drawObjectType of 0 or more enables the position item. A propLevel of 0 or more, or any
     * hits, turns on the selection menu.
     */
    public final void showInfo(double xCoord, double yValue, String infoText, int propLevel, SceneNode allHits, int drawObjectType)
    {
        String xString = decimalFormat.format(xCoord);
        String yString = decimalFormat.format(yValue);
        String currentCoord = "W:"+xString+ " Z:"+yString;
        infoLabel.setText(" Info =" + infoText);
        if(drawObjectType > -1)editorPanel.setPositionItemEnabled(true, drawObjectType);
        else editorPanel.setPositionItemEnabled(false, drawObjectType);
        if(propLevel > -1  || allHits != null)editorPanel.updateMenuForSelection(true, propLevel, allHits);
        else editorPanel.updateMenuForSelection(false, propLevel, allHits);
        // With empty info text the label shows the formatted position, e.g. 1234.5 and -3 give
        // "W:1,234.50 Z:-3.00". Otherwise the info text replaces it.
        if (infoText.length() == 0)coordLabel.setText(currentCoord);
        else coordLabel.setText(infoText);
    }

    public void refreshFrame() {
        editorPanel.rebuildPopupMenu();
    }

    /**
     * Horizontal zoom is handed to the canvas as its maximum limit.
     */
    public void setHorizontalZoom(double value) {
        profileCanvas.setMaxLimit(value);
    }

    /**
     * Same pattern as the other modes, but it flips the canvas's measuring flag instead of setting
     * a mode number.
     */
    public void setMeasuring(boolean yesNo) {
        if (yesNo){
            profileCanvas.setMeasuring(true);
            resetButtons();
            measureButton.setSelected(true);
        }
        else {
            profileCanvas.setMeasuring(false);
            resetButtons();
            measureButton.setSelected(false);
        }

    }

     /**
      * Converts a profile position (w, z) into real coordinates through the active ProfileEditor,
      * writes them to the label, and adds the point to the main window. For any other layer, or no
      * layer, the label becomes empty.
      */
     public final void showCoordinates(double x, double z, String textForCoord)
     {   String infoText = "";
         if (currentProfile instanceof ProfileEditor)
         {
             ProfileEditor modifiable = (ProfileEditor)currentProfile;
             Point3d realCoord = modifiable.pointAt(x, z);
             double maxZ = modifiable.intersectYAt(x);
             // The caller's text comes first, followed by an arrow. If realCoord is null only this
             // prefix is shown and no point is added.
             if (textForCoord != null)infoText = infoText + textForCoord + "   ->  ";
             if (realCoord !=null){
                 String xString = decimalFormat.format(realCoord.x);
                 String yString = decimalFormat.format(realCoord.y);
                 String zString = decimalFormat.format(z);
                 String wString = decimalFormat.format(x);
                 String zrString = decimalFormat.format(maxZ-z);
                 // The relative height maxZ - z is shown only when maxZ is at most 1e32 and not
                 // below z. For example, maxZ 120 and z 100 add "Z (r): 20.00".
                 if  (maxZ > 1.e32 || (maxZ-z < 0))
                     infoText = infoText+  "X: "+ xString+ " Y: "+ yString+ " Z: "+ zString+ " (W: "+ wString + ") ";
                 else infoText = infoText+  "X: "+ xString+ " Y: "+ yString+ " Z: "+ zString+ " (W: "+ wString+ " Z (r): "+  zrString+") ";
                 MainApp.mainWindow.addPoint(realCoord);}
         }
        coordLabel.setText(infoText);
    }

    /**
     * Drops the shown profile, so the next setActiveProfile shows its layer even if it is the same.
     */
    public void clearLines() {
        // Resetting the field to null is what defeats the same-reference check in
        // setActiveProfile.
        currentProfile = null;
        profileCanvas.setModel(null, false);
    }

    public void setPopupMenu(JPopupMenu popupMenu) {
        profileCanvas.setContextMenu(popupMenu);
    }

    /**
     * Switches the shown layer: it deactivates the old one, activates the new one, passes it to
     * the canvas, and enables the editing buttons only for a ProfileEditor. A null layer clears
     * the canvas and disables them.
     */
    public final void setActiveProfile(Layer layer, boolean zoomChanged)
    {
        // Passing the layer already shown returns at once, so zoomChanged is ignored and
        // MainApp.shownSection is not rewritten.
        if (currentProfile != null && currentProfile == layer)return;
        // Set before the null check, so passing null also clears MainApp.shownSection.
        MainApp.shownSection = layer;
        if (layer != null)
        {
            // The old layer is deactivated before the new one is activated; when the same layer
            // comes back after clearLines, it ends up active again.
            if (currentProfile != null)currentProfile.setActive(false);
            currentProfile = layer;
            currentProfile.setActive(true);
            profileCanvas.setModel(currentProfile, zoomChanged);

            if(currentProfile instanceof ProfileEditor)
            {   cutButton.setEnabled(true);
                editButton.setEnabled(true);
                addBoreButton.setEnabled(true);
                addCoordButton.setEnabled(true);
                drawButton.setEnabled(true);
            }
            else
            {   cutButton.setEnabled(false);
                editButton.setEnabled(false);
                addBoreButton.setEnabled(false);
                addCoordButton.setEnabled(false);
                drawButton.setEnabled(false);
            }
            // Logs the layer name and the local time, e.g. "... : 05-03-2021 14:07:09", to
            // standard output.
            System.out.println(layer.getName() +" -> "+MainApp.localize("Profil eingeschaltet um")+ ": " + timeFormat.format(new Date(System.currentTimeMillis())));
        }
        else
        {
            if (currentProfile != null)currentProfile.setActive(false);
            currentProfile = null;
            profileCanvas.setModel(currentProfile, zoomChanged);
            cutButton.setEnabled(false);
            editButton.setEnabled(false);
            addBoreButton.setEnabled(false);
            addCoordButton.setEnabled(false);
            drawButton.setEnabled(false);
        }
    }

    public final void setAxesVisible(boolean enabled)
    {
        profileCanvas.setAxesVisible(enabled);
    }

    public final void panTo(float xValue, float zValue)
    {
        profileCanvas.centerOn(xValue, zValue);
    }

    public final void setBackEnabled(boolean yesno)
    {
        backButton.setEnabled(yesno);
        if (secondBackButton!= null)secondBackButton.setEnabled(yesno);
    }

    /**
     * Goes back to the canvas's previous view; the back button is enabled or disabled through
     * setBackEnabled.
     */
    private void restoreView()
    {
        profileCanvas.undoView();
    }

    private void fitToView()
    {
        // The target area comes from the editor panel, not from the profile, so fitting works the
        // same whichever layer is shown.
        profileCanvas.applyView(editorPanel.getViewBounds());
    }

    /**
     * Toggles the zoom-in mode (mode 2) in the same way as toggleMove; the zoom happens later on
     * the canvas, not on this click.
     */
    private void zoomIn()
     {
         if (!zoomInButton.isSelected())
         {
             profileCanvas.setMode(2);
             resetButtons();  zoomInButton.setSelected(true);
         }
         else {
             profileCanvas.setMode(-1);
             resetButtons();
             zoomInButton.setSelected(false);
         }
     }

    /**
     * Unlike zoom in, zoom out acts at once and sets no mode and no button selection.
     */
    private void zoomOut() {
        profileCanvas.zoomOut();
    }

     /**
      * Public entry point for the same fit that the overview button and its key binding run.
      */
     public void zoomToFit() {
        profileCanvas.zoomToFit();
    }


}
