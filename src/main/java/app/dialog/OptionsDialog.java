/*
 * Builds a modal options dialog that loads the application settings from static fields of MainApp
 * into widgets, lets the user edit them, and writes them back. The constructor lays out every row
 * and reads the current values, and display() refreshes the font name and the pending language
 * before showing the dialog. actionPerformed makes the quality check boxes behave as one-of-many
 * groups. keyPressed captures a modifier and key code into shared fields, and clicking a toolbar
 * icon button then assigns them to the matching MainApp shortcut holder at once. applySettings
 * copies the remaining widget state into MainApp and persists it with saveSettings.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.MainApp;
import app.ui.MainFrame;
import app.ui2.ColorIcon;
import app.ui2.FontChooser;
import app.ui2.ModifierKey;
import image.JarImageLoader;

public class OptionsDialog extends JDialog implements ActionListener, KeyListener, ChangeListener {
    /**
     * Package-private, like the other unmarked fields here, so it can be reached from other
     * classes in app.dialog. Its icon is built from backgroundColor.
     */
    JButton backgroundColorButton;
    JButton selectionColorButton;

    /**
     * Checked-box groups kept mutually exclusive by actionPerformed rather than by a ButtonGroup.
     * In applySettings the 3D boxes low, medium and high map to quality3D values 2, 4 and 8.
     */
    private JCheckBox quality3dLowBox;
    private JCheckBox quality3dMediumBox;
    private JCheckBox quality3dHighBox;
    /**
     * The 2D boxes map to quality2D 0 (low) and 1 (high). That value is written to MainApp inside
     * actionPerformed at click time, not in applySettings.
     */
    private JCheckBox quality2dLowBox;
    private JCheckBox quality2dHighBox;

    private JCheckBox optionFirstBox;
    private JCheckBox optionSecondBox;
    private JCheckBox optionThirdBox;
    /**
     * Last modifier code set by keyPressed. A shortcut button click passes it to setPrimary. It
     * stays 0 until a key has been pressed in this dialog.
     */
    private int modifiers;
    /**
     * Last accepted key code from keyPressed, or 0 when the pressed key was a modifier or control
     * key. A shortcut button click passes it to setSecondary.
     */
    private int keyCode;
    private JCheckBox activeStereoBox;
    private JCheckBox window2dBox;
    private JCheckBox window3dBox;
    private JCheckBox profileWindowBox;
    private JCheckBox reverseDirectionBox;
    /**
     * Read-only mirror of the font size slider, updated in stateChanged.
     */
    private JTextField sliderValueField;

    /**
     * Each button stands for one MainApp toolbar shortcut holder. Its tooltip shows that holder's
     * current primary and secondary names and is rebuilt after every assignment.
     */
    private JButton colorShortcutButton;
    private JButton saveShortcutButton;
    private JButton printShortcutButton;
    private JButton defaultShortcutButton;
    private JButton zoomShortcutButton;
    private JButton zoomOutShortcutButton;
    private JButton moveShortcutButton;
    private JButton zoomBackShortcutButton;
    private JButton zoomPrecisionShortcutButton;
    private JButton to3dShortcutButton;
    private JButton infoShortcutButton;
    /**
     * Both fields are non-editable but have this dialog as key listener. Focusing either one and
     * pressing a combination records it into modifiers and keyCode and displays the names.
     */
    private JTextField modifierField;
    private JTextField keyField;
    private JSlider fontSizeSlider;
    /**
     * Shows MainApp.backupInterval. applySettings parses it with Integer.parseInt, which throws
     * NumberFormatException for text that is not an integer.
     */
    JTextField backupIntervalField;
    String cancelText = "Canceld";
    private JLabel titleLabel;
    /**
     * Working copy of the 3D background colour. The constructor replaces the BLACK default with
     * MainApp.backgroundColor3D, and applySettings writes it back.
     */
    Color backgroundColor = Color.BLACK;
    /**
     * Working copy of the selection colour, loaded from MainApp.selectionColor and committed in
     * applySettings.
     */
    Color selectionColor = Color.YELLOW;
    private JTextField defaultDirectoryField;
    /**
     * Shows "cross platform" when MainApp.useLookAndFeel is true and "native" otherwise, each
     * passed through localize.
     */
    JTextField lookAndFeelField;
    /**
     * Shows MainApp.maxGridSize. The row holding it is added only outside the reader edition.
     */
    JTextField maxCellCountField;
    private JButton okButton;
    private JButton defaultDirectoryButton;
    /**
     * Pending language number, committed to MainApp.language by applySettings. display() resets it
     * from MainApp.language, so a choice left over from an earlier showing does not carry into the
     * next one.
     */
    int languageIndex = 1;
    private JButton lookAndFeelButton;
    private JButton backupIntervalButton;
    private JButton languageButton;
    private MainFrame parentFrame = null;
    JTextField languageField;
    /**
     * Font name is loaded from MainApp.fontName in display(). The preview size follows the slider
     * through stateChanged, and applySettings reads the chosen name back.
     */
    private FontChooser fontChooser;
    /**
     * The only text field the user can type into directly. applySettings parses it and falls back
     * to 1 when the text is not a number.
     */
    private JTextField screenNumberField;

    public OptionsDialog (MainFrame parentFrame, String dialogTitle) {
        super (parentFrame, dialogTitle);
        this.parentFrame = parentFrame;
        // At this point the dialog has no size yet. display() centres it again relative to
        // MainApp.mainFrame after packing.
        setLocationRelativeTo(this.parentFrame);
        addWindowListener(new DialogCloseAdapter (this));
        // Modal, so the setVisible call in display() blocks its caller until the dialog is hidden.
        setModal(true);

        // Key events that reach the content pane are also routed to keyPressed.
        this.getContentPane().addKeyListener(this);
        toFront();
        // A single GridBagConstraints c is reused for every row. gridwidth 1 keeps the next
        // component in the same row and REMAINDER ends the row, so most rows read as a button or
        // label followed by its value field.
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        getContentPane().setLayout(gridbag);
        c.anchor = GridBagConstraints.NORTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = MainApp.borderInsets;
        titleLabel = new JLabel (dialogTitle);
        titleLabel.setForeground (new Color (0, 0, 0));
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 1;

        // The language button sits in its own panel with its own grid bag, which then takes one
        // cell of the outer row.
        JPanel languagePanel = new JPanel();
        GridBagLayout tabgridbag = new GridBagLayout();
        GridBagConstraints tabc = new GridBagConstraints();
        languagePanel.setLayout(tabgridbag);
        tabc.gridwidth = 1;
        languageButton = new JButton(MainApp.localize("Sprache"));
        languageButton.setToolTipText(MainApp.localize("Festlegen der Sprache"));
        languageButton.setHorizontalTextPosition(SwingConstants.CENTER);
        languageButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        languageButton.addActionListener (new LanguageChooserListener(this));
        languageButton.setVisible (true);
        languagePanel.add(languageButton, tabc);
        new JLabel(" "+MainApp.localize("Sprache")+" ").setForeground (new Color (0, 0, 0));
        c.gridwidth = 1;
        getContentPane().add(languagePanel, c);
        languageField = new JTextField ("", MainApp.fontSize);
        languageField.setEditable (false);
        gridbag.setConstraints(languageField, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(languageField, c);
        // Language numbers 1 to 5 select a display name. Any other value leaves the field empty.
        // display() repeats this mapping each time the dialog is shown.
        if (MainApp.language == 1) {
            languageField.setText (MainApp.localize("Deutsch"));
        }
       if (MainApp.language == 2) {
           languageField.setText (MainApp.localize("Englisch"));
       }
       if (MainApp.language == 3) {
           languageField.setText (MainApp.localize("Niederlaendisch"));
       }
       if (MainApp.language == 4) {
           languageField.setText (MainApp.localize("Polnisch"));
       }
       if (MainApp.language == 5) {
           languageField.setText (MainApp.localize("Belgisch-Niederlaendisch"));
       }

        // The default directory row shows MainApp.defaultDirectory as read-only text. The button's
        // listener class is constructed with this dialog.
        defaultDirectoryButton = new JButton(MainApp.localize("Standard-Verzeichnis"));
        defaultDirectoryButton.setToolTipText(MainApp.localize("Festlegen des Standard-Verzeichnis"));
        defaultDirectoryButton.setHorizontalTextPosition(SwingConstants.CENTER);
        defaultDirectoryButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        defaultDirectoryButton.addActionListener (new ReloadActionListener (this));
        defaultDirectoryButton.setVisible (true);
        c.gridwidth = 1;
        getContentPane().add(defaultDirectoryButton, c);
        defaultDirectoryField = new JTextField ("", MainApp.fontSize);
        defaultDirectoryField.setEditable (false);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(defaultDirectoryField, c);
        defaultDirectoryField.setText(MainApp.defaultDirectory);
        JPanel tab2Panel = new JPanel();
        GridBagLayout tabgridbag2 = new GridBagLayout();
        GridBagConstraints tabc2 = new GridBagConstraints();
        tab2Panel.setLayout(tabgridbag2);
        tabc2.gridwidth = 1;
        // The look-and-feel button is wrapped in its own panel, as the language button is.
        lookAndFeelButton = new JButton(MainApp.localize("Look and Feel"));
        lookAndFeelButton.setToolTipText(MainApp.localize("Festlegen des Design der Benutzeroberflaeche"));
        lookAndFeelButton.setHorizontalTextPosition(SwingConstants.CENTER);
        lookAndFeelButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        lookAndFeelButton.setVisible (true);
        lookAndFeelButton.addActionListener (new LookAndFeelChooserListener(this));
        tab2Panel.add(lookAndFeelButton, tabc2);
        c.gridwidth = 1;
        getContentPane().add(tab2Panel, c);
        lookAndFeelField = new JTextField ("", MainApp.fontSize);
        lookAndFeelField.setEditable (false);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(lookAndFeelField, c);
        if (MainApp.useLookAndFeel) {
            lookAndFeelField.setText(MainApp.localize("cross platform"));
        } else {
             lookAndFeelField.setText(MainApp.localize("native"));
        }

        // In the reader edition the backup button and field are created but not added to the
        // layout. applySettings still reads backupIntervalField, so it must exist either way.
        backupIntervalButton = new JButton(MainApp.localize("Backup Intervall"));
        backupIntervalButton.setToolTipText(MainApp.localize("Festlegen des automatischen Backup-Intervalls in Minuten - 0 bedeutet kein Backup"));
        backupIntervalButton.setHorizontalTextPosition(SwingConstants.CENTER);
        backupIntervalButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        backupIntervalButton.addActionListener (null);
        backupIntervalButton.setVisible (true);
        backupIntervalButton.addActionListener(new BackupIntervalListener(this));
        c.gridwidth = 1;
        if (MainApp.isReaderEdition == false) getContentPane().add(backupIntervalButton, c);
        backupIntervalField = new JTextField ("", MainApp.fontSize);
        backupIntervalField.setEditable (false);
        backupIntervalField.setText(Integer.toString(MainApp.backupInterval));
        c.gridwidth = GridBagConstraints.REMAINDER;
        if (MainApp.isReaderEdition == false) getContentPane().add(backupIntervalField, c);
        // The grid cell count row follows the same reader-edition rule as the backup row.
        JButton GridCountButton = new JButton(MainApp.localize("Maximale Zellenanzahl pro Raster"));
        GridCountButton.setToolTipText(MainApp.localize("Festlegen des maximalen Anzahl von Rasterzellen fuer Grids"));
        GridCountButton.setHorizontalTextPosition(SwingConstants.CENTER);
        GridCountButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        GridCountButton.addActionListener (null);
        GridCountButton.setVisible (true);
        GridCountButton.addActionListener(new GridSizeChooserListener(this));
        c.gridwidth = 1;
        if (MainApp.isReaderEdition == false) getContentPane().add(GridCountButton, c);
        maxCellCountField = new JTextField ("", MainApp.fontSize);
        maxCellCountField.setEditable (false);
        maxCellCountField.setText(Integer.toString(MainApp.maxGridSize));
        c.gridwidth = GridBagConstraints.REMAINDER;
        if (MainApp.isReaderEdition == false) getContentPane().add(maxCellCountField, c);
        boolean reverseWheel;
        // Only a moveDirection of -1 shows as reversed. Any other value leaves the box unchecked,
        // and applySettings writes back either -1 or 1.
        if (MainApp.moveDirection == -1) reverseWheel = true; else reverseWheel = false;
        reverseDirectionBox = new JCheckBox (MainApp.localize("Bewegungs- und Zoomrichtung umkehren"), reverseWheel);
        getContentPane().add(reverseDirectionBox, c);
        JPanel fontPanel = new JPanel();
        GridBagLayout fontbag = new GridBagLayout();
        GridBagConstraints fontbagc = new GridBagConstraints();
        fontPanel.setLayout(fontbag);
        JLabel fontSizeLabel = new JLabel(MainApp.localize("Schriftgroesse"));
        fontSizeLabel.setForeground(new Color(0,0,0));
        fontbagc.gridwidth = 1;
        fontPanel.add(fontSizeLabel, fontbagc);
        // The slider range is 8 to 48. JSlider throws IllegalArgumentException if MainApp.fontSize
        // lies outside that range.
        fontSizeSlider = new JSlider(8, 48, MainApp.fontSize);
        fontSizeSlider.addChangeListener(this);
        fontSizeSlider.setPaintTicks(true);
        fontSizeSlider.setPaintLabels(true);
        fontSizeSlider.setMinimumSize(new Dimension(80, 20));
        // The preferred size scales with the current font size. For example, fontSize 12 gives 144
        // by 36 pixels.
        fontSizeSlider.setPreferredSize(new Dimension(12 * MainApp.fontSize, 3 * MainApp.fontSize));
        // Minor ticks every 2 and major ticks every 8 put labels at 8, 16, 24, 32, 40 and 48.
        fontSizeSlider.setMinorTickSpacing(2);
        fontSizeSlider.setMajorTickSpacing(8);
        fontSizeSlider.setEnabled(true);
        c.gridwidth = 1;
        fontPanel.add(fontSizeSlider, fontbagc);
        sliderValueField = new JTextField(Integer.toString(MainApp.fontSize), 3);
        sliderValueField.setEditable(false);
        fontbagc.gridwidth = GridBagConstraints.REMAINDER;
        fontPanel.add(sliderValueField, fontbagc);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(fontPanel, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        fontChooser = new FontChooser(MainApp.localize("Schriftart"), false);
        getContentPane().add (fontChooser, c);

        // Builds the 2D quality row as a label plus two boxes. A quality2D of 0 checks low and 1
        // checks high. Any other value leaves both unchecked.
        JLabel quality2dLabel = new JLabel(MainApp.localize("2D-Qualitaet"));
        quality2dLabel.setForeground(new Color(0,0,0));
        c.gridwidth = 1;
        getContentPane().add (quality2dLabel, c);
        quality2dLowBox = new JCheckBox(MainApp.localize("gering"), false);
        getContentPane().add(quality2dLowBox, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        quality2dHighBox = new JCheckBox(MainApp.localize("hoch"), false);
        getContentPane().add(quality2dHighBox, c);
        // setSelected does not fire action events, so the initial selection below does not run the
        // actionPerformed branches.
        quality2dLowBox.addActionListener(this);
        quality2dHighBox.addActionListener(this);
        quality2dLowBox.setRolloverEnabled(false);
        quality2dHighBox.setRolloverEnabled(false);
        if (MainApp.quality2D == 0) {
            quality2dLowBox.setSelected(true);
            quality2dHighBox.setSelected(false);
        }
        if (MainApp.quality2D == 1) {
            quality2dLowBox.setSelected(false);
            quality2dHighBox.setSelected(true);
        }
        c.gridwidth = 1;
        JLabel quality3dLabel = new JLabel(MainApp.localize("3D-Qualitaet"));
        quality3dLabel.setForeground(new Color(0,0,0));
        c.gridwidth = 1;
        getContentPane().add (quality3dLabel, c);
        // Medium starts checked. A quality3D of 2, 4 or 8 then selects low, medium or high, and
        // any other value keeps medium.
        quality3dLowBox = new JCheckBox(MainApp.localize("gering"), false);
        getContentPane().add(quality3dLowBox, c);
        quality3dMediumBox = new JCheckBox(MainApp.localize("mittel"), true);
        getContentPane().add(quality3dMediumBox, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        quality3dHighBox = new JCheckBox(MainApp.localize("hoch"), false);
        getContentPane().add(quality3dHighBox, c);
        quality3dLowBox.addActionListener(this);
        quality3dMediumBox.addActionListener(this);
        quality3dHighBox.addActionListener(this);
        quality3dLowBox.setRolloverEnabled(false);
        quality3dMediumBox.setRolloverEnabled(false);
        quality3dHighBox.setRolloverEnabled(false);
        if (MainApp.quality3D == 2) {
            quality3dLowBox.setSelected(true);
            quality3dMediumBox.setSelected(false);
            quality3dHighBox.setSelected(false);
        }
         if (MainApp.quality3D == 4) {
            quality3dLowBox.setSelected(false);
            quality3dMediumBox.setSelected(true);
            quality3dHighBox.setSelected(false);
        }
        if (MainApp.quality3D == 8) {
            quality3dLowBox.setSelected(false);
            quality3dMediumBox.setSelected(false);
            quality3dHighBox.setSelected(true);
        }
        c.gridwidth = 1;
        activeStereoBox = new JCheckBox(MainApp.localize("Aktives 3D-Stereo"), MainApp.activeStereo);
        c.gridwidth = 1;
        JLabel backgroundLabel = new JLabel(MainApp.localize("Hintergrundfarbe") + " 3D");
        backgroundLabel.setForeground(new Color(0,0,0));
        getContentPane().add (backgroundLabel, c);
        // The colour button icon is built from the working copy, not directly from MainApp.
        backgroundColor = MainApp.backgroundColor3D;
        backgroundColorButton = new JButton(ColorIcon.colorIcon(backgroundColor));
        backgroundColorButton.setToolTipText(MainApp.localize("Festlegen der Hintergrundfarbe im 3D-View"));
        backgroundColorButton.setHorizontalTextPosition(SwingConstants.CENTER);
        backgroundColorButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        backgroundColorButton.addActionListener (backgroundColorListener());
        backgroundColorButton.setVisible (true);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(backgroundColorButton, c);

        JLabel screenLabel = new JLabel(" "+MainApp.localize("Bildschirmnummer fuer 3D-Vollbildschirm")+" ");
        screenLabel.setForeground(new Color(0,0,0));
        c.gridwidth = 1;
        getContentPane().add(screenLabel, c);
        // The full-screen device number is shown as plain text in a 4-column field.
        screenNumberField = new JTextField(4);
        screenNumberField.setText(Integer.toString(MainApp.fullScreenDevice));
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(screenNumberField, c);

        c.gridwidth = 1;
        // The three window boxes start from MainApp.isView2DOn, isView3DOn and isSectionViewOn,
        // and applySettings writes each one back directly.
        window2dBox = new JCheckBox(MainApp.localize("2D-Fenster an"), MainApp.isView2DOn);
        getContentPane().add(window2dBox, c);
        c.gridwidth = 1;
        window3dBox = new JCheckBox(MainApp.localize("3D-Fenster an"), MainApp.isView3DOn);
        getContentPane().add(window3dBox, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        profileWindowBox = new JCheckBox(MainApp.localize("Profilschnitt-Fenster an"), MainApp.isSectionViewOn);
        getContentPane().add(profileWindowBox, c);

        c.gridwidth = 1;
        JLabel selectionColorLabel = new JLabel(MainApp.localize("Auswahlfarbe"));
        getContentPane().add (selectionColorLabel, c);
        selectionColor = MainApp.selectionColor;
        selectionColorButton = new JButton(ColorIcon.colorIcon(selectionColor));
        selectionColorButton.setToolTipText(MainApp.localize("Festlegen der Farbe selektierter Elemente"));
        selectionColorButton.setHorizontalTextPosition(SwingConstants.CENTER);
        selectionColorButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        selectionColorButton.addActionListener (selectionColorListener());
        selectionColorButton.setVisible (true);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(selectionColorButton, c);
        JLabel shortcutInfoLabel = new JLabel(MainApp.localize("Shortcuts fur die Toolbars - Shortcut eingeben und durch Klick zuweisen"));
        getContentPane().add (shortcutInfoLabel, c);
        // The shortcut icon buttons go into their own panel with constraints d, and the whole
        // panel takes one full row of the outer layout.
        JPanel keysPanel = new JPanel();
        GridBagLayout shortCutLayout = new GridBagLayout();
        GridBagConstraints d  = new GridBagConstraints();
        keysPanel.setLayout(shortCutLayout);
        d.anchor = GridBagConstraints.NORTH;
        d.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = MainApp.borderInsets;

        // Icons are loaded from the jar through JarImageLoader using MainApp.classPath.
        ImageIcon icon1 = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/COLORSW.GIF", this));
        colorShortcutButton = new JButton(icon1);
        // configureButton also registers this dialog as the action listener, which routes clicks
        // to the shortcut branches of actionPerformed.
        configureButton(colorShortcutButton);
        colorShortcutButton.setSelected(false);
        // The tooltip text is "ShortCut =" followed by the holder's primary name, a space and its
        // secondary name. The same format is rebuilt in actionPerformed.
        colorShortcutButton.setToolTipText("ShortCut ="
                                           + MainApp.backgroundButton.getPrimaryName () + " "
                                           + MainApp.backgroundButton.getSecondaryName ());
        d.gridwidth = 1;
        keysPanel.add(colorShortcutButton, d);

        ImageIcon icon2 = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/SAVE.GIF", this));
        saveShortcutButton = new JButton(icon2);
        configureButton(saveShortcutButton);
        saveShortcutButton.setSelected(false);
        saveShortcutButton.setToolTipText("ShortCut ="
                                           + MainApp.saveButton.getPrimaryName () + " "
                                           + MainApp.saveButton.getSecondaryName ());
        keysPanel.add(saveShortcutButton, d);

        ImageIcon icon3 = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/DRUCK.gif", this));
        printShortcutButton = new JButton(icon3);
        configureButton(printShortcutButton);
        printShortcutButton.setSelected(false);
        printShortcutButton.setToolTipText("ShortCut ="
                                           + MainApp.printButton.getPrimaryName () + " "
                                           + MainApp.printButton.getSecondaryName ());
        keysPanel.add(printShortcutButton);

        ImageIcon iconDefault = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/DEFAULT.GIF", this));
        defaultShortcutButton = new JButton(iconDefault);
        configureButton(defaultShortcutButton);
        defaultShortcutButton.setSelected(false);
        defaultShortcutButton.setToolTipText("ShortCut ="
                                           + MainApp.defaultButton.getPrimaryName () + " "
                                           + MainApp.defaultButton.getSecondaryName ());
        keysPanel.add(defaultShortcutButton);

        ImageIcon iconzoom = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/ZOOM.GIF", this));
        zoomShortcutButton = new JButton(iconzoom);
        configureButton(zoomShortcutButton);
        zoomShortcutButton.setSelected(false);
        zoomShortcutButton.setToolTipText("ShortCut ="
                                           + MainApp.zoomButton.getPrimaryName () + " "
                                           + MainApp.zoomButton.getSecondaryName ());
        keysPanel.add(zoomShortcutButton);

        ImageIcon iconZoomDown = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/ZOOMM.GIF", this));
        zoomOutShortcutButton = new JButton(iconZoomDown);
        configureButton(zoomOutShortcutButton);
        zoomOutShortcutButton.setSelected(false);
        zoomOutShortcutButton.setToolTipText("ShortCut ="
                                           + MainApp.zoomDownButton.getPrimaryName () + " "
                                           + MainApp.zoomDownButton.getSecondaryName ());
        keysPanel.add(zoomOutShortcutButton);

        ImageIcon iconmove = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/MOVE.GIF", this));
        moveShortcutButton = new JButton(iconmove);
        configureButton(moveShortcutButton);
        moveShortcutButton.setSelected(false);
        moveShortcutButton.setToolTipText("ShortCut ="
                                           + MainApp.moveButton.getPrimaryName () + " "
                                           + MainApp.moveButton.getSecondaryName ());
        keysPanel.add(moveShortcutButton);

        ImageIcon iconback = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/ZO_BACK.GIF", this));
        zoomBackShortcutButton = new JButton(iconback);
        configureButton(zoomBackShortcutButton);
        zoomBackShortcutButton.setSelected(false);
        zoomBackShortcutButton.setToolTipText("ShortCut ="
                                           + MainApp.zoomBackButton.getPrimaryName () + " "
                                           + MainApp.zoomBackButton.getSecondaryName ());
        keysPanel.add(zoomBackShortcutButton);

        ImageIcon iconPrecision = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/ZOOMPR.GIF", this));
        zoomPrecisionShortcutButton = new JButton(iconPrecision);
        configureButton(zoomPrecisionShortcutButton);
        zoomPrecisionShortcutButton.setSelected(false);
        zoomPrecisionShortcutButton.setToolTipText("ShortCut ="
                                                   + MainApp.zoomSectionButton.getPrimaryName () + " "
                                                   + MainApp.zoomSectionButton.getSecondaryName ());
        keysPanel.add(zoomPrecisionShortcutButton);

        ImageIcon icon3D = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/TO3D.GIF", this));
        to3dShortcutButton = new JButton(icon3D);
        configureButton(to3dShortcutButton);
        to3dShortcutButton.setSelected(false);
        to3dShortcutButton.setToolTipText("ShortCut ="
                                          + MainApp.mapTo3DButton.getPrimaryName () + " "
                                          + MainApp.mapTo3DButton.getSecondaryName ());
        keysPanel.add(to3dShortcutButton);

        ImageIcon iconinfo = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/INFO.GIF", this));
        infoShortcutButton = new JButton(iconinfo);
        configureButton(infoShortcutButton);
        infoShortcutButton.setToolTipText("ShortCut ="
                                          + MainApp.infoButton.getPrimaryName () + " "
                                          + MainApp.infoButton.getSecondaryName ());
        infoShortcutButton.setSelected(false);
        keysPanel.add(infoShortcutButton);
        // c.gridwidth is still REMAINDER here, so the key panel fills a full row.
        getContentPane().add(keysPanel, c);
        c.gridwidth = 1;
        JLabel shortcutLabel = new JLabel(MainApp.localize("Shortcut")+" : ");
        getContentPane().add(shortcutLabel, c);
        // The capture fields are half the font size wide in columns. For example, fontSize 12
        // gives 6 columns.
        modifierField = new JTextField ("", MainApp.fontSize / 2);
        modifierField.setEditable (false);
        keyField= new JTextField ("", MainApp.fontSize / 2);
        keyField.setEditable (false);
        // The capture happens through these listeners. Focusing either field and pressing keys
        // fills both fields via keyPressed.
        modifierField.addKeyListener(this);
        keyField.addKeyListener(this);
        getContentPane().add(modifierField, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(keyField, c);
        okButton = new JButton(MainApp.localize("OK"));
        okButton.addActionListener (okListener());
        c.gridwidth = 1;
        getContentPane().add(okButton, c);
        okButton.setEnabled (true);
        JButton cancelButton = new JButton(MainApp.localize("Abbruch"));
        cancelButton.addActionListener (cancelListener());
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(cancelButton, c);
        getContentPane().add(cancelButton, c);
        // Packs to the preferred size, then enlarges by 25 percent, so 400 by 600 becomes 500 by
        // 750. display() packs again and replaces this with the preferred size plus 20 pixels.
        pack();
        this.setSize((int)(this.getWidth() * 1.25), (int)(this.getHeight() * 1.25));
    }

    private ActionListener cancelListener() {
        return new CancelButtonListener(this);
    }

    /**
     * Dispatches on the event source by identity, and each matching branch returns at once. In
     * every check-box group, clicking an already selected box deselects it in Swing, so the else
     * branch selects it again and one box stays on.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == quality2dLowBox) {
            if (quality2dLowBox.isSelected()) {
                quality2dHighBox.setSelected(false);
                MainApp.quality2D = 0;
            }
            else quality2dLowBox.setSelected(true); {
                MainApp.quality2D = 0;
            }
            return;
        }
        if (e.getSource() == quality2dHighBox) {
            if (quality2dHighBox.isSelected()) {
                quality2dLowBox.setSelected(false);
                MainApp.quality2D = 1;
            }
            else quality2dHighBox.setSelected(true);
            // This assignment follows the if/else rather than belonging to it, so a click on the
            // high box sets quality2D to 1 in both cases.
            MainApp.quality2D = 1;
            return;
        }

        // The 3D branches change only the selection. The numeric quality is committed in
        // applySettings.
        if (e.getSource() == quality3dLowBox) {
            if (quality3dLowBox.isSelected()) {
                quality3dHighBox.setSelected(false);
                quality3dMediumBox.setSelected(false);
            }
            else quality3dLowBox.setSelected(true);
            return;
        }
        if (e.getSource() == quality3dMediumBox) {
            if (quality3dMediumBox.isSelected()) {
                quality3dHighBox.setSelected(false);
                quality3dLowBox.setSelected(false);
            }
            else quality3dMediumBox.setSelected(true);
            return;
        }
        if (e.getSource() == quality3dHighBox) {
            if (quality3dHighBox.isSelected()) {
                quality3dLowBox.setSelected(false);
                quality3dMediumBox.setSelected(false);
            }
            else quality3dHighBox.setSelected(true);
            return;
        }
        if (e.getSource() == optionFirstBox) {
            if (optionFirstBox.isSelected()) {
                optionThirdBox.setSelected(false);
                optionSecondBox.setSelected(false);
            }
            else optionFirstBox.setSelected(true);
            return;
        }
        if (e.getSource() == optionSecondBox) {
            if (optionSecondBox.isSelected()) {
                optionThirdBox.setSelected(false);
                optionFirstBox.setSelected(false);
            }
            else optionSecondBox.setSelected(true);
            return;
        }
        if (e.getSource() == optionThirdBox) {
            if (optionThirdBox.isSelected()) {
                optionFirstBox.setSelected(false);
                optionSecondBox.setSelected(false);
            }
            else optionThirdBox.setSelected(true);
            return;
        }
        // Assigns the captured modifier and key to the holder immediately, not in applySettings.
        // For example, pressing Ctrl+S and then clicking gives setPrimary(1) and
        // setSecondary(KeyEvent.VK_S). Without a prior key press both values are 0.
        if (e.getSource() == colorShortcutButton) {
            MainApp.backgroundButton.setPrimary(modifiers);
            MainApp.backgroundButton.setSecondary (keyCode);
            colorShortcutButton.setToolTipText("ShortCut ="
                                               + MainApp.backgroundButton.getPrimaryName () + " "
                                               + MainApp.backgroundButton.getSecondaryName ());
            return;
        }
        if (e.getSource() == saveShortcutButton) {
            MainApp.saveButton.setPrimary(modifiers);
            MainApp.saveButton.setSecondary (keyCode);
            saveShortcutButton.setToolTipText("ShortCut ="
                                              + MainApp.saveButton.getPrimaryName () + " "
                                              + MainApp.saveButton.getSecondaryName ());
            return;
        }
        if (e.getSource() == printShortcutButton) {
            MainApp.printButton.setPrimary(modifiers);
            MainApp.printButton.setSecondary (keyCode);
            printShortcutButton.setToolTipText("ShortCut ="
                                               + MainApp.printButton.getPrimaryName () + " "
                                               + MainApp.printButton.getSecondaryName ());
            return;
        }
        if (e.getSource() == defaultShortcutButton) {
            MainApp.defaultButton.setPrimary(modifiers);
            MainApp.defaultButton.setSecondary (keyCode);
            defaultShortcutButton.setToolTipText("ShortCut ="
                                               + MainApp.defaultButton.getPrimaryName () + " "
                                               + MainApp.defaultButton.getSecondaryName ());
            return;
        }
        if (e.getSource() == zoomShortcutButton) {
            MainApp.zoomButton.setPrimary(modifiers);
            MainApp.zoomButton.setSecondary (keyCode);
            zoomShortcutButton.setToolTipText("ShortCut ="
                                               + MainApp.zoomButton.getPrimaryName () + " "
                                               + MainApp.zoomButton.getSecondaryName ());
            return;
        }
        if (e.getSource() == zoomOutShortcutButton) {
            MainApp.zoomDownButton.setPrimary(modifiers);
            MainApp.zoomDownButton.setSecondary (keyCode);
            zoomOutShortcutButton.setToolTipText("ShortCut ="
                                               + MainApp.zoomDownButton.getPrimaryName () + " "
                                               + MainApp.zoomDownButton.getSecondaryName ());
            return;
        }
        if (e.getSource() == moveShortcutButton) {
            MainApp.moveButton.setPrimary(modifiers);
            MainApp.moveButton.setSecondary (keyCode);
            moveShortcutButton.setToolTipText("ShortCut ="
                                               + MainApp.moveButton.getPrimaryName () + " "
                                               + MainApp.moveButton.getSecondaryName ());
            return;
        }
        if (e.getSource() == zoomBackShortcutButton) {
            MainApp.zoomBackButton.setPrimary(modifiers);
            MainApp.zoomBackButton.setSecondary (keyCode);
            zoomBackShortcutButton.setToolTipText("ShortCut ="
                                               + MainApp.zoomBackButton.getPrimaryName () + " "
                                               + MainApp.zoomBackButton.getSecondaryName ());
            return;
        }
        if (e.getSource() == zoomPrecisionShortcutButton) {
            MainApp.zoomSectionButton.setPrimary(modifiers);
            MainApp.zoomSectionButton.setSecondary (keyCode);
            zoomPrecisionShortcutButton.setToolTipText("ShortCut ="
                                               + MainApp.zoomSectionButton.getPrimaryName () + " "
                                               + MainApp.zoomSectionButton.getSecondaryName ());
            return;
        }
        if (e.getSource() == to3dShortcutButton) {
            MainApp.mapTo3DButton.setPrimary(modifiers);
            MainApp.mapTo3DButton.setSecondary (keyCode);
            to3dShortcutButton.setToolTipText("ShortCut ="
                                               + MainApp.mapTo3DButton.getPrimaryName () + " "
                                               + MainApp.mapTo3DButton.getSecondaryName ());
            return;
        }
        if (e.getSource() == infoShortcutButton) {
            MainApp.infoButton.setPrimary(modifiers);
            MainApp.infoButton.setSecondary (keyCode);
            infoShortcutButton.setToolTipText("ShortCut ="
                                               + MainApp.infoButton.getPrimaryName () + " "
                                               + MainApp.infoButton.getSecondaryName ());
            return;
        }
    }

    /**
     * Shows the localized restart notice first, then copies the widget state into MainApp and
     * saves. The 2D quality and the shortcuts are already written by actionPerformed.
     */
    void applySettings() {
        MainApp.showWarning (MainApp.localize("Anpassung erfolgt beim naechsten Programmstart"), MainApp.localize("Programm-Eigenschaften"));
        MainApp.language = languageIndex;
        // If none of the 3D boxes is selected, quality3D keeps its old value. The checks run in
        // low, medium, high order, so a later selected box overrides an earlier one.
        if (quality3dLowBox.isSelected()) {
            MainApp.quality3D = 2;
        }
        if (quality3dMediumBox.isSelected()) {
            MainApp.quality3D = 4;
        }
        if (quality3dHighBox.isSelected()) {
            MainApp.quality3D = 8;
        }
        // Only the slider value and the chooser's font name are stored. The change takes effect at
        // the next start, as the notice says.
        MainApp.fontSize = fontSizeSlider.getValue();
        MainApp.fontName = fontChooser.getFontName();
        if (activeStereoBox.isSelected()) {
            MainApp.activeStereo = true;
        }
        else {
            MainApp.activeStereo = false;
        }
        // active stereo is always switched off again
        MainApp.activeStereo = false;
        if (reverseDirectionBox.isSelected()) {
            MainApp.moveDirection=-1;
        } else {
            MainApp.moveDirection=1;
        }
        // A non-numeric backup text throws here before the later settings are assigned and before
        // saveSettings runs.
        MainApp.backupInterval = Integer.parseInt(backupIntervalField.getText());
        MainApp.backgroundColor3D = backgroundColor;
        MainApp.selectionColor = selectionColor;
        // useGlCanvas is set to false on every apply, independent of any widget.
        MainApp.useGlCanvas = false;
        // Any parse failure keeps the fallback. For example, "abc" stores 1, and "2" stores 2.
        int screenNumber = 1;
        try {
            screenNumber = Integer.parseInt (screenNumberField.getText());
        } catch (Exception e) {
        }
        MainApp.fullScreenDevice = screenNumber;
        
        MainApp.isView2DOn = window2dBox.isSelected();
        MainApp.isView3DOn = window3dBox.isSelected();
        MainApp.isSectionViewOn = profileWindowBox.isSelected();
           // saveSettings comes last, so every value assigned above is included in what it
           // persists.
           MainApp.saveSettings();
    }

    /**
     * Gives each shortcut button the fixed toolbar size from MainApp.toolbarButtonSize and makes
     * this dialog its action listener.
     */
    private void configureButton(JButton b) {
        b.setPreferredSize(MainApp.toolbarButtonSize);
        b.setMaximumSize(MainApp.toolbarButtonSize);
        b.setSize(MainApp.toolbarButtonSize);
        b.setHorizontalTextPosition (SwingConstants.CENTER);
        b.setVerticalTextPosition (AbstractButton.BOTTOM);
        b.addActionListener(this);
    }

    /**
     * Opens a directory-only chooser, starting from MainApp.getDefaultDirectoryFile() when no
     * default is set and from the stored path otherwise. An approved, existing selection becomes
     * the new default. An approved path that does not exist changes nothing. Cancel or any other
     * result leaves name null, which resets the default to an empty string and updates both the
     * field and MainApp.setDefaultDirectory.
     */
    final void chooseDefaultDirectory() {
        Object rVal;
        int option;
        String name = null;
        JFileChooser fileChooser;
        if (MainApp.defaultDirectory.length() == 0) {
            fileChooser = new JFileChooser(MainApp.getDefaultDirectoryFile());
        } else {
            fileChooser = new JFileChooser(MainApp.defaultDirectory);
        }
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setDialogTitle(MainApp.localize("Standard Verzeichnis"));
        // The chooser is parented to MainApp.mainWindow rather than to this dialog.
        option = fileChooser.showOpenDialog(MainApp.mainWindow);
        switch (option) {
            case JFileChooser.APPROVE_OPTION:
                name = fileChooser.getSelectedFile().toString();
                break;
            case JFileChooser.CANCEL_OPTION:
                break;
            default:
                break;
        }
        if (name != null) {
            if (new File(name).exists()) {
                MainApp.defaultDirectory = name;
                defaultDirectoryField.setText (MainApp.defaultDirectory);
                MainApp.setDefaultDirectory(new File(MainApp.defaultDirectory));
            }
        }
        else {
            MainApp.defaultDirectory = "";
            defaultDirectoryField.setText(MainApp.defaultDirectory);
            MainApp.setDefaultDirectory(new File(MainApp.defaultDirectory));
        }
    }


    /**
     * Only one modifier is kept, in the order Ctrl, Alt, AltGr, Shift. For example, Ctrl+Shift
     * records 1. Each press overwrites both the modifier and the key.
     */
    public void keyPressed (KeyEvent e)
    {
        // modifier codes: 1 = Ctrl, 2 = Alt, 3 = AltGr, 4 = Shift, 0 = none
        if (e.isControlDown ()) {
            modifiers = 1;
        }
        else {
            if (e.isAltDown ()) {
               modifiers = 2;
            }
            else {
                if (e.isAltGraphDown()) {
                    modifiers = 3;
                }
                else {
                    if (e.isShiftDown ()) {
                         modifiers = 4;
                    }
                    else {
                        modifiers = 0;
                    }
                }
            }
        }
        // The modifier field always shows the name from ModifierKey.modifierName, including for
        // code 0.
        modifierField.setText (ModifierKey.modifierName(modifiers));
        String keyName = "";
        // key codes up to 18 (modifier and control keys) are not taken as shortcut key
        if (e.getKeyCode() > KeyEvent.VK_ALT) {
            keyName = ModifierKey.keyEventName(e.getKeyCode());
            keyField.setText (keyName);
            keyCode = e.getKeyCode();
        }
        else
        {
            keyField.setText ("");
            keyCode = 0;
        }
    }

    /**
     * Only keyPressed does any work. The other two KeyListener methods are required by the
     * interface.
     */
    public void keyTyped (KeyEvent e){ }
    public void keyReleased (KeyEvent e){}

    /**
     * Each factory returns a new listener object bound to this dialog. The constructor calls each
     * once.
     */
    private ActionListener backgroundColorListener() {
        return new ColorChooserListener(this);}
    private ActionListener selectionColorListener() {
        return new SecondColorChooserListener (this);}
    private ActionListener okListener() {
        return new OkButtonListener(this);}

    /**
     * Packs again and adds 20 pixels to each side, which discards the 25 percent enlargement from
     * the constructor. It then fixes the size, centres the dialog, and reloads the font name and
     * pending language before the blocking setVisible.
     */
    public void display() {
        this.pack();
        this.setSize(new Dimension(this.getWidth() + 20, this.getHeight() + 20));
        this.setResizable(false);
        setLocationRelativeTo(MainApp.mainFrame);
        fontChooser.setFontName(MainApp.fontName);
        languageIndex = MainApp.language;
        if (MainApp.language == 1) {
            languageField.setText (MainApp.localize("Deutsch"));
        }
        if (MainApp.language == 2) {
            languageField.setText (MainApp.localize("Englisch"));
        }
        if (MainApp.language == 3) {
            languageField.setText (MainApp.localize("Niederlaendisch"));
        }
        if (MainApp.language == 4) {
            languageField.setText (MainApp.localize("Polnisch"));
        }
        if (MainApp.language == 5) {
            languageField.setText (MainApp.localize("Belgisch-Niederlaendisch"));
        }
        // Because the dialog is modal, this call returns only after the dialog is hidden.
        super.setVisible(true);
    }

    /**
     * Runs on every slider change, including while dragging. It updates the number field and the
     * chooser's preview size, then paints directly through getGraphics so the preview redraws at
     * once.
     */
    public void stateChanged (ChangeEvent e) {
        sliderValueField.setText(Integer.toString(fontSizeSlider.getValue()));
        fontChooser.setFontSize(fontSizeSlider.getValue());
        this.paint(this.getGraphics());
    }
}
