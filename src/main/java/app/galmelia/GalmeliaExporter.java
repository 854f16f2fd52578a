/*
 * Exports a layered geological model as per-layer grid files. Each grid point of the model gets a
 * cell that collects, for each unit, a base height and a weight. From these the exporter derives
 * layer surfaces (the _T files) and values scaled by layer thickness (the _C files). The calls
 * must come in this order: setLayerCount, updateCells for the units grouped by layer index,
 * sampleModel or sampleExtendedModel for the top surface, writeHeadFiles, then writeDrawdownFiles,
 * which reads the surfaces left in layerValues. Heights of 1.0E+32 or more mark points outside a
 * unit or the model, and such points are written as 1.0E+33.
 */
package app.galmelia;

import app.ui2.PolygonSet;

import profile.GeologicalUnit;

import java.util.Vector;

import contour.ElevationGrid;
import contour.TriangleMesh;

/**
 * Klasse zum Speichern verschiedener Informationen aus dem Geologiemodell in der GALMELIA files
 *
 */
public class GalmeliaExporter {
    private ElevationGrid model;
    /**
     * Filled by writeHeadFiles with layerCount+1 surface arrays: index 0 is the top and index i is
     * the base of layer i. writeDrawdownFiles reads them back.
     */
    private Vector layerValues = new Vector();
    private int layerCount = 0;
    /**
     * Per-layer scratch arrays sized by setLayerCount and reused for every cell in
     * writeDrawdownFiles.
     */
    private float[] runningLevels;
    private float[] flowAmounts;
    private float[] thicknesses;
    /**
     * One cell per grid point in row-major order. A cell's list position is used as its index into
     * the per-point value arrays that are written out.
     */
    private Vector cells = null;

   /**
    * Legt für jeden Gitterpunkt des Modells eine Zelle an
    */
    public GalmeliaExporter(ElevationGrid g) {
        model = g;
        cells = new Vector();
        // Rows are outer and columns inner, so the cell index is row*(lastColumnIndex+1)+column;
        // with 4 columns, row 2, column 1 is cell 9.
        for (int y = 0; y <= model.getLastRowIndex(); y++) {
            for (int x = 0; x <= model.getLastColumnIndex(); x++) {
                GridCell cell = new GridCell(model.getOriginX()+model.getXCoords()[x],model.getOriginY()+model.getYCoords()[y]);
                cells.add(cell);
            }
        }
    }

    /**
     * Methode zum Setzten der Anzahl von Layern
     * @param i Anzahl der Layer
     */
  public void setLayerCount(int i) {
        // Must be called before either write method, because both size their output by layerCount
        // and writeDrawdownFiles uses these arrays.
        layerCount = i;
        runningLevels = new float[layerCount];
        flowAmounts = new float[layerCount];
        thicknesses = new float[layerCount];
   }

   /**
    * Trägt für jede Zelle die Höhe der Basisfläche der Einheit ein
    * @param unit GeoUnit
    * @param index index des Geounits
    * @param thickness dicke des Geounits
    */
   public void updateCells (GeologicalUnit unit, int index, double thickness) {
        // A base triangulation takes precedence and the grid interpolator is used only when there
        // is none. With neither, the call adds nothing to any cell.
        TriangleMesh mesh = unit.getBaseTriangulation();
        if (mesh != null) {
            PolygonSet contour = mesh.getClipArea();
            // Appends exactly one entry per cell. Calling this for units in order of layer index
            // therefore keeps each index's entries consecutive, which writeHeadFiles needs.
            for (int i = 0; i < cells.size(); i++) {
                GridCell c = (GridCell)cells.get(i);
                if (contour.contains(c.xCoord, c.yCoord)) {
                   // The entry holds the layer index, the base height as x, and the thickness
                   // argument as y; writeDrawdownFiles uses y as a weight.
                   c.addEntry(index, (float)mesh.heightAt((float)c.xCoord,(float)c.yCoord,true), thickness);
                } else {
                    // Points outside the unit's clip area get 1.0E+33, so later passes skip them
                    // through the 1.0E+32 test.
                    c.addEntry(index, 1.0E+033, thickness);
                }
            }
            mesh.resetFlag();
            System.out.println("Unit checked for GALMELIA :" + unit.getName());
            return;
        }
        ElevationGrid grid = unit.getBaseInterpolator();
        if (grid != null) {
            PolygonSet contour = grid.getRegion();
            for (int i = 0; i < cells.size(); i++) {
                GridCell c = (GridCell)cells.get(i);
                if (contour.contains(c.xCoord, c.yCoord)) {
                    c.addEntry(index, (float)grid.sampleAt((float)c.xCoord, (float)c.yCoord), thickness);
                } else {
                    c.addEntry(index, 1.0E+033, thickness);
                }
            }
            System.out.println("Unit checked for GALMELIA :" + unit.getName());
       }
   }

