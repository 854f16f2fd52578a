package app.ui;

import app.MainApp;
import app.dialog.CalculationDialog;
import app.model2.TinModelBuilder;
import app.math.Point3d;
import app.ui2.BoundingBox;
import app.ui2.GeometryUtil;
import app.ui3.ViewPane;
import contour.ElevationGrid;
import contour.TriangleMesh;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import mesh.split.TriangleSplitter;
import profile.Fault;
import profile.GeologicalUnit;
import profile.Layer;
import profile.ProfileEditor;

public final class MainFrame extends JFrame implements ComponentListener, MouseListener {
    JMenuItem exportMenuItem;
    JMenuItem closeAllMenuItem;
    JMenuItem clipMenuItem;
    JMenuItem actionMenuItem;
    boolean dirty = false;
    private boolean busy2 = false;

    final Vector elements;
    private CalculationDialog optionsStore = null;

    private JMenuItem exportMenuItem2 = null;
    private JMenuItem exitMenuItem = null;
    private JMenuItem faultItem;
    private JMenuItem decoupleItem;
    private JMenuItem closeItem;
    private JMenuItem copyMenuItem;

    final Frame ownerFrame;
    final ViewPane owner;

    private final JFrame quabebexFrame;

    private Vector pendingItems;

    public void showShiftDialog() {
        // Only GeologicalUnit elements count as layers for the recalculation check.
        int sceneCount = 0;
        for (int xi = 0; xi < elements.size(); ++xi) {
            if (elements.get(xi) instanceof GeologicalUnit) {
                ++sceneCount;
            }
        }
        if (sceneCount > 0 && TinModelBuilder.getProject() != null) {
            if (sceneCount > 0) {
                // The dialog is created on first use and then reused, so its settings persist
                // between calls.
                if (this.optionsStore == null) {
                    this.optionsStore = new CalculationDialog(this.ownerFrame, MainApp.getAppTitle());
                }
                this.optionsStore.showDialog();
            }
        } else {
            // Message type 0 is JOptionPane.ERROR_MESSAGE.
            JOptionPane.showMessageDialog(ownerFrame,
                    MainApp.localize("GVS-Datei nicht geladen oder keine Schichten definiert"),
                    MainApp.localize("Modell neu rechnen"),
                    0);
        }
    }

    public ActionListener createActionListener() {
        // A new listener is created on every call.
        return new WheelOptionListener(this);
    }

    public void clipFaultsToVerticalExtent() {
        Vector faults = new Vector();
        for (int i = 0; i < this.elements.size(); ++i) {
            if (this.elements.get(i) instanceof Fault) {
                faults.add(this.elements.get(i));
            }
        }
        // Only the clipping itself is timed; section recalculation and repaint follow afterwards.
        long t = System.currentTimeMillis();
        clipFaults(faults);
        t = System.currentTimeMillis() - t;
        System.out.println("Time to clip faults to vertical extend " + t);
        // Sections are recalculated after clipping so the views show the trimmed fault triangles.
        recalculateSections();
        refreshAllViews();
    }

