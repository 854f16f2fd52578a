/*
 * Builds OpenGL shader programs on demand from pairs of GLSL source files and caches each program
 * id in its own static field, looked up by a case-insensitive name. getShaderProgram picks the
 * branch for the name and returns the cached id if it is nonzero. Otherwise it reads the .vert and
 * .frag text through readShaderSource, compiles both shaders and links them into a new program;
 * some branches also validate it through checkProgram. readShaderSource takes the text either from
 * the jar at MainApp.classPath or from files under that folder, as MainApp.runsFromJar selects.
 * All state is static and shared, with 0 meaning not built yet, and resetPrograms puts every cache
 * field back to 0 so the next request for each name builds a fresh program.
 */
package app.render;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import app.MainApp;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.IntBuffer;
import java.util.Vector;
import java.util.zip.ZipFile;

/**
 * Holds no instance state: every member is static, so one cache serves the whole process and all
 * callers share the same program ids.
 */
public class ShaderPrograms {
	
	/**
	 * Each of these fields caches the program id for one name that getShaderProgram accepts; 0
	 * means not yet built, which never clashes with a real id because glCreateProgram returns 0
	 * only on error.
	 */
	private static int phongShaderProgram = 0;
	private static int phongShaderCPProgram = 0;
	private static int slopeShaderProgram = 0;
	private static int reflectShaderProgram = 0;
	private static int textureShaderProgram = 0;
	private static int grainSizeShaderProgram = 0;
	private static int texture3dProgram = 0;
	private static int contourShaderProgram = 0;
	private static int contourShaderCPProgram = 0;
	private static int textureMapShaderProgram = 0;
	private static int textureSliceShaderProgram = 0;
	private static int phongPerVertexShaderProgram = 0;
	private static int phongPerVertexShaderCPProgram = 0;
	private static int simpleShaderProgram = 0;
	private static int pickShaderProgram = 0;
	private static int generalTextureShaderProgram = 0;
	
	/**
	 * Scratch buffer shared by every checkProgram call; glGetProgramiv writes the single validate
	 * status into element 0, which is the only element ever read.
	 */
	private static IntBuffer statusBuffer = NativeBuffers.allocateInts(512);
	
	/**
	 * Validates the given program and prints an error message if validation fails.
	 * shaderID is only used in the message to name the program.
	 */
	
	private static void checkProgram(GL2 gl, int shaderProgram, String shaderID) {
		
		// Validation checks the program against the GL state current at this moment, so the result
		// can depend on what is bound when the program is first requested.
		gl.glValidateProgram(shaderProgram);
		// GL_VALIDATE_STATUS comes back as GL_TRUE (1) or GL_FALSE (0); only that flag is read,
		// not the program's info log.
		gl.glGetProgramiv(shaderProgram, GL2.GL_VALIDATE_STATUS, statusBuffer);
		// Failure is only printed; getShaderProgram still returns the id and keeps it cached, so
		// later calls for the same name do not validate again.
		if (statusBuffer.get(0)==0) System.out.println("error creating "+shaderID+" shader");
		
	}
	
	/**
	 * This function creates the named shading program, and returns the program.
	 * The functions internally associate the program id with a static field and subsequent
	 * calls with equivalent parameter values return the corresponding stored value.
	 * @param gl GL2 the gl attached to the current canvas
	 * @param glu GLU (unused)
	 * @param shadingProgramParameter String program enumerator in string format
	 * @return int shader program identifier, or 0 if shaders are disabled, the name is unknown or the source can't be read
	 */

