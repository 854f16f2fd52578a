/*
 * Holds a name fixed at construction, a title, a GridLayout2 reference and an optional metadata
 * record; only title and reference have accessors.
 */
package app.model;

import app.GridLayout2;
import contour.MetadataRecord;

class ItemHolder
{
	private String name=null;
	private GridLayout2 reference=null;
	private String title=null;
	MetadataRecord record=null;
	/**
	 * Keeps a copy rather than the argument; null clears it.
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
	public ItemHolder(String name)
	{
	  this.name=name;
	}
	public GridLayout2 getReference()
	{
		return this.reference;
	}
	public String getTitle()
	{
		return this.title;
	}
	public void setReference(GridLayout2 value)
	{
		this.reference=value;
	}
	public void setTitle(String value)
	{
		this.title=value;
	}
}