    /**
     * Clips faults against the surfaces of their bounding horizons: triangles below the
     * surface of the last horizon and above the surface of the first horizon are dropped.
     */
    public void clipFaults(Vector faults) {
        // Both passes run in turn. The first groups faults by their last horizon and keeps only
        // triangles above that surface. The second groups them by their first horizon and keeps
        // only triangles below it.
        boolean bottomToTop = true;
        boolean topToBottom = true;
        if (bottomToTop) {
            Vector usedLowerHorizons = new Vector();
            for (int i = 0; i < faults.size(); ++i) {
                if (faults.get(i) instanceof Fault) {
                    String lowerHorizon = ((Fault) faults.get(i)).getLastHorizonName();
                    if (lowerHorizon != null) {
                        boolean isNewName = true;
                        for (int xi = 0; xi < usedLowerHorizons.size(); ++xi) {
                            // Names are compared ignoring case, so each horizon surface is built
                            // once even when faults spell its name differently.
                            if (lowerHorizon.compareToIgnoreCase((String) usedLowerHorizons.get(xi)) == 0) {
                                isNewName = false;
                            }
                        }
                        if (isNewName) {
                            usedLowerHorizons.add(lowerHorizon);
                        }
                    }
                }
            }
            Hashtable vSorted = new Hashtable();
            for (int i = 0; i < usedLowerHorizons.size(); ++i) {
                String s = (String) usedLowerHorizons.get(i);
                Vector v = new Vector();
                ElevationGrid grid = calculateCommonBase(s, true);
                v.add(grid);
                vSorted.put(s, v);
            }

            // Faults with no last horizon name get no group and are left untouched by this pass.
            for (int i = 0; i < faults.size(); ++i) {
                if (faults.get(i) instanceof Fault) {
                    Fault fault = (Fault) faults.get(i);
                    String s = fault.getLastHorizonName();
                    if (s != null) {
                        Vector v = (Vector) vSorted.get(s);
                        v.add(fault);
                    }
                }
            }

            // Each fault sits in exactly one group per pass, so the Hashtable's unordered
            // enumeration does not change the result.
            Enumeration vs = vSorted.elements();
            while (vs.hasMoreElements()) {
                Vector v = (Vector) vs.nextElement();
                // label 0 marks the horizon triangles, label i those of the i-th fault
                Vector triangleVertices = new Vector();
                Vector correspondingFault = new Vector();
                ElevationGrid grid = (ElevationGrid) v.get(0);
                Point3d[] topVertices = grid.buildCellVertices();
                triangleVertices.add(topVertices);
                Integer dummyIdx = new Integer(0);
                Vector tmp = new Vector();
                for (int k = 0; k < topVertices.length / 3; ++k) tmp.add(dummyIdx);
                correspondingFault.add(tmp);
                // Index 0 of v is the horizon grid, so faults start at 1; their labels must not
                // collide with the horizon's label 0.
                for (int i = 1; i < v.size(); ++i) {
                    Fault f = (Fault) v.get(i);
                    f.setVertexIndex(i);
                    if (f.getFaultTin() == null) continue;
                    Point3d[] triangles = f.getFaultTin().getTriangleVertices();
                    triangleVertices.add(triangles);
                    dummyIdx = new Integer(i);
                    tmp = new Vector();
                    for (int k = 0; k < f.getFaultTin().getTriangleVertices().length / 3; ++k) tmp.add(dummyIdx);
                    correspondingFault.add(tmp);
                }
                TriangleMesh tin = null;
                if (triangleVertices.size() > 0)
                    tin = TriangleSplitter.buildSubMesh(triangleVertices, correspondingFault, -1, null, null);
                Point3d p = new Point3d();
                if (tin != null) {
                    int vLabels[];
                    int i;
                    Point3d[] vsSet = tin.getTriangleVertices();
                    vLabels = tin.getLabels();
                    // Label i matches the fault's position in v, the same index passed to
                    // setVertexIndex. A fault skipped for a null TIN keeps its index, so the
                    // labels of later faults stay aligned.
                    for (i = 1; i < v.size(); ++i) {
                        Fault fault = (Fault) v.get(i);
                        Vector fSave = new Vector();
                        for (int k = 0; k < vLabels.length; ++k) {
                            if (vLabels[k] == (int) i) {
                                // Centre of triangle k, whose vertices sit at 3k..3k+2; e.g.
                                // (0,0,0), (3,0,0), (0,3,3) give (1,1,1).
                                p.x = (vsSet[k * 3]).x + (vsSet[k * 3 + 1]).x + (vsSet[k * 3 + 2]).x;
                                p.y = (vsSet[k * 3]).y + (vsSet[k * 3 + 1]).y + (vsSet[k * 3 + 2]).y;
                                p.z = (vsSet[k * 3]).z + (vsSet[k * 3 + 1]).z + (vsSet[k * 3 + 2]).z;
                                p.x /= 3.0;
                                p.y /= 3.0;
                                p.z /= 3.0;
                                double tmpZ = grid.sampleAt((float) p.x, (float) p.y);
                                // keep only triangles whose centre lies above the surface
                                if (tmpZ < 1.0e32) {
                                    if (tmpZ < p.z) {
                                        fSave.add(vsSet[k * 3]);
                                        fSave.add(vsSet[k * 3 + 1]);
                                        fSave.add(vsSet[k * 3 + 2]);
                                    }
                                }
                            }
                        }
                        Point3d[] fSaveVtmp = new Point3d[fSave.size()];
                        for (int k = 0; k < fSave.size(); ++k) {
                            fSaveVtmp[k] = (Point3d) fSave.get(k);
                        }
                        fault.copyTin();
                        fault.setTriangles(fSaveVtmp);
                    }
                }
            }
        }
        if (topToBottom) {
            Vector usedLowerHorizons = new Vector();
            for (int i = 0; i < faults.size(); ++i) {
                if (faults.get(i) instanceof Fault) {
                    String lowerHorizon = ((Fault) faults.get(i)).getFirstHorizonName();
                    if (lowerHorizon != null) {
                        boolean isNewName = true;
                        for (int xi = 0; xi < usedLowerHorizons.size(); ++xi) {
                            if (lowerHorizon.compareToIgnoreCase((String) usedLowerHorizons.get(xi)) == 0) isNewName = false;
                        }
                        if (isNewName) {
                            usedLowerHorizons.add(lowerHorizon);
                        }
                    }
                }
            }
            Hashtable vSorted = new Hashtable();
            for (int i = 0; i < usedLowerHorizons.size(); ++i) {
                String s = (String) usedLowerHorizons.get(i);
                Vector v = new Vector();
                ElevationGrid grid = calculateCommonBase(s, false);
                v.add(grid);
                vSorted.put(s, v);
                grid.setLabel(s);
            }

            // Faults with no first horizon name are left untouched by this pass.
            for (int i = 0; i < faults.size(); ++i) {
                if (faults.get(i) instanceof Fault) {
                    Fault fault = (Fault) faults.get(i);
                    String s = fault.getFirstHorizonName();
                    if (s != null) {
                        Vector v = (Vector) vSorted.get(s);
                        v.add(fault);
                    }
                }
            }

            System.out.println("Anzahl der begrenzenden units nach oben = " + vSorted.size());
            Enumeration vs = vSorted.elements();
            while (vs.hasMoreElements()) {
                Vector v = (Vector) vs.nextElement();
                // label 0 marks the horizon triangles, label i those of the i-th fault
                Vector triangleVertices = new Vector();
                Vector correspondingFault = new Vector();
                ElevationGrid grid = (ElevationGrid) v.get(0);
                // This pass triangulates the grid through toTriangles(), whereas the first pass
                // uses buildCellVertices().
                Point3d[] topVertices = ((grid.toTriangles())).getTriangleVertices();
                triangleVertices.add(topVertices);
                Integer dummyIdx = new Integer(0);
                Vector tmp = new Vector();
                for (int k = 0; k < topVertices.length / 3; ++k) tmp.add(dummyIdx);
                correspondingFault.add(tmp);
                for (int i = 1; i < v.size(); ++i) {
                    Fault f = (Fault) v.get(i);
                    f.setVertexIndex(i);
                    if (f.getFaultTin() == null) continue;
                    Point3d[] triangles = f.getFaultTin().getTriangleVertices();
                    triangleVertices.add(triangles);
                    dummyIdx = new Integer(i);
                    tmp = new Vector();
                    for (int k = 0; k < f.getFaultTin().getTriangleVertices().length / 3; ++k) tmp.add(dummyIdx);
                    correspondingFault.add(tmp);
                }
                TriangleMesh tin = null;
                if (triangleVertices.size() > 0)
                    tin = TriangleSplitter.buildSubMesh(triangleVertices, correspondingFault, -1, null, null);
                Point3d p = new Point3d();
                if (tin != null) {
                    int vLabels[];
                    int i;
                    Point3d[] vsSet = tin.getTriangleVertices();
                    vLabels = tin.getLabels();
                    Point3d[] vSave = null;
                    Vector vs2 = new Vector();
                    for (int k = 0; k < vLabels.length; ++k) {
                        if (vLabels[k] != 0) {
                            vs2.add(vsSet[k * 3]);
                            vs2.add(vsSet[k * 3 + 1]);
                            vs2.add(vsSet[k * 3 + 2]);
                        }
                    }
                    vSave = new Point3d[vs2.size()];
                    for (int k = 0; k < vs2.size(); ++k) {
                        vSave[k] = (Point3d) vs2.get(k);
                    }

                    for (i = 1; i < v.size(); ++i) {
                        Fault fault = (Fault) v.get(i);
                        Vector fSave = new Vector();
                        for (int k = 0; k < vLabels.length; ++k) {
                            if (vLabels[k] == (int) i) {
                                // Same centre computation as in the first pass, here tested
                                // against the first horizon's surface.
                                p.x = (vsSet[k * 3]).x + (vsSet[k * 3 + 1]).x + (vsSet[k * 3 + 2]).x;
                                p.y = (vsSet[k * 3]).y + (vsSet[k * 3 + 1]).y + (vsSet[k * 3 + 2]).y;
                                p.z = (vsSet[k * 3]).z + (vsSet[k * 3 + 1]).z + (vsSet[k * 3 + 2]).z;
                                p.x /= 3.0;
                                p.y /= 3.0;
                                p.z /= 3.0;
                                double tmpZ = grid.sampleAt((float) p.x, (float) p.y);
                                // keep only triangles whose centre lies below the surface
                                if (tmpZ < 1.0e32) {
                                    // Strictly below: a centre lying exactly on the surface is
                                    // dropped, as in the first pass.
                                    if (tmpZ > p.z) {
                                        fSave.add(vsSet[k * 3]);
                                        fSave.add(vsSet[k * 3 + 1]);
                                        fSave.add(vsSet[k * 3 + 2]);
                                    }
                                }
                            }
                        }
                        Point3d[] fSaveVtmp = new Point3d[fSave.size()];
                        for (int k = 0; k < fSave.size(); ++k) {
                            fSaveVtmp[k] = (Point3d) fSave.get(k);
                        }
                        fault.copyTin();
                        fault.setTriangles(fSaveVtmp);
                    }
                }
            }
        }
    }

