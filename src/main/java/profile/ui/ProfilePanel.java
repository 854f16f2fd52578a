/*
 * Shows profile types as bar-chart tiles in a scrollable grid: either the main set on white or the
 * deleted set on light grey, as chosen by deletedMode. A layout method first sizes the tiles from
 * the measured panel. It then builds each chart from the project's legend or colour ramp and
 * places it, and paintComponent draws the charts at their origins. In the main panel, mouse
 * handlers let the user drag a chart to the front. A right-click opens a popup for the profile
 * under the cursor. The selection is held as selectedIndex into profiles, while visibleProfiles
 * holds the drawing order.
 */
package profile.ui;

import app.GeoFactorLayout;
import app.MainApp;
import app.profile.BarChartImage;
import app.profile.ProfileType;
import app.ui2.ColorRamp;
import app.ui2.LegendPanel;
import app.ui2.SymbolEntry;
import contour.SurfaceImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class ProfilePanel
  extends JPanel
  implements MouseListener, MouseMotionListener
{
  private ModelViewerDialog owner = null;
  private boolean deletedMode = false;
  /**
   * Profiles in layout order after any sort; selectedIndex and targetIndex are indexes into this
   * array.
   */
  ProfileType[] profiles = null;
  /**
   * The same profiles in drawing order. Entry 0 is painted last and is also the first one
   * hit-tested, so it is the chart on top.
   */
  private Vector visibleProfiles = null;
  LegendPanel legend = null;
  ColorRamp colorRamp = null;
  /**
   * mergeCategory searches this list as well as profiles when it relinks profiles.
   */
  protected Vector removedProfiles = new Vector();
  /**
   * A value of 1 means not yet measured; the layout methods then take the current getWidth or
   * getHeight instead.
   */
  int panelWidth = 1;
  int panelHeight = 1;
  private int contentWidth = 1;
  private int contentHeight = 1;
  private int cellWidth = 1;
  private int cellHeight = 1;
  private double scale = 1.0D;
  /**
   * -1 when nothing is selected; mousePressed resets it on every press.
   */
  int selectedIndex = -1;
  /**
   * Set on right-click to the profile that the selected one overlaps most, or -1 if none overlaps
   * by more than 1.
   */
  int targetIndex = -1;
  /**
   * Distance from the grab point to the chart origin, kept so that a dragged chart does not jump
   * under the cursor.
   */
  private int offsetX = 0;
  private int offsetY = 0;
  /**
   * While true, PanelResizeListener records each new size into panelWidth and panelHeight. Every
   * layout method sets it to false before changing the preferred size.
   */
  boolean trackSize = true;
  private JPopupMenu popupMenu = null;
  
  public ProfilePanel(ModelViewerDialog owner, boolean deletedMode)
  {
    this.owner = owner;
    this.deletedMode = deletedMode;
    if (!deletedMode) {
      setBackground(Color.white);
    } else {
      setBackground(Color.LIGHT_GRAY);
    }
    addMouseMotionListener(this);
    addMouseListener(this);
    addComponentListener(new PanelResizeListener(this, deletedMode, owner));
    
    // the first entry is replaced by the profile name label when the menu is shown
    this.popupMenu = new JPopupMenu();
    this.popupMenu.addSeparator();
    
    JMenuItem item = null;
    // Main panel menu: colour change; then delete and merge, but only when owner.document is null;
    // then similarity and neighbour selection. The deleted panel gets a single restore item.
    if (!deletedMode)
    {
      item = new JMenuItem(MainApp.localize("Farbe aendern"));
      item.addActionListener(new PickColorListener(this));
      this.popupMenu.add(item);
      this.popupMenu.addSeparator();
    }
    if (deletedMode) {
      item = new JMenuItem(MainApp.localize("Wiederherstellen"));
    } else {
      item = new JMenuItem(MainApp.localize("Loeschen"));
    }
    if (!deletedMode)
    {
      item.addActionListener(new DeleteProfileListener(this, owner));
      JMenuItem mergeItem = new JMenuItem(MainApp.localize("Mit ueberlappendem Profil vereinen"));
      
      mergeItem.addActionListener(new MergeProfileListener(this, owner));
      // With a document open, these two items are built but left out of the menu, while the
      // separator below is still added.
      if (owner.document == null)
      {
        this.popupMenu.add(item);
        this.popupMenu.add(mergeItem);
      }
      this.popupMenu.addSeparator();
      item = new JMenuItem(MainApp.localize("Selektiere aehnliche Profiltypen"));
      
      item.addActionListener(new SimilarityCheckListener(this, owner));
      this.popupMenu.add(item);
      
      item = new JMenuItem(MainApp.localize("Selektiere nahe Profiltypen"));
      
      item.addActionListener(new NeighbourCheckListener(this, owner));
      this.popupMenu.add(item);
    }
    else
    {
      item.addActionListener(new RestoreProfileListener(this, owner));
      this.popupMenu.add(item);
    }
  }
  
  /**
   * Charts are painted from the last visible entry to the first, so index 0 ends up on top. The
   * main panel draws only profiles not deleted, and the deleted panel draws only the deleted
   * ones.
   */
  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    if (!this.deletedMode) {
      g.setColor(Color.white);
    } else {
      g.setColor(Color.LIGHT_GRAY);
    }
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(Color.black);
    // Before the first layout there is nothing to draw beyond the background.
    if (this.profiles == null) {
      return;
    }
    for (int i = this.visibleProfiles.size() - 1; i >= 0; i--)
    {
      BarChartImage image = ((ProfileType)this.visibleProfiles.get(i)).getChart();
      if (this.deletedMode)
      {
        if (((ProfileType)this.visibleProfiles.get(i)).deleted) {
          g.drawImage(image, image.getOrigin()[0], image.getOrigin()[1], this);
        }
      }
      else if (!((ProfileType)this.visibleProfiles.get(i)).deleted) {
        g.drawImage(image, image.getOrigin()[0], image.getOrigin()[1], this);
      }
    }
  }
  
  protected void layoutProfiles(Vector profileVector)
  {
    // A null vector only repaints the current state at once through getGraphics, without changing
    // the layout. In the deleted panel this method returns without doing anything.
    if (profileVector == null)
    {
      Graphics g = getGraphics();
      paintComponent(g);
      g.dispose();
      return;
    }
    if (this.deletedMode) {
      return;
    }
    // The first layout adopts the current component size; later layouts keep the stored size.
    if (this.panelWidth == 1) {
      this.panelWidth = getWidth();
    }
    if (this.panelHeight == 1) {
      this.panelHeight = getHeight();
    }
    // On voxel grids the voxel legend is used, then the voxel colour scale. If both are null, an
    // empty LegendPanel keeps legend non-null so charts always take the legend path.
    if (this.owner.project.sourceType.equals("voxel"))
    {
      this.legend = this.owner.project.voxelValues;
      if (this.legend == null)
      {
        this.colorRamp = this.owner.project.modelSource;
        if (this.colorRamp == null) {
          this.legend = new LegendPanel();
        }
      }
    }
    else
    {
      this.legend = this.owner.project.modelValues;
    }
    if (profileVector == null) {
      return;
    }
    // Both lists start in the caller's order; only profiles is reordered by the sort below.
    this.visibleProfiles = new Vector();
    this.profiles = new ProfileType[profileVector.size()];
    for (int i = 0; i < profileVector.size(); i++)
    {
      this.profiles[i] = ((ProfileType)profileVector.get(i));
      this.visibleProfiles.add(profileVector.get(i));
    }
    // Ten columns, or fifteen when there are more than 30 profiles.
    double columns = 0.0D;
    if (!this.deletedMode)
    {
      columns = 10.0D;
      if (this.profiles.length > 30) {
        columns = 15.0D;
      }
    }
    else
    {
      columns = 2.0D;
    }
    // rows can be fractional; for example, 25 profiles in 10 columns gives 2.5.
    double rows = this.profiles.length / columns;
    if (!this.deletedMode) {
      // sortDescending reorders profiles by cellCount and runs arrangeProfiles; the loop below
      // then lays out the sorted array again.
      sortDescending();
    }
    // Tile width is the column share minus the gaps, with a floor of six font sizes minus the
    // gaps. For example, panelWidth 800, 10 columns and fontSize 12 give max(80-15-1, 72-15-1) =
    // 64, and panelHeight 600 gives a height of 270.
    int chartWidth = Math.max((int)(this.panelWidth / columns) - 15 - (int)(15.0D / columns), 
      MainApp.fontSize * 6 - 15 - (int)(15.0D / columns));
    int chartHeight = (int)(this.panelHeight / 2.0D) - 30;
    
    // Content covers all tiles plus 15-pixel gaps. With 25 profiles this is 10*64+165 = 805 wide
    // and (int)(270*3.5)+(int)37.5 = 982 high, so the height allows one tile row more than the
    // fractional row count.
    this.contentWidth = ((int)(columns * chartWidth) + (int)(15.0D * (columns + 1.0D)));
    this.contentHeight = ((int)(chartHeight * (rows + 1.0D)) + (int)(15.0D * rows));
    
    this.trackSize = false;
    setPreferredSize(new Dimension(this.contentWidth, this.contentHeight));
    this.trackSize = false;
    if (!this.deletedMode)
    {
      this.owner.topPanel.leftScroll.setPreferredSize(new Dimension(this.panelWidth, this.panelHeight));
      this.owner.topPanel.leftScroll.getViewport().revalidate();
    }
    int xi = 15;
    int yi = 15;
    // Vertical pixels per unit of the relZ range, after three text lines and 3 more pixels are
    // held back; for example, 270-36-3 leaves 231 pixels to span the range.
    this.scale = ((chartHeight - MainApp.fontSize * 3 - 3) / (this.owner.project.relZMax - this.owner.project.relZMin));
    boolean atValuesExist = false;
    if ((this.owner.project.secondParameter != null) && 
      (!this.owner.project.secondParameter.equals(""))) {
      atValuesExist = true;
    }
    // Tiles fill left to right from (15,15). After every columns-th profile, x resets and y drops
    // by one tile height plus the gap; with 10 columns, the 11th profile (i = 10) starts row two.
    for (int i = 0; i < this.profiles.length; i++)
    {
      // legend is preferred. colorRamp is used only when legend is null, which on voxel grids
      // means voxelValues was null and modelSource was not.
      if (this.legend != null) {
        this.profiles[i].createChart(this.legend, chartWidth, chartHeight, this.scale, atValuesExist);
      } else {
        this.profiles[i].createChart(this.colorRamp, chartWidth, chartHeight, this.scale, atValuesExist);
      }
      this.profiles[i].adjustChart(xi, yi);
      this.profiles[i].moveChart(xi, yi);
      xi += chartWidth + 15;
      if ((i > 0) && ((i + 1) % (int)columns == 0))
      {
        xi = 15;
        yi += chartHeight + 15;
      }
    }
    repaint();
  }
  
  /**
   * Deleted-panel layout from a legend LegendPanel, and a no-op in the main panel. A null vector or
   * legend clears the visible set and repaints at once.
   */
  protected void layoutProfileList(Vector profileVector, LegendPanel legend)
  {
    if (!this.deletedMode) {
      return;
    }
    if ((profileVector == null) || (legend == null))
    {
      this.visibleProfiles = new Vector();
      Graphics g = getGraphics();
      paintComponent(g);
      g.dispose();
      return;
    }
    this.legend = legend;
    if (this.panelWidth == 1) {
      this.panelWidth = getWidth();
    }
    if (this.panelHeight == 1) {
      this.panelHeight = getHeight();
    }
    this.visibleProfiles = new Vector();
    // A fixed four-column grid with 7-pixel gaps. Tile width depends only on the font size
    // (fontSize 12 gives 64), and tile height is half the panel height less 14.
    double columns = 4.0D;
    double rows = profileVector.size() / columns;
    this.profiles = new ProfileType[profileVector.size()];
    
    this.cellWidth = (MainApp.fontSize * 6 - 7 - 1);
    this.cellHeight = ((int)(this.panelHeight / 2.0D) - 14);
    
    // The same scale idea as the main panel, but with the text allowance computed from fontSize-2
    // and 3 pixels added.
    this.scale = ((this.cellHeight - (MainApp.fontSize - 2) * 3 + 3) / (
      this.owner.project.relZMax - this.owner.project.relZMin));
    
    this.contentWidth = ((int)(columns * this.cellWidth) + (int)(7.0D * (columns + 1.0D)));
    this.contentHeight = ((int)(this.cellHeight * (rows + 1.0D)) + (int)(7.0D * rows));
    
    this.trackSize = false;
    setPreferredSize(new Dimension(this.contentWidth, this.contentHeight));
    this.trackSize = false;
    
    this.owner.topPanel.rightScroll.setPreferredSize(new Dimension(this.panelWidth, this.panelHeight));
    this.owner.topPanel.rightScroll.getViewport().revalidate();
    
    int xi = 7;
    int yi = 7;
    boolean atValuesExist = false;
    if ((this.owner.project.secondParameter != null) && 
      (!this.owner.project.secondParameter.equals(""))) {
      atValuesExist = true;
    }
    // Each chart is built and placed, and visibleProfiles and profiles are filled in the caller's
    // order; no sort is applied.
    for (int i = 0; i < profileVector.size(); i++)
    {
      ((ProfileType)profileVector.get(i)).createChart(legend, this.cellWidth, this.cellHeight, 
        this.scale, atValuesExist);
      ((ProfileType)profileVector.get(i)).adjustChart(xi, yi);
      this.visibleProfiles.add(profileVector.get(i));
      this.profiles[i] = ((ProfileType)profileVector.get(i));
      xi += this.cellWidth + 7;
      // Wraps after every fourth tile; for example, i = 3 ends row one and i = 4 starts at x = 7
      // one row down.
      if ((i > 0) && ((i + 1) % (int)columns == 0))
      {
        xi = 7;
        yi += this.cellHeight + 7;
      }
    }
    repaint();
  }
  
  /**
   * Same as layoutProfileList, but charts are coloured from a ColorRamp instead of a legend
   * LegendPanel.
   */
  protected void layoutProfileMap(Vector profileVector, ColorRamp colorRamp)
  {
    if (!this.deletedMode) {
      return;
    }
    if ((profileVector == null) || (colorRamp == null))
    {
      this.visibleProfiles = new Vector();
      Graphics g = getGraphics();
      paintComponent(g);
      g.dispose();
      return;
    }
    // Stores the ramp; legend keeps whatever value it had. relayoutVisible and renderToImage use
    // legend whenever it is non-null.
    this.colorRamp = colorRamp;
    if (this.panelWidth == 1) {
      this.panelWidth = getWidth();
    }
    if (this.panelHeight == 1) {
      this.panelHeight = getHeight();
    }
    this.visibleProfiles = new Vector();
    double columns = 4.0D;
    double rows = profileVector.size() / columns;
    this.profiles = new ProfileType[profileVector.size()];
    
    this.cellWidth = (MainApp.fontSize * 6 - 7 - 1);
    this.cellHeight = ((int)(this.panelHeight / 2.0D) - 14);
    
    this.scale = ((this.cellHeight - (MainApp.fontSize - 2) * 3 + 3) / (
      this.owner.project.relZMax - this.owner.project.relZMin));
    
    this.contentWidth = ((int)(columns * this.cellWidth) + (int)(7.0D * (columns + 1.0D)));
    this.contentHeight = ((int)(this.cellHeight * (rows + 1.0D)) + (int)(7.0D * rows));
    
    this.trackSize = false;
    setPreferredSize(new Dimension(this.contentWidth, this.contentHeight));
    this.trackSize = false;
    
    this.owner.topPanel.rightScroll.setPreferredSize(new Dimension(this.panelWidth, this.panelHeight));
    this.owner.topPanel.rightScroll.getViewport().revalidate();
    
    int xi = 7;
    int yi = 7;
    boolean atValuesExist = false;
    if ((this.owner.project.secondParameter != null) && 
      (!this.owner.project.secondParameter.equals(""))) {
      atValuesExist = true;
    }
    // Same loop as in layoutProfileList, with the ramp in place of the legend.
    for (int i = 0; i < profileVector.size(); i++)
    {
      ((ProfileType)profileVector.get(i)).createChart(colorRamp, this.cellWidth, this.cellHeight, 
        this.scale, atValuesExist);
      ((ProfileType)profileVector.get(i)).adjustChart(xi, yi);
      this.visibleProfiles.add(profileVector.get(i));
      this.profiles[i] = ((ProfileType)profileVector.get(i));
      xi += this.cellWidth + 7;
      if ((i > 0) && ((i + 1) % (int)columns == 0))
      {
        xi = 7;
        yi += this.cellHeight + 7;
      }
    }
    repaint();
  }
  
  protected void arrangeProfiles()
  {
    // Recomputes the main-panel grid from the stored panelWidth and panelHeight and rebuilds every
    // chart in the current profiles order. Unlike layoutProfiles, it keeps the stored legend and
    // ramp and does not repaint.
    if (this.deletedMode) {
      return;
    }
    double columns = 0.0D;
    columns = 10.0D;
    if (this.profiles.length > 30) {
      columns = 15.0D;
    }
    double rows = this.profiles.length / columns;
    // The result is stored in cellWidth and cellHeight, which renderToImage reuses when exporting.
    this.cellWidth = Math.max((int)(this.panelWidth / columns) - 15 - (int)(15.0D / columns), 
      MainApp.fontSize * 6 - 15 - (int)(15.0D / columns));
    
    this.cellHeight = ((int)(this.panelHeight / 2.0D) - 30);
    
    this.contentWidth = ((int)(columns * this.cellWidth) + (int)(15.0D * (columns + 1.0D)));
    this.contentHeight = ((int)(this.cellHeight * (rows + 1.0D)) + (int)(15.0D * rows));
    
    this.trackSize = false;
    setPreferredSize(new Dimension(this.contentWidth, this.contentHeight));
    this.trackSize = false;
    if (!this.deletedMode)
    {
      this.owner.topPanel.leftScroll.setPreferredSize(new Dimension(this.panelWidth, this.panelHeight));
      this.owner.topPanel.leftScroll.getViewport().revalidate();
    }
    int xi = 15;
    int yi = 15;
    this.scale = ((this.cellHeight - MainApp.fontSize * 3 + 3) / (
      this.owner.project.relZMax - this.owner.project.relZMin));
    
    boolean atValuesExist = false;
    if ((this.owner.project.secondParameter != null) && 
      (!this.owner.project.secondParameter.equals(""))) {
      atValuesExist = true;
    }
    // profiles must already be set by an earlier layout.
    for (int i = 0; i < this.profiles.length; i++)
    {
      if (this.legend != null) {
        this.profiles[i].createChart(this.legend, this.cellWidth, this.cellHeight, this.scale, 
          atValuesExist);
      } else {
        this.profiles[i].createChart(this.colorRamp, this.cellWidth, this.cellHeight, this.scale, atValuesExist);
      }
      this.profiles[i].adjustChart(xi, yi);
      this.profiles[i].moveChart(xi, yi);
      xi += this.cellWidth + 15;
      if ((i > 0) && ((i + 1) % (int)columns == 0))
      {
        xi = 15;
        yi += this.cellHeight + 15;
      }
    }
  }
  
  protected void relayoutVisible()
  {
    // Lays out visibleProfiles in the deleted panel's four-column grid and repaints. It reads
    // panelHeight as stored and does not fall back to getHeight while it is still 1.
    double columns = 4.0D;
    
    double rows = this.visibleProfiles.size() / columns;
    
    this.cellWidth = (MainApp.fontSize * 6 - 7 - 1);
    this.cellHeight = ((int)(this.panelHeight / 2.0D) - 14);
    
    this.scale = ((this.cellHeight - (MainApp.fontSize - 2) * 3 + 3) / (
      this.owner.project.relZMax - this.owner.project.relZMin));
    
    this.contentWidth = ((int)(columns * this.cellWidth) + (int)(7.0D * (columns + 1.0D)));
    this.contentHeight = ((int)(this.cellHeight * (rows + 1.0D)) + (int)(7.0D * rows));
    
    this.trackSize = false;
    setPreferredSize(new Dimension(this.contentWidth, this.contentHeight));
    this.trackSize = false;
    
    this.owner.topPanel.rightScroll.setPreferredSize(new Dimension(this.panelWidth, this.panelHeight));
    this.owner.topPanel.rightScroll.getViewport().revalidate();
    
    int xi = 7;
    int yi = 7;
    boolean atValuesExist = false;
    if ((this.owner.project.secondParameter != null) && 
      (!this.owner.project.secondParameter.equals(""))) {
      atValuesExist = true;
    }
    // Only adjustChart places each chart, as in layoutProfileList; profiles itself is not rebuilt.
    for (int i = 0; i < this.visibleProfiles.size(); i++)
    {
      if (this.legend != null) {
        ((ProfileType)this.visibleProfiles.get(i)).createChart(this.legend, this.cellWidth, 
          this.cellHeight, this.scale, atValuesExist);
      } else {
        ((ProfileType)this.visibleProfiles.get(i)).createChart(this.colorRamp, this.cellWidth, 
          this.cellHeight, this.scale, atValuesExist);
      }
      ((ProfileType)this.visibleProfiles.get(i)).adjustChart(xi, yi);
      xi += this.cellWidth + 7;
      if ((i > 0) && ((i + 1) % (int)columns == 0))
      {
        xi = 7;
        yi += this.cellHeight + 7;
      }
    }
    repaint();
  }
  
  // insertion sort by cell count, smallest first
  protected void sortAscending()
  {
    Vector tempVector = new Vector();
    try
    {
      // With an empty profiles array, profiles[0] throws; the catch leaves profiles unchanged and
      // arrangeProfiles still runs.
      tempVector.add(this.profiles[0]);
      for (int i = 1; i < this.profiles.length; i++)
      {
        boolean hit = false;
        for (int j = 0; j < tempVector.size(); j++) {
          // Inserting before the first entry with an equal or larger count puts a later profile
          // ahead of earlier equal ones. For example, counts 5a,3,5b become 3,5b,5a.
          if (this.profiles[i].cellCount <= ((ProfileType)tempVector.get(j)).cellCount)
          {
            tempVector.add(j, this.profiles[i]);
            hit = true;
            break;
          }
        }
        if (!hit) {
          tempVector.add(this.profiles[i]);
        }
      }
      ProfileType[] temp = new ProfileType[tempVector.size()];
      for (int i = 0; i < tempVector.size(); i++) {
        temp[i] = ((ProfileType)tempVector.get(i));
      }
      this.profiles = null;
      this.profiles = temp;
    }
    catch (Exception e) {}
    arrangeProfiles();
  }
  
  // insertion sort by cell count, largest first
  protected void sortDescending()
  {
    Vector tempVector = new Vector();
    try
    {
      tempVector.add(this.profiles[0]);
      for (int i = 1; i < this.profiles.length; i++)
      {
        boolean hit = false;
        for (int j = 0; j < tempVector.size(); j++) {
          // Same insertion rule, reversed. For example, counts 3a,5,3b become 5,3b,3a.
          if (this.profiles[i].cellCount >= ((ProfileType)tempVector.get(j)).cellCount)
          {
            tempVector.add(j, this.profiles[i]);
            hit = true;
            break;
          }
        }
        if (!hit) {
          tempVector.add(this.profiles[i]);
        }
      }
      ProfileType[] temp = new ProfileType[tempVector.size()];
      for (int i = 0; i < tempVector.size(); i++) {
        temp[i] = ((ProfileType)tempVector.get(i));
      }
      this.profiles = null;
      this.profiles = temp;
    }
    catch (Exception e) {}
    arrangeProfiles();
  }
  
  protected void sortByKey()
  {
    // Orders by getLevel, smallest first, using the same insertion rule. There is no catch here,
    // so profiles must hold at least one entry.
    Vector tempVector = new Vector();
    tempVector.add(this.profiles[0]);
    for (int i = 1; i < this.profiles.length; i++)
    {
      boolean hit = false;
      for (int j = 0; j < tempVector.size(); j++) {
        if (this.profiles[i].getLevel() <= ((ProfileType)tempVector.get(j)).getLevel())
        {
          tempVector.add(j, this.profiles[i]);
          hit = true;
          break;
        }
      }
      if (!hit) {
        tempVector.add(this.profiles[i]);
      }
    }
    ProfileType[] temp = new ProfileType[tempVector.size()];
    for (int i = 0; i < tempVector.size(); i++) {
      temp[i] = ((ProfileType)tempVector.get(i));
    }
    this.profiles = null;
    this.profiles = temp;
    
    arrangeProfiles();
  }
  
  // profiles linked to the selected one take over its link
  final void mergeCategory()
  {
    // selectedIndex must be valid. For example, if the selected profile A links to B and C links
    // to A, C is relinked to B, and A keeps its own link.
    String name = this.profiles[this.selectedIndex].linkName;
    String name2 = this.profiles[this.selectedIndex].getName();
    for (int i = 0; i < this.profiles.length; i++)
    {
      String link = this.profiles[i].linkName;
      if ((link != null) && (link.equals(name2))) {
        this.profiles[i].linkName = name;
      }
    }
    // Removed profiles that link to the selected one are relinked the same way.
    for (int i = 0; i < this.removedProfiles.size(); i++)
    {
      String link = ((ProfileType)this.removedProfiles.get(i)).linkName;
      if ((link != null) && (link.equals(name2))) {
        ((ProfileType)this.removedProfiles.get(i)).linkName = name;
      }
    }
  }
  
  /**
   * With a null argument, draws into a new RGB image of the content size plus room for the title
   * and returns it. Otherwise
   * draws into the given graphics and returns null.
   */
  protected final BufferedImage renderToImage(Graphics2D imagery)
  {
    BufferedImage img = null;
    Graphics2D g = null;
    if (imagery == null)
    {
      // The extra height of 20 plus one font size puts the title baseline at contentHeight+20 and
      // leaves fontSize pixels below it.
      img = new BufferedImage(this.contentWidth, this.contentHeight + 20 + MainApp.fontSize, BufferedImage.TYPE_INT_RGB);
      
      g = (Graphics2D)img.getGraphics();
    }
    else
    {
      g = imagery;
    }
    boolean atValuesExist = false;
    if ((this.owner.project.secondParameter != null) && 
      (!this.owner.project.secondParameter.equals(""))) {
      atValuesExist = true;
    }
    // Charts are redrawn at their stored anchors with the last cellWidth, cellHeight and scale, so
    // the image reflects the most recent layout.
    for (int i = 0; i < this.profiles.length; i++)
    {
      BarChartImage image = this.profiles[i].getChart();
      if (this.legend != null) {
        this.profiles[i].drawWithColorMap(g, this.cellWidth, this.cellHeight, 
          image.getAnchor()[0], image.getAnchor()[1], this.scale, this.legend, atValuesExist);
      } else {
        this.profiles[i].drawWithColorRamp(g, this.cellWidth, this.cellHeight, 
          image.getAnchor()[0], image.getAnchor()[1], this.scale, this.colorRamp, atValuesExist);
      }
    }
    String title = MainApp.localize("Profiltypen fuer ") + "   " + this.owner.project.title;
    g.setFont(new Font(MainApp.fontName, Font.BOLD, MainApp.fontSize));
    g.drawString(title, 10, this.contentHeight + 20);
    // Only graphics created here are disposed; a context passed in stays with the caller.
    if (imagery == null) {
      g.dispose();
    }
    
    return img;
  }
  
  /**
   * Position of the first profile in profiles whose name matches exactly, or -1. Drag and
   * right-click use it to turn a hit in visibleProfiles into an index into profiles.
   */
  private int indexOfProfile(String codeString)
  {
    int pos = -1;
    for (int i = 0; i < this.profiles.length; i++) {
      if (this.profiles[i].getName().compareTo(codeString) == 0)
      {
        pos = i;
        break;
      }
    }
    return pos;
  }
  
  private void showPopup(Component component, int x, int y)
  {
    // With a document open, the deleted panel shows no menu.
    if ((this.owner.document != null) && (this.deletedMode)) {
      return;
    }
    // On later showings entry 0 is the previous name label, so labels do not pile up.
    this.popupMenu.remove(0);
    
    String codeString = this.profiles[this.selectedIndex].getName();
    JLabel nameLabel = new JLabel("Profile: " + codeString);
    this.popupMenu.insert(nameLabel, 0);
    this.popupMenu.show(component, x, y);
  }
  
  /**
   * The chart is rebuilt at the saved anchor with main-grid sizes. The new colour goes to the
   * first profile of equal level (within 1e-6) in the profile, filtered and output lists.
   */
  void applyColor(SymbolEntry colorCode)
  {
    // The anchor is read before the chart is rebuilt so the new chart can be put back at the same
    // spot.
    int x = this.profiles[this.selectedIndex].getChart().getAnchor()[0];
    int y = this.profiles[this.selectedIndex].getChart().getAnchor()[1];
    this.profiles[this.selectedIndex].setLegend2(colorCode);
    // Only the first match in each list is recoloured. outputProfiles is read without a null check
    // and must be set.
    if (this.owner.project.profiles != null) {
      for (int i = 0; i < this.owner.project.profiles.size(); i++) {
        if (Math.abs(
          ((ProfileType)this.owner.project.profiles.get(i)).getLevel() - 
          this.profiles[this.selectedIndex].getLevel()) < 1.0E-006D)
        {
          ((ProfileType)this.owner.project.profiles.get(i)).setLegend2(colorCode);
          break;
        }
      }
    }
    if (this.owner.project.filteredProfiles != null) {
      for (int i = 0; i < this.owner.project.filteredProfiles.size(); i++) {
        if (Math.abs(
          ((ProfileType)this.owner.project.filteredProfiles.get(i)).getLevel() - 
          this.profiles[this.selectedIndex].getLevel()) < 1.0E-006D)
        {
          ((ProfileType)this.owner.project.filteredProfiles.get(i)).setLegend2(colorCode);
          break;
        }
      }
    }
    for (int i = 0; i < this.owner.project.outputProfiles.size(); i++) {
      if (Math.abs(((ProfileType)this.owner.project.outputProfiles.get(i)).getLevel() - 
        this.profiles[this.selectedIndex].getLevel()) < 1.0E-006D)
      {
        ((ProfileType)this.owner.project.outputProfiles.get(i)).setLegend2(colorCode);
        break;
      }
    }
    // Tile size repeats the layoutProfiles formula, with 2 columns in the deleted panel, while
    // scale is the value last stored by a layout.
    double columns = 0.0D;
    if (!this.deletedMode)
    {
      columns = 10.0D;
      if (this.profiles.length > 30) {
        columns = 15.0D;
      }
    }
    else
    {
      columns = 2.0D;
    }
    boolean atValuesExist = false;
    if ((this.owner.project.secondParameter != null) && 
      (!this.owner.project.secondParameter.equals(""))) {
      atValuesExist = true;
    }
    int chartWidth = Math.max((int)(this.panelWidth / columns) - 15 - (int)(15.0D / columns), 
      MainApp.fontSize * 6 - 15 - (int)(15.0D / columns));
    
    int chartHeight = (int)(this.panelHeight / 2.0D) - 30;
    if (this.legend != null) {
      this.profiles[this.selectedIndex].createChart(this.legend, chartWidth, chartHeight, this.scale, 
        atValuesExist);
    } else {
      this.profiles[this.selectedIndex].createChart(this.colorRamp, chartWidth, chartHeight, this.scale, 
        atValuesExist);
    }
    this.profiles[this.selectedIndex].moveChart(x, y);
    this.profiles[this.selectedIndex].adjustChart(x, y);
    // The selected legend is rebuilt from every profile in outputProfiles order, then the surface
    // image and views are redrawn from it.
    Vector colors = new Vector();
    for (int i = 0; i < this.owner.project.outputProfiles.size(); i++) {
      colors.add(((ProfileType)this.owner.project.outputProfiles.get(i)).getLegend());
    }
    LegendPanel selectedLegend = new LegendPanel(colors, true);
    
    this.owner.project.resultValues = selectedLegend;
    GeoFactorLayout layerSettings = this.owner.project.profileModel.getSettings();
    layerSettings.colorMap = selectedLegend;
    SurfaceImage image = new SurfaceImage(layerSettings.colorMap, layerSettings.transparency2D, 
      this.owner.project.profileModel.getGrid(), false);
    
    this.owner.project.profileModel.setGridResult(image);
    repaint();
    
    this.owner.topPanel.removedPanel.repaint();
    
    this.owner.topPanel.mapPreview.showImage(image.getImage(), this.owner.project.title, 
      null);
    
    this.owner.bottomPanel.showImage(image.getImage(), this.owner.project.title, null);
    
    this.owner.repaint();
    if (this.owner.document != null) {
      MainApp.mainWindow.refreshAllViews();
    }
  }
  
  public void mouseDragged(MouseEvent mouseEvent)
  {
    // Only the main panel supports dragging.
    if (this.deletedMode) {
      return;
    }
    // The hit test runs only on the first drag event after a press, since mousePressed clears
    // selectedIndex. Scanning from index 0 picks the topmost chart.
    if (this.selectedIndex == -1)
    {
      for (int i = 0; i < this.visibleProfiles.size(); i++)
      {
        if ((!((ProfileType)this.visibleProfiles.get(i)).deleted) && 
          (((ProfileType)this.visibleProfiles.get(i)).getChart().containsPoint(
          mouseEvent.getX(), mouseEvent.getY())))
        {
          this.selectedIndex = indexOfProfile(
            ((ProfileType)this.visibleProfiles.get(i)).getName());
          offsetX = mouseEvent.getX() - this.profiles[this.selectedIndex].getChart().getOrigin()[0];
          offsetY = mouseEvent.getY() - this.profiles[this.selectedIndex].getChart().getOrigin()[1];
          break;
        }
      }
      // bring the grabbed profile to the front of the drawing order
      if (this.selectedIndex > -1)
      {
        Vector newProfiles = new Vector();
        for (int i = 0; i < this.visibleProfiles.size(); i++) {
          if (((ProfileType)this.visibleProfiles.get(i)).getName().compareTo(
            this.profiles[this.selectedIndex].getName()) != 0) {
            newProfiles.add(
              this.visibleProfiles.get(i));
          }
        }
        newProfiles.add(0, this.profiles[this.selectedIndex]);
        this.visibleProfiles = null;
        this.visibleProfiles = newProfiles;
      }
    }
    if (this.selectedIndex == -1) {
      return;
    }
    if (this.selectedIndex > -1)
    {
      Graphics g = getGraphics();
      g.setXORMode(Color.white);
      g.setPaintMode();
      // The chart keeps its offset from the cursor. For example, grabbing 10,5 inside a chart and
      // dragging to 200,100 places it at 190,95.
      int x = mouseEvent.getX() - offsetX;
      int y = mouseEvent.getY() - offsetY;
      this.profiles[this.selectedIndex].adjustChart(x, y);
      repaint();
      g.dispose();
    }
  }
  
  public void mouseClicked(MouseEvent mouseEvent) {}
  
  public void mouseEntered(MouseEvent mouseEvent) {}
  
  public void mouseExited(MouseEvent mouseEvent) {}
  
  public void mouseReleased(MouseEvent mouseEvent)
  {
    // Only the right button acts, and only on release.
    if (SwingUtilities.isRightMouseButton(mouseEvent))
    {
      // A chart already selected by a drag is kept. Otherwise the topmost chart under the cursor
      // is picked, and deleted charts count only in the deleted panel.
      if (this.selectedIndex == -1)
      {
        for (int i = 0; i < this.visibleProfiles.size(); i++) {
          if ((this.deletedMode) || 
            (!((ProfileType)this.visibleProfiles.get(i)).deleted)) {
            if (((ProfileType)this.visibleProfiles.get(i)).getChart().containsPoint(
              mouseEvent.getX(), mouseEvent.getY()))
            {
              this.selectedIndex = indexOfProfile(
                ((ProfileType)this.visibleProfiles.get(i)).getName());
              break;
            }
          }
        }
      }
      if (this.selectedIndex > -1)
      {
        // find the visible profile overlapping the selected one the most
        this.targetIndex = -1;
        double maxOverlap = -1.0E+033D;
        for (int i = 0; i < this.profiles.length; i++) {
          if ((this.profiles[i].getName().compareTo(
            this.profiles[this.selectedIndex].getName()) != 0) && (!this.profiles[i].deleted))
          {
            double overlap = this.profiles[i].getChart().overlapArea(
              this.profiles[this.selectedIndex].getChart());
            // Overlaps of 1 or less do not count, so targetIndex stays -1 when charts merely
            // touch.
            if ((overlap > 1.0D) && (overlap > maxOverlap))
            {
              maxOverlap = overlap;
              this.targetIndex = i;
            }
          }
        }
        showPopup(
          (Component)mouseEvent.getSource(), mouseEvent.getX(), mouseEvent.getY());
      }
    }
  }
  
  public void mouseMoved(MouseEvent mouseEvent) {}
  
  public void mousePressed(MouseEvent mouseEvent)
  {
    // Each press starts a new selection; mouseDragged and mouseReleased then look up the chart
    // under the cursor again.
    this.selectedIndex = -1;
  }
}
