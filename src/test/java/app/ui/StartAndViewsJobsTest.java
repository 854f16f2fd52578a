/*
 * Starts the whole program once with command-line options that contradict a prepared settings
 * file, then checks the results on the running window. The suite checks option precedence, a
 * project path given at start, usage output from a separate JVM, the backup timer, the
 * extended-mode toggle, the window layout commands, and drawing and tools of the 2D map. All tests
 * share the frame and the static state in MainApp, so a test that changes views or layers either
 * restores them or does not depend on them. Menu clicks go through the event dispatch thread and
 * wait for it to finish.
 */
package app.ui;

import static app.ui.Jobs.*;
import static app.ui.Lookup.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.GridLayout2;
import app.MainApp;
import app.dialog.TinDisplayDialog;
import app.ui3.PolygonEditor;
import profile.GridSession;
import profile.HeightGridLayer;
import profile.Layer;
import profile.TinViewObject;

/**
 * The start with command-line options, the backup timer, the extended mode, the layout of the
 * views and the 2D map, in the main window under Xvfb in demo mode (no licence key).
 */
class StartAndViewsJobsTest {

    private static MainFrame frame;

    @TempDir
    static Path home;

    /**
     * Each option contradicts the settings written in start. The tests expect -l 2 to win over
     * language=3, -3DQ h to give quality 8 rather than 2, and -BackupInterval 5 to win over 0.
     */
    private static final String[] OPTIONS = { "-nocon", "-l", "2", "-3DQ", "h", "-BackupInterval", "5", "-noWheelZoom",
            "-protectMaps" };

    /**
     * Starts the program through SubsurfaceViewer, as its main does on Linux, with options over
     * settings that say otherwise and with 21 old backups in the settings folder.
     */
    @BeforeAll
    static void start() throws Exception {
        // Redirected first, so the settings file and the app data folder looked up below resolve
        // inside the temporary home.
        System.setProperty("user.home", home.toString());
        File settings = MainApp.getSettingsFile();
        Files.writeString(settings.toPath(), "language=3\nquality3D=2\nbackupInterval=0\nmoveDirection=-1\n");
        for (int i = 0; i < 21; i++)
            Files.writeString(new File(MainApp.getAppDataDir(), i + "_BackUp.gsipr").toPath(), "x");
        // Dialogs are shown but left unanswered by the handler; the Answerer still collects their
        // messages for the backup test.
        new Answerer(null, null, messages).each(false, d -> { });
        frame = startProgram(OPTIONS);
    }

    private static void click(String menu, String label) throws Exception {
        // Clicks on the event dispatch thread and returns only when the listeners have finished,
        // so the assertions that follow see their effects.
        SwingUtilities.invokeAndWait(item(frame, menu, label)::doClick);
    }

    // ------------------------------------------------------------------------------- start

    @Test
    void optionsOfTheCommandLineWinOverTheSettings() throws Exception {
        assertEquals(2, MainApp.language);
        assertEquals(8, MainApp.quality3D);
        assertEquals(5, MainApp.backupInterval);
        assertTrue(MainApp.protectMaps);
        // -noWheelZoom: the mouse wheel leaves the map's scale
        PolygonEditor map = frame.view2DPane.getInfoPanel().getMapCanvas();
        double width = map.getViewBounds().width;
        // Sends a wheel event of three units at pixel (10, 10). Without -noWheelZoom this would
        // change the view's width.
        SwingUtilities.invokeAndWait(() -> map.dispatchEvent(new java.awt.event.MouseWheelEvent(map,
                java.awt.event.MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false, java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 3)));
        assertEquals(width, map.getViewBounds().width, 1e-9);
        // -nocon: no log window takes the output
        assertNull(frame.logWindow);
        // a setting without an option is read
        assertEquals(-1, MainApp.moveDirection);
        // The first menu's title must be the localized text for the language chosen by -l.
        assertEquals(MainApp.localize("Datei"), frame.getJMenuBar().getMenu(0).getText());
    }

