/*
 * Builds a two-tab settings pane whose controls write display options into static fields of
 * MainApp and then call MainApp.mainWindow.refreshAllViews() to redraw. The pane listens to its
 * own controls: actionPerformed reacts only to the crosshair and projection color buttons, and
 * stateChanged reacts to the font size slider and the five check boxes. Colors chosen earlier stay
 * in the instance fields between clicks. Every handler rebuilds MainApp.labelFont from the font
 * chooser's name and the slider value, so the font always follows the current state of both
 * controls.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.AbstractBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.MainApp;
import app.ui2.ColorIcon;
import app.ui2.FontChooser;

/**
 * Tabbed pane with the display settings: crosshair color, label font
 * and the options for profile sections.
 */
public class SettingsPane extends JTabbedPane implements ActionListener, ChangeListener {

    /**
     * Only its getFontName() is read; each handler uses it to rebuild MainApp.labelFont.
     */
    private FontChooser fontChooser;

    /**
     * The check boxes have no fields of their own in MainApp until stateChanged first runs; only
     * then are their initial states copied into the MainApp flags.
     */
    private JCheckBox labelSectionsBox;
	private JCheckBox boreLabelBox;
	private JCheckBox markSectionEndsBox;

	private JCheckBox markBoreholesBox;
	private JCheckBox alwaysShowBoreholeWindowBox;
	
    // das initiale Gitterfarbe
  	private Color gridColor = new Color(50,50,50);

    /**
     * Chosen projection color. It reaches MainApp.highlightColor when chosen and inside stateChanged.
     */
    Color projectionColor = Color.CYAN; // Linienfarbe für projizierte Bohrungen

    /**
     * Opens the crosshair color chooser; its icon shows the current gridColor.
     */
    private JButton gridColorButton;

	private JButton projectionColorButton;

	 private JTextField sizeField;

	/**
	 * Last result of the crosshair chooser, seeded with gridColor in the constructor and reset to
	 * gridColor on cancel, so it is never null when the handlers derive the background color from
	 * it.
	 */
	Color chosenGridColor; 
	