    /**
     * A null box skips the split, but the views are still refreshed and progress is reset to 0.
     */
    private void applyBounds(BoundingBox bb) {
        if (bb != null) {
            Vector more = new Vector();
            Vector points = new Vector();
            points.add(new Point2D.Double(bb.minX, bb.minY));
            points.add(new Point2D.Double(bb.minX, bb.maxY));
            points.add(new Point2D.Double(bb.maxX, bb.maxY));
            points.add(new Point2D.Double(bb.maxX, bb.minY));
            // The first corner is repeated to close the rectangle: five points for four sides.
            points.add(new Point2D.Double(bb.minX, bb.minY));
            Vector areaPolygons = new Vector();
            areaPolygons.add(points);
            Area splitArea = GeometryUtil.toArea(areaPolygons);
            // Every element is cast to Layer, so the list must hold only Layer instances here.
            for (int i = 0; i < this.elements.size(); ++i) {
                Layer layer = (Layer) this.elements.get(i);
                if (layer instanceof ProfileEditor) {
                    ((ProfileEditor) layer).splitByRegion(more, areaPolygons, splitArea);
                }
            }

            // pendingItems holds the original editors removed below.
            this.pendingItems = new Vector();

            for (int i = 0; i < this.elements.size(); ++i) {
                Layer layer = (Layer) this.elements.get(i);
                if (layer instanceof ProfileEditor) {
                    ProfileEditor pe = (ProfileEditor) layer;
                    this.pendingItems.add(pe);
                    updateTrackItem(pe);
                    if (pe.isFlagged()) updateWellItem(pe);
                    updateSectionItem(pe);
                    removeSection(pe);

                    // stay on this index, the element has left the list
                    --i;
                }
            }
            // New pieces are added only after every original editor has left the list, so the
            // removal loop never visits them.
            for (int i = 0; i < more.size(); ++i) {
                ProfileEditor pe = (ProfileEditor) more.get(i);
                addElement(pe);
            }
        }
        refreshAllViews();
        setProgress(0);
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // The side window follows the main frame only while it is visible and neither flag is set.
        if (this.quabebexFrame.isVisible() && !dirty && !busy2) {
            syncSideWindow();
        }
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        if (this.quabebexFrame.isVisible() && !dirty && !busy2) {
            syncSideWindow();
        }
    }

    @Override
    public void componentShown(ComponentEvent e) {
        if (this.quabebexFrame.isVisible() && !dirty && !busy2) {
            syncSideWindow();
        }
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        // Hiding the main frame also hides the quabebex frame, under the same conditions as the
        // sync.
        if (this.quabebexFrame.isVisible() && !dirty && !busy2) {
            quabebexFrame.setVisible(false);
        }
    }
}
