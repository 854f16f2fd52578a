/*
 * Builds a Swing panel for the first step of a weighting dialog. In it the user picks a weighting
 * method, picks a group of grid layers and the geofactors from that group, enters date, editor,
 * code and goal text, and chooses how results are offset and whether gaps are filled. Candidate
 * GridView layers come from the main window's layer list into factors. Chosen names go into
 * selectedFactorNames, and cloned layers go into the owner's model in the same order. Selection
 * and offsetting changes push the model to the overview panel, and several also recompute the
 * result when the left panel is ready. loadFromProject and loadGroup rebuild all widget state from
 * the model after reset and loadFactors.
 */
package app.ui4;

import profile.GridView;
import profile.Layer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Handles clicks from the group and factor buttons, the three offsetting radio buttons and the
 * fill-gaps check box. The two method radio buttons report to separate ModeRadioListener instances
 * instead.
 */
public class WeightingPanel extends JPanel implements ActionListener {

   /**
    * Dialog whose model, topPanel, leftPanel and dataSource this panel reads and writes. It is set
    * once, at the start of the constructor.
    */
   AppDialog owner = null;

   protected JRadioButton ahpRadio, linearRadio;
   protected JButton selectFactorsButton;
   protected JButton selectGroupButton;
   private JTextField groupField = new JTextField(15);
   private JCheckBox fillGapsCheckBox;
   
   JTextArea descriptionArea = new JTextArea(20, 20);
   JTextField authorField = new JTextField(15);
   JTextField dayField = new JTextField(2), monthField = new JTextField(2),
      yearField = new JTextField(5);
   JTextField codeField = new JTextField(10);

   /**
    * Offsetting choices. They share no ButtonGroup, so each handler in actionPerformed clears the
    * other two by hand to keep them exclusive.
    */
   private JRadioButton lowRadio, highRadio, normalizeRadio;
   private GeofactorSelectDialog factorDialog=null;
   private GroupSelectionDialog groupDialog=null;

   /**
    * GridView layers of the current group that the factor dialog offers. applySelection and
    * addSelectedFactors look selected names up here by getName, so this must be rebuilt whenever
    * the group changes.
    */
   private java.util.Vector factors=null;
   /**
    * Maps group name to Integer. The constructor and the group button store the number of grid
    * layers per group, while loadFactors stores the 1-based order in which each group first
    * appears.
    */
   private java.util.HashMap groupCounts=null;
   /**
    * Names of the chosen geofactors, kept in the same order as owner.model.getGeofactors().
    * removeSelectedFactors and addSelectedFactors rely on this to map names to array slots.
    */
   protected java.util.List selectedFactorNames = new ArrayList();

   double matrix[][]=null;
   /**
    * Group whose layers fill factors. setGroupName compares against it to detect a change of
    * group.
    */
   private String currentGroup = "";
   /**
    * True while the factor selection must be redone. reset, a failed applySelection and
    * setGroupName with a new name set it; a valid selection, or loadFactors finding model
    * geofactors, clears it. Its value is passed to the factor dialog's showDialog.
    */
   boolean dirty = true;

   // ---------------------------------------------------------------------------

