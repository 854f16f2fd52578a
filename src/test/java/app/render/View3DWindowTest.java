/*
 * Opens one View3DWindow in a JFrame with a Square layer, then checks images captured from its
 * renderer and files it writes. The view, the square and the dialog-answering timer are static and
 * set up once in @BeforeAll, and each test first resets the view to look from above. A test sets
 * input or answer before clicking a button, and the timer then fills in the input or file dialog
 * that the click opens. find and button search a Swing component tree depth-first, by component
 * class and by action listener class.
 */
package app.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.MainApp;
import app.ui.MainFrame;
import app.ui2.BoundingBox;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import profile.Layer;

/**
 * The 3D view under Xvfb: a layer is drawn, the view turns and is stretched by the exaggeration, and
 * is saved as an image and as a movie.
 */
class View3DWindowTest {

	/** A flat red square over the layer's box. */
	static class Square extends Layer {
		/**
		 * Counts the calls to draw3d, so a test can tell that the view asked the layer to draw.
		 */
		int drawn = 0;

		Square() {
			name = "square";
		}

		@Override
		public BoundingBox getBounds() {
			// A 100 x 100 box 10 high; the square is drawn at height 5 inside it.
			return new BoundingBox(0, 0, 0, 100, 100, 10);
		}

		@Override
		public void draw3d(GL2 gl, GLU glu, int pickId, double level, boolean fast) {
			drawn++;
			// Lighting is turned off so the colour comes out as pure red 0xff0000, the value the
			// tests look for; it is turned on again so later drawing is still lit.
			gl.glDisable(GL2.GL_LIGHTING);
			gl.glColor3f(1f, 0f, 0f);
			gl.glBegin(GL2.GL_QUADS);
			SceneView.emitVertex(gl, 0, 0, 5);
			SceneView.emitVertex(gl, 100, 0, 5);
			SceneView.emitVertex(gl, 100, 100, 5);
			SceneView.emitVertex(gl, 0, 100, 5);
			gl.glEnd();
			gl.glEnable(GL2.GL_LIGHTING);
		}
	}

	/** The text typed into the next input dialog and the file chosen in the next file chooser. */
	static volatile String input;
	/**
	 * Both fields are written on the test thread and read on the event thread, hence volatile;
	 * answer is cleared after one use so only the next file chooser gets it.
	 */
	static volatile File answer;

