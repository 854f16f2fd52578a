/*
 * Computes statistics of a chosen raster inside each polygon of a chosen shape layer, and writes a
 * copy of that shape to a new shapefile with the statistics added as attributes. The constructor
 * collects shape layers that have a selected geometry and raster layers from the main window,
 * builds the form and shows it at once. Picks in the two combo boxes set gridSource, selectedLayer
 * and selectedData, which exportStatistics reads when OK is pressed. Export asks for a file name
 * and declares the columns. For each shape record it then builds geometry and labels, clips the
 * grid to that geometry and adds the ticked statistics before writing all records.
 */
package app.grid;

import app.MainApp;
import app.math.Point3d;
import app.shapefile.EdgeGroupSource;
import app.shapefile.EdgeLayerSource;
import app.shapefile.NodeLayerSource;
import app.shapefile.PolygonRecord;
import app.shapefile.ShapefileExporter;
import app.ui2.FileDialogs;
import app.ui2.FileNameUtils;
import app.ui2.PathBounds;
import app.ui2.PolygonSet;
import app.ui2.PointDataStatistics;
import contour.ElevationGrid;
import contour.ShapeDataset;
import profile.GridView;
import profile.HeightGridLayer;
import profile.Layer;
import profile.ShapefileLayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

// Zonal-Statistik Dialog
public class ZonalStatsDialog extends JDialog implements ActionListener
{

  // Dialog-Komponenten
  private JComboBox rasterBox, shapeBox;
  private JRadioButton fullStatsButton, selectedStatsButton;
  private JCheckBox meanBox, stdDevBox, medianBox, iqrBox, whiskerBox, minimumBox, maximumBox;
  private JButton okButton, closeButton;
  private JProgressBar progressBar;

  // Liste an geladenen Shape-Layern mit Geometrie aus MainApp.mainWindow
  private Vector rasterList = new Vector();
  /**
   * Names shown in shapeBox, added in the same order as the layers in rasterList, so index j in
   * the box maps to layer j.
   */
  private Vector shapeNames = new Vector();
  // Liste an geladenen Rastern (Hoehenraster und Grid-Ansichten)
  private Vector rasterSources = new Vector();
  /**
   * Kept parallel to rasterSources and to the rasterBox items, because loadRasters adds to all
   * three in one step.
   */
  private Vector rasterNames = new Vector();

  // Raster-Datenquelle
  private ElevationGrid gridSource = null;

  // Shape-Datei
  private ShapefileLayer selectedLayer = null;

  // Shape-Datenquelle
  private ShapeDataset selectedData = null;

  // Verhindert die Auswertung von Auswahl-Ereignissen, waehrend die Raster-Liste befuellt wird
  private boolean listsReady = false;

