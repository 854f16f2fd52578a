/*
 * Builds a three-tab view over the profile types of the editor's project. The tabs are a results
 * table with a count of non-deleted types and a table export, an interactive split view with the
 * kept profiles on the left and the removed ones on the right, and a map preview. A single
 * actionPerformed handles every button by comparing the event source with each button field. Apply
 * and Cancel recompute cell assignments in the project, then refresh the profile panels, the
 * result tables, both map images and the count. When the editor has a document loaded, the
 * removed-profiles pane is left out and Apply and Cancel are disabled.
 */
package profile.ui;

import app.MainApp;
import app.profile.ProfileType;
import app.ui2.LegendPanel;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;
import app.ui3.SvgGraphics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ProfileTypeTabs extends JTabbedPane implements ActionListener {

	/**
	 * Map image tab, which Apply refreshes with the project's profile model image.
	 */
	protected ImagePanel mapPreview;
	protected ProfilePanel profilePanel;
	/**
	 * Second ProfilePanel, built with the true flag. It appears in the split view only when the
	 * editor has no document, and Cancel empties it.
	 */
	protected ProfilePanel removedPanel;
	protected ResultTabs resultTabs;
	protected JScrollPane leftScroll;
	protected JScrollPane rightScroll;
	private JButton sortAscendingButton;
	private JButton sortDescendingButton;
	private JButton sortByIndexButton;
	private JButton showAllButton;
	private JButton applyButton;
	private JButton cancelButton;
	private JButton saveImageButton;
	private JButton exportTablesButton;

	/**
	 * Read-only display of how many profile types are not flagged deleted. It is recomputed in the
	 * constructor when a document is loaded, and again after Apply and Cancel.
	 */
	protected JTextField countField = new JTextField(10);

	/**
	 * Kept as a field so that DividerReset can set its divider after construction.
	 */
	protected JSplitPane splitPane;

	/**
	 * Source of the project, the document and the editor's top and bottom panels that the handlers
	 * update.
	 */
	private ModelViewerDialog parentEditor = null;

	public ProfileTypeTabs(ModelViewerDialog parentEditor) {
		this.parentEditor = parentEditor;
		profilePanel = new ProfilePanel(parentEditor, false);
		removedPanel = new ProfilePanel(parentEditor, true);
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		// The two profile panels sit side by side.
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		leftScroll = new JScrollPane(profilePanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		rightScroll = new JScrollPane(removedPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		splitPane.setLeftComponent(leftScroll);
		// Without a document, the right pane shows removed profiles at a 3:1 split. With a
		// document, only the left pane is set and the divider is pushed almost fully to the right.
		// A proportional location set before the pane has a size resolves against zero width, so
		// the DividerReset queued below applies 0.75 again later, in both cases.
		if (parentEditor.document == null) {
			splitPane.setRightComponent(rightScroll);
			splitPane.setDividerLocation(0.75d);
		} else {
			splitPane.setDividerLocation(0.99d);
		}
		mainPanel.add(splitPane, BorderLayout.CENTER);
		JPanel southPanel = new JPanel();
		southPanel.setLayout(new BorderLayout());
		JPanel applyPanel = new JPanel();
		applyButton = new JButton(MainApp.localize("Uebernehmen"));
		applyButton.setToolTipText(MainApp.localize("Uebernimmt alle hier vorgenommenen Veraenderungen an den Profiltypen."));
		applyButton.setHorizontalTextPosition(SwingConstants.CENTER);
		applyButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		// When a document is loaded, Apply and Cancel get no listener at all, not just a disabled
		// state.
		if (parentEditor.document == null) {
			applyButton.setEnabled(true);
			applyButton.addActionListener(this);
		} else {
			applyButton.setEnabled(false);
		}
		applyPanel.add(applyButton);
		cancelButton = new JButton(MainApp.localize("Abbrechen"));
		cancelButton.setToolTipText(MainApp.localize("Abbruch"));
		cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
		cancelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		if (parentEditor.document == null) {
			cancelButton.setEnabled(true);
			cancelButton.addActionListener(this);
		} else {
			cancelButton.setEnabled(false);
		}
		applyPanel.add(cancelButton);
		JPanel sortPanel = new JPanel();

		sortDescendingButton = new JButton(MainApp.localize("Sortiere nach Zellenanzahl (>>)"));
		sortDescendingButton.setToolTipText(MainApp.localize("Sortiert alle Profiltypen nach Zellenanzahl (von gross nach klein)"));
		sortDescendingButton.setHorizontalTextPosition(SwingConstants.CENTER);
		sortDescendingButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		sortDescendingButton.setEnabled(true);
		sortDescendingButton.addActionListener(this);
		sortPanel.add(sortDescendingButton);

		sortAscendingButton = new JButton(MainApp.localize("Sortiere nach Zellenanzahl (<<)"));
		sortAscendingButton.setToolTipText(MainApp.localize("Sortiert alle Profiltypen nach Zellenanzahl (von klein nach gross)"));
		sortAscendingButton.setHorizontalTextPosition(SwingConstants.CENTER);
		sortAscendingButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		sortAscendingButton.setEnabled(true);
		sortAscendingButton.addActionListener(this);
		sortPanel.add(sortAscendingButton);

		sortByIndexButton = new JButton(MainApp.localize("Sortiere nach Index"));
		sortByIndexButton.setToolTipText(MainApp.localize("Sortiert alle Profiltypen nach Profiltypenindex (von klein nach gross)"));
		sortByIndexButton.setHorizontalTextPosition(SwingConstants.CENTER);
		sortByIndexButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		sortByIndexButton.setEnabled(true);
		sortByIndexButton.addActionListener(this);
		sortPanel.add(sortByIndexButton);

		showAllButton = new JButton(MainApp.localize("Zeige alle"));
		showAllButton.setToolTipText(MainApp.localize("Zeigt alle Profiltypen wieder an ihrer eingestellten Position."));
		showAllButton.setHorizontalTextPosition(SwingConstants.CENTER);
		showAllButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		showAllButton.setEnabled(true);
		showAllButton.addActionListener(this);
		sortPanel.add(showAllButton);

		saveImageButton = new JButton(MainApp.localize("Bild speichern"));
		saveImageButton.setToolTipText(MainApp.localize("Speichert die angezeigten Profiltypen in einer SVG-Datei."));
		saveImageButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveImageButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveImageButton.setEnabled(true);
		saveImageButton.addActionListener(this);

		// Save image sits at the right edge, Apply and Cancel at the left, and the sort and
		// show-all buttons fill the middle.
		southPanel.add(saveImageButton, BorderLayout.EAST);
		southPanel.add(applyPanel, BorderLayout.WEST);
		southPanel.add(sortPanel, BorderLayout.CENTER);

		mainPanel.add(southPanel, BorderLayout.SOUTH);
		// Deferred to the event queue so that it runs after the constructor has finished building
		// the component tree.
		SwingUtilities.invokeLater(new DividerReset(this));
		mapPreview = new ImagePanel(parentEditor);
		resultTabs = new ResultTabs(parentEditor);


		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(resultTabs, BorderLayout.CENTER);
		JPanel countPanel = new JPanel();
		JLabel label = new JLabel(MainApp.localize("Anzahl der Profiltypen "));
		label.setForeground(Color.black);
		countPanel.add(label);
		countField.setText("");
		// Only a loaded document gets an initial count; otherwise the field stays empty until
		// Apply or Cancel. A profile counts unless its deleted flag is set, so 5 profiles with 2
		// deleted show 3.
		if (parentEditor.document != null) {
			int numberOfLayers = 0;
			for (int i = 0; i < parentEditor.project.profiles.size(); i++) {
				ProfileType prof = (ProfileType) parentEditor.project.profiles.get(i);
				if (!prof.deleted)
					numberOfLayers++;
			}
			countField.setText(Integer.toString(numberOfLayers));
		}
		countField.setEditable(false);
		countField.setMinimumSize(MainApp.smallButtonSize);
		countField.setAutoscrolls(true);
		countPanel.add(countField);
		exportTablesButton = new JButton(MainApp.localize("Exportiere Tabellen"));
		exportTablesButton.setToolTipText(MainApp.localize("Exportiert die hier angezeigten Tabellen nach DAT-Dateien."));
		exportTablesButton.setHorizontalTextPosition(SwingConstants.CENTER);
		exportTablesButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		exportTablesButton.setEnabled(true);
		exportTablesButton.addActionListener(this);
		countPanel.add(exportTablesButton);
		tablePanel.add(countPanel, BorderLayout.SOUTH);

		// Tabs are added in this order, so the table, the interactive view and the map preview get
		// indexes 0, 1 and 2.
		add(tablePanel, MainApp.localize("ProfileTyp Tabelle"));
		add(mainPanel, MainApp.localize("ProfileTyp Interaktiv"));
		add(mapPreview, MainApp.localize("Karten-Vorschau"));
		// The registered listener ignores every event, so switching tabs triggers no refresh here.
		addChangeListener(new NoopChangeListener(this));

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// assignCellValues runs before the null check on profiles, so it is called even when
		// nothing is refreshed afterwards.
		if (e.getSource() == applyButton) {
			parentEditor.project.assignCellValues();

			if (parentEditor.project.profiles != null) {
				// Profiltypentabelle aktualisieren
				profilePanel.arrangeProfiles();
				// Shape-Liste der reduzierten Tabelle aktualisieren
				removedPanel.relayoutVisible();
				// The result tables, the preview tab and the editor's bottom panel are all
				// refreshed from the same project state just recomputed.
				resultTabs.refreshTables();
				mapPreview.showImage(parentEditor.project.profileModel.getData().getImage(), parentEditor.project.mapName, null);

				// The same project image and map name go to this tab's preview and to the editor's
				// bottom panel.
				parentEditor.bottomPanel.showImage(parentEditor.project.profileModel.getData().getImage(), parentEditor.project.mapName, null);

				// Same count as in the constructor: profiles whose deleted flag is false.
				int numberOfLayers = 0;
				for (int i = 0; i < parentEditor.project.profiles.size(); i++) {
					ProfileType prof = (ProfileType) parentEditor.project.profiles.get(i);
					if (!prof.deleted)
						numberOfLayers++;
				}
				countField.setText(Integer.toString(numberOfLayers));
				parentEditor.repaint();
			}
		}
		// Cancel reassigns cells from the rules when a filtered profile list exists, and by first
		// match otherwise. It then lays out the full project profile list again rather than
		// rearranging the current one.
		if (e.getSource() == cancelButton) {
			if (parentEditor.project.filteredProfiles != null) {
				parentEditor.project.assignCellValuesWithRules();
			} else {
				parentEditor.project.assignFirstMatch();
			}
			// Profiltypentabelle aktualisieren
			profilePanel.layoutProfiles(parentEditor.project.profiles);

			// These refreshes go through the editor's topPanel rather than through this instance's
			// own resultTabs and mapPreview fields.
			parentEditor.topPanel.resultTabs.refreshTables();
			parentEditor.topPanel.mapPreview.showImage(parentEditor.project.profileModel.getData().getImage(),
					parentEditor.project.mapName, null);

			parentEditor.bottomPanel.showImage(parentEditor.project.profileModel.getData().getImage(), parentEditor.project.mapName, null);
			// Shape-Liste der reduzierten Tabelle leeren
			profilePanel.removedProfiles = new Vector<>();
			// A null list with a fresh legend clears the removed-profiles pane to match the
			// emptied removedProfiles vector.
			removedPanel.layoutProfileList(null, new LegendPanel());
			int numberOfLayers = 0;
			for (int i = 0; i < parentEditor.project.profiles.size(); i++) {
				ProfileType prof = (ProfileType) parentEditor.project.profiles.get(i);
				if (!prof.deleted)
					numberOfLayers++;
			}
			countField.setText(Integer.toString(numberOfLayers));
			parentEditor.repaint();
		}
		// Each sort button reorders only the left profile panel, by cell count or by index, and
		// leaves the project's assignments untouched.
		if (e.getSource() == sortAscendingButton) {
			profilePanel.sortAscending();
			// Queues a repaint of the panel.
			profilePanel.repaint();
		}
		if (e.getSource() == sortDescendingButton) {
			profilePanel.sortDescending();
			profilePanel.repaint();
		}
		if (e.getSource() == sortByIndexButton) {
			profilePanel.sortByKey();
			profilePanel.repaint();
		}
		if (e.getSource() == showAllButton) {
			// Show all passes null as the layer selection to the editor's result tables.
			parentEditor.topPanel.resultTabs.selectLayers(null);
		}
		if (e.getSource() == exportTablesButton) {
			// Nothing is exported when there are no profile types, whether the list is null or
			// empty.
			if (parentEditor.project.profiles == null)
				return;
			if (parentEditor.project.profiles.isEmpty())
				return;
			// Schreibe Tabellen auf Platte
			String chosenFile = null;
			Vector consider = new Vector();
			Vector names = new Vector();
			String suggestedName = null;
			consider.add(new String(MainApp.localize("ProfileTypen-Infotabellen *.dat")));
			names.add(new String("DAT"));
			// The dialog offers a single DAT filter. A null result means no file was chosen, and
			// nothing is written.
			chosenFile = FileDialogs.saveFile(MainApp.localize("ProfileTypen-Tabellen speichern"), consider, names, this);
			if (chosenFile != null){
				suggestedName = chosenFile;
			}
			if (suggestedName == null) {
				return;
			}
			PrintWriter mch_output = null;
			PrintWriter ausleg_output = null;
			PrintWriter ausleglbasis_output = null;
			PrintWriter teufe_output = null;
			PrintWriter teufelbasis_output = null;
			try {

				// All five files share the chosen name as a prefix, so choosing "out" writes
				// out_thickness.DAT, out_absolutetop.DAT, out_absolutebase.DAT,
				// out_relativetop.DAT and out_relativebase.DAT. A failure opening any of them
				// leaves the earlier files created and jumps to the catch.
				String mch_filename = suggestedName + "_thickness.DAT";
				mch_output = new PrintWriter(new BufferedWriter(new FileWriter(mch_filename)));
				String[][] mchWerte = resultTabs.getThicknessData();

				String ausleg_filename = suggestedName + "_absolutetop.DAT";
				ausleg_output = new PrintWriter(new BufferedWriter(new FileWriter(ausleg_filename)));
				String[][] auslegWerte = resultTabs.getTopDepthData();

				String ausleglbasis_filename = suggestedName + "_absolutebase.DAT";
				ausleglbasis_output = new PrintWriter(new BufferedWriter(new FileWriter(ausleglbasis_filename)));
				String[][] auslegWerte2 = resultTabs.getBaseDepthData();

				String teufe_filename = suggestedName + "_relativetop.DAT";
				teufe_output = new PrintWriter(new BufferedWriter(new FileWriter(teufe_filename)));
				String[][] teufeWerte = resultTabs.getTopTeufeData();

				String teufelbasis_filename = suggestedName + "_relativebase.DAT";
				teufelbasis_output = new PrintWriter(new BufferedWriter(new FileWriter(teufelbasis_filename)));
				String[][] teufeWerte2 = resultTabs.getBaseTeufeData();

				// One tab-separated line per row, written to all five files
				for (int i = 0; i < mchWerte.length; i++) {
					for (int j = 0; j < mchWerte[0].length - 1; j++) {
						mch_output.print(mchWerte[i][j] + "\t");
					}
					mch_output.println(mchWerte[i][mchWerte[0].length - 1]);
					for (int j = 0; j < auslegWerte[0].length - 1; j++) {
						ausleg_output.print(auslegWerte[i][j] + "\t");
					}
					ausleg_output.println(auslegWerte[i][auslegWerte[0].length - 1]);
					
					for (int j = 0; j < auslegWerte2[0].length - 1; j++) {
						ausleglbasis_output.print(auslegWerte2[i][j] + "\t");
					}
					ausleglbasis_output.println(auslegWerte2[i][auslegWerte2[0].length - 1]);
	
					for (int j = 0; j < teufeWerte[0].length - 1; j++) {
						teufe_output.print(teufeWerte[i][j] + "\t");
					}
					teufe_output.println(teufeWerte[i][teufeWerte[0].length - 1]);
					for (int j = 0; j < teufeWerte2[0].length - 1; j++) {
						teufelbasis_output.print(teufeWerte2[i][j] + "\t");
					}
					teufelbasis_output.println(teufeWerte2[i][teufeWerte2[0].length - 1]);
				}
				// Each writer is closed before checkError is called. PrintWriter keeps its error
				// flag after close, so the check still reports a failure from any earlier write or
				// flush.
				mch_output.flush();
				mch_output.close();
				ausleg_output.flush();
				ausleg_output.close();
				ausleglbasis_output.flush();
				ausleglbasis_output.close();
				teufe_output.flush();
				teufe_output.close();
				teufelbasis_output.flush();
				teufelbasis_output.close();
				if (mch_output.checkError() || ausleg_output.checkError() || ausleglbasis_output.checkError()
						|| teufe_output.checkError() || teufelbasis_output.checkError()) {
					throw new IOException("Error writing exported tables");
				}

			} catch (IOException ioe) {
				// A failure creating one of the files or a write error reported by checkError
				// lands here; PrintWriter methods never throw IOException.
				ioe.printStackTrace();
				JOptionPane.showMessageDialog(this, MainApp.localize("Fehler beim Exportieren der Tabellen"),
						MainApp.localize("Fehler"), JOptionPane.ERROR_MESSAGE);
			} finally {
				// Closing an already closed PrintWriter has no effect, so these calls matter only
				// when an earlier step threw and left writers open.
				if (mch_output != null)
					mch_output.close();
				if (ausleg_output != null)
					ausleg_output.close();
				if (ausleglbasis_output != null)
					ausleglbasis_output.close();
				if (teufe_output != null)
					teufe_output.close();
				if (teufelbasis_output != null)
					teufelbasis_output.close();
			}

		}
		if (e.getSource() == saveImageButton) {
			// Like the export, the image save does nothing without profile types or without a
			// chosen file.
			if (parentEditor.project.profiles == null)
				return;
			if (parentEditor.project.profiles.isEmpty())
				return;
			String chosenFile = null;
			Vector consider = new Vector();
			Vector names = new Vector();
			String suggestedName = null;
			consider.add(new String(MainApp.localize("SVG-Bilddatei *.svg")));
			names.add(new String("SVG"));
			chosenFile = FileDialogs.saveFile(MainApp.localize("ProfileTypen in eine SVG speichern"), consider, names, this);
			if (chosenFile != null){
				suggestedName = chosenFile;
			}
			if (suggestedName == null) {
				return;
			}
			// The graphics name comes from the chosen path passed through stripExtension and then
			// getBaseName, while the file itself is written to the full chosen path.
			String graphicsName = FileNameUtils.getBaseName(FileNameUtils.stripExtension(chosenFile));
			SvgGraphics g2d = new SvgGraphics(graphicsName);
			// Only the left profile panel is rendered, in its current sort order, into the SVG
			// graphics before saving.
			profilePanel.renderToImage(g2d);
			g2d.save(chosenFile);

		}

	}

}
