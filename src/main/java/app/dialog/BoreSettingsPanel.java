package app.dialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.AbstractBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.CrossSectionLayout;
import app.LogLayout;
import app.MainApp;
import app.quabebex.BoreProfileDialog;
import app.listener.Observer;
import app.ui2.FontChooser;
import app.ui2.RangeFieldValidator;
import app.ui3.LineEditorPanel;
import image.JarImageLoader;
import javax.swing.SwingConstants;

/**
 * Tabbed settings editor for a cross-section view with the tabs "Allgemein", "Schichten" and
 * "Erweitert". Nothing reaches the view until applySettings runs. The scale, center-mark and
 * send-profiles boxes are the exception: they act as soon as they are clicked.
 */
public class BoreSettingsPanel extends JTabbedPane
    implements ActionListener, MouseListener, ChangeListener, Observer {
  
  /**
   * Stays null until setSettingsListener is called. While it is null, applying with "Fuer alle
   * uebernehmen" checked changes neither the other profiles nor boreView.
   */
  private Observer settingsListener = null;

  // Bohrprofildialog fuer die Anzeige saemtlicher Einstellungen betreffend der Bohrprofile
  BoreProfileDialog profileDialog;
  private CrossSectionLayout settings = null; // die Einstellungen des Bohrprofils
  private JTextField distanceField; // TextField fuer die Eingabe des maximalen Abstands von Bohrungen zum Profilschnitt
  private JTextField maxDepthField; // TextField fuer die Eingabe der maximal anzuzeigenen Tiefe des Profils
  private Cursor cursor;
  private JCheckBox frontFirstBox; // Angabe der Zeichenreihenfolge
  private JButton applyButton; // Uebernehmen-Button im Tab "Allgemein"

  private app.ui2.RangeFieldValidator distanceWatcher; // RangeFieldValidator fuer das distanceField

  private FontChooser fontChooser; // Auswahl der Schriftart
  private JTextField sizeField; // Anzeige der eingestellten Schriftgroesse
  private JButton profileSettingsButton;
  // oeffnet den Bohrprofil-Dialog mit den Bohrprofil-Einstellungen
  private JCheckBox correlatedAreasBox; // Flaechen um Korrelationslinien ein(+)-ausschalten (Korrelierte Schichten: Flaechen)
  private JCheckBox correlatedLinesBox; // Korrelationslinien der Bohrprofile ein(+)-ausschalten (Korrelierte Schichten: Linien)
  private JCheckBox computedAreasBox; // Flaechen der berechneten Schichten ein-(+)ausschalten
  private JCheckBox computedLinesBox; // Linien der berechneten Schichten ein-(+)ausschalten
  private JCheckBox linesAtKinksBox; // Linien an Knickpunkten von Bohrungen ein-(+)ausschalten
  private JCheckBox bindToDemBox; // Festlegen ob die Bohransatzhoehen an das DGM gebunden werden
  private JCheckBox crossingPointsBox; // Kreuzungspunkte ein-(+)ausschalten
  JCheckBox sendProfilesBox;
  // Senden der Bohrprofile an das Bohrprofilfenster ein-(+)ausschalten
  JCheckBox centerMarkBox; // Kreuz am Mittelpunkt des Profils ein-(+)ausschalten
  JCheckBox scaleBox; // die Hoehenskala aus dem Bodenprofil ein-(+)ausschalten
  /**
   * When this is null, setLocationRelativeTo centers the profile dialog on the screen.
   */
  BoreSettingsPanel owner;
  String separator = new String("-");
  private JCheckBox twoDColumnsBox; // 2D-Saeulen ein-(+)ausschalten
  private JSlider fontSizeSlider; // den Slider mit welchem man Schriftartgroesse veraendern kann
  private JCheckBox threeDColumnsBox; // 3D-Saeulen ein-(+)ausschalten
  private JCheckBox backgroundImageBox; // das Hintergrundbild des Bohrprofils ein-(+)ausschalten

  private JCheckBox applyAllBox; // Checkbox ob die Beruecksichtigung der Einstellungen auf alle geoeffneten Bohrprofile uebernommen werden sollen

  private LineEditorPanel boreView = null; // die Ansicht, auf die die Einstellungen angewendet werden

  private JPanel advancedPanel = new JPanel();
  // Tab "Erweitert"

  private JPanel generalPanel = new JPanel();
  // Tab "Allgemein"

  private JPanel layersPanel = new JPanel();
  // Tab "Schichten"


  public BoreSettingsPanel() {
    addMouseListener(this);

    // All three panels share one layout and one constraints object. GridBagLayout stores a copy of
    // the constraints for each added component, so changing gridwidth or anchor later only affects
    // components added after the change.
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.insets = MainApp.borderInsets;
    constraints.anchor = GridBagConstraints.WEST;

    AbstractBorder border = MainApp.createBorder(getBackground());
    generalPanel.setBorder(border);
    layersPanel.setBorder(border);
    advancedPanel.setBorder(border);
    generalPanel.setLayout(layout);
    layersPanel.setLayout(layout);
    advancedPanel.setLayout(layout);

    ///////////////////////   allgemein   /////////////////////////

    // im allgemeinen wird die Checkbox um alle Aenderungen fuer alle zu uebernehmen angezeigt
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    applyAllBox = new JCheckBox(MainApp.localize("Fuer alle uebernehmen"), true);
    generalPanel.add(applyAllBox, constraints);

    // The dialog's values are only read when applySettings calls writeTo. Its OK button is hidden
    // so that the Apply buttons are the only way to commit them.
    profileDialog = new BoreProfileDialog();
    profileDialog.setListener(this);
    profileDialog.hideOkButton();

    ImageIcon icon = new ImageIcon(JarImageLoader.loadJarImage (MainApp.classPath, "images/PLUS.GIF", this));

    JLabel label = new JLabel(MainApp.localize("Bohrprofil-Einstellung"));
    label.setForeground(new Color(0,0,0));

    profileSettingsButton = new JButton(icon);
    profileSettingsButton.setToolTipText(MainApp.localize("Bohrprofil Einstellungen"));
    profileSettingsButton.setHorizontalTextPosition(SwingConstants.CENTER);
    profileSettingsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    profileSettingsButton.addActionListener(createProfileDialogListener());
    profileSettingsButton.setVisible(true);

    // The button takes a single cell, and the label after it ends the row, so both sit on one
    // line.
    constraints.gridwidth = 1;
    generalPanel.add(profileSettingsButton, constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    generalPanel.add(label, constraints);

    // man kann entscheiden, ob 2D-Saeulen angezeigt werden werden sollen oder nicht!
    twoDColumnsBox = new JCheckBox(MainApp.localize("2D-Saeulen"), true);
    twoDColumnsBox.setToolTipText(MainApp.localize("Ein- oder abschalten der 2D-Saeulen"));
    twoDColumnsBox.setForeground(new Color(0,0,0));
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    generalPanel.add(twoDColumnsBox, constraints);

    // man kann entscheiden, ob 3D-Saeulen angezeigt werden werden sollen oder nicht!
    threeDColumnsBox = new JCheckBox(MainApp.localize("3D-Saeulen"), true);
    threeDColumnsBox.setToolTipText(MainApp.localize("Ein- oder abschalten der 3D-Saeulen"));
    threeDColumnsBox.setForeground(new Color(0,0,0));
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    generalPanel.add(threeDColumnsBox, constraints);

    // man kann entscheiden, ob man ein Hintergrundbild anzeigen lassen will
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    backgroundImageBox = new JCheckBox(MainApp.localize("Hintergrundbild"), true);
    backgroundImageBox.setToolTipText(MainApp.localize("Ein- oder abschalten des Hintergrundbildes"));
    backgroundImageBox.setForeground(new Color(0,0,0));
    generalPanel.add(backgroundImageBox, constraints);

    // man kann einstellen, ob die Bohrungen an das DGM gebunden werden sollen oder nicht
    bindToDemBox = new JCheckBox(MainApp.localize("Bohrungen an DGM binden"), false);
    bindToDemBox.setToolTipText(MainApp.localize("Festlegen ob die Bohransatzhoehen an das DGM gebunden werden"));
    bindToDemBox.setForeground(new Color(0,0,0));
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    generalPanel.add(bindToDemBox, constraints);

    // man kann Kreuzungspunkte beim Bohrprofil ein- oder ausschalten
    crossingPointsBox = new JCheckBox(MainApp.localize("Kreuzungspunkte"), true);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    crossingPointsBox.setToolTipText(MainApp.localize("Ein- oder abschalten der Kreuzungspunkte"));
    crossingPointsBox.setForeground(new Color(0,0,0));
    // The reader edition never shows this box and starts it unchecked. setSettings can still check
    // it, and applySettings writes it out either way.
    if (!MainApp.isReaderEdition)
        generalPanel.add(crossingPointsBox, constraints);
    else
        crossingPointsBox.setSelected(false);

    // man kann auch die senkrechten Linien der Bohrungen ein- oder ausschalten
    // wobei hier nun die Senkrechten Linien der Knickpunkte der Bohrungen gemeint sind.
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    linesAtKinksBox = new JCheckBox(MainApp.localize("Linien an Knickpunkten"), true);
    linesAtKinksBox.setToolTipText(MainApp.localize("Ein- oder abschalten der senkrechten Linien der Bohrungen"));
    linesAtKinksBox.setForeground(new Color(0,0,0));
    generalPanel.add(linesAtKinksBox, constraints);

    ///////////////////////   erweitert   /////////////////////////

    constraints.gridwidth = GridBagConstraints.REMAINDER;
    fontChooser = new FontChooser(MainApp.localize("Schriftart"), true);
    advancedPanel.add(fontChooser, constraints);

    label = new JLabel(MainApp.localize("Schriftgroesse"));
    label.setForeground(new Color(0,0,0));
    advancedPanel.add(label, constraints);

    // Slider fuer die Schriftgroesse
    fontSizeSlider = new JSlider(5, 50, MainApp.fontSize);
    fontSizeSlider.addChangeListener(this);
    fontSizeSlider.setMajorTickSpacing(2);
    fontSizeSlider.setMinorTickSpacing(1);

    fontSizeSlider.setMinimumSize(new Dimension(80,20));
    fontSizeSlider.setPreferredSize(new Dimension(100,20));
    fontSizeSlider.setEnabled(true);

    constraints.gridwidth = 1;
    advancedPanel.add(fontSizeSlider, constraints);

    constraints.gridwidth = GridBagConstraints.REMAINDER;
    // Read-only mirror of the slider, kept in step by stateChanged. With fontSize 12 the field is
    // sized 36 x 14 (3 x 12 wide, 12 + 2 high).
    sizeField = new JTextField(Integer.toString(MainApp.fontSize), 3);
    // GridBagLayout later resizes the field from its minimum and preferred sizes, so this size
    // only holds until the first layout.
    sizeField.setSize(new Dimension(MainApp.fontSize*3,
        MainApp.fontSize*2));
    sizeField.setMinimumSize(new Dimension(MainApp.fontSize*3,
        MainApp.fontSize+2));
    sizeField.setPreferredSize(new Dimension(MainApp.fontSize*3,
        MainApp.fontSize+2));
    sizeField.setEditable(false);

    advancedPanel.add(sizeField, constraints);

    // man kann eine maximale Endtiefe eintragen
    label = new JLabel(MainApp.localize("Max. Endtiefe"));
    label.setForeground(new Color(0,0,0));
    constraints.gridwidth = 1;
    advancedPanel.add(label, constraints);

    maxDepthField = new JTextField();
    maxDepthField.setPreferredSize(new Dimension(80,MainApp.fontSize+2));
    maxDepthField.setMaximumSize(new Dimension(80,MainApp.fontSize+2));
    maxDepthField.setMinimumSize(new Dimension(80,MainApp.fontSize+2));
    maxDepthField.setToolTipText(MainApp.localize("maximale Endtiefe der Profilschnitte"));
    maxDepthField.setEditable(true);
    // Double.parseDouble trims the single space to an empty string and throws. A field left
    // unchanged therefore gives the default depth of 1E33 in applySettings.
    maxDepthField.setText(" ");
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    advancedPanel.add(maxDepthField, constraints);

    // man kann einen Abstand einstellen, wie weit Bohrungen von der Profillinie entfernt sein duerfen
    label = new JLabel(MainApp.localize("Abstand"));
    label.setToolTipText(MainApp.localize("maximaler Abstand von " +
      "Bohrungen zur Profillinie die projiziert werden"));
    label.setForeground(new Color(0,0,0));
    constraints.gridwidth = 1;
    advancedPanel.add(label, constraints);

    distanceField = new JTextField();
    distanceField.setPreferredSize(new Dimension(80,MainApp.fontSize+2));
    distanceField.setMaximumSize(new Dimension(80,MainApp.fontSize+2));
    distanceField.setMinimumSize(new Dimension(80,MainApp.fontSize+2));
    distanceField.setToolTipText(MainApp.localize("maximaler Abstand von Bohrungen zur Profillinie die projiziert werden"));
    distanceField.setEditable(true);
    distanceField.setText("0.0");

    // applySettings takes the distance from this validator's getValue, not from the field text.
    // The field reaches it only through the action and focus events registered below.
    distanceWatcher = new RangeFieldValidator(0.0,100000.0,0.0);
    distanceField.addActionListener(distanceWatcher);
    distanceField.addFocusListener(distanceWatcher);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    advancedPanel.add(distanceField, constraints);

    // man kann nun einstellen, ob Bohrprofile gesendet werden oder nicht
    sendProfilesBox = new JCheckBox(MainApp.localize("Bohrprofile senden"), false);
    sendProfilesBox.setToolTipText(MainApp.localize("Bohrprofile an Bohrprofilfenster senden"));
    // This box acts immediately through its own listener, and applySettings pushes its state
    // again.
    sendProfilesBox.addActionListener(createSendProfilesListener());
    sendProfilesBox.setForeground(new Color(0,0,0));
    advancedPanel.add(sendProfilesBox, constraints);

    // die Hoehenskala kann mit einem Haken auf dem Bohrprofil an- und ausgeschaltet werden
    scaleBox = new JCheckBox(MainApp.localize("Skala anzeigen"), true);
    scaleBox.setToolTipText(MainApp.localize("Ein- oder Abschalten der Hoehenskala und der Laengenangabe"));
    scaleBox.addActionListener(createScaleListener());
    scaleBox.setForeground(new Color(0,0,0));
    advancedPanel.add(scaleBox, constraints);

    // man kann einstellen, ob der Mittelpunkt mit einem Kreuz markiert werden soll
    centerMarkBox = new JCheckBox(MainApp.localize("Mittelpunkt markieren"), true);
    centerMarkBox.setToolTipText(MainApp.localize("Ein- oder Abschalten des Kreuzes am Mittelpunkt"));
    centerMarkBox.addActionListener(createCenterMarkListener());
    centerMarkBox.setForeground(new Color(0,0,0));
    advancedPanel.add(centerMarkBox, constraints);

    constraints.anchor = GridBagConstraints.WEST;

    // korrelierte Schichten

    label = new JLabel(MainApp.localize("Korrelierte Schichten"));
    label.setToolTipText(MainApp.localize("Einstellungen fuer die interaktive Korrelation"));
    label.setForeground(new Color(0,0,0));
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    // The group headings are only shown outside the TNO edition.
    if (!MainApp.isTnoEdition)
      layersPanel.add(label, constraints);

    // man kann Flaechen bei den korrelierten Schichten an und ausschalten
    constraints.gridwidth = 1;
    correlatedAreasBox = new JCheckBox(MainApp.localize("Flaechen"), true);
    correlatedAreasBox.setToolTipText(MainApp.localize("Ein- oder abschalten der" +
      " Flaechenfuellung"));
    correlatedAreasBox.setForeground(new Color(0,0,0));
    layersPanel.add(correlatedAreasBox, constraints);

    // man kann Linien bei den korrelierten Schichten an und ausschalten
    correlatedLinesBox = new JCheckBox(MainApp.localize("Linien"), true);
    correlatedLinesBox.setToolTipText(MainApp.localize("Ein- oder abschalten der" +
      " Korrelations-Linien"));
    correlatedLinesBox.setForeground(new Color(0,0,0));
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    layersPanel.add(correlatedLinesBox, constraints);

    // man kann die Darstellungsreihenfolge festlegen (Titel: "Nach vorne");
    frontFirstBox = new JCheckBox(MainApp.localize("Nach vorne"), true);
    frontFirstBox.setToolTipText(MainApp.localize("Festlegen der Darstellungsreihenfolge"));
    frontFirstBox.setForeground(new Color(0,0,0));
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    layersPanel.add(frontFirstBox, constraints);

    // man kann Linie und Flaechen fuer die berechneten Schichten einstellen

    constraints.gridwidth = GridBagConstraints.REMAINDER;
    label = new JLabel(MainApp.localize("Berechnete Schichten"));
    label.setToolTipText(MainApp.localize("Einstellungen fuer das vorhandene Modell"));
    label.setForeground(new Color(0,0,0));
    if (!MainApp.isTnoEdition)
      layersPanel.add(label, constraints);

    // man kann Flaechen bei den berechneten Schichten an und ausschalten
    constraints.gridwidth = 1;
    computedAreasBox = new JCheckBox(MainApp.localize("Flaechen"), true);
    computedAreasBox.setToolTipText(MainApp.localize("Ein- oder abschalten der " +
      "Flaechenfuellung"));
    computedAreasBox.setForeground(new Color(0,0,0));
    layersPanel.add(computedAreasBox, constraints);

    // man kann Kanten bei den berechneten Schichten an und ausschalten
    constraints.gridwidth = 1;
    if (!MainApp.useShaders || MainApp.isTnoEdition)
      constraints.gridwidth = GridBagConstraints.REMAINDER;

    computedLinesBox = new JCheckBox(MainApp.localize("Linien"), true);
    computedLinesBox.setToolTipText(MainApp.localize("Ein- oder abschalten der " +
      "Schicht-Linien des Modells"));
    computedLinesBox.setForeground(new Color(0,0,0));
    constraints.gridwidth = GridBagConstraints.REMAINDER;

    layersPanel.add(computedLinesBox, constraints);

    constraints.gridwidth = GridBagConstraints.REMAINDER;

    ///////////////////////   allgemein 2   /////////////////////////
    // allgemeine Uebernehmen Buttons

    constraints.anchor = GridBagConstraints.CENTER;

    // jeder Tab erhaelt einen eigenen Uebernehmen-Button
    JLabel label1 = new JLabel("________________________");
    label1.setForeground(new Color(0,0,0));
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    label = new JLabel("________________________");
    label.setForeground(new Color(0,0,0));
    label1 = new JLabel("________________________");
    label1.setForeground(new Color(0,0,0));
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.anchor = GridBagConstraints.SOUTH;

    // Each tab gets its own Apply button, but all of them call applySettings. Pressing any one of
    // them applies the values of all three tabs.
    applyButton = new JButton(MainApp.localize("Uebernehmen"));
    applyButton.addActionListener(createApplyListener());
    layout.setConstraints(applyButton, constraints);
    generalPanel.add(applyButton, constraints);

    JButton layersApplyButton = new JButton(MainApp.localize("Uebernehmen"));
    layersApplyButton.addActionListener(createApplyListener());
    layout.setConstraints(layersApplyButton, constraints);
    layersPanel.add(layersApplyButton, constraints);

    JButton advancedApplyButton = new JButton(MainApp.localize("Uebernehmen"));
    advancedApplyButton.addActionListener(createApplyListener());
    layout.setConstraints(advancedApplyButton, constraints);
    advancedPanel.add(advancedApplyButton, constraints);

    ///////////////////////   Bohrprofilansicht zusammenfuegen   /////////////////////////
    add(MainApp.localize("Allgemein"), generalPanel);
    add(MainApp.localize("Schichten"), layersPanel);
    add(MainApp.localize("Erweitert"), advancedPanel);
  }


  /**
   * Builds a fresh CrossSectionLayout from the controls and applies it either to all profiles
   * through settingsListener or to boreView only. The busy flag is set first and cleared last.
   */
  void applySettings() {
    MainApp.mainWindow.setBusy(true);

    MainApp.mainWindow.getSectionPanel().getBoreProfileView()
        .setBoreEnabled(sendProfilesBox.isSelected());

    // A new object is created on every apply, so callers of getSettings must fetch it again after
    // each apply.
    settings = new CrossSectionLayout();
    // The panel's fields are assigned after writeTo. Where the dialog and the panel set the same
    // field, the panel's value wins.
    profileDialog.writeTo(settings);

    settings.show2DLogs = (twoDColumnsBox.isSelected());
    settings.show3DLogs = (threeDColumnsBox.isSelected());

    settings.showBackgroundImage = (backgroundImageBox.isSelected());

    settings.showSyntheticLines = (computedLinesBox.isSelected());
    settings.showSyntheticUnitAreas = (computedAreasBox.isSelected());
    settings.showKinkLines = (linesAtKinksBox.isSelected());
    settings.connectLogsToDgm = (bindToDemBox.isSelected());
    settings.showCorrelatedUnitAreas = (correlatedAreasBox.isSelected());
    settings.showCorrelatedLines = (correlatedLinesBox.isSelected());

    // The distance is stored in zScale, and setSettings writes zScale back into distanceField.
    settings.zScale = distanceWatcher.getValue();

    settings.showCrossPoints = (crossingPointsBox.isSelected());
    settings.frontBack = (frontFirstBox.isSelected());
    settings.fontName = (fontChooser.getFontName());

    // boreView must have been set through setBoreView before this runs. It is dereferenced here
    // without a null check.
    boreView.setLabelFont(fontChooser.getFontName(), fontSizeSlider.getValue());

    // ohne gueltige Eingabe gilt eine praktisch unbegrenzte Endtiefe
    double maxDepth = 1E33;
    // Double.parseDouble trims the text, so " 250 " gives 250.0. Empty text or "abc" keeps 1E33. A
    // negative value is passed through unchanged.
    try { maxDepth = Double.parseDouble(maxDepthField.getText()); }
    catch (NumberFormatException e) {}
    boreView.setScale(maxDepth);

    // The "for all" path hands the work to settingsListener. The other path only updates the
    // single view.
    if (applyAllBox.isSelected()) {
      if (settingsListener != null)
        settingsListener.apply();
    }
    else if (boreView != null)
      boreView.applySelectedSettings();

    MainApp.mainWindow.setBusy(false);
  }

  private ActionListener createApplyListener() {
    return new ApplyListener(this);
  }


  private ActionListener createSendProfilesListener() {
    return new SendProfilesListener(this);
  }


  private ActionListener createScaleListener() {
    return new ScaleToggleListener(this);
  }


  private ActionListener createCenterMarkListener() {
    return new CenterMarkListener(this);
  }

  /**
   * Returns null until setSettings or applySettings has run.
   */
  public CrossSectionLayout getSettings() {
    return settings;
  }

  private ActionListener createProfileDialogListener() {
    return new ProfileDialogListener(this);
  }

  public void setSettingsListener(Observer listener) {
    settingsListener = listener;
  }

  /**
   * Keeps the given object rather than a copy, and it must not be null. Font, font size, maximum
   * depth and the three immediate toggles are not loaded from it.
   */
  public void setSettings(CrossSectionLayout settings) {
    this.settings = settings;
    profileDialog.loadSettings((LogLayout) this.settings);

    twoDColumnsBox.setSelected(this.settings.show2DLogs);
    threeDColumnsBox.setSelected(this.settings.show3DLogs);
    backgroundImageBox.setSelected(this.settings.showBackgroundImage);
    correlatedAreasBox.setSelected(this.settings.showCorrelatedUnitAreas);
    correlatedLinesBox.setSelected(this.settings.showCorrelatedLines);
    computedAreasBox.setSelected(this.settings.showSyntheticUnitAreas);
    computedLinesBox.setSelected(this.settings.showSyntheticLines);
    linesAtKinksBox.setSelected(this.settings.showKinkLines);
    bindToDemBox.setSelected(this.settings.connectLogsToDgm);
    crossingPointsBox.setSelected(this.settings.showCrossPoints);

    // setText fires no event, and the validator only stores a value on focus loss, so
    // distanceWatcher is given the value too.
    distanceField.setText(Double.toString(this.settings.zScale));
    distanceWatcher.setValue(this.settings.zScale);
    frontFirstBox.setSelected(this.settings.frontBack);
  }

  public void setBoreView(LineEditorPanel boreView) {
    this.boreView = boreView;
  }


  @Override
  public void actionPerformed(ActionEvent event) {
    // Leere Methode wurde nur zum Ankuppeln erzeugt.
  }

  /**
   * Keeps the size field and the font chooser in step with the slider. The panel is painted
   * synchronously instead of through a scheduled repaint.
   */
  @Override
  public void stateChanged(ChangeEvent event) {
    sizeField.setText(Integer.toString(fontSizeSlider.getValue()));
    fontChooser.setFontSize(fontSizeSlider.getValue());
    advancedPanel.paint(advancedPanel.getGraphics());
  }


  /**
   * profileDialog has this panel as its callback, so an apply from the dialog runs the full
   * applySettings.
   */
  @Override
  public void apply() {
    applySettings();
  }


  // Leere Methoden fuer das MouseListener-Interface
  @Override
  public void mouseClicked(MouseEvent event) {}


  @Override
  public void mouseEntered(MouseEvent event) {
    setCursor(cursor);
  }


  @Override
  public void mouseExited(MouseEvent event) {}
  @Override
  public void mousePressed(MouseEvent event) {}
  @Override
  public void mouseReleased(MouseEvent event) {}


}