    @Test
    void aProjectPathOnTheCommandLineIsOpenedAtStart(@TempDir Path dir) throws Exception {
        File file = dir.resolve("start.gsipr").toFile();
        java.util.Vector<Object> one = new java.util.Vector<>();
        one.add(new TinViewObject("Cmd1", new TinDisplayDialog(frame, "Cmd1")));
        // a project with its own GVS file is no opened package: later files are read from disk
        MainApp.gvsFile = write(dir, "units.gvs", "NAME\tTYP\nQuartaer\t1\n").getPath();
        // Saves a project that holds only Cmd1. The layers are then emptied, so Cmd1 in the new
        // window can only come from the file.
        frame.saveProject(file.getPath(), one, false, false, true);
        MainApp.layers.removeAllElements();
        // The start options plus the project path as the last argument.
        String[] args = java.util.Arrays.copyOf(OPTIONS, OPTIONS.length + 1);
        args[OPTIONS.length] = file.getPath();
        try {
            startAgain(frame, w -> {
                assertNotSame(frame, w);
                assertTrue(w.elements.stream().anyMatch(o -> ((Layer) o).getName().equals("Cmd1")));
                assertFalse(MainApp.isBidExported);
            }, args);
        } finally {
            // Restored even when the assertions fail, so the project files and the export flag do
            // not carry into other tests.
            MainApp.forgetProjectFiles();
            MainApp.isBidExported = false;
        }
    }

    @Test
    void questionMarkPrintsTheUsageAndEnds() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        // The child JVM also needs the program's jar and those of the OpenGL and JTS libraries.
        // Each jar's location is taken from the code source of one of its classes and appended to
        // this JVM's class path.
        for (Class<?> c : new Class<?>[] { Class.forName("SubsurfaceViewer"), com.jogamp.opengl.GL2.class,
                com.jogamp.common.os.Platform.class, org.locationtech.jts.geom.Geometry.class })
            cp.append(File.pathSeparator).append(new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        Process p = new ProcessBuilder(java, "-cp", cp.toString(), "SubsurfaceViewer", "?")
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Expects the child to exit with 0 after printing the usage; the captured output is passed
        // as the failure message.
        assertEquals(0, p.waitFor(), out);
        assertTrue(out.contains("-noWheelZoom"), out);
    }

    // ------------------------------------------------------------------------------ backup

    @Test
    void theBackupTimerRunsAtTheIntervalAndWritesABackupOfTheLayers() throws Exception {
        // The message must report all 21 old backups found in the settings folder at start.
        assertTrue(messages.stream().anyMatch(m -> m.startsWith("21 " + MainApp.localize("Backup-Dateien vorhanden in"))),
                messages.toString());
        // The timer is private, so reflection reads it from the frame.
        java.lang.reflect.Field f = MainFrame.class.getDeclaredField("autoSaveTimer");
        f.setAccessible(true);
        javax.swing.Timer timer = (javax.swing.Timer) f.get(frame);
        assertTrue(timer.isRunning());
        // 5 minutes from -BackupInterval 5, in milliseconds: 5 x 60000 = 300000.
        assertEquals(5 * 60000, timer.getDelay());

        MainApp.layers.removeAllElements();
        frame.addLayer(new TinViewObject("Backup1", new TinDisplayDialog(frame, "Backup1")));
        // Fires the timer's listener at once, with a null event, instead of waiting five minutes.
        timer.getActionListeners()[0].actionPerformed(null);
        frame.backupThread.join(60000);
        // Names longer than 20 characters leave only the new backup, not the 21 short dummy files.
        File[] backups = new File(MainApp.getAppDataDir()).listFiles((d, n) -> n.endsWith("_BackUp.gsipr") && n.length() > 20);
        assertEquals(1, backups.length);
        // Read as ISO-8859-1, which maps every byte, so bytes that are not valid in UTF-8 cannot
        // make the read throw.
        assertTrue(Files.readString(backups[0].toPath(), StandardCharsets.ISO_8859_1).contains("Backup1"));
    }

