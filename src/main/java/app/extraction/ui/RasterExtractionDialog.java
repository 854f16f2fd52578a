/*
 * Builds 2D rasters from a voxel model of the project and either saves them as grid files or adds
 * them to the map as layers. showDialog lists the project's 3D voxel models. Picking a model fills
 * the parameter list and stores the cell-centre bounds and the cell step in fields. A click on
 * save or add then calls buildGrids, which reads those fields, the selected model and the check
 * boxes. It returns one ElevationGrid per ticked option, keyed by a short name. The save path
 * writes each grid to its own file, and the add path wraps each grid in a display layer and
 * registers it with the main window.
 */
package app.extraction.ui;

import app.MainApp;
import app.GeoFactorLayout;
import app.GridLayout2;
import app.render.ImageLoader;
import app.ui2.FileDialogs;
import app.ui2.MathUtil;
import app.ui2.PointDataStatistics;
import app.math.Point3d;

import profile.HeightGridLayer;
import profile.GridView;
import profile.Layer;

import app.voxel.io.ModelPlacement;
import app.voxel.io.Segment;
import app.voxel.io.VoxelGrid;
import app.voxel.io.VoxelModel;
import app.voxel.io.VoxelReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import contour.SurfaceImage;
import contour.ElevationGrid;

/**
 * The dialog is the action listener for its three buttons and the model combo, so actionPerformed
 * dispatches by event source.
 */
public class RasterExtractionDialog extends JDialog implements ActionListener {

    /**
     * Holds the names of the models in models, in the same order; loadModelParameters maps a
     * chosen name back to its model by comparing names.
     */
    private JComboBox modelCombo;
    /**
     * When ticked, voxels whose visibility flag is 0, or segments with visible false, are treated
     * as no-data and are neither counted nor used.
     */
    private JCheckBox modelOnlyCheck;

    /**
     * Geometry outputs per column: the top of the highest counted cell, the bottom of the lowest,
     * and the summed height of the counted cells.
     */
    private JCheckBox upperCheck;
    private JCheckBox lowerCheck;
    private JCheckBox thicknessCheck;

    // Parameterabhaengig
    private JComboBox parameterCombo;
    /**
     * Statistics of the chosen parameter along each column; buildGrids builds the statistics
     * object only when at least one of these four is ticked.
     */
    private JCheckBox meanCheck;
    private JCheckBox stdDevCheck;
    private JCheckBox medianCheck;
    private JCheckBox absDevCheck;

    private JButton saveButton;
    private JButton addToProjectButton;
    private JButton closeButton;

    /**
     * Holds the full path returned by the save dialog, not just an extension, and is null after a
     * cancelled choice; the save handler derives both the format and the file names from it.
     */
    private String exportExtension;
    /**
     * Is false while an item list is being rebuilt, so the combo events fired during the rebuild
     * do not trigger loadModelParameters.
     */
    private boolean modelComboReady = true;
    /**
     * Docked below the options and driven directly from buildGrids while the grids are computed.
     */
    private JProgressBar progressBar = null;

    // Selected model
    private VoxelModel selectedModel = null;
    /**
     * Holds the VoxelModel layers that parallel modelCombo's items; refreshModels rebuilds it on
     * each showDialog.
     */
    private Vector models = new Vector();

    /**
     * Maps each grid key to the ElevationGrid from the latest buildGrids call; every save or add
     * click replaces it.
     */
    HashMap results = null;

    /**
     * These are the centre coordinates of the first and last cell in X and Y, plus the cell step.
     * loadModelParameters sets them, and buildGrids uses them to size the output grid and place
     * it.
     */
    private double minX;
    private double minY;
    private double maxX;
    private double maxY;
    private double cellSize;

