/*
 * Drives the File, Window and Help menu items of one shared main window and checks what each job
 * leaves behind: objects in the project, files written, windows shown, flags and settings changed.
 * Every dialog the program opens passes through one hook that records its class and title and
 * hands it to the next handler a test added, or answers it with the answer a test chose. The
 * window is built once for the class, so each test clears the queues, the list of shown dialogs
 * and the answer first, and many tests remove all objects before adding their own. File > Exit is
 * also run in a separate JVM through main, because confirming it ends the process.
 */
package app.ui;

import static app.ui.Jobs.*;
import static app.ui.Lookup.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.MainApp;
import app.dialog.TinDisplayDialog;
import profile.Geometry2DLayer;
import profile.Layer;
import profile.TinViewObject;

/**
 * The jobs of the File (Datei), Window (Fenster) and Help (Hilfe) menus, clicked in the main
 * window under Xvfb in demo mode (no licence key).
 */
class FileWindowHelpJobsTest {

    /**
     * The one main window that every test clicks in; it is created in start after user.home is
     * redirected.
     */
    private static MainFrame frame;
    /** The dialogs that were shown, by class name and title. */
    private static final List<String> shown = Collections.synchronizedList(new ArrayList<>());
    /** Answers the message and confirm boxes with its answer, YES unless a test sets another. */
    private static final Answerer dialogs = new Answerer(null, null, messages);

    /**
     * Static, so one directory serves the whole class; start makes it the home directory.
     */
    @TempDir
    static Path home;

    @BeforeAll
    static void start() {
        // Set before the main window is built, so anything the program places under the home
        // directory lands in the temporary directory.
        System.setProperty("user.home", home.toString());
        Consumer<JDialog> next = Answerer.handlers(handlers);
        // Every dialog is first recorded as "SimpleName:title" and then passed on, so tests can
        // check that a dialog appeared even after a handler has closed it.
        dialogs.each(false, d -> {
            shown.add(d.getClass().getSimpleName() + ":" + d.getTitle());
            next.accept(d);
        });
        frame = mainFrame();
    }

    @BeforeEach
    void reset() {
        // Runs before each test so that handlers, messages, shown dialogs and a NO answer left by
        // one test cannot leak into the next one.
        clearQueues();
        shown.clear();
        dialogs.answer = JOptionPane.YES_OPTION;
    }

    /** The text field that follows the label with the given text in the dialog's content pane. */
    static JTextField fieldAfter(Window w, String label) {
        // Only the direct children of the content pane are searched, in their layout order.
        Component[] cs = ((JDialog) w).getContentPane().getComponents();
        // Returns the first text field after the first label whose text equals the localized
        // label. For [Label "Key", Button, TextField] it returns that field; a matching label with
        // no field after it lets the search go on to later labels, and if none matches the result
        // is null.
        for (int i = 0; i < cs.length; i++)
            if (cs[i] instanceof JLabel && MainApp.localize(label).equals(((JLabel) cs[i]).getText()))
                for (int j = i + 1; j < cs.length; j++)
                    if (cs[j] instanceof JTextField)
                        return (JTextField) cs[j];
        return null;
    }

    static void click(String menu, String label) {
        item(frame, menu, label).doClick();
    }

    /** Calls the listener of an item that the program keeps disabled in this state. */
    static void fire(String menu, String label) {
        JMenuItem it = item(frame, menu, label);
        // doClick does nothing on a disabled item, so the first action listener is called directly
        // with a bare event; any further listeners are not run.
        it.getActionListeners()[0].actionPerformed(new java.awt.event.ActionEvent(it, 0, ""));
    }

    private static int count(String name) {
        int n = 0;
        // Each element is cast to Layer, so a project element of another type would make this
        // throw instead of being skipped.
        for (Object o : frame.elements)
            if (((Layer) o).getName().equals(name))
                n++;
        return n;
    }

    /** Removes every object from the project and its views, as deleting it in the tree does. */
    private static void clear() {
        removeObjects(frame);
    }

    /** A project file holding one TIN of the given name. */
    private static File project(Path dir, String name) throws Exception {
        // Clearing first makes the saved file hold only this TIN; clearing afterwards makes sure
        // an object found later came from loading the file.
        clear();
        frame.addLayer(new TinViewObject(name, new TinDisplayDialog(frame, name)));
        File file = dir.resolve(name + ".gsipr").toFile();
        frame.saveProject(file.getPath(), frame.elements, false, true, false);
        clear();
        return file;
    }

