/*
 * Accumulates one category's statistics: a label, a count, a volume, a percentage and an
 * axis-aligned bounding box in x, y and z. Callers build it up one cell or item at a time. Count
 * and volume grow through the add methods. The bounds widen when a caller compares a coordinate
 * against a getter and calls the matching setter.
 */
package app.bucket;

public class CategorySummary
{
	private String label = "";
	private int count = 0;
	private double volume = 0;
	private double percent = 0;
	
	/**
	 * Minimums start at 1E33 and maximums at -1E33, so the first compared coordinate replaces
	 * both; bounds never touched read as min greater than max.
	 */
	private double minX = 1E33;
	private double maxX = -1E33;
	private double minY = 1E33;
	private double maxY = -1E33;
	private double minZ = 1E33;
	private double maxZ = -1E33;
	
	public void addCount(int amount)
	{
		this.count += amount;
	}
	public void addVolume(double amount)
	{
		this.volume += amount;
	}
	
	public int getCount()
	{
		return this.count;
	}
	public String getLabel()
	{
		return this.label;
	}
	public double getVolume()
	{
		return this.volume;
	}
	public double getPercent()
	{
		return this.percent;
	}
	public double getMaxX()
	{
	    return this.maxX;
	}
	public double getMinX()
	{
	    return this.minX;
	}
	public double getMaxY()
	{
	    return this.maxY;
	}
	public double getMinY()
	{
	    return this.minY;
	}
	public double getMaxZ()
	{
	    return this.maxZ;
	}
	public double getMinZ()
	{
	    return this.minZ;
	}
	
	public void setLabel(String value)
	{
		this.label = value;
	}
	public void setCount(int value)
	{
		this.count = value;
	}
	public void setVolume(double value)
	{
		this.volume = value;
	}
	public void setPercent(double value)
	{
		this.percent = value;
	}
	public void setMaxX(double value)
	{
	    this.maxX = value;
	}
	public void setMinX(double value)
	{
	    this.minX = value;
	}
	public void setMaxY(double value)
	{
	    this.maxY = value;
	}
	public void setMinY(double value)
	{
	    this.minY = value;
	}
	public void setMaxZ(double value)
	{
	    this.maxZ = value;
	}
	public void setMinZ(double value)
	{
	    this.minZ = value;
	}
}