   public WeightingPanel(AppDialog parent) {

      // Stored first because later steps, including loadFromProject at the end of the constructor,
      // go through owner.
      owner = parent;
      JPanel mainPanel = new JPanel();
      mainPanel.setLayout(new BorderLayout());

      // One border instance is shared by the first column and the detail panel.
      javax.swing.border.AbstractBorder innerBorder = app.MainApp.createBorder(getBackground());

// First column  =================================
   JPanel firstPanel = new JPanel();
   firstPanel.setBorder(innerBorder);

   
   java.awt.GridBagLayout firstLayout = new java.awt.GridBagLayout();
   java.awt.GridBagConstraints firstLayoutConstraints = new java.awt.GridBagConstraints();
   firstPanel.setLayout(firstLayout);

   firstLayoutConstraints.anchor = java.awt.GridBagConstraints.WEST;
   firstLayoutConstraints.gridwidth = 1;
   firstLayoutConstraints.insets = app.MainApp.borderInsets;

   JLabel methodLabel = new JLabel(app.MainApp.localize("Gewichtungsmethode")+":");
   methodLabel.setForeground(Color.BLACK);
   // REMAINDER ends the grid row, so each control below sits on its own row unless gridwidth is
   // set back to 1, as for groupField.
   firstLayoutConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
   firstPanel.add(methodLabel, firstLayoutConstraints);

   ahpRadio = new JRadioButton(app.MainApp.localize("Paarweise (Analytic Hierarchy Process)"));
   ahpRadio.addActionListener(createRadioListener());
   ahpRadio.setSelected(true);
   // Pairwise is the default. Only METHOD_SWP switches selection to the linear button, so any
   // other method value leaves pairwise selected.
   if(parent.model.method==app.weights.DecisionDocument.METHOD_SWP) {
     ahpRadio.setSelected(false);
   }
   firstLayoutConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
   firstPanel.add(ahpRadio, firstLayoutConstraints);

   linearRadio = new JRadioButton(app.MainApp.localize("Linear (Simple Weighting Process)"));
   linearRadio.addActionListener(createRadioListener());
   linearRadio.setSelected(false);
   if(parent.model.method==app.weights.DecisionDocument.METHOD_SWP) {
     linearRadio.setSelected(true);
   }
   firstLayoutConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
   firstPanel.add(linearRadio, firstLayoutConstraints);

   // Number of distinct group names seen so far during the scan.
   int groups=0;
   // With no data source (a new document), candidate layers are scanned here. With one,
   // loadFromProject at the end of the constructor fills them instead.
   if(parent.dataSource==null) {
     factors = new Vector();
     groupCounts = new HashMap();
     try {

      // A NullPointerException anywhere in this scan, such as from a null layer list, ends it
      // silently and keeps whatever was collected so far.
      final java.util.Vector layers = app.MainApp.mainWindow.getLayers();

      final int cc = layers.size();
      for (int i = 0; i < cc; i++) {
        Layer layer = (Layer) (layers.get(i));

        if(layer instanceof GridView) {
          String group_name = ((Layer) layer).getGroup();
          // Per-group layer counter: groups A, A, B give A→2 and B→1. factors takes every grid
          // layer met while only one distinct group has been seen, so for A, A, B, A only the
          // first two layers are added.
          if(groupCounts.containsKey(group_name)) {
            int groupsFound = ((Integer) groupCounts.get(group_name)).intValue();
            groupCounts.put(group_name, new Integer(++groupsFound));
          } else {
            groupCounts.put(group_name, new Integer(1));
            groups++;
          }
          // only the factors of the first group are collected
          if(groups==1) factors.add((GridView) layer);
        }

      } // for.

     } catch(NullPointerException npe) {}
   }


    selectGroupButton = new JButton(app.MainApp.localize("Waehle Geofaktor-Gruppe"));
    selectGroupButton.setToolTipText(app.MainApp.localize("Waehlt eine Geofaktor-Gruppe aus, aus welcher Geofaktoren in den Entscheidungsprozess einfliessen."));
    selectGroupButton.setHorizontalTextPosition(SwingConstants.CENTER);
    selectGroupButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    selectGroupButton.addActionListener(this);
    selectGroupButton.setVisible(true);
    // Both select buttons start disabled. Within this panel only loadFromProject and loadGroup
    // enable them.
    selectGroupButton.setEnabled(false);
    firstLayoutConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    firstPanel.add(selectGroupButton,firstLayoutConstraints);

    groupField.setText("");
    groupField.setMinimumSize(app.MainApp.mediumButtonSize);
    // Read-only for the user. The group name is set only from code: setGroupName, reset,
    // loadFromProject and loadGroup.
    groupField.setEditable(false);
    groupField.setAutoscrolls(true);
    firstLayoutConstraints.gridwidth = 1;
    firstPanel.add(groupField, firstLayoutConstraints);

    selectFactorsButton = new JButton(app.MainApp.localize("Waehle Geofaktoren"));
    selectFactorsButton.setToolTipText(app.MainApp.localize("Selektiert Geofaktor-Objekte aus der Projektdatei fuer das Entscheidungs-System."));
    selectFactorsButton.setHorizontalTextPosition(SwingConstants.CENTER);
    selectFactorsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    selectFactorsButton.addActionListener(this);
    selectFactorsButton.setVisible(true);
    selectFactorsButton.setEnabled(false);
    firstLayoutConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    firstPanel.add(selectFactorsButton,firstLayoutConstraints);

    mainPanel.add(firstPanel,java.awt.BorderLayout.WEST);

    // Detail panel
    JPanel detailPanel = new JPanel();
    detailPanel.setBorder(innerBorder);
    java.awt.GridBagLayout detailLayout = new java.awt.GridBagLayout();
    java.awt.GridBagConstraints detailLayoutConstraints = new java.awt.GridBagConstraints();
    detailPanel.setLayout(detailLayout);

    detailLayoutConstraints.anchor = java.awt.GridBagConstraints.WEST;
    detailLayoutConstraints.gridwidth = 1;
   detailLayoutConstraints.insets = app.MainApp.borderInsets;

    JPanel datePanel = new JPanel();
    java.awt.GridBagLayout dateLayout = new java.awt.GridBagLayout();
    java.awt.GridBagConstraints dateLayoutConstraints = new java.awt.GridBagConstraints();
    datePanel.setLayout(dateLayout);
    // Date row: headers for year, month, day and editor name, followed by the matching fields in
    // the same column order.
    dateLayoutConstraints.insets = new Insets(3,3,3,3);

  // column headers
    JLabel label = new JLabel(app.MainApp.localize("Jahr"));
    label.setForeground(new Color(0,0,0));
    dateLayoutConstraints.gridwidth = 1;
    datePanel.add(label, dateLayoutConstraints);

    label = new JLabel(app.MainApp.localize("Monat"));
    label.setForeground(new Color(0,0,0));
    dateLayoutConstraints.gridwidth = 1;
    datePanel.add(label, dateLayoutConstraints);

    label = new JLabel(app.MainApp.localize("Tag"));
    label.setForeground(new Color(0,0,0));
    dateLayoutConstraints.gridwidth = 1;
    datePanel.add(label, dateLayoutConstraints);

    label = new JLabel(app.MainApp.localize("Name des Bearbeiters"));
    label.setForeground(new Color(0,0,0));
    dateLayoutConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    datePanel.add(label, dateLayoutConstraints);

    // Komponenten
    yearField.setText("");
    // Each single-line field gets its own InputFieldFocusListener bound to this panel.
    yearField.addFocusListener(createFocusListener());
    yearField.setMinimumSize(app.MainApp.smallButtonSize);
    dateLayoutConstraints.gridwidth = 1;
    datePanel.add(yearField, dateLayoutConstraints);

    monthField.setText("");
    monthField.addFocusListener(createFocusListener());
    monthField.setMinimumSize(app.MainApp.smallButtonSize);
    dateLayoutConstraints.gridwidth = 1;
    datePanel.add(monthField, dateLayoutConstraints);

    dayField.setText("");
    dayField.addFocusListener(createFocusListener());
    dayField.setMinimumSize(app.MainApp.smallButtonSize);
    dateLayoutConstraints.gridwidth = 1;
    datePanel.add(dayField, dateLayoutConstraints);

    authorField.setText("");
    authorField.addFocusListener(createFocusListener());
    authorField.setMinimumSize(app.MainApp.mediumButtonSize);
    dateLayoutConstraints.gridwidth = 1;
    datePanel.add(authorField, dateLayoutConstraints);

    detailLayoutConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    detailPanel.add(datePanel,detailLayoutConstraints);
    
    label = new JLabel(app.MainApp.localize("Kennung"));
    label.setForeground(new Color(0,0,0));
    detailLayoutConstraints.gridwidth = 1;
    detailPanel.add(label,detailLayoutConstraints);

    codeField.setText("");
    codeField.addFocusListener(createFocusListener());
    codeField.setMinimumSize(app.MainApp.mediumButtonSize);
    detailLayoutConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    detailPanel.add(codeField,detailLayoutConstraints);

    label = new JLabel(app.MainApp.localize("Beschreibung Zielsetzung"));
    label.setForeground(new Color(0,0,0));
    detailLayoutConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    detailPanel.add(label,detailLayoutConstraints);

    JScrollPane descPane = new JScrollPane(descriptionArea);

    // Size scales with the font size; fontSize 12 gives 420 by 72 pixels. Preferred and minimum
    // size are equal so GridBagLayout does not shrink it.
    descPane.setPreferredSize(new Dimension(app.MainApp.fontSize* 35, app.MainApp.fontSize* 6 ));
    descPane.setMinimumSize(new Dimension(app.MainApp.fontSize* 35, app.MainApp.fontSize* 6 ));
    descriptionArea.setEditable(true);
    // Unlike the single-line fields, the goal text uses a TextFieldFocusHandler that also receives
    // the owning dialog.
    descriptionArea.addFocusListener(new TextFieldFocusHandler(this, parent));

    detailLayoutConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    detailPanel.add(descPane, detailLayoutConstraints);

    mainPanel.add(detailPanel,java.awt.BorderLayout.CENTER);

    JPanel radioPanel = new JPanel();
    java.awt.GridBagLayout radioLayout = new java.awt.GridBagLayout();
    java.awt.GridBagConstraints radioLayoutConstraints = new java.awt.GridBagConstraints();
    radioPanel.setLayout(radioLayout);

    radioLayoutConstraints.anchor = java.awt.GridBagConstraints.WEST;
    radioLayoutConstraints.gridwidth = 1;
    radioLayoutConstraints.insets = app.MainApp.borderInsets;

    normalizeRadio = new JRadioButton(app.MainApp.localize("Einfache lineare Verrechnung"));
    normalizeRadio.setEnabled(true);
    normalizeRadio.addActionListener(this);
    // Normalize is the initial offsetting choice on screen. loadFromProject and loadGroup later
    // copy the model's stored value into these three buttons.
    normalizeRadio.setSelected(true);
    radioLayoutConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    radioPanel.add(normalizeRadio, radioLayoutConstraints);

    highRadio = new JRadioButton(app.MainApp.localize("Hohe Zielwerte sind entscheidend"));
    highRadio.setEnabled(true);
    highRadio.setSelected(false);
    highRadio.addActionListener(this);
    radioLayoutConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    radioPanel.add(highRadio, radioLayoutConstraints);

    lowRadio = new JRadioButton(app.MainApp.localize("Niedrige Zielwerte sind entscheidend"));
    lowRadio.setEnabled(true);
    lowRadio.addActionListener(this);
    lowRadio.setSelected(false);
    radioLayoutConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    radioPanel.add(lowRadio, radioLayoutConstraints);

    fillGapsCheckBox = new JCheckBox(app.MainApp.localize("Luecken schliessen"));
    fillGapsCheckBox.addActionListener(this);
    fillGapsCheckBox.setEnabled(true);
    // Fill gaps starts off. It is later enabled or disabled depending on the offsetting mode and
    // the mode flags of the selected geofactors.
    fillGapsCheckBox.setSelected(false);
    radioLayoutConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    radioPanel.add(fillGapsCheckBox, radioLayoutConstraints);

    mainPanel.add(radioPanel,java.awt.BorderLayout.EAST);

    // The whole three-column layout scrolls in either direction when the dialog is smaller than
    // it.
    add(new JScrollPane(mainPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));

    // Runs last because it writes into every field and button created above.
    if(parent.dataSource!=null) {
      loadFromProject();
    }
  }