    /**
     * Stacks three panels in a scroll pane: the model choice, the output options and the action
     * buttons, with the progress bar below. Lower surface and model-only start ticked, and the
     * other options start unticked. Both combos start empty until showDialog fills them.
     */
    public RasterExtractionDialog(Frame parent, String title) {
        super(parent, title);
        addWindowListener(new ExportWindowCloser(this));

        this.setLayout(new BorderLayout());
        JPanel buttonPanel = new JPanel();
        GridBagLayout buttonGridBag = new GridBagLayout();
        GridBagConstraints buttonConstraints = new GridBagConstraints();
        buttonConstraints.anchor = GridBagConstraints.NORTHWEST;
        buttonConstraints.insets = MainApp.borderInsets;
        buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;
        buttonPanel.setLayout(buttonGridBag);

        // Model Panel
        JPanel modelPanel = new JPanel();
        GridBagLayout modelGridBag = new GridBagLayout();
        GridBagConstraints modelConstraints = new GridBagConstraints();
        modelConstraints.anchor = GridBagConstraints.NORTHWEST;
        modelConstraints.insets = MainApp.borderInsets;
        modelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        modelPanel.setLayout(modelGridBag);
        JLabel modelNameLabel = new JLabel(MainApp.localize("Extraktion von 2D Flaechen und/oder Maechtigkeit aus einem Voxelmodell"));
        modelNameLabel.setForeground(Color.black);
        modelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        modelPanel.add(modelNameLabel, modelConstraints);

        modelCombo = new JComboBox();
        modelCombo.setMinimumSize(MainApp.largeButtonSize);
        modelCombo.addActionListener(this);
        modelConstraints.gridwidth = 1;
        modelPanel.add(modelCombo, modelConstraints);

        modelOnlyCheck = new JCheckBox(MainApp.localize("Aus dem selektierten Modell"));
        modelOnlyCheck.setSelected(true);
        modelOnlyCheck.setToolTipText(MainApp.localize("Extrahiert die ausgewaehlten 2D Grids aus dem vorselektierten Voxel gemaess des Filters in den Voxel-Einstellungen."));
        modelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        modelPanel.add(modelOnlyCheck, modelConstraints);

        buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;
        buttonPanel.add(modelPanel, buttonConstraints);

        JPanel typePanel = new JPanel();
        GridBagLayout typeGridBag = new GridBagLayout();
        GridBagConstraints typeConstraints = new GridBagConstraints();
        typeConstraints.anchor = GridBagConstraints.NORTHWEST;
        typeConstraints.insets = MainApp.borderInsets;
        typeConstraints.gridwidth = GridBagConstraints.REMAINDER;
        typePanel.setLayout(typeGridBag);

        lowerCheck = new JCheckBox(MainApp.localize("Unterflaeche"));
        lowerCheck.setSelected(true);
        lowerCheck.setToolTipText(MainApp.localize("Es wird der tiefste Punkt des selektierten Vorkommens extrahiert"));
        typeConstraints.gridwidth = 1;
        typePanel.add(lowerCheck, typeConstraints);

        upperCheck = new JCheckBox(MainApp.localize("Oberflaeche"));
        upperCheck.setSelected(false);
        upperCheck.setToolTipText(MainApp.localize("Es wird der hoechste Punkt des selektierten Vorkommens extrahiert"));
        typeConstraints.gridwidth = 1;
        typePanel.add(upperCheck, typeConstraints);

        thicknessCheck = new JCheckBox(MainApp.localize("Maechtigkeit"));
        thicknessCheck.setSelected(false);
        thicknessCheck.setToolTipText(MainApp.localize("Es wird die Maechtigkeit der selektierten Voxel in die Tiefe extrahiert"));
        typeConstraints.gridwidth = GridBagConstraints.REMAINDER;
        typePanel.add(thicknessCheck, typeConstraints);

        JLabel parameterLabel = new JLabel(MainApp.localize("Parameterabhaengig") + ": ");
        parameterLabel.setForeground(Color.black);
        typeConstraints.gridwidth = 1;
        typePanel.add(parameterLabel, typeConstraints);

        parameterCombo = new JComboBox();
        parameterCombo.setMinimumSize(MainApp.largeButtonSize);
        typeConstraints.gridwidth = GridBagConstraints.REMAINDER;
        // The combo is added with modelConstraints, whose gridwidth is still REMAINDER from the
        // model-only check box, so it ends its row.
        typePanel.add(parameterCombo, modelConstraints);

        meanCheck = new JCheckBox(MainApp.localize("Mittelwert"));
        meanCheck.setSelected(false);
        meanCheck.setToolTipText(MainApp.localize("Es wird der Mittelwert des selektierten Parameters aus dem vorselektieren Voxelmodel in ein Grid extrahiert."));
        typeConstraints.gridwidth = 1;
        typePanel.add(meanCheck, typeConstraints);

        stdDevCheck = new JCheckBox(MainApp.localize("Standardabweichung"));
        stdDevCheck.setSelected(false);
        stdDevCheck.setToolTipText(MainApp.localize("Es wird die Standardabweichung des selektierten Parameters aus dem vorselektieren Voxelmodel in ein Grid extrahiert."));
        typeConstraints.gridwidth = 1;
        typePanel.add(stdDevCheck, typeConstraints);

        medianCheck = new JCheckBox(MainApp.localize("Median"));
        medianCheck.setSelected(false);
        medianCheck.setToolTipText(MainApp.localize("Es wird der Median des selektierten Parameters aus dem vorselektieren Voxelmodel in ein Grid extrahiert."));
        typeConstraints.gridwidth = 1;
        typePanel.add(medianCheck, typeConstraints);

        absDevCheck = new JCheckBox(MainApp.localize("Absolute mittlere Abweichung"));
        absDevCheck.setSelected(false);
        absDevCheck.setToolTipText(MainApp.localize("Es wird die absolute mittlere Abweichung des selektierten Parameters aus dem vorselektieren Voxelmodel in ein Grid extrahiert."));
        typeConstraints.gridwidth = GridBagConstraints.REMAINDER;
        typePanel.add(absDevCheck, typeConstraints);

        buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;
        buttonPanel.add(typePanel, buttonConstraints);

        // Actions
        JPanel actionPanel = new JPanel();
        GridBagLayout actionGridBag = new GridBagLayout();
        GridBagConstraints actionConstraints = new GridBagConstraints();
        actionConstraints.anchor = GridBagConstraints.NORTHWEST;
        actionConstraints.insets = MainApp.borderInsets;
        actionConstraints.gridwidth = GridBagConstraints.REMAINDER;
        actionPanel.setLayout(actionGridBag);

        // If loading the save icon ends in a NullPointerException, the button falls back to a
        // localized text label.
        try {
            ImageIcon saveIcon = new ImageIcon(ImageLoader.loadImage(MainApp.classPath, "images/SAVE.GIF", this));
            saveButton = new JButton(saveIcon);
        } catch (NullPointerException npx) {
            saveButton = new JButton(MainApp.localize("Sichern"));
        }
        saveButton.addActionListener(this);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveButton.setBorderPainted(true);
        actionConstraints.gridwidth = 1;
        actionPanel.add(saveButton, actionConstraints);

        addToProjectButton = new JButton(MainApp.localize("Zu Projekt hinzufuegen"));
        addToProjectButton.addActionListener(this);
        addToProjectButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addToProjectButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addToProjectButton.setBorderPainted(true);
        actionConstraints.gridwidth = 1;
        actionPanel.add(addToProjectButton, actionConstraints);

        closeButton = new JButton(MainApp.localize("Schliessen"));
        closeButton.addActionListener(this);
        closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        closeButton.setBorderPainted(true);
        actionConstraints.gridwidth = GridBagConstraints.REMAINDER;
        actionPanel.add(closeButton, actionConstraints);

        buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;
        buttonPanel.add(actionPanel, buttonConstraints);

        // Dialog
        JScrollPane scrollPane = new JScrollPane(buttonPanel,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The bar paints its percentage as text.
        progressBar = new JProgressBar();
        progressBar.setStringPainted(true);
        progressBar.setValue(0);
        this.add(progressBar, BorderLayout.SOUTH);
        this.add(scrollPane, BorderLayout.CENTER);
        // pack sizes the dialog to the laid-out panels before it is first shown.
        pack();
        setResizable(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == closeButton) {
            setVisible(false);
            dispose();

            // Tells the main window that the dialog is gone, passing the dialog itself from
            // getDialog.
            MainApp.mainWindow.dialogClosed(this.getDialog());
        }

        if (e.getSource() == saveButton) {
            // A cancelled file choice leaves exportExtension null and skips building altogether.
            if (chooseExportFormat()) {

                results = buildGrids();

                // HashMap gives no fixed key order, so the files are written in an unspecified
                // order.
                Set mySet = results.keySet();
                Iterator iter = mySet.iterator();

                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    ElevationGrid elevationGrid = (ElevationGrid) results.get(key);

                    // The format is chosen from the end of the returned path, in any
                    // case. Anything matching none of the suffixes falls back to ASC.
                    // The key and the format are appended after the whole path, so "surf.GRD"
                    // saves "surf.GRD_upper.GRD", and so on for each grid.
                    String st = "ASC";
                    if (this.exportExtension.toUpperCase().endsWith("GRD")) {
                        st = "GRD";
                    }
                    if (this.exportExtension.toUpperCase().endsWith("RST")) {
                        st = "RST";
                    }
                    if (this.exportExtension.toUpperCase().endsWith("BGRID")) {
                        st = "BGRID";
                    }
                    if (this.exportExtension.toUpperCase().endsWith("BGF")) {
                        st = "BGF";
                    }
                    if (this.exportExtension.toUpperCase().endsWith("ASC")) {
                        st = "ASC";
                    }
                    // Each ticked option becomes its own file, so ticking three options writes
                    // three files that share the chosen path as a prefix.
                    String fileName = this.exportExtension + "_" + key + "." + st;
                    elevationGrid.save(fileName, st);

                }
            }
        }

        if (e.getSource() == addToProjectButton) {
            // The grids are built afresh rather than reused from an earlier save, so changing the
            // check boxes between clicks changes what is added.
            results = buildGrids();

            Set mySet = results.keySet();
            Iterator iter = mySet.iterator();

            while (iter.hasNext()) {
                String key = (String) iter.next();

                ElevationGrid elevationGrid = (ElevationGrid) results.get(key);

                // Only the two surface keys become height layers; thickness and the statistic keys
                // take the GridView path further down.
                if (key.compareTo("lower") == 0 || key.compareTo("upper") == 0) {
                    // The copy feeds the colour range, the legend and the rendered image, while
                    // the layer keeps the original grid as its reference.
                    ElevationGrid elevationGridCopy = elevationGrid.copy();
                    HeightGridLayer layer = new HeightGridLayer(key + "_fromVoxel");
                    layer.setReferenceGrid(elevationGrid);

                    GridLayout2 style = new GridLayout2();
                    // The colour scale spans the grid's own minimum and maximum Z.
                    style.setRange(elevationGridCopy.getMinZ(), elevationGridCopy.getMaxZ());

                    SurfaceImage terrain = new SurfaceImage(style.color1, style.color2, style.color3, style.classInterval,
                            style.transparency2D, style.shadingLevel, style.type, elevationGridCopy, false);

                    layer.setLegend(new PointDataStatistics(elevationGridCopy.getRawValues()));
                    terrain.getSource().setLabel(key + "_fromVoxel");

                    layer.setDisplaySettings(style);
                    layer.setData(terrain);
                    layer.onIntervalChanged(style);
                    layer.reloadGrid();

                    MainApp.mainWindow.addLayer(layer);
                    MainApp.mainWindow.getLegendPanel().addItem(layer);

                    MainApp.mainWindow.refreshView();

                    // Skips the GridView handling, since this surface layer is already registered.
                    continue;
                }

                // For thickness and statistics grids, the original grid is rendered and the layer
                // stores a copy as its secondary grid, the reverse of the surface branch.
                GeoFactorLayout style = new GeoFactorLayout();
                style.setRange(elevationGrid.getMinZ(), elevationGrid.getMaxZ());
                GridView gridLayer = new GridView(key + "_fromVoxel");
                gridLayer.setSecondaryGrid(elevationGrid.copy());
                SurfaceImage terrain = new SurfaceImage(style.minColor, style.midColor, style.maxColor, style.classInterval,
                        style.transparency2D, style.shadingLevel, style.geoType, elevationGrid, false);
                gridLayer.setLegend(new PointDataStatistics(elevationGrid.getRawValues()));
                terrain.getSource().setLabel(key + "_fromVoxel");
                gridLayer.setGridResult(terrain);
                gridLayer.setDisplaySettings(style);
                gridLayer.refresh();

                // A layer without a group joins the first existing GridView group with the same
                // grid geometry; if none matches, it gets a newly numbered group name.
                if (gridLayer.getGroup() == null) {
                    // Holds the lowercased names of groups already found to differ in geometry;
                    // these are skipped in the rest of the scan and excluded when a new name is
                    // picked.
                    HashMap listPointers = new HashMap();

                    // Reuse the group key of an existing layer with the same grid geometry
                    boolean found = false;
                    for (int i = 0; i < MainApp.mainWindow.getLayers().size(); i++) {
                        Layer layer = (Layer) MainApp.mainWindow.getLayers().get(i);
                        if (layer instanceof GridView) {
                            String groupName = layer.getGroup();

                            if (groupName == null) {
                                continue;
                            }

                            if (listPointers.containsKey(groupName.toLowerCase())) {
                                continue;
                            }

                            // To reuse a group, the cell size must match within 1e-6, the origin
                            // within 0.001 in X and Y, and the column and row counts must be
                            // equal; because the counts are integers, any difference in them
                            // fails.
                            double c1 = ((GridView) layer).getGrid().getCellSize();
                            double c2 = ((GridView) layer).getGrid().getOriginX();
                            double c3 = ((GridView) layer).getGrid().getOriginY();
                            int c4 = ((GridView) layer).getGrid().getXCoords().length;
                            int c5 = ((GridView) layer).getGrid().getYCoords().length;

                            double d1 = gridLayer.getGrid().getCellSize();
                            double d2 = gridLayer.getGrid().getOriginX();
                            double d3 = gridLayer.getGrid().getOriginY();
                            int d4 = gridLayer.getGrid().getXCoords().length;
                            int d5 = gridLayer.getGrid().getYCoords().length;

                            if (Math.abs(c1 - d1) > 0.000001) {
                                listPointers.put(groupName.toLowerCase(), false);
                                continue;
                            }

                            if (Math.abs(c2 - d2) > 0.001) {
                                listPointers.put(groupName.toLowerCase(), false);
                                continue;
                            }

                            if (Math.abs(c3 - d3) > 0.001) {
                                listPointers.put(groupName.toLowerCase(), false);
                                continue;
                            }

                            if (Math.abs(c4 - d4) > 0.000001) {
                                listPointers.put(groupName.toLowerCase(), false);
                                continue;
                            }

                            if (Math.abs(c5 - d5) > 0.000001) {
                                listPointers.put(groupName.toLowerCase(), false);
                                continue;
                            }

                            // The first matching group wins and ends the scan; a group that
                            // matches is never put into listPointers.
                            gridLayer.group = groupName;
                            found = true;
                            break;
                        }
                    }

                    // With no match, the names GeofaktorGruppe-1, -2 and so on (localized) are
                    // tried in turn, and the first one not in listPointers is taken. The test
                    // ignores case because both sides are lowercased. For example, if groups -1
                    // and -2 were recorded as mismatched, the layer gets -3.
                    if (found == false) {
                        int count = 0;
                        boolean founda = false;
                        while (true) {
                            count++;

                            String groupName = MainApp.localize("GeofaktorGruppe") + "-" + Integer.toString(count);

                            if (listPointers.containsKey(groupName.toLowerCase()) == false) {
                                gridLayer.group = groupName;
                                founda = true;
                            }

                            // After the hundredth name the loop stops even without a free name,
                            // leaving the group unset.
                            if (count == 100) {
                                founda = true;
                            }

                            if (founda == true) {
                                break;
                            }
                        }
                    }
                }

                // The layer is registered and shown in the legend whether or not it received a
                // group.
                MainApp.mainWindow.addLayer(gridLayer);
                MainApp.mainWindow.getLegendPanel().addItem(gridLayer);
                MainApp.mainWindow.refreshView();
            }
        }

        if (e.getSource() == modelCombo) {
            // Ignores combo events fired while refreshModels or loadModelParameters is rebuilding
            // an item list.
            if (!this.modelComboReady) {
                return;
            }
            loadModelParameters();
        }
    }