	public static int getShaderProgram(GL2 gl, GLU glu, String shadingProgramParameter) {

		// With shaders turned off, no GL object is created and every name gets 0, which
		// glUseProgram also takes to mean no program, so callers can pass the result straight
		// through.
		if (!MainApp.useShaders) return 0;
		
		// compareToIgnoreCase returning 0 means a full, case-insensitive match, so "CONTOURSHADER"
		// picks this branch while "contourShaderCP" does not; names sharing a prefix therefore
		// never take each other's branch, whatever the order.
		if (shadingProgramParameter.compareToIgnoreCase("contourShader") == 0) {
			// A nonzero id means an earlier call already built this program, so no file is read
			// and nothing is compiled again.
			if (contourShaderProgram != 0) return contourShaderProgram;
			// Both shader objects are created first and then filled in by the two reads below.
			int vertexShader = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
			int fragmentShader = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);

			// Paths are relative entries that readShaderSource resolves against MainApp.classPath
			// or inside the jar; on a null result the branch returns 0 and leaves
			// contourShaderProgram at 0, so a later call tries the whole build again.
			String[] shaderSource = readShaderSource("shaderPrograms/contourShader.vert");
			if (shaderSource == null) return 0;
			// The count 1 matches the one-element array from readShaderSource, which holds the
			// whole file as a single string; passing null for the lengths makes GL take each
			// string in full.
			gl.glShaderSource(vertexShader, 1, shaderSource, null);
			// Assigning inside the condition loads the fragment text and tests it for null in one
			// step, with the same give-up rule as the vertex read.
			if ((shaderSource = readShaderSource("shaderPrograms/contourShader.frag")) == null) return 0;
			gl.glShaderSource(fragmentShader, 1, shaderSource, null);

			// Source has to be set before glCompileShader, which is why both glShaderSource calls
			// come first.
			gl.glCompileShader(vertexShader);
			gl.glCompileShader(fragmentShader);

			// The id goes into the cache field as soon as the program object exists, before
			// linking, so any later call returns it without rebuilding.
			contourShaderProgram = gl.glCreateProgram();                        //Create empty program
			gl.glAttachShader(contourShaderProgram, vertexShader);         //Attach vertex shader
			gl.glAttachShader(contourShaderProgram, fragmentShader);       //Attach fragment shader
			// Linking joins the two compiled stages into one executable and must come after both
			// attach calls; a shader attached later would not take part until the program was
			// linked again.
			gl.glLinkProgram(contourShaderProgram);
			
			// The string only labels the message checkProgram prints when validation fails.
			checkProgram(gl,contourShaderProgram,"contourShader");

			return contourShaderProgram;
		
		} else if (shadingProgramParameter.compareToIgnoreCase("pickShader") == 0) {
			// Same read, compile, link and validate sequence as contourShader, with its own cache
			// field and its own vert/frag pair.
			if (pickShaderProgram != 0) return pickShaderProgram;
			int vertexShader = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
			int fragmentShader = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);

			String[] shaderSource = readShaderSource("shaderPrograms/pickShader.vert");
			if (shaderSource == null) return 0;
			gl.glShaderSource(vertexShader, 1, shaderSource, null);
			if ((shaderSource = readShaderSource("shaderPrograms/pickShader.frag")) == null) return 0;
			gl.glShaderSource(fragmentShader, 1, shaderSource, null);

			gl.glCompileShader(vertexShader);
			gl.glCompileShader(fragmentShader);

			pickShaderProgram = gl.glCreateProgram();                        //Create empty program
			gl.glAttachShader(pickShaderProgram, vertexShader);         //Attach vertex shader
			gl.glAttachShader(pickShaderProgram, fragmentShader);       //Attach fragment shader
			gl.glLinkProgram(pickShaderProgram);
			
			checkProgram(gl,pickShaderProgram,"pickShader");

