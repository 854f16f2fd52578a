/*
 * Holds render settings with fixed defaults: enabled, grid off, two bounds and a ratio.
 */
package app.model;

public class RenderOptions
{
	boolean enabled=true;
	public boolean showGrid=false;
	public double lowerBound=0.5d;
	public double upperBound=0.4d;
	public double ratio=0.5d;
}