    /**
     * Setzt den Wert jeder Zelle aus der Triangulation
     */
    public void sampleExtendedModel(TriangleMesh triangulation) {
        // Sets the top surface (value) that writeHeadFiles starts from. One of the two sample
        // methods must run before writing.
        for (int y = 0; y < cells.size(); y++) {
                GridCell c = (GridCell)cells.get(y);
                c.setValue(triangulation.heightAt((float)c.xCoord, (float)c.yCoord));
        }
    }

    /**
     * Setzt den Wert jeder Zelle aus dem Gittermodell
     */
    public void sampleModel(ElevationGrid model) {
        for (int y = 0; y < cells.size(); y++) {
                GridCell c = (GridCell)cells.get(y);
                // This samples the parameter, which shadows the exporter's own grid field.
                c.setValue(model.sampleAt((float)c.xCoord, (float)c.yCoord));
        }
    }

    /**
     * Writes Headfiles
     */
    public void writeHeadFiles(String baseName, String outputExt, double min) {

        // Appends layerCount+1 arrays, with index 0 for the top surface. Entry indexes are used
        // directly as array indexes, so they must run from 1 to layerCount.
        for (int x = 0; x <= layerCount; x++) {
            layerValues.add(new float[model.getPointCount()]);
        }

        for (int x = 0; x < cells.size(); x++) {
            GridCell c = (GridCell)cells.get(x);

            int layer;

            double value = c.value;
            // last tracks the running base. It starts min below the top, so every layer comes out
            // at least min thick.
            double last = c.value - min;

            // Assumes every cell has at least one entry, so updateCells must have run first.
            layer = c.getEntry(0).index;

            int count = c.getEntryCount();
            // Truncates toward zero to two decimals: 12.349 gives 12.34 and -12.349 gives -12.34.
            double val = (((int)(c.value*100))/100.0);

            float[] surface = (float[])layerValues.get(0);
            // The negated test makes a NaN top count as outside as well; every surface at this
            // point then gets 1.0E+33.
            if (!(c.value < 1.0E32)) {
                for (int y = 0; y < layerValues.size(); y++) {
                        ((float[])layerValues.get(y))[x] = 1.0E+33f;
                }
            } else {
                surface[x] = (float)val;
                for (int y = 0; y < count; y++) {
                    double val2 = c.getEntry(y).x;
                    int entryLayer = c.getEntry(y).index;
                    if (entryLayer == layer) {
                        // Within one layer the base is the lowest inside height, but it is never
                        // above the previous base minus min.
                        if ((val2 < 1.0E+32)&&(val2<last))
                            last = val2;
                    } else {
                        // On a change of layer index, the finished base is stored, the start for
                        // the next layer is lowered by min, and y is stepped back so this entry is
                        // read again under the new layer. Example with top 100, min 1, layer 1
                        // heights 95 and 97, and layer 2 outside: layer 1 base is 95 and layer 2
                        // base is 94.
                        surface = (float[])layerValues.get(layer);
                        val = (((int)(last*100))/100.0);
                        surface[x] = (float)val;
                        last = last - min;
                        layer = entryLayer;
                        y--;
                    }
                }
                // The last layer has no following index to trigger its store, so it is written
                // after the loop.
                surface = (float[])layerValues.get(layer);
                val = (((int)(last*100))/100.0);
                surface[x] = (float)val;
            }
        }

        // Called before setValueArray replaces the model's values with each surface in turn.
        model.saveValues();
        for (int x = 0; x <= layerCount; x++) {
            try {
                model.setValueArray((float[])layerValues.get(x));
                // Files are named 0_T to layerCount_T under baseName with a backslash separator. A
                // failed write is dropped silently.
                String fullName = baseName+"\\"+Integer.toString(x)+"_T."+outputExt;
                model.save(fullName,outputExt);
            } catch (Exception ioe) {}
        }
    }