   // ---------------------------------------------------------------------------

  private ActionListener createRadioListener() {
    // Each method button gets its own listener instance bound to this panel.
    return new ModeRadioListener(this);
  }

  private FocusListener createFocusListener() {
    return new InputFieldFocusListener(this);
  }

  @Override
  public void actionPerformed(ActionEvent e) {

    // Group button: rebuild the per-group layer counts from scratch so the dialog sees the current
    // layer list; layers in groups A, A, B give A→2, B→1.
    if (e.getSource() == selectGroupButton) {

      groupCounts = new HashMap();
      try {
      final java.util.Vector layers = app.MainApp.mainWindow.getLayers();

      final int cc = layers.size();
      for (int i = 0; i < cc; i++) {
        Layer layer = (Layer) (layers.get(i));

        if(layer instanceof GridView) {
          String group_name = ((Layer) layer).getGroup();
          if(groupCounts.containsKey(group_name)) {
            int groupsFound = ((Integer) groupCounts.get(group_name)).intValue();
            groupCounts.put(group_name, new Integer(++groupsFound));
          } else {
            groupCounts.put(group_name, new Integer(1));
          }
        }

      } // for.

      } catch(NullPointerException npe) {}

        // The group dialog is created once and reused; both branches show it with the fresh
        // counts.
        if(groupDialog==null) {
            groupDialog = new GroupSelectionDialog(app.MainApp.localize("Selektiere Geofaktorgruppe"), this, groupCounts);
            groupDialog.showGroups(groupCounts);
        } else {
            groupDialog.showGroups(groupCounts);
        }
     }

    // Factor button: collect the grid layers whose group equals the text in groupField, which
    // holds the current group name.
    if (e.getSource() == selectFactorsButton) {

      factors = new Vector();
      try {
      final java.util.Vector layers = app.MainApp.mainWindow.getLayers();

      final int cc = layers.size();
      for (int i = 0; i < cc; i++) {
        Layer layer = (Layer) (layers.get(i));

        if (layer instanceof GridView) {
          if(((Layer) layer).getGroup().equals(groupField.getText())) {
            factors.add((GridView) layer);
          }
        }

      } // for.

      } catch(NullPointerException npe) {}

      // Dialog entries follow factors index by index. A layer with a non-empty metadata abstract
      // is shown as its name plus " (info): ", the abstract and " (/info)"; e.g. Slope with
      // abstract degrees becomes "Slope (info): degrees (/info)".
      String _tmpKritArray[] =  new String[factors.size()];

      int kritArrayLength = factors.size();
      for(int i=0; i<kritArrayLength; i++) {
        String diaStr = ((GridView) factors.get(i)).getName();
        if (((GridView) factors.get(i)).getMetadata()!=null) {
               if ((((GridView) factors.get(i)).getMetadata().abstractText!=null)&&
                   (((GridView) factors.get(i)).getMetadata().abstractText.compareTo("")!=0)) {
          diaStr = diaStr + " (info): "+((GridView) factors.get(i)).getMetadata().abstractText+" (/info)";
        }
        }
        _tmpKritArray[i] = diaStr;
      }

       // Created on the first click; later clicks only replace its items.
       if(factorDialog==null) {
        factorDialog = new GeofactorSelectDialog(app.MainApp.localize("Selektiere Geofaktoren"), this, _tmpKritArray);
        // The new button is disabled for loaded projects and once any factor is selected. dirty is
        // passed on so the dialog knows whether the group changed since the last valid selection.
        if((owner.dataSource!=null)||(!selectedFactorNames.isEmpty()))
          factorDialog.disableNewButton();
        factorDialog.showDialog(dirty);
       } else {
        factorDialog.setItems(_tmpKritArray);
        if((owner.dataSource!=null)||(!selectedFactorNames.isEmpty()))
          factorDialog.disableNewButton();
        factorDialog.showDialog(dirty);
       }
    }

    // Mirror the check box into the model and refresh the overview when topPanel shows tab index
    // 2. The result is recomputed only if the left panel is ready.
    if(e.getSource() == fillGapsCheckBox) {
       if(fillGapsCheckBox.isSelected()==true) {
          owner.model.setFillGaps(true);
       } else {
          owner.model.setFillGaps(false);
       }

       if(owner.topPanel.getSelectedIndex()==2) {
          owner.topPanel.getOverviewPanel().setModel(owner.model);
       }

       // The result is recomputed only while the left panel keeps the map synchronized (ready).
       if(owner.leftPanel.ready) {
          owner.leftPanel.updateResult();
       }
    }

    // Normalize: select it and clear the other two buttons by hand.
    if(e.getSource() == normalizeRadio) {
      normalizeRadio.setSelected(true);
      lowRadio.setSelected(false);
      highRadio.setSelected(false);
      
      // With no offsetting stored yet, only set normalize and refresh the overview; the early
      // return skips the result recomputation below.
      if(owner.model.getOffsetting()==null) {
       owner.model.setOffsetting("normalize");
       if(owner.topPanel.getSelectedIndex()==2) {
         owner.topPanel.getOverviewPanel().setModel(owner.model);
       }
       return;
      } else {
       // Switching from low or high: fill gaps stays usable only when every geofactor has at least
       // one of the four mode flags. The else-if chain counts each factor once; e.g. 3 factors
       // with 2 flagged gives 2 ≠ 3, so the box is disabled and fill gaps is also turned off in
       // the model.
       if(owner.model.getOffsetting().compareTo("normalize")!=0) {
        int absCounter=0;
        GridView _fac[] = owner.model.getGeofactors();
        for(int i=0; i<_fac.length; i++) {
          if(_fac[i].getSettings().scoredMode==true) {
            absCounter++;
          } else if (_fac[i].getSettings().decisionMode==true) {
            absCounter++;
          } else if (_fac[i].getSettings().objectiveMode==true) {
            absCounter++;
          } else if (_fac[i].getSettings().normalizedMode==true) {
            absCounter++;
          }
        }
        if(absCounter==_fac.length) {
          fillGapsCheckBox.setEnabled(true);
        } else {
          fillGapsCheckBox.setEnabled(false);
          fillGapsCheckBox.setSelected(false); owner.model.setFillGaps(false);
        }
       }
      }
      // Reached both after a switch and when normalize was already set; in the latter case the
      // flag check above is skipped.
      owner.model.setOffsetting("normalize");
      if(owner.topPanel.getSelectedIndex()==2) {
        owner.topPanel.getOverviewPanel().setModel(owner.model);
      }
      if(owner.leftPanel.ready) {
         owner.leftPanel.updateResult();
      }
    }

    // Low and high place no condition on fill gaps, so the box is re-enabled whatever the factors'
    // mode flags are.
    if(e.getSource() == lowRadio) {
      fillGapsCheckBox.setEnabled(true);
      normalizeRadio.setSelected(false);
      lowRadio.setSelected(true);
      highRadio.setSelected(false);

      // Offsetting is stored as one of the strings low, high or normalize; loadFromProject and
      // loadGroup compare against these exact strings.
      owner.model.setOffsetting("low");

      if(owner.topPanel.getSelectedIndex()==2) {
        owner.topPanel.getOverviewPanel().setModel(owner.model);
      }

      if(owner.leftPanel.ready) {
         owner.leftPanel.updateResult();
      }
    }

    if(e.getSource() == highRadio) {
      fillGapsCheckBox.setEnabled(true);
      normalizeRadio.setSelected(false);
      lowRadio.setSelected(false);
      highRadio.setSelected(true);

      owner.model.setOffsetting("high");

      if(owner.topPanel.getSelectedIndex()==2) {
        owner.topPanel.getOverviewPanel().setModel(owner.model);
      }

      if(owner.leftPanel.ready) {
         owner.leftPanel.updateResult();
      }
    }
  }

