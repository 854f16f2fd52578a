/*
 * Prepares the pick shader before a picking draw: it turns off blending, activates the program,
 * and sets its picknumber and x/y/z scale uniforms. In axis-picking mode these carry an axis code
 * and the application's axis scales. Otherwise they carry the pick index split into color
 * components.
 */
package app.render;

import app.MainApp;
import app.ui2.GeometryUtil;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

public class PickPass {


	public static void applyPickUniforms(GL2 gl, GLU glu, int curPick) {

		// With blending off, the shader's output is written to the framebuffer without being mixed
		// with what is already there, so picked colors stay exact.
		gl.glDisable(GL2.GL_BLEND);
				
		 gl.glUseProgram(ShaderPrograms.getShaderProgram(gl,glu,"pickShader"));
		 int picknumUniformLocation = gl.glGetUniformLocation( ShaderPrograms.getShaderProgram(gl,glu,"pickShader"), "picknumber");
		 int xpickscale = gl.glGetUniformLocation( ShaderPrograms.getShaderProgram(gl,glu,"pickShader"), "xscale");
		 int ypickscale = gl.glGetUniformLocation( ShaderPrograms.getShaderProgram(gl,glu,"pickShader"), "yscale");
		 int zpickscale = gl.glGetUniformLocation( ShaderPrograms.getShaderProgram(gl,glu,"pickShader"), "zscale");

		if (MainApp.pickingX || MainApp.pickingY || MainApp.pickingZ) {
			
				// Later flags overwrite earlier ones, so pickingZ wins, then pickingY.
				if(MainApp.pickingX)
					gl.glUniform1f(picknumUniformLocation,1f);
				if(MainApp.pickingY)
					gl.glUniform1f(picknumUniformLocation,2f);
				if(MainApp.pickingZ)
					gl.glUniform1f(picknumUniformLocation,3f);
						
				gl.glUniform1f(xpickscale, (float)MainApp.scaleX);
				gl.glUniform1f(ypickscale, (float)MainApp.scaleY);
				gl.glUniform1f(zpickscale, (float)MainApp.scaleZ);
		}
		else { 
			// encode the pick index as a color
			int[] colors = GeometryUtil.toColorComponents(curPick);
			gl.glUniform1f(picknumUniformLocation,0f);
			gl.glUniform1f(xpickscale, colors[1]/255f);
			gl.glUniform1f(ypickscale, colors[2]/255f);
			gl.glUniform1f(zpickscale, colors[3]/255f);	
		}

	}

}
