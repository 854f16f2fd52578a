/*
 * Lets the user weigh geo factors against each other in pairs and turns those judgements into a
 * weight vector. The comparisons live in a square matrix, which is mirrored into matrixData with
 * an extra header row and column for the raw table. loadFromModel, setCriteria, addCriteria and
 * removeCriteria each rebuild these arrays and then run refreshNormalizedTable, computePriorities
 * and updateConsistency in that order, because each step reads what the one before wrote.
 * updateConsistency picks the more consistent priority vector, scales it to sum 1 and stores it in
 * the dialog's model. Picking a pair in either combo maps its two mirrored matrix entries onto the
 * 1 to 17 sliders, and listenersEnabled mutes combo events that the code itself causes.
 */
package app.ui4;

import app.MainApp;
import app.ui2.ArrayUtils;
import app.ui2.MathUtil;
import app.weights.BarChartPanel;
import app.weights.MatrixUtils;
import profile.GridView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Panel for the pairwise comparison of the geo factors.
 * Uses the SliderMouseListener, TableDataModel,
 * GreenDiagonalCellRenderer,
 * CyanDiagonalCellRenderer, BarChartPanel
 */
public class PairwiseComparisonPanel extends JPanel implements ActionListener {

   /**
    * Pattern for the first formatter only; the constructor replaces decimalFormat with a formatter
    * that has its own pattern.
    */
   private static String numberPattern = "########.##";

   /**
    * Static, so one formatter is shared by all instances, and every constructor call replaces it.
    */
   private static DecimalFormat decimalFormat = new DecimalFormat (numberPattern);

   /**
    * Owning dialog. Its model holds the geo factors and weights, and the criteria methods read and
    * notify its leftPanel and editorPanel.
    */
   AppDialog context = null;

    private JComboBox firstCombo, secondCombo;

    /**
     * Vertical sliders on a 1 to 17 scale where 9 means equal importance. Like several fields
     * below, they are package-visible, so other classes in app.ui4 can reach them.
     */
    JSlider firstSlider, secondSlider;   

    private JTable matrixTable;

    private JTable normalizedTable;

    private JScrollPane matrixScroll, normalizedScroll;

    /**
     * Shows the localized confirmed or not confirmed text that updateConsistency chooses from the
     * ratio.
     */
    private JTextField consistencyResult = new JTextField (10);

    /**
     * Shows the ratio formatted with decimalFormat and reads "0" until the first update.
     */
    private JTextField consistencyRatio = new JTextField (10);

   /**
    * Bar chart of the priorities, with the pair currently being compared highlighted by name.
    */
   BarChartPanel comparisonView = null;

   /**
    * Model of the raw table; its data is matrixData, with labels as the column headers.
    */
   TableDataModel matrixModel = null;

   private GreenDiagonalCellRenderer matrixRenderer = null;

   private TableDataModel normalizedModel = null;

   private CyanDiagonalCellRenderer normalizedRenderer = null;

   /**
    * Names of the compared factors in matrix order. Index i here is row and column i of matrix,
    * and row and column i + 1 of the table data.
    */
   List criteria = new ArrayList();

   /**
    * Names last picked in the two combos; rebuildCombos uses them to restore the selection after
    * the criteria change.
    */
   String firstSelected = "";

   String secondSelected = "";

   /**
    * While this is false, actionPerformed ignores combo events, so filling or selecting items from
    * code does not redraw the chart or move the sliders.
    */
   private boolean listenersEnabled = true;

   /**
    * Lowered while this class moves the sliders or rebuilds the combos, and raised again
    * afterwards.
    */
   boolean syncEnabled = false;

   /**
    * Matrix entry for the first factor against the second in the current pair; secondValue holds
    * its mirror. Both start at 1, meaning equal.
    */
   double firstValue = 1.0d;

   double secondValue = 1.0d;

   /**
    * n by n comparison matrix, where n is the number of criteria. Entry [i][j] rates factor i
    * against factor j, and every new cell starts at 1.
    */
   double[][] matrix;

   private double[][] normalizedMatrix;

   /**
    * (n + 1) by (n + 1) table data. Cell [0][0] is empty, row 0 and column 0 hold the factor
    * names, and cell [i + 1][j + 1] holds matrix[i][j].
    */
   Object[][] matrixData;

   private Object[][] normalizedData;

   /**
    * Column headers: an empty first entry followed by the n factor names.
    */
   private String[] labels;

   /**
    * Weights published to the model and the chart. They are copied from whichever candidate vector
    * is more consistent and scaled to sum 1.
    */
   double[] priorities;

   /**
    * Candidate vector from MatrixUtils.principalEigenvector on the raw matrix;
    * normalizedPriorities holds the row means of the normalized matrix.
    */
   private double[] rawPriorities;

   private double[] normalizedPriorities;

   /**
    * Checked by reset: when true, reset tells the left panel that the weights are no longer done
    * and then clears this flag.
    */
   boolean registered = false;

