package app.ui;

import static app.ui.Jobs.*;
import static app.ui.Lookup.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import app.CrossSectionLayout;
import app.MainApp;
import app.dialog.BoreSettingsPanel;
import app.dialog.CoordinateDialog;
import app.dialog.LengthDialog;
import app.ui2.Bounds;
import profile.BohrProfileLayer;
import profile.Layer;
import profile.ProfileEditor;

/**
 * The tools of the map (Info, length measuring, fit to section, synthetic borehole) and of the
 * section window (attach a borehole, attach a coordinate), from the program's start under Xvfb in
 * demo mode, with four boreholes loaded through the Add menu.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MapSectionToolsJobsTest {

    private static MainFrame frame;
    @TempDir
    static Path dir;
    /** Text typed into the next coordinate dialog (x, y); none keeps the clicked point. */
    private static final Deque<String[]> coordinates = new ArrayDeque<>();

    @BeforeAll
    static void start() throws Exception {
        Consumer<JDialog> pressNext = Answerer.presses(presses);
        new Answerer(files, inputs, null).newest(d -> {
            if (d instanceof CoordinateDialog && !coordinates.isEmpty()) {
                String[] xy = coordinates.poll();
                if (xy.length == 2) {
                    find(d.getContentPane(), JTextField.class, 0).setText(xy[0]);
                    find(d.getContentPane(), JTextField.class, 1).setText(xy[1]);
                }
                button(d.getContentPane(), "OK").doClick();
            } else {
                pressNext.accept(d);
            }
        });
        frame = wells(dir, "NAME\tX\tY\tZ\tTEXT\nB1\t3500150\t5600200\t112\tw\nB2\t3500400\t5600450\t121\tw\n"
                + "B3\t3500650\t5600700\t131\tw\nB4\t3500850\t5600300\t126\tw\n",
                "NAME\tTIEFE\tSTRAT\tPETRO\nB1\t3\tqh\tS\nB1\t10\tqp\tG\nB2\t4\tqh\tS\nB2\t27\ttert\tT\n"
                + "B3\t5\tqh\tS\nB4\t6\tqp\tG\n");
    }

    /** Runs the listeners of the menu item, enabled or not (the open item is off once objects are loaded). */
    private static void click(String label) throws Exception {
        SwingUtilities.invokeAndWait(() -> run(frame, label));
    }

    /** Clicks the map point with the Info tool, which leaves it on. */
    private static void info(double x, double y) throws Exception {
        if (!button(frame.getView2DPane().getInfoPanel(), "Info").isSelected())
            press(frame.getView2DPane().getInfoPanel(), "Info");
        clickMap(frame, x, y);
    }

    /**
     * The section S1 shown in the section window, made (demo mode allows one) with the coordinate
     * typed into the dialog of its tool.
     */
    private static ProfileEditor section() throws Exception {
        for (Object o : frame.elements)
            if (o instanceof ProfileEditor)
                return (ProfileEditor) o;
        inputs.add("S1");
        click("Profilschnitt erstellen");
        info(3500600, 5600600);
        coordinates.add(new String[] { "3500200", "5600250" });
        press(frame.getSectionPanel().getLineView(), "Koordinate an Profil anhaengen");
        return section();
    }

    @Test
    @Order(1)
    void infoSelectsABoreholeAndShowsItInTheBoreholeWindow() throws Exception {
        info(3500400, 5600450);
        assertSame(frame.boreholes.get("B2"), MainApp.selectedBorehole);
        assertTrue(MainApp.getLayers().stream().anyMatch(o -> o instanceof BohrProfileLayer && ((Layer) o).getName().equals("B2")));
        // the borehole window's label gives its place
        java.util.List<javax.swing.JLabel> labels = new java.util.ArrayList<>();
        for (Window w : Window.getWindows())
            labels.addAll(all(w, javax.swing.JLabel.class));
        assertTrue(labels.stream().anyMatch(l -> String.valueOf(l.getText()).endsWith("B2   X: 3500400.0   Y: 5600450.0   Z0: 121.0")));
        press(frame.getView2DPane().getInfoPanel(), "Info");
    }

    @Test
    @Order(2)
    void lengthMeasuringWorksWithoutTheInfoTool() throws Exception {
        if (button(frame.getView2DPane().getInfoPanel(), "Info").isSelected())
            press(frame.getView2DPane().getInfoPanel(), "Info");
        press(frame.getView2DPane().getInfoPanel(), "Laengenmessung");
        clickMap(frame, 3500100, 5600100);
        clickMap(frame, 3500400, 5600500);
        LengthDialog shown = null;
        for (Window w : Window.getWindows())
            if (w instanceof LengthDialog && w.isVisible())
                shown = (LengthDialog) w;
        assertNotNull(shown);
        String total = find(shown.getContentPane(), JTextField.class, 1).getText();
        press(frame.getView2DPane().getInfoPanel(), "Laengenmessung");
        SwingUtilities.invokeAndWait(shown::dispose);
        // 300 by 400 m, measured at a few metres a pixel, shown in km
        assertEquals(0.5, Double.parseDouble(total), 0.01, total);
    }

    @Test
    @Order(3)
    void attachingACoordinateAndABoreholeAddsThemAtTheirPlaces() throws Exception {
        ProfileEditor section = section();
        assertEquals(new Point2D.Double(3500200, 5600250), section.getPoints().get(0));
        // the borehole picked in the map goes to the end of the section
        info(3500850, 5600300);
        press(frame.getSectionPanel().getLineView(), "Bohrung an Profil anhaengen");
        assertEquals(2, section.getPoints().size());
        assertEquals(new Point2D.Double(3500850, 5600300), section.getPoints().get(1));
        // a typed coordinate far outside the map extent of the loaded objects is refused
        coordinates.add(new String[] { "100", "200" });
        press(frame.getSectionPanel().getLineView(), "Koordinate an Profil anhaengen");
        assertEquals(2, section.getPoints().size());
        press(frame.getView2DPane().getInfoPanel(), "Info");
    }

    @Test
    @Order(4)
    void applyingTheSectionSettingsKeepsTheLoadedBoreholeDistance() throws Exception {
        ProfileEditor section = section();
        CrossSectionLayout loaded = new CrossSectionLayout();
        loaded.zScale = 250;
        SwingUtilities.invokeAndWait(() -> {
            section.setDisplaySettings(loaded);
            frame.getSectionPanel().refresh();
            BoreSettingsPanel panel = find(frame.getSectionPanel(), BoreSettingsPanel.class);
            assertSame(loaded, panel.getSettings());
            button(panel, "Uebernehmen").doClick();
            assertEquals(250, panel.getSettings().zScale, 0.0);
        });
    }

    @Test
    @Order(4)
    void theSectionNameInTheMapSavedAsSvgTurnsAboutItsStart() throws Exception {
        section();
        Path svg = dir.resolve("map.svg");
        // the section names are drawn along their traces in the compact mode of the program settings
        boolean compact = MainApp.labelSections;
        MainApp.labelSections = true;
        try {
            // as "Bild speichern" of the map's tool bar with an svg file
            SwingUtilities.invokeAndWait(() -> {
                app.ui3.SvgGraphics image = new app.ui3.SvgGraphics("map");
                map(frame).exportImage(400, false, true, image);
                image.save(svg.toString());
            });
        } finally {
            MainApp.labelSections = compact;
        }
        java.util.List<String> lines = Files.readAllLines(svg, java.nio.charset.StandardCharsets.ISO_8859_1);
        String text = lines.get(lines.indexOf("S1") - 1);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("x=\"(\\S+)\" y=\"(\\S+)\" transform=\"rotate\\((-?\\d+),(\\S+),(\\S+)\\)").matcher(text);
        assertTrue(m.find(), text);
        // the trace runs east and a little north from its start, so the name turns up a little
        assertTrue(Integer.parseInt(m.group(3)) < 0, text);
        assertEquals(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(4)), 1, text);
        assertEquals(Double.parseDouble(m.group(2)), Double.parseDouble(m.group(5)), 1, text);
    }

    @Test
    @Order(4)
    void fittingTheMapToTheSectionShowsItsTrace() throws Exception {
        ProfileEditor section = section();
        info(3500650, 5600700);
        press(frame.getSectionPanel().getLineView(), "Bohrung an Profil anhaengen");
        press(frame.getView2DPane().getInfoPanel(), "Info");
        SwingUtilities.invokeAndWait(() -> map(frame).zoomToExtent(new Bounds(3490000, 5590000, 3510000, 5610000)));
        press(frame.getView2DPane().getInfoPanel(), "Ausschnitt an Profilschnitt anpassen");
        Rectangle2D.Double view = map(frame).getViewBounds(), trace = null;
        for (Object p : section.getPoints())
            if (trace == null)
                trace = new Rectangle2D.Double(((Point2D) p).getX(), ((Point2D) p).getY(), 0, 0);
            else
                trace.add((Point2D) p);
        assertTrue(view.contains(trace), view + " " + trace);
        assertTrue(view.width < 2 * Math.max(trace.width, trace.height), view + " " + trace);
    }

    @Test
    @Order(5)
    void theSyntheticBoreholeToolFillsTheBoreholeWindowFromAComputedModel() throws Exception {
        // a project as saved after computing: the base of unit T is the plane z = 80 - 0.1 (x - 1000) - 0.1 (y - 2000)
        Files.writeString(dir.resolve("units.gvs"), "NAME;TYPE\nQ;0\nT;0\n");
        String index = "<INDEXLIST>\n0 1 3\n0 3 2\n</INDEXLIST>\n</TIN>\n";
        files.add(write(dir, "model.gsipr", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SubsurfaceViewer>\n<SETTINGS>\n"
                + "<GVS_FILE URL=\"" + dir.resolve("units.gvs") + "\" />\n<DTM NAME=\"DGM\" />\n</SETTINGS>\n"
                + "<UNITOBJECT NAME=\"T\">\n<BASE>\n<TIN>\n<POINTS>\n1000 2000 80\n1200 2000 60\n1000 2200 60\n1200 2200 40\n</POINTS>\n"
                + index + "</BASE>\n</UNITOBJECT>\n<TINOBJECT NAME=\"DGM\">\n<TIN>\n<POINTS>\n"
                + "1000 2000 100\n1200 2000 110\n1000 2200 100\n1200 2200 110\n</POINTS>\n" + index
                + "</TINOBJECT>\n</SubsurfaceViewer>\n"));
        // the project is opened into an empty session
        removeObjects(frame);
        click("Projekt oeffnen");
        SwingUtilities.invokeAndWait(() -> map(frame).zoomToExtent(new Bounds(1000, 2000, 1200, 2200)));
        press(frame.getView2DPane().getInfoPanel(), "Synthetisches Bohrprofil erstellen");
        coordinates.add(new String[0]);
        clickMap(frame, 1100, 2100);
        BohrProfileLayer sdl = null;
        for (Object o : MainApp.getLayers())
            if (o instanceof BohrProfileLayer && ((Layer) o).getName().startsWith("SDL"))
                sdl = (BohrProfileLayer) o;
        assertNotNull(sdl, "no synthetic borehole in the borehole window");
        assertEquals(105, sdl.getModel().getElevation(), 0.5);
        assertEquals(45, sdl.getModel().getMaxDepth(), 0.5);
    }

    @Test
    @Order(6)
    void theNormalBoreholeStyleEditedWhileASyntheticBoreholeShowsLeavesTheSyntheticStyle() throws Exception {
        app.quabebex.QuabebexProfile synthetic = new app.quabebex.QuabebexProfile("Synthetic1", 3500500, 5600500, 100);
        synthetic.modelMode = true;
        SwingUtilities.invokeAndWait(() -> frame.logViewPane.addObject(synthetic));
        app.LogLayout hover = frame.logViewPane.getHoverStyle();
        presses.add("OK");
        // as "Einstellungen" of the normal boreholes in the borehole window's tree
        frame.logViewPane.editDefaultStyle();
        assertSame(hover, frame.logViewPane.getHoverStyle());
        assertNotSame(frame.logViewPane.getHoverStyle(), frame.logViewPane.getDefaultStyle());
    }
}
