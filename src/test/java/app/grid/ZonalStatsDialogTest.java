/*
 * Writes a square polygon shapefile and a 3 x 3 grid that lies wholly inside it. It then runs the
 * dialog's private export on the event thread, after setting the dialog's grid, layer and data
 * fields by reflection. A daemon timer started before all tests answers ready message panes with
 * OK and ready file choosers with answer, so the export's save dialog receives stats.shp. The
 * written shapefile must hold 1 and 9 in its Minimum and Maximum fields.
 */
package app.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.MainApp;
import app.shapefile.PointHolder;
import app.shapefile.PolygonRecord;
import app.shapefile.ShapefileExporter;
import app.ui.MainFrame;
import contour.ElevationGrid;
import contour.ShapeDataset;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import profile.ShapefileLayer;

class ZonalStatsDialogTest {

  /**
   * An instance field, so each test gets a fresh folder.
   */
  @TempDir
  File dir;

  /** The file the next save dialog is answered with. */
  private static volatile File answer;

  @BeforeAll
  static void mainWindow() {
    // closes the demo-mode message and answers file choosers
    new Timer(true).schedule(new TimerTask() {
      public void run() {
        SwingUtilities.invokeLater(() -> {
          for (Window w : Window.getWindows()) {
            if (!(w instanceof JDialog) || !w.isVisible() || !app.DialogWait.ready(w))
              continue;
            JOptionPane pane = find(((JDialog) w).getContentPane(), JOptionPane.class);
            JFileChooser c = find(((JDialog) w).getContentPane(), JFileChooser.class);
            if (pane != null)
              pane.setValue(JOptionPane.OK_OPTION);
            else if (c != null && answer != null) {
              c.setSelectedFile(answer);
              c.approveSelection();
            }
          }
        });
      }
    }, 300, 300);
    MainApp.isView3DOn = false;
    // A frame is only created when none exists yet.
    if (MainApp.mainWindow == null)
      new MainFrame();
  }

  private static void set(Object o, String name, Object value) throws Exception {
    // Reaches private fields, but only those declared on the object's own class, not on its
    // superclasses.
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    f.set(o, value);
  }

  @SuppressWarnings("unchecked")
  private static <T> T find(Container c, Class<T> kind) {
    // Depth-first search that looks inside each child before its next sibling; returns null if
    // nothing of that kind is found.
    for (Component child : c.getComponents()) {
      if (kind.isInstance(child))
        return (T) child;
      if (child instanceof Container) {
        T found = find((Container) child, kind);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  @Test
  void exportWritesTheMinimumAndMaximumOfTheCellsInEachPolygon() throws Exception {
    ShapefileExporter exporter = new ShapefileExporter();
    Vector fields = new Vector();
    fields.add("NAME");
    exporter.initFields(fields, new int[] {10});
    Vector row = new Vector();
    row.add("A");
    // The ring spans -1 to 11 in both x and y, enclosing every grid node from 0 to 10.
    PointHolder[][] ring = {{new PointHolder(-1, -1), new PointHolder(-1, 11), new PointHolder(11, 11),
        new PointHolder(11, -1), new PointHolder(-1, -1)}};
    exporter.addPolygon(row, new PolygonRecord(ring));
    String zones = new File(dir, "zones").getPath();
    exporter.writePolygonFiles(zones);
    ShapeDataset data = new ShapeDataset(zones + ".shp");

    // 3 x 3 nodes with the values 1 to 9, all inside the polygon
    float[] xs = {0, 5, 10};
    ElevationGrid grid = new ElevationGrid(xs, xs.clone(), 0, 0, new float[] {1, 2, 3, 4, 5, 6, 7, 8, 9});

    File out = new File(dir, "stats.shp");
    answer = out;
    try {
      // The export runs on the event thread. While its modal save dialog is open, Swing keeps
      // dispatching events, so the timer's tasks still run and answer it.
      SwingUtilities.invokeAndWait(() -> {
        try {
          ZonalStatsDialog dialog = new ZonalStatsDialog(null, "zonal");
          set(dialog, "gridSource", grid);
          set(dialog, "selectedLayer", new ShapefileLayer("zones", data));
          set(dialog, "selectedData", data);
          Method export = ZonalStatsDialog.class.getDeclaredMethod("exportStatistics");
          export.setAccessible(true);
          export.invoke(dialog);
          dialog.dispose();
        } catch (Exception e) {
          // Checked exceptions are wrapped so they can leave the lambda; invokeAndWait then
          // rethrows them as an InvocationTargetException.
          throw new RuntimeException(e);
        }
      });
    } finally {
      // Cleared even on failure, so a later chooser is not answered with this file.
      answer = null;
    }

    ShapeDataset result = new ShapeDataset(out.getPath());
    int min = result.getFieldNames().indexOf("Minimum");
    int max = result.getFieldNames().indexOf("Maximum");
    // The attribute text is trimmed before parsing.
    assertEquals(1.0, Double.parseDouble(result.getValue(min, 0).trim()), 1e-9);
    assertEquals(9.0, Double.parseDouble(result.getValue(max, 0).trim()), 1e-9);
  }
}
