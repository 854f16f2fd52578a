/*
 * Lets the user pick a raster layer, filter local outliers out of it within a square search
 * window, preview the filtered grid and save it. The constructor builds the controls, fills the
 * parallel vectors rasters and rasterNames from the main window's layers, shows the dialog and
 * queues the divider reset. Every control reports to actionPerformed, which keeps the radio
 * buttons and the index-mode controls consistent and tracks selectedRaster. applyFilter passes the
 * control values to GridOperations.smoothGrid, keeps the output in result and renders it with a
 * legend into the preview, while saveRaster writes result and first runs applyFilter when there is
 * none.
 */
package app.grid;

import app.GridLayout2;
import app.MainApp;
import app.stats.ImagePanel;
import app.ui2.FileDialogs;
import app.ui2.LegendPanel2;
import contour.ElevationGrid;
import contour.GridOperations;
import contour.SurfaceImage;
import profile.GridView;
import profile.HeightGridLayer;
import profile.Layer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Dialog that removes local outliers from a raster layer, shows a preview
 * and saves the resulting raster.
 */
public class RasterOutlierDialog extends JDialog implements ActionListener {

    private JComboBox rasterCombo;
    private JRadioButton mildOutlierButton;
    private JRadioButton extremeOutlierButton;

    /**
     * Package-visible so SearchSizeFocusListener can read it; holds the search size handed to
     * smoothGrid, kept as a whole number by setSearchSize.
     */
    JTextField searchSizeField = new JTextField(10);

    private JCheckBox indexRasterBox;
    private JCheckBox selectedOnlyBox;

    private JLabel percentLabel;
    private JSlider percentSlider;
    private ImagePanel previewPanel;

    private JButton applyButton;
    private JButton saveButton;
    private JButton closeButton;

    /**
     * Parallel to rasterNames and to the combo items: index i in each refers to the same layer,
     * which is how actionPerformed maps a chosen name to its grid.
     */
    private Vector rasters = new Vector();
    private Vector rasterNames = new Vector();
    /**
     * Grid of the chosen layer; stays null when no raster layer exists, and applyFilter and
     * saveRaster then return without doing anything.
     */
    private ElevationGrid selectedRaster = null;

    /**
     * Output of the last applyFilter run; cleared when another raster is chosen so that saveRaster
     * computes it again.
     */
    private ElevationGrid result = null;

    private LegendPanel2 legend;
    /**
     * False while loadRasters refills the combo, so the action events fired during that refill are
     * ignored.
     */
    private boolean ready = false;
    private JProgressBar progressBar;

