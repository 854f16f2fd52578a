/*
 * Starts one shared main window in demo mode and answers message and confirm dialogs from a
 * background timer. The tests check the menus, the demo limits, saving and reopening a project,
 * the renaming of a taken name and a file that is no project. Several tests empty MainApp.layers
 * first, so counts are taken by kind and by name. The New project job runs in a child JVM started
 * on this class's main method, and the test reads that child's console output.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.MainApp;
import app.dialog.TinDisplayDialog;
import profile.Geometry2DLayer;
import profile.Layer;
import profile.TinViewObject;

/**
 * The main window under Xvfb, without a licence key (demo mode): the start, new project, save as
 * and open jobs.
 */
class MainFrameTest {

    private static MainFrame frame;

    /**
     * Answers every message and confirm dialog with its first option (OK, Yes), once it has been
     * showing for one round (a value set before the dialog is shown would be reset).
     */
    static void answerDialogs() {
        // Dialogs seen in the last round; only the invokeLater body reads or changes it, so it is
        // only touched on the event thread.
        java.util.Set<Window> seen = new java.util.HashSet<>();
        // A daemon timer, so it does not keep the JVM alive; the first round runs after 300 ms and
        // each later one 300 ms after the last.
        new Timer(true).schedule(new TimerTask() {
            public void run() {
                SwingUtilities.invokeLater(() -> {
                    for (Window w : Window.getWindows()) {
                        // A window that is no dialog, is hidden or is not ready leaves the set, so
                        // if it shows again it waits a full round before it is answered.
                        if (w instanceof JDialog && w.isVisible() && app.DialogWait.ready(w)) {
                            JOptionPane pane = find(((JDialog) w).getContentPane());
                            // In its first round a dialog is added and left alone; in a later
                            // round add returns false and OK is set. A dialog without an option
                            // pane never enters the set.
                            if (pane != null && !seen.add(w))
                                pane.setValue(JOptionPane.OK_OPTION);
                        } else {
                            seen.remove(w);
                        }
                    }
                });
            }
        }, 300, 300);
    }

