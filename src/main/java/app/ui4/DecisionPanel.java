/*
 * Builds the final step of a weighted decision dialog: a checklist, load and save buttons, a
 * difference-map option, a polygon restriction and the OK button. It reads the decision model and
 * its geofactors from the host dialog. computeResult merges the weighted geofactors into a new
 * result grid through ValueMerger, and updateResult styles that grid and sends its image to the
 * detail and preview panels. The constructor and refreshMatches scan the main window's layers to
 * fill the polygon list and the list of result grids whose extent equals that of the first
 * geofactor. The checklist setters keep flags and boxes in step and enable OK only when all four
 * boxes are checked and a loaded result is not locked.
 */
package app.ui4;

import app.GeoFactorLayout;
import app.MainApp;
import app.render.ImageLoader;
import app.ui2.FileDialogs;
import app.ui2.PolygonSet;
import app.weights.DecisionDocument;
import app.weights.DecisionInfoParser;
import app.weights.ValueMerger;
import contour.ElevationGrid;
import contour.GridOperations;
import contour.SurfaceImage;
import profile.GridView;
import profile.Layer;
import profile.ShapefileLayer;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * Erzeugt Kontrollelemente zum Einstellen und Sichern der
 * ausgewaehlten Gewichtsfaktoren.
 */
public class DecisionPanel extends JPanel {

	String cancelText = "Canceld";
	/**
	 * Der als owner definierte Dialog
	 */
	AppDialog host = null;
	/**
	 * Last grid built by updateResult through computeResult. reset, clearResult and loadFromResult
	 * set it back to null, and computeDifference subtracts the chosen comparison grid from it.
	 */
	protected GridView result = null;
	/**
	 * Difference map between result and the chosen comparison grid. It stays null until
	 * computeDifference finds an entry whose name equals the combo selection, and refreshMatches
	 * sets it back to null.
	 */
	protected GridView differenceResult = null;
	