    // ----------------------------------------------------------------------- extended mode

    @Test
    void extendedModeHidesAndShowsTheExtendedItems() {
        // the item is in the menu of the reader edition only: its listener is called
        JMenuItem toggle = new JMenuItem();
        JMenuItem saveAs = item(frame, "Datei", "Projekt speichern unter");
        assertTrue(saveAs.isVisible());
        // Each call flips the mode: the first hides the extended items, and the second shows them
        // again. The toggle's text always names the mode it will switch to next.
        new ExtendedModeToggleListener(frame, toggle).actionPerformed(null);
        assertFalse(saveAs.isVisible());
        assertEquals(MainApp.localize("Erweiterter Modus an"), toggle.getText());
        new ExtendedModeToggleListener(frame, toggle).actionPerformed(null);
        assertTrue(saveAs.isVisible());
        assertEquals(MainApp.localize("Erweiterter Modus aus"), toggle.getText());
    }

    // ------------------------------------------------------------------------------- views

    @Test
    void defaultLayoutCouplesDecoupledViewsAndResetsTheDividers() throws Exception {
        click("Fenster", "Views entkoppeln");
        assertTrue(frame.viewsDetached);
        click("Fenster", "Voreinstellung");
        assertFalse(frame.viewsDetached);
        assertFalse(frame.twoDFrame.isVisible() || frame.threeDFrame.isVisible() || frame.sectionFrame.isVisible());
        assertSame(frame.getContentPane(), frame.mainSplitPane.getParent());
        assertSame(frame.viewsSplitPane, frame.view2DPane.getParent());

        // Moves the divider far from its default, so the second Voreinstellung must visibly put it
        // back.
        frame.mainSplitPane.setDividerLocation(10);
        click("Fenster", "Voreinstellung");
        // the views lie above the section view
        int room = frame.mainSplitPane.getHeight() - frame.mainSplitPane.getDividerSize();
        // The divider should sit at 66% of the height left beside it, within 2 pixels.
        assertEquals(0.66 * room, frame.mainSplitPane.getDividerLocation(), 2);
    }

    @Test
    void threeDAndSectionViewOnShowTheirDecoupledFrames() throws Exception {
        click("Fenster", "Views entkoppeln");
        try {
            // Hidden first, so only the menu items can make the frames visible again.
            frame.threeDFrame.setVisible(false);
            frame.sectionFrame.setVisible(false);
            click("Fenster", "3D-View einschalten");
            assertTrue(frame.threeDFrame.isVisible());
            click("Fenster", "Profil-View einschalten");
            assertTrue(frame.sectionFrame.isVisible());
        } finally {
            // Couples the views again, so later tests find the views in the main window.
            click("Fenster", "Views koppeln");
        }
    }

    // ---------------------------------------------------------------------------- 2D map