    // ------------------------------------------------------------------------------------- File

    @Test
    void aLoadedProjectIsListedUnderRecentProjectsAndReopensFromThere(@TempDir Path dir) throws Exception {
        File file = project(dir, "Recent1");
        // Loading puts the path into the recent projects menu, where the item is labelled with
        // that full path.
        frame.loadProject(file.getPath());
        clear();
        // the recent menu is disabled once objects are loaded: its listener is called
        fire("Datei", file.getPath());
        assertEquals(1, count("Recent1"));

        click("Datei", "Liste leeren");
        // After the list is emptied, no item with the path's label is left anywhere in the menu
        // bar.
        assertNull(item(frame.getJMenuBar().getSubElements(), file.getPath()));
    }

    @Test
    void openForTransformationLoadsTheChosenProject(@TempDir Path dir) throws Exception {
        File file = project(dir, "Trans1");
        handlers.add(choose(file));
        click("Datei", "Projekt oeffnen fuer Transformation");
        assertEquals(1, count("Trans1"));
    }

    @Test
    void saveProjectAsWritesTheFileChosenInTheSaveDialog(@TempDir Path dir) throws Exception {
        clear();
        // Reset so that the final check proves the save itself stored the chosen path.
        MainApp.lastProject = null;
        frame.addLayer(new TinViewObject("SaveAs1", new TinDisplayDialog(frame, "SaveAs1")));
        File file = dir.resolve("saved.gsipr").toFile();
        handlers.add(w -> {
            // The chooser handler is added before the unlabelled button is clicked, because that
            // click opens the next dialog, which must find it.
            handlers.add(choose(file));
            ((JButton) button(w, "")).doClick();
            button(w, MainApp.localize("OK")).doClick();
        });
        click("Datei", "Projekt speichern unter");
        // ISO-8859-1 maps every byte to a character, so the project file is read without decoding
        // errors whatever it contains.
        assertTrue(Files.readString(file.toPath(), StandardCharsets.ISO_8859_1).contains("SaveAs1"));
        assertEquals(file.getPath(), MainApp.lastProject);
    }

    @Test
    void createSvpPackageZipsTheModel(@TempDir Path dir) throws Exception {
        clear();
        frame.addLayer(new TinViewObject("Svp1", new TinDisplayDialog(frame, "Svp1")));
        File file = dir.resolve("package.svp").toFile();
        handlers.add(w -> {
            handlers.add(choose(file));
            ((JButton) button(w, "")).doClick();
            button(w, MainApp.localize("OK")).doClick();
        });
        click("Datei", "SVP erstellen");
        try (ZipFile zip = new ZipFile(file)) {
            assertTrue(zip.stream().anyMatch(e -> e.getName().endsWith("TheModel.gsipr")));
        }
        // the model written for the package is deleted again
        assertFalse(new File(System.getProperty("java.io.tmpdir"), "TheModel.gsipr").exists());
        assertFalse(new File(System.getProperty("java.io.tmpdir") + "TheModel.gsipr").exists());
    }

    @Test
    void crossSectionsSavedAsLoadAgain(@TempDir Path dir) throws Exception {
        clear();
        profile.ProfileEditor section = new profile.ProfileEditor("Sec1");
        section.setFixed(true);
        frame.addLayer(section);
        File file = dir.resolve("sections.svps").toFile();
        handlers.add(choose(file));
        // both items are enabled only after a project or sections were loaded
        fire("Datei", "Profilschnitte speichern unter");
        assertTrue(Files.readString(file.toPath(), StandardCharsets.ISO_8859_1).contains("Sec1"));
        clear();
        handlers.add(choose(file));
        fire("Datei", "Profilschnitte laden");
        assertEquals(1, count("Sec1"));
    }

    @Test
    void deleteBackupFilesRemovesTheBackupsOnlyWhenConfirmed() throws Exception {
        File backup = new File(MainApp.getAppDataDir(), "p_BackUp.gsipr");
        Files.writeString(backup.toPath(), "x");
        // NO must leave the file in place; only the YES answer that follows may delete it.
        dialogs.answer = JOptionPane.NO_OPTION;
        click("Datei", "Backup-Dateien loeschen");
        assertTrue(backup.exists());
        dialogs.answer = JOptionPane.YES_OPTION;
        click("Datei", "Backup-Dateien loeschen");
        assertFalse(backup.exists());
    }