    public RasterOutlierDialog(Frame owner, String title) {
        super(owner, title);
        // Closing through the window frame runs the same hide, dispose and notify steps as the
        // close button.
        this.addWindowListener(new DialogCloseListener(this));

        JSplitPane dividerPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

        this.setLayout(new BorderLayout());

        JPanel leftPanel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = MainApp.borderInsets;
        c.gridwidth = GridBagConstraints.REMAINDER;

        leftPanel.setLayout(gridbag);
        JLabel rasterLabel = new JLabel(MainApp.localize("Raster zum veraendern und speichern auswaehlen"));
        rasterLabel.setForeground(Color.black);
        // A gridwidth of 1 followed by REMAINDER puts a label and its control on one row, with
        // each REMAINDER ending the row.
        c.gridwidth = 1;
        leftPanel.add(rasterLabel,c);

        rasterCombo = new JComboBox();
        // The listener is added before loadRasters, so its final selection of index 0 picks the
        // preselected raster.
        rasterCombo.addActionListener(this);
        loadRasters();
        c.gridwidth = GridBagConstraints.REMAINDER;
        leftPanel.add(rasterCombo,c);

        selectedOnlyBox = new JCheckBox(MainApp.localize("Nur selektierte Wert veraendern"));
        selectedOnlyBox.setSelected(false);
        selectedOnlyBox.addActionListener(this);
        c.gridwidth = 1;
        leftPanel.add(selectedOnlyBox,c);


        indexRasterBox = new JCheckBox(MainApp.localize("Ist ein Index-Raster"));
        indexRasterBox.setSelected(false);
        indexRasterBox.addActionListener(this);
        c.gridwidth = GridBagConstraints.REMAINDER;
        leftPanel.add(indexRasterBox,c);

        JLabel neighborLabel = new JLabel(MainApp.localize("Setze die Suchfeldgroesse"));
        neighborLabel.setToolTipText(MainApp.localize("Das Suchfeld hat dann die Groesse Eingabe*Eingabe um die Ziel-Zelle herum."));
        neighborLabel.setForeground(Color.black);
        c.gridwidth = 1;
        leftPanel.add(neighborLabel,c);
        searchSizeField.setText("4");
        searchSizeField.setAutoscrolls(true);
        searchSizeField.addActionListener(this);
        searchSizeField.setMinimumSize(MainApp.mediumButtonSize);
        // Pressing Enter and losing focus both run setSearchSize, so the field holds a whole
        // number by the time applyFilter parses it.
        searchSizeField.addFocusListener(new SearchSizeFocusListener(this));
        c.gridwidth = GridBagConstraints.REMAINDER;
        leftPanel.add(searchSizeField,c);

        JPanel outlierMethode = new JPanel();
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = MainApp.borderInsets;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        outlierMethode.setLayout(gb);

        // The two radio buttons are not in a ButtonGroup, so actionPerformed is what keeps only
        // one of them selected.
        extremeOutlierButton = new JRadioButton(MainApp.localize("Extreme Ausreisser"));
        extremeOutlierButton.setSelected(true);
        extremeOutlierButton.setToolTipText(MainApp.localize("Findet extreme Ausreisser auf Basis einer Boxplot-Whisker-Laenge im lokalen Suchfeld und eliminiert diese."));
        extremeOutlierButton.addActionListener(this);
        constraints.gridwidth = 1;
        outlierMethode.add(extremeOutlierButton,constraints);

        mildOutlierButton = new JRadioButton(MainApp.localize("Extreme und milde Ausreisser"));
        mildOutlierButton.setSelected(false);
        mildOutlierButton.setToolTipText(MainApp.localize("Findet milde und extreme Ausreisser auf Basis des IQR im lokalen Suchfeld und eliminiert diese."));
        mildOutlierButton.addActionListener(this);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        outlierMethode.add(mildOutlierButton,constraints);

        c.gridwidth = GridBagConstraints.REMAINDER;
        leftPanel.add(outlierMethode,c);

        // Labels for the major ticks; note that the label at value 0 reads 1.
        Hashtable labels2 = new Hashtable();
        labels2.put(0, new JLabel("1"));
        labels2.put(10, new JLabel("10"));
        labels2.put(20, new JLabel("20"));
        labels2.put(30, new JLabel("30"));
        labels2.put(40, new JLabel("40"));
        labels2.put(50, new JLabel("50"));
        labels2.put(60, new JLabel("60"));
        labels2.put(70, new JLabel("70"));
        labels2.put(80, new JLabel("80"));
        labels2.put(90, new JLabel("90"));
        labels2.put(100, new JLabel("100"));

        percentLabel = new JLabel(MainApp.localize("Minimum Flaechen-Prozent (Index)"));
        percentLabel.setForeground(Color.black);
        c.gridwidth = GridBagConstraints.REMAINDER;
        leftPanel.add(percentLabel,c);
        percentSlider = new JSlider();
        percentSlider.setOrientation(SwingConstants.HORIZONTAL);
        percentSlider.setMinimumSize(new Dimension(MainApp.fontSize*20,MainApp.fontSize*8));
        percentSlider.setPreferredSize(new Dimension(MainApp.fontSize*20,MainApp.fontSize*8));
        percentSlider.addMouseListener(createSliderListener());
        percentSlider.setMinimum(0);
        percentSlider.setMaximum(100);
        percentSlider.setMajorTickSpacing(10);
        percentSlider.setMinorTickSpacing(1);
        percentSlider.setLabelTable(labels2);
        percentSlider.setPaintTicks(true);
        percentSlider.setPaintLabels(true);
        // Starts at 10 and disabled; it is enabled only while the index-raster box is checked, but
        // applyFilter passes its value to smoothGrid in every mode.
        percentSlider.setValue(10);
        percentSlider.setEnabled(false);
        c.gridwidth = GridBagConstraints.REMAINDER;
        leftPanel.add(percentSlider,c);

        JScrollPane scrollPane = new JScrollPane(leftPanel,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setPreferredSize(new Dimension(MainApp.fontSize*35, MainApp.fontSize * 40));
        dividerPane.setLeftComponent(scrollPane);

        previewPanel = new ImagePanel();
        previewPanel.setPreferredSize(new Dimension(MainApp.fontSize*60, MainApp.fontSize*40));
        dividerPane.setRightComponent(previewPanel);

        getContentPane().add(dividerPane,BorderLayout.CENTER);

        JPanel p = new JPanel();

        applyButton = new JButton(MainApp.localize("Uebernehmen"));
        applyButton.addActionListener(this);
        applyButton.setHorizontalTextPosition(SwingConstants.CENTER);
        applyButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        applyButton.setBorderPainted(true);
        p.add(applyButton);

        saveButton = new JButton(MainApp.localize("Sichern"));
        saveButton.addActionListener(this);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveButton.setBorderPainted(true);
        p.add(saveButton);

        closeButton = new JButton(MainApp.localize("Schliessen"));
        closeButton.addActionListener(this);
        closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        closeButton.setBorderPainted(true);
        p.add(closeButton);

        progressBar = new JProgressBar();
        progressBar.setStringPainted(true);
        p.add(progressBar);

        getContentPane().add(p,BorderLayout.SOUTH);

        setPreferredSize(new Dimension(MainApp.fontSize * 100, MainApp.fontSize * 60));
        pack();
        setLocationRelativeTo(MainApp.mainFrame);
        toFront();
        // The constructor shows the dialog itself, so callers only need to create it.
        setVisible(true);

        Runnable resetDividerLocationTask = new DividerResetTask(this, dividerPane);
        // setDividerLocation with a fraction only works on a pane that is already laid out on
        // screen, so the 45 % split is queued to run after pack and setVisible have taken effect.
        SwingUtilities.invokeLater(resetDividerLocationTask);
    }

    /**
     * Each source is tested in turn and one event matches at most one block; the raster branch may
     * return early, which is safe because it is the last block but one and the search-size block
     * cannot match the same event.
     */
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == indexRasterBox) {
            // Index mode and the outlier methods exclude each other: checking the box enables the
            // percentage slider and disables both method buttons, which makes applyFilter fall
            // back to method code 2.
            if (indexRasterBox.isSelected()) {
                percentSlider.setEnabled(true);
                mildOutlierButton.setEnabled(false);
                extremeOutlierButton.setEnabled(false);
            } else {
                percentSlider.setEnabled(false);
                mildOutlierButton.setEnabled(true);
                extremeOutlierButton.setEnabled(true);
            }
        }