	 /**
	  * Its value is both the label font size and the text shown in sizeField.
	  */
	 private JSlider fontSizeSlider;
	
	 
     public SettingsPane() {
        super();
        
		JPanel profilePanel = new JPanel();
    			
        JPanel drillPanel = new JPanel(); 
        
        // One layout and one constraints object serve both panels; c is changed before each add
        // because GridBagLayout stores a copy of the constraints at add time, so later edits do
        // not move components that were already added.
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.insets = app.MainApp.borderInsets;
        c.anchor = GridBagConstraints.WEST;

        AbstractBorder border = app.MainApp.createBorder(this.getBackground());
		profilePanel.setBorder(border);
		profilePanel.setLayout(gridbag);
	
		drillPanel.setBorder(border);
		drillPanel.setLayout(gridbag);
                
        c.gridwidth = 1;
        JLabel labelColor = new JLabel(MainApp.localize("Farbe Fadenkreuz"));
        labelColor.setForeground(new java.awt.Color(0, 0, 0));
		c.gridwidth = 1;
        drillPanel.add(labelColor,c);
        
        this.gridColorButton = new JButton();
        this.gridColorButton.setEnabled(true);
        this.gridColorButton.setVisible(true);
        // Seeding here lets the projection color branch invert chosenGridColor even if the
        // crosshair button was never used.
        this.chosenGridColor = gridColor;
        
        this.gridColorButton.setIcon(ColorIcon.colorIcon(gridColor));
        this.gridColorButton.setToolTipText(MainApp.localize("Farbe des Fadenkreuzes festlegen"));
        this.gridColorButton.addActionListener(this);
        c.gridwidth = GridBagConstraints.REMAINDER;
        drillPanel.add(this.gridColorButton,c);
        
        //Set the Font
        c.gridwidth = GridBagConstraints.REMAINDER;
     	fontChooser = new FontChooser(MainApp.localize("Schriftart"), 
               true);
     	
     	fontChooser.setActionListener(this);
     	drillPanel.add(fontChooser,c);

	JPanel sizePanel = new JPanel();
     	GridBagLayout gridbag2 = new GridBagLayout();
        GridBagConstraints c2 = new GridBagConstraints();
        sizePanel.setLayout(gridbag2);
         
     	c2.gridwidth = 1;
        JLabel sizeFieldLabel = new JLabel(MainApp.localize("Schriftgroesse"));
        sizeFieldLabel.setForeground(new java.awt.Color(0, 0, 0));
        sizePanel.add(sizeFieldLabel,c2);

     	// This field is read-only and only mirrors the slider; stateChanged rewrites its text.
     	sizeField = new JTextField(Integer.toString(MainApp.fontSize),3);
     	sizeField.setEditable(false);
     	c2.gridwidth = GridBagConstraints.REMAINDER;
        sizePanel.add(sizeField,c2);
     	
		// JSlider rejects a start value outside 8..48, so MainApp.fontSize must lie in that range;
		// with fontSize 12 the preferred size set below is 144 by 36 pixels.
		fontSizeSlider = new JSlider(8,48,MainApp.fontSize);
		// Der Listener wird in stateChanged ausgewertet
		fontSizeSlider.addChangeListener(this);
		fontSizeSlider.setPaintTicks(true);
		fontSizeSlider.setPaintLabels(true);
		fontSizeSlider.setMinimumSize(new Dimension(80,20));
		fontSizeSlider.setPreferredSize(new Dimension(12*MainApp.fontSize,3*MainApp.fontSize));
		// With minimum 8, major ticks every 8 give labels at 8, 16, 24, 32, 40 and 48, with minor
		// ticks in steps of 2.
		fontSizeSlider.setMinorTickSpacing(2);
		fontSizeSlider.setMajorTickSpacing(8);
		fontSizeSlider.setEnabled(true);
			 	
	sizePanel.add(fontSizeSlider, c2);

	c.gridwidth=GridBagConstraints.REMAINDER;
	drillPanel.add(sizePanel, c);
 	
		
        boreLabelBox         = new JCheckBox(MainApp.localize("Bohrungen beschriften"), false);
        boreLabelBox.setRolloverEnabled(false);
        boreLabelBox.setToolTipText(MainApp.localize("Ein- oder abschalten der Bohrpunktbeschriftung"));
        // A ChangeListener on a button fires on model changes such as press and arm, not just on
        // selection, so one click can trigger several redraws; disabling rollover keeps mouse
        // hovering from adding more.
        boreLabelBox.addChangeListener(this);
     	drillPanel.add(boreLabelBox, c);

        alwaysShowBoreholeWindowBox         = new JCheckBox(MainApp.localize("Bohrprofilfenster immer anzeigen"), true);
        alwaysShowBoreholeWindowBox.setRolloverEnabled(false);
        alwaysShowBoreholeWindowBox.setToolTipText(MainApp.localize("Ein- oder abschalten der automatischen Anzeigen des Bohrprofilfensters"));
        alwaysShowBoreholeWindowBox.addChangeListener(this);
     	drillPanel.add(alwaysShowBoreholeWindowBox, c);

   	c.gridwidth = GridBagConstraints.REMAINDER;
        // The next three check boxes go on the profile tab; the two above went on the general tab.
        markSectionEndsBox = new JCheckBox(MainApp.localize("Anfang u. Ende markieren"), false);
        markSectionEndsBox.setRolloverEnabled(false);
        markSectionEndsBox.setToolTipText(MainApp.localize("Ein- oder abschalten der Anfangs- u. Endmarkierung von Profilen"));
        markSectionEndsBox.addChangeListener(this);
   	profilePanel.add(markSectionEndsBox, c);

   	c.gridwidth = GridBagConstraints.REMAINDER;
        labelSectionsBox           = new JCheckBox(MainApp.localize("Profilschnitte beschriften"), false);
        labelSectionsBox.setRolloverEnabled(false);
        labelSectionsBox.setToolTipText(MainApp.localize("Ein- oder abschalten der Profilschnittbeschriftung"));
        labelSectionsBox.addChangeListener(this);
    	profilePanel.add(labelSectionsBox, c);

   	c.gridwidth = GridBagConstraints.REMAINDER;
        markBoreholesBox         = new JCheckBox(MainApp.localize("Bohrungen markieren"), false);
        markBoreholesBox.setRolloverEnabled(false);
        markBoreholesBox.setToolTipText(MainApp.localize("Ein- oder abschalten der Bohrungsmarkierung am aktiven Profilschnitt"));
        markBoreholesBox.addChangeListener(this);
    	profilePanel.add(markBoreholesBox, c); 
     	
	JLabel labelProjectionColor = new JLabel(MainApp.localize("Farbe projizierter Bohrungen"));
        c.gridwidth = 1;
        profilePanel.add(labelProjectionColor,c);
        
        this.projectionColorButton = new JButton();
        this.projectionColorButton.setEnabled(true);
        this.projectionColorButton.setVisible(true);
        // The first stateChanged call copies this value into MainApp.highlightColor.
        projectionColor = Color.cyan; // Farbe für Projektionslinien
    
        this.projectionColorButton.setIcon(ColorIcon.colorIcon(MainApp.highlightColor));
        this.projectionColorButton.setToolTipText(MainApp.localize("Farbe projizierter Bohrungen festlegen"));
        this.projectionColorButton.addActionListener(this);
        c.gridwidth = GridBagConstraints.REMAINDER;
        profilePanel.add(this.projectionColorButton,c);

       
        // Tab order matters for index-based access: "Allgemein" is index 0 and "Profilschnitte" is
        // index 1.
        this.add(MainApp.localize("Allgemein"), drillPanel);
        this.add(MainApp.localize("Profilschnitte"), profilePanel);
 
    } /* SettingsPane()*/


