/*
 * Drives the Torlevan window the way a user would. window() builds the four panels, wires them to
 * each other and shows them in a visible frame. A temporary sample file is named in fileName, and
 * ResetListener is then invoked so that a fitted Torlevan is available. The tests go on to check
 * transforms, plot redraws, the state of the indicator checkbox, and Velromex and voxel estimates
 * written to files. File choosers and input boxes that appear during a calculation are answered by
 * answer(), which watches the open windows from a background thread.
 */
package torlevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.DialogWait;
import app.math.Point3d;
import app.math.Segment;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class TorlevanDialogTest {

    /** Wires the panels as the velromex window does. */
    private static TorlevanDialog window() {
        TorlevanPanel2 plotPanel = new TorlevanPanel2();
        TorlevanDialog treePanel = new TorlevanDialog();
        TorlevanPanel tablePanel = new TorlevanPanel();
        DistributionPlot logPanel = new DistributionPlot();
        // The tree panel is the hub: the table panel uses it as controller and sends results to
        // the torlevan plot, and the plot reports to the tree panel. The distribution plot talks
        // to the table panel and uses the tree panel as its main window.
        treePanel.setTorlevanPlot(plotPanel);
        treePanel.setSettingsPanel(tablePanel);
        treePanel.setPlot(logPanel);
        tablePanel.setController(treePanel);
        tablePanel.setResultHandler(plotPanel);
        plotPanel.setListener(treePanel);
        logPanel.setController(tablePanel);
        logPanel.setMainWindow(treePanel);
        tablePanel.setPlot(logPanel);
        // The plots paint on their own Graphics, so they must be on screen.
        JFrame frame = new JFrame();
        frame.getContentPane().setLayout(new GridLayout(2, 2));
        frame.add(treePanel);
        frame.add(logPanel);
        frame.add(plotPanel);
        frame.add(tablePanel);
        // Four panels in a 2 x 2 grid, giving each roughly 600 x 450 pixels.
        frame.setSize(1200, 900);
        frame.setVisible(true);
        return treePanel;
    }

    @Test
    void loadedPointsGiveAFittedTorlevanThatAPlotDragChanges() throws Exception {
        // A 6 x 6 raster spaced 10 apart from (1000, 2000), with values i·j + i running from 0 to
        // 30.
        File data = File.createTempFile("samples", ".xyz");
        data.deleteOnExit();
        try (PrintWriter out = new PrintWriter(data)) {
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 6; j++) {
                    out.println((1000 + i * 10) + " " + (2000 + j * 10) + " " + (i * j + i));
                }
            }
        }
        TorlevanDialog dialog = window();
        dialog.fileName = data.getPath();
        // The listener is called directly with a null event and works from dialog.fileName.
        new ResetListener(dialog).actionPerformed(null);

        assertEquals("3d", dialog.getDimension());
        assertNotNull(dialog.currentPoints);
        Torlevan torlevan = dialog.currentTorlevan;
        assertNotNull(torlevan);
        assertFalse(torlevan.isInvalid());
        assertTrue(torlevan.getClasses().size() > 1);
        // The fitted range is two thirds of the maximum lag distance, half the largest pair distance.
        assertEquals(dialog.getMaxPairDistance() / 2 * 0.666, torlevan.getRange(), 1e-2);

        // This is the call a plot drag ends in; the range 25 and sill 7 must reach the current
        // model exactly.
        dialog.updatePlotRangeAndSill(25, 7);
        assertEquals(25, torlevan.getRange(), 1e-12);
        assertEquals(7, torlevan.getSill(), 1e-12);
    }

    @Test
    void indicatorModeSwitchedOnAndOffBeforeLoadingDataIsLeftAgain() {
        TorlevanPanel panel = window().settingsPanel;
        panel.indicatorCheck.doClick();
        assertTrue(panel.categoricalCheck.isEnabled());
        panel.indicatorCheck.doClick();
        assertFalse(panel.categoricalCheck.isEnabled());
    }

    @Test
    void logTransformOfLoadedPointsGivesDataSetOne() throws Exception {
        File data = File.createTempFile("samples", ".xyz");
        data.deleteOnExit();
        try (PrintWriter out = new PrintWriter(data)) {
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 6; j++) {
                    // Every value i·j + i + 1 is at least 1, so each logarithm is defined.
                    out.println((1000 + i * 10) + " " + (2000 + j * 10) + " " + (i * j + i + 1));
                }
            }
        }
        TorlevanDialog dialog = window();
        dialog.fileName = data.getPath();
        new ResetListener(dialog).actionPerformed(null);

        dialog.transformData("log");
        // getPoints2D holds the raw set at index 0 and the log-transformed set at index 1.
        Point3d[] logged = (Point3d[]) dialog.getPoints2D().get(1);
        Point3d[] raw = (Point3d[]) dialog.getPoints2D().get(0);
        assertEquals(raw.length, logged.length);
        // Sample 7 is i 1, j 1 with value 3, and it is checked against its natural log.
        assertEquals(Math.log(raw[7].z), logged[7].z, 1e-12);
        assertEquals(1, dialog.getSelectedIndex());
    }

    private static TorlevanDialog loaded() throws Exception {
        return loaded(false);
    }

    /** 36 points on a 6 x 6 raster (with z: at depths 0 to 2), loaded. */
    private static TorlevanDialog loaded(boolean z) throws Exception {
        // With z set, the file gets the .xyzw extension and an extra column i % 3 before the
        // value.
        File data = File.createTempFile("samples", z ? ".xyzw" : ".xyz");
        data.deleteOnExit();
        try (PrintWriter out = new PrintWriter(data)) {
            for (int i = 0; i < 36; i++) {
                // x runs from 1000 to 1050 and y from 2000 to 2050, matching the grid bounds used
                // below. The values i² % 17 + 1 run from 1 to 17, so none is zero.
                out.println((1000 + i / 6 * 10) + " " + (2000 + i % 6 * 10) + " " + (z ? i % 3 + " " : "") + (i * i % 17 + 1));
            }
        }
        TorlevanDialog dialog = window();
        dialog.fileName = data.getPath();
        new ResetListener(dialog).actionPerformed(null);
        return dialog;
    }

    @Test
    void selectingAnotherTorlevanRedrawsItsMarkers() throws Exception {
        TorlevanDialog dialog = loaded();
        dialog.transformData("log");
        dialog.selectTorlevan(0, "torlevan");
        TorlevanPanel2 plot = dialog.torlevanPlot;
        // shown keeps the image painted by the selection, and it is compared pixel by pixel with
        // the buffer after clearBuffer and a fresh paint.
        BufferedImage shown = plot.buffer;
        plot.clearBuffer();
        plot.paintComponent(plot.getGraphics());
        int w = shown.getWidth(), h = shown.getHeight();
        assertTrue(Arrays.equals(shown.getRGB(0, 0, w, h, null, 0, w), plot.buffer.getRGB(0, 0, w, h, null, 0, w)));
    }

    /** Answers the next file chooser with f, or the next input box with a text f, from another thread. */
    private static void answer(Object f) {
        // Polls up to 300 times at 200 ms, about a minute, and then gives up silently. Only the
        // first content component of a showing, ready JDialog is checked. The answer is applied on
        // the event thread and the thread then ends, so each call answers one dialog.
        new Thread(() -> {
            for (int t = 0; t < 300; t++) {
                for (Window w : Window.getWindows()) {
                    Component c = w.isShowing() && DialogWait.ready(w) && w instanceof JDialog ? ((JDialog) w).getContentPane().getComponent(0) : null;
                    if (c instanceof JFileChooser && f instanceof File) {
                        JFileChooser chooser = (JFileChooser) c;
                        SwingUtilities.invokeLater(() -> { chooser.setSelectedFile((File) f); chooser.approveSelection(); });
                        return;
                    }
                    if (c instanceof JOptionPane && f instanceof String) {
                        // The value 0 equals JOptionPane.OK_OPTION.
                        SwingUtilities.invokeLater(() -> { ((JOptionPane) c).setInputValue(f); ((JOptionPane) c).setValue(0); });
                        return;
                    }
                }
                try { Thread.sleep(200); } catch (InterruptedException e) { return; }
            }
        }).start();
    }

    @Test
    void velromexGridChosenAsBgfIsWritten() throws Exception {
        TorlevanDialog dialog = loaded();
        Vector models = new Vector();
        models.add(dialog.currentTorlevan);
        // The grid bounds 1000 to 1050 and 2000 to 2050 cover the sample raster.
        VelromexDialog velromex = new VelromexDialog("2D", dialog.getPoints2D(), models, new Vector(), null, null, -1,
                false, 1000, 1050, 2000, 2050);
        File bgf = new File(dialog.fileName + ".bgf");
        bgf.deleteOnExit();
        // The watcher starts before calculate so that it is already polling when the save chooser
        // opens. The expected length is 32 + 4 · 10201 = 40836 bytes.
        answer(bgf);
        velromex.calculate();
        // 101 x 101 nodes of 0.5 m after the BGF header
        assertEquals(32 + 4 * 101 * 101, bgf.length());
    }

    @Test
    void multiThreadedMedianIndicatorVelromexEstimates() throws Exception {
        TorlevanDialog dialog = loaded();
        TorlevanPanel panel = dialog.settingsPanel;
        panel.indicatorCheck.doClick();
        panel.thresholdsRadio.doClick();
        panel.medianCheck.doClick();
        VelromexDialog velromex = new VelromexDialog("2D", dialog.points5D, dialog.variograms, dialog.perpendicularVariograms, null,
                dialog.indicatorThresholds, panel.selectedIndex, false, 1000, 1050, 2000, 2050);
        // Ticks every checkbox whose label contains "Thread".
        for (Component c : velromex.getContentPane().getComponents())
            if (c instanceof JCheckBox && ((JCheckBox) c).getText().contains("Thread")) ((JCheckBox) c).setSelected(true);
        // Results are written as one file per threshold, named from this path plus the threshold
        // and .asc.
        File asc = new File(dialog.fileName + ".asc");
        answer(asc);
        velromex.calculate();
        // The highest threshold lies at or above every sample, so its probability is 1 everywhere.
        Object last = dialog.indicatorThresholds.get(dialog.indicatorThresholds.size() - 1);
        assertTrue(new String(Files.readAllBytes(new File(asc + "." + last + ".asc").toPath())).endsWith("1.0 \n"));
    }

    @Test
    void multiThreadedMedianIndicatorVelromex3DEstimates() throws Exception {
        TorlevanDialog dialog = loaded(true);
        TorlevanPanel panel = dialog.settingsPanel;
        panel.indicatorCheck.doClick();
        panel.thresholdsRadio.doClick();
        panel.medianCheck.doClick();
        VoxelModelDialog voxel = new VoxelModelDialog("3D", dialog.points5D, dialog.variograms, dialog.perpendicularVariograms, null,
                dialog.indicatorThresholds, panel.selectedIndex, false, 1000, 1050, 2000, 2050, 0, 2);
        for (Component c : voxel.getContentPane().getComponents())
            if (c instanceof JCheckBox && ((JCheckBox) c).getText().contains("Thread")) ((JCheckBox) c).setSelected(true);
        File csv = new File(dialog.fileName + ".csv");
        csv.deleteOnExit();
        // Two watchers run side by side: one answers the save chooser with csv, the other answers
        // the input box with "p". Each one passes over dialogs of the other kind.
        answer(csv);
        answer("p");
        voxel.runCalculation();
        // The highest threshold lies at or above every sample, so its probability is 1 everywhere.
        assertTrue(new String(Files.readAllBytes(csv.toPath())).endsWith(",1.0\n"));
    }

    @Test
    void multiThreadedIndicatorVelromex3DWithAFailedThresholdFailsAsSequential() throws Exception {
        TorlevanDialog dialog = loaded(true);
        // Only the first point set is kept, and its indicator sets for 0.5 and 9.0 come from
        // classifyGridBelowThresholds.
        Vector thresholds = new Vector(Arrays.asList(0.5, 9.0));
        Vector points = new Vector(dialog.points3D.subList(0, 1));
        points.addAll(IndicatorThresholds.classifyGridBelowThresholds((Segment[]) points.get(0), thresholds));
        // The variogram of threshold 9.0 was never defined, so its task fails.
        Vector models = new Vector(Arrays.asList(dialog.currentTorlevan, new Torlevan()));
        Vector across = new Vector(Arrays.asList(new Torlevan(), new Torlevan()));
        // the run fails whichever task is collected first, and returns no result
        assertThrows(RuntimeException.class, () -> MedianIndicatorVelromex.krigeAllThresholds3D(points, models, across, thresholds,
                false, 0, 0, 0, 1000, 2000, 0, 10, 10, 1, 2, 2, 1, 0, new JProgressBar(), null, null, true));
    }
}
