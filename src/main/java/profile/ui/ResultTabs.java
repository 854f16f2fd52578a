/*
 * Five tabs of read-only tables show, for every undeleted profile type and every layer or
 * parameter name, one of five texts of the matching layer: thicknessText, topText, baseText,
 * relTopText or relBaseText. refreshTables fills five parallel String grids of the same shape and
 * row order from owner.project and loads them into the models. Row 0 of each grid repeats the
 * column names, and column 0 holds the profile type names. A row selection in the visible tab is
 * copied to the other four by the TabSync listeners. applySelection then filters the owner's
 * legend grid to the selected profile types, shows the result in the bottom panel and lays out the
 * matching profiles.
 */
package profile.ui;

import app.MainApp;
import app.GeoFactorLayout;
import app.ui2.MathUtil;
import contour.ElevationGrid;
import contour.SurfaceImage;
import app.profile.LayerObject;
import app.profile.ProfileType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ResultTabs extends JTabbedPane {
	
/**
 * These are package-private so the TabSync listeners can read and change each table's selection.
 */
JTable thicknessTable;
JTable topDepthTable;
JTable baseDepthTable;
JTable topTeufeTable;
JTable baseTeufeTable;

private ProfileTableModel thicknessModel;
private ProfileTableModel topDepthModel;
private ProfileTableModel baseDepthModel;
private ProfileTableModel topTeufeModel;
private ProfileTableModel baseTeufeModel;

private ValueCellRenderer thicknessRenderer;
private ValueCellRenderer topDepthRenderer;
private ValueCellRenderer baseDepthRenderer;
private ValueCellRenderer topTeufeRenderer;
private ValueCellRenderer baseTeufeRenderer;

private JScrollPane thicknessScroll;
private JScrollPane topDepthScroll;
private JScrollPane baseDepthScroll;
private JScrollPane topTeufeScroll;
private JScrollPane baseTeufeScroll;

private String[] columnNames;
private String[][] thicknessData;
private String[][] topDepthData;
private String[][] baseDepthData;
private String[][] topTeufeData;
private String[][] baseTeufeData;

/**
 * Gives access to the project data and to the top and bottom panels that applySelection updates.
 */
ModelViewerDialog owner = null;
/**
 * Read by every TabSync listener; selectLayers clears it while it sets selections itself, so the
 * listeners return early and applySelection runs only once.
 */
boolean selectionSyncEnabled = true;

/**
 * Tabs are added in a fixed order: thickness 0, top depth 1, base depth 2, top Teufe 3, base Teufe
 * 4. Each TabSync listener relies on that index to act only for its own table.
 */
public ResultTabs(ModelViewerDialog own) {
	owner = own;
	JPanel p1 = new JPanel();
	p1.setLayout(new BorderLayout());
	thicknessModel = new ProfileTableModel(this);
	thicknessTable = new JTable(thicknessModel);
	thicknessTable.setFillsViewportHeight(true);
	thicknessRenderer = new ValueCellRenderer(this);
	// Registered for String.class, the class ProfileTableModel reports for every column, so every
	// cell uses it; fitColumnWidths depends on this when it casts the renderer.
	thicknessTable.setDefaultRenderer(String.class, thicknessRenderer);
	thicknessTable.setRowHeight((int)MathUtil.round(MainApp.fontSize*2.,0));
	thicknessTable.setRowSelectionAllowed(true);
	thicknessTable.setColumnSelectionAllowed(false);
	// With auto-resize off, the widths set by fitColumnWidths are kept and the horizontal scroll
	// bar can appear.
	thicknessTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	thicknessTable.getSelectionModel().addListSelectionListener(thicknessSelectionListener());
	thicknessScroll = new JScrollPane(thicknessTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	p1.add(thicknessScroll, BorderLayout.CENTER);

	JPanel p2 = new JPanel();
	p2.setLayout(new BorderLayout());
	topDepthModel = new ProfileTableModel(this);
	topDepthTable = new JTable(topDepthModel);
	topDepthTable.setFillsViewportHeight(true);
	topDepthRenderer = new ValueCellRenderer(this);
	topDepthTable.setDefaultRenderer(String.class, topDepthRenderer);
	topDepthTable.setRowHeight((int)MathUtil.round(MainApp.fontSize*2.,0));
	topDepthTable.setRowSelectionAllowed(true);
	topDepthTable.setColumnSelectionAllowed(false);
	topDepthTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	topDepthTable.getSelectionModel().addListSelectionListener(topDepthSelectionListener());
	topDepthScroll = new JScrollPane(topDepthTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	p2.add(topDepthScroll, BorderLayout.CENTER);

	JPanel p3 = new JPanel();
	p3.setLayout(new BorderLayout());
	baseDepthModel = new ProfileTableModel(this);
	baseDepthTable = new JTable(baseDepthModel);
	baseDepthTable.setFillsViewportHeight(true);
	baseDepthRenderer = new ValueCellRenderer(this);
	baseDepthTable.setDefaultRenderer(String.class, baseDepthRenderer);
	baseDepthTable.setRowHeight((int)MathUtil.round(MainApp.fontSize*2.,0));
	baseDepthTable.setRowSelectionAllowed(true);
	baseDepthTable.setColumnSelectionAllowed(false);
	baseDepthTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	baseDepthTable.getSelectionModel().addListSelectionListener(baseDepthSelectionListener());
	baseDepthScroll = new JScrollPane(baseDepthTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	p3.add(baseDepthScroll, BorderLayout.CENTER);

	JPanel p4 = new JPanel();
	p4.setLayout(new BorderLayout());
	topTeufeModel = new ProfileTableModel(this);
	topTeufeTable = new JTable(topTeufeModel);
	topTeufeTable.setFillsViewportHeight(true);
	topTeufeRenderer = new ValueCellRenderer(this);
	topTeufeTable.setDefaultRenderer(String.class, topTeufeRenderer);
	topTeufeTable.setRowHeight((int)MathUtil.round(MainApp.fontSize*2.,0));
	topTeufeTable.setRowSelectionAllowed(true);
	topTeufeTable.setColumnSelectionAllowed(false);
	topTeufeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	topTeufeTable.getSelectionModel().addListSelectionListener(topTeufeSelectionListener());
	topTeufeScroll = new JScrollPane(topTeufeTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	p4.add(topTeufeScroll, BorderLayout.CENTER);

	JPanel p5 = new JPanel();
	p5.setLayout(new BorderLayout());
	baseTeufeModel = new ProfileTableModel(this);
	baseTeufeTable = new JTable(baseTeufeModel);
	baseTeufeTable.setFillsViewportHeight(true);
	baseTeufeRenderer = new ValueCellRenderer(this);
	baseTeufeTable.setDefaultRenderer(String.class, baseTeufeRenderer);
	baseTeufeTable.setRowHeight((int)MathUtil.round(MainApp.fontSize*2.,0));
	baseTeufeTable.setRowSelectionAllowed(true);
	baseTeufeTable.setColumnSelectionAllowed(false);
	baseTeufeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	baseTeufeTable.getSelectionModel().addListSelectionListener(baseTeufeSelectionListener());
	baseTeufeScroll = new JScrollPane(baseTeufeTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	p5.add(baseTeufeScroll, BorderLayout.CENTER);

	add(p1, MainApp.localize("Maechtigkeit"));
	add(p2, MainApp.localize("Tiefe Top"));
	add(p3, MainApp.localize("Tiefe Basis"));
	add(p4, MainApp.localize("Teufe Top"));
	add(p5, MainApp.localize("Teufe Basis"));
}

/**
 * Rebuilds all five grids from owner.project and reloads the tables; if the profile list is null
 * it returns at once and the tables keep their old contents.
 */
protected void refreshTables() {
	if (owner.project.profiles == null) {
		return;
	}
	// Deleted profile types are left out, so the grid rows follow the order of the undeleted ones.
	Vector profileTable = new Vector();
	for (int i=0; i<owner.project.profiles.size(); i++) {
		if (!((ProfileType)owner.project.profiles.get(i)).deleted) {
			profileTable.add(owner.project.profiles.get(i));
		}
	}

	Vector dataSets;
	// A voxel source uses parameter names as columns; any other source type uses layer names.
	if (owner.project.sourceType.compareTo("voxel")==0) {
		dataSets = owner.project.getParameterNames();
	} else {
		dataSets = owner.project.getAllLayerNames();
	}
	columnNames = new String[dataSets.size()+1];
	columnNames[0] = "Layer"+System.lineSeparator()+"ProfileType";
	for (int i=0; i<dataSets.size(); i++) {
		columnNames[i+1] = (String)dataSets.get(i);
	}
	// Each grid has one extra row and column for labels: 2 profile types and 3 layers give 3 x 4
	// grids, with row 0 holding the label, L1, L2 and L3, followed by one row per profile type.
	thicknessData = new String[profileTable.size()+1][dataSets.size()+1];
	topDepthData = new String[profileTable.size()+1][dataSets.size()+1];
	baseDepthData = new String[profileTable.size()+1][dataSets.size()+1];
	topTeufeData = new String[profileTable.size()+1][dataSets.size()+1];
	baseTeufeData = new String[profileTable.size()+1][dataSets.size()+1];

	thicknessData[0][0] = "ProfileType / Layer";
	topDepthData[0][0] = "ProfileType / Layer";
	baseDepthData[0][0] = "ProfileType / Layer";
	topTeufeData[0][0] = "ProfileType / Layer";
	baseTeufeData[0][0] = "ProfileType / Layer";

	for (int i=0; i<profileTable.size(); i++) {
		thicknessData[i+1][0] = ((ProfileType)profileTable.get(i)).getName();
		topDepthData[i+1][0] = ((ProfileType)profileTable.get(i)).getName();
		baseDepthData[i+1][0] = ((ProfileType)profileTable.get(i)).getName();
		topTeufeData[i+1][0] = ((ProfileType)profileTable.get(i)).getName();
		baseTeufeData[i+1][0] = ((ProfileType)profileTable.get(i)).getName();
		for (int j=0; j<dataSets.size(); j++) {
			// Row 0's names are written only during the first profile pass, so with no undeleted
			// profile types every cell of row 0 except [0][0] stays null.
			if (i==0) {
				thicknessData[i][j+1] = (String)dataSets.get(j);
				topDepthData[i][j+1] = (String)dataSets.get(j);
				baseDepthData[i][j+1] = (String)dataSets.get(j);
				topTeufeData[i][j+1] = (String)dataSets.get(j);
				baseTeufeData[i][j+1] = (String)dataSets.get(j);
			}
			// A cell stays empty when the profile type has no layer of that name; if names repeat,
			// the break makes the first entry win.
			thicknessData[i+1][j+1] = "";
			topDepthData[i+1][j+1] = "";
			baseDepthData[i+1][j+1] = "";
			topTeufeData[i+1][j+1] = "";
			baseTeufeData[i+1][j+1] = "";
			for (int k=0; k<((ProfileType)profileTable.get(i)).getEntries().size(); k++) {
				LayerObject lay = (LayerObject)((ProfileType)profileTable.get(i)).getEntries().get(k);
				if (lay.getName().compareTo((String)dataSets.get(j))==0) {
					thicknessData[i+1][j+1] = lay.thicknessText();
					topDepthData[i+1][j+1] = lay.topText();
					baseDepthData[i+1][j+1] = lay.baseText();
					topTeufeData[i+1][j+1] = lay.relTopText();
					baseTeufeData[i+1][j+1] = lay.relBaseText();
					break;
				}
			}
		}
	}

	// Column widths are measured after setData so that the renderer works on the new contents.
	thicknessModel.setData(thicknessData, columnNames);
	thicknessTable.revalidate();
	fitColumnWidths(thicknessTable);
	thicknessScroll.getViewport().revalidate();

	topDepthModel.setData(topDepthData, columnNames);
	topDepthTable.revalidate();
	fitColumnWidths(topDepthTable);
	topDepthScroll.getViewport().revalidate();

	baseDepthModel.setData(baseDepthData, columnNames);
	baseDepthTable.revalidate();
	fitColumnWidths(baseDepthTable);
	baseDepthScroll.getViewport().revalidate();

	topTeufeModel.setData(topTeufeData, columnNames);
	topTeufeTable.revalidate();
	fitColumnWidths(topTeufeTable);
	topTeufeScroll.getViewport().revalidate();

	baseTeufeModel.setData(baseTeufeData, columnNames);
	baseTeufeTable.revalidate();
	fitColumnWidths(baseTeufeTable);
	baseTeufeScroll.getViewport().revalidate();
}

/**
 * These return the grid arrays themselves; refreshTables replaces them with new arrays rather than
 * changing them in place.
 */
protected String[][] getThicknessData() {
	return thicknessData;
}

protected String[][] getTopDepthData() {
	return topDepthData;
}

protected String[][] getBaseDepthData() {
	return baseDepthData;
}

protected String[][] getTopTeufeData() {
	return topTeufeData;
}

protected String[][] getBaseTeufeData() {
	return baseTeufeData;
}

/**
 * Selects, in all five tables, the rows whose names match the given ProfileType objects, then
 * applies that selection once. A null or empty vector clears the filter through applySelection but
 * leaves the table selections unchanged.
 */
protected void selectLayers(Vector layers) {
	ProfileType currentProfile = null;
	if (layers==null) {
		applySelection(new int[0]);
		return;
	}
	if (layers.isEmpty()) {
		applySelection(new int[0]);
		return;
	}
	Vector rowsSelected = new Vector();
	for (int i=0; i<layers.size(); i++) {
		// Column 0 holds the same names in all five grids, so the thickness grid gives the row for
		// every table. The first matching row is taken, and names with no row are skipped.
		for (int j=0; j<thicknessData.length; j++) {
			if (thicknessData[j][0].compareTo(((ProfileType)layers.get(i)).getName())==0) {
				rowsSelected.add(j);
				break;
			}
		}
	}
	int[] rowsToApply = new int[rowsSelected.size()];
	// Without this, each changeSelection below would reach the visible tab's listener, which would
	// copy the selection again and call applySelection.
	selectionSyncEnabled = false;
	for (int i=0; i<rowsSelected.size(); i++) {
		rowsToApply[i] = (int)rowsSelected.get(i);
		for (int j=0; j<thicknessTable.getColumnCount(); j++) {
			// The first call passes toggle false and replaces any earlier selection. Every later
			// call adds the row to the selection.
			if (i==0 && j==0) {
				thicknessTable.changeSelection((int)rowsSelected.get(i), j, false, false);
				topDepthTable.changeSelection((int)rowsSelected.get(i), j, false, false);
				baseDepthTable.changeSelection((int)rowsSelected.get(i), j, false, false);
				topTeufeTable.changeSelection((int)rowsSelected.get(i), j, false, false);
				baseTeufeTable.changeSelection((int)rowsSelected.get(i), j, false, false);
			} else {
				thicknessTable.addRowSelectionInterval((int)rowsSelected.get(i), (int)rowsSelected.get(i));
				topDepthTable.addRowSelectionInterval((int)rowsSelected.get(i), (int)rowsSelected.get(i));
				baseDepthTable.addRowSelectionInterval((int)rowsSelected.get(i), (int)rowsSelected.get(i));
				topTeufeTable.addRowSelectionInterval((int)rowsSelected.get(i), (int)rowsSelected.get(i));
				baseTeufeTable.addRowSelectionInterval((int)rowsSelected.get(i), (int)rowsSelected.get(i));
			}
		}
	}
	selectionSyncEnabled = true;
	applySelection(rowsToApply);
	repaint();
}

/**
 * Sets each column's preferred width to its widest rendered cell plus 1, at least 15 and at most
 * 300. Cells of 40 and 420 give 300, and a table with no rows gives 15. Only body cells are
 * measured, not the JTable header, but data row 0 repeats the column names except in column 0.
 */
private void fitColumnWidths(JTable table) {
	int width = 0;
	TableColumnModel colM = table.getColumnModel();
	for (int column = 0; column < table.getColumnCount(); column++) {
		width = 15;
		for (int row = 0; row < table.getRowCount(); row++) {
			// The cast holds because ValueCellRenderer is the default renderer for String.class,
			// the only column class the model reports.
			ValueCellRenderer renderer = (ValueCellRenderer) table.getCellRenderer(row, column);
			Component comp = table.prepareRenderer(renderer, row, column);
			width = Math.max (comp.getPreferredSize().width +1 , width);
		}
		if (width>300) {
			width = 300;
		}
		TableColumn col = colM.getColumn(column);
		col.setPreferredWidth(width);
	}
}

/**
 * Passes a subset of the current legend elevation grid depending on selected profile types.
 */
void applySelection(int[] rowsSelected) {
	// With no rows, the image from profileModel.getData() is shown without a caption,
	// selectedProfiles becomes null and the whole profiles list goes to layoutProfiles.
	if (rowsSelected.length==0) {
		owner.bottomPanel.showImage(owner.project.profileModel.getData().getImage(), "", null);
		owner.project.selectedProfiles = null;
		owner.topPanel.profilePanel.layoutProfiles(owner.project.profiles);
		return;
	}
	// A selection of row 0 alone still takes this path: every cell becomes 1.e33F, count stays 0
	// and an empty selectedProfiles is laid out.
	owner.project.selectedProfiles = new Vector<>();
	ElevationGrid legendNvOrig = owner.project.profileModel.getGrid();
	GeoFactorLayout geoLayout = owner.project.profileModel.getSettings();
	int count = 0;
	// A grid cell keeps its value only if it lies within 1e-6 of a selected row's name read as a
	// float; every other cell becomes 1.e33F. With rows named 3 and 7, a cell of 7.0 is kept and
	// counted, while a cell of 5.0 is not.
	float[] valuesNew = new float[legendNvOrig.getRawValues().length];
	for (int i=0; i<legendNvOrig.getRawValues().length; i++) {
		int foundLegends=0;
		for (int j=0; j<rowsSelected.length; j++) {
			// row 0 holds the column headers
			if (rowsSelected[j]==0) {
				continue;
			}
			// Float.parseFloat throws NumberFormatException when a selected row's name is not
			// numeric.
			float f = Float.parseFloat(thicknessData[rowsSelected[j]][0]);
			if (Math.abs(legendNvOrig.getRawValues()[i] - f) < 1.e-6) {
				count++;
				foundLegends=1;
				break;
			}
		}
		if (foundLegends==0) {
			valuesNew[i] = 1.e33F;
		} else {
			valuesNew[i] = legendNvOrig.getRawValues()[i];
		}
	}
	// Profile types are looked up by name in the full profiles list, taking the first match, and
	// are listed in selection order.
	for (int j=0; j<rowsSelected.length; j++) {
		if (rowsSelected[j]==0) {
			continue;
		}
		String profileName = thicknessData[rowsSelected[j]][0];
		for (int z=0; z<owner.project.profiles.size(); z++) {
			if (((ProfileType)owner.project.profiles.get(z)).getName().compareTo(profileName)==0) {
				owner.project.selectedProfiles.add(owner.project.profiles.get(z));
				break;
			}
		}
	}

	// The new grid has the same coordinates and origin as the legend grid; only the values differ.
	ElevationGrid filteredNv = new ElevationGrid(legendNvOrig.getXCoords(), legendNvOrig.getYCoords(), legendNvOrig.getOriginX(), legendNvOrig.getOriginY(), valuesNew, false, null);
	SurfaceImage filteredSurfaceImg = new SurfaceImage(geoLayout.colorMap, geoLayout.transparency2D, filteredNv, false);
	owner.bottomPanel.showImage(filteredSurfaceImg.getImage(), "Cell count: "+Integer.toString(count), null);
	owner.topPanel.profilePanel.layoutProfiles(owner.project.selectedProfiles);
}

/**
 * Each factory returns a new listener bound to this; the constructor attaches one to each table's
 * selection model.
 */
public ListSelectionListener thicknessSelectionListener() {
	return new ThicknessTabSync(this);
}

public ListSelectionListener topDepthSelectionListener() {
	return new TopDepthTabSync(this);
}

public ListSelectionListener baseDepthSelectionListener() {
	return new BaseDepthTabSync(this);
}

public ListSelectionListener topTeufeSelectionListener() {
	return new TopTeufeTabSync(this);
}

public ListSelectionListener baseTeufeSelectionListener() {
	return new BaseTeufeTabSync(this);
}

}