    @Test
    void projectSettingsTakesTheDialogsValuesOnOk() {
        handlers.add(w -> {
            JTextField f = fieldAfter(w, "min. Punktdistanz");
            f.setText("7.5");
            // setText raises no focus events, so the focus-lost listeners are called by hand to
            // let the field take the new value as it would when the user leaves it.
            for (java.awt.event.FocusListener l : f.getFocusListeners())
                l.focusLost(new java.awt.event.FocusEvent(f, java.awt.event.FocusEvent.FOCUS_LOST));
            button(w, MainApp.localize("OK")).doClick();
        });
        click("Datei", "Projekt-Einstellungen");
        assertEquals(7.5, MainApp.getMinPointDistance(), 1e-6);
    }

    @Test
    @org.junit.jupiter.api.Timeout(value = 60, threadMode = org.junit.jupiter.api.Timeout.ThreadMode.SEPARATE_THREAD)
    void restrictProjectAreaClipsTheLayersToTheRange() {
        clear();
        Geometry2DLayer g = new Geometry2DLayer("Area1", "");
        frame.addLayer(g);
        handlers.add(w -> {
            // All four values differ (X-Min 1, Y-Min 2, X-Max 10, Y-Max 20), so checking maxX = 10
            // and minY = 2 would show a mix-up of fields or axes.
            String[] values = { "1", "2", "10", "20" };
            String[] labels = { "X-Min:", "Y-Min:", "X-Max:", "Y-Max:" };
            for (int i = 0; i < 4; i++)
                fieldAfter(w, labels[i]).setText(values[i]);
            button(w, MainApp.localize("OK")).doClick();
        });
        click("Datei", "Projektgebiet begrenzen");
        assertEquals(10, g.clipBounds.maxX, 1e-6);
        assertEquals(2, g.clipBounds.minY, 1e-6);
    }

    @Test
    void programSettingsShowsTheSettingsAndStoresThemOnOk() throws Exception {
        int before = MainApp.language;
        // With language 2 the localized name of the language option is expected in one of the
        // dialog's text fields; the old language is put back right after the click.
        MainApp.language = 2;
        String english = MainApp.localize("Englisch");
        MainApp.moveDirection = 1;
        List<String> language = new ArrayList<>();
        handlers.add(w -> {
            for (JTextField f : all(w, JTextField.class))
                language.add(f.getText());
            // With moveDirection 1 beforehand, this button should flip it to -1, and OK should
            // write that value to the settings file.
            button(w, MainApp.localize("Bewegungs- und Zoomrichtung umkehren")).doClick();
            button(w, MainApp.localize("OK")).doClick();
        });
        click("Datei", "Programm-Einstellungen");
        MainApp.language = before;
        assertTrue(language.contains(english), language.toString());
        assertEquals(-1, MainApp.moveDirection);
        assertTrue(Files.readString(MainApp.getSettingsFile().toPath()).contains("moveDirection=-1"));
    }

    @Test
    void exitAsksFirstAndKeepsTheProgramWhenDeclined() {
        dialogs.answer = JOptionPane.NO_OPTION;
        click("Datei", "Beenden");
        // The only message is the exit question; answering NO keeps the window displayable.
        assertEquals(1, messages.size());
        assertTrue(frame.isDisplayable());
    }

    /** Opens the main window and confirms File > Exit. */
    public static void main(String[] args) {
        // Entry point for the child JVM started by exitConfirmedSavesTheSettingsAndEnds; args[0]
        // becomes the home directory, and confirming Exit must end this process.
        MainApp.useLogWindow = false;
        home = Path.of(args[0]);
        start();
        click("Datei", "Beenden");
    }

    @Test
    void exitConfirmedSavesTheSettingsAndEnds(@TempDir Path dir) throws Exception {
        String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        // The code locations of the app, this test, JOGL, JTS and JUnit are appended so the child
        // JVM can load them even when java.class.path does not list them.
        for (Class<?> c : new Class<?>[] { MainFrame.class, FileWindowHelpJobsTest.class, com.jogamp.opengl.GL2.class,
                com.jogamp.common.os.Platform.class, org.locationtech.jts.geom.Geometry.class, TempDir.class })
            cp.append(File.pathSeparator).append(new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        File log = dir.resolve("out.txt").toFile();
        // java.awt is opened to unnamed modules for reflective access; stdout and stderr go to one
        // log, which serves as the failure message if the exit code is not 0.
        Process p = new ProcessBuilder(javaBin, "--add-opens", "java.desktop/java.awt=ALL-UNNAMED", "-cp", cp.toString(), FileWindowHelpJobsTest.class.getName(), dir.toString())
                .redirectErrorStream(true).redirectOutput(log).start();
        assertTrue(p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS), "still running");
        assertEquals(0, p.exitValue(), Files.readString(log.toPath()));
        // The settings file must exist under .SubsurfaceViewer in the home directory given to the
        // child.
        assertTrue(dir.resolve(".SubsurfaceViewer").resolve(MainApp.settingsFileName).toFile().exists());
    }