  /**
   * Marks the selection dirty only when the name differs from currentGroup, then rebuilds factors
   * from the grid layers of that group.
   */
  public void setGroupName(String gname) {
    groupField.setText(gname);
    if(currentGroup.compareTo(gname)!=0) dirty=true;
    currentGroup = gname;
    factors = new Vector();
    // As in the constructor, a NullPointerException ends the scan and keeps the layers found so
    // far.
    try {
      final java.util.Vector layers = app.MainApp.mainWindow.getLayers();

      final int cc = layers.size();
      for (int i = 0; i < cc; i++) {
        Layer layer = (Layer) (layers.get(i));

        if (layer instanceof GridView) {
          if(((Layer) layer).getGroup().equals(gname)) {
            factors.add((GridView) layer);
          }
        }

      } // for.

      } catch(NullPointerException npe) {}
  }

  /**
   * Replaces the whole selection with the names chosen in the factor dialog. It does nothing if
   * that dialog was never opened.
   */
  protected void applySelection() {
     if(factorDialog!=null) {
            dirty=false;
            selectedFactorNames = new ArrayList();
            selectedFactorNames = factorDialog.getSelectedValues();
            // at least two factors have to be selected
            if(selectedFactorNames.size()<2) {
              // With fewer than two names: show an error, log to the console, empty the selection
              // and mark it dirty so the user must choose again. The model's geofactors are left
              // as they were.
              javax.swing.JOptionPane.showMessageDialog(app.MainApp.mainWindow,
                                app.MainApp.localize("Es koennen nicht weniger als zwei Geofaktoren geladen werden. Bitte mindestens zwei auswaehlen!"),
                                app.MainApp.localize("Geofaktoren-Check"),
                                javax.swing.JOptionPane.ERROR_MESSAGE);
              System.out.println("WARNING: It is not allowed to start with less than two geofactors for weighting.");
              selectedFactorNames = new ArrayList();
              dirty=true;
              return;
            }
            if(!selectedFactorNames.isEmpty()) {
              // One clone per selected name, in selection order, so _fac stays aligned with
              // selectedFactorNames. Each name is matched against factors by getName, and the
              // first match wins because of the break.
              GridView _fac[] = new GridView[selectedFactorNames.size()];
              for(int i=0; i<selectedFactorNames.size(); i++) {
                int factorsLength = factors.size();
                for(int k=0; k<factorsLength; k++) {
                  if(((String) selectedFactorNames.get(i)).equals(((GridView) factors.get(k)).getName())) {
                    // create new clone of gridview
                    GridView _gdv = new GridView((String) selectedFactorNames.get(i));
                    // Settings are set from a copy of the source settings. The other
                    // properties are passed from the source layer as returned by its getters.
                    _gdv.setDisplaySettings(((GridView) factors.get(k)).getSettings().copy());
                    _gdv.setSecondaryGrid(((GridView) factors.get(k)).getSecondaryGrid());
                    _gdv.setGrid(((GridView) factors.get(k)).getGrid());
                    _gdv.setLegend(((GridView) factors.get(k)).getLegend());
                    _gdv.setGridResult(((GridView)factors.get(k)).getData());
                    _gdv.setGridUrl(((GridView) factors.get(k)).getGridUrl());
                    _gdv.setGroup(((GridView) factors.get(k)).getGroup());
                    _gdv.setProfile(((GridView) factors.get(k)).getProfile());
                    _gdv.setDecision(((GridView)factors.get(k)).getDecision());
                    // read info tag
                    _gdv.setMetadata(((GridView)factors.get(k)).getMetadata());
                    _fac[i] = _gdv;
                    break;
                  }
                }
              }
              // The criteria list and the model receive the same array. Only the weight panel of
              // the active method then gets the names.
              owner.topPanel.getCriteriaPanel().setItems(_fac);
              owner.model.setGeofactors(_fac);
              if(ahpRadio.isSelected()==true)
               owner.topPanel.getGeofactorWeightPanel().setCriteria(selectedFactorNames);
              else if(linearRadio.isSelected())
               owner.topPanel.getLogicalWeightPanel().setFactors(selectedFactorNames);

              // A new selection always starts with fill gaps off, in both the box and the model.
              fillGapsCheckBox.setSelected(false); owner.model.setFillGaps(false);
              fillGapsCheckBox.setEnabled(true);

           // In normalize mode the box is enabled only when every geofactor has one of the four
           // mode flags set. With low or high it is always enabled.
           if(owner.model.getOffsetting().compareTo("normalize")==0) {
            int absCounter=0;
            GridView _fac2[] = owner.model.getGeofactors();
            for(int i=0; i<_fac2.length; i++) {
              if(_fac2[i].getSettings().scoredMode==true) {
                absCounter++;
              } else if (_fac2[i].getSettings().decisionMode==true) {
                absCounter++;
              } else if (_fac2[i].getSettings().objectiveMode==true) {
                absCounter++;
              } else if (_fac2[i].getSettings().normalizedMode==true) {
                absCounter++;
              }
            }
            if(absCounter==owner.model.getGeofactors().length) {
              fillGapsCheckBox.setEnabled(true);
            } else {
              fillGapsCheckBox.setEnabled(false);
            }
           } else {
              fillGapsCheckBox.setEnabled(true);
           }

              // The overview is refreshed here regardless of the visible tab. The result is then
              // recomputed if the left panel is ready, and the dialog is repainted.
              owner.topPanel.getOverviewPanel().setModel(owner.model);
              if(owner.leftPanel.ready) {
                owner.leftPanel.updateResult();
              }
              owner.update(owner.getGraphics());
            } else return;
          }
  }

