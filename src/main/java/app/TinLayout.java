/*
 * Holds colour, contour, transparency and 2D/3D visibility settings for a TIN surface. writeXml
 * saves them as a single self-closing TINLAYOUT XML element. Callers change the public fields
 * directly and call writeXml when saving.
 */
package app;

import java.awt.Color;
import java.io.PrintWriter;

public class TinLayout
{
	public Color color1, color2, color3, lineColor, sectionColor;
	public int type;
	public float contourInterval = 0, transparency2D, transparency3D;
	public boolean contoursOn = false, pointsOn = false, polygonOn = true,tinOn=false, beltsOn = false;
	public boolean contours3DOn = false, surface3DOn, tin3DOn, outlines3DOn,flatShadingOn=false;// for 3D

	/**
	 * By default only the 2D polygon and the 3D surface are shown, with 2D transparency 0.5 and 3D
	 * transparency 0. flatShadingOn keeps its initializer value false.
	 */
	public TinLayout()
	{
		this.color1 = Color.black;
		this.color2 = Color.red;
		this.color3 = Color.yellow;
		this.lineColor = Color.GRAY;
		this.sectionColor = Color.BLUE;
		this.type = 1;
		this.contourInterval = 0.0f;
		this.contoursOn = false;
		this.pointsOn = false;
		this.polygonOn = true;
		this.tinOn=false;
		this.beltsOn = false;
		this.contours3DOn = false;
		this.surface3DOn = true;
		this.tin3DOn = false;
		this.outlines3DOn = false;
		this.transparency2D = 0.5f;
		this.transparency3D = 0.0f;
	}

	public void writeXml(PrintWriter out)
	{
		// Colours are written as Color.getRGB ints, which pack alpha into the top byte, so an
		// opaque Color.black is written as -16777216. Every colour field must be non-null, or
		// getRGB throws.
		out.println("<TINLAYOUT" + "  COLOR1=\"" + this.color1.getRGB() + "\" COLOR2=\"" + this.color2.getRGB() + "\" COLOR3=\"" + this.color3.getRGB()
				+ "\" LINECOLOR=\"" + this.lineColor.getRGB() +"\" SECTIONCOLOR=\"" + this.sectionColor.getRGB() 
				+ "\" TYPE=\"" + this.type
				+ "\" CONTOURINTERVAL=\"" + Float.toString(this.contourInterval) + "\" CONTOURSON=\"" + Boolean.toString(this.contoursOn)
				+ "\" POINTSON=\"" + Boolean.toString(this.pointsOn) + "\" POLYGONON=\"" + Boolean.toString(this.polygonOn) + "\" TINON=\""
				+ Boolean.toString(this.tinOn)+ "\" BELTSON=\"" + Boolean.toString(this.beltsOn) + "\" CONTOURS3DON=\""
				+ Boolean.toString(this.contours3DOn) + "\" SURFACE3DON=\"" + Boolean.toString(this.surface3DOn) + "\" TIN3DON=\""
				+ Boolean.toString(this.tin3DOn) + "\" OUTLINES3DON=\"" + Boolean.toString(this.outlines3DOn)  + "\" FLATSHADINGDON=\""
				+ Boolean.toString(this.flatShadingOn) +"\" TRANSPARENCY2D=\""
				+ Float.toString(this.transparency2D) + "\" TRANSPARENCY3D=\"" + Float.toString(this.transparency3D) + "\" />");
		out.flush();
	}
}
