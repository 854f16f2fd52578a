/*
 * Holds unit-calculation options, starting from the field initializers. writeXml saves them as one
 * self-closing UNITCALCULATIONSETTINGS element whose attribute names use the field names'
 * spelling.
 */
package app;

import java.io.PrintWriter;

public class UnitCalculationSettings
{
	public boolean smooth = false, refinement = false;
	public String ratio = "medium";
	public boolean cleanTopBase = false;
	public double minThickness = 0.5;
	public boolean clipTopBase=false;
	public boolean useGeometry2D=false;

	public UnitCalculationSettings()
	{
	}

	public void writeXml(PrintWriter out)
	{
		// minThickness goes through Double.toString, so the default is written as "0.5".
		out.println("<UNITCALCULATIONSETTINGS" + "  smooth=\"" + this.smooth + "\" refinement=\"" + this.refinement + "\" ratio=\"" + this.ratio
				+ "\" cleanTopBase=\"" + this.cleanTopBase  + "\" minThickness=\"" + Double.toString(this.minThickness) + "\" clipTopBase=\""+this.clipTopBase+ "\" useGeometry2D=\""+this.useGeometry2D+ "\" />");
		out.flush();
	}

}
