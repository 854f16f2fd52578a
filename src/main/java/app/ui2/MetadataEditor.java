/*
 * Provides a Swing window with seven tabs for editing one MetadataRecord that belongs to a layer,
 * or to no layer when none has been connected. Plain text fields move between window and record in
 * both directions: fillFieldsFromRecord writes record values into the widgets, and
 * copyFieldsToRecord reads them back. List-like entries (categories, keywords, licenses, rights,
 * restrictions, addresses, links, history) change differently: actionPerformed edits them in the
 * record at once and rebuilds the matching combo box and read-only text area from the whole list.
 * The eventsEnabled flag is switched off around programmatic filling, so action events raised by
 * that filling return early instead of changing the record. openForSource first copies the fields
 * and stores the record at the layer shown so far, then loads and shows the new layer's record.
 * saveMetadata hands the record to the layer, with its enabled flag taken from the save-in-project
 * check box.
 */
package app.ui2;

import app.MainApp;
import contour.MetadataRecord;
import profile.GridView;
import profile.HeightGridLayer;
import profile.Layer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.AbstractBorder;

/**
 *  Editor for the metadata of layers.
 */
public class MetadataEditor extends JFrame implements ActionListener {    

    /**
     * Holds the seven tab pages; the constructor adds it to the center of the content pane and
     * asks for half the screen size in each direction.
     */
    private JTabbedPane tabbedPane;
    
       // Placeholder for QGIS metadata file if exported or imported
    String loadedPath = null; // in case of import
    /**
     * Set by chooseSaveFile, which resets it to null at the start of each call, so after a
     * cancelled dialog it is null rather than an earlier export path; loadedPath above is handled
     * the same way by chooseLoadFile.
     */
    String savedPath  = null; // in case of export

    // ---- Identification form --------    
    private JTextField parentIdField  = new JTextField(30);
    private JTextField identifierField = new JTextField(30);
    private JTextField titleField = new JTextField(30);
    private JTextField resourceTypeField = new JTextField(30);
    /**
     * Choosing an entry copies its text into resourceTypeField through actionPerformed; only that
     * text field is written to record.type, so the combo itself is never read when storing.
     */
    private JComboBox resourceTypeCombo; // selection list for predefined resource types
    private JTextField languageField = new JTextField(30);
    /**
     * Choosing an entry copies it into languageField; the list ends with an empty entry, so a
     * selection can also empty the field.
     */
    private JComboBox languageCombo; // selection list for predefined languages
    /**
     * Not an action source; its text reaches record.abstractText only through copyFieldsToRecord,
     * and the constructor attaches a separate focus listener object to it.
     */
    JTextArea abstractArea;
    JScrollPane abstractScroll;

    // ---- Categories form ----------
    // Kategorien (ISO)
    private JTextField categoryField = new JTextField(30);
    /**
     * Choosing an entry both fills categoryField and appends the entry to record.keywords at once,
     * without waiting for Enter.
     */
    private JComboBox categoryCombo; // selection list for ISO categories
    /**
     * Mirrors record.keywords in the same order; the remove branch takes the index found in the
     * record list and uses it as the combo index, so both must stay aligned.
     */
    private JComboBox selectedCategoriesCombo; 
    /**
     * Read-only listing of record.keywords, one entry per line, rebuilt from the whole list after
     * every change rather than edited in place.
     */
    private JTextArea categoriesArea;
    JScrollPane categoriesScroll;
    private JButton removeCategoryButton;
    
    // Schluesselwoerter
    private JComboBox selectedKeywordsCombo;
    private JTextArea keywordsArea;
    JScrollPane keywordsScroll;
    /**
     * keywordField and conceptField have no action listener; their texts are read only when
     * addKeywordButton is pressed, and they are not cleared afterwards.
     */
    private JTextField keywordField = new JTextField(20);
    private JTextField conceptField = new JTextField(20);
    private JButton removeKeywordButton;
    private JButton addKeywordButton;
    
    // ---- Charges and licenses form ----------
    //  Gebuehren 
    private JTextField feesField = new JTextField(20);
    //  Lizenzen
    private JTextField licensesField = new JTextField(20);
    /**
     * Mirrors record.licenses in list order; entries arrive by pressing Enter in licensesField and
     * from fillFieldsFromRecord, and the same index is removed from both.
     */
    private JComboBox licensesCombo; // selection list for licenses
    private JButton removeLicenseButton;
    // Rechte
    private JTextField rightsField = new JTextField(20);
    /**
     * Mirrors record.rights in list order, filled by Enter in rightsField; removal uses one index
     * for both the vector and this combo.
     */
    private JComboBox rightsCombo; // selection list for customer rights
    private JButton removeRightsButton;
    // Restriktionen 
    private JTextField restrictionField = new JTextField(20);
    private JTextField restrictionTypeField = new JTextField(10);
    /**
     * Shows the restriction text, element 0, of each two-element entry in record.constraints; the
     * type, element 1, appears only in restrictionsArea after a tab.
     */
    private JComboBox restrictionsCombo; // selection list for user constraints
    private JTextArea restrictionsArea;
    JScrollPane restrictionsScroll;
    private JButton addRestrictionButton;
    private JButton removeRestrictionButton;
    
    // ---- Contact location form ----------
    private JTextField contactNameField = new JTextField(20);
    /**
     * Predefined role names; choosing one copies it into contactRoleField, which is the value
     * copyFieldsToRecord stores as contactRole.
     */
    private JComboBox contactRoleCombo; // selection list for predefined contact attributes
    private JTextField contactRoleField = new JTextField(20);
    private JTextField organisationField = new JTextField(20);
    private JTextField positionField = new JTextField(20);
    private JTextField emailField = new JTextField(20);
    private JTextField phoneField = new JTextField(20);
    private JTextField faxField = new JTextField(20);
    // Addresses
    private JTextField addressTypeField = new JTextField(20);
    private JTextField streetField = new JTextField(20);
    private JTextField postalCodeField = new JTextField(20);
    private JTextField cityField = new JTextField(20);
    private JTextField districtField = new JTextField(20);
    private JTextField countryField = new JTextField(20);
    /**
     * Shows the street, element 1, of each six-element address in record.contactAddresses; removal
     * matches on that street text.
     */
    private JComboBox addressesCombo; 
    private JTextArea addressesArea;
    JScrollPane addressesScroll;
    private JButton addAddressButton;
    private JButton removeAddressButton;
        
    // ---- Contact URLs form ----------
    private JTextField linkNameField = new JTextField(30);
    private JTextField linkTypeField = new JTextField(30);
    private JTextField linkUrlField = new JTextField(30);
    private JTextField linkExplanationField = new JTextField(30);
    private JTextField linkFormatField = new JTextField(30);
    private JTextField linkSizeField = new JTextField(30);
    private JTextField linkMimeField = new JTextField(30);
    /**
     * Shows the URL, element 2, of each seven-element link in record.links; removal matches on
     * that URL text.
     */
    private JComboBox linksCombo; 
    private JTextArea linksArea;
    JScrollPane linksScroll;
    private JButton addLinkButton;
    private JButton removeLinkButton;

    // ---- Extent form ----------
    // Spatial component of metadata record
    private JTextField dimensionField = new JTextField(10);
    private JTextField crsField = new JTextField(10);
    private JTextField minZField = new JTextField(10);
    private JTextField maxZField = new JTextField(10);
    private JTextField minYField = new JTextField(10);
    private JTextField maxYField = new JTextField(10);
    private JTextField minXField = new JTextField(10);
    private JTextField maxXField = new JTextField(10);
    private JTextField wktField   = new JTextField(30);
    private JTextField proj4Field = new JTextField(30);
    private JTextField srsIdField = new JTextField(5);
    private JTextField sridField = new JTextField(5);
    private JTextField authIdField = new JTextField(5);
    private JTextField wktDescriptionField = new JTextField(10);
    private JTextField projAcronymField = new JTextField(10);
    private JTextField ellipsoidAcronymField = new JTextField(10);
    private JTextField geogFlagField = new JTextField(10);
    // Temporal extent
    private JTextField startYearField = new JTextField(5);
    /**
     * The eight start and end fields are free text; none is parsed, so any text, also an empty
     * one, is kept as typed.
     */
    private JTextField startMonthField = new JTextField(5);
    private JTextField startDayField = new JTextField(5);
    private JTextField startHourField = new JTextField(5);
    private JTextField endYearField = new JTextField(5);
    private JTextField endMonthField = new JTextField(5);
    private JTextField endDayField = new JTextField(5);
    private JTextField endHourField = new JTextField(5);
    
    // ---- History form ----------
    private JComboBox historyCombo;
    /**
     * Enter in this field appends its text to record.history; the historyCombo above holds 1-based
     * Integer numbers of the entries rather than their texts.
     */
    private JTextField newHistoryField = new JTextField(30);
    JScrollPane historyScroll;
    private JTextArea historyArea;
    private JButton removeHistoryButton;

    // ---- Action buttons ----
    private JCheckBox saveInProjectCheck;
    private JButton exportButton;
    private JButton importButton;
    /**
     * Wired to a listener object from createClearAllListener, not to actionPerformed, so it has no
     * branch there.
     */
    JButton clearAllButton;
    
    /**** Data fields ****/
    Layer layer = null; // pointer to the inspected layer
    /**
     * Record being edited; list edits in actionPerformed change this object in place, so any
     * holder of the same object sees them before saveMetadata runs.
     */
    MetadataRecord record = null;
    /**
     * When false, every branch of actionPerformed returns before touching the record; it is
     * cleared around programmatic filling and set back to true afterwards.
     */
    boolean eventsEnabled = true;

    /**
     * Initial pattern only; the constructor replaces numberFormat with a three-decimal format.
     */
    private static String numberPattern = "########.##";
    /**
     * Static and so shared by all editor windows; each constructor call replaces it with the same
     * three-decimal format using a '.' decimal separator.
     */
    private static DecimalFormat numberFormat = new DecimalFormat(numberPattern);
    