  public ZonalStatsDialog(Frame frame, String s)
  {
    super(frame, s);

    // Closing from the window frame runs the same hide, dispose and notify steps as the close
    // button.
    addWindowListener(new DialogCloseListener2(this));

    // vorhandene Shape-Layer
    try
    {
      // If any lookup in this block yields null, the NullPointerException stops the scan and the
      // shapes found so far are kept.
      Vector layers = MainApp.mainWindow.getLayers();
      int i = layers.size();
      for (int j = 0; j < i; j++)
      {
        Layer r = (Layer)layers.get(j);
        if (r instanceof ShapefileLayer && ((ShapefileLayer)r).getSelectedGeometry() != null)
        {
          shapeNames.add(((ShapefileLayer)r).getName());
          rasterList.add((ShapefileLayer)r);
        }
      }
    } catch (NullPointerException ignored)
    {
    }

    setLayout(new BorderLayout());

    JPanel panel = new JPanel();
    GridBagLayout gridbaglayout = new GridBagLayout();
    GridBagConstraints gridbagconstraints = new GridBagConstraints();
    // REMAINDER ends a row, 1 keeps the next component on it.
    gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
    gridbagconstraints.insets = MainApp.borderInsets;
    gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
    panel.setLayout(gridbaglayout);

    JLabel title = new JLabel(MainApp.localize("Raster-Statistik in Polygon-Shape uebertragen"));
    title.setForeground(Color.black);
    gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
    panel.add(title, gridbagconstraints);

    JLabel rasterLabel = new JLabel(MainApp.localize("Waehle Raster"));
    rasterLabel.setForeground(Color.black);
    gridbagconstraints.gridwidth = 1;
    panel.add(rasterLabel, gridbagconstraints);
    rasterBox = new JComboBox();
    // The listener is attached before loadRasters runs, so the index 0 selection made there
    // reaches actionPerformed and sets gridSource to the first raster, if there is one.
    rasterBox.addActionListener(this);

    // Raster-Liste befuellen
    loadRasters();
    gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
    panel.add(rasterBox, gridbagconstraints);

    JLabel shapeLabel = new JLabel(MainApp.localize("Waehle Polygon-Shape"));
    shapeLabel.setForeground(Color.black);
    gridbagconstraints.gridwidth = 1;
    panel.add(shapeLabel, gridbagconstraints);
    shapeBox = new JComboBox();
    // Items are added before the listener is attached, so only the explicit selection below
    // reaches actionPerformed.
    if (!shapeNames.isEmpty())
      for (int i = 0; i < shapeNames.size(); i++)
        shapeBox.addItem((String)shapeNames.get(i));
    shapeBox.addActionListener(this);
    try
    {
      // listsReady is already true from loadRasters, so this selection sets selectedLayer and
      // selectedData to the first shape. With no shapes the call throws, the exception is ignored
      // and both stay null.
      shapeBox.setSelectedIndex(0);
    } catch (Exception ignored)
    {
    }
    gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
    panel.add(shapeBox, gridbagconstraints);
    
    // Statistik
    fullStatsButton = new JRadioButton(MainApp.localize("Volle Statistik"));
    // Full statistics is the default, which is why every statistic box below starts ticked and
    // locked.
    fullStatsButton.setSelected(true);
    // The two radio buttons share no ButtonGroup, so actionPerformed keeps them exclusive by
    // setting both.
    fullStatsButton.addActionListener(this);
    gridbagconstraints.gridwidth = 1;
    panel.add(fullStatsButton, gridbagconstraints);
    selectedStatsButton = new JRadioButton(MainApp.localize("Ausgewaehlte Statistik"));
    selectedStatsButton.setSelected(false);
    selectedStatsButton.addActionListener(this);
    gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
    panel.add(selectedStatsButton, gridbagconstraints);

    // auswaehlbare Statistiken
    JPanel zp = new JPanel();
    GridBagLayout gridbaglayout1 = new GridBagLayout();
    GridBagConstraints gridbagconstraints1 = new GridBagConstraints();
    gridbagconstraints1.anchor = GridBagConstraints.NORTHWEST;
    gridbagconstraints1.insets = MainApp.borderInsets;
    gridbagconstraints1.gridwidth = GridBagConstraints.REMAINDER;
    zp.setLayout(gridbaglayout1);
    // Boxes are laid out in the same order as the columns that exportStatistics appends: mean,
    // deviation, median, quartiles, whiskers, minimum, maximum.
    meanBox = new JCheckBox(MainApp.localize("Mittelwert"));
    meanBox.setSelected(true);
    meanBox.setEnabled(false);
    gridbagconstraints1.gridwidth = 1;
    zp.add(meanBox, gridbagconstraints1);
    stdDevBox = new JCheckBox(MainApp.localize("Standardabweichung"));
    stdDevBox.setSelected(true);
    stdDevBox.setEnabled(false);
    gridbagconstraints1.gridwidth = 1;
    zp.add(stdDevBox, gridbagconstraints1);
    medianBox = new JCheckBox(MainApp.localize("Median"));
    medianBox.setSelected(true);
    medianBox.setEnabled(false);
    gridbagconstraints1.gridwidth = 1;
    zp.add(medianBox, gridbagconstraints1);
    iqrBox = new JCheckBox(MainApp.localize("Interquartilsgrenzen"));
    iqrBox.setSelected(true);
    iqrBox.setEnabled(false);
    // Ending the row after the fourth box splits the checkboxes into rows of four and three.
    gridbagconstraints1.gridwidth = GridBagConstraints.REMAINDER;
    zp.add(iqrBox, gridbagconstraints1);
    whiskerBox = new JCheckBox(MainApp.localize("Whisker-Grenzen"));
    whiskerBox.setSelected(true);
    whiskerBox.setEnabled(false);
    gridbagconstraints1.gridwidth = 1;
    zp.add(whiskerBox, gridbagconstraints1);
    minimumBox = new JCheckBox(MainApp.localize("Minimum"));
    minimumBox.setSelected(true);
    minimumBox.setEnabled(false);
    gridbagconstraints1.gridwidth = 1;
    zp.add(minimumBox, gridbagconstraints1);
    maximumBox = new JCheckBox(MainApp.localize("Maximum"));
    maximumBox.setSelected(true);
    maximumBox.setEnabled(false);
    gridbagconstraints1.gridwidth = GridBagConstraints.REMAINDER;
    zp.add(maximumBox, gridbagconstraints1);
    gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
    panel.add(zp, gridbagconstraints);

    // Button-Panel
    JPanel panel1 = new JPanel();
    okButton = new JButton(MainApp.localize("OK und Sichern"));
    okButton.addActionListener(this);
    okButton.setHorizontalTextPosition(SwingConstants.CENTER);
    okButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    okButton.setBorderPainted(true);
    panel1.add(okButton);
    closeButton = new JButton(MainApp.localize("Schliessen"));
    closeButton.addActionListener(this);
    closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
    closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    closeButton.setBorderPainted(true);
    panel1.add(closeButton);
    // Shows percent of records processed during export.
    progressBar = new JProgressBar();
    progressBar.setStringPainted(true);
    panel1.add(progressBar);

    getContentPane().add(panel, "Center");
    getContentPane().add(panel1, "South");

    // The constructor shows the dialog itself, so callers need no separate setVisible call.
    pack();
    setLocationRelativeTo(MainApp.mainFrame);
    toFront();
    setVisible(true);

  }