        e.getSource();
        // Clicking one radio button clears the other, so the two are never selected together.
        if (e.getSource() == mildOutlierButton) {
            mildOutlierButton.setSelected(true);
            extremeOutlierButton.setSelected(false);
        }

        if (e.getSource() == extremeOutlierButton) {
            mildOutlierButton.setSelected(false);
            extremeOutlierButton.setSelected(true);
        }

        if (e.getSource() == this.closeButton) {
            this.setVisible(false);
            this.dispose();
            MainApp.mainWindow.dialogClosed(asDialog());
        }

        if (e.getSource() == this.applyButton) {
            applyFilter();
        }

        if (e.getSource() == this.saveButton) {
            saveRaster();
        }

        if (e.getSource() == rasterCombo) {
            // Events fired while loadRasters fills the combo are dropped until ready is set.
            if (!ready) {
                return;
            }
            // With two layers of the same name, indexOf finds the first, so that first grid is
            // used for either entry.
            int index = rasterNames.indexOf((String) rasterCombo.getSelectedItem());
            if (index == -1) {
                return;
            }
            selectedRaster = (ElevationGrid) rasters.get(index);
            // Only a raster change clears result; changing the method, search size, checkboxes or
            // slider keeps the old result for saving until Apply is pressed.
            result = null;
        }

