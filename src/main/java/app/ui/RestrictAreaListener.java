/*
 * Restricts the project area to a rectangle entered in a RangeDialog, or undoes the restriction
 * when the dialog returns RESET. On OK, the imported sections are cut against the rectangle and
 * their pieces replace them in the model and views, while the other layers are given the rectangle
 * as bounds. On RESET, the pieces are removed, bounds are cleared and the sections in
 * importedSections are added back whole. owner.sectionFlags carries, from an OK run to a later
 * RESET, which sections were flagged for the 3D view.
 */
package app.ui;

import app.MainApp;
import app.dialog.RangeDialog;
import app.ui2.BoundingBox;
import app.ui2.GeometryUtil;
import profile.GridView;
import profile.HeightGridLayer;
import profile.Layer;
import profile.ProfileEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.util.Vector;

class RestrictAreaListener implements ActionListener {

  final MainFrame owner;

  RestrictAreaListener(final MainFrame owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {

    final RangeDialog rd = new RangeDialog(owner.ownerFrame, MainApp.localize("Projektgebiet begrenzen"));

    // set default range
    final BoundingBox range3d = owner.computeExtent();
    // The dialog starts from the extent of the loaded elements. When viewBounds.minX is below
    // 1e32, the view bounds are used instead, unless the extent lies strictly inside them on all
    // four sides. For example, an extent whose minX equals the view's minX is replaced.
    if (MainApp.viewBounds.minX < 1.e32) {
      if (!(range3d.minX > (float) MainApp.viewBounds.minX
          && range3d.minY > (float) MainApp.viewBounds.minY
          && range3d.maxX < (float) MainApp.viewBounds.maxX)
          || !(range3d.maxY < (float) MainApp.viewBounds.maxY)) {
        range3d.minX = (float) MainApp.viewBounds.minX;
        range3d.minY = (float) MainApp.viewBounds.minY;
        range3d.maxX = (float) MainApp.viewBounds.maxX;
        range3d.maxY = (float) MainApp.viewBounds.maxY;
      }
    }
    if (range3d != null) {
      rd.setRange(range3d);
    } else {
      System.out.println("Range3d == null");
    }
    rd.showDialog();
    if (rd.getResult() == "Canceld") {

      return;
    }
    int i = 0;
    int j = 0;
    // Progress advances by 100 divided by the number of elements for each item. With 4 elements
    // the step is 25, so the bar shows 50 after two items. j counts sections and layers alike.
    float step = 100.f / owner.elements.size();

    long time = System.currentTimeMillis();

    MainApp.mainWindow.setBusy(true);

    if (rd.getResult() == "OK") {
      final BoundingBox boundingBox = rd.readRange();
      if (boundingBox != null) {
        final Vector<Point2D> v = new Vector<>();
        // The five points trace the rectangle corner by corner and repeat the first corner to
        // close the ring, which is then also turned into an Area for clipping.
        v.add(new Point2D.Double(boundingBox.minX, boundingBox.minY));
        v.add(new Point2D.Double(boundingBox.minX, boundingBox.maxY));
        v.add(new Point2D.Double(boundingBox.maxX, boundingBox.maxY));
        v.add(new Point2D.Double(boundingBox.maxX, boundingBox.minY));
        v.add(new Point2D.Double(boundingBox.minX, boundingBox.minY));
        final Vector<Vector<Point2D>> vv = new Vector<>();
        vv.add(v);
        final Area area = GeometryUtil.toArea(vv);
        // The array is rebuilt on every OK run, replacing flags from an earlier run. Unflagged
        // sections keep the default 0.
        owner.sectionFlags = new int[owner.importedSections.size()];
        for (i = 0; i < owner.importedSections.size(); i++) {
          final ProfileEditor pe = (ProfileEditor) owner.importedSections.get(i);
          if (pe.flagged) {
            owner.sectionFlags[i] = 1;
          }
        }
        // The sections are taken out of the section view, 2D view and 3D view so that only
        // their clipped pieces are added back below; the other layers stay.
        owner.sectionPane.clearProfiles();
        owner.sectionPane.getLineView().setActiveProfile(null, true);
        owner.view2DPane.clearProfiles();
        owner.view3DPane.clearProfiles();

        time = System.currentTimeMillis();
        Vector h;
        // Each section is clipped against both the point ring and the Area. splitByRegion fills h
        // with the resulting pieces, which may be none.
        for (i = 0; i < owner.importedSections.size(); i++) {

          h = new Vector();
          ((ProfileEditor) owner.importedSections.get(i)).splitByRegion(h, vv, area);
          // the pieces take the section's place in the project (RESET adds it back)
          owner.removeSection((ProfileEditor) owner.importedSections.get(i));
          if (h.size() > 0) {
            for (int ii = 0; ii < h.size(); ii++) {
              final ProfileEditor newLayer = (ProfileEditor) h.get(ii);
              owner.addElement(newLayer);
              if (owner.sectionFlags[i] == 1) {
                owner.addTo3DView(newLayer);
              }
            }
          }
          j++;
          owner.setProgress((int) (step * j));
        }

        // Bounds are applied in three passes: height grids first, then grid views, then every
        // layer that is neither a height grid nor a section. Sections are left out because they
        // were clipped above.
        for (i = 0; i < owner.elements.size(); i++) {
          if (owner.elements.get(i) instanceof HeightGridLayer) {
            ((Layer) owner.elements.get(i)).setBounds(boundingBox);
            j++;
            owner.setProgress((int) (step * j));
          }
        }
        for (i = 0; i < owner.elements.size(); i++) {
          if (owner.elements.get(i) instanceof GridView) {
            ((Layer) owner.elements.get(i)).setBounds(boundingBox);
            j++;
            owner.setProgress((int) (step * j));
          }
        }
        for (i = 0; i < owner.elements.size(); i++) {
          if (!(owner.elements.get(i) instanceof HeightGridLayer)
              && !(owner.elements.get(i) instanceof ProfileEditor)) {
            ((Layer) owner.elements.get(i)).setBounds(boundingBox);
            j++;
            owner.setProgress((int) (step * j));
          }
        }
      }
    }
    if (rd.getResult() == "RESET") {
      System.out.println("Reset of project area");
      owner.view3DPane.clearProfiles();
      // After each removal the index is stepped back, so the same slot is read again. Without
      // that, the element following a removed section would be skipped if removeSection shrinks
      // elements.
      for (i = 0; i < owner.elements.size(); i++) {
        final Layer layer = (Layer) owner.elements.get(i);
        if (layer instanceof ProfileEditor) {
          final ProfileEditor pe = (ProfileEditor) layer;
          owner.removeFrom2DPane(pe);
          if (pe.isFlagged()) {
            owner.removeFrom3DPane(pe);
          }
          owner.removeFromSectionPane(pe);
          owner.removeSection(pe);
          i--;
        }
      }

      // Passing null clears the bounds an earlier OK run set on each remaining layer.
      for (i = 0; i < owner.elements.size(); i++) {
        ((Layer) owner.elements.get(i)).setBounds(null);
        j++;
        owner.setProgress((int) (step * j));
      }

      owner.sectionPane.clearProfiles();
      // Sections are restored unclipped. Only indices inside sectionFlags are checked, because
      // importedSections may now be longer than when it was recorded.
      if (owner.importedSections.size() > 0) {
        for (i = 0; i < owner.importedSections.size(); i++) {
          final ProfileEditor pe = (ProfileEditor) owner.importedSections.get(i);
          owner.addElement(pe);
          if (owner.sectionFlags != null) {
            if (i < owner.sectionFlags.length) {
              if (owner.sectionFlags[i] == 1) {
                owner.addTo3DView(pe);
              }
            }
          }
        }
      }
    }
    owner.refreshAllViews();
    owner.setProgress(0);

    MainApp.mainWindow.setBusy(false);
    System.out.println("Time to restrict project area :"
        + (System.currentTimeMillis() - time) + " ms ");
  }

}