  /**
   * One handler serves every control. Each branch checks the event source, and the combo branches
   * return early while the lists are being filled.
   */
  @Override
  public void actionPerformed(ActionEvent actionevent)
  {
    int i;
    
    if (actionevent.getSource() == fullStatsButton)
    {
      fullStatsButton.setSelected(true);
      selectedStatsButton.setSelected(false);
      
      // Going back to full statistics ticks every box again, which discards choices made in
      // selected mode.
      meanBox.setSelected(true);
      meanBox.setEnabled(false);
      stdDevBox.setSelected(true);
      stdDevBox.setEnabled(false);
      medianBox.setSelected(true);
      medianBox.setEnabled(false);
      iqrBox.setSelected(true);
      iqrBox.setEnabled(false);
      whiskerBox.setSelected(true);
      whiskerBox.setEnabled(false);
      minimumBox.setSelected(true);
      minimumBox.setEnabled(false);
      maximumBox.setSelected(true);
      maximumBox.setEnabled(false);
    }  
    if (actionevent.getSource() == selectedStatsButton)
    {
      fullStatsButton.setSelected(false);
      selectedStatsButton.setSelected(true);
      
      // Only enabling happens here, so each box keeps its tick until the user changes it.
      meanBox.setEnabled(true);
      stdDevBox.setEnabled(true);
      medianBox.setEnabled(true);
      iqrBox.setEnabled(true);
      whiskerBox.setEnabled(true);
      minimumBox.setEnabled(true);
      maximumBox.setEnabled(true);
    }
    
    // Raster waehlen
    if (actionevent.getSource() == rasterBox)
    {
      // Skips the events fired while loadRasters clears and refills the box.
      if (!listsReady)
        return;
      i = rasterBox.getSelectedIndex();
      // The combo index selects the matching grid because loadRasters adds items and grids
      // together.
      gridSource = (ElevationGrid)rasterSources.get(i);
    }

    // Shape waehlen
    if (actionevent.getSource() == shapeBox)
    {
      if (!listsReady)
        return;
      i = shapeBox.getSelectedIndex();
      // rasterList was filled in the same order as shapeBox, so the index picks the chosen layer
      // and its dataset.
      selectedLayer = (ShapefileLayer)rasterList.get(i);
      selectedData = selectedLayer.getShapeFile();
    }

    // Dialog schliessen
    if (actionevent.getSource() == closeButton)
    {
      // Same sequence as DialogCloseListener2, so the main window is told about the closure
      // whichever way the dialog is closed.
      setVisible(false);
      dispose();
      MainApp.mainWindow.dialogClosed(getDialog());
    }
  
    // Statistiken sichern
    if (actionevent.getSource() == okButton)
    {
      exportStatistics();
    }
    
  } // end actionPerformed