    private static JOptionPane find(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JOptionPane)
                return (JOptionPane) child;
            if (child instanceof Container) {
                JOptionPane p = find((Container) child);
                if (p != null)
                    return p;
            }
        }
        return null;
    }

    /**
     * The answerer runs before the frame is built, so dialogs shown during construction are
     * answered too; startProject is cleared so no project is loaded at start.
     */
    @BeforeAll
    static void start() {
        answerDialogs();
        MainApp.startProject = null;
        frame = new MainFrame();
    }

    /**
     * A null name counts every element of the kind; a given name casts each match to Layer, so it
     * needs a Layer kind.
     */
    private static int count(Class<?> kind, String name) {
        int n = 0;
        for (Object o : frame.elements)
            if (kind.isInstance(o) && (name == null || ((Layer) o).getName().equals(name)))
                n++;
        return n;
    }

    @Test
    void startOpensTheMainWindowWithTheMenusOfCreateMenus() {
        assertTrue(frame.isShowing());
        JMenuBar bar = frame.getJMenuBar();
        String[] menus = { "Datei", "Hinzufuegen", "Werkzeuge", "Modellierung", "Fenster", "Hilfe" };
        for (int i = 0; i < menus.length; i++)
            assertEquals(MainApp.localize(menus[i]), bar.getMenu(i).getText());
        Component last = bar.getComponent(bar.getComponentCount() - 1);
        assertEquals(MainApp.localize("Legende"), ((JButton) last).getText());
        for (int i = 0; i < menus.length; i++)
            assertItemsHaveListeners(bar.getMenu(i));
    }

    /**
     * Recurses into submenus; items directly in the recent projects menu are left out of the
     * listener check.
     */
    private static void assertItemsHaveListeners(JMenu menu) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenu)
                assertItemsHaveListeners((JMenu) c);
            else if (c instanceof JMenuItem && !menu.getText().equals(MainApp.localize("Zuletzt geoeffnete Projekte")))
                assertTrue(((JMenuItem) c).getActionListeners().length > 0, ((JMenuItem) c).getText());
        }
    }

    @Test
    void demoModeDisablesImportAndExportAndAddsOneObjectOfEachKind() {
        assertTrue(MainApp.restrictLayers);
        assertFalse(frame.importMenu.isEnabled());
        assertFalse(frame.exportMenu2.isEnabled());
        frame.addLayer(new Geometry2DLayer("G1", ""));
        frame.addLayer(new Geometry2DLayer("G2", ""));
        assertEquals(1, count(Geometry2DLayer.class, null));
    }

    @Test
    void aProjectSavedAsOpensAgainFromOpenAndFromTheCommandLine() throws Exception {
        File file = File.createTempFile("mainframe", ".gsipr");
        file.deleteOnExit();
        frame.addLayer(new TinViewObject("T1", new TinDisplayDialog(frame, "T1")));
        frame.saveProject(file.getPath(), frame.elements, false, true, false);
        assertTrue(Files.readString(file.toPath(), StandardCharsets.ISO_8859_1).contains("T1"));

        MainApp.layers.removeAllElements();
        frame.loadProject(file.getPath());
        assertEquals(1, count(TinViewObject.class, "T1"));
        assertTrue(frame.view2DPane.getTreePanel().getObjects().stream()
                .anyMatch(o -> ((Layer) o).getName().equals("T1")));

        MainApp.layers.removeAllElements();
        // With startProject set, the new frame loads that file while it is built; it is cleared
        // again at once so frames built later start without it.
        MainApp.startProject = file.getPath();
        MainFrame started = new MainFrame();
        MainApp.startProject = null;
        assertEquals(1, started.elements.stream()
                .filter(o -> o instanceof TinViewObject && ((Layer) o).getName().equals("T1")).count());
        started.dispose();
    }

    @Test
    void anObjectWhoseNameIsTakenGetsANumber() {
        MainApp.layers.removeAllElements();
        frame.addLayer(new Geometry2DLayer("Same", ""));
        TinViewObject tin = new TinViewObject("Same", new TinDisplayDialog(frame, "Same"));
        frame.addObject(tin);
        assertEquals("Same(1)", tin.getName());
    }

    @Test
    void aFileThatIsNoProjectLoadsNothing() throws Exception {
        File file = File.createTempFile("noproject", ".gsipr");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "no project");
        int before = frame.elements.size();
        frame.loadProject(file.getPath());
        assertEquals(before, frame.elements.size());
    }

    /** Opens the main window and confirms File > New project. */
    public static void main(String[] args) {
        // as with -nocon: the output goes to the console, not to the log window
        MainApp.useLogWindow = false;
        // Entry point of the child process in the New project test: dialogs are answered as in the
        // tests, and the console output is what the parent reads.
        answerDialogs();
        MainFrame main = new MainFrame();
        new NewProjectListener(main).actionPerformed(null);
        // Exit status 1 is reached only if the listener returns; the parent test asserts status 0.
        System.exit(1);
    }

    @Test
    void newProjectRestartsTheProgramWhichLinuxDoesNotSupport() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        // Adds the code sources of the program, this test class and the OpenGL, platform and
        // geometry libraries, so the child finds them whatever the test classpath holds.
        for (Class<?> c : new Class<?>[] { MainFrame.class, MainFrameTest.class, com.jogamp.opengl.GL2.class,
                com.jogamp.common.os.Platform.class, org.locationtech.jts.geom.Geometry.class })
            cp.append(File.pathSeparator).append(new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        // os.name is set to Linux in the child only; stderr is merged into stdout, so one stream
        // carries all output.
        Process p = new ProcessBuilder(java, "-Dos.name=Linux", "--add-opens", "java.desktop/java.awt=ALL-UNNAMED", "-cp", cp.toString(), MainFrameTest.class.getName())
                .redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), out);
        assertTrue(out.contains("Operating system not supported"), out);
    }
}
