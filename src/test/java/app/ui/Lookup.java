package app.ui;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import app.MainApp;
import app.ui3.PolygonEditor;

/**
 * The job tests' lookups of components, buttons and menu items in the main window (handed in) and
 * its dialogs, and the clicks made with them.
 */
public final class Lookup {

    private Lookup() {
    }

    /** The first component of the kind in c, depth first; null if there is none. */
    static <T> T find(Container c, Class<T> kind) {
        return find(c, kind, 0);
    }

    /** The n-th component of the kind in c, depth first; null if there are fewer. */
    static <T> T find(Container c, Class<T> kind, int n) {
        List<T> all = all(c, kind);
        return all.size() > n ? all.get(n) : null;
    }

    /** The components of the kind in c, depth first. */
    static <T> List<T> all(Container c, Class<T> kind) {
        List<T> all = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (kind.isInstance(child))
                all.add(kind.cast(child));
            if (child instanceof Container)
                all.addAll(all((Container) child, kind));
        }
        return all;
    }

    /** The button in c whose text or tool tip is the localized label, a showing one first; null if none. */
    static AbstractButton button(Container c, String label) {
        String text = MainApp.localize(label);
        AbstractButton hidden = null;
        for (AbstractButton b : all(c, AbstractButton.class))
            if (text.equals(b.getText()) || text.equals(b.getToolTipText())) {
                if (b.isShowing())
                    return b;
                hidden = hidden == null ? b : hidden;
            }
        return hidden;
    }

    /** Clicks the button of the label in c on the event thread; fails if there is none. */
    static void press(Container c, String label) throws Exception {
        AbstractButton b = button(c, label);
        assertNotNull(b, label);
        SwingUtilities.invokeAndWait(b::doClick);
    }

    /**
     * The item with the localized label (the last one: a layer's popup may bring its own) in the
     * popup menus showing, which are closed; fails if there is none.
     */
    static JMenuItem popupItem(String label) {
        JMenuItem item = null;
        for (Window w : Window.getWindows()) {
            JPopupMenu menu = w.isShowing() ? find(w, JPopupMenu.class) : null;
            if (menu == null || !menu.isShowing())
                continue;
            menu.setVisible(false);
            for (Component c : menu.getComponents())
                if (c instanceof JMenuItem && MainApp.localize(label).equals(((JMenuItem) c).getText()))
                    item = (JMenuItem) c;
        }
        assertNotNull(item, label);
        return item;
    }

    /** A step for a dialog: presses its button of the label, or else that of the newest showing dialog that has one. */
    static Consumer<JDialog> press(String label) {
        return d -> {
            AbstractButton b = button(d.getContentPane(), label);
            Window[] all = Window.getWindows();
            for (int i = all.length - 1; b == null && i >= 0; i--)
                if (all[i] instanceof JDialog && all[i].isShowing())
                    b = button(((JDialog) all[i]).getContentPane(), label);
            if (b != null)
                b.doClick();
        };
    }

    /** A handler for a dialog: approves its file chooser with the file. */
    static Consumer<JDialog> choose(File f) {
        return d -> {
            JFileChooser chooser = find(d, JFileChooser.class);
            chooser.setSelectedFile(f);
            chooser.approveSelection();
        };
    }

    /** The menu item (no menu) with that text among the elements and theirs, depth first; null if none. */
    public static JMenuItem item(MenuElement[] elements, String text) {
        for (MenuElement e : elements) {
            if (e instanceof JMenuItem && !(e instanceof JMenu) && text.equals(((JMenuItem) e).getText()))
                return (JMenuItem) e;
            JMenuItem found = item(e.getSubElements(), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The item with the localized label in the frame's menus; fails if there is none. */
    static JMenuItem item(MainFrame frame, String label) {
        JMenuItem item = item(frame.getJMenuBar().getSubElements(), MainApp.localize(label));
        assertNotNull(item, label);
        return item;
    }

    /** The item with the localized label in the frame's menu of the localized name; fails if there is none. */
    static JMenuItem item(MainFrame frame, String menu, String label) {
        JMenuItem item = null;
        for (MenuElement m : frame.getJMenuBar().getSubElements())
            if (m instanceof JMenu && MainApp.localize(menu).equals(((JMenu) m).getText()))
                item = item(m.getSubElements(), MainApp.localize(label));
        assertNotNull(item, label);
        return item;
    }

    /** Runs the listeners of the item with the localized label in the frame's menus, enabled or not. */
    static void run(MainFrame frame, String label) {
        for (ActionListener l : item(frame, label).getActionListeners())
            l.actionPerformed(null);
    }

    /** The frame's 2D map. */
    static PolygonEditor map(MainFrame frame) {
        return frame.getView2DPane().getInfoPanel().getMapCanvas();
    }

    /** A click of the left button at the point of the frame's map: press, release and click. */
    static void clickMap(MainFrame frame, double x, double y) throws Exception {
        PolygonEditor m = map(frame);
        Rectangle2D.Double v = m.getViewBounds();
        double mpp = v.width / m.getWidth();
        Point p = new Point((int) Math.round((x - v.x) / mpp), (int) Math.round((v.y + v.height - y) / mpp));
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
            SwingUtilities.invokeAndWait(() -> m.dispatchEvent(new MouseEvent(m, id, 0,
                    id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1_DOWN_MASK : 0, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
    }
}