	private JButton newButton; // Bedienelemente
	private JButton okButton;
	private JButton saveButton;
	private JButton loadButton;
	private JButton saveTextButton;
	JCheckBox geoFactorsCheck;
	JCheckBox weightsCheck;
	JCheckBox goalCheck;
	JCheckBox evaluatedCheck;
	JCheckBox syncMapCheck;
	protected boolean ready = true;
	/**
	 * Set to false while refreshMatches empties and refills both combo boxes, and set back to true
	 * at its end.
	 */
	boolean comboReady = true;
	/**
	 * Panel mit den Optionen, um die ausgewaehlten Geofaktoren zu gewichten
	 * und das Ergebnis zu berechnen.
	 */
	public DecisionPanel(AppDialog host) {
		this.host = host;
		// loadedResult is taken before any control is built, because null (a new decision) versus
		// non-null (a decision opened from an existing result) decides below which buttons are
		// visible and whether the checklist starts checked.
		loadedResult = this.host.dataSource;
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS)); // Gesamtstruktur des Panels
		
		JPanel innerPanel = new JPanel(); // Erzeugt ein inneres Panel

		// Used only as the border of the white checklist panel.
		AbstractBorder raisedBorder = MainApp.createBorder(this.getBackground());
		
		GridBagLayout innerGrid = new GridBagLayout();
		GridBagConstraints innerConst = new GridBagConstraints();
		innerPanel.setLayout(innerGrid);

		// The same constraints object is reused for every component. gridwidth 1 keeps the next
		// component on the same row and REMAINDER ends the row, so the two back buttons, the
		// documentation label with its button, and the load and save buttons each share a row.
		innerConst.anchor = GridBagConstraints.WEST;
		innerConst.gridwidth = 1;
		innerConst.insets = MainApp.borderInsets;
		
		newButton = new JButton(MainApp.localize("Neuer Entscheidungsprozess"));
		newButton.setToolTipText(MainApp.localize("Erstellt einen neuen Entscheidungsprozess."));
		newButton.setHorizontalTextPosition(SwingConstants.CENTER);
		newButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		newButton.addActionListener(newActionListener());
		// New is shown only for a new decision, and the two back buttons only for a loaded one.
		if (loadedResult == null)
			newButton.setVisible(true);
		else
			newButton.setVisible(false);
		newButton.setEnabled(true);
		innerConst.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel.add(newButton, innerConst);

		backLastButton = new JButton(MainApp.localize("Zurueck - letzter"));
		backLastButton.setToolTipText(MainApp.localize("Zurueck auf letzten Stand"));
		backLastButton.setHorizontalTextPosition(SwingConstants.CENTER);
		backLastButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		// Both back buttons get their own instance of the same listener type from backListener.
		backLastButton.addActionListener(backListener());
		if (loadedResult == null)
			backLastButton.setVisible(false);
		else
			backLastButton.setVisible(true);
		backLastButton.setEnabled(true);
		innerConst.gridwidth = 1;
		innerPanel.add(backLastButton, innerConst);
		
		backInitialButton = new JButton(MainApp.localize("Zurueck - initial"));
		backInitialButton.setToolTipText(MainApp.localize("Zurueck auf geladenen Stand"));
		backInitialButton.setHorizontalTextPosition(SwingConstants.CENTER);
		backInitialButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		backInitialButton.addActionListener(backListener());
		if (loadedResult == null)
			backInitialButton.setVisible(false);
		else
			backInitialButton.setVisible(true);
		backInitialButton.setEnabled(true);
		innerConst.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel.add(backInitialButton, innerConst);		
		
		JLabel inDocument = new JLabel(MainApp.localize("Entscheidung dokumentieren"));
		inDocument.setForeground(Color.black);
		innerConst.gridwidth = 1;
		innerPanel.add(inDocument, innerConst);
		
		try {
			// If loading the icon ends in a NullPointerException, a text button with a localized
			// label is used instead; the same fallback is used for the load and save buttons
			// below.
			ImageIcon icon = new ImageIcon(ImageLoader.loadImage(MainApp.classPath, "images/SAVETEXT.gif", this));
			saveTextButton = new JButton(icon);
		} catch (NullPointerException exc) {
			saveTextButton = new JButton(MainApp.localize("Text sichern"));
		}
		saveTextButton.setToolTipText(MainApp.localize("Sichert die SMCA Einstellungen in einen einfachen Text zum dokumentieren."));
		saveTextButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveTextButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveTextButton.addActionListener(saveTextListener());
		saveTextButton.setVisible(true);
		saveTextButton.setEnabled(true);
		innerConst.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel.add(saveTextButton, innerConst);
	
		JLabel inDecision = new JLabel(MainApp.localize("Entscheidung"));
		inDecision.setForeground(Color.black);
		innerConst.gridwidth = 1;
		innerPanel.add(inDecision, innerConst);
		
		try {
			ImageIcon icon = new ImageIcon(ImageLoader.loadImage(MainApp.classPath, "images/OPEN.GIF", this));
			loadButton = new JButton(icon);
		} catch (NullPointerException exc) {
			loadButton = new JButton(MainApp.localize("SMCA-Datei laden"));
		}
		loadButton.setToolTipText(MainApp.localize("Laedt einen Entscheidungs-Prozess aus einer dafuer vorgesehenen XML-Datei"));
		loadButton.setHorizontalTextPosition(SwingConstants.CENTER);
		loadButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		loadButton.addActionListener(loadListener());
		// Loading another decision file is offered only when the panel was not opened from an
		// existing result.
		if (loadedResult == null)
			loadButton.setVisible(true);
		else
			loadButton.setVisible(false);
		loadButton.setEnabled(true);
		innerConst.gridwidth = 1;
		innerPanel.add(loadButton, innerConst);

		try {
			ImageIcon icon = new ImageIcon(ImageLoader.loadImage(MainApp.classPath, "images/SAVE.GIF", this));
			saveButton = new JButton(icon);
		} catch (NullPointerException exc) {
			saveButton = new JButton(MainApp.localize("SMCA-Datei sichern"));
		}
		saveButton.setToolTipText(MainApp.localize("Sichert die ausgewaehlten Geofaktoren mit den zugewiesenen Gewichten aus der Entscheidung in eine XML-Datei."));
		saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveButton.addActionListener(saveListener());
		saveButton.setVisible(true);
		saveButton.setEnabled(true);
		if (loadedResult != null)
			saveButton.setEnabled(true);
		innerConst.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel.add(saveButton, innerConst);

		JLabel spaceLabel0 = new JLabel("_________________________________________");
		spaceLabel0.setForeground(Color.BLACK);
		innerConst.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel.add(spaceLabel0, innerConst);
		
		syncMapCheck = new JCheckBox(MainApp.localize("Synchonisierte Kartenaktualisierung"));
		// Starts selected; its listener comes from syncMapListener.
		syncMapCheck.setSelected(true);
		syncMapCheck.addActionListener(syncMapListener());
		innerConst.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel.add(syncMapCheck, innerConst);

		JLabel spaceLabel1 = new JLabel("_________________________________________");
		spaceLabel1.setForeground(Color.BLACK);
		innerConst.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel.add(spaceLabel1, innerConst);

		JPanel innerPanel2 = new JPanel(); // Erzeugt ein inneres Panel

		innerPanel2.setBorder(raisedBorder);
		innerPanel2.setBackground(Color.white);

		GridBagLayout innerGrid2 = new GridBagLayout();
		GridBagConstraints innerConst2 = new GridBagConstraints();
		innerPanel2.setLayout(innerGrid2);

		innerConst2.anchor = GridBagConstraints.WEST;
		innerConst2.gridwidth = 1;
		innerConst2.insets = MainApp.borderInsets;

		JLabel choicesLabel = new JLabel(MainApp.localize("Entscheidungsvorgang") + ": " + MainApp.localize("Checkliste"));
		choicesLabel.setForeground(Color.BLACK);
		innerConst2.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel2.add(choicesLabel, innerConst2);

		goalCheck = new JCheckBox(MainApp.localize("1. Ziel und Info wurden formuliert"));
		UIManager.put("goalDefinitionSet.disabledText", Color.BLACK);
		UIManager.put("goalDefinitionSet.disabledForeground", Color.BLACK);
		UIManager.put("goalDefinitionSet.border", Color.BLACK);
		goalCheck.setForeground(Color.black);
		goalCheck.setEnabled(true);
		goalCheck.addActionListener(checkListener());
		goalCheck.setSelected(false);
		// A loaded result starts with this box checked and goalFlag true, but documentedFlag stays
		// false. A later setGoalDone or setInfoDone then unchecks the box until both flags are
		// true again, unless loadFromResult has run.
		if (loadedResult != null) {
			goalCheck.setSelected(true);
			goalFlag = true;
		}
		goalCheck.setBackground(Color.white);
		innerConst2.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel2.add(goalCheck, innerConst2);

		geoFactorsCheck = new JCheckBox(MainApp.localize("2. Geofaktoren sind ausgewaehlt"));
		UIManager.put("geoFactorsLoaded.disabledText", Color.BLACK);
		UIManager.put("geoFactorsLoaded.disabledForeground", Color.BLACK);
		UIManager.put("geoFactorsLoaded.border", Color.BLACK);
		geoFactorsCheck.setForeground(Color.black);
		geoFactorsCheck.setEnabled(true);
		geoFactorsCheck.addActionListener(checkListener());
		geoFactorsCheck.setSelected(false);
		// As with the goal box, a loaded result starts with the box checked and its flag set.
		if (loadedResult != null) {
			geoFactorsCheck.setSelected(true);
			geoFactorsFlag = true;
		}
		geoFactorsCheck.setBackground(Color.white);
		innerConst2.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel2.add(geoFactorsCheck, innerConst2);

		evaluatedCheck = new JCheckBox(MainApp.localize("3. Geofaktoren sind evaluiert"));
		UIManager.put("geoFactorDefinedSet.disabledText", Color.BLACK);
		UIManager.put("geoFactorDefinedSet.disabledForeground", Color.BLACK);
		UIManager.put("geoFactorDefinedSet.border", Color.BLACK);
		evaluatedCheck.setForeground(Color.black);
		evaluatedCheck.setEnabled(true);
		evaluatedCheck.addActionListener(checkListener());
		evaluatedCheck.setSelected(false);
		if (loadedResult != null) {
			evaluatedCheck.setSelected(true);
			evaluatedFlag = true;
		}
		evaluatedCheck.setBackground(Color.white);
		innerConst2.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel2.add(evaluatedCheck, innerConst2);

		weightsCheck = new JCheckBox(MainApp.localize("4. Gewichtung wurde durchgefuehrt"));
		UIManager.put("weightsSet.disabledText", Color.BLACK);
		UIManager.put("weightsSet.disabledForeground", Color.BLACK);
		UIManager.put("weightsSet.border", Color.BLACK);
		weightsCheck.setForeground(Color.black);
		weightsCheck.setEnabled(true);
		weightsCheck.addActionListener(checkListener());
		weightsCheck.setSelected(false);
		if (loadedResult != null) {
			weightsCheck.setSelected(true);
			weightsFlag = true;
		}
		weightsCheck.setBackground(Color.white);
		innerConst2.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel2.add(weightsCheck, innerConst2);

		innerConst.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel.add(innerPanel2, innerConst);

		JLabel spaceLabel1b = new JLabel("_________________________________________");
		spaceLabel1b.setForeground(Color.BLACK);
		innerConst.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel.add(spaceLabel1b, innerConst);
		
		differenceMapCheck = new JCheckBox(MainApp.localize("Sende Differenzkarte in die Vorschau"));
		// Stays disabled unless the layer scan below finds at least one comparable result grid.
		differenceMapCheck.setEnabled(false);
		differenceMapCheck.setSelected(false);
		differenceMapCheck.addActionListener(differenceListener());
		innerConst.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel.add(differenceMapCheck , innerConst);

		// Holds the names of shapefile layers that have a selected geometry, in layer order; the
		// same order is used for the polygon combo.
		polygonNames = new Vector();

		// The reference extent stays all zero when there are no geofactors, but the result-grid
		// test below also requires geofactors, so no grid is compared against it then.
		double cellSize = 0;
		double originX = 0;
		double originY = 0;
		double maxX = 0;
		double maxY = 0;
		
		if (host.model.getGeofactors() != null)
			if (host.model.getGeofactors().length > 0) {
				// matchingResults is created only when at least one geofactor exists. Otherwise it
				// stays null and the combo is disabled below.
				matchingResults = new Vector<GridView>();
				ElevationGrid grid = host.model.getGeofactors()[0].getGrid();
				originX = grid.getOriginX();
				originY = grid.getOriginY();
				maxX = grid.getMaxXValue();
				maxY = grid.getMaxYValue();
				cellSize = grid.getCellSize();
			}

		// A NullPointerException anywhere in this scan ends it without notice, and the lists keep
		// whatever was added before that point.
		try {
			Vector map = MainApp.mainWindow.getLayers();
			int size = map.size();

			for (int i = 0; i < size; i++) {
				Layer l = (Layer) map.get(i);
				if (l instanceof ShapefileLayer) {
					if (((ShapefileLayer)l).getSelectedGeometry() != null)
					if (((ShapefileLayer) l).getSelectedGeometry() != null)
						polygonNames.add(((ShapefileLayer) l).getName());
				}
				// Only grids flagged as results are taken, other than the loaded result itself
				// (compared by name). Each of origin, maximum and cell size must lie within 1e-6
				// of the first geofactor's. Example: with reference origin (1000, 2000), max
				// (1500, 2600) and cell 10, a result with origin 1000.0000001 matches, while one
				// with cell 20 does not.
				if ((host.model.getGeofactors() != null)&&(l instanceof GridView)&&(((GridView)l).isResult()))
					if ((loadedResult == null)||(!((GridView)l).getName().equals(loadedResult.getName())))
					{						
						ElevationGrid grid = ((GridView)l).getGrid();
						double ox = grid.getOriginX();
						double oy = grid.getOriginY();
						double mx = grid.getMaxXValue();
						double my = grid.getMaxYValue();
						double cs = grid.getCellSize();
						
						if ((Math.abs(ox-originX) < 1e-6)&&
								   (Math.abs(oy-originY) < 1e-6)&&
								   (Math.abs(mx-maxX) < 1e-6)&&
								   (Math.abs(my-maxY) < 1e-6)&&
								   (Math.abs(cs-cellSize) < 1e-6)) {
							matchingResults.add(((GridView)l));
						}
					}
			}
		} catch (NullPointerException ex) {
		}

		// With matches the combo is filled and enabled; with an empty list it is only made
		// non-editable; with a null list it is disabled.
		matchingResultCombo = new JComboBox<String>();
		if (matchingResults != null) {
			if (!matchingResults.isEmpty()) {
				differenceMapCheck.setEnabled(true);
				int size = matchingResults.size();
				for (int i = 0; i < size; i++)
				    matchingResultCombo.addItem(((GridView)matchingResults.get(i)).getName());
				matchingResultCombo.setEnabled(true);
			}
			else {
				matchingResultCombo.setEditable(false);
			}
		} else {
			matchingResultCombo.setEnabled(false);
		}
		matchingResultCombo.setMinimumSize(MainApp.mediumButtonSize);
		matchingResultCombo.addActionListener(differenceListener());
		innerConst.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel.add(matchingResultCombo, innerConst);
		
		JLabel spaceLabel1c = new JLabel("_________________________________________");
		spaceLabel1c.setForeground(Color.BLACK);
		innerConst.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel.add(spaceLabel1c, innerConst);
		
		polygonCheck = new JCheckBox(MainApp.localize("Auf Polygon beschraenken"));
		polygonCheck.addActionListener(polygonListener());
		polygonCheck.setSelected(false);
		// Restricting to a polygon is possible only when some shapefile layer has a selected
		// geometry.
		if (polygonNames.isEmpty())
			polygonCheck.setEnabled(false);
		else
			polygonCheck.setEnabled(true);
		innerConst.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel.add(polygonCheck, innerConst);
		
		polygonCombo = new JComboBox<String>();

		
		if (!polygonNames.isEmpty()) {
			int size = polygonNames.size();
			for (int i = 0; i < size; i++)
				polygonCombo.addItem((String) (polygonNames.get(i)));
		}
		// Enabled first, then disabled again when there are no polygon names, so it mirrors the
		// check box.
		polygonCombo.setEnabled(true);
		if (polygonNames.isEmpty()) polygonCombo.setEnabled(false);
		polygonCombo.setMinimumSize(MainApp.mediumButtonSize);
		innerConst.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel.add(polygonCombo, innerConst);

		JLabel spaceLabel3 = new JLabel("_________________________________________");
		spaceLabel3.setForeground(Color.BLACK);
		innerConst.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel.add(spaceLabel3, innerConst);

		geoToProjectButton = new JButton(MainApp.localize("Geofaktoren -> Projekt"));
		geoToProjectButton.setToolTipText(MainApp.localize("Uebernimmt die eingestellten Geofaktoren-Settings in das Projekt."));
		geoToProjectButton.setHorizontalTextPosition(SwingConstants.CENTER);
		geoToProjectButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		geoToProjectButton.addActionListener(geoToProjectListener());
		geoToProjectButton.setVisible(true);
		geoToProjectButton.setEnabled(true);
		innerConst.gridwidth = 1;
		innerPanel.add(geoToProjectButton, innerConst);
		
		projectToGeoButton = new JButton(MainApp.localize("Projekt -> Geofaktoren"));
		projectToGeoButton.setToolTipText(MainApp.localize("Uebernimmt die eingestellten Geofaktoren-Settings aus dem Projekt."));
		projectToGeoButton.setHorizontalTextPosition(SwingConstants.CENTER);
		projectToGeoButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		projectToGeoButton.addActionListener(projectToGeoListener());
		projectToGeoButton.setVisible(true);
		projectToGeoButton.setEnabled(true);
		innerConst.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel.add(projectToGeoButton, innerConst);

		okButton = new JButton(MainApp.localize("OK (uebernehmen)"));
		okButton.setToolTipText(MainApp.localize("Uebernimmt die gesetzten Gewichte und berechnet die Entscheidung und schliesst das Fenster."));
		okButton.setHorizontalTextPosition(SwingConstants.CENTER);
		okButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		okButton.addActionListener(okListener());
		okButton.setVisible(true);
		// OK starts disabled. It is enabled at once only for a loaded result whose GeoFactorLayout
		// does not have locked set; otherwise the checklist setters enable it later.
		okButton.setEnabled(false);
		if (loadedResult != null)
			if (!((GeoFactorLayout)loadedResult.getSettings()).locked)
				okButton.setEnabled(true);
		innerConst.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel.add(okButton, innerConst);

		// Scroll bars appear only when the panel is larger than the space the dialog gives it.
		JScrollPane scroller = new JScrollPane(innerPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
												JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		add(scroller);
	}

	/**
	 * Each factory returns a new listener bound to this panel; the listener classes hold the
	 * behaviour.
	 */
	private ActionListener newActionListener() {
	   return new ResetConfirmListener(this);
	}

	private ActionListener syncMapListener() {
	   return new EnableToggleListener(this);
	}

	private ActionListener okListener() {
	   return new ApplyListener(this);
	}
	
	/**
	 * Sucht im Filesystem nach einem Speicherort um die Informationen abzuspeichern
	 * @return true, wenn ein Dateiname gewaehlt wurde
	 */
	final boolean chooseSaveInfo() {
		// savePath is cleared first, so a cancelled dialog leaves it null and saveToXml then
		// writes nothing.
		savePath = null;
		Vector<String> descriptions = new Vector<String>();
		Vector<String> extensions = new Vector<String>();
		
		String fileName = null;
		
		// A dialog is shown only for the AHP or SWP method. For any other method fileName stays
		// null and the method returns false without asking.
		if (host.model.method == DecisionDocument.METHOD_AHP) {
		    descriptions.add(new String(MainApp.localize("AHP-Infodatei *.ahpinfo")));
		    extensions.add(new String("AHPINFO"));
		    fileName = FileDialogs.saveFile(MainApp.localize("AHP-Information speichern"), descriptions, extensions, this);
		}
		
		if (host.model.method == DecisionDocument.METHOD_SWP) {
		    descriptions.add(new String(MainApp.localize("SWP-Infodatei *.swpinfo")));
		    extensions.add(new String("SWPINFO"));
		    fileName = FileDialogs.saveFile(MainApp.localize("SWP-Information speichern"), descriptions, extensions, this);
		}
		    
		if (fileName != null) {
			savePath = fileName;
			return true;
		}
		else
		    return false;
	}
	
	/**
	 * Sucht im Filesystem nach einer Datei, aus der die Informationen geladen werden
	 * @return true, wenn ein Dateiname gewaehlt wurde
	 */
	final boolean chooseLoadInfo() {
		// Unlike saving, loading offers both file types in one dialog whatever the current method
		// is. Cancelling leaves loadPath null.
		loadPath = null;
		Vector<String> descriptions = new Vector<String>();
		Vector<String> extensions = new Vector<String>();
		    descriptions.add(new String(MainApp.localize("AHP-Infodatei *.ahpinfo")));
		    extensions.add(new String("AHPINFO"));
		    descriptions.add(new String(MainApp.localize("SWP-Infodatei *.swpinfo")));
		    extensions.add(new String("SWPINFO"));
		String fileName = null;
		fileName = FileDialogs.openFile(MainApp.localize("Entscheidungs-Information laden"), descriptions, extensions, this);

		if (fileName != null) {
			loadPath = fileName;
			return true;
		}
		else
		    return false;
	}

	/**
	 * Set by chooseLoadInfo, and set to an empty string by reset and clearResult.
	 */
	String loadPath;

	private ActionListener loadListener() {
		return new GeofactorLoadListener(this);
	}

	private ActionListener saveListener() {
	   return new RefreshListener(this);
	}

	private ActionListener saveTextListener() {
	   return new UpdateListener(this);
	}

	/**
	 * Pfad der Datei, in die die Entscheidung gespeichert wird
	 */
	private String savePath;

	/**
	 * Schreibt die Gewichte in der XML-Struktur in die Datei
	 */
	final void saveToXml() {
		// Returns without writing when no path was chosen.
		if (savePath == null)
			return;

		// try-with-resources closes the writer on every path. The model's XML is wrapped in a root
		// element that carries a version attribute.
		try (PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(savePath)))) {

			out.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			out.println("<SubsurfaceViewerReader version=\"8.0\">");

			// The model's path and each geofactor's decision URL are set before writeXml runs.
			// They stay set even if writing later fails.
			host.model.setFilePath(savePath);
			
			GridView[] gfs = host.model.getGeofactors();
			if (gfs != null)
			for (int i = 0; i < gfs.length; i++)
				gfs[i].setDecisionUrl(savePath);

			host.model.writeXml(out);

			out.println("</SubsurfaceViewerReader>");

			out.flush();
			out.close();
			// PrintWriter does not throw on write errors; checkError reports them. Turning an
			// error into an IOException sends it to the catch, which shows the warning in
			// pathField instead of the path.
			if (out.checkError())
				throw new IOException("Error writing " + savePath);

			this.pathField.setText(savePath);

		} catch (IOException ex) {
			ex.printStackTrace();
			this.pathField.setText(MainApp.localize("WARNUNG: Entscheidung wurde nicht gespeichert!"));
		}
	}

	/**
	 * Schreibt die Entscheidung als Textdokument aus
	 */

	final void saveToText() {
		
		// Always asks for a .txt target, whatever the decision method is. Cancelling returns
		// before any file is created.
		Vector<String> descriptions = new Vector<String>();
		Vector<String> extensions = new Vector<String>();
		String fileName = null;
		descriptions.add(new String(MainApp.localize("Entscheidung zu Text *.txt")));
		extensions.add(new String("txt"));
		fileName = FileDialogs.saveFile(MainApp.localize("Entscheidungs-Information speichern"), descriptions, extensions, this);
		
		if (fileName == null)
			return;

		// Only the FileWriter constructor can throw the IOException caught here, because
		// PrintWriter does not throw on write errors, so a failed write shows no warning.
		try {
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));

			host.model.writeDocumentation(out);

			out.flush();
			out.close();
		} catch (IOException ioex) {
			ioex.printStackTrace();
			this.pathField.setText(MainApp.localize("WARNUNG: Entscheidung wurde nicht gespeichert!"));
		}
	}
	
	JCheckBox polygonCheck;
	private JComboBox polygonCombo;
	/**
	 * Kept in the same order as the items of polygonCombo; refreshMatches rebuilds both together.
	 */
	private Vector polygonNames = null;
	JButton backLastButton;
	JButton backInitialButton;
	private JButton geoToProjectButton;
	private JButton projectToGeoButton;
	/**
	 * Shows the path of the last successful save, the model's path after loadFromResult, or a
	 * warning text after a failed write.
	 */
	JTextField pathField = new JTextField(10); // Kontrollfeld
	
	private ActionListener backListener() {
	   return new NewSettingsListener(this);
	}

	private ActionListener polygonListener() {
	   return new PreviewListener(this);
	}

	private ActionListener geoToProjectListener() {
	   return new ApplyGeofactorListener(this);
	}
	
	/**
	 * A loaded result whose layout has locked set counts as locked, and the OK button then
	 * stays disabled.
	 */
	private boolean isResultLocked() {
		if (loadedResult==null) return false;
		if (((GeoFactorLayout)loadedResult.getSettings()).locked)	return true;
		return false;
	}
	
	private ActionListener projectToGeoListener() {
	   return new CopyFromProjectListener(this);
	}
	
	private ActionListener checkListener() {
	   return new CheckBoxSyncListener(this);
	}
	
	private ActionListener differenceListener() {
		return new EvaluationToggleListener(this);
	}
	
	JCheckBox differenceMapCheck;
	private JComboBox matchingResultCombo;
	/**
	 * Result grids with the same extent as the first geofactor, excluding the loaded result. It is
	 * null when there are no geofactors, and its order matches the items of matchingResultCombo.
	 */
	private Vector matchingResults = null;
	/**
	 * Set once from host.dataSource in the constructor; non-null means the panel edits a decision
	 * opened from an existing result.
	 */
	GridView loadedResult = null;
	DecisionInfoParser selectedSetting = null;
	
	/**
	 * Berechnet aus den gewichteten Geofaktoren ein neues Ergebnis-Raster
	 * und vergibt einen Titel dafuer.
	 */
	protected GridView computeResult() {

		// No model or no geofactor array yields null, and callers treat null as nothing to show.
		if (host.model == null) return null;

		if (host.model.getGeofactors() == null) return null;
		
		// Both arrays have one entry per geofactor, with index i holding factor i's range, and are
		// passed together to the merge.
		double[] minValues = new double[host.model.getGeofactors().length];
		double[] maxValues = new double[host.model.getGeofactors().length];
		
		GridView[] geofactors = host.model.getGeofactors();
		
		// Panel i of the top panel is taken as the editor for geofactor i, so both lists must have
		// the same order and length. Any exception from apply, or its refusal of a score field,
		// aborts the whole computation with null.
		for (int i=0;i<geofactors.length;i++)
		{
			try {
			if (!((GeofactorPanel) (host.topPanel.getCriteriaPanel().tabs.get(i))).apply())
				return null;
			} catch (Exception ex) {
				return null;
			};
			
			// Sets the value range used for each factor in the merge, in this order of precedence:
			// the view's own min and max when shading is on, 0 to 1 for labels, the configured
			// objectiveFunction when present, and otherwise the grid's Z range.
			double min = geofactors[i].getGrid().getMinZ();
			double max = geofactors[i].getGrid().getMaxZ();
			// Example: with scoredMode off and decisionMode on, the range is 0 to 1 even when an
			// objectiveFunction is set.
			if (geofactors[i].getSettings().scoredMode) {
				min = geofactors[i].getMinValue();
				max = geofactors[i].getMaxValue();
			}
			else {
			if (geofactors[i].getSettings().decisionMode) {
				min = 0;
				max = 1;
			}
			else {
			if (geofactors[i].getSettings().objectiveFunction != null) {
				min = geofactors[i].getSettings().objectiveFunction.getLower();
				max = geofactors[i].getSettings().objectiveFunction.getUpper();
			}
			}
			}
			minValues[i] = min;
			maxValues[i] = max;
		}

		// Runs only after every factor panel's apply succeeded, since any failure above has
		// already returned null.
		host.editorPanel.saveInputs();
		
		// With "normalize" offsetting, the left panel counts as normalized only if every geofactor
		// has scoredMode, decisionMode, objectiveMode or normalizedMode set. For example, 3 factors with one of
		// them having none of these gives a count of 2, not 3, so normalized is false. Every other
		// offsetting counts as normalized.
		if (host.model.getOffsetting().compareTo("normalize")==0) {
			int check = 0;
			GridView[] test = host.model.getGeofactors();
			for (int i = 0;i<test.length;i++) {
				if (test[i].getSettings().scoredMode) {
					check ++;
				} else {
				if (test[i].getSettings().decisionMode) {
					check ++;
				} else {
				if (test[i].getSettings().objectiveMode) {
					check ++;
				} else {
				if (test[i].getSettings().normalizedMode) {
					check ++;
				}
				}
				}
				}
			}
			
			if (check == host.model.getGeofactors().length) {
				host.leftPanel.setEvaluatedDone(true);
			} else {
				host.leftPanel.setEvaluatedDone(false);
			}	
		} else {
			host.leftPanel.setEvaluatedDone(true);
		}
		
		GridView result;
		// With the polygon option selected, the merge is limited to the chosen polygon set;
		// otherwise ps is null.
		if (polygonCheck.isSelected()) {
			ShapefileLayer select = null;
			PolygonSet ps = null;
				try {
				Vector map = MainApp.mainWindow.getLayers();
				int size = map.size();

				// Takes the first shapefile layer that has a selected geometry and whose name
				// equals the combo selection.
				for (int j = 0; j < size; j++) {
					Layer l = (Layer) map.get(j);
					if (l instanceof ShapefileLayer) {
						if (((ShapefileLayer)l).getSelectedGeometry() != null)
							if (((ShapefileLayer) l).getName().equals(polygonCombo.getSelectedItem()))
							{
								select = ((ShapefileLayer) l);
								break;
							}
					}
				}
				// If no layer matched, select is null, the call throws and ps becomes null, so the
				// merge runs without a restriction. The zero-minimum check for "low" below still
				// runs in that case.
				try {
				ps = new PolygonSet(select.getSelectedGeometry());
				} catch (Exception ex) {
				ps = null;}
				
				} catch (NullPointerException ex2) {
				}
				// The model keeps the polygon set used for this merge, which may be null.
				host.model.setPolygonData(ps);
				
				String title = "";

				// The title joins keyword, initials and date parts with underscores. Initials are
				// the editor's upper-case letters, or else its first character. Example: keyword
				// "site", editor "anna B" gives "B" and "site_B_" plus the joined date parts;
				// editor "anna" gives "a"; an empty editor gives no initials.
				String uniqueInitials = "";
				String dateString = String.join("", host.model.getDate());
				for (int i = 0; i < host.model.getEditor().length(); i++) {
					char a = host.model.getEditor().charAt(i);
					if (Character.isUpperCase(a)) uniqueInitials = uniqueInitials + a;
				}
				if (uniqueInitials.equals(""))
					if (!host.model.getEditor().equals(""))
						uniqueInitials = host.model.getEditor().charAt(0) + "";
				title = host.model.getKeyword()+ "_"+ uniqueInitials + "_" + dateString;
				
				
				// With "low" offsetting, each factor whose minimum is exactly 0 shows its own
				// warning dialog and then gets 1.0 as its minimum, so two such factors give two
				// dialogs.
				if (host.model.getOffsetting().compareTo("low")==0) {
					for (int i = 0;i<minValues.length;i++) {
						if (minValues[i]==0) {
							JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.localize("ACHTUNG: diese offsetting-Methode ist eventuell nicht gebrauchbar, weil die Daten 0 als Minimum enthalten!"), MainApp.localize("Geofaktoren-Offsetting-Check"), JOptionPane.WARNING_MESSAGE);
							minValues[i] = 1.0;
						}
					}
				}
							
				// The merge receives the title, the factors, the model's weights, the polygon set,
				// the offsetting, both range arrays and the fill-gaps setting. The model is then
				// attached to the result as its decision.
				result = ValueMerger.merge(title, geofactors, host.model.getResultingWeights(), ps, host.model.getOffsetting(), minValues, maxValues, host.model.getFillGaps());
				result.setDecision(host.model);

		} else {
			// Clearing the polygon data keeps a restriction from an earlier polygon run out of the
			// model.
			host.model.setPolygonData((PolygonSet)null);
			
			String title = "";

			String uniqueInitials = "";
			String dateString = String.join("", host.model.getDate());
			for (int i = 0; i < host.model.getEditor().length(); i++) {
				char a = host.model.getEditor().charAt(i);
				if (Character.isUpperCase(a)) uniqueInitials = uniqueInitials + a;
			}
			if (uniqueInitials.equals(""))
				if (!host.model.getEditor().equals(""))
					uniqueInitials = host.model.getEditor().charAt(0) + "";
			title = host.model.getKeyword()+ "_"+ uniqueInitials + "_" + dateString;
			
			// In this branch no zero-minimum check is made for "low" offsetting, so minValues go
			// to the merge as computed above.
			result = ValueMerger.merge(title, geofactors, host.model.getResultingWeights(), null, host.model.getOffsetting(), minValues, maxValues, host.model.getFillGaps());
			result.setDecision(host.model);
		}
		// Ein vorhandenes Ergebnis mit gleichem Titel und gleichem Raster behaelt seinen Titel,
		// sonst wird der erste freie Titel "SMCA-Ergebnis(n)" gewaehlt
		String resultTitle = "";
		// Tries "SMCA-Ergebnis" first, then "(1)", "(2)" and so on. A grid layer with the same
		// name and the same grid (cell size within 1e-6, origin within 0.001, equal dimensions)
		// gives its name to the result. A free name is taken as is. A name used only by different
		// grids moves on to the next number. Example: an existing "SMCA-Ergebnis" with another
		// cell size and no "(1)" gives "SMCA-Ergebnis(1)".
		int check = 0;
		int i = 0;
		int vlayers = MainApp.mainWindow.getLayers().size();
		while (check == 0) {
			boolean hit0 = false;
			if (i==0) resultTitle = MainApp.localize("SMCA-Ergebnis");
			else resultTitle = MainApp.localize("SMCA-Ergebnis") + "(" + Integer.toString(i) + ")";
			
			Vector map = MainApp.mainWindow.getLayers();
			int size = map.size();

			for (int j = 0; j < size; j++) {
				Layer l = (Layer) map.get(j);
				if (l instanceof GridView) {
					String title0 = l.getName();
					if (title0 != null)
						if (title0.compareTo(resultTitle) == 0) {
							hit0 = true;
							double cellSize0 = ((GridView)l).getGrid().getCellSize();
							double originx0 = ((GridView)l).getGrid().getOriginX();
							double originy0 = ((GridView)l).getGrid().getOriginY();
							int xdim0 = ((GridView)l).getGrid().getXCoords().length;
							int ydim0 = ((GridView)l).getGrid().getYCoords().length;
							
							double cellSize1 = result.getGrid().getCellSize();
							double originx1 = result.getGrid().getOriginX();
							double originy1 = result.getGrid().getOriginY();
							int xdim1 = result.getGrid().getXCoords().length;
							int ydim1 = result.getGrid().getYCoords().length;
							
							if ((Math.abs(cellSize0-cellSize1)>1e-6)||
							   (Math.abs(originx0-originx1)>0.001)||
							   (Math.abs(originy0-originy1)>0.001)||
							   (Math.abs(xdim0-xdim1)>1e-6)||
							   (Math.abs(ydim0-ydim1)>1e-6)) {
								// continue moves on to the next layer with the same title, not to
								// the next number; hit0 stays true, so this title is skipped
								// unless a later layer fits.
								continue;
							}
							
							result.setName(title0);
							check = 1;
							break;
						}
				}
			}
			// Reached only when no layer uses the current title at all; since the layer list is
			// finite, some number is eventually free and the loop ends.
			if ((check == 0)&&(hit0==false)) {
				result.setName(resultTitle);
				check = 1;
				break;
			}
			i++;
		}
		
		// Called after the name is set, so the refreshed result carries its final title.
		result.refresh();
		
		return result;
	}

	/**
	 * Berechnet das Ergebnis neu, uebernimmt die Darstellung und zeigt es in der Vorschau an.
	 */
	protected void updateResult() {

		// The result is always computed again. If that fails, result stays null and nothing is
		// shown or changed.
		if (result == null) result = computeResult();
		else {
			result = null;
			result = computeResult();
		}
		
		if (result == null) {
			return;
		}
		
		// A new decision builds its image from the result's own min, mid and max colours.
		if (loadedResult == null) {
			GeoFactorLayout gfl = (GeoFactorLayout) result.getSettings();

			SurfaceImage surfaceImage = new SurfaceImage(gfl.minColor, gfl.midColor, gfl.maxColor,
					gfl.classInterval, gfl.transparency2D, gfl.shadingLevel, gfl.geoType,
					result.getGrid(), false);
			
			result.setGridResult(surfaceImage);
			result.setDecision(host.model);
		}
		else {
			// The loaded result's colours, transparency, shading, type, gradient flag, legend path
			// and colour map are copied into the new layout. classInterval is not copied, so the
			// gradient image uses the result's own interval.
			GeoFactorLayout layout = (GeoFactorLayout) result.getSettings();

			layout.minColor = loadedResult.getSettings().minColor;
			layout.midColor = loadedResult.getSettings().midColor;
			layout.maxColor = loadedResult.getSettings().maxColor;
			layout.transparency2D = loadedResult.getSettings().transparency2D;
			layout.shadingLevel = loadedResult.getSettings().shadingLevel;
			layout.geoType = loadedResult.getSettings().geoType;
			layout.useGradient = loadedResult.getSettings().useGradient;
			layout.legendPath = loadedResult.getSettings().legendPath;
			layout.colorMap = loadedResult.getSettings().colorMap;
			
			SurfaceImage surfaceImage;
			// When useGradient is set, the image uses the min, mid and max colour scheme; otherwise it
			// uses the colour map.
			if (layout.useGradient)
			surfaceImage = new SurfaceImage(layout.minColor, layout.midColor, layout.maxColor,
					layout.classInterval, layout.transparency2D, layout.shadingLevel, layout.geoType,
					result.getGrid(), false);
			else		
			surfaceImage = new SurfaceImage(layout.colorMap, layout.transparency2D,
					result.getGrid(), false);
			
			// After the image is built, the loaded result's settings are passed as display
			// settings. The loaded result's decision is stored as the initial decision and the
			// current model as the decision.
			result.setDisplaySettings(loadedResult.getSettings());				
			result.setGridResult(surfaceImage);
			result.setInitialDecision(loadedResult.getDecision());
			result.setDecision(host.model);
		}
		
		// The difference is rebuilt only while its check box is selected. Clearing it first keeps
		// an old map from being shown when no combo entry matches.
		if (this.differenceMapCheck.isSelected()) {
			differenceResult = null;
			computeDifference();
		}
		
		// The detail panel always gets the result image, whether or not the difference map is
		// shown.
		this.host.detailPanel.setImage(((GridView)result).getData().getImage(), "result", null);

		// The preview is updated only while tab index 3 of the top panel is selected. It shows the
		// difference map when one exists and its box is checked, and the result otherwise.
		if (this.host.topPanel.getSelectedIndex()==3) {
			if ((differenceResult != null)&&(differenceMapCheck.isSelected())) 
			this.host.topPanel.getPreviewPanel().setImage(((GridView)differenceResult).getData().getImage(), differenceResult.getName(), differenceResult.buildLegend());
			else
			this.host.topPanel.getPreviewPanel().setImage(((GridView)result).getData().getImage(), "result", result.buildLegend());
		}
	}
	
	/**
	 * Erzeugt die Differenzkarte zwischen dem Ergebnis und dem ausgewaehlten Vergleichsergebnis.
	 */
	protected void computeDifference() {
		// If no result exists yet, updateResult builds one. It sets result before calling back
		// into this method, so the inner call does not reach this line again.
		if (result == null) updateResult();
		GridView difference = null;
		
		// The first comparison grid whose name equals the combo selection is used. If none
		// matches, differenceResult keeps its previous value.
		String selection = (String) matchingResultCombo.getSelectedItem();
		int size = matchingResults.size();
		for (int i=0;i<size;i++) {
			if (((GridView)matchingResults.get(i)).getName().equals(selection)) {
				difference = new GridView("difference to " + selection);
				// The layout comes from result's settings through copy(). Its mid and max colours
				// are changed before the image is built, so the image uses white for the middle
				// and a dark yellow for the top of the scale.
				GeoFactorLayout setting = (this.result.getSettings()).copy();
				difference.setDisplaySettings(setting);
				// Subtraction order is result minus the chosen comparison grid.
				difference.setGrid(GridOperations.subtractGrids(this.result.getGrid(), ((GridView)matchingResults.get(i)).getGrid()));
				setting.midColor = new Color(1.0f,1.0f,1.0f);
				setting.maxColor = new Color(0.5f,0.5f,0.0f);
				difference.setGridResult(new SurfaceImage(setting.minColor, setting.midColor, setting.maxColor,
					setting.classInterval, setting.transparency2D, setting.shadingLevel, setting.geoType,
					difference.getGrid(), false));
				differenceResult = difference;
				break;
			}
		}
	}

	/**
	 * Setzt den Entscheidungsprozess und die Checkliste zurueck
	 */
	public void reset() {
		host.model = host.model;

		// Paths become empty strings, not null. The sync, difference and polygon controls are left
		// as they are.
		savePath="";
		loadPath="";
		result = null;

		// All five flags and all four check boxes are cleared, so OK stays disabled until the
		// checklist setters have checked all four boxes again.
		documentedFlag=false;
		goalFlag=false;
		evaluatedFlag=false;
		geoFactorsFlag=false;
		weightsFlag=false;
		geoFactorsCheck.setSelected(false);
		weightsCheck.setSelected(false);
		goalCheck.setSelected(false);
		evaluatedCheck.setSelected(false);

		pathField.setText("");
		okButton.setEnabled(false);
	}

	/**
	 * Verwirft das berechnete Ergebnis und die Dateipfade
	 */
	public void clearResult() {
		host.model = host.model;

		// Unlike reset, the checklist flags and boxes are kept; only the paths, the result,
		// pathField and the OK button are cleared.
		savePath="";
		loadPath="";
		result = null;

		pathField.setText("");
		okButton.setEnabled(false);
	}

		/**
	 * Uebernimmt den Stand der geladenen Entscheidung in die Checkliste
	 */
	public void loadFromResult() {
		// savePath takes the model's file path, and pathField shows the same path.
		savePath=host.model.getFilePath();
		result = null;
		
		geoFactorsCheck.setSelected(true); geoFactorsFlag=true;
		pathField.setText(host.model.getFilePath());
		weightsCheck.setSelected(true); weightsFlag=true;
		// documentedFlag is set together with goalFlag, so later calls to setGoalDone or
		// setInfoDone with true on one side keep the goal box checked.
		documentedFlag=true; goalCheck.setSelected(true); goalFlag=true;
		evaluatedCheck.setSelected(true); evaluatedFlag=true;
		
		// The polygon box is checked when the model has polygon data, but it is never unchecked
		// here.
		if (host.model.getPolygonData() != null)
			polygonCheck.setSelected(true);
		
		// Goes through setOkEnabled, so a locked loaded result still keeps OK disabled.
		setOkEnabled(true);
	}

	/**
	 * documentedFlag and goalFlag together decide the goal box; each of the other three flags
	 * mirrors its own box.
	 */
	boolean geoFactorsFlag = false, evaluatedFlag = false,
			weightsFlag = false, goalFlag = false, documentedFlag = false;

	/**
	 * Enabling still respects the lock of a loaded result, while disabling always applies.
	 */
	public void setOkEnabled(boolean flag) {
		if (flag) {
			if (!isResultLocked())
				okButton.setEnabled(true);
		} else
			okButton.setEnabled(false);
	}

	public void setGeoFactorsDone(boolean flag) {
		this.geoFactorsCheck.setSelected(flag);
		this.geoFactorsFlag = flag;
		// OK depends on the state of all four boxes, not on the flags. Example: geofactors,
		// weights and goal checked with evaluated unchecked leaves OK disabled.
		if (geoFactorsCheck.isSelected() && weightsCheck.isSelected() && goalCheck.isSelected()
				&& evaluatedCheck.isSelected()) {
			if (!isResultLocked())
			okButton.setEnabled(true);
		} else
			okButton.setEnabled(false);
	}

	public void setWeightsDone(boolean flag) {
		this.weightsCheck.setSelected(flag);
		this.weightsFlag = flag;
		if (geoFactorsCheck.isSelected() && weightsCheck.isSelected() && goalCheck.isSelected()
				&& evaluatedCheck.isSelected()) {
			if (!isResultLocked())
			okButton.setEnabled(true);
		} else
			okButton.setEnabled(false);
	}

	public void setInfoDone(boolean flag) {
		this.documentedFlag = flag;
		boolean flag0=false;
		// The goal box is checked only when both flags are true. Example: setGoalDone(true)
		// followed by setInfoDone(false) unchecks it while goalFlag stays true, and a later
		// setInfoDone(true) checks it again.
		if (this.documentedFlag && this.goalFlag)
			flag0=true;
		
		this.goalCheck.setSelected(flag0);

		if (geoFactorsCheck.isSelected() && weightsCheck.isSelected() && goalCheck.isSelected()
				&& evaluatedCheck.isSelected()) {
			if (!isResultLocked())
			okButton.setEnabled(true);
		} else
			okButton.setEnabled(false);
	}

	public void setGoalDone(boolean flag) {
		this.goalFlag = flag;
		// Mirrors setInfoDone: goalFlag changes, and the box follows the combination of both
		// flags.
		boolean flag0=false;
		if (this.documentedFlag && this.goalFlag)
			flag0=true;
		
		this.goalCheck.setSelected(flag0);
		if (geoFactorsCheck.isSelected() && weightsCheck.isSelected() && goalCheck.isSelected()
				&& evaluatedCheck.isSelected()) {
			if (!isResultLocked())
			okButton.setEnabled(true);
		} else
			okButton.setEnabled(false);
	}

	public void setEvaluatedDone(boolean flag) {
		this.evaluatedCheck.setSelected(flag);
		this.evaluatedFlag = flag;
		if (geoFactorsCheck.isSelected() && weightsCheck.isSelected() && goalCheck.isSelected()
				&& evaluatedCheck.isSelected()) {
			if (!isResultLocked())
			okButton.setEnabled(true);
		} else
			okButton.setEnabled(false);
	}

	/**
	 * Fuellt die Auswahllisten der Polygone und der vergleichbaren Ergebnisse neu.
	 */
	public void refreshMatches()
	{
		// Selecting the difference map is undone and its grid dropped, because the comparison list
		// it referred to is rebuilt.
		comboReady = false;
		this.differenceMapCheck.setSelected(false);
		differenceResult = null;
		this.polygonNames = new Vector();
		this.polygonCombo.removeAllItems();
		this.matchingResultCombo.removeAllItems();
		matchingResults = null;
		
		double cellSize = 0;
		double originX = 0;
		double originY = 0;
		double maxX = 0;
		double maxY = 0;
		
		// Rebuilds the same lists as the constructor. The reference extent is taken only when the
		// geofactor array has at least one element.
		if ((host.model.getGeofactors() != null) && (host.model.getGeofactors().length > 0)) {
				matchingResults = new Vector<GridView>();
				ElevationGrid grid = host.model.getGeofactors()[0].getGrid();
				originX = grid.getOriginX();
				originY = grid.getOriginY();
				maxX = grid.getMaxXValue();
				maxY = grid.getMaxYValue();
				cellSize = grid.getCellSize();
		}
		
		try {
			Vector map = MainApp.mainWindow.getLayers();
			int size = map.size();
			// The geofactor array is read once and reused for every layer in the loop.
			GridView[] gf0 = host.model.getGeofactors();

			for (int i = 0; i < size; i++) {
				Layer l = (Layer) map.get(i);
				if (l instanceof ShapefileLayer) {
					// Unlike the constructor, names are added to the combo during the scan, so the
					// combo and polygonNames stay in the same order.
					if (((ShapefileLayer)l).getSelectedGeometry() != null)
					if (((ShapefileLayer) l).getSelectedGeometry() != null)
					{
						this.polygonNames.add(((ShapefileLayer) l).getName());
						this.polygonCombo.addItem(((ShapefileLayer) l).getName());
					}
				}
				// matchingResults is also checked here; it stays null when there are no
				// geofactors.
				if ((gf0 != null)&&(matchingResults != null)&&(l instanceof GridView)&&(((GridView)l).isResult()))
					if ((loadedResult == null)||(!((GridView)l).getName().equals(loadedResult.getName())))
					{						
						ElevationGrid grid = ((GridView)l).getGrid();
						double ox = grid.getOriginX();
						double oy = grid.getOriginY();
						double mx = grid.getMaxXValue();
						double my = grid.getMaxYValue();
						double cs = grid.getCellSize();
						
						if ((Math.abs(ox-originX) < 1e-6)&&
								   (Math.abs(oy-originY) < 1e-6)&&
								   (Math.abs(mx-maxX) < 1e-6)&&
								   (Math.abs(my-maxY) < 1e-6)&&
								   (Math.abs(cs-cellSize) < 1e-6)) {
							matchingResults.add(((GridView)l));
						}
					}
			}
		} catch (NullPointerException ex) {
		}

		// Unlike the constructor, the difference check box is also disabled when nothing matches,
		// so it cannot stay enabled from an earlier list.
		if (matchingResults != null) {
			if (!matchingResults.isEmpty()) {
				differenceMapCheck.setEnabled(true);
				int size = matchingResults.size();
				for (int i = 0; i < size; i++)
				    matchingResultCombo.addItem(((GridView)matchingResults.get(i)).getName());
				matchingResultCombo.setEnabled(true);
			}
			else {
				matchingResultCombo.setEditable(false);
				differenceMapCheck.setEnabled(false);
			}
		} else {
			matchingResultCombo.setEnabled(false);
			differenceMapCheck.setEnabled(false);
		}

		// Both polygon controls follow the same test, so one is never usable without the other.
		if (this.polygonNames.isEmpty()){
			polygonCheck.setEnabled(false);
			polygonCombo.setEnabled(false);
		}
		else {
			polygonCheck.setEnabled(true);
			polygonCombo.setEnabled(true);
		}
		comboReady = true;
	}
}