    /**
     * refreshModels runs before the dialog appears, so the model list reflects the layers present
     * at this moment; selecting its first entry also loads that model's parameters and bounds.
     */
    public void showDialog() {
        // Models
        refreshModels();

        setLocationRelativeTo(MainApp.mainFrame);
        toFront();
        setVisible(true);
    }

    /**
     * Requires a selected model and a selected parameter, since both are dereferenced. Each output
     * is a row-major float array of size1X by size1Y that uses 1e33 as no-data, and any input
     * value above 1e32 also counts as no-data. Only ticked outputs are computed and returned.
     */
    private HashMap buildGrids() {
        HashMap listGrid = new HashMap();

        float[] upperGrid = null;
        float[] lowerGrid = null;
        float[] thicknessGrid = null;
        float[] meanGrid = null;
        float[] stdDevGrid = null;
        float[] medianGrid = null;
        float[] absDevGrid = null;

        VoxelGrid voxelGrid = selectedModel.getVoxelData().getGridSpec();

        // The cell count is the span divided by the step, rounded, plus one for the first centre.
        // For example, a span of 40 with a step of 10 gives 5 cells.
        int size1X = (int) MathUtil.round((maxX - minX) / cellSize, 0) + 1;
        int size1Y = (int) MathUtil.round((maxY - minY) / cellSize, 0) + 1;
        float[] x = new float[size1X];
        float[] y = new float[size1Y];
        // Axis coordinates are offsets from zero; the real origin is passed separately as minX and
        // minY to the ElevationGrid constructor.
        for (int i = 0; i < size1X; i++) {
            x[i] = (float) (i * this.cellSize);
        }
        for (int i = 0; i < size1Y; i++) {
            y[i] = (float) (i * this.cellSize);
        }
        // paramNumber is the 1-based position of the chosen name in the full fieldNames list,
        // string fields included, even though the combo lists only non-string fields. It stays -1
        // when no name matches.
        int paramCount = 0;
        int paramNumber = -1;
        Vector attributeNames = voxelGrid.fieldNames;
        paramCount = attributeNames.size();
        for (int i = 0; i < paramCount; i++) {
            if (parameterCombo.getSelectedItem().equals(attributeNames.get(i))) {
                paramNumber = (i + 1);
                break;
            }
        }

        // Unticked outputs keep a null array, and every later write to an array is guarded by the
        // same check box.
        if (this.upperCheck.isSelected()) {
            upperGrid = new float[size1X * size1Y];
        }

        if (this.lowerCheck.isSelected()) {
            lowerGrid = new float[size1X * size1Y];
        }

        if (this.thicknessCheck.isSelected()) {
            thicknessGrid = new float[size1X * size1Y];
        }

        if (meanCheck.isSelected()) {
            meanGrid = new float[size1X * size1Y];
        }

        if (stdDevCheck.isSelected()) {
            stdDevGrid = new float[size1X * size1Y];
        }

        if (medianCheck.isSelected()) {
            medianGrid = new float[size1X * size1Y];
        }

        if (absDevCheck.isSelected()) {
            absDevGrid = new float[size1X * size1Y];
        }

        // ####### Regular Grid ###################
        if (voxelGrid.is3D == true) {

            // Reads the chosen parameter for the whole loaded block into data, taking it from the
            // temporary file when one is set.
            float[][][] data = new float[voxelGrid.loadedX][voxelGrid.loadedY][voxelGrid.loadedZ];
            if (voxelGrid.tmpFileName == null) {
                VoxelReader.readVoxelGrid(voxelGrid, paramNumber, -1, -1, -1, data, null, null, null);
            } else {
                VoxelReader.readTmpVoxelGrid(voxelGrid, paramNumber, -1, -1, -1, data, null, null, null);
            }
            // The visibility flags are indexed like data, by x, y and z; a value of 0 marks a
            // hidden voxel.
            byte[][][] mask = this.selectedModel.getVoxelData().getVisibilityFlags();

            // count starts at -1 and is incremented before use, so at (x1, y1) it equals y1 *
            // loadedX + x1. This matches the output index because loadedX and loadedY equal size1X
            // and size1Y for the bounds that loadModelParameters derives from a 3D grid.
            int count = -1;
            float[] dataz = new float[voxelGrid.loadedZ];
            // These start values are overwritten for each column inside the loops.
            float topz = voxelGrid.originZ - voxelGrid.cellWidthZ;
            float top1 = voxelGrid.originZ;
            float minz = 1e33f;
            float maxz = 1e33f;
            double thick = 1e33;
            int last = -1;

            progressBar.setValue(0);
            // The loop runs inside the button's action handler on the event thread, so
            // update(getGraphics()) paints the bar immediately instead of waiting for a queued
            // repaint.
            progressBar.update(progressBar.getGraphics());

            for (int y1 = 0; y1 < voxelGrid.loadedY; y1++) {
                // Progress is the share of finished rows, so it stays below 100 until the final
                // setValue after the loops.
                int p = (int) (((double) y1 / (double) voxelGrid.loadedY) * 100.0d);
                progressBar.setValue(p);
                progressBar.update(progressBar.getGraphics());
                this.repaint();

                for (int x1 = 0; x1 < voxelGrid.loadedX; x1++) {
                    count++;

                    minz = 1e33f;
                    maxz = -1e33f;
                    thick = 0d;

                    // topz starts one cell below the origin and top1 at the origin, and each grows
                    // by cellWidthZ before use. Cell z1 thus spans topz = originZ + z1 *
                    // cellWidthZ at its bottom up to top1, one cell higher.
                    topz = voxelGrid.originZ - voxelGrid.cellWidthZ;
                    top1 = voxelGrid.originZ;

                    int counted = 0;
                    for (int z1 = 0; z1 < voxelGrid.loadedZ; z1++) {
                        topz += voxelGrid.cellWidthZ;
                        top1 += voxelGrid.cellWidthZ;

                        // Hidden voxels are marked as no-data in dataz and skip the counting
                        // below.
                        if (this.modelOnlyCheck.isSelected() == true) {
                            if (mask[x1][y1][z1] == 0) {
                                dataz[z1] = 1e33f;
                                continue;
                            }
                        }

                        // dataz keeps the raw value, no-data included, so its length stays loadedZ
                        // for the statistics.
                        dataz[z1] = data[x1][y1][z1];

                        // Only values at or below 1e32 count toward the bounds, the thickness and
                        // the divisor counted.
                        if (!(data[x1][y1][z1] > 1e32)) {
                            counted++;

                            // minz is set only once, at the first counted voxel, and because z1
                            // rises that voxel has the lowest bottom. maxz keeps the top of the
                            // highest counted voxel.
                            if (minz > 1e32) {
                                minz = topz;
                            }

                            if (maxz < top1) {
                                maxz = top1;
                            }

                            // Thickness is the number of counted voxels times cellWidthZ, so gaps
                            // between them add nothing. For example, with originZ 0, cellWidthZ 2
                            // and counted voxels at z1 1 and 3, lower is 2, upper is 8 and
                            // thickness is 4.
                            thick += voxelGrid.cellWidthZ;
                        }
                    }

                    if (upperCheck.isSelected() == true) {
                        // A column without any counted voxel gets no-data in every ticked grid,
                        // here and in each block below.
                        if (counted == 0) {
                            upperGrid[count] = 1e33f;
                        } else {
                            upperGrid[count] = maxz;
                        }
                    }

                    if (lowerCheck.isSelected() == true) {
                        if (counted == 0) {
                            lowerGrid[count] = 1e33f;
                        } else {
                            lowerGrid[count] = minz;
                        }
                    }

                    if (thicknessCheck.isSelected() == true) {
                        if (counted == 0) {
                            thicknessGrid[count] = 1e33f;
                        } else {
                            thicknessGrid[count] = (float) thick;
                        }
                    }

                    if (meanCheck.isSelected() || stdDevCheck.isSelected() || medianCheck.isSelected() || absDevCheck.isSelected()) {
                        // The statistics take the whole column, including its 1e33 markers.
                        PointDataStatistics pointStat = new PointDataStatistics(dataz);

                        if (meanCheck.isSelected() == true) {
                            if (counted == 0) {
                                meanGrid[count] = 1e33f;
                            } else {
                                meanGrid[count] = (float) pointStat.mean;
                            }
                        }

                        if (stdDevCheck.isSelected() == true) {
                            if (counted == 0) {
                                stdDevGrid[count] = 1e33f;
                            } else {
                                stdDevGrid[count] = (float) pointStat.stdDev;
                            }
                        }

                        if (medianCheck.isSelected() == true) {
                            if (counted == 0) {
                                medianGrid[count] = 1e33f;
                            } else {
                                medianGrid[count] = (float) pointStat.median;
                            }
                        }

                        if (absDevCheck.isSelected() == true) {
                            // The mean absolute deviation is computed here over the counted values
                            // and divided by counted. For example, values 2, 4 and 6 with a mean
                            // of 4 give (2 + 0 + 2) / 3, about 1.33.
                            double abz = 0d;
                            for (int i = 0; i < dataz.length; i++) {
                                if (dataz[i] > 1e32) {
                                    continue;
                                }
                                abz += Math.abs(dataz[i] - pointStat.mean);
                            }

                            if (counted == 0) {
                                absDevGrid[count] = 1e33f;
                            } else {
                                absDevGrid[count] = (float) abz / counted;
                            }
                        }
                    }

                }
            }
            progressBar.setValue(100);
            progressBar.update(progressBar.getGraphics());
            this.repaint();

            // ####### Point Cloud  ##################################
        } else {
            // For the point-cloud model, this branch walks the output grid cell by cell and
            // collects the placements along each vertical line instead of reading a regular block.
            Vector attributes = voxelGrid.fieldNames;
            int paramIndex = -1;
            int featCount = attributes.size();
            for (int i = 0; i < featCount; i++) {
                if (parameterCombo.getSelectedItem().equals(attributes.get(i))) {
                    paramIndex = (i + 1);
                    break;
                }
            }

            // Passes the chosen field's 1-based index to the reader before any segments are
            // queried.
            VoxelReader.assignFieldValues(voxelGrid, paramIndex, -1, -2, -2);

            Point3d point3d = new Point3d();

            float minz = 1e33f;
            float maxz = -1e33f;
            double thick = 0d;
            double abs = 0d;

            float[] values = null;

            int count = 0;

            progressBar.setValue(0);
            progressBar.update(progressBar.getGraphics());

            int sizes = size1X * size1Y;
            int cc = 0;
            for (int i = 0; i < sizes; i++) {

                // Progress advances once per output row, at the row's first cell.
                if (i % size1X == 0) {
                    progressBar.setValue((int) (((double) i / (double) (size1X * size1Y)) * 100.0d));
                    progressBar.update(progressBar.getGraphics());
                }

                // Converts the row-major index to cell-centre coordinates. For example, with
                // size1X 5, i = 7 is column 2, row 1, at minX + 2 * cellSize and minY + cellSize.
                point3d.x = minX + (i % size1X) * cellSize;
                point3d.y = minY + (i / size1X) * cellSize;
                point3d.z = 0d;
                // A null result sends this point to the else branch, which sets no-data in every
                // ticked grid. An empty list ends with counted 0 and gives the same values.
                Vector plList = selectedModel.findCellsAlong((float) point3d.x, (float) point3d.y);
                minz = 1e33f;
                maxz = -1e33f;
                thick = 0d;
                abs = 0d;

                if (plList != null) {
                    // values gets one slot per placement, so it stays aligned with plList; hidden
                    // segments hold 1e33.
                    values = new float[plList.size()];

                    int counted = 0;
                    int listSize = plList.size();
                    for (int l = 0; l < listSize; l++) {
                        ModelPlacement plmt = (ModelPlacement) plList.get(l);
                        Segment model = plmt.getModel();
                        float modelStart = plmt.getTopZ();
                        float modelEnd = plmt.getBottomZ();

                        if (modelOnlyCheck.isSelected() == true) {
                            if (model.visible == false) {
                                values[l] = 1e33f;
                                continue;
                            }
                        }

                        // The statistics use each segment's sliceValue, while the bounds come
                        // from the placement's getX (top) and getY (bottom). Thickness sums top
                        // minus bottom over the counted segments only.
                        values[l] = model.sliceValue;

                        // Each counted segment widens the bounds: upper is the highest top, lower
                        // is the lowest bottom, and thickness adds top minus bottom. For example,
                        // segments 10..6 and 4..1 give upper 10, lower 1 and thickness 7.
                        if (!(model.sliceValue > 1e32)) {
                            counted++;
                            if (maxz < modelStart) {
                                maxz = modelStart;
                            }

                            if (minz > modelEnd) {
                                minz = modelEnd;
                            }

                            thick += (double) (modelStart - modelEnd);
                        }
                    }

                    if (upperCheck.isSelected() == true) {
                        if (counted == 0) {
                            upperGrid[i] = 1e33f;
                        } else {
                            upperGrid[i] = (float) maxz;
                        }
                    }

                    if (lowerCheck.isSelected() == true) {
                        if (counted == 0) {
                            lowerGrid[i] = 1e33f;
                        } else {
                            lowerGrid[i] = (float) minz;
                        }
                    }

                    if (thicknessCheck.isSelected() == true) {
                        if (counted == 0) {
                            thicknessGrid[i] = 1e33f;
                        } else {
                            thicknessGrid[i] = (float) thick;
                        }
                    }

                    if (meanCheck.isSelected() || stdDevCheck.isSelected() || medianCheck.isSelected() || absDevCheck.isSelected()) {
                        // The statistics take every slot of values, the 1e33 entries of hidden
                        // segments included.
                        PointDataStatistics pointStat = new PointDataStatistics(values);

                        if (meanCheck.isSelected() == true) {
                            if (counted == 0) {
                                meanGrid[i] = 1e33f;
                            } else {
                                meanGrid[i] = (float) pointStat.mean;
                            }
                        }

                        if (stdDevCheck.isSelected() == true) {
                            if (counted == 0) {
                                stdDevGrid[i] = 1e33f;
                            } else {
                                stdDevGrid[i] = (float) pointStat.stdDev;
                            }
                        }

                        if (medianCheck.isSelected() == true) {
                            if (counted == 0) {
                                medianGrid[i] = 1e33f;
                            } else {
                                medianGrid[i] = (float) pointStat.median;
                            }
                        }

                        if (absDevCheck.isSelected() == true) {
                            // This is the same mean absolute deviation as in the regular branch,
                            // taken over values instead of dataz.
                            double abz = 0d;
                            for (int l = 0; l < values.length; l++) {
                                if (values[l] > 1e32) {
                                    continue;
                                }
                                abz += Math.abs(values[l] - pointStat.mean);
                            }
                            if (counted == 0) {
                                absDevGrid[i] = 1e33f;
                            } else {
                                absDevGrid[i] = (float) abz / counted;
                            }
                        }
                    }
                } else {
                    // No placement lies at this point, so every ticked output gets no-data.
                    if (upperCheck.isSelected()) {
                        upperGrid[i] = 1e33f;
                    }

                    if (lowerCheck.isSelected()) {
                        lowerGrid[i] = 1e33f;
                    }

                    if (thicknessCheck.isSelected()) {
                        thicknessGrid[i] = 1e33f;
                    }

                    if (meanCheck.isSelected()) {
                        meanGrid[i] = 1e33f;
                    }

                    if (stdDevCheck.isSelected()) {
                        stdDevGrid[i] = 1e33f;
                    }

                    if (medianCheck.isSelected()) {
                        medianGrid[i] = 1e33f;
                    }

                    if (absDevCheck.isSelected()) {
                        absDevGrid[i] = 1e33f;
                    }
                }
            }
            progressBar.setValue(100);
            progressBar.update(progressBar.getGraphics());
            this.repaint();
        }

        // Each ticked output is wrapped with the shared axes and origin and stored under its key
        // (upper, lower, thickness, mean, std, median or abdev). These keys end up in the saved
        // file names and the layer names.
        ElevationGrid elevationGrid = null;

        if (upperCheck.isSelected()) {
            elevationGrid = new ElevationGrid(x, y, minX, minY, upperGrid, false, null);
            listGrid.put("upper", elevationGrid);
        }

        if (lowerCheck.isSelected()) {
            elevationGrid = new ElevationGrid(x, y, minX, minY, lowerGrid, false, null);
            listGrid.put("lower", elevationGrid);
        }

        if (thicknessCheck.isSelected()) {
            elevationGrid = new ElevationGrid(x, y, minX, minY, thicknessGrid, false, null);
            listGrid.put("thickness", elevationGrid);
        }

        if (meanCheck.isSelected()) {
            elevationGrid = new ElevationGrid(x, y, minX, minY, meanGrid, false, null);
            listGrid.put("mean", elevationGrid);
        }

        if (stdDevCheck.isSelected()) {
            elevationGrid = new ElevationGrid(x, y, minX, minY, stdDevGrid, false, null);
            listGrid.put("std", elevationGrid);
        }

        if (medianCheck.isSelected()) {
            elevationGrid = new ElevationGrid(x, y, minX, minY, medianGrid, false, null);
            listGrid.put("median", elevationGrid);
        }

        if (absDevCheck.isSelected()) {
            elevationGrid = new ElevationGrid(x, y, minX, minY, absDevGrid, false, null);
            listGrid.put("abdev", elevationGrid);
        }

        return listGrid;
    }

