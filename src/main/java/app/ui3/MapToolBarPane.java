/*
 * Builds the 2D map panel: a row of icon buttons across the top, a PolygonEditor canvas in the
 * centre and a one-line coordinate status bar at the bottom. Button clicks and keyboard shortcuts
 * become calls on that canvas. Many tools are toggles: they set a numbered canvas mode, clear the
 * other tool buttons through resetToolbarSelection and then select their own button, so each
 * button's selected flag is the state its toggle reads on the next click. The editing buttons
 * start hidden and disabled until setControlsState shows them for the active layer. The canvas
 * reports cursor positions back through updateCoordinates and updateStatusText, which pass them on
 * to the registered DataSetListener objects and set the status text.
 */
package app.ui3;

import app.MainApp;
import app.dialog.ImageSaveDialog;
import app.dialog.Map3DDialog;
import app.listener.DataSetListener;
import app.math.Point3d;
import app.ui2.FileNameUtils;
import app.ui2.ImagePrinter;
import app.ui2.LicenseCheck;
import app.ui2.WorldInfo;
import contour.ElevationGrid;
import contour.TriangleMesh;
import image.ImageExporter;
import image.JarImageLoader;
import profile.ElevationRasterMap;
import profile.HeightGridLayer;
import profile.Layer;
import profile.ProfileEditor;
import profile.TinViewObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

/**
 * Serves as the ActionListener of every toolbar button and as the KeyListener of both itself and
 * the canvas, so clicks and shortcuts all reach the dispatch methods below.
 */
