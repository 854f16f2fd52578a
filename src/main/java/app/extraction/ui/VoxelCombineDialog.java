/*
 * Lets the user pick one 3D voxel layer as target and any number of other layers with the same
 * grid geometry as sources, then writes the target with the sources' fields to a chosen file. The
 * constructor builds the form and calls loadTargetModels, whose initial selection reaches
 * onTargetChanged, which rebuilds the source list through updateSourceList and hasSameGeometry. OK
 * runs exportSelected, which dumps each source field to a temp file, registers the paths on the
 * target grid and writes the target as binary or text. The suppressEvents flag gates combo events,
 * and tempFiles is shared with DialogWindowListener so every way of closing can delete the temp
 * files.
 */
package app.extraction.ui;

import app.MainApp;
import app.grid.io.GridFileWriter;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;
import app.voxel.io.VoxelGrid;
import app.voxel.io.VoxelModel;
import app.voxel.io.VoxelReader;

import profile.Layer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * Acts as its own listener for the combo and both buttons; actionPerformed dispatches by event
 * source.
 */
public class VoxelCombineDialog extends JDialog implements ActionListener {

	/**
	 * Grid of the target selected in the combo; null until a selection resolves to a model, and
	 * read by updateSourceList and exportSelected.
	 */
	private VoxelGrid targetVoxel = null;
	/**
	 * Paths of temp files written by exportSelected; package-private so DialogWindowListener can
	 * delete and clear them.
	 */
	Vector tempFiles = new Vector();
	/**
	 * Every 3D voxel layer of the main window, used both as combo entries and as source
	 * candidates.
	 */
	private Vector targetModels = new Vector();
	/**
	 * Parallel to sourceNames: sourceNames[i] is the display name of sourceModels[i], and
	 * sourceNames backs the JList.
	 */
	private Vector sourceModels = new Vector();
	private Vector sourceNames = new Vector();
	/**
	 * While false, combo action events return early; loadTargetModels sets it false while
	 * refilling the combo.
	 */
	private boolean suppressEvents = true;
	
	private JComboBox voxelCombo;
	private JList sourceList;
	private JButton okButton, closeButton;
	