  /**
   * Merges the dialog's chosen names into the existing selection. With nothing selected yet it
   * hands over to applySelection, which also enforces the two-factor minimum.
   */
  protected void addSelectedFactors() {
  if(factorDialog!=null) {
    java.util.List _selectedFactorNames = new ArrayList();
    _selectedFactorNames = factorDialog.getSelectedValues();
// Nothing selected yet => apply the selection as a new one
    if(selectedFactorNames.isEmpty()) {
      applySelection();
      return;
    }
// Check if one of the maps is already selected => remove it from
// the list.
    java.util.List _tmpList = new ArrayList();
    // Keep only names not yet selected; e.g. selected A, B and chosen B, C leave just C.
    for(int i=0; i<_selectedFactorNames.size(); i++) {
      boolean alreadySelected = false;
      for(int j=0; j<selectedFactorNames.size(); j++) {
        if(((String)_selectedFactorNames.get(i)).equals((String)selectedFactorNames.get(j))) {
          alreadySelected=true;
          break;
        }
      }
      if(alreadySelected==false) _tmpList.add((String)_selectedFactorNames.get(i));
    }
    // If every chosen name is already selected, nothing changes, not even the model.
    if(_tmpList.isEmpty()) return;

    for(int i=0; i<_tmpList.size(); i++) {
      // Add the selected gridview to the already selected ones
      selectedFactorNames.add((String) _tmpList.get(i));
    }

    // New names were appended at the end of selectedFactorNames. Indices below the old model
    // length reuse the existing GridView objects and higher indices get fresh clones; e.g. model
    // A, B plus C gives length 3, with slots 0 and 1 reused and slot 2 cloned from factors.
    GridView _fac[];
    GridView _facTmp[] = owner.model.getGeofactors();
    if(_facTmp==null) {
      _fac = new GridView[_tmpList.size()];
    } else {
      _fac = new GridView[_facTmp.length+_tmpList.size()];
    }
    for(int i=0; i<selectedFactorNames.size(); i++) {
              if(_facTmp==null) {
               // no geofactor yet selected
               int factorsLength = factors.size();
               for(int k=0; k<factorsLength; k++) {
                 if(((String) selectedFactorNames.get(i)).equals(((GridView) factors.get(k)).getName())) {
                  // create new clone of gridview
                  GridView _gdv = new GridView((String) selectedFactorNames.get(i));
                  _gdv.setDisplaySettings(((GridView) factors.get(k)).getSettings().copy());
                  _gdv.setGrid(((GridView) factors.get(k)).getGrid());
                  _gdv.setSecondaryGrid(((GridView) factors.get(k)).getSecondaryGrid());
                  _gdv.setLegend(((GridView) factors.get(k)).getLegend());
                  _gdv.setGridResult(((GridView) factors.get(k)).getData());
                  _gdv.setGridUrl(((GridView) factors.get(k)).getGridUrl());
                  _gdv.setGroup(((GridView) factors.get(k)).getGroup());
                  _gdv.setProfile(((GridView) factors.get(k)).getProfile());
                  _gdv.setDecision(((GridView) factors.get(k)).getDecision());
                  // copy info
                  _gdv.setMetadata(((GridView) factors.get(k)).getMetadata());
                 _fac[i] = _gdv;
                 break;
                 }
               }
              } else {
               // geofactors already selected: keep them, clone the new ones
               if(i>=_facTmp.length) {
                int factorsLength = factors.size();
                for(int k=0; k<factorsLength; k++) {
                  if(((String) selectedFactorNames.get(i)).equals(((GridView) factors.get(k)).getName())) {
                   // create new clone of gridview
                   GridView _gdv = new GridView((String) selectedFactorNames.get(i));
                   _gdv.setDisplaySettings(((GridView) factors.get(k)).getSettings().copy());
                   _gdv.setGrid(((GridView) factors.get(k)).getGrid());
                   _gdv.setSecondaryGrid(((GridView) factors.get(k)).getSecondaryGrid());
                   _gdv.setLegend(((GridView) factors.get(k)).getLegend());
                   _gdv.setGridResult(((GridView) factors.get(k)).getData());
                   _gdv.setGridUrl(((GridView) factors.get(k)).getGridUrl());
                   _gdv.setGroup(((GridView) factors.get(k)).getGroup());
                   _gdv.setProfile(((GridView) factors.get(k)).getProfile());
                   _gdv.setDecision(((GridView) factors.get(k)).getDecision());
                   // copy info
                   _gdv.setMetadata(((GridView) factors.get(k)).getMetadata());
                   _fac[i] = _gdv;
                   break;
                  }
                 }
                } else {
                  // Existing entries are reused as they are, not cloned again, so changes already
                  // made to them carry over.
                  _fac[i] = _facTmp[i];
                }
              }
            }

            owner.topPanel.getCriteriaPanel().setItems(_fac);
            owner.model.setGeofactors(_fac);

           // Same fill-gaps rule as in applySelection, but the box's checked state and the model's
           // fill-gaps value are not reset here.
           if(owner.model.getOffsetting().compareTo("normalize")==0) {
            int absCounter=0;
            GridView _fac2[] = owner.model.getGeofactors();
            for(int i=0; i<_fac2.length; i++) {
              if(_fac2[i].getSettings().scoredMode==true) {
                absCounter++;
              } else if (_fac2[i].getSettings().decisionMode==true) {
                absCounter++;
              } else if (_fac2[i].getSettings().objectiveMode==true) {
                absCounter++;
              } else if (_fac2[i].getSettings().normalizedMode==true) {
                absCounter++;
              }
            }
            if(absCounter==_fac2.length)
              fillGapsCheckBox.setEnabled(true);
            else
              fillGapsCheckBox.setEnabled(false);
           } else {
              fillGapsCheckBox.setEnabled(true);
           }

            // Only the newly added names go to the active method's weight panel. Unlike
            // applySelection, no result recomputation follows.
            if(ahpRadio.isSelected()==true)
               owner.topPanel.getGeofactorWeightPanel().addCriteria(_tmpList);
            else if(linearRadio.isSelected())
               owner.topPanel.getLogicalWeightPanel().addFactors(_tmpList);
            owner.topPanel.getOverviewPanel().setModel(owner.model);
            owner.update(owner.getGraphics());
          }
  }

