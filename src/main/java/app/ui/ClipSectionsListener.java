/*
 * Clips each profile section to the DTM outlines and hands the resulting pieces to the frame's
 * save-project dialog. The outlines are fetched after the unit lists are refreshed and merged into
 * one Area. Every section then splits itself against both the outline list and that area,
 * appending its pieces to one shared results vector.
 */
package app.ui;

import profile.Layer;
import profile.ProfileEditor;

import app.ui2.GeometryUtil;
import app.model2.TinModelBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.util.Vector;

class ClipSectionsListener implements ActionListener {
    final MainFrame frame;

    ClipSectionsListener(MainFrame frame) {
        this.frame = frame;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        ProfileEditor p = null;
        if (frame.elements.size() <= 0) {
            return;
        }
        Vector results = new Vector();
        TinModelBuilder.refreshUnitLists();
        Vector dtmOutlines = TinModelBuilder.getDtmOutlines();
        if ((dtmOutlines != null) && (dtmOutlines.size() > 0)) {
            Area a = GeometryUtil.toArea(dtmOutlines);
            for (int i = 0; i < frame.elements.size(); i++) {
                // Every element is cast to Layer before the instanceof test, so the loop relies on
                // the frame list holding only Layer objects. Any other type throws
                // ClassCastException here.
                Layer l = (Layer) frame.elements.get(i);
                if (l instanceof ProfileEditor) {
                    p = (ProfileEditor) l;
                    System.out.println("Clipping section :" + p.getName() + " to DTM extend");
                    p.splitByRegion(results, dtmOutlines, a);
                }
            }
            System.out.println("All sections clipped to DTM extend");
        }
        // Reached with an empty results list when there are no outlines or no section produced
        // pieces; in that case no save dialog appears.
        if (results.size() <= 0) return;
        frame.saveProjectDialog(results, true);
    }
}