	/**
	 * Each component ends its GridBag row, so they stack vertically; targets are loaded before
	 * pack so the combo is sized to its names. A JDialog built this way is non-modal, so the
	 * constructor returns while the dialog stays open.
	 */
	public VoxelCombineDialog(final Frame frame, String title) {

		super(frame, title);
		this.addWindowListener( new DialogWindowListener(this) );
		getContentPane().setLayout(new BorderLayout());
		
		JPanel center = new JPanel();
		final JLabel head = new JLabel(MainApp.localize("Kombiniere RVMD Voxel gleicher Dimension"));
		head.setForeground(Color.black);
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets =  MainApp.borderInsets;

		c.gridwidth = GridBagConstraints.REMAINDER;
		center.setLayout(layout);
		// center panel
		c.gridwidth = GridBagConstraints.REMAINDER;
		center.add(head,c);
		
		final JLabel label = new JLabel(MainApp.localize("Waehle Voxel in welches geschrieben werden soll"));
		label.setForeground(Color.black);
		c.gridwidth = GridBagConstraints.REMAINDER;
		center.add(label,c);
		
		voxelCombo = new JComboBox();
		voxelCombo.addActionListener(this);
		voxelCombo.setMinimumSize(MainApp.largeButtonSize);
		c.gridwidth = GridBagConstraints.REMAINDER;
		center.add(voxelCombo,c);

		final JLabel label1 = new JLabel(MainApp.localize("Waehle Voxel dessen Daten uebergeben werden sollen"));
		label1.setForeground(Color.black);
		c.gridwidth = GridBagConstraints.REMAINDER;
		center.add(label1,c);
		
		sourceList = new JList();
		sourceList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane sourceScroller = new JScrollPane(sourceList,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sourceScroller.setPreferredSize(new Dimension(MainApp.fontSize*20, MainApp.fontSize*10));
		c.gridwidth = GridBagConstraints.REMAINDER;
		center.add(sourceScroller,c);
		
		getContentPane().add(center, BorderLayout.CENTER);
		
		// south panel with buttons
		JPanel south = new JPanel();
		okButton = new JButton(MainApp.localize("OK"));
		okButton.addActionListener(this);
		okButton.setHorizontalTextPosition(SwingConstants.CENTER);
		okButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		okButton.setBorderPainted(true);
		south.add(okButton);

		closeButton = new JButton(MainApp.localize("Schliessen"));
		closeButton.addActionListener(this);
		closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
		closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		closeButton.setBorderPainted(true);
		south.add(closeButton);
		getContentPane().add(south, BorderLayout.SOUTH);


		// Selecting the first target here fills the source list before the dialog is shown.
		loadTargetModels();
		
		pack();
		setLocationRelativeTo(MainApp.mainFrame);
		toFront();
		setVisible(true);		
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// When suppressEvents is true the change is handled and the source list rebuilt for the
		// new target.
		if (evt.getSource()==voxelCombo) {
			// combo boxes may be modified during loading and initialization
			// of the dialog, in this situation the listeners must not be active
			if (!suppressEvents) return;
			
			onTargetChanged();
		}
		// The dialog closes even if nothing was selected or the file chooser was cancelled, since
		// exportSelected then just returns.
		if (evt.getSource()==okButton) {
			exportSelected();
			deleteTempFiles();
			this.setVisible(false);
			this.dispose();
			MainApp.mainWindow.dialogClosed(getDialog());
		}
		// Discards without exporting, in the same sequence as DialogWindowListener.windowClosing.
		if (evt.getSource()==closeButton) {
			deleteTempFiles();
			tempFiles.clear();
			this.setVisible(false);
			this.dispose();
			MainApp.mainWindow.dialogClosed(getDialog());
		}
	}
	/**
	 * Grids match only if neither is 2D and their origins, cell widths and loaded counts agree
	 * within 1.0e-6; the counts are array dimensions in exportSelected, so for them any difference
	 * fails.
	 */
	private boolean hasSameGeometry(VoxelGrid grid1, VoxelGrid grid2) {
		if (grid1.is2D || grid2.is2D) return false;
		if (Math.abs(grid1.originX - grid2.originX) > 1.0e-6) return false;
		if (Math.abs(grid1.originY - grid2.originY) > 1.0e-6) return false;
		if (Math.abs(grid1.originZ - grid2.originZ) > 1.0e-6)				return false;
		if (Math.abs(grid1.cellWidthX - grid2.cellWidthX) > 1.0e-6)				return false;
		if (Math.abs(grid1.cellWidthY - grid2.cellWidthY) > 1.0e-6)				return false;
		if (Math.abs(grid1.cellWidthZ - grid2.cellWidthZ) > 1.0e-6)				return false;
		if (Math.abs(grid1.loadedX - grid2.loadedX) > 1.0e-6)				return false;
		if (Math.abs(grid1.loadedY - grid2.loadedY) > 1.0e-6)				return false;
		if (Math.abs(grid1.loadedZ - grid2.loadedZ) > 1.0e-6)				return false;
		return true;
	}
	/**
	 * Lets DialogWindowListener pass this dialog to dialogClosed.
	 */
	final JDialog getDialog() {
		return this;
	}
	/**
	 * Rebuilds targetModels and the combo from the main window's layers, keeping only VoxelModel
	 * layers whose grid is 3D.
	 */
	private void loadTargetModels() {
		// Events stay off while items are added, because adding to the combo can fire action
		// events against a half-filled list.
		suppressEvents = false;
		voxelCombo.removeAllItems();
		targetModels.clear();
		VoxelGrid voxelGrid;
		// A NullPointerException anywhere in the scan stops it silently, keeping the layers added
		// so far.
		try {
			Vector layers = MainApp.mainWindow.getLayers();
			int layerCount = layers.size();
			Layer layer;
			for (int i=0;i<layerCount;i++) {
				layer = (Layer)layers.get(i);
				if (!(layer instanceof VoxelModel)) continue;
				voxelGrid = ((VoxelModel)layer).getVoxelData().getGridSpec();
				if (!voxelGrid.is3D) continue;
				voxelCombo.addItem(layer.getName());
				targetModels.add((VoxelModel)layer);
			}
		}
		catch (NullPointerException e) { 	}
		// Events are turned back on before index 0 is selected, so that selection runs
		// onTargetChanged; on an empty combo the IllegalArgumentException is swallowed and
		// targetVoxel stays null.
		suppressEvents = true;
		try {
			voxelCombo.setSelectedIndex(0);
		}
		catch (IllegalArgumentException e) { 	}

	}
	/**
	 * Keeps every other target whose geometry matches targetVoxel; the target is excluded by file
	 * path, so another layer with the same file path is excluded too. Requires a non-null
	 * targetVoxel, which onTargetChanged ensures.
	 */
	private void updateSourceList() {
		sourceModels.clear();
		sourceNames.clear();
		int voxelCount = targetModels.size();
		VoxelModel voxelModel;
		VoxelGrid voxelGrid;
		for (int i=0;i<voxelCount;i++) {
			voxelModel = (VoxelModel)targetModels.get(i);
			voxelGrid = voxelModel.getVoxelData().getGridSpec();
			if (voxelGrid.filePath.compareTo(targetVoxel.filePath) == 0) continue;
			if (hasSameGeometry(targetVoxel,voxelGrid)) {
				sourceModels.add(voxelModel);
				sourceNames.add(voxelModel.getName());
			}
		}
		// Replacing the list data also drops any earlier selection.
		sourceList.setListData(sourceNames);
	}
	/**
	 * Dumps every field of each selected source to its own temp file, puts those paths on
	 * targetVoxel.tempPaths, writes the target, then clears the paths. Returns without writing
	 * when nothing is selected or the chooser returns null.
	 */
	private void exportSelected() {
		// getting a list of the selected items
		List selected = sourceList.getSelectedValuesList();
		if (selected.isEmpty()) return;		
		final Vector extensionNames = new Vector();
		final Vector extensions = new Vector();
		extensionNames.add(new String(MainApp.localize("3D-ASC Grids  *.CSV")));
		extensions.add(new String("CSV"));
		extensionNames.add(new String(MainApp.localize("3D-ASC Grids  *.RVMD")));
		extensions.add(new String("RVMD"));
		extensionNames.add(new String(MainApp.localize("3D-Binary Grids  *.RVMDH")));
		extensions.add(new String("RVMDH"));
		// The suffix of the returned path later decides between binary and text output.
		String filePath = FileDialogs.saveFile(MainApp.localize("Voxel-Modell sichern"),extensionNames,
				extensions,MainApp.mainWindow);
		if (filePath==null) return;
		
		int selectedCount = selected.size();
		Vector baseNames = new Vector();
		for (int i=0;i<selectedCount;i++) {
			// The model is found by display name, so two selected sources with the same name both
			// resolve to the first.
			int grindex = sourceNames.indexOf(selected.get(i));
			VoxelModel model = (VoxelModel)sourceModels.get(grindex);
			VoxelGrid voxelGrid = model.getVoxelData().getGridSpec();
			// A file name already taken by an earlier source gets the selection index, so the
			// temp files of two sources never share a path.
			String baseName = FileNameUtils.getFileName(voxelGrid.filePath);
			if (baseNames.contains(baseName)) baseName = baseName+"_"+i;
			baseNames.add(baseName);
			float[][][] grid0 = null;
			float[][][] grid1 = null;
			float[][][] grid2 = null;
			float[][][] grid3 = null;
			int fieldIndex0 = -1;
			int fieldIndex1 = -1;
			int fieldIndex2 = -1;
			int fieldIndex3 = -1;
			int gridCount = 0;
			// fields are read in blocks of four
			gridCount = voxelGrid.fieldNames.size()/4;
			// Rounds up: 10 fields give 10/4 = 2 blocks plus 1 for the remainder, covering fields
			// 0–3, 4–7 and 8–9.
			if (voxelGrid.fieldNames.size()%4!=0) gridCount++;
			for (int igr=0; igr<gridCount; igr++) {
				grid0 = null;
				grid1 = null;
				grid2 = null;
				grid3 = null;

				fieldIndex0 = igr*4+0;
				fieldIndex1 = igr*4+1;
				fieldIndex2 = igr*4+2;
				fieldIndex3 = igr*4+3;
				if (fieldIndex0 >= voxelGrid.fieldNames.size()) break;

				// Fresh arrays of loadedX × loadedY × loadedZ are allocated per block, up to four
				// full fields at once.
				grid0 = new float[voxelGrid.loadedX][voxelGrid.loadedY][voxelGrid.loadedZ];
				// Missing slots of the last block get -2 and no array; after the +1 in the reader
				// call they arrive as -1, while present fields go as 1-based numbers. With 10
				// fields the third block passes 9, 10, -1, -1.
				if (fieldIndex1 >= voxelGrid.fieldNames.size()) fieldIndex1 = -2;
				else  grid1 = new float[voxelGrid.loadedX][voxelGrid.loadedY][voxelGrid.loadedZ];
				if (fieldIndex2 >= voxelGrid.fieldNames.size()) fieldIndex2 = -2;
				else grid2 = new float[voxelGrid.loadedX][voxelGrid.loadedY][voxelGrid.loadedZ];
				if (fieldIndex3 >= voxelGrid.fieldNames.size()) fieldIndex3 = -2;
				else grid3 = new float[voxelGrid.loadedX][voxelGrid.loadedY][voxelGrid.loadedZ];
				
				VoxelReader.readVoxelGrid(voxelGrid, fieldIndex0+1, fieldIndex1+1, fieldIndex2+1, fieldIndex3+1, grid0, grid1, grid2, grid3);

				// create a temporary file
				if (grid0 != null) {
					String name = baseName+"_"+(String)voxelGrid.fieldNames.get(fieldIndex0);
					// The name is the source's base name and the field name; the base name keeps
					// equal names from two sources apart.
					String fileName = new File(System.getProperty("java.io.tmpdir"),name+".SSVtmp").getPath();
					// The path goes on the target grid for the writers below and into tempFiles
					// for later deletion.
					targetVoxel.tempPaths.add(fileName);
					tempFiles.add(fileName);
					GridFileWriter.writeGrid3D(voxelGrid,fileName,grid0);
				}
				// The other three slots are written the same way, each only when its array was
				// allocated.
				if (grid1 != null) {
					String name = baseName+"_"+(String)voxelGrid.fieldNames.get(fieldIndex1);
					String fileName = new File(System.getProperty("java.io.tmpdir"),name+".SSVtmp").getPath();
					targetVoxel.tempPaths.add(fileName);
					tempFiles.add(fileName);
					GridFileWriter.writeGrid3D(voxelGrid,fileName,grid1);
				}
				if (grid2 != null) {
					String name = baseName+"_"+(String)voxelGrid.fieldNames.get(fieldIndex2);
					String fileName = new File(System.getProperty("java.io.tmpdir"),name+".SSVtmp").getPath();
					targetVoxel.tempPaths.add(fileName);
					tempFiles.add(fileName);
					GridFileWriter.writeGrid3D(voxelGrid,fileName,grid2);
				}
				if (grid3 != null) {
					String name = baseName+"_"+(String)voxelGrid.fieldNames.get(fieldIndex3);
					String fileName = new File(System.getProperty("java.io.tmpdir"),name+".SSVtmp").getPath();
					targetVoxel.tempPaths.add(fileName);
					tempFiles.add(fileName);
					GridFileWriter.writeGrid3D(voxelGrid,fileName,grid3);
				}

			}
		}
		// Only an all-upper or all-lower RVMDH suffix selects binary output; mixed case and the
		// CSV and RVMD choices go to the text branch.
		if ((filePath.endsWith("RVMDH") || filePath.endsWith("rvmdh"))) {
			if (targetVoxel.descriptor==null)  GridFileWriter.convertAsciiToBinaryGrid(targetVoxel, null,null,filePath, null);
			else GridFileWriter.writeBinaryGrid(targetVoxel, null,null,filePath, null);
		}
		else {
			PrintWriter pw = null;
			try {
				pw = new PrintWriter(new BufferedWriter(new FileWriter(filePath)));
				if (targetVoxel.descriptor==null) GridFileWriter.copyAsciiGrid(targetVoxel, null, null, pw, null);
				else GridFileWriter.writeAsciiGrid(targetVoxel, null, null, pw, null);
				pw.flush();
				// PrintWriter does not throw on write errors, so checkError turns a failed write
				// into an IOException for the message dialog below.
				if (pw.checkError()) throw new IOException(filePath);
				pw.close();
			}
			catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, e.toString(), MainApp.localize("Fehler"), JOptionPane.ERROR_MESSAGE);
			}
			finally {
				// Closes on the error path too; a second close of a PrintWriter has no effect.
				if (pw != null) pw.close();
			}
		}
		// Reached after a failed text write as well, so later writes of the target grid do not
		// carry this export's temp paths.
		targetVoxel.tempPaths.clear();
	}
	/**
	 * Takes the first target whose name equals the selected item; if no model or grid is found,
	 * targetVoxel stays null, events are re-enabled and the source list keeps its old contents.
	 */
	private void onTargetChanged() {
		String targetName = (String)voxelCombo.getSelectedItem();
		VoxelModel targetModel = null;
		int modelCount = targetModels.size();
		for (int i=0;i<modelCount;i++) {
			if (((VoxelModel)targetModels.get(i)).getName().compareTo(targetName)==0) {
				targetModel = (VoxelModel)targetModels.get(i);
				break;
			}
		}
		targetVoxel = null;
		try {
		targetVoxel = targetModel.getVoxelData().getGridSpec();
		}
		catch (NullPointerException e) { }
		if (targetVoxel == null) {
			suppressEvents = true;
			return;
		}
		updateSourceList() ;
	}
	/**
	 * Deletes each recorded file by its name inside the system temp directory and leaves tempFiles
	 * as is; the Close button and the window listener clear it afterwards.
	 */
	protected void deleteTempFiles() {
		int fileCount = tempFiles.size();
		for (int i=0;i<fileCount;i++) {
			FileNameUtils.deleteFileAt(System.getProperty("java.io.tmpdir"), FileNameUtils.getFileName((String)tempFiles.get(i)));
		}
	}

}