    /**
     * Schreibt je Schicht eine Datei (_C) mit den auf die Schichtdicke bezogenen Werten
     */
public void writeDrawdownFiles(String baseName, String outputExt, double min) {
        // One output array per layer. This needs writeHeadFiles to have filled layerValues, since
        // layer y also reads surface y+1, and it needs layerCount of at least 1.
        Vector drawdownValues = new Vector();
        for (int x = 0; x < layerCount; x++) {
            drawdownValues.add(new float[model.getPointCount()]);
        }

        for (int x = 0; x < cells.size(); x++) {
            GridCell c = (GridCell)cells.get(x);
            if (c.value < 1.0E+32) {
                for (int y = 0; y < layerCount; y++) {
                    // Each layer starts at its top surface, and its thickness is that top minus
                    // the next surface down.
                    runningLevels[y] = ((float[])layerValues.get(y))[x];
                    flowAmounts[y] = 0.0f;
                    thicknesses[y] = ((float[])layerValues.get(y))[x] - ((float[])layerValues.get(y+1))[x];
                }

                int count = c.getEntryCount();
                for (int y = 0; y < count; y++) {
                    if (c.getEntry(y).x < 1.0E+32) {
                        // Entry indexes are 1-based layers, so index 1 maps to slot 0.
                        int l = c.getEntry(y).index - 1;
                        double delta = runningLevels[l] - c.getEntry(y).x;
                        double k = c.getEntry(y).y;

                        // Only a drop below the running level counts: the drop times the entry's
                        // weight is added, and the level moves down. Example: top 100 with entries
                        // at 98 (weight 2) and then 95 (weight 1) gives 2*2+3*1 = 7. With the next
                        // surface at 90 the result is 7/10 = 0.7.
                        if (delta > 0) {
                            flowAmounts[l] += delta*k;
                            runningLevels[l] = c.getEntry(y).x;
                        }
                    }
                }
                for (int y = 0; y < layerCount; y++) {
                    // Layers with no drop stay 0 here and are filled further down. A zero
                    // thickness with a nonzero sum gives an infinite float.
                    if (flowAmounts[y] != 0.0f) {
                        flowAmounts[y] = flowAmounts[y] / thicknesses[y];
                        ((float[])drawdownValues.get(y))[x] = flowAmounts[y];
                    }
                }
            } else {
                for (int y = 0; y < drawdownValues.size(); y++) {
                    ((float[])drawdownValues.get(y))[x] = 1.0E+33f;
                }
            }
        }

        for (int d = 0; d < layerCount-1; d++) {
            float[] values  = (float[])drawdownValues.get(d);
            for (int x = 0; x < values.length; x++) {
                // A zero takes the first nonzero value from a deeper layer at the same point, or
                // min if there is none. Outside points hold 1.0E+33 and are left as they are.
                if (values[x] == 0.0f) {
                    int y = d;
                    boolean zero = true;
                    while (zero && (y < (layerCount-1))) {
                        y++;
                        float[] values2  = (float[])drawdownValues.get(y);
                        if (values2[x] != 0.0f) {
                            values[x] = values2[x];
                            zero = false;
                        }
                    }

                    if (values[x] == 0.0f) {
                        values[x] = (float)min;
                    }

                }
            }
        }

        // Covers the deepest layer, which the loop above does not fill; with one layer that is
        // layer 0.
        float[] values  = (float[])drawdownValues.get(layerCount-1);
            for (int x = 0; x < values.length; x++) {
                if (values[x] == 0.0f) {
                    values[x] = (float)min;
                }
            }

        for (int i = 0; i < layerCount; i++) {
            try {
                model.setValueArray((float[])drawdownValues.get(i));
                // Files are numbered from 1 to match the 1-based entry indexes, while the _T files
                // start at 0.
                String fullName = baseName+"\\"+Integer.toString(i+1)+"_C."+outputExt;
                model.save(fullName,outputExt);
            } catch (Exception ioe) {
                System.out.println("Am Ende doch noch was schief gegangen. So ein Mist !!");
                ioe.printStackTrace();
            }
        }
    }
}