    /**
     * Returns the dialog itself; the close handler passes it to the main window.
     */
    final JDialog getDialog() {
        return this;
    }

    /**
     * Returns true and sets exportExtension to the chosen path, or returns false when the user
     * cancels.
     */
    private boolean chooseExportFormat() {
        this.exportExtension = null;
        // The two vectors are filled pair by pair, so entry i of the names matches entry i of the
        // extensions.
        Vector formatNames = new Vector();
        Vector formatExtensions = new Vector();
        formatNames.add(new String(MainApp.localize("Surfer ASCII-Grid *.GRD")));
        formatExtensions.add(new String("GRD"));

        formatNames.add(new String(MainApp.localize("GeoObject Grid *.RST")));
        formatExtensions.add(new String("RST"));

        formatNames.add(new String(MainApp.localize("Binaeres Grid *.BGRID")));
        formatExtensions.add(new String("BGRID"));

        formatNames.add(new String(MainApp.localize("Binaeres Grid *.BGF")));
        formatExtensions.add(new String("BGF"));

        formatNames.add(new String(MainApp.localize("ESRI ASC-Grid *.ASC")));
        formatExtensions.add(new String("ASC"));

        this.exportExtension = FileDialogs.saveFile(MainApp.localize("Raster speichern als") + ":", formatNames,
                formatExtensions, MainApp.mainFrame);

        if (this.exportExtension != null) {
            return true;
        } else {
            return false;
        }
    }