  /**
   * Constructor for the PairwiseComparisonPanel object
   *
   * @param context the owning dialog
   */
  public PairwiseComparisonPanel(AppDialog context) {
    // The formatter built here uses fixed separators, so numbers look the same under any default
    // locale.
    this.context = context;
    DecimalFormatSymbols dfs = new DecimalFormatSymbols();
    dfs.setDecimalSeparator('.');
    dfs.setGroupingSeparator(',');
    // "0.000" keeps a leading zero and exactly three decimals; for example, 0.1 prints as "0.100"
    // and 0.0834 as "0.083".
    decimalFormat = new DecimalFormat("########0.000", dfs);

    // *** lay out the components ***
    this.setLayout(new BorderLayout());
    this.setFont(new Font(MainApp.fontName, Font.PLAIN, MainApp.fontSize));

    // Left column: two combos to pick a pair, two sliders to rate it, and the bar chart below
    // them.
    JPanel leftPanel = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    leftPanel.setLayout(gbl);

    gbc.anchor = GridBagConstraints.WEST;

    //  *** left overview panel ***
    gbc.gridwidth = 1;
    gbc.insets = new Insets(3, 10, 3, 3);

    // -- column headings --
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.insets = new Insets(3, 10, 3, 10);
    JLabel firstLabel = new JLabel(MainApp.localize("Waehle ersten Geofaktor aus: "));
    firstLabel.setForeground(new Color(0.0f, 0.0f, 0.0f));
    gbc.gridwidth = 1;
    leftPanel.add(firstLabel, gbc);
    JLabel secondLabel = new JLabel(MainApp.localize("Waehle zweiten Geofaktor aus: "));
    secondLabel.setForeground(new Color(0.0f, 0.0f, 0.0f));
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    leftPanel.add(secondLabel, gbc);

    // -- first row --
    firstCombo = new JComboBox();
    firstCombo.setPreferredSize(new Dimension(MainApp.fontSize * 15, MainApp.fontSize * 2));
    firstCombo.setMinimumSize(new Dimension(MainApp.fontSize * 15, MainApp.fontSize * 2));
    // Combos and sliders stay disabled until loadFromModel or setCriteria loads the criteria.
    firstCombo.setEnabled(false);
    firstCombo.addActionListener(this);
    gbc.gridwidth = 1;
    leftPanel.add(firstCombo, gbc);
    secondCombo = new JComboBox();
    secondCombo.setPreferredSize(new Dimension(MainApp.fontSize * 15, MainApp.fontSize * 2));
    secondCombo.setMinimumSize(new Dimension(MainApp.fontSize * 15, MainApp.fontSize * 2));
    secondCombo.setEnabled(false);
    secondCombo.addActionListener(this);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    leftPanel.add(secondCombo, gbc);

    // -- labels for sliders --
    Hashtable labelTable = new Hashtable();
    // Labels sit on odd positions only. Position 1 is extreme on the less important side, 9 is
    // equal and 17 is extreme on the more important side; each step of 2 moves one grade.
    labelTable.put(Integer.valueOf(1), new JLabel(MainApp.localize("Extrem weniger wichtig")));
    labelTable.put(Integer.valueOf(3), new JLabel(MainApp.localize("Sehr stark weniger wichtig")));
    labelTable.put(Integer.valueOf(5), new JLabel(MainApp.localize("Stark weniger wichtig")));
    labelTable.put(Integer.valueOf(7), new JLabel(MainApp.localize("Moderat weniger wichtig")));
    labelTable.put(Integer.valueOf(9), new JLabel(MainApp.localize("Gleich wichtig")));
    labelTable.put(Integer.valueOf(11), new JLabel(MainApp.localize("Moderat wichtiger")));
    labelTable.put(Integer.valueOf(13), new JLabel(MainApp.localize("Stark wichtiger")));
    labelTable.put(Integer.valueOf(15), new JLabel(MainApp.localize("Sehr stark wichtiger")));
    labelTable.put(Integer.valueOf(17), new JLabel(MainApp.localize("Extrem wichtiger")));
    JLabel desc = new JLabel(MainApp.localize("Wie wichtig ist der eine Geofaktor im Vergleich zum anderen?"));
    desc.setForeground(new Color(0.0f, 0.0f, 0.0f));
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    leftPanel.add(desc, gbc);
    JLabel firstHeader = new JLabel(MainApp.localize("Erster Geofaktor"));
    firstHeader.setForeground(new Color(0.0f, 0.0f, 0.0f));
    gbc.gridwidth = 1;
    leftPanel.add(firstHeader, gbc);
    JLabel secondHeader = new JLabel(MainApp.localize("Zweiter Geofaktor"));
    desc.setForeground(new Color(0.0f, 0.0f, 0.0f));
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    leftPanel.add(secondHeader, gbc);

    // -- sliders --
    firstSlider = new JSlider();
    firstSlider.setOrientation(SwingConstants.VERTICAL);
    firstSlider.setMinimumSize(new Dimension(MainApp.fontSize * 15, MainApp.fontSize * 21));
    firstSlider.addMouseListener(createSliderListener());
    // With a range of 1 to 17 and major ticks every 2, the major ticks line up with the
    // odd-numbered labels; the start value 9 is the equal position.
    firstSlider.setMinimum(1);
    firstSlider.setMaximum(17);
    firstSlider.setMajorTickSpacing(2);
    firstSlider.setMinorTickSpacing(1);
    firstSlider.setLabelTable(labelTable);
    firstSlider.setPaintTicks(true);
    firstSlider.setPaintLabels(true);
    firstSlider.setValue(9);
    firstSlider.setEnabled(false);
    gbc.gridwidth = 1;
    leftPanel.add(firstSlider, gbc);
    secondSlider = new JSlider();
    secondSlider.setOrientation(SwingConstants.VERTICAL);
    secondSlider.setMinimumSize(new Dimension(MainApp.fontSize * 15, MainApp.fontSize * 21));
    secondSlider.addMouseListener(createSliderListener());
    secondSlider.setMinimum(1);
    secondSlider.setMaximum(17);
    secondSlider.setMajorTickSpacing(2);
    secondSlider.setMinorTickSpacing(1);
    secondSlider.setLabelTable(labelTable);
    secondSlider.setPaintTicks(true);
    secondSlider.setPaintLabels(true);
    secondSlider.setValue(9);
    secondSlider.setEnabled(false);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    leftPanel.add(secondSlider, gbc);
    gbc.insets = new Insets(10, 10, 10, 10);
    // Placed under the sliders with a full-row constraint.
    comparisonView = new BarChartPanel();
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    leftPanel.add(comparisonView, gbc);

    // create right table panel
    JPanel rightPanel = new JPanel();
    // Right column: the raw matrix table, the normalized table and the two consistency fields.
    GridBagLayout gblRight = new GridBagLayout();
    GridBagConstraints gbcRight = new GridBagConstraints();
    rightPanel.setLayout(gblRight);
    gbcRight.anchor = GridBagConstraints.WEST;
    gbcRight.gridwidth = 1;
    gbcRight.insets = new Insets(3, 3, 3, 3);
    JLabel rawLabel = new JLabel(MainApp.localize("Gesetzte Gewichte-Matrix"));
    rawLabel.setForeground(new Color(0.0f, 0.0f, 0.0f));
    gbcRight.gridwidth = GridBagConstraints.REMAINDER;
    rightPanel.add(rawLabel, gbcRight);

    //  raw table
    matrixModel = new TableDataModel(this);
    // The table gets this panel's matrixModel, and the renderer gets the panel itself.
    matrixTable = new JTable(matrixModel);
    matrixTable.setFillsViewportHeight(true);
    matrixRenderer = new GreenDiagonalCellRenderer(this);
    matrixTable.setDefaultRenderer(Object.class, matrixRenderer);
    // Disabled, so users cannot edit or click the cells. The selection is still set from code
    // through changeSelection to mark the compared pair.
    matrixTable.setEnabled(false);
    matrixTable.setRowHeight((int) MathUtil.round(MainApp.fontSize * 2.0, 0));
    // Auto resize is off, so the widths set by fitColumnWidths are kept and a horizontal scroll
    // bar appears when they overflow.
    matrixTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    matrixTable.setMinimumSize(new Dimension(MainApp.fontSize * 40, MainApp.fontSize * 18));
    matrixTable.setPreferredScrollableViewportSize(new Dimension(MainApp.fontSize * 40, MainApp.fontSize * 18));
    // Marking a single cell needs both row and column selection, so that a cell and its mirror can
    // both be shown.
    matrixTable.setColumnSelectionAllowed(true);
    matrixTable.setRowSelectionAllowed(true);
    gbcRight.gridwidth = GridBagConstraints.REMAINDER;

    //  add it to a scroll pane and add that to the panel
    matrixScroll = new JScrollPane(matrixTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    matrixScroll.setMinimumSize(new Dimension(MainApp.fontSize * 40, MainApp.fontSize * 18));
    matrixScroll.setPreferredSize(new Dimension(MainApp.fontSize * 40, MainApp.fontSize * 18));
    rightPanel.add(matrixScroll, gbcRight);

    // normalized table
    JLabel normalizedLabel = new JLabel(MainApp.localize("Normierte Gewichte-Matrix"));
    rawLabel.setForeground(new Color(0.0f, 0.0f, 0.0f));
    gbcRight.gridwidth = GridBagConstraints.REMAINDER;
    rightPanel.add(normalizedLabel, gbcRight);
    // A second TableDataModel instance, filled by refreshNormalizedTable with normalizedData.
    normalizedModel = new TableDataModel(this);
    normalizedTable = new JTable(normalizedModel);
    normalizedTable.setFillsViewportHeight(true);
    normalizedRenderer = new CyanDiagonalCellRenderer(this);
    normalizedTable.setDefaultRenderer(Object.class, normalizedRenderer);
    normalizedTable.setEnabled(false);
    normalizedTable.setRowHeight((int) MathUtil.round(MainApp.fontSize * 2.0, 0));
    normalizedTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    normalizedTable.setMinimumSize(new Dimension(MainApp.fontSize * 40, MainApp.fontSize * 18));
    normalizedTable.setPreferredScrollableViewportSize(new Dimension(MainApp.fontSize * 40, MainApp.fontSize * 18));
    gbcRight.gridwidth = GridBagConstraints.REMAINDER;
    normalizedScroll = new JScrollPane(normalizedTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    normalizedScroll.setMinimumSize(new Dimension(MainApp.fontSize * 40, MainApp.fontSize * 18));
    normalizedScroll.setPreferredSize(new Dimension(MainApp.fontSize * 40, MainApp.fontSize * 18));
    rightPanel.add(normalizedScroll, gbcRight);

    // consistency
    gbcRight.insets = new Insets(3, 10, 3, 10);
    JLabel consistencyLabelLeft = new JLabel(MainApp.localize("Konsistenz erreicht"));
    consistencyLabelLeft.setForeground(new Color(0.0f, 0.0f, 0.0f));
    gbcRight.gridwidth = 1;
    rightPanel.add(consistencyLabelLeft, gbcRight);
    JLabel consistencyLabelRight = new JLabel(MainApp.localize("Konsistenz-Verhaeltnis"));
    consistencyLabelRight.setForeground(new Color(0.0f, 0.0f, 0.0f));
    gbcRight.gridwidth = GridBagConstraints.REMAINDER;
    rightPanel.add(consistencyLabelRight, gbcRight);
    // Initial text shown before any matrix has been checked.
    consistencyResult.setText(MainApp.localize("bestaetigt"));
    consistencyResult.setEditable(false);
    consistencyResult.setMinimumSize(MainApp.mediumButtonSize);
    gbcRight.gridwidth = 1;
    rightPanel.add(consistencyResult, gbcRight);
    consistencyRatio.setText("0");
    consistencyRatio.setEditable(false);
    consistencyRatio.setMinimumSize(MainApp.mediumButtonSize);
    gbcRight.gridwidth = GridBagConstraints.REMAINDER;
    rightPanel.add(consistencyRatio, gbcRight);

    // add left & right panel to this panel
    this.add(leftPanel, BorderLayout.WEST);
    this.add(rightPanel, BorderLayout.CENTER);

    // load data if they exist
    if (context.model.getGeofactors() != null) {
      // Factors are loaded only when the dialog's model already holds them; otherwise the panel
      // waits for setCriteria.
      loadFromModel();
    }
  }

   /**
    * Implement ActionListener
    *
    * @param evt ActionEvent that triggered this call.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {

      // if either dropbox changes, recompute table
      if (evt.getSource() == firstCombo) {
         // refresh the chart
         // first, is change programmatically driven or event handler?
         if (! listenersEnabled) return;

         // set barchart markings accordingly
         firstSelected = (String) firstCombo.getSelectedItem();
         // Both selections are re-read whichever combo fired, so the chart highlights always match
         // the pair shown in the two combos.
         secondSelected = (String) secondCombo.getSelectedItem();
         comparisonView.setHighlights(firstSelected, secondSelected);

         // set the comparison values
         int firstIndex = criteria.indexOf(firstSelected);
         int secondIndex = criteria.indexOf(secondSelected);
         // indexOf returns -1 when a combo has no selection or holds a name missing from criteria.
         // The highlights are already set by then, but the sliders and the table stay unchanged.
         if (firstIndex < 0 || secondIndex < 0) return;
         // A factor compared with itself: both sliders are parked on 9 (equal) and disabled, with
         // syncEnabled lowered around the moves.
         if (firstIndex == secondIndex) {
            syncEnabled = false;
            firstSlider.setValue(9);
            secondSlider.setValue(9);
            firstSlider.setEnabled(false);
            secondSlider.setEnabled(false);
            syncEnabled = true;
         } else {
            // firstValue rates the first factor against the second. secondValue is the mirrored
            // entry, read on its own rather than derived from firstValue.
            firstValue = matrix[firstIndex][secondIndex];
            secondValue = matrix[secondIndex][firstIndex];

            // set slider values
            syncEnabled = false;
            // An entry v below 1 maps to slider position 10 - 1/v, rounded to a whole position. So
            // 1/3 gives 7, and 1/9 gives 1, the minimum.
            if (firstValue < 1) {
               // below 1: 9 - (1 / value) + 1
               int value = (int) ArrayUtils.round(9d - (1 / firstValue) + 1d, 0);
               firstSlider.setValue(value);
            } else if (firstValue == 1) {
               // Exactly 1 means equal importance, which is the middle position 9.
               firstSlider.setValue(9);
            } else if (firstValue > 1) {
               // above 1: 9 + value - 1
               int value = (int) ArrayUtils.round(9d + firstValue - 1d, 0);
               firstSlider.setValue(value);
            }
            // The mirrored entry goes through the same mapping for the second slider; for example,
            // 3 gives 11 while its mirror 1/3 gives 7.
            if (secondValue < 1) {
               // below 1: 9 - (1 / value) + 1
               int value = (int) ArrayUtils.round(9d - (1 / secondValue) + 1d, 0);
               secondSlider.setValue(value);
            } else if (secondValue == 1) {
               secondSlider.setValue(9);
            } else if (secondValue > 1) {
               // above 1: 9 + value - 1
               int value = (int) ArrayUtils.round(9d + secondValue - 1d, 0);
               secondSlider.setValue(value);
            }
            // Sliders are re-enabled here because an earlier same-factor pick may have disabled
            // them.
            firstSlider.setEnabled(true);
            secondSlider.setEnabled(true);
            syncEnabled = true;
         }

         // show this value in raw data table
         matrixTable.changeSelection(firstIndex + 1, secondIndex + 1, false, false);
         // The call above selects the pair's cell, shifted one past the header row and column.
         // This toggle adds the mirrored cell, so both entries appear selected.
         matrixTable.changeSelection(secondIndex + 1, firstIndex + 1, true, false);

         // refresh view of bar
         comparisonView.refresh();
      }


      // Same steps as for the first combo, so changing either combo gives the same result for the
      // same pair.
      if (evt.getSource() == secondCombo) {
         // refresh the chart
         // first, is change programmatically driven or event handler?
         if (! listenersEnabled) return;

         // set barchart markings accordingly
         firstSelected = (String) firstCombo.getSelectedItem();
         secondSelected = (String) secondCombo.getSelectedItem();
         comparisonView.setHighlights(firstSelected, secondSelected);

         // set the comparison values
         int firstIndex = criteria.indexOf(firstSelected);
         int secondIndex = criteria.indexOf(secondSelected);
         if (firstIndex < 0 || secondIndex < 0) return;
         if (firstIndex == secondIndex) {
            syncEnabled = false;
            firstSlider.setValue(9);
            secondSlider.setValue(9);
            firstSlider.setEnabled(false);
            secondSlider.setEnabled(false);
            syncEnabled = true;
         } else {
            firstValue = matrix[firstIndex][secondIndex];
            secondValue = matrix[secondIndex][firstIndex];

            // set slider values
            syncEnabled = false;
            if (firstValue < 1) {
               // below 1: 9 - (1 / value) + 1
               int value = (int) ArrayUtils.round(9d - (1 / firstValue) + 1d, 0);
               firstSlider.setValue(value);
            } else if (firstValue == 1) {
               firstSlider.setValue(9);
            } else if (firstValue > 1) {
               // above 1: 9 + value - 1
               int value = (int) ArrayUtils.round(9d + firstValue - 1d, 0);
               firstSlider.setValue(value);
            }
            if (secondValue < 1) {
               // below 1: 9 - (1 / value) + 1
               int value = (int) ArrayUtils.round(9d - (1 / secondValue) + 1d, 0);
               secondSlider.setValue(value);
            } else if (secondValue == 1) {
               secondSlider.setValue(9);
            } else if (secondValue > 1) {
               // above 1: 9 + value - 1
               int value = (int) ArrayUtils.round(9d + secondValue - 1d, 0);
               secondSlider.setValue(value);
            }
            firstSlider.setEnabled(true);
            secondSlider.setEnabled(true);
            syncEnabled = true;
         }

         // show this value in raw data table
         matrixTable.changeSelection(firstIndex + 1, secondIndex + 1, false, false);
         matrixTable.changeSelection(secondIndex + 1, firstIndex + 1, true, false);

         // refresh view of bar
         comparisonView.refresh();
      }
   }


   /**
    * Create a listener for the sliders
    *
    * @return The SliderMouseListener
    */
   private MouseAdapter createSliderListener() {
      // Each slider gets its own listener, bound to this panel.
      return new SliderMouseListener(this);
   }


   /**
    * Refresh table data
    */
   final void refreshNormalizedTable() {
      // recompute normalized table values
      normalizedMatrix = MatrixUtils.normalizeColumns(matrix);

      // refresh normalized table and all dependent values
      for (int i = 0; i < normalizedMatrix.length; i++) {
         // Copies each value into the data cells of normalizedData, one past the header row and
         // column. normalizedData must already be (n + 1) by (n + 1).
         for (int j = 0; j < normalizedMatrix.length; j++) {
            normalizedData[i + 1][j + 1] = normalizedMatrix[i][j];
         }
      }
      // Pushes the whole array, together with the labels, to the normalized table model.
      normalizedModel.setData(normalizedData, labels);
      // Splits the scroll pane's preferred width into normalizedData.length (that is, n + 1) equal
      // shares, one per column.
      fitColumnWidths(normalizedTable, (int) normalizedScroll.getPreferredSize().getWidth(), normalizedData.length);
      normalizedTable.revalidate();
      normalizedScroll.getViewport().revalidate();
   }


   /**
    * Calculates priorities for criteria.
    */
   final void computePriorities() {
      // compute priorities
      normalizedPriorities = MatrixUtils.rowMeans(normalizedMatrix);
      // Needs the normalizedMatrix written by refreshNormalizedTable first. Both candidate vectors
      // have one entry per criterion.
      rawPriorities = MatrixUtils.principalEigenvector(matrix);
   }


   /**
    * Tests the consistency of the matrix and updates the priorities.
    */
   final void updateConsistency() {
      // set consistency result
      double ratio1 = MatrixUtils.consistencyRatio(matrix, normalizedPriorities);
      // Each candidate vector is tested against the same raw matrix.
      double ratio2 = MatrixUtils.consistencyRatio(matrix, rawPriorities);
      // The lower ratio wins; on a tie, the eigenvector-based rawPriorities is used.
      if (ratio1 < ratio2) {
         // priorities used should be normalized ones
         priorities = new double[normalizedPriorities.length];
         for (int i = 0; i < normalizedPriorities.length; i++) {
            priorities[i] = normalizedPriorities[i];
         }
      } else {
         // raw ones priorities used
         priorities = new double[rawPriorities.length];
         for (int i = 0; i < rawPriorities.length; i++) {
            priorities[i] = rawPriorities[i];
         }
         // Whichever branch ran, ratio1 now holds the ratio of the chosen vector.
         ratio1 = ratio2;
      }
      consistencyRatio.setText(decimalFormat.format(ratio1));
      // Below 0.1 counts as consistent. A ratio of 0.08 shows "0.080" and confirmed, while 0.12
      // shows "0.120" and not confirmed.
      if (ratio1 < 0.1d) {
         consistencyResult.setText(MainApp.localize("bestaetigt"));
      } else {
         consistencyResult.setText(MainApp.localize("nicht bestaetigt"));
      }

      // Sum of the chosen weights, used to scale them below.
      double sum = 0;
      for (int i = 0; i < priorities.length; i++) {
         sum += priorities[i];
      }
      // recompute priorities to have a sum of 1
      for (int i = 0; i < priorities.length; i++) {
         // Scales the weights to a total of 1; for example, weights 2, 1 and 1 sum to 4 and become
         // 0.5, 0.25 and 0.25.
         priorities[i] /= sum;
      }

      // Publishes the scaled weights to the dialog's model.
      context.model.setResultingWeights(priorities);

      // refresh left panel if needed
      if (context.leftPanel.ready) {
         // The left panel is refreshed only once it reports itself ready.
         context.leftPanel.updateResult();
      }
   }


   /**
    * Fill both comboboxes
    * setting listenersEnabled=false temporarily
    */
   private void fillComboBoxes() {
      // Combo events are muted for the whole refill, including the automatic selection of the
      // first item added.
      listenersEnabled = false;
      firstCombo.removeAllItems();
      secondCombo.removeAllItems();
      for (int i = 0; i < criteria.size(); i++) {
         firstCombo.addItem((String) criteria.get(i));
         secondCombo.addItem((String) criteria.get(i));
      }
      // Starts with the second factor selected, so the first pair holds two different factors.
      // This needs at least two criteria, because JComboBox rejects an index past the end.
      this.secondCombo.setSelectedIndex(1);
      listenersEnabled = true;
   }


   /**
    * Helper method to fit column widths in given table to width w
    * evenly.
    *
    * @param table the table whose columns are resized
    * @param w     the total width
    * @param half  the number of parts the width is divided into
    */
   private static void fitColumnWidths(JTable table, int w, int half) {
      TableColumn col = null;
      // Every column of the table gets the same share.
      int cols = table.getColumnModel().getColumnCount();
      for (int i = 0; i < cols; i++) {
         col = table.getColumnModel().getColumn(i);
         // Each column gets w divided by half pixels, truncated to an int; for example, w = 480
         // and half = 4 gives 120.
         col.setPreferredWidth((int) (w * (1 / (double) half)));
      }
   }


   /**
    * Load from model
    */
   private void loadFromModel() {
      // get criteria
      criteria = new ArrayList();
      // The criteria are the names of the model's geo factors, in the model's order.
      GridView[] gridViews = context.model.getGeofactors();
      for (int i = 0; i < gridViews.length; i++) {
         criteria.add(gridViews[i].getName());
      }

      // fill comboboxes
      syncEnabled = false;
      // Once the combos are filled, both combos and both sliders are enabled for input.
      fillComboBoxes();
      syncEnabled = true;
      firstCombo.setEnabled(true);
      secondCombo.setEnabled(true);
      firstSlider.setEnabled(true);
      secondSlider.setEnabled(true);

      // fill first matrix with values or default values
      double[][] currentMatrix = context.model.getUserWeights();
      matrix = new double[criteria.size()][criteria.size()];
      normalizedMatrix = new double[criteria.size()][criteria.size()];
      // Both table arrays have one more row and column than the matrix, to hold the headers.
      matrixData = new Object[criteria.size() + 1][criteria.size() + 1];
      normalizedData = new Object[criteria.size() + 1][criteria.size() + 1];
      priorities = new double[criteria.size()];
      labels = new String[criteria.size() + 1];
      labels[0] = "";
      matrixData[0][0] = "";
      normalizedData[0][0] = "";
      int criteriaSize = criteria.size();
      for (int i = 0; i < criteriaSize; i++) {
         labels[i + 1] = (String) criteria.get(i);
         matrixData[i + 1][0] = criteria.get(i);
         normalizedData[i + 1][0] = criteria.get(i);
         for (int j = 0; j < criteria.size(); j++) {
            // Row 0 is filled only during the first pass of i, which gives the column headers.
            if (i == 0) {
               matrixData[i][j + 1] = criteria.get(j);
               normalizedData[i][j + 1] = criteria.get(j);
            }
            // Saved weights are reused when present and must be at least n by n; without them,
            // every entry starts at 1.
            if (currentMatrix != null) {
               matrix[i][j] = currentMatrix[i][j];
            } else {
               matrix[i][j] = 1.0;
            }
            // set normalized value to 1.0 as placeholder
            normalizedMatrix[i][j] = 1.0;
            if (currentMatrix != null) {
               matrixData[i + 1][j + 1] = Double.valueOf(currentMatrix[i][j]);
            } else {
               matrixData[i + 1][j + 1] = Double.valueOf(1.0);
            }
            // refreshNormalizedTable, called further down, overwrites these placeholder cells from
            // the matrix.
            normalizedData[i + 1][j + 1] = Double.valueOf(1.0);
         }
      }
      // The models get the filled arrays before any selection is made.
      matrixModel.setData(matrixData, labels);
      normalizedModel.setData(normalizedData, labels);

      // highlight initial values
      matrixTable.changeSelection(1, 2, false, false);
      // Marks cell (1, 2) and toggles in its mirror (2, 1), which are the first two factors and
      // match the combo indexes chosen below.
      matrixTable.changeSelection(2, 1, true, false);

      // fire change event for tables
      matrixTable.revalidate();
      normalizedTable.revalidate();
      matrixScroll.getViewport().revalidate();
      normalizedScroll.getViewport().revalidate();

      // connect bar view to data
      comparisonView.setLabels(criteria);
      syncEnabled = true;

      // set first values of barchart
      listenersEnabled = false;
      // The first factor is selected with events muted, so actionPerformed does not run with a
      // stale second combo.
      firstCombo.setSelectedIndex(0);
      listenersEnabled = true;

      // get first values that are set according to combo values
      secondCombo.setSelectedIndex(1);
      // The second selection above is made with events live, so any action event it fires goes
      // through actionPerformed and sets firstSelected and secondSelected, which are used here.
      comparisonView.setHighlights(firstSelected, secondSelected);
      // The model is given the matrix before the derived values are computed.
      context.model.setUserWeights(matrix);
      // Same fixed order as in the other loaders: normalize, compute both candidate vectors, then
      // pick one and publish it.
      refreshNormalizedTable();
      computePriorities();
      updateConsistency();
      // matrixData.length is n + 1, so the raw table columns share the width the same way as the
      // normalized ones.
      fitColumnWidths(matrixTable, (int) matrixScroll.getPreferredSize().getWidth(), matrixData.length);

      // The chart shows the scaled weights chosen by updateConsistency.
      comparisonView.setValues(priorities);
      // fire change event for bar chart
      comparisonView.refresh();
   }


   /**
    * Reset all data held before to default values.
    * Will empty criteria and matrix values.
    */
   protected void reset() {
      // deregister if we are registered
      if (registered) {
         // Tells the left panel that the weights are no longer done, but only when the registered
         // flag was set.
         context.leftPanel.setWeightsDone(false);
         registered = false;
      }
      // Geo factors are always marked as not done, whether or not any weights were registered.
      context.leftPanel.setGeoFactorsDone(false);
      // set default values
      criteria = new ArrayList();
      // The data arrays are dropped; labels and the two candidate priority arrays keep their old
      // values until they are rebuilt.
      matrix = null;
      normalizedMatrix = null;
      priorities = null;
      matrixData = null;
      normalizedData = null;

      // if ui has components to worry about
      if (firstCombo == null) return;
      // Everything below touches Swing components, so it runs only once the constructor has built
      // them.
      matrixModel.clear();
      normalizedModel.clear();
      matrixScroll.getViewport().revalidate();
      normalizedScroll.getViewport().revalidate();
      syncEnabled = false;
      firstCombo.removeAllItems();
      secondCombo.removeAllItems();
      firstCombo.setEnabled(false);
      secondCombo.setEnabled(false);
      firstSlider.setEnabled(false);
      secondSlider.setEnabled(false);
      // Clears the chart values, then redraws the chart.
      comparisonView.setValues((double[]) null);
      comparisonView.refresh();
   }


   /**
    * Set the currents available criteria, fill matrices with values.
    *
    * @param criteria the new criteria
    */
   protected void setCriteria(List criteria) {
      // reset all values and ui
      reset();

      // The list passed in is kept as is, not copied, so later changes to it show up in criteria.
      this.criteria = criteria;
      // Marks the geo factors as done on the left panel, after reset had cleared that state.
      context.leftPanel.setGeoFactorsDone(true);

      // set current values
      syncEnabled = false;
      priorities = new double[this.criteria.size()];
      for (int i = 0; i < priorities.length; i++) {
         // Equal starting weights; with four criteria, each is 0.25. updateConsistency replaces
         // them below.
         priorities[i] = 1d / priorities.length;
      }
      firstCombo.setEnabled(true);
      secondCombo.setEnabled(true);
      firstSlider.setEnabled(true);
      secondSlider.setEnabled(true);
      firstSlider.setValue(9);
      secondSlider.setValue(9);
      // This refill also needs at least two criteria, because fillComboBoxes selects index 1.
      fillComboBoxes();
      // reset normalized table
      matrix = new double[this.criteria.size()][this.criteria.size()];
      normalizedMatrix = new double[this.criteria.size()][this.criteria.size()];
      matrixData = new Object[this.criteria.size() + 1][this.criteria.size() + 1];
      normalizedData = new Object[this.criteria.size() + 1][this.criteria.size() + 1];
      labels = new String[this.criteria.size() + 1];
      // Same header layout as loadFromModel, but every comparison starts at 1 (equal importance)
      // and any saved weights are ignored.
      labels[0] = "";
      matrixData[0][0] = "";
      normalizedData[0][0] = "";
      int criteriaSize = this.criteria.size();
      for (int i = 0; i < criteriaSize; i++) {
         labels[i + 1] = (String) this.criteria.get(i);
         matrixData[i + 1][0] = this.criteria.get(i);
         normalizedData[i + 1][0] = this.criteria.get(i);
         for (int j = 0; j < criteriaSize; j++) {
            if (i == 0) {
               matrixData[i][j + 1] = this.criteria.get(j);
               normalizedData[i][j + 1] = this.criteria.get(j);
            }
            matrix[i][j] = 1.0;
            // set normalized value to 1.0 as placeholder
            normalizedMatrix[i][j] = 1.0;
            matrixData[i + 1][j + 1] = Double.valueOf(1.0);
            normalizedData[i + 1][j + 1] = Double.valueOf(1.0);
         }
      }
      // initalize hold matrix in model to this default values
      context.model.setUserWeights(matrix);
      // The current combo picks, which after fillComboBoxes are the first and second items, become
      // the highlighted pair.
      firstSelected = (String) firstCombo.getSelectedItem();
      secondSelected = (String) secondCombo.getSelectedItem();
      matrixModel.setData(matrixData, labels);
      normalizedModel.setData(normalizedData, labels);

      // highlight initial values
      matrixTable.changeSelection(1, 2, false, false);
      // Marks the first pair and its mirror, as loadFromModel does.
      matrixTable.changeSelection(2, 1, true, false);

      // fire change event for tables
      matrixTable.revalidate();
      normalizedTable.revalidate();
      matrixScroll.getViewport().revalidate();
      normalizedScroll.getViewport().revalidate();
      syncEnabled = true;
      // Derives the normalized values, the candidate vectors and the consistency for the all-equal
      // matrix.
      refreshNormalizedTable();
      computePriorities();
      updateConsistency();
      fitColumnWidths(matrixTable, (int) matrixScroll.getPreferredSize().getWidth(), matrixData.length);
      // fire change event for bar chart
      comparisonView.setLabels(this.criteria);
      comparisonView.setHighlights(firstSelected, secondSelected);
      comparisonView.setValues(priorities);
      comparisonView.refresh();
   }


   /**
    * Add new criteria, add content to tables, with data of previous matrix
    * placed where possible.
    *
    * @param criteria the criteria to add
    */
   protected void addCriteria(List criteria) {
      // Keeps the current comparisons and appends rows and columns for the given names. It reads
      // priorities, matrixData and labels, so an earlier loader must have built them.
      List newCriteria = criteria;

      syncEnabled = false;
      int i = 0;
      int j = 0;
      // set arrays for matrices according to size of new list
      double[] newPriorities = new double[priorities.length + newCriteria.size()];
      // Every array grows by m = newCriteria.size(): the n by n arrays become (n + m) by (n + m),
      // and the (n + 1)-sized table arrays grow by m as well.
      double[][] newMatrix = new double[priorities.length + newCriteria.size()][priorities.length + newCriteria.size()];
      double[][] newNormalizedMatrix = new double[priorities.length + newCriteria.size()][priorities.length + newCriteria.size()];
      Object[][] newData = new Object[matrixData.length + newCriteria.size()][matrixData.length + newCriteria.size()];
      Object[][] newNormalizedData = new Object[normalizedData.length + newCriteria.size()][normalizedData.length + newCriteria.size()];
      String[] newLabels = new String[labels.length + newCriteria.size()];

      for (i = 0; i < newPriorities.length; i++) {
         boolean newRow = false;
         // copy old values, new rows and columns get defaults
         if (i < priorities.length) {
            // Old priorities are copied; new factors start at 0 until computePriorities runs.
            newPriorities[i] = priorities[i];
         } else {
            newRow = true;
            // new priority can be empty
            newPriorities[i] = 0.0;
         }
         for (j = 0; j < newPriorities.length; j++) {
            // The old n by n block keeps its place in the top-left corner.
            if (!newRow && j < priorities.length) {
               newMatrix[i][j] = matrix[i][j];
               newNormalizedMatrix[i][j] = normalizedMatrix[i][j];
            } else {
               // Any cell in a new row or column compares as equal (1). Its normalized value stays
               // 0 until it is recomputed.
               newMatrix[i][j] = 1;
               // normalized data is unknown yet
               newNormalizedMatrix[i][j] = 0;
            }
         }
      }
      // k walks newCriteria for new rows, and l does the same for new header columns in row 0.
      // Both start at -1 and are incremented before use.
      int k = -1;
      int l = -1;
      for (i = 0; i < newLabels.length; i++) {
         boolean newRow = false;
         // copy old values, new rows and columns get labels or defaults
         if (i < labels.length) {
            newLabels[i] = labels[i];
         } else {
            newRow = true;
            k++;
            // A new row's label and row header are the k-th new name. For example, old n = 2 gives
            // labels of length 3, so adding one name fills row 3 with newCriteria.get(0).
            newLabels[i] = (String) newCriteria.get(k);
         }
         for (j = 0; j < newLabels.length; j++) {
            if (!newRow && j < labels.length) {
               newData[i][j] = matrixData[i][j];
               newNormalizedData[i][j] = normalizedData[i][j];
            } else {
               if (j == 0) {
                  newData[i][j] = newCriteria.get(k);
                  newNormalizedData[i][j] = newCriteria.get(k);
               } else if (i == 0) {
                  // Row 0 is an old row, but its new columns reach this branch and take the new
                  // names as column headers, in the same order.
                  l++;
                  newData[i][j] = newCriteria.get(l);
                  newNormalizedData[i][j] = newCriteria.get(l);
               } else {
                  // Body cells start at 1 in the raw data and at 0 in the normalized data.
                  newData[i][j] = Double.valueOf(1.0d);
                  newNormalizedData[i][j] = Double.valueOf(0.0d);
               }
            }
         }
      }
      // criteria is taken from the editor panel's selectedFactorNames, not from the argument.
      // Because actionPerformed uses criteria indexes as matrix indexes, that list has to match
      // labels: old names first, then the new ones.
      this.criteria = context.editorPanel.selectedFactorNames;
      syncEnabled = false;
      // Only the new names are appended, so the existing items and the current selection stay.
      addComboItems(newCriteria);
      syncEnabled = true;
      // replace old matrices with new ones
      priorities = null;
      matrix = null;
      normalizedMatrix = null;
      labels = null;
      matrixData = null;
      normalizedData = null;
      // Swaps in the grown arrays; refreshNormalizedTable later pushes normalizedData to its
      // model.
      priorities = newPriorities;
      matrix = newMatrix;
      normalizedMatrix = newNormalizedMatrix;
      labels = newLabels;
      matrixData = newData;
      normalizedData = newNormalizedData;
      matrixModel.setData(matrixData, labels);
      comparisonView.setLabels(this.criteria);
      matrixTable.revalidate();
      normalizedTable.revalidate();
      matrixScroll.getViewport().revalidate();
      normalizedScroll.getViewport().revalidate();
      // initalize hold matrix in model to this default values
      context.model.setUserWeights(matrix);
      // Recomputing replaces the 0 placeholders in the normalized matrix and in the new
      // priorities.
      refreshNormalizedTable();
      computePriorities();
      updateConsistency();
      fitColumnWidths(matrixTable, (int) matrixScroll.getPreferredSize().getWidth(), matrixData.length);
      // fire change event for bar chart
      syncEnabled = true;
      comparisonView.setLabels(this.criteria);
      // The highlights keep the previous pair, whose names are still present.
      comparisonView.setHighlights(firstSelected, secondSelected);
      comparisonView.setValues(priorities);
      comparisonView.refresh();
   }


   /**
    * Remove some of the criteria.
    *
    * @param deleteRows     indexes of the criteria to remove
    * @param filteredLabels the remaining criteria
    */
   protected void removeCriteria(int[] deleteRows, List filteredLabels) {
      // filteredLabels becomes criteria directly, so it must hold the remaining names in matrix
      // order.
      this.criteria = filteredLabels;
      syncEnabled = false;
      int i = 0;
      int j = 0;
      // set arrays for matrices according to size of new list
      double[] newPriorities = new double[priorities.length - deleteRows.length];
      // Sizes shrink by deleteRows.length, so each entry must be a distinct index, from 0 to n -
      // 1, of a criterion being removed.
      double[][] newMatrix = new double[priorities.length - deleteRows.length][priorities.length - deleteRows.length];
      double[][] newNormalizedMatrix = new double[priorities.length - deleteRows.length][priorities.length - deleteRows.length];
      Object[][] newData = new Object[matrixData.length - deleteRows.length][matrixData.length - deleteRows.length];
      Object[][] newNormalizedData = new Object[normalizedData.length - deleteRows.length][normalizedData.length - deleteRows.length];
      String[] newLabels = new String[labels.length - deleteRows.length];

      // offsetY counts the deleted indexes met so far, and a kept row i lands at i - offsetY. With
      // n = 4 and deleteRows {1}, rows 0, 2 and 3 go to 0, 1 and 2.
      int offsetY = 0;
      for (i = 0; i < priorities.length; i++) {
         boolean remove = false;
         for (int k = 0; k < deleteRows.length; k++) {
            if (i == deleteRows[k]) {
               remove = true;
               offsetY++;
               break;
            }
         }
         // copy values of rows that are kept
         if (! remove) {
            newPriorities[i - offsetY] = priorities[i];
         }
         // offsetX does the same for columns and restarts at 0 for every row.
         int offsetX = 0;
         for (j = 0; j < priorities.length; j++) {
            boolean removeColumn = false;
            for (int k = 0; k < deleteRows.length; k++) {
               if (j == deleteRows[k]) {
                  removeColumn = true;
                  offsetX++;
                  break;
               }
            }
            // A cell is kept only when both its row and its column survive.
            if (! remove && !removeColumn) {
               newMatrix[i - offsetY][j - offsetX] = matrix[i][j];
               newNormalizedMatrix[i - offsetY][j - offsetX] = normalizedMatrix[i][j];
            }
         }
      }
      offsetY = 0;
      for (i = 0; i < labels.length; i++) {
         boolean remove = false;
         for (int k = 0; k < deleteRows.length; k++) {
            // Table arrays sit one past the matrix because of the header row and column, so table
            // index i matches criterion i - 1. Row and column 0 never match, so they always stay.
            if (i-1 == deleteRows[k]) {
               remove = true;
               offsetY++;
               break;
            }
         }
         // table data is shifted by one for the header row and column
         if (! remove) {
            newLabels[i - offsetY] = labels[i];
         }
         int offsetX = 0;
         for (j = 0; j < matrixData.length; j++) {
            boolean removeColumn = false;
            for (int k = 0; k < deleteRows.length; k++) {
               if (j-1 == deleteRows[k]) {
                  removeColumn = true;
                  offsetX++;
                  break;
               }
            }
            if (! remove && !removeColumn) {
               // The headers in row 0 are copied the same way, so removed names drop out of the
               // column headers too.
               newData[i - offsetY][j - offsetX] = matrixData[i][j];
               newNormalizedData[i - offsetY][j - offsetX] = normalizedData[i][j];
            }
         }
      }
      syncEnabled = false;
      // The combos are refilled from the new criteria, keeping the old pair when both names
      // remain.
      rebuildCombos();
      syncEnabled = true;
      // replace old matrices with new ones
      priorities = null;
      matrix = null;
      normalizedMatrix = null;
      labels = null;
      matrixData = null;
      normalizedData = null;
      priorities = newPriorities;
      matrix = newMatrix;
      normalizedMatrix = newNormalizedMatrix;
      // initalize hold matrix in model to this default values
      context.model.setUserWeights(matrix);
      // The model is given the shrunken matrix before the derived values are recomputed below.
      labels = newLabels;
      matrixData = newData;
      normalizedData = newNormalizedData;
      matrixModel.setData(matrixData, labels);
      comparisonView.setLabels(this.criteria);
      matrixTable.revalidate();
      normalizedTable.revalidate();
      matrixScroll.getViewport().revalidate();
      normalizedScroll.getViewport().revalidate();
      refreshNormalizedTable();
      computePriorities();
      updateConsistency();
      fitColumnWidths(matrixTable, (int) matrixScroll.getPreferredSize().getWidth(), matrixData.length);
      // reset selection indexes
      firstSelected = (String) firstCombo.getSelectedItem();
      // The pair is re-read from the combos, which rebuildCombos may have reset to the first two
      // names.
      secondSelected = (String) secondCombo.getSelectedItem();
      // fire change event for bar chart
      comparisonView.setLabels(this.criteria);
      comparisonView.setHighlights(firstSelected, secondSelected);
      comparisonView.setValues(priorities);
      comparisonView.refresh();
   }


   /**
    * Adds given items to combo boxes, without triggering action.
    *
    * @param list The feature to be added to the ComboItems attribute
    */
   protected void addComboItems(List list) {
      // Muting keeps actionPerformed from running while items are appended, even when adding the
      // first item to an empty combo selects it.
      listenersEnabled = false;
      for (int i = 0; i < list.size(); i++) {
         firstCombo.addItem((String) list.get(i));
         secondCombo.addItem((String) list.get(i));
      }
      listenersEnabled = true;
   }


   /**
    * Rebuilds combo boxes with current criteria.
    */
   protected void rebuildCombos() {
      // rebuild Comboboxes
      listenersEnabled = false;
      // Both lists are emptied with events muted, so clearing them does not trigger a recompute.
      firstCombo.removeAllItems();
      secondCombo.removeAllItems();

      // add criteria to pickers
      listenersEnabled = false;
      for (int i = 0; i < criteria.size(); i++) {
         firstCombo.addItem((String) criteria.get(i));
         secondCombo.addItem((String) criteria.get(i));
      }
      // set current value if present
      int indexOne = criteria.indexOf(firstSelected);
      int indexTwo = criteria.indexOf(secondSelected);
      // The old picks are restored only when both names still exist.
      if (indexOne > -1 && indexTwo > -1) {
         firstCombo.setSelectedIndex(indexOne);
         secondCombo.setSelectedIndex(indexTwo);
      } else {
         firstCombo.setSelectedIndex(0);
         // Falls back to the first two names; with one criterion, both combos pick index 0, and at
         // least one criterion is needed for index 0 to exist.
         secondCombo.setSelectedIndex(Math.min(1, criteria.size() - 1));
         firstSelected = (String) firstCombo.getSelectedItem();
         secondSelected = (String) secondCombo.getSelectedItem();
      }
      // Events go live again only after the combos and the selected names agree.
      listenersEnabled = true;
   }
}
