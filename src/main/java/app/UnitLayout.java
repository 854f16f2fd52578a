/*
 * Holds colour, contour, transparency and visibility settings for a unit, with 2D switches plus 3D
 * switches for the base, top and wall surfaces. writeXml saves them as one self-closing UNITLAYOUT
 * XML element. Callers set the public fields directly, then call writeXml when saving.
 */
package app;

import java.awt.Color;
import java.io.PrintWriter;

public class UnitLayout
{

	public Color color1, color2, color3, lineColor;
	public boolean corLinesOn;
	public int type;
	public float contourInterval, transparency2D, transparency3D;
	public boolean contoursOn, pointsOn, polygonOn,tinOn, beltsOn;
	/**
	 * base3DOn, top3DOn and wall3DOn get true only from these initializers, because the
	 * constructor never assigns them.
	 */
	public boolean lines3DOn, base3DOn = true, top3DOn = true, wall3DOn = true;// for 3D
	public boolean contoursBaseOn, contoursTopOn, contoursWallOn;// for 3D
	public boolean surfaceBaseOn, surfaceTopOn, surfaceWallOn;// for 3D
	/**
	 * The constructor never assigns tinWallOn, so it stays false like the other tin flags.
	 */
	public boolean tinBaseOn, tinTopOn, tinWallOn;// for 3D
	public boolean outlinesBaseOn, outlinesTopOn;// for 3D

	/**
	 * Defaults show the 2D polygon and every 3D surface filled, with contours, TIN, outlines and
	 * lines off and both transparencies 0. type starts at 0, where TinLayout uses 1.
	 */
	public UnitLayout()
	{
		this.color1 = Color.black;
		this.color2 = Color.red;
		this.color3 = Color.yellow;
		this.lineColor = Color.black;
		this.corLinesOn = false;
		this.type = 0;
		this.contourInterval = 0.0f;
		this.contoursOn = false;
		this.pointsOn = false;
		this.polygonOn = true;
		this.tinOn=false;
		this.beltsOn = false;
		this.lines3DOn = false;
		this.contoursBaseOn = false;
		this.contoursTopOn = false;
		this.contoursWallOn = false;
		this.surfaceBaseOn = true;
		this.surfaceTopOn = true;
		this.surfaceWallOn = true;
		
		this.tinBaseOn = false;
		this.outlinesBaseOn = false;
		this.tinTopOn = false;
		this.outlinesTopOn = false;
		this.transparency2D = 0.0f;
		this.transparency3D = 0.0f;
	}

	public void writeXml(PrintWriter out)
	{
		// Values go through Boolean.toString and Float.toString, so the default contour interval
		// is written as "0.0". A null colour field makes getRGB throw while the string is built,
		// so nothing is printed.
		out.println("<UNITLAYOUT" + "  COLOR1=\"" + this.color1.getRGB() + "\" COLOR2=\"" + this.color2.getRGB() + "\" COLOR3=\"" + this.color3.getRGB()
				+ "\" LINECOLOR=\"" + this.lineColor.getRGB() + "\" CORLINESON=\"" + Boolean.toString(this.corLinesOn) + "\" TYPE=\"" + this.type
				+ "\" CONTOURINTERVAL=\"" + Float.toString(this.contourInterval) + "\" CONTOURSON=\"" + Boolean.toString(this.contoursOn)
				+ "\" POINTSON=\"" + Boolean.toString(this.pointsOn) + "\" POLYGONON=\"" + Boolean.toString(this.polygonOn) + "\" TINON=\""
				+ Boolean.toString(this.tinOn) + "\" BELTSON=\""
				+ Boolean.toString(this.beltsOn) + "\" LINES3DON=\"" + Boolean.toString(this.lines3DOn) + "\" BASE3DON=\""
				+ Boolean.toString(this.base3DOn) + "\" TOP3DON=\"" + Boolean.toString(this.top3DOn) + "\" WALL3DON=\""
				+ Boolean.toString(this.wall3DOn) + "\" CONTOURSBASEON=\"" + Boolean.toString(this.contoursBaseOn) + "\" CONTOURSTOPON=\""
				+ Boolean.toString(this.contoursTopOn) + "\" CONTOURSWALLON=\"" + Boolean.toString(this.contoursWallOn) + "\" SURFACEBASEON=\""
				+ Boolean.toString(this.surfaceBaseOn) + "\" SURFACETOPON=\"" + Boolean.toString(this.surfaceTopOn) + "\" SURFACEWALLON=\""
				+ Boolean.toString(this.surfaceWallOn) + "\" TINBASEON=\"" + Boolean.toString(this.tinBaseOn)
				+ "\" TINTOPON=\"" + Boolean.toString(this.tinTopOn) + "\" TINWALLON=\"" + Boolean.toString(this.tinWallOn) + "\" OUTLINESBASEON=\""
				+ Boolean.toString(this.outlinesBaseOn) + "\" OUTLINESTOPON=\"" + Boolean.toString(this.outlinesTopOn) + "\" TRANSPARENCY2D=\""
				+ Float.toString(this.transparency2D) + "\" TRANSPARENCY3D=\"" + Float.toString(this.transparency3D) + "\" />");

		out.flush();
	}

	
}