    // Collects the regular voxel models of the project
    private void refreshModels() {
        // The flag stays false while the combo is cleared and refilled, so the events those
        // changes fire do not load parameters midway.
        this.modelComboReady = false;
        modelCombo.removeAllItems();
        models.clear();
        try {
            // Lists only VoxelModel layers whose grid spec is 3D. A NullPointerException anywhere
            // in the scan ends it quietly and keeps the models found so far.
            Vector layers = MainApp.mainWindow.getLayers();
            int layerCount = layers.size();
            for (int i = 0; i < layerCount; i++) {
                Layer layer = (Layer) layers.get(i);
                if (layer instanceof VoxelModel) {
                    VoxelGrid vdata = ((VoxelModel) layer).getVoxelData().getGridSpec();
                    if (vdata.is3D == false) {
                        continue;
                    }
                    String name = layer.getName();
                    modelCombo.addItem(name);
                    models.add((VoxelModel) layer);
                }
            }
        } catch (NullPointerException npe) {
        }

        // The flag is restored first so that selecting the first item fires the combo's action
        // event and loads that model's parameters. With no models, setSelectedIndex(0) throws
        // IllegalArgumentException, which is ignored.
        this.modelComboReady = true;
        try {
            modelCombo.setSelectedIndex(0);
        } catch (IllegalArgumentException iax) {
        }
    }

