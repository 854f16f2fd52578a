package app.ui;

import static app.ui.Lookup.item;
import static app.ui.Lookup.map;
import static app.ui.Lookup.press;
import static app.ui.Lookup.run;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Deque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import app.MainApp;
import app.ui2.Bounds;
import profile.Layer;

/**
 * What the job test classes share besides the answerer and the lookups: the queues their answerer
 * takes its answers from (surefire runs each test class in a JVM of its own, so they are that
 * class's own), the start of the main window, and the fixtures several classes make.
 */
final class Jobs {

    /** Files the next file choosers get, in order. */
    static final Deque<File> files = new ConcurrentLinkedDeque<>();
    /** Texts typed into the next input dialogs, in order. */
    static final Deque<String> inputs = new ConcurrentLinkedDeque<>();
    /** The messages of the message and confirm boxes shown. */
    static final List<String> messages = new CopyOnWriteArrayList<>();
    /** Steps applied, one per tick, to the newest dialog that is neither a chooser nor a message. */
    static final Deque<Consumer<JDialog>> steps = new ConcurrentLinkedDeque<>();
    /** Button labels pressed, one per tick, in the newest dialog that has them. */
    static final Deque<String> presses = new ConcurrentLinkedDeque<>();
    /** Handlers for the next dialogs that are no message box, in the order they open. */
    static final Queue<Consumer<JDialog>> handlers = new ConcurrentLinkedDeque<>();
    /** Answers the other dialogs that are shown (a modal one blocks the click until it is closed). */
    static volatile Consumer<JDialog> onDialog;

    private Jobs() {
    }

    /** Empties the queues and unsets onDialog. */
    static void clearQueues() {
        files.clear();
        inputs.clear();
        messages.clear();
        steps.clear();
        presses.clear();
        handlers.clear();
        onDialog = null;
    }

    /** The other dialogs: each goes to onDialog, if it is set. */
    static void toOnDialog(JDialog d) {
        Consumer<JDialog> c = onDialog;
        if (c != null)
            c.accept(d);
    }

    /** The main window, made in demo mode (no licence key); the answerer is to run already. */
    static MainFrame mainFrame() {
        MainApp.startProject = null;
        return new MainFrame();
    }

    /** The main window of the program started with the args as its main starts it (demo mode). */
    static MainFrame startProgram(String... args) throws Exception {
        MainApp.startProject = null;
        Class.forName("SubsurfaceViewer").getConstructor(String[].class).newInstance((Object) args);
        return MainApp.mainWindow;
    }

    /**
     * Starts the program again with the args and hands its new main window to check; closes it and
     * makes frame the main window again.
     */
    static void startAgain(MainFrame frame, Consumer<MainFrame> check, String... args) throws Exception {
        try {
            check.accept(startProgram(args));
            MainApp.mainWindow.dispose();
        } finally {
            MainApp.startProject = null;
            MainApp.mainWindow = frame;
            MainApp.mainFrame = frame;
        }
    }

    /** Removes every object from the project and its views, as deleting it in the tree does. */
    static void removeObjects(MainFrame frame) {
        for (Object o : new java.util.ArrayList<>(frame.elements)) {
            frame.view2DPane.removeObject((Layer) o);
            frame.view3DPane.removeObject((Layer) o);
            frame.sectionPane.removeObject((Layer) o);
            frame.removeSection((Layer) o);
        }
    }

    /** The file of that name in dir, with the text written. */
    static File write(Path dir, String name, String text) throws Exception {
        File f = dir.resolve(name).toFile();
        Files.writeString(f.toPath(), text);
        return f;
    }

    /** An ESRI ASCII grid of that name in dir: 3 x 2 cells of 10 m from (1000, 2000), the values 1 to 6. */
    static File asc(Path dir, String name) throws Exception {
        return write(dir, name, "ncols 3\nnrows 2\nxllcorner 1000\nyllcorner 2000\ncellsize 10\nNODATA_value -9999\n1 2 3\n4 5 6\n");
    }

    /** map.png in dir: 4 x 2 pixels of 10 m, its upper left corner at (5000, 6000) by its world file map.pgw. */
    static File mapImage(Path dir) throws Exception {
        File png = dir.resolve("map.png").toFile();
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        write(dir, "map.pgw", "10\n0\n0\n-10\n5000\n6000\n");
        return png;
    }

    /**
     * Sets the project's GVS file in Projekt-Einstellungen (the answerer taking the steps): units.gvs
     * in dir, with the units Quartaer and Tertiaer.
     */
    static void gvsFile(MainFrame frame, Path dir) throws Exception {
        files.add(write(dir, "units.gvs", "NAME\tTYP\nQuartaer\t1\nTertiaer\t1\n"));
        steps.add(press("Festlegen der GVS-Datei"));
        steps.add(press("OK"));
        item(frame, "Projekt-Einstellungen").doClick(0);
    }

    /**
     * The main window of the program started with -nocon (home: dir) and the boreholes of the tables
     * bid and blg, written in dir, loaded through the Add menu (the answerer pressing the presses),
     * its map showing 3500000 to 3501000, 5600000 to 5601000.
     */
    static MainFrame wells(Path dir, String bid, String blg) throws Exception {
        System.setProperty("user.home", dir.toString());
        MainFrame frame = startProgram("-nocon");
        files.add(write(dir, "wells.bid", bid));
        files.add(write(dir, "wells.blg", blg));
        presses.add("Tabelle der Bohrungs-Stammdaten auswaehlen");
        presses.add("Tabelle der Bohrungs-Schichtdaten auswaehlen");
        presses.add("Alle Hinzufuegen->>");
        presses.add("OK");
        SwingUtilities.invokeAndWait(() -> run(frame, "Bohrungen (*.bid / *.blg)"));
        SwingUtilities.invokeAndWait(() -> map(frame).zoomToExtent(new Bounds(3500000, 5600000, 3501000, 5601000)));
        return frame;
    }
}