    @Test
    void theMapDrawsALoadedGridAndItsInfoAndMoveToolsWork(@TempDir Path dir) throws Exception {
        Path asc = dir.resolve("dgm.asc");
        // A 4 x 4 grid with 10 m cells from (100, 200), covering x 100 to 140 and y 200 to 240.
        Files.writeString(asc, "ncols 4\nnrows 4\nxllcorner 100\nyllcorner 200\ncellsize 10\nNODATA_value -9999\n"
                + "1 2 3 4\n5 6 7 8\n9 10 11 12\n13 14 15 16\n");
        HeightGridLayer grid = GridSession.loadGridObject("DGM", asc.toString(), new GridLayout2());
        // as the OK of the DEM dialog hands its settings on
        grid.setDisplaySettings(new GridLayout2());
        frame.addLayer(grid);
        PolygonEditor map = frame.view2DPane.getInfoPanel().getMapCanvas();
        // Zooms to x 90 to 150 and y 190 to 250, which leaves a 10 m margin of background around
        // the grid.
        SwingUtilities.invokeAndWait(() -> map.zoomToExtent(new app.ui2.Bounds(90, 190, 150, 250)));
        Rectangle2D.Double view = map.getViewBounds();
        // Map units per pixel, used to turn map coordinates into pixels.
        double mpp = view.width / map.getWidth();
        // the pixel of the map point (120, 220) in the middle of the grid
        int x = (int) Math.round((120 - view.x) / mpp), y = (int) Math.round((view.y + view.height - 220) / mpp);

        java.awt.image.BufferedImage shown = map.exportScreenImage(map.getWidth(), false, false, null);
        // the grid is drawn where it lies; left of it (x 90 .. 100) the background stays
        assertNotEquals(java.awt.Color.white.getRGB(), shown.getRGB(x, y));
        // Pixel column 2 lies about 2 x mpp from view.x, so it is near x 90 and left of the grid's
        // edge at 100.
        assertEquals(java.awt.Color.white.getRGB(), shown.getRGB(2, y));

        SwingUtilities.invokeAndWait(() -> {
            button(frame.view2DPane.getInfoPanel(), "Info").doClick();
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
        });
        String status = statusText();
        // The status labels must name the layer and show a value at the clicked point.
        assertTrue(status.contains("DGM") && status.contains(": 8."), status);

        // a drag of 20 pixels to the right moves the shown area 20 pixels to the left
        SwingUtilities.invokeAndWait(() -> {
            button(frame.view2DPane.getInfoPanel(), "Info").doClick();
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, x + 20, y, 1, false, MouseEvent.BUTTON1));
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_RELEASED, 0, 0, x + 20, y, 1, false, MouseEvent.BUTTON1));
        });
        // A drag 20 pixels to the right must shift the view's left edge by 20 x mpp in map units,
        // within 0.001.
        assertEquals(view.x - 20 * mpp, map.getViewBounds().x, 1e-3);
    }

    /**
     * Joins the texts of all labels in the info panel, each followed by '|'; labels without text
     * are skipped.
     */
    private static String statusText() {
        StringBuilder text = new StringBuilder();
        for (javax.swing.JLabel l : all(frame.view2DPane.getInfoPanel(), javax.swing.JLabel.class))
            if (l.getText() != null)
                text.append(l.getText()).append('|');
        return text.toString();
    }

    @Test
    void theMapDrawsALoadedTinWithItsBoundaryPolygon() throws Exception {
        MainApp.layers.removeAllElements();
        TinViewObject tin = new TinViewObject("MapTin", new TinDisplayDialog(frame, "MapTin"));
        java.util.Vector<app.math.Point3d> points = new java.util.Vector<>();
        for (int i = 0; i < 4; i++)
            points.add(new app.math.Point3d(5000 + 100 * (i % 2), 7000 + 100 * (i / 2), i));
        tin.setPoints(points);
        tin.triangulate();
        frame.addLayer(tin);
        PolygonEditor map = frame.view2DPane.getInfoPanel().getMapCanvas();
        SwingUtilities.invokeAndWait(() -> map.zoomToExtent(new app.ui2.Bounds(4950, 6950, 5150, 7150)));
        Rectangle2D.Double view = map.getViewBounds();
        double mpp = view.width / map.getWidth();
        // The pixel of the square's centre, (5050, 7050), found as in the grid test above.
        int x = (int) Math.round((5050 - view.x) / mpp), y = (int) Math.round((view.y + view.height - 7050) / mpp);
        java.awt.image.BufferedImage shown = map.exportScreenImage(map.getWidth(), false, false, null);
        // the boundary polygon (on by default in the 2D part of its dialog) is filled
        assertNotEquals(java.awt.Color.white.getRGB(), shown.getRGB(x, y));
        // an image that suppresses hidden layers leaves out a layer hidden in the export
        tin.hiddenInExport = true;
        // The third argument asks the export to suppress hidden layers, so with the TIN flagged
        // the centre pixel must stay white.
        assertEquals(java.awt.Color.white.getRGB(), map.exportScreenImage(map.getWidth(), false, true, null).getRGB(x, y));
    }
}