  /**
   * Removes the dialog's chosen names that are currently selected, as long as at least two
   * geofactors remain afterwards.
   */
  protected void removeSelectedFactors() {
  if(factorDialog!=null) {
    if(selectedFactorNames.isEmpty()) return;
    java.util.List _selectedFactorNames = new ArrayList();
    _selectedFactorNames = factorDialog.getSelectedValues();
    // collect the chosen names that are currently selected
    java.util.List _tmpList = new ArrayList();
    // e.g. selected A, B, C and chosen C, X mark only C for removal, since X is not selected.
    for(int i=0; i<_selectedFactorNames.size(); i++) {
      boolean removeGeofactor = false;
      for(int j=0; j<selectedFactorNames.size(); j++) {
        if(((String)_selectedFactorNames.get(i)).equals((String)selectedFactorNames.get(j))) {
          removeGeofactor=true;
          break;
        }
      }
      if(removeGeofactor) _tmpList.add((String)_selectedFactorNames.get(i));
    }
    if(_tmpList.isEmpty()) return;

    boolean noWarning=true;
    // e.g. 3 selected minus 2 to remove leaves 1 < 2, so the method stops with only a console
    // warning and changes nothing.
    if(selectedFactorNames.size()-_tmpList.size() < 2)
      noWarning=false;

 // stop if too little factors would remain
    if(noWarning==false) {
        System.out.println("WARNING: It is not allowed to work with less than two geofactors for weighting.");
        return;
    }

    // mark all indices which should be removed
    int[] removeIdent = new int[_tmpList.size()];
    // Positions in selectedFactorNames. They also serve as positions in the model array because
    // both are kept in the same order.
    for(int i=0; i<removeIdent.length; i++) {
      removeIdent[i] = selectedFactorNames.indexOf((String) _tmpList.get(i));
    }

      Vector _tmpSelectedFac = new java.util.Vector();
      GridView _fac[];
      GridView _facTmp[] = owner.model.getGeofactors();
      boolean includeFactor=false;

      // e.g. model A, B, C, D with B removed: removeIdent is {1}, A goes to slot 0, B is skipped
      // and counted, and C and D shift down to slots 1 and 2.
      _fac = new GridView[selectedFactorNames.size()-_tmpList.size()];

      int _countRemovedFactors=0;
      for(int i=0; i<_facTmp.length; i++) {
       // check if the index has to be removed
       includeFactor=true;
       for(int j=0; j<removeIdent.length; j++) {
         if(i==removeIdent[j]) {
           includeFactor = false;
           break;
         }
       }
       if(includeFactor) {
          // The kept names are collected alongside so the new selectedFactorNames lines up with
          // _fac.
          _tmpSelectedFac.add((String) selectedFactorNames.get(i));
          _fac[i-_countRemovedFactors] = _facTmp[i];
       } else {
          _countRemovedFactors++;
       }
      }

      owner.topPanel.getCriteriaPanel().setItems(_fac);
      selectedFactorNames = _tmpSelectedFac;
      owner.model.setGeofactors(_fac);

              // The active method's weight panel gets the removed indices, which refer to the old
              // order, together with the remaining names.
              if(ahpRadio.isSelected()==true)
               owner.topPanel.getGeofactorWeightPanel().removeCriteria(removeIdent, selectedFactorNames);
              else if(linearRadio.isSelected()==true)
               owner.topPanel.getLogicalWeightPanel().removeFactors(removeIdent, selectedFactorNames);

              owner.topPanel.getOverviewPanel().setModel(owner.model);
              owner.update(owner.getGraphics());
          }
  }