  // Je Datensatz des Shapes: Geometrie mit ihren Attributwerten (Polygon = 5, PolygonZ = 15)
  private Vector buildRows()
  {
    
    Vector rows = new Vector();
    
    // Type 5 records are cast to NodeLayerSource and type 15 to EdgeLayerSource. Any other type
    // returns an empty vector.
    if (selectedData.getShapeType() == 5)
    {
      PathBounds pathbounds;
      Vector values;
      NodeLayerSource record;
  
      int recordCount = selectedData.getRecordCount();
      int index = 0;
      for (int row = 0; row < recordCount; row++)
      {
        values = new Vector();
        // Every field value is trimmed and listed in field order, so the labels line up with the
        // field names that head the exported file.
        for (int col = 0, fieldCount = selectedData.getFieldNames().size(); col < fieldCount; col++)
          values.add(selectedData.getValue(col, row).trim());
        record = (NodeLayerSource)selectedData.getRecord(row);
        // One PathBounds per record, in record order, so row i pairs with record i of selectedData
        // during export.
        pathbounds = new PathBounds(record, values);
        rows.add(pathbounds);
      }
    }
    
    if (selectedData.getShapeType() == 15)
    {
      PathBounds pathbounds;
      Vector values;
      EdgeLayerSource record;
  
      int recordCount = selectedData.getRecordCount();
      int index = 0;
      for (int row = 0; row < recordCount; row++)
      {
        values = new Vector();
        for (int col = 0, fieldCount = selectedData.getFieldNames().size(); col < fieldCount; col++)
          values.add(selectedData.getValue(col, row).trim());
        record = (EdgeLayerSource)selectedData.getRecord(row);
        pathbounds = new PathBounds(record, values);
        rows.add(pathbounds);
      }
      
      return rows;
    }
      
    return rows;
  }

  // Raster-Liste laden
  private void loadRasters()
  {
    
    // The lists are cleared first so repeated calls do not stack duplicates. listsReady stays
    // false so the removals and additions are ignored by actionPerformed.
    listsReady = false;
    rasterBox.removeAllItems();
    rasterSources.clear();
    rasterNames.clear();
    
    try
    {
      Vector v = MainApp.mainWindow.getLayers();
      int k = v.size();
      for (int i = 0; i < k; i++)
      {
        Layer r = (Layer)v.get(i);
        // Height grid layers and grid views both supply an ElevationGrid. Other layer types are
        // skipped.
        if (r instanceof HeightGridLayer)
        {
          rasterBox.addItem(r.getName());
          rasterNames.add(r.getName());
          rasterSources.add(((HeightGridLayer)r).getGrid());
        } else if (r instanceof GridView)
        {
          rasterBox.addItem(r.getName());
          rasterNames.add(r.getName());
          rasterSources.add(((GridView)r).getGrid());
        }
      }

    }
    catch (NullPointerException ignored) { }

    // Set before selecting index 0 so that this selection does set gridSource. With no rasters the
    // call throws and gridSource keeps its value.
    listsReady = true;
    try
    {
      rasterBox.setSelectedIndex(0);
    } catch (IllegalArgumentException ignored)
    {
    }
  }

  /**
   * Returns statistics over a copy of the whole grid in which cells outside the polygon set hold
   * the NODATA marker. A null group returns null.
   */
  private PointDataStatistics clipGrid(PolygonSet group)
  {
    
    PointDataStatistics result = null;
    if (group == null)
      return result;
    
    double originX = gridSource.getOriginX();
    double originY = gridSource.getOriginY();
    int numColumns = gridSource.getXCoords().length;
    float cellWidth = gridSource.getCellSize();
    float clipped[] = new float[gridSource.getRawValues().length];
    
    for (int j = 0; j < gridSource.getRawValues().length; j++)
    {
      // Row-major layout: index j lies at column j % numColumns and row j / numColumns, both
      // scaled by the one cell size. For example, with 4 columns and cell size 10, j = 6 is column
      // 2, row 1, at (originX + 20, originY + 10).
      Point3d point3d = new Point3d(originX + j % numColumns * cellWidth,
                                    originY + j / numColumns * cellWidth,
                                    0D);
      if (group != null)
      {
        // Cells whose computed point lies inside the polygon set keep their raw value.
        if (group.contains(point3d.x, point3d.y))
          clipped[j] = gridSource.getRawValues()[j];
        else
          clipped[j] = 1.0E33F; // NODATA
      }
    }
    
    result = new PointDataStatistics(clipped);
    return result;
  }

  /**
   * Used by both close paths to pass this dialog to the main window.
   */
  final JDialog getDialog()
  {
    return this;
  }

