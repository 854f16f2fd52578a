/*
 * A Swing panel for editing a table whose rows are ColumnPanel objects stacked in rowPanel inside
 * a scroll pane. Component 0 of rowPanel acts as the header row and holds the column names. The
 * toolbar buttons go through actionPerformed to start a new table, load one through
 * ColumnFormatter, save every row with writeRow, or append or drop the last row. Public methods
 * that take a source row handle cut, copy, paste and row insertion, and others insert, rename or
 * delete a column. The columnNames vector is handed to each new ColumnPanel, and the single
 * constraints field c is reused for every add. After construction its gridwidth stays REMAINDER,
 * so each row sits on its own grid line.
 */
package editor;

import app.ui2.FileDialogs;

import app.MainApp;
import app.model2.ColumnFormatter;
import app.model2.TinModelBuilder;
import app.ui2.FileNameUtils;
import image.JarImageLoader;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class TableEditor extends JPanel implements ActionListener {
	/**
	 * Holds the table rows in display order; index 0 is the header row, and the row and column
	 * methods find rows by their index here.
	 */
	private JPanel rowPanel;
	private GridBagConstraints c = new GridBagConstraints();
	private JButton addRowButton, removeRowButton, saveButton, openButton,
			addColumnButton, newButton;
	private JScrollPane scrollPane;
	private JTextField fileField;
	/**
	 * Filled only by setDialogData and passed to both FileDialogs calls, so it stays empty until
	 * that is called.
	 */
	private Vector dialogLabels = new Vector();
	private Vector dialogValues = new Vector();
	/**
	 * Row clipboard, null until the first cut or copy; pasteRow inserts a duplicate of it, so one
	 * clipboard can be pasted more than once.
	 */
	private ColumnPanel copiedRow;
	/**
	 * Column names in display order, given to every new ColumnPanel; loadFile replaces it with the
	 * document's list, and New refills it in place.
	 */
	private Vector columnNames = new Vector(); // Strings of column
	// names
	Vector columnHeaders = new Vector();
	private ColumnPanel headerRow;
	/**
	 * Set only by loadFile.
	 */
	private ColumnFormatter currentDocument;

	public TableEditor() {
		super();
		// A new editor starts with three columns: Name, ID and F1.
		columnNames.add("Name");
		columnNames.add("ID");

		columnNames.add("F1");
		headerRow = new ColumnPanel(this, columnNames);
		headerRow.lockHeaders();
		GridBagLayout layoutManager = new GridBagLayout();
		setLayout(layoutManager);
		c.anchor = GridBagConstraints.NORTH;
		c.gridwidth = GridBagConstraints.REMAINDER;

		c.insets = MainApp.borderInsets; // border

		// BUTTONS

		c.anchor = GridBagConstraints.CENTER;
		c.gridwidth = 1;

		c.gridwidth = GridBagConstraints.REMAINDER;

		c.gridwidth = 1;

		// The first grid row is New, Open, the file field and Save; the REMAINDER width on Save
		// ends that row.
		newButton = new JButton(MainApp.localize("Neu"));
		newButton.setToolTipText(MainApp.localize("Neue Tabelle erstellen"));
		newButton.setHorizontalTextPosition(SwingConstants.CENTER);
		newButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		newButton.addActionListener(this);
		newButton.setVisible(true);
		add(newButton, c);

		ImageIcon openFileIcon = new ImageIcon(JarImageLoader.loadJarImage(
				MainApp.classPath, "images/OPEN.GIF", this));

		openButton = new JButton(openFileIcon);
		openButton.setToolTipText(MainApp.localize("Einlesen einer Tabelle"));
		openButton.setHorizontalTextPosition(SwingConstants.CENTER);
		openButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		openButton.addActionListener(this);
		openButton.setVisible(true);
		add(openButton, c);

		rowPanel = new JPanel();
		rowPanel.setLayout(layoutManager);

		fileField = new JTextField(40);
		fileField.setEditable(false);
		// The minimum size scales with the font: a fontSize of 12 gives 240 by 18 pixels.
		fileField.setMinimumSize(new Dimension(MainApp.fontSize * 20,
				(int) (MainApp.fontSize * 1.5)));
		add(fileField, c);

		// save
		ImageIcon saveFileIcon = new ImageIcon(JarImageLoader.loadJarImage(
				MainApp.classPath, "images/SAVE.GIF", this));

		saveButton = new JButton(saveFileIcon);
		saveButton.setToolTipText(MainApp.localize("Speichern der Tabelle"));
		saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		saveButton.addActionListener(this);
		saveButton.setVisible(true);
		c.gridwidth = GridBagConstraints.REMAINDER;
		add(saveButton, c);

		scrollPane = new JScrollPane(rowPanel);
		// Preferred and minimum size are both the screen divided by 2.4, so GridBagLayout will not
		// shrink the pane below it; a 1920 by 1080 screen gives 800 by 450.
		scrollPane.setPreferredSize(new Dimension(
				(int) (MainApp.screenWidth / 2.4),
				(int) (MainApp.screenHeight / 2.4)));
		scrollPane.setMinimumSize(new Dimension(
				(int) (MainApp.screenWidth / 2.4),
				(int) (MainApp.screenHeight / 2.4)));
		scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());

		// gridwidth is still REMAINDER from Save, so the scroll pane gets a grid row of its own.
		add(scrollPane, c);

		// The third grid row is +, - and ++; width 1 for the first two, then REMAINDER for ++
		// closes the row and stays set for all later adds to rowPanel.
		c.gridwidth = 1;
		addRowButton = new JButton("+");
		addRowButton.setToolTipText(MainApp
				.localize("Neuen leeren Eintrag anhaengen"));
		addRowButton.setHorizontalTextPosition(SwingConstants.CENTER);
		addRowButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		addRowButton.addActionListener(this);
		addRowButton.setVisible(true);
		add(addRowButton, c);

		removeRowButton = new JButton("-");
		removeRowButton.setToolTipText(MainApp
				.localize("Letzten Eintrag loeschen"));
		removeRowButton.setHorizontalTextPosition(SwingConstants.CENTER);
		removeRowButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		removeRowButton.addActionListener(this);
		removeRowButton.setVisible(true);
		add(removeRowButton, c);

		c.gridwidth = GridBagConstraints.REMAINDER;
		addColumnButton = new JButton("++");
		addColumnButton.setToolTipText(MainApp.localize("Spalte hinzufuegen"));
		addColumnButton.setHorizontalTextPosition(SwingConstants.CENTER);
		addColumnButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		addColumnButton.addActionListener(this);
		addColumnButton.setVisible(true);
		add(addColumnButton, c);

		setPreferredSize(new Dimension(1024, 768));

		// add name column
		rowPanel.add(headerRow, c);
		// Asks the viewport's view to show a rectangle at its current height, which scrolls to the
		// bottom; the height is read before validate lays out the new content.
		JComponent component = (JComponent) scrollPane.getViewport().getView();
		int h = component.getHeight();
		component.scrollRectToVisible(new Rectangle(0, h, 1, h));
		validate();
	}

	/**
	 * Keeps the removed panel itself as the clipboard, with no confirmation; painting through
	 * getGraphics redraws at once instead of waiting for a queued repaint.
	 */
	public void cutRow(ColumnPanel source) {
		copiedRow = source;
		rowPanel.remove(source);
		validate();
		paint(getGraphics());
	}

	/**
	 * Removes the row only on Yes; No or closing the dialog leaves it in place.
	 */
	public void confirmDeleteRow(ColumnPanel source) {
		int result = JOptionPane.showConfirmDialog(this, MainApp
				.localize("Sind Sie sicher?"), MainApp
				.localize("Eintrag loeschen"), JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);

		if (result == JOptionPane.YES_OPTION) {
			rowPanel.remove(source);
			validate();
			paint(getGraphics());
		}

	}

	/**
	 * Stores a duplicate rather than the row itself, unlike cutRow.
	 */
	public void copyRow(ColumnPanel source) {
		copiedRow = source.duplicate();
	}

	/**
	 * Clears both lists and then refills them element by element, so the caller's Vector objects
	 * are not kept; a null argument throws at size() after the lists were already emptied.
	 */
	public void setDialogData(Vector labels, Vector values) {
		dialogLabels.removeAllElements();
		dialogValues.removeAllElements();
		for (int i = 0; i < labels.size(); i++) {
			dialogLabels.add(labels.get(i));
		}
		for (int i = 0; i < values.size(); i++) {
			dialogValues.add(values.get(i));
		}
	}

	/**
	 * Rebuilds rowPanel from the file: a locked header from getColumnNames, then one ColumnPanel
	 * per unit filled by getRow. For example, 4 units give 5 components. This header is not stored
	 * in headerRow, and the adds rely on c.gridwidth already being REMAINDER.
	 */
	public void loadFile(final String absolutePath) {
		fileField.setText(absolutePath);
		currentDocument = new ColumnFormatter(absolutePath);
		columnNames = currentDocument.getColumnNames();
		rowPanel.removeAll();

		ColumnPanel newRow;
		newRow = new ColumnPanel(this, columnNames);
		newRow.lockHeaders();
		rowPanel.add(newRow, c);

		int rowCount = currentDocument.getUnitCount();
		for (int row = 0; row < rowCount; row++) {
			newRow = new ColumnPanel(this, columnNames);
			newRow.fillTexts(currentDocument.getRow(row));
			rowPanel.add(newRow, c);
		}

		JComponent component = (JComponent) scrollPane.getViewport().getView();
		int h = component.getHeight();
		component.scrollRectToVisible(new Rectangle(0, h, 1, h));
		validate();
	}

	/**
	 * A null path means the dialog was cancelled, and the table is left unchanged.
	 */
	void openFile() {
		String absolutePath = FileDialogs.openFile(MainApp
				.localize("Datei oeffnen"), dialogLabels, dialogValues, this);
		if (absolutePath != null) {
			loadFile(absolutePath);
		}
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		JButton clickedButton = (JButton) e.getSource();

		// More than one component means data rows exist beside the header. Cancel, or a save that
		// fails or is cancelled, stops the open; No or closing the dialog (CLOSED_OPTION) opens
		// without saving.
		if (clickedButton == openButton) {
			if (rowPanel.getComponentCount() > 1) {
				int chooseOption = JOptionPane.showConfirmDialog(this,
						MainApp.localize("Moechten Sie die Aenderungen speichern?"),
						MainApp.localize("Datei speichern"), JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE);
				if (chooseOption == JOptionPane.CANCEL_OPTION) {
					return;
				} else if (chooseOption == JOptionPane.YES_OPTION) {
					if (saveFile() == false)
						return;
				}

			}
			openFile();
			return;
		}

		if (clickedButton == addColumnButton) {
			// An index equal to the column count appends: with Name, ID and F1, the new column
			// goes in at 3, after F1.
			insertColumn(columnNames.size());
		}

		if (clickedButton == addRowButton) {
			c.gridwidth = GridBagConstraints.REMAINDER;

			// New rows are empty and share columnNames.
			rowPanel.add(new ColumnPanel(this, columnNames), c);
			JComponent component = (JComponent) scrollPane.getViewport().getView();
			int h = component.getHeight();
			component.scrollRectToVisible(new Rectangle(0, h, 1, h));
			validate();
			return;
		}

		if (clickedButton == removeRowButton) {
			// The header at index 0 is never removed by this button.
			if (rowPanel.getComponentCount() <= 1)
				return;
			rowPanel.remove(rowPanel.getComponentCount() - 1);
			JComponent component = (JComponent) scrollPane.getViewport().getView();
			int h = component.getHeight();
			component.scrollRectToVisible(new Rectangle(0, h, 1, h));
			validate();
			paint(getGraphics());
			return;
		}

		if (clickedButton == newButton) {
			// Unlike Open, this prompts whenever rowPanel has any component, the header alone
			// included.
			if (rowPanel.getComponentCount() > 0) {
				int chooseOption = JOptionPane.showConfirmDialog(this,
						MainApp.localize("Moechten Sie die Aenderungen speichern?"),
						MainApp.localize("GVS-Datei speichern"), JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE);
				if (chooseOption == JOptionPane.CANCEL_OPTION) {
					return;
				} else if (chooseOption == JOptionPane.YES_OPTION) {
					if (saveFile() == false)
						return;
				}
			}
			rowPanel.removeAll();
			fileField.setText("");
			// Cleared in place, so the Vector object columnNames refers to is emptied rather than
			// replaced, then reset to the three defaults.
			columnNames.removeAllElements();
			columnNames.add("Name");
			columnNames.add("ID");

			columnNames.add("F1");
			headerRow = new ColumnPanel(this, columnNames);
			headerRow.lockHeaders();

			c.gridwidth = GridBagConstraints.REMAINDER;
			rowPanel.add(headerRow, c);
			validate();
			paint(getGraphics());
			return;
		}

		if (clickedButton == saveButton) {

			// Any component, even just the header, lets the save dialog open.
			if (rowPanel.getComponentCount() > 0) {
				saveFile();
			}
			return;

		}

	}

	/**
	 * Here c is the column index and hides the constraints field. Cancel (null) changes nothing.
	 * Otherwise the name goes into columnNames and into the header at component 0, and every other
	 * row gets a null cell at the same index.
	 */
	public void insertColumn(final int c) {
		System.out.println("insert new column at " + c);
		String columnName = JOptionPane.showInputDialog(this, MainApp
				.localize("Name der neuen Spalte")
				+ " :", MainApp.localize("Neue Spalte"),
				JOptionPane.QUESTION_MESSAGE);

		if (columnName == null)
			return;

		ColumnPanel panel = (ColumnPanel) rowPanel.getComponent(0);
		columnNames.insertElementAt(columnName, c);
		panel.insertColumn(c, columnName);
		for (int r = 1; r < rowPanel.getComponentCount(); r++) {
			panel = (ColumnPanel) rowPanel.getComponent(r);
			panel.insertColumn(c, null);
		}

		validate();
	}

	/**
	 * Changes only the header cell text; columnNames keeps the old name.
	 */
	public void renameColumn(final int c) {
		System.out.println("rename column at " + c);
		ColumnPanel panel = (ColumnPanel) rowPanel.getComponent(0);
		String newName = JOptionPane.showInputDialog(this, MainApp
				.localize("Neuer Name der Spalte")
				+ " :", MainApp.localize("Spaltenname"),
				JOptionPane.QUESTION_MESSAGE);
		if (newName != null) {
			panel.setCellText(newName, c);
		}
	}

	/**
	 * Yes removes column c from every row, header included, then from columnNames. No or closing
	 * the dialog only revalidates, and Cancel returns at once.
	 */
	public void deleteColumn(final int c) {
		ColumnPanel panel;
		System.out.println("delete column at " + c);

		int checkYesNo = JOptionPane.showConfirmDialog(this, MainApp
				.localize("Moechten Sie die Spalte loeschen?"),
				MainApp.localize("Spalte loeschen"),
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

		if (checkYesNo == JOptionPane.CANCEL_OPTION)
			return;

		if (checkYesNo == JOptionPane.YES_OPTION) {
			for (int row = 0; row < rowPanel.getComponentCount(); row++) {
				panel = (ColumnPanel) rowPanel.getComponent(row);
				panel.removeColumn(c);
			}
			columnNames.removeElementAt(c);
		}
		validate();
	}

	/**
	 * Rebuilds rowPanel in order, because add with constraints appends at the end. Rows [header,
	 * A, B] with source B at index 2 become [header, A, copy, B]. If source is not found, insertAt
	 * stays 0, so the copy goes before the header and becomes component 0.
	 */
	public void pasteRow(ColumnPanel source) {
		if (copiedRow == null)
			return;
		int insertAt = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		for (int i = 0; i < rowPanel.getComponentCount(); i++) {
			if (rowPanel.getComponent(i) == source) {
				insertAt = i;
				break;
			}
		}
		Vector components = new Vector();
		for (int i = 0; i < insertAt; i++) {
			components.add(rowPanel.getComponent(i));
		}
		components.add(copiedRow.duplicate());
		for (int i = insertAt; i < rowPanel.getComponentCount(); i++) {
			components.add(rowPanel.getComponent(i));
		}
		rowPanel.removeAll();

		for (int i = 0; i < components.size(); i++) {
			rowPanel.add((ColumnPanel) components.get(i), c);
		}
		validate();
	}

	/**
	 * Same rebuild as pasteRow but with an empty row. If source is the header or is not found, the
	 * new row becomes component 0, which the column methods then treat as the header.
	 */
	public void insertEmptyRowBefore(ColumnPanel source) {
		int insertAt = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		for (int i = 0; i < rowPanel.getComponentCount(); i++) {
			if (rowPanel.getComponent(i) == source) {
				insertAt = i;
				break;
			}
		}
		Vector components = new Vector();
		for (int i = 0; i < insertAt; i++) {
			components.add(rowPanel.getComponent(i));
		}
		components.add(new ColumnPanel(this, columnNames));
		for (int i = insertAt; i < rowPanel.getComponentCount(); i++) {
			components.add(rowPanel.getComponent(i));
		}
		rowPanel.removeAll();

		for (int i = 0; i < components.size(); i++) {
			rowPanel.add((ColumnPanel) components.get(i), c);
		}
		validate();

	}

	/**
	 * Returns false when the dialog is cancelled or the file cannot be written. A write exception
	 * is printed.
	 */
	private boolean saveFile() {
		String absolutePath = FileDialogs.saveFile(MainApp
				.localize("Tabelle speichern"), dialogLabels, dialogValues,
				this);
		if (absolutePath != null) {
			// The field shows the path before writing, so it keeps it even if the write fails.
			fileField.setText(absolutePath);
			try {
				// FileWriter truncates any existing file at this path.
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new FileWriter(absolutePath)));

				// Each component writes itself in display order, header first.
				for (int i = 0; i < rowPanel.getComponentCount(); i++) {
					((ColumnPanel) rowPanel.getComponent(i)).writeRow(out);
				}
				out.close();

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			// use filename equal to name of the current GVS-Project
			if (FileNameUtils.getExtension(absolutePath).compareToIgnoreCase(
					"GVS") == 0
					&& MainApp.plgFileAux != null
					&& absolutePath.compareToIgnoreCase(MainApp.plgFileAux) == 0) {
				// The saved file is parsed again into a new ColumnFormatter and set as the
				// project, then the main window's layer combo and view are refreshed.
				System.out.println("Project will be updated to new GVS");
				TinModelBuilder
						.setProject(new ColumnFormatter(absolutePath));
				MainApp.mainWindow.updateLayerCombo();
				MainApp.mainWindow.refreshView();
			}

			return true;
		}
		return false;
	}

}