			return pickShaderProgram;

		} else if (shadingProgramParameter.compareToIgnoreCase("texture3d") == 0) {
			// This branch and generalTextureShader, slopeShader, grainSize, reflectShader,
			// textureShader, textureMapShader and textureSliceShader link without calling
			// checkProgram, so nothing is printed for them whatever the outcome.
			if (texture3dProgram != 0) return texture3dProgram;
			int vertexShader = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
			int fragmentShader = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);

			String[] shaderSource = readShaderSource("shaderPrograms/texture3d.vert");
			if (shaderSource == null) return 0;
			gl.glShaderSource(vertexShader, 1, shaderSource, null);
			if ((shaderSource = readShaderSource("shaderPrograms/texture3d.frag")) == null) return 0;
			gl.glShaderSource(fragmentShader, 1, shaderSource, null);

			gl.glCompileShader(vertexShader);
			gl.glCompileShader(fragmentShader);

			texture3dProgram = gl.glCreateProgram();                        //Create empty program
			gl.glAttachShader(texture3dProgram, vertexShader);         //Attach vertex shader
			gl.glAttachShader(texture3dProgram, fragmentShader);       //Attach fragment shader
			gl.glLinkProgram(texture3dProgram);

			return texture3dProgram;
			
		} else if (shadingProgramParameter.compareToIgnoreCase("generalTextureShader") == 0) {
			// Built like texture3d: read both files, compile, link, and cache the id with no
			// validation step.
			if (generalTextureShaderProgram != 0) return generalTextureShaderProgram;
			int vertexShader = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
			int fragmentShader = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);

			String[] shaderSource = readShaderSource("shaderPrograms/generalTextureShader.vert");
			if (shaderSource == null) return 0;
			gl.glShaderSource(vertexShader, 1, shaderSource, null);
			if ((shaderSource = readShaderSource("shaderPrograms/generalTextureShader.frag")) == null) return 0;
			gl.glShaderSource(fragmentShader, 1, shaderSource, null);

			gl.glCompileShader(vertexShader);
			gl.glCompileShader(fragmentShader);

			generalTextureShaderProgram = gl.glCreateProgram();                        //Create empty program
			gl.glAttachShader(generalTextureShaderProgram, vertexShader);         //Attach vertex shader
			gl.glAttachShader(generalTextureShaderProgram, fragmentShader);       //Attach fragment shader
			gl.glLinkProgram(generalTextureShaderProgram);

			return generalTextureShaderProgram;
			
		} else if (shadingProgramParameter.compareToIgnoreCase("phongPerVertexShader") == 0) {
			// Only the exact name "phongPerVertexShader" matches here, so the CP variant below
			// gets a program of its own; the file base name is phongPerVertex, without the Shader
			// suffix used in the lookup name.
			if (phongPerVertexShaderProgram != 0) return phongPerVertexShaderProgram;
			int vertexShader = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
			int fragmentShader = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);

			String[] shaderSource = readShaderSource("shaderPrograms/phongPerVertex.vert");
			if (shaderSource == null) return 0;
			gl.glShaderSource(vertexShader, 1, shaderSource, null);
			if ((shaderSource = readShaderSource("shaderPrograms/phongPerVertex.frag")) == null) return 0;
			gl.glShaderSource(fragmentShader, 1, shaderSource, null);

			gl.glCompileShader(vertexShader);
			gl.glCompileShader(fragmentShader);

			phongPerVertexShaderProgram = gl.glCreateProgram();                        //Create empty program
			gl.glAttachShader(phongPerVertexShaderProgram, vertexShader);         //Attach vertex shader
			gl.glAttachShader(phongPerVertexShaderProgram, fragmentShader);       //Attach fragment shader
			gl.glLinkProgram(phongPerVertexShaderProgram);
			
			checkProgram(gl,phongPerVertexShaderProgram,"phongPerVertexShader");
			
			return phongPerVertexShaderProgram;
			
		} else if (shadingProgramParameter.compareToIgnoreCase("phongPerVertexShaderCP") == 0) {
			// Uses a cache field separate from the plain per-vertex program, so both programs can
			// be built and held at once.
			if (phongPerVertexShaderCPProgram != 0) return phongPerVertexShaderCPProgram;
			int vertexShader = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
			int fragmentShader = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);

			String[] shaderSource = readShaderSource("shaderPrograms/phongPerVertexCP.vert");
			if (shaderSource == null) return 0;
			gl.glShaderSource(vertexShader, 1, shaderSource, null);
			if ((shaderSource = readShaderSource("shaderPrograms/phongPerVertexCP.frag")) == null) return 0;
			gl.glShaderSource(fragmentShader, 1, shaderSource, null);

			gl.glCompileShader(vertexShader);
			gl.glCompileShader(fragmentShader);

			phongPerVertexShaderCPProgram = gl.glCreateProgram();                        //Create empty program
			gl.glAttachShader(phongPerVertexShaderCPProgram, vertexShader);         //Attach vertex shader
			gl.glAttachShader(phongPerVertexShaderCPProgram, fragmentShader);       //Attach fragment shader
			gl.glLinkProgram(phongPerVertexShaderCPProgram);
			
			checkProgram(gl,phongPerVertexShaderCPProgram,"phongPerVertexShaderCP");
			
			return phongPerVertexShaderCPProgram;

		} else if (shadingProgramParameter.compareToIgnoreCase("contourShaderCP") == 0) {
			// Here the file names follow the lookup name exactly: contourShaderCP.vert and
			// contourShaderCP.frag.
			if (contourShaderCPProgram != 0) return contourShaderCPProgram;
			int vertexShader = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
			int fragmentShader = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);

			String[] shaderSource = readShaderSource("shaderPrograms/contourShaderCP.vert");
			if (shaderSource == null) return 0;
			gl.glShaderSource(vertexShader, 1, shaderSource, null);
			if ((shaderSource = readShaderSource("shaderPrograms/contourShaderCP.frag")) == null) return 0;
			gl.glShaderSource(fragmentShader, 1, shaderSource, null);

			gl.glCompileShader(vertexShader);
			gl.glCompileShader(fragmentShader);

			contourShaderCPProgram = gl.glCreateProgram();                        //Create empty program
			gl.glAttachShader(contourShaderCPProgram, vertexShader);         //Attach vertex shader
			gl.glAttachShader(contourShaderCPProgram, fragmentShader);       //Attach fragment shader
			gl.glLinkProgram(contourShaderCPProgram);
			
			checkProgram(gl,contourShaderCPProgram,"contourShaderCP");

			return contourShaderCPProgram;

		} else if (shadingProgramParameter.compareToIgnoreCase("simpleShader") == 0) {
			if (simpleShaderProgram != 0) return simpleShaderProgram;
			int vertexShader = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
			int fragmentShader = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);

			String[] shaderSource = readShaderSource("shaderPrograms/simpleShader.vert");
			if (shaderSource == null) return 0;
			gl.glShaderSource(vertexShader, 1, shaderSource, null);
			if ((shaderSource = readShaderSource("shaderPrograms/simpleShader.frag")) == null) return 0;
			gl.glShaderSource(fragmentShader, 1, shaderSource, null);

			gl.glCompileShader(vertexShader);
			gl.glCompileShader(fragmentShader);

			simpleShaderProgram = gl.glCreateProgram();                        //Create empty program
			gl.glAttachShader(simpleShaderProgram, vertexShader);         //Attach vertex shader
			gl.glAttachShader(simpleShaderProgram, fragmentShader);       //Attach fragment shader
			gl.glLinkProgram(simpleShaderProgram);
			
			checkProgram(gl, simpleShaderProgram, "simpleShader");

			return simpleShaderProgram;

		} else if (shadingProgramParameter.compareToIgnoreCase("phongShader") == 0) {
			// The lookup name phongShader reads phong.vert and phong.frag, while the phongShaderCP
			// branch below reads files named phongShaderCP.
			if (phongShaderProgram != 0) return phongShaderProgram;

				int vertexShader = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
				int fragmentShader = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);

				String[] shaderSource = readShaderSource("shaderPrograms/phong.vert");
				if (shaderSource == null) return 0;
				gl.glShaderSource(vertexShader, 1, shaderSource, null);
				if ((shaderSource = readShaderSource("shaderPrograms/phong.frag")) == null) return 0;
				gl.glShaderSource(fragmentShader, 1, shaderSource, null);

				gl.glCompileShader(vertexShader);
				gl.glCompileShader(fragmentShader);

				phongShaderProgram = gl.glCreateProgram();                        //Create empty program
				gl.glAttachShader(phongShaderProgram, vertexShader);         //Attach vertex shader
				gl.glAttachShader(phongShaderProgram, fragmentShader);       //Attach fragment shader
				gl.glLinkProgram(phongShaderProgram);
				
				checkProgram(gl, phongShaderProgram, "phongShader");

				return phongShaderProgram;
			
		} else if (shadingProgramParameter.compareToIgnoreCase("phongShaderCP") == 0) {
			if (phongShaderCPProgram != 0) return phongShaderCPProgram;
			int vertexShader = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
			int fragmentShader = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);

			String[] shaderSource = readShaderSource("shaderPrograms/phongShaderCP.vert");
			if (shaderSource == null) return 0;
			gl.glShaderSource(vertexShader, 1, shaderSource, null);
			if ((shaderSource = readShaderSource("shaderPrograms/phongShaderCP.frag")) == null) return 0;
			gl.glShaderSource(fragmentShader, 1, shaderSource, null);

			gl.glCompileShader(vertexShader);
			gl.glCompileShader(fragmentShader);

			phongShaderCPProgram = gl.glCreateProgram();                        //Create empty program
			gl.glAttachShader(phongShaderCPProgram, vertexShader);         //Attach vertex shader
			gl.glAttachShader(phongShaderCPProgram, fragmentShader);       //Attach fragment shader
			gl.glLinkProgram(phongShaderCPProgram);
			
			checkProgram(gl, phongShaderCPProgram, "phongShaderCP");

			return phongShaderCPProgram;
			
		} else if (shadingProgramParameter.compareToIgnoreCase("slopeShader") == 0) {
			if (slopeShaderProgram != 0) return slopeShaderProgram;
			int vertexShader = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
			int fragmentShader = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);

			String[] shaderSource = readShaderSource("shaderPrograms/slopeShader.vert");
			if (shaderSource == null) return 0;
			gl.glShaderSource(vertexShader, 1, shaderSource, null);
			if ((shaderSource = readShaderSource("shaderPrograms/slopeShader.frag")) == null) return 0;
			gl.glShaderSource(fragmentShader, 1, shaderSource, null);

			gl.glCompileShader(vertexShader);
			gl.glCompileShader(fragmentShader);

			slopeShaderProgram = gl.glCreateProgram();                        //Create empty program
			gl.glAttachShader(slopeShaderProgram, vertexShader);         //Attach vertex shader
			gl.glAttachShader(slopeShaderProgram, fragmentShader);       //Attach fragment shader
			gl.glLinkProgram(slopeShaderProgram);

			return slopeShaderProgram;
		} else if (shadingProgramParameter.compareToIgnoreCase("grainSize") == 0) {
			if (grainSizeShaderProgram != 0) return grainSizeShaderProgram;
			int vertexShader = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
			int fragmentShader = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);

			String[] shaderSource = readShaderSource("shaderPrograms/grainsize.vert");
			if (shaderSource == null) return 0;
			gl.glShaderSource(vertexShader, 1, shaderSource, null);
			if ((shaderSource = readShaderSource("shaderPrograms/grainsize.frag")) == null) return 0;
			gl.glShaderSource(fragmentShader, 1, shaderSource, null);

			gl.glCompileShader(vertexShader);
			gl.glCompileShader(fragmentShader);

			grainSizeShaderProgram = gl.glCreateProgram();                        //Create empty program
			gl.glAttachShader(grainSizeShaderProgram, vertexShader);         //Attach vertex shader
			gl.glAttachShader(grainSizeShaderProgram, fragmentShader);       //Attach fragment shader
			gl.glLinkProgram(grainSizeShaderProgram);

			return grainSizeShaderProgram;
			
		} else if (shadingProgramParameter.compareToIgnoreCase("reflectShader") == 0) {
			// The lookup name reflectShader maps to reflect.vert and reflect.frag.
			if (reflectShaderProgram != 0) return reflectShaderProgram;
			int vertexShader = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
			int fragmentShader = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);

			String[] shaderSource = readShaderSource("shaderPrograms/reflect.vert");
			if (shaderSource == null) return 0;
			gl.glShaderSource(vertexShader, 1, shaderSource, null);
			if ((shaderSource = readShaderSource("shaderPrograms/reflect.frag")) == null) return 0;
			gl.glShaderSource(fragmentShader, 1, shaderSource, null);

			gl.glCompileShader(vertexShader);
			gl.glCompileShader(fragmentShader);

			reflectShaderProgram = gl.glCreateProgram();                        //Create empty program
			gl.glAttachShader(reflectShaderProgram, vertexShader);         //Attach vertex shader
			gl.glAttachShader(reflectShaderProgram, fragmentShader);       //Attach fragment shader
			gl.glLinkProgram(reflectShaderProgram);

			return reflectShaderProgram;

		} else if (shadingProgramParameter.compareToIgnoreCase("textureShader") == 0) {
			if (textureShaderProgram != 0) return textureShaderProgram;
			int vertexShader = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
			int fragmentShader = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);

			String[] shaderSource = readShaderSource("shaderPrograms/textureShader.vert");
			if (shaderSource == null) return 0;
			gl.glShaderSource(vertexShader, 1, shaderSource, null);
			if ((shaderSource = readShaderSource("shaderPrograms/textureShader.frag")) == null) return 0;
			gl.glShaderSource(fragmentShader, 1, shaderSource, null);

			gl.glCompileShader(vertexShader);
			gl.glCompileShader(fragmentShader);

			textureShaderProgram = gl.glCreateProgram();                        //Create empty program
			gl.glAttachShader(textureShaderProgram, vertexShader);         //Attach vertex shader
			gl.glAttachShader(textureShaderProgram, fragmentShader);       //Attach fragment shader
			gl.glLinkProgram(textureShaderProgram);

			return textureShaderProgram;

		} else if (shadingProgramParameter.compareToIgnoreCase("textureMapShader") == 0) {
				// textureMapShader and textureSliceShader follow the same pattern as
				// textureShader, each with its own cache field and file pair.
				if (textureMapShaderProgram != 0) return textureMapShaderProgram;
				int vertexShader = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
				int fragmentShader = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);

				String[] shaderSource = readShaderSource("shaderPrograms/textureMapShader.vert");
				if (shaderSource == null) return 0;
				gl.glShaderSource(vertexShader, 1, shaderSource, null);
				if ((shaderSource = readShaderSource("shaderPrograms/textureMapShader.frag")) == null) return 0;
				gl.glShaderSource(fragmentShader, 1, shaderSource, null);

				gl.glCompileShader(vertexShader);
				gl.glCompileShader(fragmentShader);

				textureMapShaderProgram = gl.glCreateProgram();                        //Create empty program
				gl.glAttachShader(textureMapShaderProgram, vertexShader);         //Attach vertex shader
				gl.glAttachShader(textureMapShaderProgram, fragmentShader);       //Attach fragment shader
				gl.glLinkProgram(textureMapShaderProgram);

				return textureMapShaderProgram;
			
		} else if (shadingProgramParameter.compareToIgnoreCase("textureSliceShader") == 0) {
				if (textureSliceShaderProgram != 0) return textureSliceShaderProgram;
				int vertexShader = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
				int fragmentShader = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);

				String[] shaderSource = readShaderSource("shaderPrograms/textureSliceShader.vert");
				if (shaderSource == null) return 0;
				gl.glShaderSource(vertexShader, 1, shaderSource, null);
				if ((shaderSource = readShaderSource("shaderPrograms/textureSliceShader.frag")) == null) return 0;
				gl.glShaderSource(fragmentShader, 1, shaderSource, null);

				gl.glCompileShader(vertexShader);
				gl.glCompileShader(fragmentShader);

				textureSliceShaderProgram = gl.glCreateProgram();                        //Create empty program
				gl.glAttachShader(textureSliceShaderProgram, vertexShader);         //Attach vertex shader
				gl.glAttachShader(textureSliceShaderProgram, fragmentShader);       //Attach fragment shader
				gl.glLinkProgram(textureSliceShaderProgram);

				return textureSliceShaderProgram;	
		}
		// Reached with shaders enabled only when no branch matched, an empty name included;
		// nothing is created or cached, so this 0 looks the same as the shaders-off result. A null
		// name throws NullPointerException at the first compareToIgnoreCase instead.
		return 0;
	}

	/**
	 * Reads the text of a shader source file.
	 * @param fileName String shader file name
	 * @return one-element array holding the whole shader source, or null if the file can't be read.
	 * The function reads either from the bundled jar or from the file system.
	 */
	
	public static String[] readShaderSource(String fileName) {
		
		// Collects the whole file as one string; each line is added with its own newline so the
		// text reaches the compiler with its line breaks intact.
		String source = "";
		Vector lines = new Vector();

		// Declared outside the branch so it can be closed after reading when the jar path was
		// taken; on the file-system path it stays null.
		ZipFile zipFile = null;
		
		LineNumberReader in;
		try {
			// This flag selects where shader files come from: entries inside the archive at
			// MainApp.classPath, or files under that folder of classes (where the build puts
			// src/main/resources), whatever the working folder.
			if (MainApp.runsFromJar) {
				// On this path MainApp.classPath names the jar itself, while on the other path it
				// names a folder, so the same field is read two ways.
				zipFile = new ZipFile(new File(MainApp.classPath));
				// Zip entry names use forward slashes, which matches the paths getShaderProgram
				// passes in; a missing entry makes getEntry return null and getInputStream throw,
				// which lands in the catch below.
				InputStream zf = zipFile.getInputStream(zipFile.getEntry(fileName));
				in = new LineNumberReader(new InputStreamReader(zf));
			} else
				in = new LineNumberReader(new FileReader(new File(MainApp.classPath, fileName)));

			String str;
			while (in.ready()) {
				// readLine returns one line without its terminator, whether the file uses \n or
				// \r\n.
				str = in.readLine();
				// Puts back the break that readLine removed; without it lines would run together
				// and a // comment would swallow the code after it. Example: the lines "void
				// main()" and "{" become "void main()\n{\n".
				str+="\n";
				source+=str;
				lines.add(str);
			}
			
			// The reader is closed before the zip file that owns its stream.
			in.close();
			if (zipFile!=null) zipFile.close();
			
		} catch(Exception e) {
			// A missing file, a missing jar entry or a read error all end here as null, and every
			// getShaderProgram branch treats null as a reason to return 0.
			System.out.println("error reading shader file "+fileName);
			return null;
		}
		
		
		// Copies the collected lines into an array, one line per element, each already ending in a
		// newline.
		String[] textArrayShader = new String[lines.size()];
		
		for (int ind=0;ind<lines.size(); ind++)
			textArrayShader[ind] = (String)lines.get(ind);
		
		// The caller gets the joined text as one element rather than one element per line,
		// matching the count of 1 passed to glShaderSource. An empty file gives a single empty
		// string, not null, so the caller still goes on to compile it.
		String[] shaderSource = new String[1];
		shaderSource[0] = source;

		return shaderSource;
	}
	
	/**
	 * Forgets every cached id so the next getShaderProgram call for each name builds a new
	 * program; it makes no GL call, so it needs no gl and no current context.
	 */
	public static void resetPrograms() {
		
		// Covers all sixteen cache fields; a field added for a new program name has to be reset
		// here too, or that program would stay cached after a reset.
		phongShaderProgram = 0;
		phongShaderCPProgram = 0;
		slopeShaderProgram = 0;
		reflectShaderProgram = 0;
		textureShaderProgram = 0;
		grainSizeShaderProgram = 0;
		texture3dProgram = 0;
		contourShaderProgram = 0;
		contourShaderCPProgram = 0;
		textureMapShaderProgram = 0;
		textureSliceShaderProgram = 0;
		phongPerVertexShaderProgram = 0;
		phongPerVertexShaderCPProgram = 0;
		pickShaderProgram = 0;
		generalTextureShaderProgram = 0;
		simpleShaderProgram = 0;
		
	}
	
}