  /**
   * Copies the text fields into the model without checks. The date array holds year, month and day
   * in that order, which loadFromProject and loadGroup read back.
   */
  protected void saveInputs() {
      String date[] = new String[3];
      date[0] = yearField.getText();
      date[1] = monthField.getText();
      date[2] = dayField.getText();
      owner.model.setDate(date);
      owner.model.setKeyword(codeField.getText());
      owner.model.setEditor(authorField.getText());
      owner.model.setGoal(descriptionArea.getText());

  }

  /**
   * Rebuilds factors and groupCounts from the layer list. Which layers go into factors depends on
   * whether the model already holds geofactors.
   */
  public void loadFactors() {

    // With model geofactors present, factors takes every grid layer whose group equals
    // currentGroup, and dirty is cleared.
    if(owner.model.getGeofactors()!=null) {
      int groupsDone=0;
      factors = new Vector();
      groupCounts = new HashMap();
        try {

    final java.util.Vector layers = app.MainApp.mainWindow.getLayers();

    final int cc = layers.size();
    for(int i=0;i<cc;i++){
      Layer layer = (Layer)( layers.get(i));
      if( layer instanceof GridView ){
        String group_name = ((Layer) layer).getGroup();
        // Here the map value is the 1-based order of first appearance, not a layer count; groups
        // A, B, A give A→1 and B→2.
        if(groupCounts.containsKey(group_name)==false) {
          groupsDone++;
          groupCounts.put(group_name, new Integer(groupsDone));
        }
        if(group_name.equals(currentGroup))
          factors.add((GridView)layer);
      }
    }

    } catch(NullPointerException npe) {}
      dirty=false;
    } else {
        factors = new Vector();
        groupCounts = new HashMap();
        int groups=0;
        try {
          final java.util.Vector layers = app.MainApp.mainWindow.getLayers();

    final int cc = layers.size();
    for(int i=0;i<cc;i++){
      Layer layer = (Layer)( layers.get(i));
      if( layer instanceof GridView ){
        String group_name = ((Layer) layer).getGroup();
        if(groupCounts.containsKey(group_name)==false) {
          groups++;
          groupCounts.put(group_name, new Integer(groups));
        }
        // Without model geofactors, factors takes the grid layers met while only one distinct
        // group has been seen, as in the constructor.
        if(groups==1)
          factors.add((GridView)layer);
      }
    }

    } catch(NullPointerException npe) {}
    }
  }