    /**
     * Constructor
     * 
     * @param title 
     */
    public MetadataEditor(String title) {

        // Initializing parent class
        super(title);

        // prepare the data storage from scratch
        if (this.layer != null) {
            // The field initializer leaves layer null when this runs, so the else branch supplies
            // an empty record here; openForSource later swaps in the layer's own record.
            this.record = this.layer.getMetadata();
        } else {
            this.record = new MetadataRecord();
        }
        // A fresh record starts enabled, matching the save-in-project check box, which is created
        // selected.
        this.record.enabled = true;

        // The icon file name is relative, so it is resolved against the current working directory.
        setIconImage(new ImageIcon("3DDESIGN.gif").getImage());
        // Registers a handler object that receives this frame; what happens on closing is decided
        // by that handler.
        addWindowListener(new WindowCloseHandler(this));

        // A fixed '.' decimal separator keeps formatted extents readable by Double.parseDouble in
        // copyFieldsToRecord whatever the default locale; e.g. 1234.5 is shown as 1234.500 instead
        // of 1234,500 under a locale that uses a comma.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        dfs.setGroupingSeparator(',');
        // The '0' before the point and three digits after it give 0.0 as 0.000 and 12.34567 as
        // 12.346; the pattern has no grouping comma, so large values appear without separators
        // even though one is defined.
        numberFormat = new DecimalFormat("########0.000", dfs);

        // One border object is built from the frame's background color and set on all seven tab
        // panels.
        AbstractBorder border = MainApp.createBorder(this.getBackground());

        // Create tabbed pane                 
        this.tabbedPane = new JTabbedPane();
        
        // BorderLayout puts the tabbed pane in the center and the button row in the south.
        this.getContentPane().setLayout(new BorderLayout());
                        
        // ---- A 1st Tab Identification -------
        JPanel identificationTab = new JPanel();
        JPanel identificationPanel = new JPanel();
        // Each tab has its own GridBagLayout and a single constraints object reused for every
        // component, so gridwidth is set again before each add to decide whether the row continues
        // or ends.
        GridBagLayout gridbag1 = new GridBagLayout();
        GridBagConstraints gBC1 = new GridBagConstraints();
        identificationPanel.setLayout(gridbag1);
        // Components sit left-aligned in their cells, separated by the application's common
        // insets.
        gBC1.anchor = GridBagConstraints.WEST;
        gBC1.gridwidth = 1;
        gBC1.insets = MainApp.borderInsets;

        // Parent indentifier entry field
        JLabel parentIdLabel = new JLabel(MainApp.localize("Elternkennung"));
        gBC1.gridwidth = 1;
        identificationPanel.add(parentIdLabel, gBC1);
        this.parentIdField.setText("");
        // actionPerformed has no branch for this field, so pressing Enter here changes nothing;
        // the text reaches the record through copyFieldsToRecord.
        this.parentIdField.addActionListener(this);
        this.parentIdField.setAutoscrolls(true);
        this.parentIdField.setMinimumSize(MainApp.mediumButtonSize);
        // REMAINDER ends the row, so each label and its field form one line; the gridwidth of 1
        // before the next label starts the following row.
        gBC1.gridwidth = GridBagConstraints.REMAINDER; //end row
        identificationPanel.add(this.parentIdField, gBC1);
        
        // Identifier entry field
        JLabel identifierLabel = new JLabel(MainApp.localize("Kennung"));
        gBC1.gridwidth = 1;
        identificationPanel.add(identifierLabel, gBC1);
        this.identifierField.setText("");
        this.identifierField.addActionListener(this);
        this.identifierField.setAutoscrolls(true);
        this.identifierField.setMinimumSize(MainApp.mediumButtonSize);
        gBC1.gridwidth = GridBagConstraints.REMAINDER; //end row
        identificationPanel.add(this.identifierField, gBC1);
        
        // Title entry field
        JLabel titleLabel = new JLabel(MainApp.localize("Titel"));
        gBC1.gridwidth = 1;
        identificationPanel.add(titleLabel, gBC1);
        this.titleField.setText("");
        this.titleField.addActionListener(this);
        this.titleField.setAutoscrolls(true);
        this.titleField.setMinimumSize(MainApp.mediumButtonSize);
        gBC1.gridwidth = GridBagConstraints.REMAINDER; //end row
        identificationPanel.add(this.titleField, gBC1);

        // Language entry field
        JLabel languageLabel = new JLabel(MainApp.localize("Sprache"));
        gBC1.gridwidth = 1;
        identificationPanel.add(languageLabel, gBC1);
        this.languageField.setText("");
        this.languageField.addActionListener(this);
        this.languageField.setAutoscrolls(true);
        this.languageField.setMinimumSize(MainApp.mediumButtonSize);
        // Width 1 keeps the language field and its combo on the same row; the combo then ends the
        // row.
        gBC1.gridwidth = 1;
        identificationPanel.add(this.languageField, gBC1);
        this.languageCombo = new JComboBox(); // selction list for language
        this.languageCombo.addActionListener(this);
        this.languageCombo.setMinimumSize(MainApp.mediumButtonSize);
        // Filled before the combo is added to the panel; fillLanguageCombo switches events off
        // while adding, so the first item, which becomes selected when added, does not write into
        // languageField.
        fillLanguageCombo();
        gBC1.gridwidth = GridBagConstraints.REMAINDER; //end row
        identificationPanel.add(this.languageCombo, gBC1);
        
        // Resource type
        JLabel resourceTypeLabel = new JLabel(MainApp.localize("Typ"));
        gBC1.gridwidth = 1;
        identificationPanel.add(resourceTypeLabel, gBC1);
        this.resourceTypeField.setText("");
        this.resourceTypeField.addActionListener(this);
        this.resourceTypeField.setAutoscrolls(true);
        this.resourceTypeField.setMinimumSize(MainApp.mediumButtonSize);
        gBC1.gridwidth = 1;
        identificationPanel.add(this.resourceTypeField, gBC1);
        this.resourceTypeCombo = new JComboBox(); // selection list for resource types
        this.resourceTypeCombo.addActionListener(this);
        this.resourceTypeCombo.setMinimumSize(MainApp.mediumButtonSize);
        fillResourceTypeCombo();
        gBC1.gridwidth = GridBagConstraints.REMAINDER; //end row
        identificationPanel.add(this.resourceTypeCombo, gBC1);
 
       // Multi-line-edit field for abstract
        JLabel abstractLabel = new JLabel(MainApp.localize("Erklaerung"));
        gBC1.gridwidth = 1;
        identificationPanel.add(abstractLabel, gBC1);
        this.abstractArea = new JTextArea(); 
        this.abstractArea.setEditable(true);
        // Focus changes of the abstract area go to a separate listener object built by
        // createAbstractFocusListener.
        this.abstractArea.addFocusListener(this.createAbstractFocusListener());
        Font f1 = new Font(MainApp.fontName, Font.PLAIN, MainApp.fontSize);
        this.abstractArea.setFont(f1);
        // The same font is also set on the frame itself.
        this.setFont(f1);
        // The vertical scrollbar is always shown; the horizontal one appears only when a line is
        // wider than the view.
        this.abstractScroll = new JScrollPane(this.abstractArea,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Sizes scale with the font: at fontSize 12 the abstract view is 300 by 120 pixels, and
        // the same size is used as minimum so GridBagLayout does not shrink it.
        this.abstractScroll.setPreferredSize(new Dimension(MainApp.fontSize * 25, MainApp.fontSize * 10));
        this.abstractScroll.setMinimumSize(new Dimension(MainApp.fontSize * 25, MainApp.fontSize * 10));
        gBC1.gridwidth = GridBagConstraints.REMAINDER;; // span till end of row
        identificationPanel.add(this.abstractScroll, gBC1);
         
        identificationPanel.setBorder(border);
        identificationTab.add(identificationPanel);
        
        // ---- A 2nd Tab Categories and Keywords -------
        JPanel categoriesTab = new JPanel();
        JPanel categoriesPanel = new JPanel();
        GridBagLayout gridbag2 = new GridBagLayout();
        GridBagConstraints gBC2 = new GridBagConstraints();
        categoriesPanel.setLayout(gridbag2);
        gBC2.anchor = GridBagConstraints.WEST;
        gBC2.gridwidth = 1;
        gBC2.insets = MainApp.borderInsets;

        // ISO categories
        JLabel categoryLabel = new JLabel(MainApp.localize("(ISO-)Kategorie"));
        // The category label takes a full row; the field and the ISO combo share the next one.
        gBC2.gridwidth = GridBagConstraints.REMAINDER; //end row
        categoriesPanel.add(categoryLabel, gBC2);
        this.categoryField.setText("");
        // Enter in categoryField appends the typed text to record.keywords, adds it to the
        // selected-categories combo and clears the field.
        this.categoryField.addActionListener(this);
        this.categoryField.setAutoscrolls(true);
        this.categoryField.setMinimumSize(MainApp.mediumButtonSize);        
        gBC2.gridwidth = 1;
        categoriesPanel.add(this.categoryField, gBC2);
        this.categoryCombo = new JComboBox(); // selction list for ISO categories
        this.categoryCombo.addActionListener(this);
        this.categoryCombo.setMinimumSize(MainApp.mediumButtonSize);
        fillCategoryCombo();
        gBC2.gridwidth = GridBagConstraints.REMAINDER; //end row
        categoriesPanel.add(this.categoryCombo, gBC2);
        
        // List of selected categories
        JLabel selectedCategoriesLabel = new JLabel(MainApp.localize("Ausgewaehlte (ISO-)Kategorien"));
        gBC2.gridwidth = 1;
        categoriesPanel.add(selectedCategoriesLabel, gBC2);
        // No listener is attached; this combo only picks the entry that removeCategoryButton
        // deletes.
        this.selectedCategoriesCombo = new JComboBox();
        this.selectedCategoriesCombo.setMinimumSize(MainApp.mediumButtonSize);
        gBC2.gridwidth = 1;
        categoriesPanel.add(this.selectedCategoriesCombo, gBC2);
        this.removeCategoryButton = new JButton("-");
        this.removeCategoryButton.addActionListener(this);
        this.removeCategoryButton.setToolTipText(MainApp.localize("Loescht gewaehlte Kategories aus Dropdown-Liste"));
        this.removeCategoryButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.removeCategoryButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.removeCategoryButton.setVisible(true);
        this.removeCategoryButton.setEnabled(true);
        gBC2.gridwidth = GridBagConstraints.REMAINDER; //end row
        categoriesPanel.add(this.removeCategoryButton, gBC2);
        // List of already selected categories
        this.categoriesArea = new JTextArea();
        // Not editable, as its text is regenerated from record.keywords after every change.
        this.categoriesArea.setEditable(false);
        gBC2.gridwidth = GridBagConstraints.REMAINDER; // span till end of row
        this.categoriesScroll = new JScrollPane(this.categoriesArea,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.categoriesScroll.setPreferredSize(new Dimension(MainApp.fontSize * 25, MainApp.fontSize * 10));
        this.categoriesScroll.setMinimumSize(new Dimension(MainApp.fontSize * 25, MainApp.fontSize * 10));
        categoriesPanel.add(this.categoriesScroll, gBC2);
        
        // Keyword and keyword vocabulary
        JLabel keywordLabel = new JLabel(MainApp.localize("Schluesselwort"));
        gBC2.gridwidth = 1;
        categoriesPanel.add(keywordLabel, gBC2);
        JLabel conceptLabel = new JLabel(MainApp.localize("Konzept"));
        gBC2.gridwidth = GridBagConstraints.REMAINDER; //end row
        categoriesPanel.add(conceptLabel, gBC2);
        
        // Keyword and concept field share one row; the add button below reads both together.
        this.keywordField.setText("");
        this.keywordField.setAutoscrolls(true);
        this.keywordField.setMinimumSize(MainApp.mediumButtonSize);
        gBC2.gridwidth = 1;
        categoriesPanel.add(this.keywordField, gBC2);
        this.conceptField.setText("");
        this.conceptField.setAutoscrolls(true);
        this.conceptField.setMinimumSize(MainApp.mediumButtonSize);
        gBC2.gridwidth = GridBagConstraints.REMAINDER; //end row
        categoriesPanel.add(this.conceptField, gBC2);
        // Adds the current keyword and concept as one pair; the button sits on its own row under
        // the two fields.
        this.addKeywordButton = new JButton("+");
        this.addKeywordButton.addActionListener(this);
        this.addKeywordButton.setToolTipText(MainApp.localize("Fuegt gewaehltes Schluesselwort mit Konzept hinzu"));
        this.addKeywordButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.addKeywordButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.addKeywordButton.setVisible(true);
        this.addKeywordButton.setEnabled(true);
        gBC2.gridwidth = GridBagConstraints.REMAINDER; //end row
        categoriesPanel.add(this.addKeywordButton, gBC2);
        
        // Selected keywords combo
        JLabel selectedKeywordsLabel = new JLabel(MainApp.localize("Ausgewaehlte Schluesselwoerter"));
        gBC2.gridwidth = 1;
        categoriesPanel.add(selectedKeywordsLabel, gBC2);
        // No listener; the selection only tells removeKeywordButton which pair to delete.
        this.selectedKeywordsCombo = new JComboBox();
        this.selectedKeywordsCombo.setMinimumSize(MainApp.mediumButtonSize);
        gBC2.gridwidth = 1;
        categoriesPanel.add(this.selectedKeywordsCombo, gBC2);
        this.removeKeywordButton = new JButton("-");
        this.removeKeywordButton.addActionListener(this);
        this.removeKeywordButton.setToolTipText(MainApp.localize("Loescht gewaehltes Schluesselwort aus Dropdown-Liste"));
        this.removeKeywordButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.removeKeywordButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.removeKeywordButton.setVisible(true);
        this.removeKeywordButton.setEnabled(true);
        gBC2.gridwidth = GridBagConstraints.REMAINDER; //end row
        categoriesPanel.add(this.removeKeywordButton, gBC2);
        // List of already added keywords
        this.keywordsArea = new JTextArea();
        this.keywordsArea.setEditable(false);
        gBC2.gridwidth = GridBagConstraints.REMAINDER; // span till end of row
        this.keywordsScroll = new JScrollPane(this.keywordsArea,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.keywordsScroll.setPreferredSize(new Dimension(MainApp.fontSize * 25, MainApp.fontSize * 10));
        this.keywordsScroll.setMinimumSize(new Dimension(MainApp.fontSize * 25, MainApp.fontSize * 10));
        categoriesPanel.add(this.keywordsScroll, gBC2);
 
        categoriesPanel.setBorder(border);
        categoriesTab.add(categoriesPanel);
        
        // ---- A 3rd Tab for charges and licenses -------
        JPanel chargesTab = new JPanel();
        JPanel chargesPanel = new JPanel();
        GridBagLayout gridbag3 = new GridBagLayout();
        GridBagConstraints gBC3 = new GridBagConstraints();
        chargesPanel.setLayout(gridbag3);
        gBC3.anchor = GridBagConstraints.WEST;
        gBC3.gridwidth = 1;
        gBC3.insets = MainApp.borderInsets;

        // Fees
        JLabel feesLabel = new JLabel(MainApp.localize("Gebuehren"));
        gBC3.gridwidth = 1;
        chargesPanel.add(feesLabel, gBC3);
        this.feesField.setText("");
        // No listener; fees reach record.fees only through copyFieldsToRecord.
        this.feesField.setAutoscrolls(true);
        this.feesField.setMinimumSize(MainApp.mediumButtonSize);
        gBC3.gridwidth = GridBagConstraints.REMAINDER;; //end row
        chargesPanel.add(this.feesField, gBC3);
        
        // Licenses
        JLabel licensesLabel = new JLabel(MainApp.localize("Lizenzen"));
        gBC3.gridwidth = 1;
        chargesPanel.add(licensesLabel, gBC3);        
        this.licensesField.setText("");
        this.licensesField.setAutoscrolls(true);
        // Enter in licensesField adds its text as a new license and clears the field; there is no
        // separate add button for licenses.
        this.licensesField.addActionListener(this);
        this.licensesField.setMinimumSize(MainApp.mediumButtonSize);
        gBC3.gridwidth = 1;
        chargesPanel.add(this.licensesField, gBC3);
        this.licensesCombo = new JComboBox();
        this.licensesCombo.setMinimumSize(MainApp.mediumButtonSize);
        gBC3.gridwidth = 1;
        chargesPanel.add(this.licensesCombo, gBC3);
        this.removeLicenseButton = new JButton("-");
        this.removeLicenseButton.addActionListener(this);
        this.removeLicenseButton.setToolTipText(MainApp.localize("Loescht gewaehlte Lizenz aus Dropdown-Liste"));
        this.removeLicenseButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.removeLicenseButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.removeLicenseButton.setVisible(true);
        this.removeLicenseButton.setEnabled(true);
        gBC3.gridwidth = GridBagConstraints.REMAINDER; //end row 
        chargesPanel.add(this.removeLicenseButton, gBC3);
        
        // Rights
        JLabel rightsLabel = new JLabel(MainApp.localize("Rechte"));
        gBC3.gridwidth = 1;
        chargesPanel.add(rightsLabel, gBC3);        
        this.rightsField.setText("");
        this.rightsField.setAutoscrolls(true);
        // Enter in rightsField adds a new right and clears the field, like the licenses field
        // above.
        this.rightsField.addActionListener(this);
        this.rightsField.setMinimumSize(MainApp.mediumButtonSize);
        gBC3.gridwidth = 1;
        chargesPanel.add(this.rightsField, gBC3);
        this.rightsCombo = new JComboBox();
        this.rightsCombo.setMinimumSize(MainApp.mediumButtonSize);
        gBC3.gridwidth = 1;
        chargesPanel.add(this.rightsCombo, gBC3);
        this.removeRightsButton = new JButton("-");
        this.removeRightsButton.addActionListener(this);
        this.removeRightsButton.setToolTipText(MainApp.localize("Loescht gewaehlte Rechte aus Dropdown-Liste"));
        this.removeRightsButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.removeRightsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.removeRightsButton.setVisible(true);
        this.removeRightsButton.setEnabled(true);
        gBC3.gridwidth = GridBagConstraints.REMAINDER; //end row 
        chargesPanel.add(this.removeRightsButton, gBC3);
        
        // Restrictions
        JLabel restrictionLabel = new JLabel(MainApp.localize("Restriktion"));
        gBC3.gridwidth = 1;
        chargesPanel.add(restrictionLabel, gBC3);        
        this.restrictionField.setText("");
        this.restrictionField.setAutoscrolls(true);
        // Restriction and its type have no action listener; addRestrictionButton reads both into
        // one entry.
        this.restrictionField.setMinimumSize(MainApp.mediumButtonSize);
        gBC3.gridwidth = 1;
        chargesPanel.add(this.restrictionField, gBC3);
        JLabel restrictionTypeLabel = new JLabel(MainApp.localize("Typ"));
        gBC3.gridwidth = 1;
        chargesPanel.add(restrictionTypeLabel, gBC3);        
        this.restrictionTypeField.setText("");
        this.restrictionTypeField.setAutoscrolls(true);
        this.restrictionTypeField.setMinimumSize(MainApp.mediumButtonSize);
        gBC3.gridwidth = GridBagConstraints.REMAINDER; //end row 
        chargesPanel.add(this.restrictionTypeField, gBC3);        
        // The add and remove buttons share one row below the restriction fields.
        this.addRestrictionButton = new JButton("+");
        this.addRestrictionButton.addActionListener(this);
        this.addRestrictionButton.setToolTipText(MainApp.localize("Fuegt eine neue Einschraenkung hinzu"));
        this.addRestrictionButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.addRestrictionButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.addRestrictionButton.setVisible(true);
        this.addRestrictionButton.setEnabled(true);
        gBC3.gridwidth = 1;
        chargesPanel.add(this.addRestrictionButton, gBC3);
        this.removeRestrictionButton = new JButton("-");
        this.removeRestrictionButton.addActionListener(this);
        this.removeRestrictionButton.setToolTipText(MainApp.localize("Loescht eine Einschraenknug aus der Dopdown-Liste"));
        this.removeRestrictionButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.removeRestrictionButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.removeRestrictionButton.setVisible(true);
        this.removeRestrictionButton.setEnabled(true);
        gBC3.gridwidth = GridBagConstraints.REMAINDER; //end row 
        chargesPanel.add(this.removeRestrictionButton, gBC3);
        // Selected restrictions
        JLabel restrictionsLabel = new JLabel(MainApp.localize("Ausgewaehlte Restriktionen"));
        gBC3.gridwidth = 1;
        chargesPanel.add(restrictionsLabel, gBC3);
        // No listener; selecting an entry here only chooses what removeRestrictionButton deletes.
        this.restrictionsCombo = new JComboBox();
        this.restrictionsCombo.setMinimumSize(MainApp.mediumButtonSize);
        gBC3.gridwidth = GridBagConstraints.REMAINDER; //end row 
        chargesPanel.add(this.restrictionsCombo, gBC3);
        this.restrictionsArea = new JTextArea();
        this.restrictionsArea.setEditable(false);
        this.restrictionsScroll = new JScrollPane(this.restrictionsArea,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.restrictionsScroll.setPreferredSize(new Dimension(MainApp.fontSize * 25, MainApp.fontSize * 10));
        this.restrictionsScroll.setMinimumSize(new Dimension(MainApp.fontSize * 25, MainApp.fontSize * 10));
        gBC3.gridwidth = GridBagConstraints.REMAINDER; // span till end of row
        chargesPanel.add(this.restrictionsScroll, gBC3);

        chargesPanel.setBorder(border);
        chargesTab.add(chargesPanel);

        // ---- A 4th Tab for contact information -------
        JPanel contactTab = new JPanel();
        JPanel contactPanel = new JPanel();
        GridBagLayout gridbag4 = new GridBagLayout();
        GridBagConstraints gBC4 = new GridBagConstraints();
        contactPanel.setLayout(gridbag4);
        gBC4.anchor = GridBagConstraints.WEST;
        gBC4.gridwidth = 1;
        gBC4.insets = MainApp.borderInsets;

        // Contact name field
        JLabel contactLabel = new JLabel(MainApp.localize("Kontakt"));
        gBC4.gridwidth = GridBagConstraints.REMAINDER; //end row
        contactPanel.add(contactLabel, gBC4);
        JLabel contactNameLabel = new JLabel(MainApp.localize("Name"));
        gBC4.gridwidth = 1;
        contactPanel.add(contactNameLabel, gBC4);
        this.contactNameField.setText("");
        this.contactNameField.setAutoscrolls(true);
        this.contactNameField.setMinimumSize(MainApp.mediumButtonSize);
        gBC4.gridwidth = GridBagConstraints.REMAINDER;; //end row
        contactPanel.add(this.contactNameField, gBC4);
        
        // Contact role field
        JLabel contactRoleLabel = new JLabel(MainApp.localize("Rolle"));
        gBC4.gridwidth = 1;
        contactPanel.add(contactRoleLabel, gBC4);
        this.contactRoleField.setText("");
        this.contactRoleField.setAutoscrolls(true);
        this.contactRoleField.setMinimumSize(MainApp.mediumButtonSize);
        gBC4.gridwidth = 1;
        contactPanel.add(this.contactRoleField, gBC4);
        this.contactRoleCombo = new JComboBox();
        this.contactRoleCombo.setMinimumSize(MainApp.mediumButtonSize);
        // Listener registered before filling; fillContactRoleCombo switches events off, so the
        // first role added does not land in contactRoleField.
        this.contactRoleCombo.addActionListener(this);
        fillContactRoleCombo();
        gBC4.gridwidth = GridBagConstraints.REMAINDER; //end row 
        contactPanel.add(this.contactRoleCombo, gBC4);

        // Organisation field
        JLabel organisationLabel = new JLabel(MainApp.localize("Organisation"));
        gBC4.gridwidth = 1;
        contactPanel.add(organisationLabel, gBC4);        
        this.organisationField.setText("");
        this.organisationField.setAutoscrolls(true);
        this.organisationField.setMinimumSize(MainApp.mediumButtonSize);
        // Width 1 lets the position label and field follow on the same row as the organisation.
        gBC4.gridwidth = 1;
        contactPanel.add(this.organisationField, gBC4);
 
        // Position field
        JLabel positionLabel = new JLabel(MainApp.localize("Position"));
        gBC4.gridwidth = 1;
        contactPanel.add(positionLabel, gBC4);        
        this.positionField.setText("");
        this.positionField.setAutoscrolls(true);
        this.positionField.setMinimumSize(MainApp.mediumButtonSize);
        gBC4.gridwidth = GridBagConstraints.REMAINDER; //end row 
        contactPanel.add(this.positionField, gBC4);
        
        // E-mail field
        JLabel emailLabel = new JLabel(MainApp.localize("Email"));
        gBC4.gridwidth = 1;
        contactPanel.add(emailLabel, gBC4);        
        this.emailField.setText("");
        this.emailField.setAutoscrolls(true);
        this.emailField.setMinimumSize(MainApp.mediumButtonSize);
        gBC4.gridwidth = GridBagConstraints.REMAINDER; //end row
        contactPanel.add(this.emailField, gBC4);

         // Phone number field
        JLabel phoneLabel = new JLabel(MainApp.localize("Telefon"));
        gBC4.gridwidth = 1;
        contactPanel.add(phoneLabel, gBC4);        
        this.phoneField.setText("");
        this.phoneField.setAutoscrolls(true);
        this.phoneField.setMinimumSize(MainApp.mediumButtonSize);
        gBC4.gridwidth = 1;
        contactPanel.add(this.phoneField, gBC4);
        
        // Fax number field
        JLabel faxLabel = new JLabel(MainApp.localize("Fax"));
        gBC4.gridwidth = 1;
        contactPanel.add(faxLabel, gBC4);        
        this.faxField.setText("");
        this.faxField.setAutoscrolls(true);
        this.faxField.setMinimumSize(MainApp.mediumButtonSize);
        gBC4.gridwidth = GridBagConstraints.REMAINDER; //end row
        contactPanel.add(this.faxField, gBC4);
        
        // Addresses field
        JLabel addressesLabel = new JLabel(MainApp.localize("Adressen"));
        gBC4.gridwidth = GridBagConstraints.REMAINDER; //end row
        contactPanel.add(addressesLabel, gBC4);
        // Address type field
        JLabel addressTypeLabel = new JLabel(MainApp.localize("Typ"));
        gBC4.gridwidth = 1;
        contactPanel.add(addressTypeLabel, gBC4);        
        // The six address fields are read into one array by addAddressButton; they are not cleared
        // after adding, so the same address can be added again.
        this.addressTypeField.setText("");
        this.addressTypeField.setAutoscrolls(true);
        this.addressTypeField.setMinimumSize(MainApp.mediumButtonSize);
        gBC4.gridwidth = 1;
        contactPanel.add(this.addressTypeField, gBC4);
        // Street field
        JLabel streetLabel = new JLabel(MainApp.localize("Strasse"));
        gBC4.gridwidth = 1;
        contactPanel.add(streetLabel, gBC4);        
        this.streetField.setText("");
        this.streetField.setAutoscrolls(true);
        this.streetField.setMinimumSize(MainApp.mediumButtonSize);
        gBC4.gridwidth = GridBagConstraints.REMAINDER; //end row
        contactPanel.add(this.streetField, gBC4);
        // Postal code field
        JLabel postalCodeLabel = new JLabel(MainApp.localize("Postleitzahl"));
        gBC4.gridwidth = 1;
        contactPanel.add(postalCodeLabel, gBC4);        
        this.postalCodeField.setText("");
        this.postalCodeField.setAutoscrolls(true);
        this.postalCodeField.setMinimumSize(MainApp.mediumButtonSize);
        gBC4.gridwidth = 1;
        contactPanel.add(this.postalCodeField, gBC4);
        // City field
        JLabel cityLabel = new JLabel(MainApp.localize("Stadt"));
        gBC4.gridwidth = 1;
        contactPanel.add(cityLabel, gBC4);
        this.cityField.setText("");
        this.cityField.setAutoscrolls(true);
        this.cityField.setMinimumSize(MainApp.mediumButtonSize);
        gBC4.gridwidth = GridBagConstraints.REMAINDER; //end row
        contactPanel.add(this.cityField, gBC4);
        // District field
        JLabel districtLabel = new JLabel(MainApp.localize("Bezirk"));
        gBC4.gridwidth = 1;
        contactPanel.add(districtLabel, gBC4);        
        this.districtField.setText("");
        this.districtField.setAutoscrolls(true);
        this.districtField.setMinimumSize(MainApp.mediumButtonSize);
        gBC4.gridwidth = 1;
        contactPanel.add(this.districtField, gBC4);
        // Country field
        JLabel countryLabel = new JLabel(MainApp.localize("Land"));
        gBC4.gridwidth = 1;
        contactPanel.add(countryLabel, gBC4);        
        this.countryField.setText("");
        this.countryField.setAutoscrolls(true);
        this.countryField.setMinimumSize(MainApp.mediumButtonSize);
        gBC4.gridwidth = GridBagConstraints.REMAINDER; //end row
        contactPanel.add(this.countryField, gBC4);
        // Addresses list 
        this.addAddressButton = new JButton("+");
        // The add button, the address combo and the remove button share one row.
        this.addAddressButton.addActionListener(this);
        this.addAddressButton.setToolTipText(MainApp.localize("Fuegt eine Adresse hinzu"));
        this.addAddressButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.addAddressButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.addAddressButton.setVisible(true);
        this.addAddressButton.setEnabled(true);
        gBC4.gridwidth = 1;
        contactPanel.add(this.addAddressButton, gBC4);
        this.addressesCombo = new JComboBox();
        this.addressesCombo.setMinimumSize(MainApp.mediumButtonSize);
        gBC4.gridwidth = 1;
        contactPanel.add(this.addressesCombo, gBC4);
        this.removeAddressButton = new JButton("-");
        this.removeAddressButton.addActionListener(this);
        this.removeAddressButton.setToolTipText(MainApp.localize("Loescht gewaehlte Adresse aus der Dropdown-Liste"));
        this.removeAddressButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.removeAddressButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.removeAddressButton.setVisible(true);
        this.removeAddressButton.setEnabled(true);
        gBC4.gridwidth = GridBagConstraints.REMAINDER; //end row 
        contactPanel.add(this.removeAddressButton, gBC4);
        // Area of the contact addresses
        this.addressesArea = new JTextArea();
        this.addressesArea.setEditable(false);
        gBC4.gridwidth = GridBagConstraints.REMAINDER; // span till end of row
        this.addressesScroll = new JScrollPane(this.addressesArea,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Wider than the category and keyword areas, 40 font sizes instead of 25, since each line
        // joins six address parts.
        this.addressesScroll.setPreferredSize(new Dimension(MainApp.fontSize * 40, MainApp.fontSize * 10));
        this.addressesScroll.setMinimumSize(new Dimension(MainApp.fontSize * 40, MainApp.fontSize * 10));
        contactPanel.add(this.addressesScroll, gBC4);
        
        contactPanel.setBorder(border);
        contactTab.add(contactPanel);
        
        // ---- A 5th Tab for contact URLs -------
        JPanel linksTab = new JPanel();
        JPanel linksPanel = new JPanel();
        GridBagLayout gridbag5 = new GridBagLayout();
        GridBagConstraints gBC5 = new GridBagConstraints();
        linksPanel.setLayout(gridbag5);
        gBC5.anchor = GridBagConstraints.WEST;
        gBC5.gridwidth = 1;
        gBC5.insets = MainApp.borderInsets;

        // URL name field
        JLabel linksLabel = new JLabel(MainApp.localize("Links"));
        gBC5.gridwidth = GridBagConstraints.REMAINDER;; //end row
        linksPanel.add(linksLabel, gBC5);
        JLabel linkNameLabel = new JLabel(MainApp.localize("URL Name"));
        gBC5.gridwidth = 1;
        linksPanel.add(linkNameLabel, gBC5);
        // The seven link fields are read only when addLinkButton is pressed and stay filled
        // afterwards.
        this.linkNameField.setText("");
        this.linkNameField.setAutoscrolls(true);
        this.linkNameField.setMinimumSize(MainApp.mediumButtonSize);
        gBC5.gridwidth = GridBagConstraints.REMAINDER;; //end row
        linksPanel.add(this.linkNameField, gBC5);
        
        // URL type field
        JLabel linkTypeLabel = new JLabel(MainApp.localize("URL Type"));
        gBC5.gridwidth = 1;
        linksPanel.add(linkTypeLabel, gBC5);
        this.linkTypeField.setText("");
        this.linkTypeField.setAutoscrolls(true);
        this.linkTypeField.setMinimumSize(MainApp.mediumButtonSize);
        gBC5.gridwidth = GridBagConstraints.REMAINDER; //end row 
        linksPanel.add(this.linkTypeField, gBC5);

        // URL of the link
        JLabel linkUrlLabel = new JLabel(MainApp.localize("URL"));
        gBC5.gridwidth = 1;
        linksPanel.add(linkUrlLabel, gBC5);        
        this.linkUrlField.setText("");
        this.linkUrlField.setAutoscrolls(true);
        this.linkUrlField.setMinimumSize(MainApp.mediumButtonSize);
        gBC5.gridwidth = GridBagConstraints.REMAINDER; //end row 
        linksPanel.add(this.linkUrlField, gBC5);
        
        // Link description field
        JLabel linkExplanationLabel = new JLabel(MainApp.localize("URL Explanation"));
        gBC5.gridwidth = 1;
        linksPanel.add(linkExplanationLabel, gBC5);        
        this.linkExplanationField.setText("");
        this.linkExplanationField.setAutoscrolls(true);
        this.linkExplanationField.setMinimumSize(MainApp.mediumButtonSize);
        gBC5.gridwidth = GridBagConstraints.REMAINDER; //end row 
        linksPanel.add(this.linkExplanationField, gBC5);
        
        // URL format
        JLabel linkFormatLabel = new JLabel(MainApp.localize("URL Format"));
        gBC5.gridwidth = 1;
        linksPanel.add(linkFormatLabel, gBC5);        
        this.linkFormatField.setText("");
        this.linkFormatField.setAutoscrolls(true);
        this.linkFormatField.setMinimumSize(MainApp.mediumButtonSize);
        gBC5.gridwidth = GridBagConstraints.REMAINDER; //end row 
        linksPanel.add(this.linkFormatField, gBC5);

        // URL MIME type
        JLabel linkMimeLabel = new JLabel(MainApp.localize("URL MIME"));
        // MIME is shown before size here, and is stored at index 5 with size at index 6 of the
        // link array.
        gBC5.gridwidth = 1;
        linksPanel.add(linkMimeLabel, gBC5);        
        this.linkMimeField.setText("");
        this.linkMimeField.setAutoscrolls(true);
        this.linkMimeField.setMinimumSize(MainApp.mediumButtonSize);
        gBC5.gridwidth = GridBagConstraints.REMAINDER; //end row 
        linksPanel.add(this.linkMimeField, gBC5);
        
        // URL size
        JLabel linkSizeLabel = new JLabel(MainApp.localize("URL Size"));
        gBC5.gridwidth = 1;
        linksPanel.add(linkSizeLabel, gBC5);        
        this.linkSizeField.setText("");
        this.linkSizeField.setAutoscrolls(true);
        this.linkSizeField.setMinimumSize(MainApp.mediumButtonSize);
        gBC5.gridwidth = GridBagConstraints.REMAINDER; //end row 
        linksPanel.add(this.linkSizeField, gBC5);
        
        // URL list 
        this.addLinkButton = new JButton("+");
        this.addLinkButton.addActionListener(this);
        this.addLinkButton.setToolTipText(MainApp.localize("Fuegt eine URL hinzu"));
        this.addLinkButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.addLinkButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.addLinkButton.setVisible(true);
        this.addLinkButton.setEnabled(true);
        gBC5.gridwidth = 1;
        linksPanel.add(this.addLinkButton, gBC5);
        this.linksCombo = new JComboBox();
        this.linksCombo.setMinimumSize(MainApp.mediumButtonSize);
        gBC5.gridwidth = 1;
        linksPanel.add(this.linksCombo, gBC5);
        this.removeLinkButton = new JButton("-");
        this.removeLinkButton.addActionListener(this);
        this.removeLinkButton.setToolTipText(MainApp.localize("Loescht ausgewaehlte URL aus der Dropdown-Liste"));
        this.removeLinkButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.removeLinkButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.removeLinkButton.setVisible(true);
        this.removeLinkButton.setEnabled(true);
        gBC5.gridwidth = GridBagConstraints.REMAINDER; //end row
        linksPanel.add(this.removeLinkButton, gBC5);
        
        // Area of links (URL)
        this.linksArea = new JTextArea();
        this.linksArea.setEditable(false);
        gBC5.gridwidth = GridBagConstraints.REMAINDER; // span till end of row
        this.linksScroll = new JScrollPane(this.linksArea,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.linksScroll.setPreferredSize(new Dimension(MainApp.fontSize * 40, MainApp.fontSize * 10));
        this.linksScroll.setMinimumSize(new Dimension(MainApp.fontSize * 40, MainApp.fontSize * 10));
        linksPanel.add(this.linksScroll, gBC5);
        
        linksPanel.setBorder(border);
        linksTab.add(linksPanel);
        
        // ---- A 6th Tab for spatial extent information ----------
        JPanel extentTab = new JPanel();
        JPanel extentPanel = new JPanel();
        GridBagLayout gridbag6 = new GridBagLayout();
        GridBagConstraints gBC6 = new GridBagConstraints();
        extentPanel.setLayout(gridbag6);
        gBC6.anchor = GridBagConstraints.WEST;
        gBC6.gridwidth = 1;
        gBC6.insets = MainApp.borderInsets;

        // Extent
        JLabel extentLabel = new JLabel(MainApp.localize("Raeumliche Information"));
        gBC6.gridwidth = GridBagConstraints.REMAINDER;; //end row 
        extentPanel.add(extentLabel, gBC6);
        
        // The extent labels are not passed through localize and appear exactly as written.
        JLabel dimensionLabel = new JLabel("Dimension");
        gBC6.gridwidth = 1;
        extentPanel.add(dimensionLabel, gBC6);        
        this.dimensionField.setText("");
        this.dimensionField.setAutoscrolls(true);
        this.dimensionField.setMinimumSize(MainApp.mediumButtonSize);
        gBC6.gridwidth = 1;
        extentPanel.add(this.dimensionField, gBC6);
        JLabel crsLabel = new JLabel("CRS");
        gBC6.gridwidth = 1;
        extentPanel.add(crsLabel, gBC6);        
        this.crsField.setText("");
        this.crsField.setAutoscrolls(true);
        this.crsField.setMinimumSize(MainApp.mediumButtonSize);
        gBC6.gridwidth = GridBagConstraints.REMAINDER; //end row 
        extentPanel.add(this.crsField, gBC6);
        
        JLabel minXLabel = new JLabel("Min X");
        gBC6.gridwidth = 1;
        extentPanel.add(minXLabel, gBC6);        
        this.minXField.setText("");
        this.minXField.setAutoscrolls(true);
        this.minXField.setMinimumSize(MainApp.mediumButtonSize);
        gBC6.gridwidth = 1;
        extentPanel.add(this.minXField, gBC6);
        JLabel maxXLabel = new JLabel("Max X");
        gBC6.gridwidth = 1;
        extentPanel.add(maxXLabel, gBC6);        
        this.maxXField.setText("");
        this.maxXField.setAutoscrolls(true);
        this.maxXField.setMinimumSize(MainApp.mediumButtonSize);
        gBC6.gridwidth = GridBagConstraints.REMAINDER; //end row 
        extentPanel.add(this.maxXField, gBC6);
        
        JLabel minYLabel = new JLabel("Min Y");
        gBC6.gridwidth = 1;
        extentPanel.add(minYLabel, gBC6);        
        this.minYField.setText("");
        this.minYField.setAutoscrolls(true);
        this.minYField.setMinimumSize(MainApp.mediumButtonSize);
        gBC6.gridwidth = 1;
        extentPanel.add(this.minYField, gBC6);
        JLabel maxYLabel = new JLabel("Max Y");
        gBC6.gridwidth = 1;
        extentPanel.add(maxYLabel, gBC6);        
        this.maxYField.setText("");
        this.maxYField.setAutoscrolls(true);
        this.maxYField.setMinimumSize(MainApp.mediumButtonSize);
        gBC6.gridwidth = GridBagConstraints.REMAINDER; //end row 
        extentPanel.add(this.maxYField, gBC6);

        JLabel minZLabel = new JLabel("Min Z");
        gBC6.gridwidth = 1;
        extentPanel.add(minZLabel, gBC6);        
        this.minZField.setText("");
        this.minZField.setAutoscrolls(true);
        this.minZField.setMinimumSize(MainApp.mediumButtonSize);
        gBC6.gridwidth = 1;
        extentPanel.add(this.minZField, gBC6);
        JLabel maxZLabel = new JLabel("Max Z");
        gBC6.gridwidth = 1;
        extentPanel.add(maxZLabel, gBC6);        
        this.maxZField.setText("");
        this.maxZField.setAutoscrolls(true);
        this.maxZField.setMinimumSize(MainApp.mediumButtonSize);
        gBC6.gridwidth = GridBagConstraints.REMAINDER; //end row 
        extentPanel.add(this.maxZField, gBC6);
        
        // Further information
        JLabel wktLabel = new JLabel("WKT");
        gBC6.gridwidth = 1;
        extentPanel.add(wktLabel, gBC6);        
        this.wktField.setText("");
        this.wktField.setAutoscrolls(true);
        this.wktField.setMinimumSize(MainApp.mediumButtonSize);
        gBC6.gridwidth = GridBagConstraints.REMAINDER; //end row 
        extentPanel.add(this.wktField, gBC6);
        JLabel proj4Label = new JLabel("Proj4");
        gBC6.gridwidth = 1;
        extentPanel.add(proj4Label, gBC6);        
        this.proj4Field.setText("");
        this.proj4Field.setAutoscrolls(true);
        this.proj4Field.setMinimumSize(MainApp.mediumButtonSize);
        gBC6.gridwidth = GridBagConstraints.REMAINDER; //end row 
        extentPanel.add(this.proj4Field, gBC6);
        
        JLabel srsIdLabel = new JLabel("srsid");
        gBC6.gridwidth = 1;
        extentPanel.add(srsIdLabel, gBC6);        
        this.srsIdField.setText("");
        this.srsIdField.setAutoscrolls(true);
        this.srsIdField.setMinimumSize(MainApp.mediumButtonSize);
        gBC6.gridwidth = 1;
        extentPanel.add(this.srsIdField, gBC6);
        JLabel sridLabel = new JLabel("srid");
        gBC6.gridwidth = 1;
        extentPanel.add(sridLabel, gBC6);        
        this.sridField.setText("");
        this.sridField.setAutoscrolls(true);
        this.sridField.setMinimumSize(MainApp.mediumButtonSize);
        gBC6.gridwidth = 1;
        extentPanel.add(this.sridField, gBC6);
        JLabel authIdLabel = new JLabel("authid");
        gBC6.gridwidth = 1;
        extentPanel.add(authIdLabel, gBC6);        
        this.authIdField.setText("");
        this.authIdField.setAutoscrolls(true);
        this.authIdField.setMinimumSize(MainApp.mediumButtonSize);
        gBC6.gridwidth = GridBagConstraints.REMAINDER; //end row 
        extentPanel.add(this.authIdField, gBC6);
        
        JLabel wktDescriptionLabel = new JLabel("WKT Descrip.");
        gBC6.gridwidth = 1;
        extentPanel.add(wktDescriptionLabel, gBC6);        
        this.wktDescriptionField.setText("");
        this.wktDescriptionField.setAutoscrolls(true);
        this.wktDescriptionField.setMinimumSize(MainApp.mediumButtonSize);
        gBC6.gridwidth = 1;
        extentPanel.add(this.wktDescriptionField, gBC6);
        JLabel projAcronymLabel = new JLabel("Proj. Acronym");
        gBC6.gridwidth = 1;
        extentPanel.add(projAcronymLabel, gBC6);        
        this.projAcronymField.setText("");
        this.projAcronymField.setAutoscrolls(true);
        this.projAcronymField.setMinimumSize(MainApp.mediumButtonSize);
        gBC6.gridwidth = GridBagConstraints.REMAINDER; //end row 
        extentPanel.add(this.projAcronymField, gBC6);
        
        JLabel ellipsoidAcronymLabel = new JLabel("Ellipsoid Acronym");
        gBC6.gridwidth = 1;
        extentPanel.add(ellipsoidAcronymLabel, gBC6);        
        this.ellipsoidAcronymField.setText("");
        this.ellipsoidAcronymField.setAutoscrolls(true);
        this.ellipsoidAcronymField.setMinimumSize(MainApp.mediumButtonSize);
        gBC6.gridwidth = 1;
        extentPanel.add(this.ellipsoidAcronymField, gBC6);
        JLabel geogFlagLabel = new JLabel("Geogr. Flag");
        gBC6.gridwidth = 1;
        extentPanel.add(geogFlagLabel, gBC6);        
        this.geogFlagField.setText("");
        this.geogFlagField.setAutoscrolls(true);
        this.geogFlagField.setMinimumSize(MainApp.mediumButtonSize);
        gBC6.gridwidth = GridBagConstraints.REMAINDER; //end row 
        extentPanel.add(this.geogFlagField, gBC6);
        
        // A nested panel with its own grid keeps the eight start and end fields in two compact
        // rows of four label-field pairs.
        JLabel temporalLabel = new JLabel(MainApp.localize("Gueltigkeitszeitraum")); 
        gBC6.gridwidth = GridBagConstraints.REMAINDER; 
        extentPanel.add(temporalLabel, gBC6);
        JPanel temporalPanel = new JPanel();
        GridBagLayout gridbag7 = new GridBagLayout();
        GridBagConstraints gBC7 = new GridBagConstraints();
        temporalPanel.setLayout(gridbag7);
        gBC7.anchor = GridBagConstraints.WEST;
        gBC7.gridwidth = 1;
        gBC7.insets = MainApp.borderInsets;
        JLabel temporalStartLabel = new JLabel(MainApp.localize("Start")); 
        gBC7.gridwidth = GridBagConstraints.REMAINDER; 
        temporalPanel.add(temporalStartLabel, gBC7);
        JLabel startYearLabel = new JLabel(MainApp.localize("Jahr")); 
        gBC7.gridwidth = 1;
        temporalPanel.add(startYearLabel, gBC7);
        this.startYearField.setText("");
        this.startYearField.setAutoscrolls(true);
        this.startYearField.setMinimumSize(MainApp.mediumButtonSize);
        gBC7.gridwidth = 1;
        temporalPanel.add(this.startYearField, gBC7);
        JLabel startMonthLabel = new JLabel(MainApp.localize("Monat")); 
        gBC7.gridwidth = 1;
        temporalPanel.add(startMonthLabel, gBC7);
        this.startMonthField.setText("");
        this.startMonthField.setAutoscrolls(true);
        this.startMonthField.setMinimumSize(MainApp.mediumButtonSize);
        gBC7.gridwidth = 1;
        temporalPanel.add(this.startMonthField, gBC7);
        JLabel startDayLabel = new JLabel(MainApp.localize("Tag")); 
        gBC7.gridwidth = 1;
        temporalPanel.add(startDayLabel, gBC7);
        this.startDayField.setText("");
        this.startDayField.setAutoscrolls(true);
        this.startDayField.setMinimumSize(MainApp.mediumButtonSize);
        gBC7.gridwidth = 1;
        temporalPanel.add(this.startDayField, gBC7);
        JLabel startHourLabel = new JLabel(MainApp.localize("Stunde")); 
        gBC7.gridwidth = 1;
        temporalPanel.add(startHourLabel, gBC7);
        this.startHourField.setText("");
        this.startHourField.setAutoscrolls(true);
        this.startHourField.setMinimumSize(MainApp.mediumButtonSize);
        gBC7.gridwidth = GridBagConstraints.REMAINDER;; //end row
        temporalPanel.add(this.startHourField, gBC7);
        JLabel temporalEndLabel = new JLabel(MainApp.localize("Ende")); 
        gBC7.gridwidth = GridBagConstraints.REMAINDER; 
        temporalPanel.add(temporalEndLabel, gBC7);
        JLabel endYearLabel = new JLabel(MainApp.localize("Jahr")); 
        gBC7.gridwidth = 1;
        temporalPanel.add(endYearLabel, gBC7);
        this.endYearField.setText("");
        this.endYearField.setAutoscrolls(true);
        this.endYearField.setMinimumSize(MainApp.mediumButtonSize);
        gBC7.gridwidth = 1;
        temporalPanel.add(this.endYearField, gBC7);
        JLabel endMonthLabel = new JLabel(MainApp.localize("Monat")); 
        gBC7.gridwidth = 1;
        temporalPanel.add(endMonthLabel, gBC7);
        this.endMonthField.setText("");
        this.endMonthField.setAutoscrolls(true);
        this.endMonthField.setMinimumSize(MainApp.mediumButtonSize);
        gBC7.gridwidth = 1;
        temporalPanel.add(this.endMonthField, gBC7);
        JLabel endDayLabel = new JLabel(MainApp.localize("Tag")); 
        gBC7.gridwidth = 1;
        temporalPanel.add(endDayLabel, gBC7);
        this.endDayField.setText("");
        this.endDayField.setAutoscrolls(true);
        this.endDayField.setMinimumSize(MainApp.mediumButtonSize);
        gBC7.gridwidth = 1;
        temporalPanel.add(this.endDayField, gBC7);
        JLabel endHourLabel = new JLabel(MainApp.localize("Stunde")); 
        gBC7.gridwidth = 1;
        temporalPanel.add(endHourLabel, gBC7);
        this.endHourField.setText("");
        this.endHourField.setAutoscrolls(true);
        this.endHourField.setMinimumSize(MainApp.mediumButtonSize);
        gBC7.gridwidth = GridBagConstraints.REMAINDER;; //end row
        temporalPanel.add(this.endHourField, gBC7);
        
        // gBC6 still has gridwidth REMAINDER from the temporal label, so the nested panel takes a
        // full row of the extent tab.
        extentPanel.add(temporalPanel, gBC6);
        
        extentPanel.setBorder(border);
        extentTab.add(extentPanel);
        
        // ---- A 7th Tab for history -------
        JPanel historyTab = new JPanel();
        JPanel historyPanel = new JPanel();
        GridBagLayout gridbag8 = new GridBagLayout();
        GridBagConstraints gBC8 = new GridBagConstraints();
        historyPanel.setLayout(gridbag8);
        gBC8.anchor = GridBagConstraints.WEST;
        gBC8.gridwidth = 1;
        gBC8.insets = MainApp.borderInsets;

        // Interface elements to enter the history information into the dialog
        JLabel historyLabel = new JLabel(MainApp.localize("Historie"));
        gBC8.gridwidth = GridBagConstraints.REMAINDER; //end row
        historyPanel.add(historyLabel, gBC8);
        JLabel newHistoryLabel = new JLabel(MainApp.localize("Neuer Eintrag"));
        gBC8.gridwidth = 1;
        historyPanel.add(newHistoryLabel, gBC8);
        this.newHistoryField.setText("");
        this.newHistoryField.setAutoscrolls(true);
        // Enter in this field appends a history entry through actionPerformed; there is no add
        // button for history.
        this.newHistoryField.addActionListener(this);
        this.newHistoryField.setMinimumSize(MainApp.mediumButtonSize);
        gBC8.gridwidth = GridBagConstraints.REMAINDER; // end row
        historyPanel.add(this.newHistoryField, gBC8);

        this.historyCombo = new JComboBox();
        this.historyCombo.setMinimumSize(MainApp.mediumButtonSize);
        gBC8.gridwidth = 1;
        historyPanel.add(this.historyCombo, gBC8);
        this.removeHistoryButton = new JButton("-");
        this.removeHistoryButton.addActionListener(this);
        this.removeHistoryButton.setToolTipText(MainApp.localize("Loescht ausgewaehlte Historie aus der Dropdown-Liste per Index"));
        this.removeHistoryButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.removeHistoryButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.removeHistoryButton.setVisible(true);
        this.removeHistoryButton.setEnabled(true);
        gBC8.gridwidth = GridBagConstraints.REMAINDER; //end row
        historyPanel.add(this.removeHistoryButton, gBC8);
        
        this.historyArea = new JTextArea();
        this.historyArea.setEditable(false);
        gBC8.gridwidth = GridBagConstraints.REMAINDER; // span till end of row
        this.historyScroll = new JScrollPane(this.historyArea,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The history area is taller than the others: 40 by 30 font sizes, e.g. 480 by 360 pixels
        // at fontSize 12.
        this.historyScroll.setPreferredSize(new Dimension(MainApp.fontSize * 40, MainApp.fontSize * 30));
        this.historyScroll.setMinimumSize(new Dimension(MainApp.fontSize * 40, MainApp.fontSize * 30));
        historyPanel.add(this.historyScroll, gBC8);
       
        historyPanel.setBorder(border);
        historyTab.add(historyPanel);
        
        // ---- End of the Tabs -------
        this.tabbedPane.setPreferredSize(new Dimension(MainApp.screenWidth/2, MainApp.screenHeight/2));
        // The tab area asks for half the screen in each direction, e.g. 960 by 540 on a 1920 by
        // 1080 screen.
        this.tabbedPane.setMinimumSize(new Dimension(MainApp.screenWidth /2, MainApp.screenHeight/2));
        // The order of these calls fixes the tab indices, identification at 0 through history at
        // 6.
        this.tabbedPane.add(MainApp.localize("Identifikation"), identificationTab);
        this.tabbedPane.add(MainApp.localize("Kategorien und Schluesselwoerter"), categoriesTab);
        this.tabbedPane.add(MainApp.localize("Gebuehren und Lizenzen"), chargesTab);
        this.tabbedPane.add(MainApp.localize("Kontakt"), contactTab);
        this.tabbedPane.add(MainApp.localize("Links"), linksTab);
        this.tabbedPane.add(MainApp.localize("Raeumliche Information"), extentTab);
        this.tabbedPane.add(MainApp.localize("Historie"), historyTab);
        // "Center" is the BorderLayout constraint name for the center region.
        this.getContentPane().add("Center", tabbedPane);

        // ---- Button panel -------
        JPanel buttonPanel = new JPanel();
        this.saveInProjectCheck = new JCheckBox(MainApp.localize("Im Projekt abspeichern"));
        this.saveInProjectCheck.setSelected(true);
        // In the reader edition the box is disabled but stays selected, so saveMetadata there
        // always marks the record enabled.
        if (!MainApp.isReaderEdition) {
            this.saveInProjectCheck.setEnabled(true);
        } else {
            this.saveInProjectCheck.setEnabled(false);
        }
        buttonPanel.add(this.saveInProjectCheck);
        
        this.clearAllButton = new JButton(MainApp.localize("Alles loeschen"));
        // Clearing, export and import each use their own listener object built from this frame,
        // not actionPerformed.
        this.clearAllButton.addActionListener(this.createClearAllListener());
        this.clearAllButton.setToolTipText(MainApp.localize("Loescht den gesamten Metadaten-Inhalt"));
        this.clearAllButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.clearAllButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.clearAllButton.setVisible(true);
        this.clearAllButton.setEnabled(true);
        buttonPanel.add(this.clearAllButton);
        
        this.exportButton = new JButton(MainApp.localize("Export nach QGIS"));
        this.exportButton.addActionListener(this.createExportToQgisListener());
        this.exportButton.setToolTipText(MainApp.localize("Exportiert die Metadaten nach QGIS *.qmd"));
        this.exportButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.exportButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.exportButton.setVisible(true);
        this.exportButton.setEnabled(true);
        buttonPanel.add(this.exportButton);
        
        this.importButton = new JButton(MainApp.localize("Lade von QGIS"));
        this.importButton.addActionListener(this.createLoadFromQgisListener());
        this.importButton.setToolTipText(MainApp.localize("Laedt die Metadaten von QGIS *.qmd"));
        this.importButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.importButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.importButton.setVisible(true);
        this.importButton.setEnabled(true);
        buttonPanel.add(this.importButton);

        this.getContentPane().add("South", buttonPanel);

        // Events are off while the widgets are filled, so any action event raised by the filling
        // returns early in actionPerformed instead of adding to the record.
        this.eventsEnabled = false; 
        fillFieldsFromRecord();
        this.eventsEnabled = true; 
        // pack asks for the preferred size, which the override below makes equal to the value
        // computed in getMinimumSize.
        pack();        
        setMinimumSize(new Dimension((int) (MainApp.screenWidth * 0.35), (int) (MainApp.screenHeight * 0.40)));
        this.setEnabled(true);
    }
    
    /**
     * Returns the minimum size of this window
     * @return 
     */
    @Override
    public Dimension getMinimumSize() {
        // Computed from the screen size on every call: 25 percent of the width and 40 percent of
        // the height, e.g. 480 by 432 pixels on a 1920 by 1080 screen, with the int casts dropping
        // fractions.
        return new Dimension((int) (MainApp.screenWidth * 0.25), (int) (MainApp.screenHeight * 0.40));        
    }
    
    @Override
    public Dimension getPreferredSize() {
        // Preferred and minimum size are the same, so pack gives the window exactly the size
        // computed in getMinimumSize.
        return this.getMinimumSize();
    }
 
    /**
     *  Stores the metadata record, flagged by the save-in-project check box,
     *  at the layer which is processed in this dialog.
     */
    public void saveMetadata() {
        // Without a connected layer there is nowhere to store the record, so nothing happens;
        // widget texts are not read here, so copyFieldsToRecord must run first for field edits to
        // be included.
        if (this.layer != null) {
            // The check box decides whether the record is marked enabled; the flag is overwritten
            // on every save.
            if (this.saveInProjectCheck.isSelected()) {
                this.record.enabled = true;
            } else {
                this.record.enabled = false;
            }
            this.layer.setMetadata(this.record);
        }
    }
    
   /**
     * Lets the user choose the file to save the *.qmd metadata to.
     * 
     * @return true if a filename was chosen else  false
     */
    final boolean chooseSaveFile() {

        // Reset first, so a cancelled dialog leaves no path from an earlier choice.
        this.savedPath = null;
        // Each vector holds one entry: the localized filter description and the extension QMD.
        Vector filters = new Vector();
        Vector extensions = new Vector();
        filters.add(new String(MainApp.localize("QGIS Metadaten *.qmd")));
        extensions.add(new String("QMD"));

        // A null path is treated as a cancelled dialog, leaving savedPath null and returning
        // false.
        String path = FileDialogs.saveFile(MainApp.localize("Metadaten speichern"), filters, extensions, this);
        if (path != null) {
            this.savedPath = path;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lets the user choose the *.qmd file to load QGIS metadata from.
     * 
     * @return  true if a filename was choosen else false
     */
    final boolean chooseLoadFile() {

        // Reset first, so a cancelled dialog leaves no path from an earlier import.
        this.loadedPath = null;
        Vector filters = new Vector();
        Vector extensions = new Vector();
        filters.add(new String(MainApp.localize("QMD QGIS Metadaten *.qmd")));
        extensions.add(new String("QMD"));

        // A null path is treated as a cancelled dialog, leaving loadedPath null and returning
        // false.
        String path = FileDialogs.openFile(MainApp.localize("Metadaten laden"), filters, extensions, this);
        if (path != null) {
            this.loadedPath = path;
            return true;
        } else {
            return false;
        }
    }

   // *####### Listener-Engine for import from and export to QGIS #######
    private ActionListener createLoadFromQgisListener() {
        // The import button's listener is a ComputeAction bound to this frame.
        return new ComputeAction(this);
    }
    
    private ActionListener createExportToQgisListener() {
        // The export button's listener is a SaveProjectAction bound to this frame.
        return new SaveProjectAction(this);
    }
    
    /**
     * Filling in the  data-record
     * by query of the eventual changed user interface input in the textFields.
     */
    final void copyFieldsToRecord() {

        // Without a record there is nothing to write into, so the widgets are left unread.
        if (this.record == null) {
            return;
        }

        // ---- Identification form ------
        // Parent identifier
        String _parentIdentifier = this.parentIdField.getText();
        // Text fields are copied as they are; an empty field stores an empty string, replacing any
        // earlier value.
        this.record.parentIdentifier = _parentIdentifier;
        // Identifier
        String _identifier = this.identifierField.getText();
        this.record.identifier = _identifier;        
        // Title
        String _title = this.titleField.getText();
        this.record.title = _title;
        // Resource type
        String _type = this.resourceTypeField.getText();
        this.record.type = _type;
        // Language
        String _language = this.languageField.getText();
        this.record.language = _language;
        // Abstract
        String _abstract = this.abstractArea.getText();
        this.record.abstractText = _abstract;
         
        // ---- Charges and licenses form ------
        // Fees
        String _fees = this.feesField.getText();
        // List-type data such as categories, keywords, licenses, rights, restrictions, addresses,
        // links and history is not copied here, because actionPerformed writes it into the record
        // as soon as it changes.
        this.record.fees = _fees;
        
        // ---- Contact form ------
        // Contact propertiers
        String _contactName = this.contactNameField.getText();
        this.record.contactName = _contactName;
        String _contactRole = this.contactRoleField.getText();
        this.record.contactRole = _contactRole;
        String _organisation = this.organisationField.getText();
        this.record.organization = _organisation;
        String _position = this.positionField.getText();
        this.record.position = _position;
        String _email = this.emailField.getText();
        this.record.email = _email;
        String _phone = this.phoneField.getText();
        // The phone field is kept in record.voice.
        this.record.voice = _phone;
        String _fax = this.faxField.getText();
        this.record.fax = _fax;

        // ---- Spatial extent         
        try {
            // Unparseable text leaves the record's previous value: an empty dimension field or a
            // text like 3.0 makes parseInt throw, and spatialDimensions stays unchanged.
            int _spacialDimensions = Integer.parseInt(this.dimensionField.getText());
            this.record.spatialDimensions = _spacialDimensions;
        } catch (Exception ex) {
        }
        try {
            // parseDouble expects '.' as the decimal point, the same separator numberFormat
            // writes; 12,5 fails and minX keeps its old value, while 12.500 stores 12.5.
            double _minx = Double.parseDouble(this.minXField.getText());
            this.record.minX = _minx;
        } catch (Exception ex) {
        }
        try {
            double _maxx = Double.parseDouble(this.maxXField.getText());
            this.record.maxX = _maxx;
        } catch (Exception ex) {
        }
        try {
            double _miny = Double.parseDouble(this.minYField.getText());
            this.record.minY = _miny;
        } catch (Exception ex) {
        }
        try {
            double _maxy = Double.parseDouble(this.maxYField.getText());
            this.record.maxY = _maxy;
        } catch (Exception ex) {
        }
        try {
            double _minz = Double.parseDouble(this.minZField.getText());
            this.record.minZ = _minz;
        } catch (Exception ex) {
        }
        try {
            double _maxz = Double.parseDouble(this.maxZField.getText());
            this.record.maxZ = _maxz;
        } catch (Exception ex) {
        }
        // The CRS and the following projection texts are stored unchecked, empty text included.
        String _crs = this.crsField.getText();
        this.record.crs = _crs;
        String _wkt = this.wktField.getText();
        this.record.wkt = _wkt;
        String _proj4 = this.proj4Field.getText();
        this.record.proj4 = _proj4;
        String _srsId = this.srsIdField.getText();
        this.record.srsId = _srsId;
        String _srid = this.sridField.getText();
        this.record.srid = _srid;
        String _authId = this.authIdField.getText();
        this.record.authId = _authId;
        String _wktDescription = this.wktDescriptionField.getText();
        // The WKT description field is stored as crsDescription.
        this.record.crsDescription = _wktDescription;
        String _projectionAcronym = this.projAcronymField.getText();
        this.record.projectionAcronym = _projectionAcronym;
        String _ellipsoidAcronym = this.ellipsoidAcronymField.getText();
        this.record.ellipsoidAcronym = _ellipsoidAcronym;
        String _geographicFlag = this.geogFlagField.getText();
        this.record.geographicFlag = _geographicFlag;
        // Temporal extent
        String _startYear = this.startYearField.getText();
        // Start fields go to temporalYear, temporalMonth, temporalDay and temporalTime, end fields
        // to temporalStart, temporalEnd, temporalRange and temporalNote; fillFieldsFromRecord
        // reads back the same pairs, so a round trip keeps each field's text.
        this.record.temporalYear = _startYear;
        String _startMonth = this.startMonthField.getText();
        this.record.temporalMonth = _startMonth;
        String _startDay= this.startDayField.getText();
        this.record.temporalDay = _startDay;
        String _startHour = this.startHourField.getText();
        this.record.temporalTime = _startHour;
        String _endYear = this.endYearField.getText();
        this.record.temporalStart = _endYear;
        String _endMonth = this.endMonthField.getText();
        this.record.temporalEnd = _endMonth;
        String _endDay= this.endDayField.getText();
        this.record.temporalRange = _endDay;
        String _endHour = this.endHourField.getText();
        this.record.temporalNote = _endHour;
    }
    
    /**
     *  Filling the interface elements of the dialog according to the content
     *  of the data-record.
     */
    final void fillFieldsFromRecord() {
        
        // A missing record is replaced by an empty one, but the widgets keep their current
        // contents, because the method returns before touching them.
        if (this.record == null) {
            this.record = new MetadataRecord();
            return;
        }
                
        // ---- Identification form ------
        // Parent identifier
        this.parentIdField.setText(this.record.parentIdentifier);
        // Identifier
        this.identifierField.setText(this.record.identifier);        
        // Title
        this.titleField.setText(this.record.title);
        // Resource type
        this.resourceTypeField.setText(this.record.type);
        // Language
        this.languageField.setText(this.record.language);
        // Abstract
        this.abstractArea.selectAll();
        // Together with selectAll just above, this empties the area before the record text is
        // appended; each list area below is cleared the same way.
        this.abstractArea.replaceSelection("");
        this.abstractArea.append(this.record.abstractText);
        this.abstractScroll.revalidate();
        
        // ---- Categories exchange area ------
        this.selectedCategoriesCombo.removeAllItems();
        this.categoriesArea.selectAll();
        this.categoriesArea.replaceSelection(""); 
        String _categories = "";
        // Combo and area are built in list order, so a combo index equals the index in
        // record.keywords, which the remove branch relies on.
        for (int i = 0; i < this.record.keywords.size(); i++) {
            this.selectedCategoriesCombo.addItem(this.record.keywords.get(i));
            // For keywords [Biota, Ort] the area gets Biota and Ort on separate lines, each ending
            // with the system line separator.
            _categories += this.record.keywords.get(i) + System.lineSeparator();
        }
        this.categoriesArea.append(_categories);
        this.categoriesArea.revalidate();
        this.categoriesScroll.revalidate();
        
        // ---- Keywords and vocabulary exchange area ------
        this.selectedKeywordsCombo.removeAllItems();
        this.keywordsArea.selectAll();
        this.keywordsArea.replaceSelection("");
        String _keywords = "";
        for (int i = 0; i < this.record.keywordsWithVocabulary.size(); i++) {
            // Each entry is a two-element array, keyword at 0 and concept at 1; only the keyword
            // goes into the combo, and the area shows keyword, tab, concept per line.
            this.selectedKeywordsCombo.addItem(((String[]) this.record.keywordsWithVocabulary.get(i))[0]);
            _keywords += ((String[]) this.record.keywordsWithVocabulary.get(i))[0] + "\t" + ((String[]) this.record.keywordsWithVocabulary.get(i))[1] + System.lineSeparator();
        }
        this.keywordsArea.append(_keywords);
        this.keywordsArea.revalidate();
        this.keywordsScroll.revalidate();
        
        // ---- Charges and licenses form ------
        // Fees
        this.feesField.setText(this.record.fees);
        // Licenses
        this.licensesCombo.removeAllItems();
        // Licenses and rights are only listed in their combos; neither has a text area.
        for (int i = 0; i < this.record.licenses.size(); i++) {
            this.licensesCombo.addItem(this.record.licenses.get(i));
        }
        // Rights
        this.rightsCombo.removeAllItems();
        for (int i = 0; i < this.record.rights.size(); i++) {
            this.rightsCombo.addItem(this.record.rights.get(i));
        }
        // Contraints
        this.restrictionsCombo.removeAllItems();
        this.restrictionsArea.selectAll();
        this.restrictionsArea.replaceSelection("");
        String _constraints = "";
        for (int i = 0; i < this.record.constraints.size(); i++) {
            // Each constraint line shows the restriction, a tab and its type, while the combo gets
            // only the restriction.
            _constraints += ((String[]) this.record.constraints.get(i))[0] + "\t" +
                ((String[]) this.record.constraints.get(i))[1] + System.lineSeparator();
            this.restrictionsCombo.addItem(((String[]) this.record.constraints.get(i))[0]);
        }
        this.restrictionsArea.append(_constraints);
        this.restrictionsArea.revalidate();
        this.restrictionsScroll.revalidate();
        
        // ---- Contact form ------
        // Contact information
        this.contactNameField.setText(this.record.contactName);
        this.contactRoleField.setText(this.record.contactRole);
        this.organisationField.setText(this.record.organization);
        this.positionField.setText(this.record.position);
        this.emailField.setText(this.record.email);
        this.phoneField.setText(this.record.voice);
        this.faxField.setText(this.record.fax);
        // Contact address
        this.addressesCombo.removeAllItems();
        this.addressesArea.selectAll();
        this.addressesArea.replaceSelection("");
        String _addresses = "";
        for (int i = 0; i < this.record.contactAddresses.size(); i++) {
            // The six address parts are joined with two spaces in the order type, street, postal
            // code, city, district, country; the combo gets the street.
            _addresses += ((String[]) this.record.contactAddresses.get(i))[0] + "  " +
                    ((String[]) this.record.contactAddresses.get(i))[1] + "  " +
                    ((String[]) this.record.contactAddresses.get(i))[2] + "  " +
                    ((String[]) this.record.contactAddresses.get(i))[3] + "  " +
                    ((String[]) this.record.contactAddresses.get(i))[4] + "  " +
                    ((String[]) this.record.contactAddresses.get(i))[5] + System.lineSeparator();
            this.addressesCombo.addItem(((String[]) this.record.contactAddresses.get(i))[1]);
        }
        this.addressesArea.append(_addresses);
        this.addressesScroll.revalidate();
        
        // ---- Contact URLs form ------
        // URLs (Links)
        this.linksCombo.removeAllItems();
        this.linksArea.selectAll();
        this.linksArea.replaceSelection("");
        String _urls = "";
        for (int i = 0; i < this.record.links.size(); i++) {
            // The seven link parts are joined with two spaces in the order name, type, URL,
            // explanation, format, MIME, size; the combo gets the URL.
            _urls += ((String[]) this.record.links.get(i))[0] + "  " +
                    ((String[]) this.record.links.get(i))[1] + "  " +
                    ((String[]) this.record.links.get(i))[2] + "  " +
                    ((String[]) this.record.links.get(i))[3] + "  " +
                    ((String[]) this.record.links.get(i))[4] + "  " +
                    ((String[]) this.record.links.get(i))[5] + "  " +
                    ((String[]) this.record.links.get(i))[6] + System.lineSeparator();
            this.linksCombo.addItem(((String[]) this.record.links.get(i))[2]);
        }
        this.linksArea.append(_urls);
        this.linksScroll.revalidate();

 
        // ---- Spatial extent form ------      
        // Coordinate reference system
        this.crsField.setText(this.record.crs);
 
        // Set values from present layer 
        if (this.layer instanceof GridView) {
            this.record.spatialDimensions = 2;
            this.record.minX = ((GridView) this.layer).getGrid().getMinX();
            this.record.maxX = ((GridView) this.layer).getGrid().getMaxX();
            this.record.minY = ((GridView) this.layer).getGrid().getMinY();
            this.record.maxY = ((GridView) this.layer).getGrid().getMaxY();
            this.record.minZ = ((GridView) this.layer).getGrid().getMinZ();
            this.record.maxZ = ((GridView) this.layer).getGrid().getMaxZ();
        } else if (this.layer instanceof HeightGridLayer) {
            this.record.spatialDimensions = 2;
            this.record.minX = ((HeightGridLayer) this.layer).getGrid().getMinX();
            this.record.maxX = ((HeightGridLayer) this.layer).getGrid().getMaxX();
            this.record.minY = ((HeightGridLayer) this.layer).getGrid().getMinY();
            this.record.maxY = ((HeightGridLayer) this.layer).getGrid().getMaxY();
            this.record.minZ = ((HeightGridLayer) this.layer).getGrid().getMinZ();
            this.record.maxZ = ((HeightGridLayer) this.layer).getGrid().getMaxZ();
        } 
 
        // Extent dimensions        
        this.dimensionField.setText(Integer.toString(this.record.spatialDimensions));
        // Values are shown with three decimals through numberFormat, e.g. a minZ of 105.25 appears
        // as 105.250.
        this.minZField.setText(numberFormat.format(this.record.minZ));
        this.maxZField.setText(numberFormat.format(this.record.maxZ));
        this.minYField.setText(numberFormat.format(this.record.minY));
        this.maxYField.setText(numberFormat.format(this.record.maxY));
        this.minXField.setText(numberFormat.format(this.record.minX));
        this.maxXField.setText(numberFormat.format(this.record.maxX));
        // Additional spatial information
        this.wktField.setText(this.record.wkt);
        this.proj4Field.setText(this.record.proj4);
        this.srsIdField.setText(this.record.srsId);
        this.sridField.setText(this.record.srid);
        this.authIdField.setText(this.record.authId);
        this.wktDescriptionField.setText(this.record.crsDescription);
        this.projAcronymField.setText(this.record.projectionAcronym);
        this.ellipsoidAcronymField.setText(this.record.ellipsoidAcronym);
        this.geogFlagField.setText(this.record.geographicFlag);
        // Temporal specification
        this.startYearField.setText(this.record.temporalYear);
        this.startMonthField.setText(this.record.temporalMonth);
        this.startDayField.setText(this.record.temporalDay);
        this.startHourField.setText(this.record.temporalTime);
        this.endYearField.setText(this.record.temporalStart);
        this.endMonthField.setText(this.record.temporalEnd);
        this.endDayField.setText(this.record.temporalRange);
        this.endHourField.setText(this.record.temporalNote);
        
        // ---- History form ------
        this.historyCombo.removeAllItems();
        this.historyArea.selectAll();
        this.historyArea.replaceSelection("");
        String _history = "";
        for (int i = 0; i < this.record.history.size(); i++) {
            // History lines are numbered from 1: entries [a, b] give "1 tab a" and "2 tab b", and
            // the combo receives the Integers 1 and 2.
            _history += (i+1) + "\t" + this.record.history.get(i) + System.lineSeparator();
            this.historyCombo.addItem(i+1);
        }
        this.historyArea.append(_history);
        this.historyScroll.revalidate();

    }
        
   /**
    *  Allow to connect a layer to show the meta data of,
    *  if the dialog is already open it will stored to the
    *  meta data of the formerly selected layer. 
    *  Then the new connected layer is inititated with the 
    *  its metadata if there is one yet and they are shown
    *  on the interface elements.
    * 
    * @param _layer, which metadata to show in the dialog
    */
    public void openForSource(Layer _layer) {
        // Only a visible window can hold edits for an earlier layer; they are copied into its
        // record and stored at that layer before the record is replaced, and copying must come
        // first or the save would miss the latest field texts.
        if (this.isVisible()) {
            this.toFront();
            this.copyFieldsToRecord();
            // Save former to layer 
            this.saveMetadata();        
        }           
        // A null layer keeps the current layer and record and only shows the window.
        if (_layer != null) {
            setTitle(MainApp.localize("Metadaten fuer:") + " " + _layer.getName());
            this.layer = _layer;
            // From here on the layer's own record object is edited.
            this.record = _layer.getMetadata();
            if (this.record == null) {
                // create another meta cache
                this.record = new MetadataRecord();
            }
            // Events are off while the new record is written into the widgets, so raised events
            // cannot add to it.
            this.eventsEnabled = false;
            // Write the content of the connected data structure 
            // into the interface elements. 
            fillFieldsFromRecord();
            this.eventsEnabled = true;
        }
        // The window is shown and brought to front in every case, also when it was already open.
        setVisible(true);
        this.toFront();
    }

    /**
     * Handling event by the dialog actions (buttons)
     *
     * @param e the action event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Each branch first returns when eventsEnabled is false, so events raised while the
        // widgets are filled programmatically change nothing.
        if (e.getSource() == resourceTypeCombo) {
            if (!this.eventsEnabled) {
                return;
            }
            // Copies the chosen type into the text field, the only place copyFieldsToRecord reads
            // it from.
            this.resourceTypeField.setText((String) this.resourceTypeCombo.getSelectedItem());
        } else if (e.getSource() == languageCombo) {
            if (!this.eventsEnabled) {
                return;
            }
            this.languageField.setText((String) this.languageCombo.getSelectedItem());
        } else if (e.getSource() == this.abstractArea) {
            if (!this.eventsEnabled) {
                return;
            }
            this.abstractScroll.revalidate();
        } else if (e.getSource() == this.categoryField) {
            if (!this.eventsEnabled) {
                return;
            }
            // Enter in categoryField: the typed text goes to record.keywords, the area is rebuilt
            // from the whole list and the same text is appended to the combo, keeping combo and
            // list in step.
            String _category = this.categoryField.getText();
            this.record.keywords.add(_category);
            // Display categories in the interface element
            this.categoriesArea.selectAll();
            this.categoriesArea.replaceSelection("");
            String _categories = "";
            for (int i = 0; i < this.record.keywords.size(); i++) {
                _categories += this.record.keywords.get(i) + System.lineSeparator();
            }
            this.categoriesArea.append(_categories);
            this.categoriesArea.revalidate();
            this.categoriesScroll.revalidate();
            this.selectedCategoriesCombo.addItem(this.categoryField.getText());
            // Clearing the field readies it for the next category; the combo entry was taken
            // before clearing.
            this.categoryField.setText(""); 
        } else if (e.getSource() == this.categoryCombo) {
            if (!this.eventsEnabled) {
                return;
            }
            // A chosen ISO category is copied into categoryField and appended to record.keywords
            // at once; unlike the Enter path, the field is left filled.
            this.categoryField.setText((String) this.categoryCombo.getSelectedItem());
            this.record.keywords.add(this.categoryField.getText());
            this.categoriesArea.selectAll();
            this.categoriesArea.replaceSelection("");
            String _categories = "";
            for (int i = 0; i < this.record.keywords.size(); i++) {
                _categories += this.record.keywords.get(i) + System.lineSeparator();
            }
            // Display categories in the interface element
            this.selectedCategoriesCombo.addItem(this.categoryField.getText());
            this.categoriesArea.append(_categories);
            this.categoriesArea.revalidate();
            this.categoriesScroll.revalidate();
        } else if (e.getSource() == this.removeCategoryButton) {
            if (!this.eventsEnabled) {
                return;
            }
            // The selected text is looked up in record.keywords, and its first position is used
            // for both list and combo; with [Ort, Biota, Ort] and Ort selected, index 0 goes from
            // both, which keeps them aligned since they share order.
            String categorySelected = (String) this.selectedCategoriesCombo.getSelectedItem();
            int selectedIndex = this.record.keywords.indexOf(categorySelected);
            // A text not found gives -1, and nothing is changed.
            if (selectedIndex > -1) {
                this.record.keywords.remove(selectedIndex);
                this.categoriesArea.selectAll();
                this.categoriesArea.replaceSelection("");
                String _categories = "";
                for (int i = 0; i < this.record.keywords.size(); i++) {
                    _categories += this.record.keywords.get(i) + System.lineSeparator();
                }
                this.selectedCategoriesCombo.removeItemAt(selectedIndex);
                // Display categories in the interface element
                this.categoriesArea.append(_categories);
                this.categoriesArea.revalidate();
                this.categoriesScroll.revalidate();
            }
        } else if (e.getSource() == this.addKeywordButton) {
            if (!this.eventsEnabled) {
                return;
            }
            // Keyword and concept are stored as a new two-element array, empty fields giving an
            // entry of empty strings; only the keyword is added to the combo, at the same position
            // as the pair in the list.
            String[] _keywordWithVocabulary = new String[2];
            _keywordWithVocabulary[0] = this.keywordField.getText();
            _keywordWithVocabulary[1] = this.conceptField.getText();
            this.record.keywordsWithVocabulary.add(_keywordWithVocabulary);
            this.keywordsArea.selectAll();
            this.keywordsArea.replaceSelection("");
            String _keywords = "";
            for (int i = 0; i < this.record.keywordsWithVocabulary.size(); i++) {
                _keywords += ((String[]) this.record.keywordsWithVocabulary.get(i))[0] + "\t" + ((String[]) this.record.keywordsWithVocabulary.get(i))[1] + System.lineSeparator();
            }
            // Display keywords in the interface element
            this.selectedKeywordsCombo.addItem(_keywordWithVocabulary[0]);
            this.keywordsArea.append(_keywords);
            this.keywordsArea.revalidate();
            this.keywordsScroll.revalidate();
        } else if (e.getSource() == this.removeKeywordButton) {
            if (!this.eventsEnabled) {
                return;
            }
            // Linear search for the first pair whose keyword equals the selected combo text; with
            // an empty combo the selection is null, String.equals returns false and selectedIndex
            // stays -1.
            int selectedIndex = -1;
            for (int i = 0; i < this.record.keywordsWithVocabulary.size(); i++) {
                if (((String[]) this.record.keywordsWithVocabulary.get(i))[0].equals((String) this.selectedKeywordsCombo.getSelectedItem())) {
                    selectedIndex = i;
                    break;
                }
            }
            if (selectedIndex > -1) {
                this.record.keywordsWithVocabulary.remove(selectedIndex);
                this.keywordsArea.selectAll();
                this.keywordsArea.replaceSelection("");
                String _keywords = "";
                for (int i = 0; i < this.record.keywordsWithVocabulary.size(); i++) {
                    _keywords += ((String[]) this.record.keywordsWithVocabulary.get(i))[0] + "\t" + ((String[]) this.record.keywordsWithVocabulary.get(i))[1] + System.lineSeparator();
                }
                // The list index doubles as the combo index, which holds because both were built
                // in the same order.
                this.selectedKeywordsCombo.removeItemAt(selectedIndex);
                this.keywordsArea.append(_keywords);
                this.keywordsArea.revalidate();
                this.keywordsScroll.revalidate();
            }
        } else if (e.getSource() == this.licensesField) {
            if (!this.eventsEnabled) {
                return;
            }
            // Pressing Enter adds the field's text as a license, also when it is empty.
            String _license = this.licensesField.getText();
            this.record.licenses.add(_license);
            this.licensesCombo.addItem(this.licensesField.getText());
            this.licensesField.setText("");
        } else if (e.getSource() == this.removeLicenseButton) {
            if (!this.eventsEnabled) {
                return;
            }
            // Position of the first equal license, used for both the vector and the combo.
            int selectedIndex = this.record.licenses.indexOf((String) this.licensesCombo.getSelectedItem());
            if (selectedIndex > -1) {
                this.record.licenses.removeElementAt(selectedIndex);
                this.licensesCombo.removeItemAt(selectedIndex);
            }
        } else if (e.getSource() == this.rightsField) {
            if (!this.eventsEnabled) {
                return;
            }
            // Pressing Enter adds the field's text as a right, also when it is empty.
            String _right = this.rightsField.getText();
            this.record.rights.add(_right);
            this.rightsCombo.addItem(this.rightsField.getText());
            this.rightsField.setText("");
        } else if (e.getSource() == this.removeRightsButton) {
            if (!this.eventsEnabled) {
                return;
            }
            // Position of the first equal right, used for both the vector and the combo.
            int selectedIndex = this.record.rights.indexOf((String) this.rightsCombo.getSelectedItem());
            if (selectedIndex > -1) {
                this.record.rights.removeElementAt(selectedIndex);
                this.rightsCombo.removeItemAt(selectedIndex);
            }
        } else if (e.getSource() == this.addRestrictionButton) {
            if (!this.eventsEnabled) {
                return;
            }
            // Restriction text and type are stored as a two-element array; the combo shows only
            // the text.
            String[] _restriction = new String[2];
            String _restrictionString = this.restrictionField.getText();
            _restriction[0] = _restrictionString;
            _restriction[1] = this.restrictionTypeField.getText();
            this.record.constraints.add(_restriction);
            this.restrictionsArea.selectAll();
            this.restrictionsArea.replaceSelection("");
            String _restrictions = "";
            for (int i = 0; i < this.record.constraints.size(); i++) {
                _restrictions += ((String[]) this.record.constraints.get(i))[0] + "\t" + ((String[]) this.record.constraints.get(i))[1] + System.lineSeparator();
            }
            this.restrictionsCombo.addItem(_restriction[0]);
            this.restrictionsArea.append(_restrictions);
            this.restrictionsArea.revalidate();
            this.restrictionsScroll.revalidate();
        } else if (e.getSource() == this.removeRestrictionButton) {
            if (!this.eventsEnabled) {
                return;
            }
            // Removes the first restriction whose text equals the selection; with entries (A, x)
            // and (A, y), choosing A removes (A, x), and combo index 0 goes with it.
            int selectedIndex = -1;
            for (int i = 0; i < this.record.constraints.size(); i++) {
                if (((String[]) this.record.constraints.get(i))[0].equals((String) this.restrictionsCombo.getSelectedItem())) {
                    selectedIndex = i;
                    break;
                }
            }
            if (selectedIndex > -1) {
                this.record.constraints.remove(selectedIndex);
                this.restrictionsArea.selectAll();
                this.restrictionsArea.replaceSelection("");
                String _restrictions = "";
                for (int i = 0; i < this.record.constraints.size(); i++) {
                    _restrictions += ((String[]) this.record.constraints.get(i))[0] + "\t" + ((String[]) this.record.constraints.get(i))[1] + System.lineSeparator();
                }
                this.restrictionsCombo.removeItemAt(selectedIndex);
                this.restrictionsArea.append(_restrictions);
                this.restrictionsArea.revalidate();
                this.restrictionsScroll.revalidate();
            }
        } else if (e.getSource() == this.contactRoleCombo) {
            if (!this.eventsEnabled) {
                return;
            }
            // Copies the chosen role into contactRoleField; the role combo itself is not stored.
            this.contactRoleField.setText((String) this.contactRoleCombo.getSelectedItem());
        } else if (e.getSource() == this.addAddressButton) {
            if (!this.eventsEnabled) {
                return;
            }
            // The six parts are in the fixed order type, street, postal code, city, district,
            // country; the display code in fillFieldsFromRecord and below reads them by these
            // indices.
            String[] _address = new String[6];
            _address[0] = this.addressTypeField.getText();
            _address[1] = this.streetField.getText();
            _address[2] = this.postalCodeField.getText();
            _address[3] = this.cityField.getText();
            _address[4] = this.districtField.getText();
            _address[5] = this.countryField.getText();
            this.record.contactAddresses.add(_address);
            this.addressesArea.selectAll();
            this.addressesArea.replaceSelection("");
            String _addresses = "";
            for (int i = 0; i < this.record.contactAddresses.size(); i++) {
                _addresses += ((String[]) this.record.contactAddresses.get(i))[0] + "  " + ((String[]) this.record.contactAddresses.get(i))[1] + "  " +
                        ((String[]) this.record.contactAddresses.get(i))[2] + "  " + ((String[]) this.record.contactAddresses.get(i))[3] + "  " +
                        ((String[]) this.record.contactAddresses.get(i))[4] + "  " + ((String[]) this.record.contactAddresses.get(i))[5] + System.lineSeparator();
            }
            this.addressesCombo.addItem(_address[1]);
            this.addressesArea.append(_addresses);
            this.addressesArea.revalidate();
            this.addressesScroll.revalidate();
        } else if (e.getSource() == this.removeAddressButton) {
            if (!this.eventsEnabled) {
                return;
            }
            // Removal matches on the street, element 1, so of two addresses with the same street
            // the first in the list is removed.
            int selectedIndex = -1;
            for (int i = 0; i < this.record.contactAddresses.size(); i++) {
                if (((String[]) this.record.contactAddresses.get(i))[1].equals((String) this.addressesCombo.getSelectedItem())) {
                    selectedIndex = i;
                    break;
                }
            }
            if (selectedIndex > -1) {
                this.record.contactAddresses.remove(selectedIndex);
                this.addressesArea.selectAll();
                this.addressesArea.replaceSelection("");
                String _addresses = "";
                for (int i = 0; i < this.record.contactAddresses.size(); i++) {
                    _addresses += ((String[]) this.record.contactAddresses.get(i))[0] + "  " + ((String[]) this.record.contactAddresses.get(i))[1] + "  " +
                            ((String[]) this.record.contactAddresses.get(i))[2] + "  " + ((String[]) this.record.contactAddresses.get(i))[3] + "  " +
                            ((String[]) this.record.contactAddresses.get(i))[4] + "  " + ((String[]) this.record.contactAddresses.get(i))[5] + System.lineSeparator();
                }
                this.addressesCombo.removeItemAt(selectedIndex);
                this.addressesArea.append(_addresses);
                this.addressesArea.revalidate();
                this.addressesScroll.revalidate();
            }
        } else if (e.getSource() == this.addLinkButton) {
            if (!this.eventsEnabled) {
                return;
            }
            // Seven parts in the order name, type, URL, explanation, format, MIME, size; the URL
            // at index 2 is what the combo shows.
            String[] _url = new String[7];
            _url[0] = this.linkNameField.getText();
            _url[1] = this.linkTypeField.getText();
            _url[2] = this.linkUrlField.getText();
            _url[3] = this.linkExplanationField.getText();
            _url[4] = this.linkFormatField.getText();
            _url[5] = this.linkMimeField.getText();
            _url[6] = this.linkSizeField.getText();
            this.record.links.add(_url);
            this.linksArea.selectAll();
            this.linksArea.replaceSelection("");
            String _urls = "";
            for (int i = 0; i < this.record.links.size(); i++) {
                _urls += ((String[]) this.record.links.get(i))[0] + "  " + ((String[]) this.record.links.get(i))[1] + "  " +
                        ((String[]) this.record.links.get(i))[2] + "  " + ((String[]) this.record.links.get(i))[3] + "  " +
                        ((String[]) this.record.links.get(i))[4] + "  " + ((String[]) this.record.links.get(i))[5] + "  " +
                        ((String[]) this.record.links.get(i))[6] + System.lineSeparator();
            }
            this.linksCombo.addItem(_url[2]);
            this.linksArea.append(_urls);
            this.linksArea.revalidate();
            this.linksScroll.revalidate();
        } else if (e.getSource() == this.removeLinkButton) {
            if (!this.eventsEnabled) {
                return;
            }
            // Matches on the URL, element 2; the first link with that URL is removed from list and
            // combo.
            int selectedIndex = -1;
            for (int i = 0; i < this.record.links.size(); i++) {
                if (((String[]) this.record.links.get(i))[2].equals((String) this.linksCombo.getSelectedItem())) {
                    selectedIndex = i;
                    break;
                }
            }
            if (selectedIndex > -1) {
                this.record.links.remove(selectedIndex);
                this.linksArea.selectAll();
                this.linksArea.replaceSelection("");
                String _urls = "";
                for (int i = 0; i < this.record.links.size(); i++) {
                    _urls += ((String[]) this.record.links.get(i))[0] + "  " + ((String[]) this.record.links.get(i))[1] + "  " +
                            ((String[]) this.record.links.get(i))[2] + "  " + ((String[]) this.record.links.get(i))[3] + "  " +
                            ((String[]) this.record.links.get(i))[4] + "  " + ((String[]) this.record.links.get(i))[5] + "  " +
                            ((String[]) this.record.links.get(i))[6] + System.lineSeparator();
                }
                this.linksCombo.removeItemAt(selectedIndex);
                this.linksArea.append(_urls);
                this.linksArea.revalidate();
                this.linksScroll.revalidate();
            }
        } else if (e.getSource() == this.newHistoryField) {
            if (!this.eventsEnabled) {
                return;
            }
            // Appends the entry, then numbers the whole list afresh in the area.
            String _history = this.newHistoryField.getText();
            this.record.history.add(_history);
            this.historyArea.selectAll();
            this.historyArea.replaceSelection("");
            String _historyString = "";
            for (int i = 0; i < this.record.history.size(); i++) {
                _historyString += (i + 1) + "\t" + this.record.history.get(i) + System.lineSeparator();
            }
            // The new entry's number equals the list size after adding, e.g. the third entry gets
            // 3.
            this.historyCombo.addItem(this.record.history.size());
            this.historyArea.append(_historyString);
            this.historyArea.revalidate();
            this.historyScroll.revalidate();
        } else if (e.getSource() == this.removeHistoryButton) {
            if (!this.eventsEnabled) {
                return;
            }
            // Combo items are 1-based Integers, so the selected number minus one is the list
            // index; the loop only confirms the index lies inside the list, e.g. selecting 2 with
            // three entries gives index 1.
            int selectedIndex = -1;
            for (int i = 0; i < this.record.history.size(); i++) {
                if (i == (Integer) this.historyCombo.getSelectedItem() - 1) {
                    selectedIndex = i;
                    break;
                }
            }
            if (selectedIndex > -1) {
                // Entries after the removed one move up by one position, so their numbers change
                // in both area and combo.
                this.record.history.remove(selectedIndex);
                this.historyArea.selectAll();
                this.historyArea.replaceSelection("");
                String _historyString = "";
                for (int i = 0; i < this.record.history.size(); i++) {
                    _historyString += (i + 1) + "\t" + this.record.history.get(i) + System.lineSeparator();
                }
                // Renumber the combo entries for the remaining non-null history entries
                this.historyCombo.removeAllItems();
                // combineIndex counts only non-null entries; with ordinary text entries the
                // rebuilt combo holds 1 to n, e.g. 1 and 2 after removing one of three.
                int combineIndex = 0;
                for (int i = 0; i < this.record.history.size(); i++) {
                    if (this.record.history.get(i) != null) {
                        combineIndex++;
                        this.historyCombo.addItem(combineIndex);
                    }
                }
                // Display history in the interface element
                this.historyArea.append(_historyString);
                this.historyArea.revalidate();
                this.historyScroll.revalidate();
            }
        }
    }
    
    // ######## Listener-Engine for the focus of the abstract area ###############
    private FocusListener createAbstractFocusListener() {
        // The focus listener object receives this frame.
        return new FocusRefreshListener(this);
    }
            
    // ######## Listener-Engine to prepare data for clearing ###############
    //
    private ActionListener createClearAllListener() {
        // Clearing is handled by a NewProjectAction bound to this frame.
        return new NewProjectAction(this);
    }

    /**
     * showConfirmDialog is modal, so this blocks until the user answers.
     */
    final boolean confirmClearAll() {
        // A connected layer is named in the question; the window opened from the menu has none.
        int response = JOptionPane.showConfirmDialog(this,
                MainApp.localize("Metadaten") + (this.layer == null ? "" : " " + this.layer.getName()) + " " + MainApp.localize("wirklich loeschen") + " ?",
                MainApp.localize("Metadaten loeschen"), JOptionPane.YES_NO_OPTION);
        // Choosing No or closing the dialog returns false.
        if (response == JOptionPane.YES_OPTION) {
            return true;
        } else {
            return false;
        }
    }

    // ####### Auxiliary engine for metadata ############### 
    // ---- Codes for the language selection list ----
    private void fillLanguageCombo() {
        // Events are off while adding because adding the first item to an empty combo selects it
        // and raises an action event, which would copy BGD into languageField; the flag is set
        // back to true at the end, so a caller that needs events off must not call this while
        // relying on that.
        this.eventsEnabled = false;
        this.languageCombo.addItem("BGD");
        this.languageCombo.addItem("DEU");
        this.languageCombo.addItem("GBR");
        this.languageCombo.addItem("GRC");
        // The blank entry lets a selection empty the language field.
        this.languageCombo.addItem("");
        this.eventsEnabled = true;            
    };
    
    // ---- Scientific type of resource ------------
    // List of pre-defined resource types for selection list
    private void fillResourceTypeCombo() {
        this.eventsEnabled = false;
        // Plain codes, not localized, so they are stored exactly as shown.
        this.resourceTypeCombo.addItem("attribute");
        this.resourceTypeCombo.addItem("attributeType");
        this.resourceTypeCombo.addItem("borelogmap");
        this.resourceTypeCombo.addItem("collectionHardware");
        this.resourceTypeCombo.addItem("collectionSession");
        this.resourceTypeCombo.addItem("cross-section");
        this.resourceTypeCombo.addItem("dataset");
        this.resourceTypeCombo.addItem("dimensionGroup");
        this.resourceTypeCombo.addItem("dtm");
        this.resourceTypeCombo.addItem("fielddata");
        this.resourceTypeCombo.addItem("feature");
        this.resourceTypeCombo.addItem("featureType");
        this.resourceTypeCombo.addItem("fieldSession");
        this.resourceTypeCombo.addItem("geofactor");
        this.resourceTypeCombo.addItem("grid");
        this.resourceTypeCombo.addItem("lineshape");
        this.resourceTypeCombo.addItem("pointshape");
        this.resourceTypeCombo.addItem("polygonshape");
        this.resourceTypeCombo.addItem("ssvlayer");
        this.resourceTypeCombo.addItem("ssvproject");
        this.resourceTypeCombo.addItem("tin");
        this.resourceTypeCombo.addItem("voxelmodel");
        // The blank entry lets a selection empty the resource type field.
        this.resourceTypeCombo.addItem("");
        this.eventsEnabled = true;            
    };
    
    // ==== Categories ====================
    // List of pre-defined ISO categories for selection list

    private void fillCategoryCombo() {
        this.eventsEnabled = false;
        // Category names pass through localize, so the text appended to record.keywords is the
        // localized name shown in the combo.
        this.categoryCombo.addItem(MainApp.localize("Binnengewaesser"));
        this.categoryCombo.addItem(MainApp.localize("Biota"));
        this.categoryCombo.addItem(MainApp.localize("Gelaendehoehe"));
        this.categoryCombo.addItem(MainApp.localize("Geowissenschaftliche Information"));
        this.categoryCombo.addItem(MainApp.localize("Gesellschaft"));
        this.categoryCombo.addItem(MainApp.localize("Gesundheit"));
        this.categoryCombo.addItem(MainApp.localize("Grenzen"));
        this.categoryCombo.addItem(MainApp.localize("Klima Meteorologie Atmosphere"));
        this.categoryCombo.addItem(MainApp.localize("Kommunikationswerkzeuge"));
        this.categoryCombo.addItem(MainApp.localize("Landwirtschaft"));
        this.categoryCombo.addItem(MainApp.localize("Militaerische Aufklaerung"));
        this.categoryCombo.addItem(MainApp.localize("Ort"));
        this.categoryCombo.addItem(MainApp.localize("Ozeane"));
        this.categoryCombo.addItem(MainApp.localize("Planungskataster"));
        this.categoryCombo.addItem(MainApp.localize("Rastergrundkarten Erde Oberflaeche"));
        this.categoryCombo.addItem(MainApp.localize("Struktur"));
        this.categoryCombo.addItem(MainApp.localize("Transport"));
        this.categoryCombo.addItem(MainApp.localize("Umgebung"));
        this.categoryCombo.addItem(MainApp.localize("Wirtschaft"));
        // The blank entry is also a selectable category.
        this.categoryCombo.addItem("");
        this.eventsEnabled = true;
    };
    
    // ==== Contact roles ====================
    // List of pre-defined contact roles for contact specification
    private void fillContactRoleCombo() {
        this.eventsEnabled = false;
        // Plain role codes, not localized, copied into contactRoleField as shown; the blank entry
        // lets a selection empty that field.
        this.contactRoleCombo.addItem("custodian");
        this.contactRoleCombo.addItem("distributor");
        this.contactRoleCombo.addItem("owner");
        this.contactRoleCombo.addItem("");
        this.eventsEnabled = true;            
    };
}
