package app.ui3;

import app.MainApp;
import app.dialog.SettingsPane;
import app.listener.DataSetListener;
import app.math.Point3d;
import profile.DrillLogMap;
import profile.Layer;
import profile.ProfileEditor;

import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

/**
 * Anzeigebereich für Daten.
 */
public class ViewSplitPane extends SplitPanelBase {
	/**
	 * Orientierung der Teilung
	 */
	private static int splitOrientation = 2;

	private MapToolBarPane infoPanel;

	private JPopupMenu popupMenu = null;
	
	JMenuItem showProfileItem;
	JMenuItem insertQuabebexItem;
	ProfileEditor selectedQuabebex = null;
	int selectedIndex = -1;

	public ViewSplitPane() {
		super(splitOrientation);

		this.setOpaque(true);

		infoPanel = new MapToolBarPane(this);
		setRightComponent(infoPanel);

		// The popup starts without items; selectQuabebex and selectQuabebexAt insert them when a
		// quabebex is selected.
		popupMenu = createPopupMenu();
		infoPanel.setPopupMenu(popupMenu);

		setOneTouchExpandable(true);

		// The object tree and settings tabs only become the left component when showSettingsTabs
		// is set.
		if (MainApp.showSettingsTabs) {
			SettingsPane settingsPane = new SettingsPane();
			JTabbedPane tabbedPane = new JTabbedPane();
			tabbedPane.add(MainApp.localize("Objekte"), treePanel);
			tabbedPane.add(MainApp.localize("Einstellungen"), settingsPane);
			setLeftComponent(tabbedPane);
		}
	}

	public void showItem(DataSetListener theMap) {
		infoPanel.addOverlayListener(theMap);
	}

	/**
	 * Fügt ein additionales Element hinzu
	 */
	public void addElement(Layer theMap) {
		treePanel.addObject(theMap);
		if (theMap instanceof DrillLogMap) {
			// DrillLogMap layers also receive overlay events; the cast requires DrillLogMap to
			// implement DataSetListener.
			infoPanel.addOverlayListener((DataSetListener) theMap);
		}
	}

	// Build popup menu
	private JPopupMenu createPopupMenu() {
		JPopupMenu PopupMenu = new JPopupMenu("Eingabe Menu");

		showProfileItem = new JMenuItem(MainApp.localize("Selektiertes Profil anzeigen"));
		showProfileItem.setEnabled(false);
		showProfileItem.addActionListener(new ShowProfileListener(this, PopupMenu));

		insertQuabebexItem = new JMenuItem(MainApp.localize("Bohrung einfuegen"));
		insertQuabebexItem.setEnabled(false);
		insertQuabebexItem.addActionListener(new QuabebexMenuListener(this, PopupMenu));

		PopupMenu.setLightWeightPopupEnabled(false);
		return PopupMenu;
	}

	/**
	 * Gibt das rechte Panel zurück.
	 */
	public MapToolBarPane getInfoPanel() {
		return infoPanel;
	}

	/**
	 * Gibt die Grenzen des aktuellen Daten-Bereiches zurück.
	 */
	public Rectangle2D.Double getDataBounds() {
		return infoPanel.getViewBounds();
	}

	/**
	 * Löscht alle Objekte der Objektliste
	 */
	public void clearObjects() {
		treePanel.clearAllCategories();
	}

	/**
	 * Aktualisiere Objektliste und Anzeige
	 */
	@Override
	public void refresh() {
		treePanel.repaintView();
		infoPanel.refreshMap();
	}

	/**
	 * Schreibt die aktuellen Layereinstellungen in writer
	 */
	public void writeSettings(PrintWriter writer) {
		Vector items = treePanel.getObjects();

		for (int i = 0; i < items.size(); i++) {
			Layer r = (Layer) items.get(i);
			// Each later print starts with a quote that closes the previous attribute value.
			// Optional attributes are written only when set.
			writer.print("<VIEWOBJECTSETTINGS NAME=\"" + MainApp.xmlText(r.getName()) + "\" visible2D=\"" + r.isVisible() + "\" is3DObject=\""
			    + r.is3DObject + "\" visible3D=\"" + r.isBound());

			writer.print("\" visibleVertical=\"" + r.visibleVertical);

			if (r.encrypted)
				writer.print("\" encryptdata=\"" + r.encrypted);

			writer.print("\" SubFolder=\"" + r.subFolder);

			if (r.getHyperlink() != null)
				writer.print("\" hyperlink=\"" + r.getHyperlink());

			writer.println("\" />");
		}
	}

	/**
	 * Zeigt eine zusätzliche Sonde-Anzeige an
	 */
	public void addMarker(Point3d theP) {
		infoPanel.updateStatusText(theP.x, theP.y, theP.z, null);
	}

	/**
	 * Gives the map the borehole view, which shows the boreholes picked with the Info tool.
	 */
	public void setBoreholeView(ViewPane boreholeView) {
		infoPanel.setBoreholeView(boreholeView);
	}

	/**
	 * Zeigt die erfolgte Selektion eines Objekts im Daten-Bereich im Infobereich an
	 */
	@Override
	public void setElementState(Layer theElement, boolean editable, boolean polygonsEditable, boolean linesEditable) {
		infoPanel.setControlsState(theElement, editable, polygonsEditable, linesEditable);
	}

	/**
	 * set section to be selectable (set section to null to deactivate)
	 * @param section
	 */
	public void selectQuabebex (ProfileEditor section) {
		// A hidden quabebex is treated like null and removes the menu item.
		if ((section != null) && !section.hidden) {
			selectedQuabebex = section;
			showProfileItem.setEnabled(true);
			showProfileItem.setText(MainApp.localize("Selektiertes Profil anzeigen") + " : " + selectedQuabebex.getName());
			popupMenu.insert(showProfileItem, 0);
		} else {
			showProfileItem.setEnabled(false);
			popupMenu.remove(showProfileItem);
		}
	}
	
	public void selectQuabebexAt(ProfileEditor section, int segmentIndex) {
		// The reader edition returns without touching the menu, so the insert item never appears
		// there.
		if (MainApp.isReaderEdition) return;
		// viewSettings is required because QuabebexMenuListener passes it to insertPoint.
		if ((section != null) && (MainApp.selectedBorehole != null)){
			selectedQuabebex = section;
			selectedIndex = segmentIndex;
			insertQuabebexItem.setEnabled(true);
			popupMenu.insert(insertQuabebexItem, 0);
		} else {
			insertQuabebexItem.setEnabled(false);
			popupMenu.remove(insertQuabebexItem);
		}
	}

	/**
	 * Zeigt die erfolgte Selektion der übergebenen Objekte im Daten-Bereich an
	 */
	@Override
	public void setItems(Vector selection) {
		infoPanel.setSelectedItems(selection);
	}

	/**
	 * Fügt anzuzeigende Objekte hinzu.
	 */
	public void addObjects(Vector newItems) {
		treePanel.reorderObjects(newItems);
	}

	public void setPaintSuspended(boolean b) {
		infoPanel.getMapCanvas().setPaintSuspended(b);
	}
}