  /**
   * Clears every input, disables both select buttons, drops both dialogs and the selection state.
   * The model's geofactors, the radio buttons and the fill-gaps box are not touched.
   */
  public void reset() {
      
      matrix = null;
      owner.model = owner.model;
      groupField.setText("");
      selectGroupButton.setEnabled(false);
      selectFactorsButton.setEnabled(false);
      descriptionArea.setText("");
      authorField.setText("");
      dayField.setText("");
      monthField.setText("");
      yearField.setText("");
      codeField.setText("");

      // With the dialogs dropped, the next button click creates them again with fresh content.
      factorDialog=null;
      groupDialog=null;

      factors = null;
      selectedFactorNames = new ArrayList();
      currentGroup = "";
      dirty=true;
  }

  /**
   * Fills the panel from a loaded model. The model must hold at least one geofactor, because the
   * group is taken from element 0, plus a date array of three entries and an offsetting value.
   */
  public void loadFromProject() {

          reset();
          // loadFactors runs right after reset, so currentGroup is still empty while it filters
          // layers.
          loadFactors();

      // A method other than AHP or SWP leaves both method buttons unchanged.
      if(owner.model.method==app.weights.DecisionDocument.METHOD_AHP) {
        ahpRadio.setSelected(true);
        linearRadio.setSelected(false);
      } else if (owner.model.method==app.weights.DecisionDocument.METHOD_SWP) {
        ahpRadio.setSelected(false);
        linearRadio.setSelected(true);
      }

      // Names are rebuilt in model order, restoring the alignment with the model array that adding
      // and removing factors rely on.
      selectedFactorNames = new java.util.Vector();
      GridView[] _selectedFactors = owner.model.getGeofactors();
      for(int i=0; i<_selectedFactors.length; i++) {
        selectedFactorNames.add(_selectedFactors[i].getName());
          }

      currentGroup = owner.model.getGeofactors()[0].getGroup();
      groupField.setText(currentGroup);
      descriptionArea.setText(owner.model.getGoal());
      authorField.setText(owner.model.getEditor());
      dayField.setText(owner.model.getDate()[2]);
      monthField.setText(owner.model.getDate()[1]);
      yearField.setText(owner.model.getDate()[0]);
      codeField.setText(owner.model.getKeyword());

      // An offsetting string other than low, high or normalize leaves the three radio buttons as
      // they were.
      if(owner.model.getOffsetting().equals("low")) {
            lowRadio.setSelected(true);
            highRadio.setSelected(false);
            normalizeRadio.setSelected(false);
      } else if(owner.model.getOffsetting().equals("high")) {
            lowRadio.setSelected(false);
            highRadio.setSelected(true);
            normalizeRadio.setSelected(false);
      } else if(owner.model.getOffsetting().equals("normalize")) {
            lowRadio.setSelected(false);
            highRadio.setSelected(false);
            normalizeRadio.setSelected(true);
      }

      // After loading a project, both the group and the factors can be chosen again.
      selectGroupButton.setEnabled(true);
      selectFactorsButton.setEnabled(true);
      fillGapsCheckBox.setSelected(owner.model.getFillGaps());

// rebuild the result display
     owner.topPanel.getOverviewPanel().setModel(owner.model);
  }

  /**
   * Same restore as loadFromProject, except that the group comes from the argument instead of the
   * first geofactor.
   */
  public void loadGroup(String groupName) {

      reset();
      loadFactors();

          
      if(owner.model.method==app.weights.DecisionDocument.METHOD_AHP) {
        ahpRadio.setSelected(true);
        linearRadio.setSelected(false);
      } else if (owner.model.method==app.weights.DecisionDocument.METHOD_SWP) {
        ahpRadio.setSelected(false);
        linearRadio.setSelected(true);
      }

      // Still reads the model's geofactors, so the model array must not be null here.
      selectedFactorNames = new java.util.Vector();
      GridView[] _selectedFactors = owner.model.getGeofactors();
      for(int i=0; i<_selectedFactors.length; i++) {
        selectedFactorNames.add(_selectedFactors[i].getName());
      }

      currentGroup = groupName;
      groupField.setText(currentGroup);
      descriptionArea.setText(owner.model.getGoal());
      authorField.setText(owner.model.getEditor());
      dayField.setText(owner.model.getDate()[2]);
      monthField.setText(owner.model.getDate()[1]);
      yearField.setText(owner.model.getDate()[0]);
      codeField.setText(owner.model.getKeyword());

      if(owner.model.getOffsetting().equals("low")) {
            lowRadio.setSelected(true);
            highRadio.setSelected(false);
            normalizeRadio.setSelected(false);
      } else if(owner.model.getOffsetting().equals("high")) {
            lowRadio.setSelected(false);
            highRadio.setSelected(true);
            normalizeRadio.setSelected(false);
      } else if(owner.model.getOffsetting().equals("normalize")) {
            lowRadio.setSelected(false);
            highRadio.setSelected(false);
            normalizeRadio.setSelected(true);
      }

      // An empty group name keeps both select buttons disabled; any other name enables them.
      if(groupName.equals("")) {
        selectGroupButton.setEnabled(false);
        selectFactorsButton.setEnabled(false);
      } else {
        selectGroupButton.setEnabled(true);
        selectFactorsButton.setEnabled(true);
      }
      fillGapsCheckBox.setSelected(owner.model.getFillGaps());

// rebuild the result display
     owner.topPanel.getOverviewPanel().setModel(owner.model);
  }
}