  /**
   * Writes one record per shape record with its original attributes plus the ticked statistics.
   * Nothing is written if no file name comes back or if a raster or shape is not selected.
   */
  private void exportStatistics()
  {

    progressBar.setValue(0);
    // Painting through getGraphics updates the bar while export runs inside the event handler,
    // where a normal repaint would wait until the handler returns.
    progressBar.update(progressBar.getGraphics());

    // Shape type 15 takes the PolygonZ path. Any other type, or no layer, is written as plain
    // polygons.
    boolean polygon = true;
    if (selectedLayer != null && selectedLayer.getShapeFile().getShapeType() == 15)
      polygon = false;
    
    Vector extensionsVec = new Vector();
    Vector fileTypesVec = new Vector();
    extensionsVec.add(new String(MainApp.localize("ESRI shape *.shp")));
    fileTypesVec.add(new String("SHP"));
    String file = FileDialogs.saveFile(MainApp.localize("ESRI shape Namen auswaehlen"),
                                                      extensionsVec,
                                                      fileTypesVec,
                                                      MainApp.mainWindow);

    if (file == null)
      return;

    if (gridSource != null && selectedLayer != null)
    {
      ShapefileExporter sexport = new ShapefileExporter();
      PointDataStatistics resultdata;
      Vector attribValues;

      // Attributliste angelegt auf der Basis existierender fieldnames
      Vector atts = new Vector(); 
      // Original field names come first so each record's own values, which buildRows lists in the
      // same order, keep their columns.
      Vector atts2 = selectedLayer.getShapeFile().getFieldNames();
      for (int i = 0; i < atts2.size(); i++)
        atts.add(atts2.get(i));

      // fuegt der Attributliste die Namen der zu exportierenden Statistikfields hinzu
      if (meanBox.isSelected())
        atts.add("Mean");
      if (stdDevBox.isSelected())
        atts.add("StdDev");
      if (medianBox.isSelected())
        atts.add("Median");
      // Quartiles and whiskers each add two columns, lower then upper, so full statistics adds
      // nine columns after the original ones.
      if (iqrBox.isSelected()) {
        atts.add("IQR25");
        atts.add("IQR75");
      }
      if (whiskerBox.isSelected()) {
        atts.add("LowWhisker");
        atts.add("UpWhisker");
      }
      if (minimumBox.isSelected())
        atts.add("Minimum");
      if (maximumBox.isSelected())
        atts.add("Maximum");
      // Every column, the original ones included, is declared with the same width.
      int[] lens = new int[atts.size()];
      for (int i = 0; i < lens.length; i++)
        lens[i] = 254; // maxlen
      sexport.initFields(atts, lens);

      // Datensaetze hinzufuegen
      // (Attribute und Geometrien bleiben identisch und werden durch die Statistikwerte erweitert.)
      Vector rows = buildRows();
      int rowCount = rows.size();
      for (int i = 0; i < rowCount; i++)
      {
        // Percent done before record i. For example, record 3 of 8 shows 37, since 3 / 8 * 100 =
        // 37.5 is truncated.
        progressBar.setValue((int) ((double) i / (double) rowCount * 100));
        progressBar.update(progressBar.getGraphics());
        // The grid is clipped to this record's paths, and the statistics are appended to the
        // record's own label vector in the same order as the header columns.
        resultdata = clipGrid(((PathBounds)rows.get(i)).getPaths());
        attribValues = ((PathBounds)rows.get(i)).getLabels();
        // fuegt die Statistikwerte den Attributen des bestehenden Polygon-Shapes hinzu
        if (meanBox.isSelected())
          attribValues.add(Double.toString(resultdata.mean));
        if (stdDevBox.isSelected())
          attribValues.add(Double.toString(resultdata.stdDev));
        if (medianBox.isSelected())
          attribValues.add(Double.toString(resultdata.median));
        if (iqrBox.isSelected()){
          attribValues.add(Double.toString(resultdata.quartiles[0]));
          attribValues.add(Double.toString(resultdata.quartiles[1]));
        }
        if (whiskerBox.isSelected()) {
          attribValues.add(Double.toString(resultdata.mildOutlierBounds[0]));
          attribValues.add(Double.toString(resultdata.mildOutlierBounds[1]));
        }
        if (minimumBox.isSelected())
          attribValues.add(Double.toString(resultdata.min));
        if (maximumBox.isSelected())
          attribValues.add(Double.toString(resultdata.max));
        // exportiere Daten
        if (polygon)
          sexport.addPolygon(attribValues,
              (PolygonRecord)selectedData.getRecord(i));
        else {
          // Record i of selectedData is the one row i was built from, so attributes and geometry
          // stay paired.
          sexport.addPolygonZ(attribValues,
              (EdgeGroupSource)selectedData.getRecord(i));
        }
      }
      // Set to 100 explicitly because the last value set in the loop is below 100.
      progressBar.setValue(100);
      progressBar.update(progressBar.getGraphics());
      // exportiere gesamtes (Multi-)Polygon-Shape
      String fileName = FileNameUtils.stripExtension(file);
      // The busy state covers only the file writing, which takes the chosen name without its
      // extension.
      MainApp.mainWindow.setBusy(true);
      if (polygon)
        sexport.writePolygonFiles(fileName);
      else {
        sexport.writePolygonZFiles(fileName);
      }
      MainApp.mainWindow.setBusy(false);
    }
    return;
  }

} // end class ZonalStatsDialog
