/*
 * Checks that ShaderPrograms.getShaderProgram returns 0 when only the vertex source of a shader is
 * present. The test writes just simpleShader.vert into a shaderPrograms folder under a temporary
 * directory and points MainApp.classPath at that directory. The call runs inside the display
 * callback of an offscreen GL2 drawable, where a GL context is current. Afterwards classPath is
 * restored and the cached programs are cleared so that later code does not reuse this result.
 */
package app.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.MainApp;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShaderProgramsTest {

	@TempDir
	Path dir;

	@Test
	void aMissingFragmentSourceGivesNoProgram() throws Exception {
		Files.createDirectories(dir.resolve("shaderPrograms"));
		Files.writeString(dir.resolve("shaderPrograms/simpleShader.vert"), "void main() { gl_Position = ftransform(); }\n");
		String classPath = MainApp.classPath;
		MainApp.classPath = dir.toString();
		GLProfile profile = GLProfile.get(GLProfile.GL2);
		// A 16 x 16 offscreen drawable gives a GL context without a window on screen.
		GLAutoDrawable drawable = GLDrawableFactory.getFactory(profile)
				.createOffscreenAutoDrawable(null, new GLCapabilities(profile), null, 16, 16);
		// An array, so the listener can hand its result out; -1 makes the assert fail if display
		// never ran the listener.
		int[] program = {-1};
		try {
			drawable.addGLEventListener(new GLEventListener() {
				public void display(GLAutoDrawable d) {
					program[0] = ShaderPrograms.getShaderProgram(d.getGL().getGL2(), null, "simpleShader");
				}
				public void init(GLAutoDrawable d) {}
				public void dispose(GLAutoDrawable d) {}
				public void reshape(GLAutoDrawable d, int x, int y, int w, int h) {}
			});
			// The assert follows directly, so it relies on display having run the listener before
			// returning.
			drawable.display();
			assertEquals(0, program[0]);
		} finally {
			drawable.destroy();
			MainApp.classPath = classPath;
			// Clears the cached programs, so later code does not get a result tied to the
			// temporary folder.
			ShaderPrograms.resetPrograms();
		}
	}
}