    // ----------------------------------------------------------------------------------- Window

    @Test
    void windowMenuShowsTheBoreholeLegendAndEditorWindows() {
        click("Fenster", "Bohrungsfenster");
        assertTrue(java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing()
                && w instanceof javax.swing.JFrame && MainApp.localize("Bohrungsfenster").equals(((javax.swing.JFrame) w).getTitle())));
        frame.legendFrame.setVisible(false);
        click("Fenster", "Legende");
        assertTrue(frame.legendFrame.isVisible());
        frame.legendFrame.setVisible(false);
        // The last component of the menu bar is a button that also shows the legend window.
        JButton bar = (JButton) frame.getJMenuBar().getComponent(frame.getJMenuBar().getComponentCount() - 1);
        bar.doClick();
        assertTrue(frame.legendFrame.isVisible());
        click("Fenster", "Legenden-Editor");
        assertTrue(frame.legendEditorFrame.isVisible());
        click("Fenster", "GVS-Editor");
        assertTrue(frame.gvsEditorFrame.isVisible());
        click("Fenster", "Tabellen-Editor");
        assertTrue(frame.tableEditorFrame.isVisible());
        click("Fenster", "Info-Fenster");
        assertTrue(frame.logWindow.isVisible());
        click("Fenster", "Meta-Daten-Fenster");
        assertTrue(frame.metadataEditor.isVisible());
    }

    @Test
    void aRowAddedToANewTableStandsBelowItsHeader() throws Exception {
        click("Fenster", "Tabellen-Editor");
        // NO answers the question that creating a new table may ask.
        dialogs.answer = JOptionPane.NO_OPTION;
        button(frame.tableEditorFrame, "Neue Tabelle erstellen").doClick();
        button(frame.tableEditorFrame, "Neuen leeren Eintrag anhaengen").doClick();
        // Layout is run on the event thread first; otherwise the panels could still have no
        // positions and the Y comparison would say nothing.
        javax.swing.SwingUtilities.invokeAndWait(frame.tableEditorFrame::validate);
        List<editor.ColumnPanel> rows = all(frame.tableEditorFrame, editor.ColumnPanel.class);
        // Two column panels are expected: the header of the new table and the one appended row,
        // which must lie below it.
        assertEquals(2, rows.size());
        assertTrue(rows.get(1).getY() > rows.get(0).getY(), rows.get(0).getBounds() + " " + rows.get(1).getBounds());
    }

    @Test
    void gvsDescriptionWithoutAGvsFileSaysSo() {
        click("Fenster", "GVS-Beschreibung");
        assertEquals(List.of(MainApp.localize("GVS-Datei nicht geladen")), messages);
    }

    @Test
    void presentationAndDecoupledViewsReturnToTheDefaultLayout() {
        click("Fenster", "3D Praesentation");
        // Presentation mode puts the 3D view directly into the content pane; the default layout
        // puts the main split pane back there.
        assertSame(frame.getContentPane(), frame.view3DPane.getParent());
        click("Fenster", "Voreinstellung");
        assertSame(frame.getContentPane(), frame.mainSplitPane.getParent());

        click("Fenster", "Views entkoppeln");
        assertTrue(frame.twoDFrame.isVisible() && frame.threeDFrame.isVisible() && frame.sectionFrame.isVisible());
        assertTrue(item(frame, "Fenster", "2D-View einschalten").isVisible());
        frame.twoDFrame.setVisible(false);
        click("Fenster", "2D-View einschalten");
        assertTrue(frame.twoDFrame.isVisible());
        click("Fenster", "Views koppeln");
        // Coupling the views hides the separate 2D window again and restores the main split pane.
        assertFalse(frame.twoDFrame.isVisible());
        assertSame(frame.getContentPane(), frame.mainSplitPane.getParent());

        click("Fenster", "3D-View entkoppeln");
        assertTrue(frame.threeDFrame.isVisible());
        assertSame(frame.threeDFrame.getContentPane(), frame.view3DPane.getParent());
        click("Fenster", "3D-View koppeln");
        assertFalse(frame.threeDFrame.isVisible());
        assertSame(frame.viewsSplitPane, frame.view3DPane.getParent());
    }

    @Test
    void theTexturesCheckBoxAndAttributeComboSetTheirFlags() {
        // Takes the first check box found in the menu bar; its state after the click is compared
        // rather than assuming it started off.
        javax.swing.JCheckBox box = find(frame.getJMenuBar(), javax.swing.JCheckBox.class);
        box.doClick();
        assertEquals(box.isSelected(), MainApp.texturesOn);
        frame.attributeCombo.addItem("Attr1");
        frame.attributeCombo.setSelectedItem("Attr1");
        assertEquals("Attr1", MainApp.selectedAttribute);
    }

    // ------------------------------------------------------------------------------------- Help

    @Test
    void aboutShowsTheAboutDialog() {
        click("Hilfe", MainApp.localize("Ueber") + " " + MainApp.getAppTitle());
        assertTrue(shown.stream().anyMatch(s -> s.startsWith("AboutDialog:")), shown.toString());
    }

    @Test
    void userIdShowsTheChecksum() {
        click("Hilfe", "User ID");
        // Exactly one message is expected, built as the localized label, " : " and the computed
        // checksum.
        assertEquals(List.of(MainApp.localize("User ID") + " : " + app.ui2.LicenseUtil.computeChecksum()), messages);
    }

    @Test
    void aWrongLicenceKeyLeavesDemoMode() {
        handlers.add(w -> {
            fieldAfter(w, "Key").setText("1234-5678");
            button(w, MainApp.localize("OK")).doClick();
        });
        click("Hilfe", "Lizenz");
        assertTrue(messages.toString().contains(MainApp.localize("Lizenzierung nicht moeglich")), messages.toString());
        // After the rejected key the demo restrictions still apply: layers stay restricted and the
        // import and export menus stay disabled.
        assertTrue(MainApp.restrictLayers);
        assertFalse(frame.importMenu.isEnabled());
        assertFalse(frame.exportMenu2.isEnabled());
    }

    @Test
    void updateCheckWithoutAConnectionWarns() {
        click("Hilfe", "Auf Update testen");
        assertEquals(List.of(MainApp.localize("Test auf Update nicht moeglich")), messages);
    }

    @Test
    void projectInfoCountsTheObjects() {
        clear();
        frame.addLayer(new TinViewObject("Info1", new TinDisplayDialog(frame, "Info1")));
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        // Standard output is captured because the project info is printed there; the finally block
        // puts the real stream back even when the click throws.
        System.setOut(new java.io.PrintStream(log, true));
        try {
            click("Hilfe", "Projekt Info");
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString().contains("Other Tins :1"), log.toString());
    }

    @Test
    void aGridReopensWithTheDisplaySettingsItWasSavedWith(@TempDir Path dir) throws Exception {
        clear();
        Path asc = dir.resolve("dgm.asc");
        // A 2 x 2 ESRI ASCII grid with its lower-left corner at (100, 200), cells of 10 and
        // heights 1 to 4.
        Files.writeString(asc, "ncols 2\nnrows 2\nxllcorner 100\nyllcorner 200\ncellsize 10\nNODATA_value -9999\n1 2\n3 4\n");
        app.GridLayout2 style = new app.GridLayout2();
        style.color1 = java.awt.Color.green;
        profile.HeightGridLayer grid = profile.GridSession.loadGridObject("Grid1", asc.toString(), style);
        grid.setDisplaySettings(style); // as the OK of the DEM dialog hands it on
        frame.addLayer(grid);
        File file = dir.resolve("grid.gsipr").toFile();
        frame.saveProject(file.getPath(), frame.elements, false, true, false);
        clear();
        frame.loadProject(file.getPath());
        profile.HeightGridLayer loaded = (profile.HeightGridLayer) frame.elements.stream()
                .filter(o -> o instanceof profile.HeightGridLayer).findFirst().get();
        // The green set before saving must come back from the file, and the reloaded grid must
        // still produce an image.
        assertEquals(java.awt.Color.green, loaded.getStyle().color1);
        // the 2D map draws it
        assertNotNull(loaded.getImage());
    }
}
