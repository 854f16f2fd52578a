/*
 * Holds display settings for one labelled item: scale, threshold, alpha, width, units,
 * description, a projection node and an optional metadata record. Each value is set and read
 * through plain accessors with no checks, and scale has no accessor here.
 */
package app.model;

import app.ui3.TreeNodeData;
import contour.MetadataRecord;

class Extent
{
	float scale=0.0f;
	String label=null;
	String description=null;
	private TreeNodeData projection=null;
	float threshold=0.0f;
	float alpha=0.0f;
	float width=0.0f;
	String units=null;
	MetadataRecord record=null;
	/**
	 * Stores the result of copy() rather than the caller's record, so later changes to the
	 * argument do not reach this item; null clears it.
	 */
	public void setRecord(MetadataRecord mri)
	{
		if(mri==null)
			{
				this.record=null;
				return;
			}
		this.record=mri.copy();
	}
	public Extent(String label)
	{
		this.label=label;
	}
	public void setWidth(float width)
	{
		this.width=width;
	}
	public float getWidth()
	{
		return this.width;
	}

	public void setUnits(String u)
	{
		this.units=u;
	}
	public String getUnits()
	{
		return this.units;
	}
	public String getLabel()
	{
		return this.label;
	}
	public float getThreshold()
	{
		return this.threshold;
	}
	public float getAlpha()
	{
		return this.alpha;
	}
	public String getDescription()
	{
		return this.description;
	}
	public TreeNodeData getProjection()
	{
		return this.projection;
	}	
	public void setThreshold(float f)
	{
		this.threshold=f;
	}
	public void setAlpha(float f)
	{
		this.alpha=f;
	}
	public void setDescription(String value)
	{
		this.description=value;
	}
	public void setProjection(TreeNodeData value)
	{
		this.projection=value;
	}
}