    /**
     * Maps the chosen name to its model, fills the parameter combo, and stores the bounds and step
     * that buildGrids reads.
     */
    private void loadModelParameters() {

        String selected = (String) modelCombo.getSelectedItem();

        // The first model with an equal name wins. If none matches, selectedModel keeps its
        // earlier value.
        int countModels = models.size();
        for (int i = 0; i < countModels; i++) {
            if (((VoxelModel) models.get(i)).getName().compareTo(selected) == 0) {
                this.selectedModel = (VoxelModel) models.get(i);
                break;
            }
        }

        VoxelGrid vdata = null;
        try {
            // A missing model or grid spec ends the method here and leaves the parameter list and
            // the bounds as they were.
            vdata = this.selectedModel.getVoxelData().getGridSpec();
        } catch (NullPointerException ex) {
        }
        if (vdata == null) {

            this.modelComboReady = true;
            return;
        }

        this.modelComboReady = false;

        Vector names = vdata.fieldNames;

        parameterCombo.removeAllItems();

        int namesTypesCount = names.size();
        // fieldTypes is read in step with fieldNames, and fields typed string are left out of the
        // combo.
        for (int i = 0; i < namesTypesCount; i++) {
            String type = (String) vdata.fieldTypes.get(i);
            if (type.compareTo("string") != 0) {
                String name = (String) names.get(i);
                parameterCombo.addItem(name);
            }
        }

        // The bounds are cell centres. For example, with originX 100, cellWidthX 10 and loadedX 5,
        // minX is 105 and maxX is 145, so buildGrids gets (145 - 105) / 10 + 1 = 5 columns, one
        // per loaded voxel.
        if (vdata.is3D) {
            this.minX = vdata.originX + vdata.cellWidthX / 2d;
            this.minY = vdata.originY + vdata.cellWidthY / 2d;
            this.maxX = (vdata.originX + vdata.cellWidthX / 2d) + vdata.cellWidthX * (vdata.loadedX - 1);
            this.maxY = (vdata.originY + vdata.cellWidthY / 2d) + vdata.cellWidthY * (vdata.loadedY - 1);
            // cellWidthX also serves as the Y step, because buildGrids uses a single cellSize for
            // both axes.
            this.cellSize = vdata.cellWidthX;
        } else {
            // For point clouds, the range shrinks by half a cell on each side, so the first and
            // last centres fall inside it.
            this.minX = vdata.rangeMinX + vdata.cellWidthX / 2d;
            this.minY = vdata.rangeMinY + vdata.cellWidthY / 2d;
            this.maxX = vdata.rangeMaxX - vdata.cellWidthX / 2d;
            this.maxY = vdata.rangeMaxY - vdata.cellWidthY / 2d;
            this.cellSize = vdata.cellWidthX;
        }

        // The flag is set back only after the parameter list has been rebuilt.
        this.modelComboReady = true;

    }

}
