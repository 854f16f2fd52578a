package app.render;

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
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import profile.Layer;

/**
 * The 3D view under Xvfb: a layer is drawn, and the view turns when its rotation button is used.
 */
class View3DWindowTest {

	/** A flat red square over the layer's box. */
	static class Square extends Layer {
		int drawn = 0;

		Square() {
			name = "square";
		}

		@Override
		public BoundingBox getBounds() {
			return new BoundingBox(0, 0, 0, 100, 100, 10);
		}

		@Override
		public void draw3d(GL2 gl, GLU glu, int pickId, double level, boolean fast) {
			drawn++;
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

	/** Confirms the demo-mode message the main window shows at its start. */
	static void answerDialogs() {
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				SwingUtilities.invokeLater(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing()) {
							JOptionPane pane = find(((JDialog) w).getContentPane());
							if (pane != null)
								pane.setValue(JOptionPane.OK_OPTION);
						}
				});
			}
		}, 200, 200);
	}

	static JOptionPane find(Container c) {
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

	static int[] pixels(BufferedImage image) {
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	@Test
	void theViewDrawsALayerAndTurnsIt() throws Exception {
		answerDialogs();
		if (MainApp.mainWindow == null)
			new MainFrame();
		View3DWindow[] view = new View3DWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			view[0] = new View3DWindow();
			JFrame frame = new JFrame("3D");
			frame.getContentPane().add(view[0]);
			frame.setSize(400, 300);
			frame.setVisible(true);
		});
		Thread.sleep(1500);
		Square square = new Square();
		SwingUtilities.invokeAndWait(() -> view[0].addElement(square));
		Thread.sleep(500);

		BufferedImage before = view[0].mainRenderer.captureImage();
		assertTrue(square.drawn > 0, "the layer was not drawn");
		assertTrue(Arrays.stream(pixels(before)).anyMatch(p -> (p & 0xffffff) == 0xff0000), "no red square");

		SwingUtilities.invokeAndWait(() -> new RotateUpListener(view[0]).actionPerformed(null));
		BufferedImage after = view[0].mainRenderer.captureImage();
		assertFalse(Arrays.equals(pixels(before), pixels(after)), "the view did not turn");
	}
}