        if (e.getSource() == searchSizeField) {
            setSearchSize(searchSizeField.getText());
        }

    }


    /**
     * Maps the controls onto smoothGrid's arguments, runs it on the event thread and shows the
     * outcome with a legend in the preview.
     */
    private void applyFilter() {
        if (selectedRaster == null) {
            return;
        }

        // Disabled buttons do not count, so in index mode the code stays 2 even though one button
        // is still selected; otherwise the extreme button gives 0 and the mild button gives 1.
        int outlierMethoden = 2; // Wenn keine Methode aktiv ist (Index-Raster)
        if (mildOutlierButton.isSelected() && mildOutlierButton.isEnabled()) {
            outlierMethoden = 1; // Extreme und milde Ausreisser
        }
        if (extremeOutlierButton.isSelected() && extremeOutlierButton.isEnabled()) {
            outlierMethoden = 0; // Nur extrem
        }

        // Reads the whole number that setSearchSize left in the field, for example 4.
        int sizeNeighborhood = Integer.parseInt(searchSizeField.getText());
        int slideNeighborhood = percentSlider.getValue();

        progressBar.setValue(0);
        // smoothGrid runs on the event thread and so holds up normal repainting; painting the
        // zeroed bar directly makes the reset visible before the work starts.
        progressBar.update(progressBar.getGraphics());

        result = null;
        result = GridOperations.smoothGrid(selectedRaster,sizeNeighborhood,slideNeighborhood,outlierMethoden,selectedOnlyBox.isSelected(),progressBar);

        legend = null;
        legend = new LegendPanel2();
        legend.setTitle(MainApp.localize("Legende") + " : " + "preliminary");
        GridLayout2 gridGL = new GridLayout2();

        // The color range spans the filtered grid's own minimum and maximum, so the legend and the
        // image use the same scale.
        gridGL.setRange(result.getMinZ(),result.getMaxZ());
        legend.setGradient(gridGL.color1,gridGL.color2,gridGL.color3,result.getMinZ(),result.getMaxZ());
        legend.refresh();

        // The selected-only flag is passed to the image as well, matching the flag used for
        // filtering.
        SurfaceImage surf = new SurfaceImage(gridGL.color1,gridGL.color2,gridGL.color3,gridGL.classInterval,gridGL.transparency2D,gridGL.shadingLevel,gridGL.type,result,selectedOnlyBox.isSelected());
        previewPanel.setContent(surf.getImage(), "preview", legend);

        repaint();


    }

    private MouseAdapter createSliderListener() {
        return new ReleaseAdapter(this);
    }


    /**
     * Turns the search-size text into a whole number by parsing it as a float and truncating:
     * "5.7" becomes 5 and "-2.5" becomes -2. Text that does not parse, the empty string included,
     * shows an error and resets the field to 4.
     */
    final void setSearchSize(String s) {
        int val = 4;
        float value = 4;
        try {
            value = Float.parseFloat(s);
            val = (int) value;
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.localize("Fehlerhafte Eingabe: muss eine Zahl sein. "), MainApp.localize("Eingabe"), JOptionPane.ERROR_MESSAGE);
        }
        // The field is rewritten in every case, so an accepted value is shown in its truncated
        // form.
        searchSizeField.setText(Integer.toString(val));
    }

    /**
     * Rebuilds the combo and the parallel vectors from the main window's layers, listing only
     * height grid layers and grid views and storing the grid of each.
     */
    private void loadRasters() {
        ready = false;
        rasterCombo.removeAllItems();
        rasters.clear();
        rasterNames.clear();
        Layer l;
        try {
            // Layers are taken in the main window's order, so index 0 is the first raster layer
            // found.
            for (int i = 0; i < MainApp.mainWindow.getLayers().size(); i++) {
                l = (Layer) MainApp.mainWindow.getLayers().get(i);
                if (l instanceof HeightGridLayer) {
                    rasterCombo.addItem(l.getName());
                    rasterNames.add(l.getName());
                    rasters.add(((HeightGridLayer) l).getGrid());
                } else if (l instanceof GridView) {
                    rasterCombo.addItem(l.getName());
                    rasterNames.add(l.getName());
                    rasters.add(((GridView) l).getGrid());
                }
            }
        } catch (NullPointerException e) {

        }
        ready = true;
        try {
            // With ready now set, selecting index 0 makes actionPerformed pick the first raster;
            // with no raster the combo is empty, the call throws IllegalArgumentException and
            // selectedRaster stays null.
            rasterCombo.setSelectedIndex(0);
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * Gives MainApp.mainWindow.dialogClosed the dialog as a JDialog; DialogCloseListener uses it
     * for the same call.
     */
    final JDialog asDialog() {
        return this;
    }

    /**
     * Asks for a file name and format, filters the selected raster if that has not happened since
     * the last raster change, and writes result.
     */
    private void saveRaster() {
        // typen holds the choice labels and typ the matching format codes at the same index.
        java.util.Vector typen = new java.util.Vector();
        java.util.Vector typ = new java.util.Vector();
        typen.add(new String(MainApp.localize("Surfer ASCII-Grid *.GRD")));
        typ.add(new String("GRD"));
        typen.add(new String(MainApp.localize("GeoObject Grid *.RST")));
        typ.add(new String("RST"));
        typen.add(new String(MainApp.localize("Binaeres Grid *.BGRID")));
        typ.add(new String("BGRID"));
        typen.add(new String(MainApp.localize("Binaeres Grid *.BGF")));
        typ.add(new String("BGF"));
        typen.add(new String(MainApp.localize("ESRI ASC-Grid *.ASC")));
        typ.add(new String("ASC"));
        String filename = FileDialogs.saveFile(MainApp.localize("Raster Namen auswaehlen"), typen, typ, MainApp.mainWindow);
        // A null file name or a missing raster ends the method without writing anything.
        if ((filename == null) || (selectedRaster == null)) {
            return;
        }

        if (result == null) {
            applyFilter();
        }

        // The format comes from the file name's ending, in any case, and any unmatched ending
        // falls back to ASC. Example: "dem.grd" is written as GRD.
        String type = "ASC";

        if (filename.toUpperCase().endsWith("GRD")) {
            type = "GRD";
        }
        if (filename.toUpperCase().endsWith("RST")) {
            type = "RST";
        }
        if (filename.toUpperCase().endsWith("BGRID")) {
            type = "BGRID";
        }
        if (filename.toUpperCase().endsWith("BGF")) {
            type = "BGF";
        }
        if (filename.toUpperCase().endsWith("ASC")) {
            type = "ASC";
        }

        // Writes the filtered grid, not the source raster, in the format taken from the file
        // name's ending.
        result.save(filename, type);
    }
}
