package profile;

import app.CrossSectionLayout;
import app.MainApp;
import app.quabebex.QuabebexProfile;
import contour.ElevationGrid;
import app.dialog.BackgroundImageDialog2;
import app.math.Point3d;
import app.math.Point3d2i;
import app.math.Segment;
import app.ui2.Bounds;
import app.ui2.WorldInfo;

import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class ProfileEditor
  extends Layer
{
  private ElevationGrid backgroundGrid = null;
  BackgroundImageDialog2 backgroundDialog;

  private float scale = - 1.0F;

  private JMenuItem addBackgroundItem;
  private ActionListener actionListener;
  Vector extraSamples;
  Vector endExtremes;
  private Vector items = new Vector();

  private Vector floatPoints = null;

  private Vector extras = new Vector();

  private Vector areaGroups = new Vector();
  int selectedIndex = - 1;

  private Vector holes = new Vector();
  BufferedImage backgroundImage = null;
  String backgroundPath = null;
  Bounds backgroundBounds = null;
  Vector points = new Vector();
  private CrossSectionLayout settings = new CrossSectionLayout();

  private Hashtable lineMap = null;
  private Vector crossLines = new Vector();
  Vector extraLines = new Vector();

  /**
   * Sum of the segment lengths, 0 for fewer than two points; the points (0,0),(3,4),(3,10) give
   * 11.
   */
  private float totalLength() {
    double x = 0.0D;
    if (this.points.size() > 1) {
      Point2D.Double lstPt = new Point2D.Double();
      Point2D.Double tst = (Point2D.Double)this.points.get(0);
      lstPt.x = tst.x; lstPt.y = tst.y;
      for (int i = 1; i < this.points.size(); i++) {
        Point2D.Double pt = (Point2D.Double)this.points.get(i);
        x += Math.sqrt((lstPt.x - pt.x) * (lstPt.x - pt.x) + (lstPt.y - pt.y) * (lstPt.y - pt.y));
        lstPt.x = pt.x;
        lstPt.y = pt.y;
      }
    } 
    return (float)x; } @Override public float getLength() {
    return this.settings.transparency3D;
  } @Override public String getLastLabel() {
    // The last cross-line label is returned only when entries exist, otherwise an empty string.
    if (hasEntries() && this.crossLines.size() > 0) {
      return (String)this.crossLines.get(this.crossLines.size() - 1);
    }
    return ""; } @Override public float[] getCumulativeLengths() {
    // lengths[i] is the distance from the first point to point i, e.g. (0,0),(3,4),(3,10) give [0,
    // 5, 11]; no points give null, one point gives [0].
    if (this.points.size() > 0) {
      float x = 0.0F;
      float[] lengths = new float[this.points.size()];
      lengths[0] = x;
      for (int i = 0; i < this.points.size(); i++) {
        Point2D.Double pt1 = (Point2D.Double)this.points.get(i);
        if (i < this.points.size() - 1) {
          Point2D.Double pt2 = (Point2D.Double)this.points.get(i + 1);
          x += (float)Math.sqrt((pt1.x - pt2.x) * (pt1.x - pt2.x) + (pt1.y - pt2.y) * (pt1.y - pt2.y));
          lengths[i + 1] = x;
        } 
      } 
      return lengths;
    } 
    return null; }

  // Maps a distance along the profile line to a map position with the given height.
  public Point3d pointAt(double x, double y) {
    double tot = 0.0D;
    double lst = 0.0D;
    for (int i = 0; i < this.points.size() - 1; i++) {
      Point2D.Double p1 = (Point2D.Double)this.points.get(i);
      Point2D.Double p2 = (Point2D.Double)this.points.get(i + 1);
      double d = Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
      // A distance on a shared vertex falls into the earlier segment; distances below 0 or beyond
      // the total length, or fewer than two points, give null. Example: points (0,0),(3,4) with x
      // = 2.5 give (1.5, 2, y).
      if (x >= tot && x <= tot + d) {
        double dx = (p2.x - p1.x) / d;
        double dy = (p2.y - p1.y) / d;
        double xx = p1.x + (x - tot) * dx;
        double yy = p1.y + (x - tot) * dy;
        Point3d pp = new Point3d(xx, yy, y);
        return pp;
      } 
      tot += d;
    } 
    return null;
  }

  @Override
  public boolean containsName(String name) {
    // Names match case-insensitively.
    for (int i = 0; i < this.lineNames.size(); i++) {
      if (((String)this.lineNames.get(i)).compareToIgnoreCase(name) == 0) {
        return true;
      }
    } 
    return false;
  }

  public void cacheSegments(Vector names) {
    // The map is created on first use and kept across calls.
    if (this.lineMap == null) {
      this.lineMap = new Hashtable();
    }

    for (int i = 0; i < names.size(); i++) {
      String name = (String)names.get(i);
      Vector segments = new Vector();
      if (this.lineGroups.size() > 0) {
        for (int j = 0; j < this.lineGroups.size(); j++) {
          Vector group = (Vector)this.lineGroups.get(j);
          // lineNames and lineGroups share indexes; every group whose name matches
          // case-insensitively adds its split segments, and a name with no match maps to an empty
          // list.
          if (name.compareToIgnoreCase((String)this.lineNames.get(j)) == 0) {
            Segment[] segs = splitByGrid(group);
            if (segs != null) {
              segments.add(segs);
            }
          } 
        } 
      }
      // An existing entry for the name is always replaced.
      if (this.lineMap.get(name) != null) {
        this.lineMap.remove(name);
      }
      this.lineMap.put(name, segments);
    } 
  }

  // Inserts a vertex after the given index; the lines behind it are shifted by the new length.
  public void insertPoint(int i, Point2D.Double pp, QuabebexProfile bh) {
    // Inserting is refused while a background image exists, before anything is recorded with
    // addEntry.
    if (this.backgroundImage != null) {
      JOptionPane.showMessageDialog(MainApp.mainWindow, 
          MainApp.localize("Einfuegen nicht moeglich wenn ein Hintergrundbild existiert"), 
          MainApp.localize("Hintergrundbild vorhanden"), 2);

      return;
    } 
    // Boreholes are compared by identity; holes is read by point index, so it must be at least as
    // long as points.
    if (bh != null && this.points.size() > 0)
      for (int jj = 0; jj < this.points.size(); jj++) {
        if (bh == this.holes.get(jj)) {
          JOptionPane.showMessageDialog(MainApp.mainWindow, 
              MainApp.localize("Einfuegen nicht moeglich: Bohrung existiert bereits im Profil"), 
              MainApp.localize("Bohrung schon vorhanden"), 2);

          return;
        } 
      }  
    if (this.points.size() > 0) {
      addEntry(MainApp.localize("Zwischenpunkt einfuegen"), -1);
      int index = i;
      Vector upperGroups = new Vector();
      Vector upperNames = new Vector();
      Vector lowerGroups = new Vector();
      Vector lowerNames = new Vector();
      if (index > -1) {
        // Only a vertex before the last one can be followed by a new point; for the last vertex
        // nothing is inserted, but setLines and the refresh still run.
        if (index < this.points.size() - 1) {
          upperGroups.removeAllElements();
          upperNames.removeAllElements();
          lowerGroups.removeAllElements();
          lowerNames.removeAllElements();
          // Lines are split at the chosen vertex: the upper part covers distance 0 up to vertex
          // index, the lower part starts at vertex index + 1, so nothing lying on the segment
          // being split is kept.
          clipPolylines(upperGroups, upperNames, 0.0D, getLengthUpTo(index), this.lineGroups, this.lineNames);

          clipPolylines(lowerGroups, lowerNames, getLengthUpTo(index + 1), 
              getLengthUpTo(this.points.size() - 1), this.lineGroups, this.lineNames);

          if (bh == null) {
            this.points.insertElementAt(new Point2D.Double(pp.x, pp.y), index + 1);
          } else {
            this.points.insertElementAt(new Point2D.Double(bh.getEasting(), bh.getNorthing()), index + 1);
          } 
          // holes stays parallel to points: a plain point gets a null quabebex at the same index.
          this.holes.insertElementAt(bh, index + 1);
          // Measured after the insert, so index + 2 is the vertex that was at index + 1 before;
          // the lower lines are shifted by this new distance.
          float offset = getLengthUpTo(index + 2);
          if (lowerGroups.size() > 0) {
            for (int jj = 0; jj < lowerGroups.size(); jj++) {
              Vector group = (Vector)lowerGroups.get(jj);
              for (int k = 0; k < group.size(); k++) {
                Point2D.Float pt = (Point2D.Float)group.get(k);
                pt.x += offset;
              } 
            } 
          } 

          // Groups and names are rebuilt in the same order, upper then lower, so lineGroups and
          // lineNames stay aligned by index.
          this.lineGroups.removeAllElements();
          this.lineNames.removeAllElements();
          for (int jj = 0; jj < upperGroups.size(); jj++) {
            this.lineGroups.add(upperGroups.get(jj));
          }
          for (int jj = 0; jj < lowerGroups.size(); jj++) {
            this.lineGroups.add(lowerGroups.get(jj));
          }
          for (int jj = 0; jj < upperNames.size(); jj++) {
            this.lineNames.add(upperNames.get(jj));
          }
          for (int jj = 0; jj < lowerNames.size(); jj++) {
            this.lineNames.add(lowerNames.get(jj));
          }
        } 
        setLines(this.lineGroups);
        MainApp.mainWindow.refreshView();
      } 
    } 
  }

  public void reverse() {
    if (this.points.size() > 1) {
      Vector pts = new Vector();
      Vector hs = new Vector();
      float end = totalLength();
      int i;
      // points and holes are reversed together so each quabebex stays at its vertex; holes must be
      // at least as long as points.
      for (i = this.points.size() - 1; i > - 1; i--) {
        pts.add(this.points.get(i));
        hs.add(this.holes.get(i));
      } 
      this.points = pts;
      this.holes = hs;
      if (this.lineGroups.size() > 0) {
        // Distances are mirrored about the total length: with a length of 11, a line point at 2
        // moves to 9.
        for (i = 0; i < this.lineGroups.size(); i++) {
          Vector group = (Vector)this.lineGroups.get(i);
          if (group.size() > 0) {
            for (int j = 0; j < group.size(); j++) {
              Point2D.Float pt = (Point2D.Float)group.get(j);
              pt.x = end - pt.x;
            } 
          }
        } 
      }
    } 
  }

  private ActionListener createActionListener2() {
    return new MergeLinesAction(this);
  }

  public boolean hasEntries() {
    if (this.entries.size() > 0) {
      return true;
    }
    return false;
  }

  public void chooseBackgroundImage() {
    // An image needs at least two vertices so the profile has a length to span.
    if (this.points.size() > 1) {
      this.backgroundDialog = new BackgroundImageDialog2(MainApp.mainWindow, 
          MainApp.localize("Hintergrundbild fuer Profil einstellen"));
      // The dialog starts with the current elevation range of the profile.
      this.backgroundDialog.setUpperLimit((float)this.bounds.maxY);
      this.backgroundDialog.setLowerLimit((float)this.bounds.minY);
      this.backgroundDialog.showDialog();
      // Only an "OK" result in any case with a lower limit below the upper limit is applied; a
      // null image leaves everything unchanged.
      if (this.backgroundDialog.getResult() != null && this.backgroundDialog.getResult().compareToIgnoreCase("OK") == 0) {
        if (this.backgroundDialog.getLowerLimit() < this.backgroundDialog.getUpperLimit()) {
          this.backgroundImage = this.backgroundDialog.getImage();
          if (this.backgroundImage != null) {
            if (this.backgroundBounds == null) {
              // The image spans distance 0 to the profile length horizontally and the chosen
              // limits vertically.
              this.backgroundBounds = new Bounds(0.0D, this.backgroundDialog.getLowerLimit(), this.bounds.maxX, this.backgroundDialog.getUpperLimit());
            } else {

              this.backgroundBounds.minX = 0.0D;
              this.backgroundBounds.minY = this.backgroundDialog.getLowerLimit();
              this.backgroundBounds.maxX = this.bounds.maxX;
              this.backgroundBounds.maxY = this.backgroundDialog.getUpperLimit();
            } 
            // updateBounds runs after backgroundBounds is set, since it reads it.
            updateBounds();
            this.selectedIndex = - 1;
            this.backgroundPath = this.backgroundDialog.getImagePath();
            this.backgroundGrid = this.backgroundDialog.getGrid();
            MainApp.mainWindow.refreshView();
          } 
        } else {
          JOptionPane.showMessageDialog(MainApp.mainWindow, 
              MainApp.localize("Obergrenze muss ueber Untergrenze liegen"), 
              MainApp.localize("Bild-Einlesen nicht moglich"), 2);
        } 
      }

    } else {
      JOptionPane.showMessageDialog(MainApp.mainWindow, 
          MainApp.localize("Mindestens 2 Stuetzpunkte notwendig"), 
          MainApp.localize("Bild-Einlesen nicht moglich"), 2);
    } 

    // Menu items are updated on every path, including cancel and the error messages.
    updateMenuItems();
  }

  // Recomputes the profile bounds and the map extents from the background image, points,
  // boreholes and all line data.
  private void updateBounds() {
    // Sentinels of about plus or minus 1e33 so the first value found replaces them. bounds is the
    // profile view (x is distance along the line, y is elevation); extents is map space with z as
    // elevation.
    this.bounds.maxX = -9.999999944957273E32D;
    this.bounds.minX = 9.999999944957273E32D;
    this.bounds.maxY = -9.999999944957273E32D;
    this.bounds.minY = 9.999999944957273E32D;
    this.extents.maxX = -9.999999944957273E32D;
    this.extents.minX = 9.999999944957273E32D;
    this.extents.maxY = -9.999999944957273E32D;
    this.extents.minY = 9.999999944957273E32D;
    this.extents.maxZ = -9.999999944957273E32D;
    this.extents.minZ = 9.999999944957273E32D;
    float v;
    // The background image only widens the vertical range; its horizontal span comes from the
    // profile length.
    if (this.backgroundBounds != null) {
      if (this.backgroundBounds.minY < this.bounds.minY) {
        this.bounds.minY = this.backgroundBounds.minY;
        this.extents.minZ = this.backgroundBounds.minY;
      } 
      if (this.backgroundBounds.maxY > this.bounds.maxY) {
        this.bounds.maxY = this.backgroundBounds.maxY;
        this.extents.maxZ = this.backgroundBounds.maxY;
      } 
    } 
    // With no points only the background's vertical range is applied; the x bounds stay at the
    // sentinels and worldInfo is not touched.
    if (this.points.size() > 0) {
      this.bounds.minX = 0.0D;
      this.bounds.maxX = getLengthUpTo(this.points.size() - 1);
      for (int i = 0; i < this.points.size(); i++) {
        Point2D.Double pt = (Point2D.Double)this.points.get(i);
        if (pt.x > this.extents.maxX) {
          this.extents.maxX = (float)pt.x;
        }
        if (pt.x < this.extents.minX) {
          this.extents.minX = (float)pt.x;
        }
        if (pt.y > this.extents.maxY) {
          this.extents.maxY = (float)pt.y;
        }
        if (pt.y < this.extents.minY) {
          this.extents.minY = (float)pt.y;
        }
        double top;
        double bottom;
        // Boreholes count only while holes matches points in size; both the top and the bottom
        // (elevation minus maximum depth) widen the range.
        if (this.holes.size() == this.points.size()) {
          QuabebexProfile bh = (QuabebexProfile)this.holes.get(i);
          if (bh != null) {
            top = bh.getElevation();
            bottom = top - bh.getMaxDepth();
            if (top < this.bounds.minY) {
              this.bounds.minY = top;
            }
            if (top > this.bounds.maxY) {
              this.bounds.maxY = top;
            }
            if (bottom < this.bounds.minY) {
              this.bounds.minY = bottom;
            }
            if (bottom > this.bounds.maxY) {
              this.bounds.maxY = bottom;
            }
            if (top < this.extents.minZ) {
              this.extents.minZ = top;
            }
            if (top > this.extents.maxZ) {
              this.extents.maxZ = top;
            }
            if (bottom < this.extents.minZ) {
              this.extents.minZ = bottom;
            }
            if (bottom > this.extents.maxZ) {
              this.extents.maxZ = bottom;
            }
          } 
        } 
      } 
      if (this.lineGroups != null && this.lineGroups.size() > 0) {
        for (int i = 0; i < this.lineGroups.size(); i++) {
          Vector vs = (Vector)this.lineGroups.get(i);
          if (vs.size() > 0) {
            for (int j = 0; j < vs.size(); j++) {
              Point2D.Float pt = (Point2D.Float)vs.get(j);
              if (pt.y < this.bounds.minY) {
                this.bounds.minY = pt.y;
              }
              if (pt.y > this.bounds.maxY) {
                this.bounds.maxY = pt.y;
              }
              if (pt.y < this.extents.minZ) {
                this.extents.minZ = pt.y;
              }
              if (pt.y > this.extents.maxZ) {
                this.extents.maxZ = pt.y;
              }
            } 
          }
        } 
      }
      if (this.extraLines != null && this.extraLines.size() > 0) {
        for (int i = 0; i < this.extraLines.size(); i++) {
          Vector groups = (Vector)this.extraLines.get(i);
          for (int j = 0; j < groups.size(); j++) {
            Vector lines = (Vector)groups.get(j);
            for (int k = 0; k < lines.size(); k++) {
              v = (float)((Point3d2i)lines.get(k)).z;
              if (v < this.bounds.minY) {
                this.bounds.minY = v;
              }
              if (v > this.bounds.maxY) {
                this.bounds.maxY = v;
              }
              if (v < this.extents.minZ) {
                this.extents.minZ = v;
              }
              if (v > this.extents.maxZ) {
                this.extents.maxZ = v;
              }
            } 
          } 
        } 
      }
      if (this.extraSamples != null && this.extraSamples.size() > 0) {
        for (int i = 0; i < this.extraSamples.size(); i++) {
          Vector vs = (Vector)this.extraSamples.get(i);
          for (int j = 0; j < vs.size(); j++) {
            float zz = (float)((Point3d2i)vs.get(j)).z;
            if (zz < this.bounds.minY) {
              this.bounds.minY = zz;
            }
            if (zz > this.bounds.maxY) {
              this.bounds.maxY = zz;
            }
            if (zz < this.extents.minZ) {
              this.extents.minZ = zz;
            }
            if (zz > this.extents.maxZ) {
              this.extents.maxZ = zz;
            }
          } 
        } 
      }
      if (this.floatPoints != null) {
        for (int i = 0; i < this.floatPoints.size(); i++) {
          Point2D.Float pp = (Point2D.Float)this.floatPoints.get(i);
          // Entries with a coordinate of magnitude 1e32 or more are skipped; both coordinates of
          // the others are treated as elevations.
          if (Math.abs(pp.x) < 1.0E32D && Math.abs(pp.y) < 1.0E32D) {
            v = pp.x;
            if (v < this.bounds.minY) {
              this.bounds.minY = v;
            }
            if (v > this.bounds.maxY) {
              this.bounds.maxY = v;
            }
            if (v < this.extents.minZ) {
              this.extents.minZ = v;
            }
            if (v > this.extents.maxZ) {
              this.extents.maxZ = v;
            }
            v = pp.y;
            if (v < this.bounds.minY) {
              this.bounds.minY = v;
            }
            if (v > this.bounds.maxY) {
              this.bounds.maxY = v;
            }
            if (v < this.extents.minZ) {
              this.extents.minZ = v;
            }
            if (v > this.extents.maxZ) {
              this.extents.maxZ = v;
            }
          } 
        } 
      }
      if (this.worldInfo == null) {
        this.worldInfo = new WorldInfo(0.0D, 0.0D, 1, 1, 1.0F, 1.0F);
      }
      // Origin is the top-left map corner (minimum x, maximum y); width and height are truncated,
      // so an x range of 100 to 350.7 gives a width of 250.
      this.worldInfo.originX = this.extents.minX;
      this.worldInfo.originY = this.extents.maxY;
      this.worldInfo.width = (int)(this.extents.maxX - this.extents.minX);
      this.worldInfo.height = (int)(this.extents.maxY - this.extents.minY);
    } 
  }

  public void refreshFromWindow() {
    alignOverlapping(MainApp.mainWindow.getSelection());
  }

}