 	@Override
	public void actionPerformed(ActionEvent e) {

 		//Farbe der Gitterlinien auswählen	
		if (e.getSource() == this.gridColorButton) {
			// showDialog opens with the current gridColor and returns null when the user cancels.
			this.chosenGridColor = JColorChooser.showDialog(this.gridColorButton, MainApp.localize("Farbe des Fadenkreuzes festlegen"), this.gridColor);
			if (this.chosenGridColor != null) {
				this.gridColor = this.chosenGridColor;
				this.gridColorButton.setIcon(ColorIcon.colorIcon(gridColor));
				
			} else {
				// Restoring the value here keeps the inversion below from reading a null color.
				this.chosenGridColor = this.gridColor;
			}
			// Invertierte Fadenkreuzfarbe
			MainApp.backgroundColor = new Color(255-chosenGridColor.getRed(),
								255-chosenGridColor.getGreen(),
								255-chosenGridColor.getBlue());
			
			MainApp.labelFont         = new Font(this.fontChooser.getFontName(), Font.PLAIN, 
     					this.fontSizeSlider.getValue());

			MainApp.mainWindow.refreshAllViews();				
		}

 		//Farbe der projizierten Linien auswählen
                if (e.getSource() == this.projectionColorButton) {
			// The chooser opens with projectionColor. On cancel projectionColor keeps its value.
			Color color   = JColorChooser.showDialog(this.projectionColorButton, MainApp.localize("Farbe projizierter Bohrungen festlegen"), this.projectionColor);
			// On cancel, projectionColor and MainApp.highlightColor keep their values, but the
			// background and font are still republished and the views redrawn.
			if (color != null) {
			    this.projectionColor = color;
			    MainApp.highlightColor = this.projectionColor;
			    this.projectionColorButton.setIcon(ColorIcon.colorIcon(projectionColor));
						}
			// The background is derived from the crosshair color, not from the projection color,
			// so this step only re-sets the value the crosshair branch already produced.
			MainApp.backgroundColor = new Color(255-chosenGridColor.getRed(),
						255-chosenGridColor.getGreen(),
						255-chosenGridColor.getBlue());
			
			MainApp.labelFont    = new Font(this.fontChooser.getFontName(), Font.PLAIN, 
     					this.fontSizeSlider.getValue());

			MainApp.mainWindow.refreshAllViews();	
			}
 } /* actionPerformed */

    /**
     * Fired by the slider and all check boxes. Every call republishes all flags, projectionColor and
     * the font at once. Dragging the slider fires many events, each one redrawing.
     */
    @Override
    public void stateChanged(ChangeEvent event) {
	MainApp.labelSections     			= this.labelSectionsBox.isSelected();	
	MainApp.markBoreholes 			= this.markBoreholesBox.isSelected(); 
	MainApp.markSectionEnds     			= this.markSectionEndsBox.isSelected();
	MainApp.labelBoreholes 			= this.boreLabelBox.isSelected();
	// Any check box or slider change also republishes projectionColor as the highlight color.
	MainApp.highlightColor  		= this.projectionColor;
	MainApp.alwaysShowBoreholeWindow			= this.alwaysShowBoreholeWindowBox.isSelected();

	// Keeps the read-only field in step with the slider: moving it to 20 shows "20" and builds a
	// 20-point plain font.
	sizeField.setText(Integer.toString(fontSizeSlider.getValue()));
	MainApp.labelFont    = new Font(this.fontChooser.getFontName(), Font.PLAIN, 
     					this.fontSizeSlider.getValue());

	MainApp.mainWindow.refreshAllViews();
} /* stateChanged */


}
