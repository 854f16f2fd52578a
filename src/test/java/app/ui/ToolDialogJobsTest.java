package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.MainApp;
import app.grid.RasterOutlierDialog;
import app.ui2.MetadataEditor;
import app.ui4.AppDialog;
import app.ui4.WeightingPanel;
import profile.GridView;
import profile.ProfileEditor;

/**
 * Tools and dialogs reached from the menus in demo mode: the outlier tool, the vertical section,
 * the metadata window and the SMCA. Choosers, message boxes and scripted dialog steps are
 * answered on a timer.
 */
class ToolDialogJobsTest {

    private static MainFrame frame;
    /** Files the next file choosers get, in order. */
    private static final Deque<File> files = new ArrayDeque<>();
    /** Steps applied, one per tick, to the newest dialog that is neither a chooser nor a message. */
    private static final Deque<Consumer<JDialog>> steps = new ArrayDeque<>();

    @TempDir
    Path dir;

    @BeforeAll
    static void start() {
        new Timer(true).schedule(new TimerTask() {
            public void run() {
                SwingUtilities.invokeLater(ToolDialogJobsTest::answer);
            }
        }, 200, 200);
        MainApp.serialNumber = null;
        frame = new MainFrame();
    }

    @BeforeEach
    void emptyProject() {
        MainApp.layers.removeAllElements();
        files.clear();
        steps.clear();
    }

    private static void answer() {
        JDialog custom = null;
        for (Window w : Window.getWindows()) {
            if (!(w instanceof JDialog) || !w.isVisible() || !app.DialogWait.ready(w))
                continue;
            JDialog d = (JDialog) w;
            JFileChooser chooser = find(d.getContentPane(), JFileChooser.class);
            if (chooser != null) {
                chooser.setSelectedFile(files.poll());
                chooser.approveSelection();
                return;
            }
            JOptionPane pane = find(d.getContentPane(), JOptionPane.class);
            if (pane != null) {
                pane.setValue(JOptionPane.YES_OPTION);
                return;
            }
            custom = d;
        }
        if (custom != null && !steps.isEmpty())
            steps.poll().accept(custom);
    }