public final class MapToolBarPane extends JRootPane implements
    ActionListener, KeyListener {
  /**
   * The drawing surface that holds the current edit mode, the view and the layers; nearly every
   * action in this class ends in a call on it.
   */
  private final PolygonEditor mapCanvas;
  private final JToolBar toolBar;
  /**
   * The layer list given to the canvas by setSelectedItems and given again by refreshMap; the
   * Vector is stored by reference, not copied.
   */
  private Vector selectedItems;
  private final JLabel statusLabel;
  /**
   * Built from the default locale, then its separators are overridden, so coordinate text uses '.'
   * and ',' whatever the locale.
   */
  private DecimalFormatSymbols decimalSymbols;
  /**
   * Formats both status coordinates, rounding to two decimals: 1234567.891 becomes "1,234,567.89"
   * and 0.5 becomes ".50", because the pattern requires no integer digit.
   */
  private DecimalFormat coordinateFormat;
  /**
   * Starts at 1, is passed to each Map3DDialog and grows by one for every dialog closed with OK.
   */
  private int viewCount;
  private JButton printButton;
  private JButton colorButton;
  private JButton saveButton;
  private JButton defaultSettingsButton;
  private JButton fullViewButton;
  private JButton zoomOutButton;
  private JButton zoomInButton;
  private JButton moveViewButton;
  private JButton lastViewButton;
  private JButton fitProfileButton;
  private JButton split3DButton;
  private JButton infoButton;
  private JButton measureButton;
  private JButton insertPolygonButton;
  private JButton updateButton;
  private JButton drawPolygonButton;
  private JButton drawLineButton;
  private JButton editPolygonButton;
  private JButton cutPolygonButton;
  private JButton unionButton;
  private JButton cleanButton;
  private JButton deleteIslandsButton;
  private JButton deleteAllButton;
  private JButton freehandButton;
  private JButton placeholderButton;
  private JButton moveSelectedButton;
  private JButton rotateButton;
  /**
   * DataSetListener objects notified of every cursor update; entries are cast back to
   * DataSetListener when read.
   */
  private final Vector overlayListeners;
  private JButton crosshairButton;
  private final JButton syntheticLogButton;
  private final JButton profileSectionButton;

  /**
   * Read only by reapplySavedSelection, which does nothing while this is null.
   */
  private Vector savedSelection;

  private final String initialStatus;
  /**
   * Written by setCurrentObject.
   */
  private Layer currentObject;
  private JButton cutLineButton;
  /**
   * Receives profile section selections from setCurrentObject and selectSectionSegment.
   */
  private ViewSplitPane controller;

  /**
   * Builds the panel in a fixed order: toolbar buttons first, then the optional licensed controls,
   * then the canvas in the centre and the status bar at the bottom. The canvas must exist before
   * any button can fire, because every handler uses it.
   */
  public MapToolBarPane(final ViewSplitPane controller) {
    this.currentObject = null;
    this.savedSelection = null;
    this.overlayListeners = new Vector();
    this.viewCount = 1;
    this.cutLineButton = null;
    this.printButton = null;
    this.insertPolygonButton = null;
    this.crosshairButton = null;
    this.controller = null;
    this.drawPolygonButton = null;
    this.drawLineButton = null;
    this.deleteIslandsButton = null;
    this.freehandButton = null;
    this.cutPolygonButton = null;
    this.placeholderButton = null;
    this.unionButton = null;
    this.cleanButton = null;
    this.deleteAllButton = null;
    this.moveSelectedButton = null;
    this.rotateButton = null;
    this.controller = controller;
    // The canvas gets the same listener below, so shortcuts reach keyPressed whether the panel or
    // the canvas has focus.
    this.addKeyListener(this);
    setOpaque(true);
    final int f = UIManager.getFont("Menu.font").getSize();
    final int fontSize = f + 10;
    initialStatus = "X:  Y:";

    this.getContentPane().setLayout(new BorderLayout());

    // Makes Swing show tooltips in heavyweight windows, which can appear over heavyweight
    // components. The same setting is applied again after the toolbar is built.
    ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
    this.selectedItems = new Vector();
    // The canvas receives this pane so it can call back into it, for example to update the
    // coordinates.
    this.mapCanvas = new PolygonEditor(this);
    this.mapCanvas.addKeyListener(this);
    // -1 is the mode every toggle writes when its tool is switched off, so the canvas starts with
    // no tool active.
    this.mapCanvas.setMode(-1);

    this.decimalSymbols = new DecimalFormatSymbols();
    this.decimalSymbols.setDecimalSeparator('.');
    this.decimalSymbols.setGroupingSeparator(',');
    this.coordinateFormat = new DecimalFormat("###,###,###.00",
        this.decimalSymbols);

    this.toolBar = new JToolBar();
    this.toolBar.setOpaque(true);
    // The same MainApp.toolbarButtonSize that configureButton applies, so buttons set up by hand
    // and through configureButton match in size.
    final Dimension bSize = MainApp.toolbarButtonSize;
    // color

    final ImageIcon colorButtonIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/COLORSW.GIF", this));
    // Opens a colour chooser for the canvas background (chooseBackgroundColor).
    this.colorButton = new JButton(colorButtonIcon);
    this.configureButton(
        this.colorButton,
        MainApp
            .localize("Auswahl der Hintergrund-Farbe"),
        false);
    this.toolBar.add(this.colorButton);

    // save
    final ImageIcon saveButtonIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/SAVE.GIF", this));
    // Starts the raster/svg export in saveImage.
    this.saveButton = new JButton(saveButtonIcon);
    this.configureButton(this.saveButton,
        MainApp.localize("2D-View als Bild speichern"),
        false);

    this.toolBar.add(this.saveButton);

    // print
    final ImageIcon printButtonIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/DRUCK.gif", this));
    // Renders the view and sends it to ImagePrinter (showViewImage).
    this.printButton = new JButton(printButtonIcon);
    this.configureButton(this.printButton,
        MainApp.localize("Kartenfenster drucken"),
        false);
    this.toolBar.add(this.printButton);

    // full view
    final ImageIcon fullViewButtonIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/DEFAULT.GIF", this));
    // Recomputes the view through showFullExtent.
    this.fullViewButton = new JButton(fullViewButtonIcon);
    this.configureButton(this.fullViewButton,
        MainApp.localize("Gesamtansicht"),
        false);

    this.toolBar.add(this.fullViewButton);

    // zoom in
    final ImageIcon zoomButtonIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/ZOOM.GIF", this));
    // Toggles canvas mode 2 through toggleZoomIn.
    this.zoomInButton = new JButton(zoomButtonIcon);
    this.configureButton(this.zoomInButton,
        MainApp.localize("Ansicht vergroessern"),
        false);
    this.toolBar.add(this.zoomInButton);

    // zoom out
    final ImageIcon zoomOutButtonIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/ZOOMM.GIF", this));
    // Calls zoomOut, which resets the shared bounds before asking the canvas to zoom out.
    this.zoomOutButton = new JButton(zoomOutButtonIcon);
    this.configureButton(this.zoomOutButton,
        MainApp.localize("Ansicht verkleinern"),
        false);

    this.toolBar.add(this.zoomOutButton);

    // move (configured but not placed on the toolbar)
    final ImageIcon moveButtonIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath, "images/MOVE.GIF",
            this));
    // Kept as a field because toggleMoveView reads and writes its selected flag, and the
    // moveButton shortcut in keyPressed still reaches that method.
    this.moveViewButton = new JButton(moveButtonIcon);
    this.configureButton(this.moveViewButton,
        MainApp.localize("Verschieben"),
        false);

    // back
    final ImageIcon lastViewButtonIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/ZO_BACK.GIF", this));
    // Starts disabled. Only setLastViewEnabled changes that, so the owning view decides when an
    // earlier view exists to go back to.
    this.lastViewButton = new JButton(lastViewButtonIcon);
    this.lastViewButton.setSelected(false);
    this.lastViewButton.setPreferredSize(bSize);
    this.lastViewButton.setMaximumSize(bSize);
    this.lastViewButton.setSize(bSize);
    this.lastViewButton.setToolTipText(MainApp
        .localize("Letze Sicht wiederherstellen"));
    this.lastViewButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.lastViewButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.lastViewButton.addActionListener(this);

    this.toolBar.add(this.lastViewButton);
    this.lastViewButton.setEnabled(false);

    // fit to profile
    final ImageIcon profileZoomButtonIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/ZOOMPR.GIF", this));
    // Enabled from the start, but fitToSection does nothing until MainApp.shownSection is set.
    this.fitProfileButton = new JButton(profileZoomButtonIcon);
    this.fitProfileButton.setSelected(false);
    this.fitProfileButton.setPreferredSize(bSize);
    this.fitProfileButton.setMaximumSize(bSize);
    this.fitProfileButton.setSize(bSize);
    this.fitProfileButton.setToolTipText(MainApp
        .localize("Ausschnitt an Profilschnitt anpassen"));
    this.fitProfileButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.fitProfileButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.fitProfileButton.addActionListener(this);

    this.toolBar.add(this.fitProfileButton);
    this.fitProfileButton.setEnabled(true);

    // map to 3dview
    final ImageIcon map3DButtonIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath, "images/TO3D.GIF",
            this));
    // Opens Map3DDialog and, on OK, adds the rendered map as a new layer (create3DView).
    this.split3DButton = new JButton(map3DButtonIcon);
    this.split3DButton.setSelected(false);
    this.split3DButton.setPreferredSize(bSize);
    this.split3DButton.setMaximumSize(bSize);
    this.split3DButton.setSize(bSize);
    this.split3DButton.setToolTipText(MainApp
        .localize("Kartenbild in 3D-View zeigen"));
    this.split3DButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.split3DButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.split3DButton.addActionListener(this);

    this.toolBar.add(this.split3DButton);

    // info
    final ImageIcon infoButtonIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath, "images/INFO.GIF",
            this));
    // Its selected flag is flipped by toggleInfo through setInfoMode, which sets canvas mode 3.
    this.infoButton = new JButton(infoButtonIcon);
    this.configureButton(this.infoButton,
        MainApp.localize("Info"),
        false);
    this.toolBar.add(this.infoButton);

    // measure
    final ImageIcon measureButtonIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/MEASURE.gif", this));
    // Measuring uses a separate canvas flag rather than a mode, so this button is not among those
    // cleared by resetToolbarSelection.
    this.measureButton = new JButton(measureButtonIcon);
    this.measureButton.setToolTipText(MainApp.localize("Laengenmessung"));
    this.measureButton.setSelected(false);
    this.measureButton.setPreferredSize(bSize);
    this.measureButton.setMaximumSize(bSize);
    this.measureButton.setSize(bSize);
    this.measureButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.measureButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.measureButton.addActionListener(this);

    this.toolBar.add(this.measureButton);
    this.measureButton.setSelected(false);

    // insert polygon from shape file (configured but not placed on the toolbar)
    final ImageIcon selQuabebexButtonIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/INSERTPO.GIF", this));
    // Wired to reapplySavedSelection, which hands savedSelection back to the canvas.
    this.insertPolygonButton = new JButton(selQuabebexButtonIcon);
    this.insertPolygonButton.setToolTipText(MainApp
        .localize("Polygon aus SHP-Datei einfuegen"));
    this.insertPolygonButton.setSelected(false);
    this.insertPolygonButton.setPreferredSize(bSize);
    this.insertPolygonButton.setMaximumSize(bSize);
    this.insertPolygonButton.setSize(bSize);
    this.insertPolygonButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.insertPolygonButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.insertPolygonButton.addActionListener(this);

    // synthetic log
    final ImageIcon logButtonIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/SYNLOG.GIF", this));
    // Toggles canvas mode 7.
    this.syntheticLogButton = new JButton(logButtonIcon);
    this.syntheticLogButton.setToolTipText(MainApp
        .localize("Synthetisches Bohrprofil erstellen"));
    this.syntheticLogButton.setSelected(false);
    this.syntheticLogButton.setPreferredSize(bSize);
    this.syntheticLogButton.setMaximumSize(bSize);
    this.syntheticLogButton.setSize(bSize);
    this.syntheticLogButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.syntheticLogButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.syntheticLogButton.addActionListener(this);

    this.toolBar.add(this.syntheticLogButton);
    // profile section
    final ImageIcon csButtonIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath, "images/CS.GIF",
            this));
    // Toggles canvas mode 9.
    this.profileSectionButton = new JButton(csButtonIcon);
    this.profileSectionButton.setToolTipText(MainApp
        .localize("Profilschnitt erstellen"));
    this.profileSectionButton.setSelected(false);
    this.profileSectionButton.setPreferredSize(bSize);
    this.profileSectionButton.setMaximumSize(bSize);
    this.profileSectionButton.setSize(bSize);
    this.profileSectionButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.profileSectionButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.profileSectionButton.addActionListener(this);

    this.toolBar.add(this.profileSectionButton);
    // crosshair
    final ImageIcon crosshairButtonIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/CROSS_ONOFF.GIF", this));
    // Switches the crosshair on the canvas; no button state is kept for it.
    this.crosshairButton = new JButton(crosshairButtonIcon);
    this.crosshairButton.setToolTipText(MainApp
        .localize("Umschalten des Fadenkreuzes"));
    this.crosshairButton.setSelected(false);
    this.crosshairButton.setPreferredSize(bSize);
    this.crosshairButton.setMaximumSize(bSize);
    this.crosshairButton.setSize(bSize);
    this.crosshairButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.crosshairButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.crosshairButton.addActionListener(this);

    this.toolBar.add(this.crosshairButton);

    // update
    final ImageIcon updateButtonIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/UPDATE.GIF", this));
    // Created and wired in every edition, but placed on the toolbar only when
    // MainApp.isReaderEdition is false.
    this.updateButton = new JButton(updateButtonIcon);
    this.updateButton.setPreferredSize(bSize);
    this.updateButton.setMaximumSize(bSize);
    this.updateButton.setSize(bSize);
    this.updateButton.setEnabled(true);
    this.updateButton.setToolTipText(MainApp.localize("Aktualisieren"));
    this.updateButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.updateButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.updateButton.addActionListener(this);
    if (!MainApp.isReaderEdition) {
      this.toolBar.add(this.updateButton);
    }
    // preferences
    final ImageIcon undockButtonIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/undock.gif", this));
    // Opens the main window's preferences through showSettingsDialog.
    this.defaultSettingsButton = new JButton(undockButtonIcon);
    this.defaultSettingsButton.setPreferredSize(bSize);
    this.defaultSettingsButton.setMaximumSize(bSize);
    this.defaultSettingsButton.setSize(bSize);
    this.defaultSettingsButton.setEnabled(true);
    this.defaultSettingsButton.setToolTipText(MainApp
        .localize("Voreinstellung"));
    this.defaultSettingsButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.defaultSettingsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.defaultSettingsButton.addActionListener(this);

    this.toolBar.add(this.defaultSettingsButton);

    // Separates the view and tool buttons above from the geometry-editing buttons that follow.
    this.toolBar.addSeparator();
    // polygon draw button
    final ImageIcon pButtonImage = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/POLYGON.GIF", this));
    // Like every editing button after it, this starts disabled and invisible; setControlsState
    // decides per layer whether it is shown.
    this.drawPolygonButton = new JButton(pButtonImage);
    this.drawPolygonButton.setSelected(false);
    this.drawPolygonButton.setPreferredSize(bSize);
    this.drawPolygonButton.setMaximumSize(bSize);
    this.drawPolygonButton.setSize(bSize);
    this.drawPolygonButton.setToolTipText(MainApp.localize("Polygon malen"));
    this.drawPolygonButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.drawPolygonButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.drawPolygonButton.addActionListener(this);
    this.drawPolygonButton.setEnabled(false);
    this.drawPolygonButton.setVisible(false);
    this.toolBar.add(this.drawPolygonButton);

    // line draw button
    final ImageIcon drawImage = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath, "images/DRAW.GIF",
            this));
    // Line drawing shares mode 4 with polygon drawing; only the canvas line-mode flag differs.
    this.drawLineButton = new JButton(drawImage);
    this.drawLineButton.setSelected(false);
    this.drawLineButton.setPreferredSize(bSize);
    this.drawLineButton.setMaximumSize(bSize);
    this.drawLineButton.setSize(bSize);
    this.drawLineButton.setEnabled(false);
    this.drawLineButton.setVisible(false);
    this.drawLineButton.setToolTipText(MainApp.localize("Linie malen"));
    this.drawLineButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.drawLineButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.drawLineButton.addActionListener(this);
    this.toolBar.add(this.drawLineButton);

    final ImageIcon editImage = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/EDIT.GIF", this));
    // Toggles canvas mode 5.
    this.editPolygonButton = new JButton(editImage);
    this.editPolygonButton.setSelected(false);
    this.editPolygonButton.setPreferredSize(bSize);
    this.editPolygonButton.setMaximumSize(bSize);
    this.editPolygonButton.setSize(bSize);
    this.editPolygonButton.setToolTipText(MainApp
        .localize("Polygon editieren"));
    this.editPolygonButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.editPolygonButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.editPolygonButton.setEnabled(false);
    this.editPolygonButton.setVisible(false);

    this.editPolygonButton.addActionListener(this);
    this.toolBar.add(this.editPolygonButton);

    // cut Polygon with line
    final ImageIcon cutImage = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath, "images/CUT.GIF",
            this));
    // Toggles mode 6, but only after the canvas agrees to start a split.
    this.cutPolygonButton = new JButton(cutImage);
    this.cutPolygonButton.setSelected(false);
    this.cutPolygonButton.setPreferredSize(bSize);
    this.cutPolygonButton.setMaximumSize(bSize);
    this.cutPolygonButton.setSize(bSize);
    this.cutPolygonButton
        .setToolTipText(MainApp.localize("Polygon teilen"));
    this.cutPolygonButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.cutPolygonButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.cutPolygonButton.setEnabled(false);
    this.cutPolygonButton.setVisible(false);

    this.cutPolygonButton.addActionListener(this);
    this.toolBar.add(this.cutPolygonButton);

    // cut Line with line (configured but not placed on the toolbar)
    this.cutLineButton = new JButton(cutImage);
    this.cutLineButton.setSelected(false);
    this.cutLineButton.setPreferredSize(bSize);
    this.cutLineButton.setMaximumSize(bSize);
    this.cutLineButton.setSize(bSize);
    this.cutLineButton.setToolTipText(MainApp.localize("Linie teilen"));
    this.cutLineButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.cutLineButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.cutLineButton.setEnabled(false);
    this.cutLineButton.setVisible(false);

    this.cutLineButton.addActionListener(this);

    final ImageIcon cleanImage = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/CLEAN.GIF", this));
    // Asks for confirmation before merging the canvas polygons.
    this.unionButton = new JButton(cleanImage);
    this.unionButton.setSelected(false);
    this.unionButton.setPreferredSize(bSize);
    this.unionButton.setMaximumSize(bSize);
    this.unionButton.setSize(bSize);
    this.unionButton.setToolTipText(MainApp
        .localize("Polygone vereinigen"));
    this.unionButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.unionButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.unionButton.setEnabled(false);
    this.unionButton.setVisible(false);

    this.unionButton.addActionListener(this);
    this.toolBar.add(this.unionButton);

    // delete islands
    final ImageIcon deleteImage = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/PUNION.GIF", this));
    // Asks for confirmation before removing islands.
    this.deleteIslandsButton = new JButton(deleteImage);
    this.deleteIslandsButton.setSelected(false);
    this.deleteIslandsButton.setPreferredSize(bSize);
    this.deleteIslandsButton.setMaximumSize(bSize);
    this.deleteIslandsButton.setSize(bSize);
    this.deleteIslandsButton.setToolTipText(MainApp
        .localize("Inseln loeschen"));
    this.deleteIslandsButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.deleteIslandsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.deleteIslandsButton.setEnabled(false);
    this.deleteIslandsButton.setVisible(false);

    this.deleteIslandsButton.addActionListener(this);
    this.toolBar.add(this.deleteIslandsButton);

    // clean
    final ImageIcon cleanMdImage = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/CLEANMD.GIF", this));
    // Asks for confirmation before cleaning the canvas polygons.
    this.cleanButton = new JButton(cleanMdImage);
    this.cleanButton.setSelected(false);
    this.cleanButton.setPreferredSize(bSize);
    this.cleanButton.setMaximumSize(bSize);
    this.cleanButton.setSize(bSize);
    this.cleanButton.setToolTipText(MainApp
        .localize("Polygone bereinigen"));
    this.cleanButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.cleanButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.cleanButton.setEnabled(false);
    this.cleanButton.setVisible(false);

    this.cleanButton.addActionListener(this);
    this.toolBar.add(this.cleanButton);

    // delete all
    final ImageIcon deleteAllIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/OFF.GIF", this));
    // Asks for confirmation before clearing every polygon and line on the canvas.
    this.deleteAllButton = new JButton(deleteAllIcon);
    this.deleteAllButton.setSelected(false);
    this.deleteAllButton.setPreferredSize(bSize);
    this.deleteAllButton.setMaximumSize(bSize);
    this.deleteAllButton.setSize(bSize);
    this.deleteAllButton.setToolTipText(MainApp
        .localize("Alle Polygone/Linien loeschen"));
    this.deleteAllButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.deleteAllButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.deleteAllButton.setEnabled(false);
    this.deleteAllButton.setVisible(false);
    this.deleteAllButton.addActionListener(this);
    this.toolBar.add(this.deleteAllButton);

    final ImageIcon moveSelIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/TRANSLATE.gif", this));
    // Toggles mode 11 if the canvas agrees to start a move.
    this.moveSelectedButton = new JButton(moveSelIcon);
    this.moveSelectedButton.setSelected(false);
    this.moveSelectedButton.setPreferredSize(bSize);
    this.moveSelectedButton.setMaximumSize(bSize);
    this.moveSelectedButton.setSize(bSize);
    this.moveSelectedButton.setToolTipText(MainApp
        .localize("Verschieben selektierter Objekte"));
    this.moveSelectedButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.moveSelectedButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.moveSelectedButton.setEnabled(false);
    this.moveSelectedButton.setVisible(false);
    this.moveSelectedButton.addActionListener(this);
    this.toolBar.add(this.moveSelectedButton);

    final ImageIcon rotIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/ROTATE.gif", this));
    // Toggles mode 12 if the canvas agrees to start a rotation.
    this.rotateButton = new JButton(rotIcon);
    this.rotateButton.setSelected(false);
    this.rotateButton.setPreferredSize(bSize);
    this.rotateButton.setMaximumSize(bSize);
    this.rotateButton.setSize(bSize);
    this.rotateButton.setToolTipText(MainApp
        .localize("Rotieren. Nutze das Mausrad oder Pfeiltasten."));
    this.rotateButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.rotateButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.rotateButton.setEnabled(false);
    this.rotateButton.setVisible(false);
    this.rotateButton.addActionListener(this);
    this.toolBar.add(this.rotateButton);

    final ImageIcon freehandIcon = new ImageIcon(
        JarImageLoader.loadJarImage(MainApp.classPath,
            "images/FREEHAND.gif", this));
    // Switches the canvas auto-simplify flag without changing the mode, so it works alongside
    // whichever drawing tool is active.
    this.freehandButton = new JButton(freehandIcon);
    this.freehandButton.setSelected(false);
    this.freehandButton.setPreferredSize(bSize);
    this.freehandButton.setMaximumSize(bSize);
    this.freehandButton.setSize(bSize);
    this.freehandButton.setToolTipText(MainApp
        .localize("Freihand zeichnen"));
    this.freehandButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.freehandButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.freehandButton.setEnabled(false);
    this.freehandButton.setVisible(false);
    this.freehandButton.addActionListener(this);
    this.toolBar.add(this.freehandButton);

    // The toolbar stays fixed in the panel and cannot be dragged out into its own window.
    this.toolBar.setFloatable(false);
    this.toolBar.setMinimumSize(new Dimension(9, 9));
    ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
    this.toolBar.setOrientation(SwingConstants.HORIZONTAL);
    // "North" is the BorderLayout.NORTH constraint string.
    this.getContentPane().add(this.toolBar, "North");

    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    // The toolbar extension and the texture checkbox exist only with a license. The checkbox is
    // created and wired either way, but it is placed only when MainApp.isTnoEdition is false.
    if (LicenseCheck.isLicensed()) {
      // Added after all the buttons, so the attribute combo and the texture checkbox come last on
      // the toolbar.
      this.toolBar.add(MainApp.mainWindow.createAttributeCombo());
      final JCheckBox checkBox = new JCheckBox(
          MainApp.localize("Texturen"), false);
      final ActionListener l = MainApp.mainWindow.createTexturesListener();
      checkBox.addActionListener(l);
      if (!MainApp.isTnoEdition) {
        this.toolBar.add(checkBox);
      }
    }
    // The canvas takes the centre of the BorderLayout, so it gets all the space left by the
    // toolbar and the status bar.
    this.getContentPane().add(this.mapCanvas, "Center");

    // The status bar gets its own root pane, and the label fills its centre.
    final JRootPane statusBar = new JRootPane();
    this.statusLabel = new JLabel();
    // Sized from MainApp.fontSize: with a size of 12, the label asks for 96 by 14 pixels.
    this.statusLabel.setPreferredSize(new Dimension(8 * MainApp.fontSize,
        MainApp.fontSize + 2));
    this.statusLabel.setVerticalAlignment(SwingConstants.BOTTOM);
    this.statusLabel.setFont(new Font("Dialog", Font.PLAIN, MainApp.fontSize));
    // Shows the coordinate prefixes with no numbers until the first cursor update.
    this.statusLabel.setText(this.initialStatus);
    statusBar.getContentPane().add(this.statusLabel, "Center");

    this.getContentPane().add(statusBar, "South");

  }

  /**
   * At most one branch runs per event. A source that matches no button field is ignored.
   */
  @Override
  public void actionPerformed(final ActionEvent e) {
    // Buttons are told apart by identity.
    if (e.getSource() == this.colorButton) {
      this.chooseBackgroundColor();
    } else if (e.getSource() == this.saveButton) {
      this.saveImage();
    } else if (e.getSource() == this.printButton) {
      this.showViewImage();
    } else if (e.getSource() == this.fullViewButton) {
      this.showFullExtent();
    } else if (e.getSource() == this.fitProfileButton) {
      this.fitToSection();
    } else if (e.getSource() == this.zoomInButton) {
      this.toggleZoomIn();
    } else if (e.getSource() == this.zoomOutButton) {
      this.zoomOut();
    } else if (e.getSource() == this.lastViewButton) {
      this.restoreLastView();
    } else if (e.getSource() == this.moveViewButton) {
      this.toggleMoveView();
    } else if (e.getSource() == this.split3DButton) {
      this.create3DView();
    } else if (e.getSource() == this.infoButton) {
      this.toggleInfo();
    } else if (e.getSource() == this.measureButton) {
      this.toggleMeasure();
    } else if (e.getSource() == this.insertPolygonButton) {
      this.reapplySavedSelection();
    } else if (e.getSource() == this.syntheticLogButton) {
      this.toggleSynthLog();
    } else if (e.getSource() == this.profileSectionButton) {
      this.toggleProfileSection();
    } else if (e.getSource() == this.crosshairButton) {
      this.toggleCrosshair();
    } else if (e.getSource() == this.updateButton) {
      this.updateView();
    } else if (e.getSource() == this.defaultSettingsButton) {
      this.showSettingsDialog();
    } else if (e.getSource() == this.drawPolygonButton) {
      this.togglePolygonDraw();
    } else if (e.getSource() == this.drawLineButton) {
      this.toggleLineDraw();
    } else if (e.getSource() == this.editPolygonButton) {
      this.toggleEditPolygon();
    } else if (e.getSource() == this.cutPolygonButton) {
      this.toggleCut();
    } else if (e.getSource() == this.cutLineButton) {
      this.toggleCutLine();
    } else if (e.getSource() == this.unionButton) {
      this.unionPolygons();
    } else if (e.getSource() == this.deleteIslandsButton) {
      this.confirmDeleteIslands();
    } else if (e.getSource() == this.cleanButton) {
      this.cleanPolygons();
    } else if (e.getSource() == this.deleteAllButton) {
      this.clearAllPolygons();
    } else if (e.getSource() == this.freehandButton) {
      this.toggleFreehand();
    } else if (e.getSource() == this.placeholderButton) {
      this.doNothing();
    } else if (e.getSource() == this.moveSelectedButton) {
      this.toggleMove();
    } else if (e.getSource() == this.rotateButton) {
      this.toggleRotate();
    }
  }

  /**
   * Appends without checking for duplicates, so a listener added twice is notified twice on every
   * cursor update.
   */
  public void addOverlayListener(DataSetListener listener) {
    this.overlayListeners.add(listener);
  }

  /**
   * The four destructive polygon actions (union, clean, delete islands, clear all) all ask first
   * and call the canvas only on Yes.
   */
  private void unionPolygons() {
    // Only Yes continues; No or closing the dialog aborts.
    final int n = JOptionPane.showConfirmDialog(MainApp.mainWindow, String
        .valueOf(MainApp.localize("Polygone vereinigen - fortsetzen"))
        + " ? ", MainApp.localize("Polygone vereinigen"), JOptionPane.YES_NO_OPTION);
    if (n != JOptionPane.YES_OPTION) {
      return;
    }
    // The canvas merges its polygons; the toolbar state is left as it is.
    this.mapCanvas.unionPolygons();
  }

  /**
   * Same confirm pattern as unionPolygons; on Yes the canvas cleans its polygons.
   */
  private void cleanPolygons() {
    final int n = JOptionPane
        .showConfirmDialog(MainApp.mainWindow, String.valueOf(MainApp
            .localize("Polygone bereinigen - fortsetzen"))
            + " ? ", MainApp.localize("Polygone bereinigen"), JOptionPane.YES_NO_OPTION);
    if (n != JOptionPane.YES_OPTION) {
      return;
    }
    this.mapCanvas.cleanPolygons();
  }

  /**
   * The selected flag of cutPolygonButton is the toggle state. Entering the tool depends on
   * startSplit: if it returns false, nothing changes, the mode and every button stay as they were,
   * and the next click tries again.
   */
  private void toggleCut() {
    if (!this.cutPolygonButton.isSelected()) {
      final boolean OK = this.mapCanvas.startSplit();
      if (OK) {
        this.mapCanvas.setMode(6);
        // The reset must come before selecting this button, or it would clear this button's
        // selection as well.
        this.resetToolbarSelection();
        this.cutPolygonButton.setSelected(true);
      }
    } else {
      this.mapCanvas.setMode(-1);
      this.resetToolbarSelection();
      this.cutPolygonButton.setSelected(false);
    }
  }

  /**
   * Same mode 6 as toggleCut, but entered without asking the canvas to start a split first.
   */
  private void toggleCutLine() {
    if (!this.cutLineButton.isSelected()) {
      this.mapCanvas.setMode(6);
      this.resetToolbarSelection();
      this.cutLineButton.setSelected(true);
    } else {
      this.mapCanvas.setMode(-1);
      this.resetToolbarSelection();
      this.cutLineButton.setSelected(false);
    }
  }

  /**
   * Sets the shared MainApp.viewBounds to an inverted box, each minimum 1.0E33 above each maximum
   * of -1.0E33, before the canvas recomputes the view in zoomToFit.
   */
  private void showFullExtent() {
    MainApp.viewBounds.minX = 1.0E33D;
    MainApp.viewBounds.minY = 1.0E33D;
    MainApp.viewBounds.maxX = (-1.0E33D);
    MainApp.viewBounds.maxY = (-1.0E33D);
    this.mapCanvas.zoomToFit();
  }

  /**
   * Same confirm pattern; on Yes the canvas drops all polygons and lines.
   */
  private void clearAllPolygons() {
    final int n = JOptionPane
        .showConfirmDialog(MainApp.mainWindow, String.valueOf(MainApp
            .localize("Alle Polygone/Linien loeschen - fortsetzen"))
            + " ? ", MainApp.localize("Polygone/Linien loeschen"), JOptionPane.YES_NO_OPTION);
    if (n != JOptionPane.YES_OPTION) {
      return;
    }
    this.mapCanvas.clearAll();
  }

  /**
   * Changes only the auto-simplify flag and the button highlight, not the canvas mode;
   * resetToolbarSelection does not clear this button.
   */
  private void toggleFreehand() {
    if (!this.freehandButton.isSelected()) {
      this.mapCanvas.setAutoSimplify(true);
      this.freehandButton.setSelected(true);
    } else {
      this.mapCanvas.setAutoSimplify(false);
      this.freehandButton.setSelected(false);
    }
  }

  private void doNothing() {
    // do nothing
  }

  /**
   * Freehand is switched off before the check. Because of the short-circuit, startRotate is called
   * only when the button is not yet selected. If it returns false, the else branch runs and the
   * canvas goes to mode -1 with the button deselected, the same as switching rotation off.
   */
  private void toggleRotate() {
    this.mapCanvas.setAutoSimplify(false);
    this.freehandButton.setSelected(false);
    if (!this.rotateButton.isSelected() && this.mapCanvas.startRotate()) {
      this.mapCanvas.setMode(12);
      this.resetToolbarSelection();
      this.rotateButton.setSelected(true);
    } else {
      this.mapCanvas.setMode(-1);
      this.resetToolbarSelection();
      this.rotateButton.setSelected(false);
    }
  }

  /**
   * Same pattern as toggleRotate, with startMove and mode 11; a refused move ends in mode -1 with
   * the button cleared.
   */
  private void toggleMove() {
    this.mapCanvas.setAutoSimplify(false);
    this.freehandButton.setSelected(false);
    if (!this.moveSelectedButton.isSelected() && this.mapCanvas.startMove()) {
      this.mapCanvas.setMode(11);
      this.resetToolbarSelection();
      this.moveSelectedButton.setSelected(true);
    } else {
      this.mapCanvas.setMode(-1);
      this.resetToolbarSelection();
      this.moveSelectedButton.setSelected(false);
    }

  }

  /**
   * Freehand and auto-simplify are switched off after either branch, so leaving or entering edit
   * mode always ends freehand drawing.
   */
  private void toggleEditPolygon() {
    if (!this.editPolygonButton.isSelected()) {
      this.mapCanvas.setMode(5);
      this.resetToolbarSelection();
      this.editPolygonButton.setSelected(true);
    } else {
      this.mapCanvas.setMode(-1);
      this.resetToolbarSelection();
      this.editPolygonButton.setSelected(false);
    }
    this.freehandButton.setSelected(false);
    this.mapCanvas.setAutoSimplify(false);
  }

  /**
   * Lets other code reach the canvas directly, for example for its background colour in
   * create3DView.
   */
  public final PolygonEditor getMapCanvas() {
    return this.mapCanvas;
  }

  private void toggleCrosshair() {
    this.mapCanvas.toggleCrosshair();
  }

  /**
   * Mode 7 on, -1 off; the button selection is the state read on the next call.
   */
  private void toggleSynthLog() {
    if (!this.syntheticLogButton.isSelected()) {
      this.mapCanvas.setMode(7);
      this.resetToolbarSelection();
      this.syntheticLogButton.setSelected(true);
    } else {
      this.mapCanvas.setMode(-1);
      this.resetToolbarSelection();
      this.syntheticLogButton.setSelected(false);
    }
  }

  /**
   * Mode 9 on, -1 off, in the same reset-then-select order as the other toggles.
   */
  private void toggleProfileSection() {
    if (!this.profileSectionButton.isSelected()) {
      this.mapCanvas.setMode(9);
      this.resetToolbarSelection();
      this.profileSectionButton.setSelected(true);
    } else {
      this.mapCanvas.setMode(-1);
      this.resetToolbarSelection();
      this.profileSectionButton.setSelected(false);
    }
  }

  /**
   * Renders through exportImage. saveImage passes the column count as width.
   */
  public final BufferedImage renderImage(final int width,
      final boolean transparent, final boolean suppressHiddenLayers, final SvgGraphics svg) {
    return this.mapCanvas.exportImage(width, transparent, suppressHiddenLayers, svg);
  }

  /**
   * Passes through the canvas's current view rectangle.
   */
  public Rectangle2D.Double getViewBounds() {
    return this.mapCanvas.getViewBounds();
  }

  /**
   * Same arguments as renderImage but goes through exportScreenImage. saveImage and create3DView
   * choose it when the dialog's map boundary option is on.
   */
  public final BufferedImage renderImageAlt(final int width,
      final boolean transparent, final boolean suppressHiddenLayers, final SvgGraphics svg) {
    return this.mapCanvas.exportScreenImage(width, transparent, suppressHiddenLayers, svg);
  }

  /**
   * JColorChooser.showDialog returns null on cancel, so the background changes only when a colour
   * is chosen. The chooser starts from the canvas's current background.
   */
  private void chooseBackgroundColor() {
    final Color c = JColorChooser.showDialog(
        MainApp.mainWindow,
        MainApp.localize("Auswahl der Hintergrundfarbe"),
        this.mapCanvas.getBackground());
    if (c != null) {
      this.mapCanvas.setBackgroundColor(c);
    }

  }

  /**
   * Runs the export dialog, builds a georeference from the chosen scale, then writes either an svg
   * file or a raster image with a world file. Several checks return early, before anything is
   * written.
   */
  private void saveImage() {
    final ImageSaveDialog pd = new ImageSaveDialog(MainApp.mainWindow,
        MainApp.localize("Bild speichern"));
    pd.openDialog();
    // A null result or anything other than "OK" ends the method without writing a file.
    if (pd.getResult() != null) {
      if (pd.getResult() == "OK") {
        final float scale = pd.getScale();
        WorldInfo w = new WorldInfo();
        // Only a scale above 0 and below 1.0E32 yields a sized georeference. Any other scale
        // leaves w as a default WorldInfo, and the raster branch below is then skipped.
        if (scale < 1.0E32F && scale > 0.0F) {
          if (!pd.useMapBoundary()) {
            // Without the map boundary the scale sets the cell size of the current view; with it,
            // the scale goes to viewForPixelSize.
            w = this.mapCanvas.viewForCellSize(scale);
          } else {
            w = this.mapCanvas.viewForPixelSize(scale);
          }
        }
        String fileName;
        // A null path means no target file was chosen, so the export stops here.
        if ((fileName = pd.getFilePath()) == null) {
          return;
        }
        // The svg output is rendered into an SvgGraphics named after the file's base name, without
        // its extension, and then saved. A map boundary cannot be combined with svg, so that
        // choice aborts before anything is written.
        if (fileName.endsWith(".svg")) {
          if (pd.useMapBoundary()) {
            JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp
                .localize("Kartenbegrenzung wird bei svg-Datei nicht unterstuetzt"),
                MainApp.localize("Datei wird nicht gespeichert"), JOptionPane.WARNING_MESSAGE);
            return;
          }
          final String name = FileNameUtils.getBaseName(
              FileNameUtils.stripExtension(fileName));
          final SvgGraphics im = new SvgGraphics(name);
          // Hidden layers are suppressed and no transparency is used; the width is the column
          // count of w, whether it was sized from the scale or left as default.
          this.renderImage(w.getColumns(), false, true, im);
          im.save(fileName);
        } else if (scale < 1.0E32F && scale > 0.0F) {
          // check for too large image size
          if ((long) w.getColumns() * w.getRows() > 50000000L) {
            JOptionPane.showMessageDialog(MainApp.mainWindow,
                MainApp
                    .localize("Bild wird zu gross - Masstab anpassen"),
                String.valueOf(MainApp
                    .localize("Bildgroesse"))
                    + " : "
                    + Integer.toString(w.getColumns()) + " * "
                    + Integer.toString(w.getRows())
                    + " Pixel", JOptionPane.WARNING_MESSAGE);
            return;
          }
          // The other bound: a side under 10 pixels is refused, so 9 by 500 is rejected while 10
          // by 10 passes.
          if (w.getColumns() < 10 || w.getRows() < 10) {
            JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp
                .localize("Bild wird zu klein "),
                String.valueOf(MainApp
                    .localize("Bildbreite"))
                    + " "
                    + Long.toString(w.getColumns()) + " "
                    + "Hoehe" + " "
                    + Long.toString(w.getRows()), JOptionPane.WARNING_MESSAGE);
            return;
          }
          BufferedImage i;
          // The renderer matches the earlier georeference choice: exportImage for the cell-size
          // view, exportScreenImage for the map boundary view.
          if (!pd.useMapBoundary()) {
            i = this
                .renderImage(w.getColumns(), false, true, null);
          } else {
            i = this.renderImageAlt(w.getColumns(), false, true,
                null);
          }
          // Reads the path from the dialog again and writes the image together with its world file
          // from w.
          if (pd.getFilePath() != null) {
            ImageExporter.saveImageWithWorldFile(i, w, pd
                .getFilePath());
          }
        }
      }
    }
  }

  /**
   * Asks for a name, a surface and settings, renders the current map into an image, and adds it as
   * a new ElevationRasterMap layer tied to the chosen surface, if one is found.
   */
  private void create3DView() {
    final Map3DDialog mapDialog = new Map3DDialog(MainApp.mainWindow,
        "Map 3D", this.viewCount);
    mapDialog.showDialog();
    // Anything other than OK leaves viewCount and the layer list unchanged.
    if (mapDialog.getResult() == "OK") {
      final String g = "";
      // The counter goes up as soon as OK is given, even if rendering later returns null.
      ++this.viewCount;
      ElevationGrid grid = null;
      TriangleMesh tin = null;
      final String name = mapDialog.getMapName();
      final String surfaceName = mapDialog.getSurfaceName();
      final Vector objects = MainApp.getLayers();
      // Looks for the first layer whose name equals the chosen surface name, ignoring case. Both
      // break statements leave the loop at the first match, so at most one of grid and tin is set.
      // If no name matches, the layer is created with neither source.
      for (int i = 0; i < objects.size(); ++i) {
        if (objects.get(i) instanceof HeightGridLayer) {
          final HeightGridLayer rm = (HeightGridLayer) objects.get(i);
          if (surfaceName.compareToIgnoreCase(rm.getName()) == 0) {
            grid = rm.getGrid();
            break;
          }
        }
        if (objects.get(i) instanceof TinViewObject) {
          final TinViewObject view = (TinViewObject) objects.get(i);
          if (surfaceName.compareToIgnoreCase(view.getName()) == 0) {
            tin = view.getTin();
            break;
          }
        }
      }
      final int maxRaster = 8192;
      final int maxSize = 4094;
      WorldInfo p = null;
      if (mapDialog.useMapBoundary()) {
        // The map boundary option again chooses between the two canvas sizing methods, each asked
        // for 4094.
        p = this.mapCanvas.viewForPixelCount(maxSize);
      } else {
        p = this.mapCanvas.viewForCellCount(maxSize);
      }
      // Copies the six georeference values into a new WorldInfo, so the border shifts below change
      // this copy and not the instance the canvas returned.
      p = new WorldInfo(p.originX, p.originY, p.columns, p.rows,
          p.xSpacing, p.ySpacing);
      BufferedImage i = null;
      if (mapDialog.useMapBoundary()) {
        i = this.renderImageAlt(p.getColumns(), false, false, null);
      } else {
        i = this.renderImage(p.getColumns(), false, false, null);
      }
      // A null render leaves no layer added.
      if (i == null) {
        return;
      }
      // one pixel border around the rendered map
      final BufferedImage i2 = new BufferedImage(i.getWidth() + 2,
          i.getHeight() + 2, BufferedImage.TYPE_INT_RGB);
      // The image grows by one pixel on every side, so the georeference is moved back one cell
      // spacing on each axis and gains two columns and two rows. A 100 by 80 render becomes a 102
      // by 82 image drawn at offset (1, 1), with a matching 102 by 82 grid.
      p.originX -= p.xSpacing;
      p.originY -= p.ySpacing;
      p.columns += 2;
      p.rows += 2;
      final Graphics g2 = i2.getGraphics();
      final Color col = this.getMapCanvas().getBackgroundColor();
      g2.setColor(col);
      // A pure black background is replaced for the border fill by a fully transparent black.
      if (col.getRed() == 0 && col.getGreen() == 0
          && col.getBlue() == 0) {
        g2.setColor(new Color(0, 0, 0, 0));
      }
      g2.fillRect(0, 0, i2.getWidth(), i2.getHeight());
      // Draw the buffered image into the graphics context
      g2.drawImage(i, 1, 1, new Frame());
      // The new layer gets the dialog's settings, the bordered image with its georeference and the
      // 3D display options, and is made active before being added to the main window.
      final ElevationRasterMap gObj = new ElevationRasterMap(name);
      gObj.setSettings(mapDialog);
      gObj.setImageAndGeoRef(i2, p);
      gObj.setShowIn3D(mapDialog.getShowIn3D());
      gObj.setElevation(mapDialog.getElevation());
      // Only the surface found in the loop is attached; with no match, neither setter runs.
      if (grid != null) {
        gObj.setRasterSource(grid);
      }
      if (tin != null) {
        gObj.setVectorSource(tin);
      }
      gObj.setActive(true);
      MainApp.mainWindow.addLayer(gObj);
    }
  }

  /**
   * Reads the info button's current highlight and asks setInfoMode for the opposite, then also
   * ends freehand drawing.
   */
  private void toggleInfo() {
    if (this.infoButton.isSelected()) {
      this.setInfoMode(false);
    } else {
      this.setInfoMode(true);
    }
    this.freehandButton.setSelected(false);
    this.mapCanvas.setAutoSimplify(false);
  }

  /**
   * Like toggleInfo, but through setMeasureMode, which uses the canvas measuring flag instead of a
   * mode.
   */
  private void toggleMeasure() {
    if (this.measureButton.isSelected()) {
      this.setMeasureMode(false);
    } else {
      this.setMeasureMode(true);
    }
    this.freehandButton.setSelected(false);
    this.mapCanvas.setAutoSimplify(false);
  }

  @Override
  public void keyPressed(final KeyEvent e) {
    // The shortcut bindings in MainApp store a modifier code as primary and a key code as
    // secondary: 0 none, 1 Ctrl, 2 Alt, 3 AltGr, 4 Shift.
    int mask = 0;
    int keyCode = 0;

    // Only one modifier code is kept, and later checks overwrite earlier ones: Ctrl+Shift gives 4
    // and Ctrl+Alt gives 2, so a binding with two modifiers cannot be matched.
    if (e.isControlDown()) {
      mask = 1;
    }
    if (e.isAltDown()) {
      mask = 2;
    }
    if (e.isAltGraphDown()) {
      mask = 3;
    }
    if (e.isShiftDown()) {
      mask = 4;
    }
    keyCode = e.getKeyCode();
    // Each binding is tested on its own, not as an else-if chain, so two bindings with the same
    // mask and key both fire on one press.
    if (MainApp.backgroundButton.getPrimary() == mask
        && MainApp.backgroundButton.getSecondary() == keyCode) {
      this.chooseBackgroundColor();
    }
    if (MainApp.saveButton.getPrimary() == mask
        && MainApp.saveButton.getSecondary() == keyCode) {
      this.saveImage();
    }
    if (MainApp.printButton.getPrimary() == mask
        && MainApp.printButton.getSecondary() == keyCode) {
      this.showViewImage();
    }
    if (MainApp.defaultButton.getPrimary() == mask
        && MainApp.defaultButton.getSecondary() == keyCode) {
      this.showFullExtent();
    }
    if (MainApp.zoomButton.getPrimary() == mask
        && MainApp.zoomButton.getSecondary() == keyCode) {
      this.toggleZoomIn();
    }
    if (MainApp.toProfileButton.getPrimary() == mask
        && MainApp.toProfileButton.getSecondary() == keyCode) {
      this.fitToSection();
    }
    if (MainApp.zoomDownButton.getPrimary() == mask
        && MainApp.zoomDownButton.getSecondary() == keyCode) {
      this.zoomOut();
    }
    if (MainApp.moveButton.getPrimary() == mask
        && MainApp.moveButton.getSecondary() == keyCode) {
      this.toggleMoveView();
    }
    if (MainApp.zoomBackButton.getPrimary() == mask
        && MainApp.zoomBackButton.getSecondary() == keyCode) {
      this.restoreLastView();
    }
    if (MainApp.mapTo3DButton.getPrimary() == mask
        && MainApp.mapTo3DButton.getSecondary() == keyCode) {
      this.create3DView();
    }
    if (MainApp.infoButton.getPrimary() == mask
        && MainApp.infoButton.getSecondary() == keyCode) {
      this.toggleInfo();
    }

  }

  /**
   * Shortcuts act on key press only; release and typed events are ignored.
   */
  @Override
  public void keyReleased(final KeyEvent e) {
  }

  @Override
  public void keyTyped(final KeyEvent e) {
  }

  /**
   * The button's own selected flag decides whether the tool is entered or left; entering clears
   * every other tool highlight first.
   */
  private void togglePolygonDraw() {
    if (!this.drawPolygonButton.isSelected()) {
      this.mapCanvas.setMode(4);
      // Polygon drawing runs in mode 4 with setLineMode(false), and line drawing runs in mode 4
      // with setLineMode(true). Leaving either tool inverts the flag.
      this.mapCanvas.setLineMode(false);
      this.resetToolbarSelection();
      this.drawPolygonButton.setSelected(true);
    } else {
      this.mapCanvas.setMode(-1);
      this.mapCanvas.setLineMode(true);
      this.resetToolbarSelection();
      this.drawPolygonButton.setSelected(false);
    }
  }

  /**
   * Mirror of togglePolygonDraw with the line-mode values swapped.
   */
  private void toggleLineDraw() {
    if (!this.drawLineButton.isSelected()) {
      this.mapCanvas.setMode(4);
      this.mapCanvas.setLineMode(true);
      this.resetToolbarSelection();
      this.drawLineButton.setSelected(true);
    } else {
      this.mapCanvas.setMode(-1);
      this.mapCanvas.setLineMode(false);
      this.resetToolbarSelection();
      this.drawLineButton.setSelected(false);
    }
  }

  /**
   * Mode 1 on, -1 off. Freehand and auto-simplify are turned off in both cases.
   */
  private void toggleMoveView() {
    if (!this.moveViewButton.isSelected()) {
      this.mapCanvas.setMode(1);
      this.resetToolbarSelection();
      this.moveViewButton.setSelected(true);
    } else {
      this.mapCanvas.setMode(-1);
      this.resetToolbarSelection();
      this.moveViewButton.setSelected(false);
    }
    this.freehandButton.setSelected(false);
    this.mapCanvas.setAutoSimplify(false);

  }

  /**
   * Applies the shared button size, the tooltip and the listener.
   */
  private void configureButton(final JButton button,
      final String button_text, final boolean isSelected) {
    // Takes the size from MainApp.toolbarButtonSize, so it matches the buttons configured by hand
    // in the constructor.
    button.setPreferredSize(MainApp.toolbarButtonSize);
    button.setMaximumSize(MainApp.toolbarButtonSize);
    button.setSize(MainApp.toolbarButtonSize);
    button.setSelected(isSelected);
    button.setToolTipText(button_text);
    button.setHorizontalTextPosition(SwingConstants.CENTER);
    button.setVerticalTextPosition(SwingConstants.BOTTOM);
    button.addActionListener(this);
  }

  /**
   * Renders at a fixed width of 4096 with hidden layers suppressed. When the canvas returns null,
   * only a console line is written and nothing is printed.
   */
  private void showViewImage() {
    final BufferedImage i = this.renderImage(4096, false, true, null);
    if (i != null) {
      final ImagePrinter printer = new ImagePrinter(i);
      printer.print();
    } else {
      System.out.println("no data in 2D-view");
    }
  }

  /**
   * Hands the stored layer list to the canvas again without changing it.
   */
  public final void refreshMap() {
    this.mapCanvas.setLayers(this.selectedItems);
  }

  public void repaintMap() {
    this.mapCanvas.repaint();
  }

  /**
   * Clears the highlight of the mode-tool buttons only. Measure, freehand, cut-line and the action
   * buttons are not touched, so the measure highlight survives a change of mode tool. Only
   * cutPolygonButton gets a null check; every other button must already exist when this runs.
   */
  void resetToolbarSelection() {
    this.infoButton.setSelected(false);
    this.drawLineButton.setSelected(false);
    this.editPolygonButton.setSelected(false);
    this.drawPolygonButton.setSelected(false);
    this.zoomInButton.setSelected(false);
    this.moveViewButton.setSelected(false);
    this.moveSelectedButton.setSelected(false);
    this.rotateButton.setSelected(false);
    if (this.cutPolygonButton != null) {
      this.cutPolygonButton.setSelected(false);
    }
    this.syntheticLogButton.setSelected(false);
    this.profileSectionButton.setSelected(false);
  }

  /**
   * Entering sets mode 3; leaving sets -1. In both cases the other tool highlights are cleared
   * before the info button's own flag is set.
   */
  public void setInfoMode(final boolean bButtonSelected) {
    if (bButtonSelected == true) {
      this.mapCanvas.setMode(3);
      this.resetToolbarSelection();
      this.infoButton.setSelected(true);

    } else {
      this.mapCanvas.setMode(-1);
      this.resetToolbarSelection();
      this.infoButton.setSelected(false);
    }
  }

  /**
   * Switches the canvas measuring flag without touching its mode. Leaving measurement also hands
   * the layer list back to the canvas through refreshMap.
   */
  public void setMeasureMode(final boolean bButtonSelected) {
    if (bButtonSelected == true) {
      this.mapCanvas.setMeasuring(true);
      this.resetToolbarSelection();
      this.measureButton.setSelected(true);
    } else {
      this.mapCanvas.setMeasuring(false);
      this.resetToolbarSelection();
      this.measureButton.setSelected(false);
      this.refreshMap();
    }
  }

  /**
   * Passes the borehole view through to the canvas.
   */
  public final void setBoreholeView(final ViewPane boreholeView) {
    this.mapCanvas.setBoreholeView(boreholeView);
  }

  /**
   * Formats the cursor position, moves the crosshair there and lets each overlay listener add a
   * label before the status text is set.
   */
  public final void updateCoordinates(final double x, final double y,
      final double value) {
    final String xstr = this.coordinateFormat.format(x);
    final String ystr = this.coordinateFormat.format(y);
    String statusText1 = "X: " + xstr + " Y: " + ystr;
    this.mapCanvas.drawCrosshair(x, y);
    // A one-element array passed to every listener as an output slot. Each listener may write
    // id[0], and a later listener overwrites an earlier one, so the last writer's label is shown.
    final String[] id = new String[1];
    DataSetListener listener;
    for (int i = 0; i < this.overlayListeners.size(); i++) {
      listener = (DataSetListener) this.overlayListeners.get(i);
      // Null entries in the listener list are skipped rather than called.
      if (listener != null) {
        // The search tolerance is five screen pixels in map units: at 2.0 metres per pixel a
        // listener gets 10.0.
        listener.onDataSetWithLabels(new Point3d(x, y, value), id,
            5.0f * (float) this.mapCanvas.metersPerPixel);
      }
    }
    // With no label written, the status shows only the coordinates, such as "X: 1,234.50 Y:
    // 98.00"; otherwise the label follows after a space.
    if (id[0] == null) {
      this.statusLabel.setText(statusText1);
    } else {
      statusText1 += " " + id[0];
      this.statusLabel.setText(statusText1);
    }
  }

  /**
   * Like updateCoordinates, but the caller supplies the whole status text and listeners get
   * onDataSet without a label slot or tolerance.
   */
  public final void updateStatusText(final double x, final double y,
      final double value, final String text) {
    this.mapCanvas.drawCrosshair(x, y);
    DataSetListener listener;
    for (int i = 0; i < this.overlayListeners.size(); i++) {
      listener = (DataSetListener) this.overlayListeners.get(i);
      if (listener != null) {
        listener.onDataSet(new Point3d(x, y, value));
      }
    }
    this.statusLabel.setText(text);
  }

  /**
   * Delegates to the main window's preferences dialog.
   */
  private void showSettingsDialog() {
    MainApp.mainWindow.showPreferences();
  }

  /**
   * A null saved selection makes the insert button do nothing.
   */
  private void reapplySavedSelection() {
    if (this.savedSelection != null) {
      this.mapCanvas.addPolygons(this.savedSelection);
    }
  }

  /**
   * Sets which editing buttons are enabled and visible for the active layer. editable is checked
   * first: polygonControls governs drawing, union, clean, delete islands and delete all;
   * lineEditable governs line drawing; edit and cut follow editable alone.
   */
  public final void setControlsState(final Layer object,
      final boolean editable, final boolean polygonControls,
      final boolean lineEditable) {
    // In both branches, line mode is switched off and the layer is handed to the canvas first.
    this.mapCanvas.setPolylineMode(false);
    this.mapCanvas.setActiveLayer(object);
    // Example: editable true, polygonControls false, lineEditable true shows edit, line draw, cut,
    // freehand, rotate and move, and hides polygon draw, union, clean, delete islands and delete
    // all.
    if (editable) {
      this.editPolygonButton.setEnabled(true);
      if (polygonControls) {
        this.drawPolygonButton.setEnabled(true);
      } else {
        this.drawPolygonButton.setEnabled(false);
      }
      if (lineEditable) {
        this.drawLineButton.setEnabled(true);
      } else {
        this.drawLineButton.setEnabled(false);
      }
      this.cutPolygonButton.setEnabled(true);
      if (polygonControls) {
        this.unionButton.setEnabled(true);
        this.cleanButton.setEnabled(true);
        this.deleteIslandsButton.setEnabled(true);
        this.deleteAllButton.setEnabled(true);
      } else {
        this.unionButton.setEnabled(false);
        this.cleanButton.setEnabled(false);
        this.deleteIslandsButton.setEnabled(false);
        this.deleteAllButton.setEnabled(false);
      }
      this.editPolygonButton.setVisible(true);
      if (polygonControls) {
        this.drawPolygonButton.setVisible(true);
      } else {
        this.drawPolygonButton.setVisible(false);
      }
      if (lineEditable) {
        this.drawLineButton.setVisible(true);
      } else {
        this.drawLineButton.setVisible(false);
      }

      this.cutPolygonButton.setVisible(true);
      if (polygonControls) {
        this.unionButton.setVisible(true);
        this.cleanButton.setVisible(true);
        this.deleteIslandsButton.setVisible(true);
        this.deleteAllButton.setVisible(true);
      } else {
        this.unionButton.setVisible(false);
        this.cleanButton.setVisible(false);
        this.deleteIslandsButton.setVisible(false);
        this.deleteAllButton.setVisible(false);
      }
      // When both flags are false, the freehand, rotate and move buttons keep whatever visibility
      // and enabled state an earlier call gave them. When either flag is true, the freehand button
      // and auto-simplify are reset to off.
      if (polygonControls || lineEditable) {

        this.freehandButton.setVisible(true);
        this.rotateButton.setVisible(true);
        this.moveSelectedButton.setVisible(true);
        this.freehandButton.setEnabled(true);
        this.freehandButton.setSelected(false);
        this.mapCanvas.setAutoSimplify(false);
        this.rotateButton.setEnabled(true);
        this.moveSelectedButton.setEnabled(true);
      }
    } else {
      // A layer that cannot be edited hides and disables every editing button and puts the canvas
      // into mode -1, so no editing tool stays active on it.
      this.editPolygonButton.setEnabled(false);
      this.drawPolygonButton.setEnabled(false);
      this.cutPolygonButton.setEnabled(false);
      this.unionButton.setEnabled(false);
      this.cleanButton.setEnabled(false);
      this.deleteIslandsButton.setEnabled(false);
      this.deleteAllButton.setEnabled(false);

      this.editPolygonButton.setVisible(false);
      this.drawPolygonButton.setVisible(false);
      this.cutPolygonButton.setVisible(false);
      this.unionButton.setVisible(false);
      this.cleanButton.setVisible(false);
      this.deleteIslandsButton.setVisible(false);
      this.deleteAllButton.setVisible(false);

      this.drawLineButton.setEnabled(false);
      this.drawLineButton.setVisible(false);
      this.freehandButton.setVisible(false);
      this.rotateButton.setVisible(false);
      this.moveSelectedButton.setVisible(false);
      this.freehandButton.setEnabled(false);
      this.rotateButton.setEnabled(false);
      this.moveSelectedButton.setEnabled(false);

      // The mode is reset only in this branch; an editable layer keeps the current canvas mode.
      this.mapCanvas.setMode(-1);
    }

  }

  /**
   * The canvas shows this menu; the toolbar keeps no reference to it.
   */
  public void setPopupMenu(final JPopupMenu menu) {
    this.mapCanvas.setContextMenu(menu);
  }

  /**
   * Forwards a segment pick on a profile section to the controller unchanged.
   */
  public final void selectSectionSegment(final ProfileEditor section, final int segmentIndex) {
    this.controller.selectQuabebexAt(section, segmentIndex);
  }

  /**
   * Stores every object, but only a ProfileEditor is also forwarded to the controller as the
   * selected section.
   */
  public final void setCurrentObject(final Layer object) {
    this.currentObject = object;
    if (object instanceof ProfileEditor) {
      this.controller.selectQuabebex((ProfileEditor) object);
    }
  }

  /**
   * Stores the Vector by reference and gives it to the canvas at once; refreshMap later gives the
   * same list again.
   */
  public final void setSelectedItems(final Vector items) {
    this.selectedItems = items;
    this.mapCanvas.setLayers(this.selectedItems);
  }

  /**
   * The only place the back button's enabled state changes after construction.
   */
  public final void setLastViewEnabled(final boolean state) {
    this.lastViewButton.setEnabled(state);
  }

  /**
   * Same confirm pattern; on Yes the canvas removes the islands.
   */
  private void confirmDeleteIslands() {
    final int n = JOptionPane
        .showConfirmDialog(MainApp.mainWindow, String.valueOf(MainApp
            .localize("Alle Inseln loeschen - fortsetzen"))
            + " ? ", MainApp.localize("Inseln loeschen"), JOptionPane.YES_NO_OPTION);
    if (n != JOptionPane.YES_OPTION) {
      return;
    }
    this.mapCanvas.removeIslands();
  }

  /**
   * Refreshes all views through the main window, not just this canvas.
   */
  private void updateView() {
    MainApp.mainWindow.refreshAllViews();
  }

  /**
   * Puts the shared bounds into the same inverted state as showFullExtent before the canvas goes
   * back to its previous view.
   */
  private void restoreLastView() {
    MainApp.viewBounds.minX = 1.0E33D;
    MainApp.viewBounds.minY = 1.0E33D;
    MainApp.viewBounds.maxX = (-1.0E33D);
    MainApp.viewBounds.maxY = (-1.0E33D);
    this.mapCanvas.undoView();
  }

  /**
   * Does nothing while MainApp.shownSection is null.
   */
  private void fitToSection() {
    if (MainApp.shownSection != null) {
      this.mapCanvas.setView(MainApp.shownSection);
    }
  }

  /**
   * Mode 2 on, -1 off, with the usual reset-then-select order of the toolbar highlights.
   */
  private void toggleZoomIn() {
    if (!this.zoomInButton.isSelected()) {
      this.mapCanvas.setMode(2);
      this.resetToolbarSelection();
      this.zoomInButton.setSelected(true);

    } else {
      this.mapCanvas.setMode(-1);
      this.resetToolbarSelection();
      this.zoomInButton.setSelected(false);
    }
  }

  /**
   * Same bounds reset as showFullExtent and restoreLastView, followed by the canvas's zoomOutFar.
   */
  private void zoomOut() {
    MainApp.viewBounds.minX = 1.0E33D;
    MainApp.viewBounds.minY = 1.0E33D;
    MainApp.viewBounds.maxX = (-1.0E33D);
    MainApp.viewBounds.maxY = (-1.0E33D);
    this.mapCanvas.zoomOutFar();
  }
}