	/** Confirms the demo-mode message the main window shows at its start and answers the other dialogs. */
	static void answerDialogs() {
		// A daemon timer that fires every 200 ms and is never cancelled.
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				SwingUtilities.invokeLater(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing() && app.DialogWait.ready(w)) {
							JOptionPane pane = find(((JDialog) w).getContentPane(), JOptionPane.class);
							JFileChooser chooser = find(((JDialog) w).getContentPane(), JFileChooser.class);
							if (pane != null) {
								// Input dialogs get the text first, and then OK closes the pane.
								if (pane.getWantsInput())
									pane.setInputValue(input);
								pane.setValue(JOptionPane.OK_OPTION);
							} else if (chooser != null && answer != null) {
								chooser.setSelectedFile(answer);
								answer = null;
								chooser.approveSelection();
							}
						}
				});
			}
		}, 200, 200);
	}

	@SuppressWarnings("unchecked")
	static <T> T find(Container c, Class<T> kind) {
		for (Component child : c.getComponents()) {
			if (kind.isInstance(child))
				return (T) child;
			if (child instanceof Container) {
				T p = find((Container) child, kind);
				if (p != null)
					return p;
			}
		}
		return null;
	}

	/** The button of the container that runs a listener of that class. */
	static AbstractButton button(Container c, Class<?> listener) {
		for (Component child : c.getComponents()) {
			// Matches with isInstance, so a listener of a subclass counts too.
			if (child instanceof AbstractButton)
				for (java.awt.event.ActionListener l : ((AbstractButton) child).getActionListeners())
					if (listener.isInstance(l))
						return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, listener);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	static View3DWindow view;
	static Square square = new Square();
	/**
	 * Static, so every test shares one folder.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void open() throws Exception {
		// Started before the main window is built, because the window shows a message box when it
		// starts.
		answerDialogs();
		// Another test class in the same JVM may already have built the main window.
		if (MainApp.mainWindow == null)
			new MainFrame();
		// Swing components are created on the event dispatch thread.
		SwingUtilities.invokeAndWait(() -> {
			view = new View3DWindow();
			JFrame frame = new JFrame("3D");
			frame.getContentPane().add(view);
			frame.setSize(400, 300);
			frame.setVisible(true);
		});
		// Fixed waits that give the GL canvas time to appear and draw; nothing signals when that
		// has happened.
		Thread.sleep(1500);
		SwingUtilities.invokeAndWait(() -> view.addElement(square));
		Thread.sleep(500);
	}

	static int[] pixels(BufferedImage image) {
		// The ARGB pixels, row by row.
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	@BeforeEach
	void viewFromAbove() throws Exception {
		// Resets the view before each test, so turns made in one test do not carry into the next.
		SwingUtilities.invokeAndWait(() -> new ResetViewListener(view).actionPerformed(null));
	}

	@Test
	void theViewDrawsALayerAndTurnsIt() throws Exception {
		BufferedImage before = view.mainRenderer.captureImage();
		assertTrue(square.drawn > 0, "the layer was not drawn");
		// Alpha is masked off before the colour is compared with red.
		assertTrue(Arrays.stream(pixels(before)).anyMatch(p -> (p & 0xffffff) == 0xff0000), "no red square");

		SwingUtilities.invokeAndWait(() -> new RotateUpListener(view).actionPerformed(null));
		BufferedImage after = view.mainRenderer.captureImage();
		// Only checks that the picture changed, not in which direction it turned.
		assertFalse(Arrays.equals(pixels(before), pixels(after)), "the view did not turn");
	}

	@Test
	void exaggerationChosenInTheToolbarStretchesTheView() throws Exception {
		SwingUtilities.invokeAndWait(() -> new RotateUpListener(view).actionPerformed(null));
		BufferedImage before = view.mainRenderer.captureImage();
		// Choosing "5" is expected to set MainApp.threeDExaggeration to 5; it is set back to "1"
		// at the end, but only when the asserts pass.
		SwingUtilities.invokeAndWait(() -> view.zoomCombo.setSelectedItem("5"));
		BufferedImage after = view.mainRenderer.captureImage();
		assertEquals(5f, MainApp.threeDExaggeration);
		assertFalse(Arrays.equals(pixels(before), pixels(after)), "the view did not change");
		SwingUtilities.invokeAndWait(() -> view.zoomCombo.setSelectedItem("1"));
	}

	@Test
	void theViewIsSavedAsAnImageAtTheMagnificationEntered() throws Exception {
		File out = dir.resolve("view.png").toFile();
		input = "2";
		answer = out;
		// saveButton is private, so it is read by reflection.
		java.lang.reflect.Field f = View3DWindow.class.getDeclaredField("saveButton");
		f.setAccessible(true);
		AbstractButton save = (AbstractButton) f.get(view);
		// While the click runs, the timer answers the magnification prompt with "2" and the file
		// chooser with out.
		SwingUtilities.invokeAndWait(save::doClick);
		BufferedImage image = ImageIO.read(out);
		// A magnification of 2 doubles the view's width in the saved image.
		assertEquals(2 * view.mainRenderer.getViewWidth(), image.getWidth());
		assertTrue(Arrays.stream(pixels(image)).anyMatch(p -> (p & 0xffffff) == 0xff0000), "no red square");
	}

	@Test
	void aMovieIsWrittenThroughThreeKeyframes() throws Exception {
		VideoSettingsPanel panel = (VideoSettingsPanel) view.getSettingsTabs();
		SwingUtilities.invokeAndWait(panel.fastCheck::doClick);
		AbstractButton keyframe = button(panel, VelromexMatrixBuilder.class);
		// The view is turned after each keyframe, so the three keyframes differ.
		for (int i = 0; i < 3; i++)
			SwingUtilities.invokeAndWait(() -> {
				keyframe.doClick();
				new RotateUpListener(view).actionPerformed(null);
			});
		SwingUtilities.invokeAndWait(() -> button(panel, CancelListener2.class).doClick());
		AbstractButton save = button(panel, ExportMovieListener.class);
		// Saving has to be possible once the keyframes are recorded.
		assertTrue(save.isEnabled());
		File out = dir.resolve("flight.mov").toFile();
		answer = out;
		// the frames go to the temp folder, which other programs started at the same time clear
		String tmp = System.getProperty("java.io.tmpdir");
		// Switched to a new folder under the test's directory and set back in finally, even when
		// the click throws.
		System.setProperty("java.io.tmpdir", java.nio.file.Files.createDirectory(dir.resolve("frames")).toString());
		try {
			SwingUtilities.invokeAndWait(save::doClick);
		} finally {
			System.setProperty("java.io.tmpdir", tmp);
		}
		// a thread copies the movie to the file chosen
		for (int i = 0; i < 100 && out.length() == 0; i++)
			Thread.sleep(100);
		Thread.sleep(500);
		byte[] movie = java.nio.file.Files.readAllBytes(out.toPath());
		// Bytes 4 to 7 of a QuickTime or MP4 file hold the type of its first box, ftyp.
		assertEquals("ftyp", new String(movie, 4, 4));
		assertTrue(movie.length > 1000, "the movie holds no frames");
	}

	@Test
	void aVoxelModelIsDrawn() throws Exception {
		Path file = dir.resolve("model.csv");
		// 2 x 2 x 2 cells of 50 x 50 x 5, covering 0 to 100 by 0 to 100 by 0 to 10, the same box
		// as the square.
		java.nio.file.Files.writeString(file, "sorting +Z +Y +X\nnx 2\nny 2\nnz 2\nxllcorner 0\nyllcorner 0\n"
				+ "zllcorner 0\ndx 50\ndy 50\ndz 5\nnodata_value -9999\nporosity\nfloat\n0.1\n0.2\n0.3\n0.4\n0.5\n0.6\n0.7\n0.8\n");
		app.voxel.io.VoxelModel[] model = new app.voxel.io.VoxelModel[1];
		SwingUtilities.invokeAndWait(() -> {
			model[0] = profile.GridSession.createVoxelModel("Pores", file.toString(), "", "", "porosity", "-", "-", null);
			view.addElement(model[0]);
		});
		try {
			// cells coloured by porosity, neither grey nor the red of the square, over a good part of the view
			assertTrue(Arrays.stream(pixels(view.mainRenderer.captureImage())).filter(p -> {
				int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
				// Grey pixels have equal red, green and blue, so the count keeps only coloured
				// pixels that are not the square's red.
				return (r != g || g != b) && (p & 0xffffff) != 0xff0000;
			}).count() > 1000, "no voxel drawn");
		} finally {
			// Removed in finally, so the other tests draw the square alone.
			SwingUtilities.invokeAndWait(() -> view.layers.remove(model[0]));
		}
	}

	@Test
	void aLayerBoundToThe3DViewInTheMapTreeIsShownInTheMainWindowsView() throws Exception {
		Path file = dir.resolve("bound.csv");
		java.nio.file.Files.writeString(file, "sorting +Z +Y +X\nnx 2\nny 2\nnz 2\nxllcorner 0\nyllcorner 0\n"
				+ "zllcorner 0\ndx 50\ndy 50\ndz 5\nnodata_value -9999\nporosity\nfloat\n0.1\n0.2\n0.3\n0.4\n0.5\n0.6\n0.7\n0.8\n");
		app.voxel.io.VoxelModel[] model = new app.voxel.io.VoxelModel[1];
		SwingUtilities.invokeAndWait(() -> {
			model[0] = profile.GridSession.createVoxelModel("Bound", file.toString(), "", "", "porosity", "-", "-", null);
			MainApp.mainWindow.addLayer(model[0]);
			// the item of the layer's menu in the map tree
			model[0].createBindItem().doClick();
		});
		assertTrue(MainApp.mainWindow.getGlView().layers.contains(model[0]));
	}
}
