/*
 * Opens the main window without a start project, empties the layer list and runs the project
 * listener's action, then checks that the only message shown is the localized notice that no
 * sections exist. A daemon timer polls every 200 ms on the event thread; it records the message of
 * each ready dialog in shown and presses OK, so modal dialogs do not block the test.
 */
package app.ui3;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import app.MainApp;
import app.ui.MainFrame;

/**
 * The items of the object tree's category menus reach the main window's job their label names.
 */
class ObjectTreeListenersTest {

    /** Messages shown, and whether a file chooser came up. */
    private static final List<Object> shown = new ArrayList<>();

    /**
     * Searches the container depth first for a JOptionPane. A JFileChooser met on the way is
     * recorded in shown and cancelled, and the search then ends with null.
     */
    private static JOptionPane pane(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JOptionPane)
                return (JOptionPane) child;
            if (child instanceof JFileChooser) {
                shown.add(child);
                ((JFileChooser) child).cancelSelection();
                return null;
            }
            if (child instanceof Container) {
                JOptionPane p = pane((Container) child);
                if (p != null)
                    return p;
            }
        }
        return null;
    }

    @Test
    void exportOfTheSectionTracesWithoutSectionsSaysSo() {
        new Timer(true).schedule(new TimerTask() {
            public void run() {
                SwingUtilities.invokeLater(() -> {
                    for (Window w : Window.getWindows())
                        if (w instanceof JDialog && w.isVisible() && app.DialogWait.ready(w)) {
                            JOptionPane p = pane(((JDialog) w).getContentPane());
                            if (p != null) {
                                shown.add(p.getMessage());
                                p.setValue(JOptionPane.OK_OPTION);
                            }
                        }
                });
            }
        }, 200, 200);
        MainApp.startProject = null;
        MainFrame frame = new MainFrame();
        // Messages from opening the window are cleared, so only the action's own messages are
        // compared.
        shown.clear();
        // With no layers there are no sections to export.
        MainApp.layers.removeAllElements();
        new ProjectListener(frame.getView2DPane().getTreePanel()).actionPerformed(null);
        assertEquals(List.of(MainApp.localize("Keine Profilschnitte vorhanden")), shown);
    }
}
