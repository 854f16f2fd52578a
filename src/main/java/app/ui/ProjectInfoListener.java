/*
 * Counts the main window's elements and prints a summary to standard output. Geological units are
 * split into covered ones, reported as lenses, and the rest, with their base and top triangle
 * totals. TIN views are counted with their triangle total.
 */
package app.ui;

import profile.GeologicalUnit;
import profile.Layer;
import profile.TinViewObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectInfoListener implements ActionListener {
    final MainFrame mainWindow;

    ProjectInfoListener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }

    public void actionPerformed(ActionEvent e) {
        int nLenses = 0;
        int nUnits = 0;
        int triBase = 0;
        int triTop = 0;
        int triOth = 0;
        int nOth = 0;
        for (int i = 0; i < mainWindow.elements.size(); i++) {
            // Every element must be a Layer, because the cast happens before any type check.
            Layer layer = (Layer) mainWindow.elements.get(i);
            if (layer instanceof GeologicalUnit) {
                GeologicalUnit geologicalUnit = (GeologicalUnit) layer;
                // Example: two covered units and three uncovered ones print Lenses :2 and Units
                // :3.
                if (geologicalUnit.isCovered())
                    nLenses++;
                else
                    nUnits++;
                triBase += geologicalUnit.getBaseTriangleCount();
                triTop += geologicalUnit.getTopTriangleCount();
            }
            // This check is separate from the GeologicalUnit check, so an element of both types
            // would be counted twice.
            if (layer instanceof TinViewObject) {
                TinViewObject view = (TinViewObject) layer;
                nOth++;
                triOth += view.getTriangleCount();
            }
        }
        System.out.println("_________________  Project Info _____________ ");
        System.out.println("Units :" + nUnits);
        System.out.println("Lenses :" + nLenses);
        System.out.println("Triangles base :" + triBase);
        System.out.println("Triangles top :" + triTop);
        System.out.println("Other Tins :" + nOth);
        System.out.println("Triangles other TINs :" + triOth);
    }
}
