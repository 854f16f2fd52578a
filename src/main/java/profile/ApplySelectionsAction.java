/*
 * Copies the layer's active isolines into MainApp.copiedLines, replacing whatever was there. Each
 * entry of activeIsolines is a Vector with a Float level at index 0 and a Vector of segments at
 * index 1, and each segment is a Vector of Point3d. When activeIsolines is null nothing changes,
 * and an entry whose segment list is null adds nothing.
 */
package profile;

import app.MainApp;
import app.math.Point3d;
import app.ui2.NamedList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Vector;

/** 
 * Liest die selektierten Isolinien aus und uebergibt
 * sie an die GIS-Selektion
 * des Programms
 */
class ApplySelectionsAction implements ActionListener {
    final HeightGridLayer layer;

    ApplySelectionsAction(HeightGridLayer layer) {
        super();
        this.layer = layer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (this.layer.activeIsolines != null) {
            NamedList selections = new NamedList();
            for (int i = 0; i < this.layer.activeIsolines.size(); i++) {
                Vector isoline = (Vector) this.layer.activeIsolines.get(i);
                Vector segments = (Vector) isoline.get(1);
                float level = (((Float) isoline.get(0)).floatValue());
                if (segments != null) {
                    for (int j = 0; j < segments.size(); j++) {
                        Vector seg = (Vector) segments.get(j);
                        // Each segment becomes its own NamedList named by the level text, such as
                        // "250.0", and holds only x and y, so z is dropped.
                        NamedList nl = new NamedList(((Float) isoline.get(0)).toString());
                        for (int p = 0; p < seg.size(); p++) {
                            nl.add(new java.awt.geom.Point2D.Double(((Point3d) seg.get(p)).x, ((Point3d) seg.get(p)).y));
                        }
                        selections.add(nl);
                    }
                }
            }
            MainApp.copiedLines = selections;
        }
    }
}