    static <T> T find(Container c, Class<T> kind) {
        for (Component child : c.getComponents()) {
            if (kind.isInstance(child))
                return kind.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, kind);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /** The button whose text or tool tip is the localized label. */
    static AbstractButton button(Container c, String label) {
        String text = MainApp.localize(label);
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && (text.equals(((AbstractButton) child).getText())
                    || text.equals(((AbstractButton) child).getToolTipText())))
                return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton b = button((Container) child, label);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    /** Presses the button in the newest showing dialog that has it. */
    static Consumer<JDialog> press(String label) {
        return d -> {
            Window[] all = Window.getWindows();
            for (int i = all.length - 1; i >= 0; i--) {
                AbstractButton b = all[i].isShowing() && all[i] instanceof JDialog
                        ? button(((JDialog) all[i]).getContentPane(), label) : null;
                if (b != null) {
                    b.doClick();
                    return;
                }
            }
        };
    }

    /** Runs the listeners of the menu item with that (localized) label, enabled or not. */
    private static void click(String label) {
        JMenuItem item = item(frame.getJMenuBar().getSubElements(), MainApp.localize(label));
        assertNotNull(item, label);
        item.getActionListeners()[0].actionPerformed(null);
    }

    private static JMenuItem item(MenuElement[] elements, String label) {
        for (MenuElement e : elements) {
            if (e instanceof JMenuItem && !(e instanceof JMenu) && label.equals(((JMenuItem) e).getText()))
                return (JMenuItem) e;
            JMenuItem found = item(e.getSubElements(), label);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The showing window of the kind. */
    private static <T extends Window> T showing(Class<T> kind) {
        for (Window w : Window.getWindows())
            if (kind.isInstance(w) && w.isShowing())
                return kind.cast(w);
        return fail("no " + kind.getSimpleName());
    }

    /** An n x n ESRI grid, 10 m cells from (100, 200), of the rows given top down. */
    private File grid(String name, String rows) throws Exception {
        File asc = dir.resolve(name + ".asc").toFile();
        int n = rows.split("\n").length;
        Files.writeString(asc.toPath(), "ncols " + n + "\nnrows " + n + "\nxllcorner 100\nyllcorner 200\ncellsize 10\n"
                + "NODATA_value -9999\n" + rows);
        return asc;
    }

    @Test
    void outlierToolCleansThePreselectedRaster() throws Exception {
        files.add(grid("dem", "50 51 52 53 54\n51 52 53 54 55\n52 53 500 55 56\n53 54 55 56 57\n54 55 56 57 58\n"));
        steps.add(press("Auswahl des Rasternamens"));
        steps.add(press("OK"));
        click("Digitales Hoehenmodell & Raster");
        click("Lokale Ausreisser aus Raster entfernen");
        RasterOutlierDialog tool = showing(RasterOutlierDialog.class);
        File out = dir.resolve("clean.asc").toFile();
        files.add(out);
        button(tool.getContentPane(), "Sichern").doClick();
        tool.dispose();
        assertTrue(out.exists(), "nothing saved");
        String[] rows = Files.readString(out.toPath()).split("\n");
        double centre = Double.parseDouble(rows[8].trim().split("\\s+")[2]);
        assertTrue(centre < 60, "outlier kept: " + centre);
    }

    @Test
    void metadataWindowFromTheMenuClearsItsFields() throws Exception {
        click("Meta-Daten-Fenster");
        MetadataEditor window = showing(MetadataEditor.class);
        JTextComponent field = find(window.getContentPane(), JTextComponent.class);
        SwingUtilities.invokeAndWait(() -> {
            field.setText("DE-123");
            button(window.getContentPane(), "Alles loeschen").doClick();
        });
        window.setVisible(false);
        assertEquals("", field.getText());
    }

    @Test
    void verticalSectionCarriesTheTypedName() throws Exception {
        files.add(grid("slice", "1 2\n3 4\n"));
        steps.add(press("Auswahl der Raster- oder Bilddatei"));
        steps.add(d -> {
            List<JTextComponent> fields = all(d.getContentPane(), new java.util.ArrayList<>());
            String[] values = { "Nord", "100", "200", "400", "600", "-50", "20" };
            for (int i = 0; i < values.length; i++)
                fields.get(i + 1).setText(values[i]);
        });
        steps.add(press("OK"));
        click("Vertikaler Schnitt");
        assertTrue(frame.elements.stream().anyMatch(o -> o instanceof ProfileEditor && "Nord".equals(((ProfileEditor) o).getName())));
    }

    @Test
    void smcaOffersTheGroupOfTheAddedGeofactor() throws Exception {
        files.add(grid("slope", "1 2\n3 4\n"));
        steps.add(press("Auswahl des Rasternamens"));
        steps.add(press("OK"));
        click("Geofaktor-Raster");
        click("Spatial Multi-Criteria Analysis (SMCA)");
        AppDialog smca = showing(AppDialog.class);
        WeightingPanel panel = find(smca.getContentPane(), WeightingPanel.class);
        JTextArea goal = find(panel, JTextArea.class);
        SwingUtilities.invokeAndWait(() -> {
            goal.setText("Standorte fuer Versickerung");
            for (FocusListener l : goal.getFocusListeners())
                l.focusLost(new FocusEvent(goal, FocusEvent.FOCUS_LOST));
        });
        smca.setVisible(false);
        assertTrue(button(panel, "Waehle Geofaktor-Gruppe").isEnabled());
        GridView factor = (GridView) MainApp.layers.get(0);
        assertEquals("slope", factor.getName());
        assertEquals(MainApp.localize("GeofaktorGruppe") + "-1", factor.getGroup());
    }

    private static List<JTextComponent> all(Container c, List<JTextComponent> out) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextComponent)
                out.add((JTextComponent) child);
            else if (child instanceof Container)
                all((Container) child, out);
        }
        return out;
    }
}
