/*
 * Describes how one named layer is drawn: fill and line colours, line width, a label, Vectors of
 * entries, values and filters, and an optional copied metadata record. Defaults are a black fill,
 * a red line of width 1, an empty label and empty entry and value lists; filters start null.
 */
package app.model;

import java.awt.Color;
import java.util.Vector;

import contour.MetadataRecord;

class LayerStyle
{
	/**
	 * Getters return these Vectors themselves, so changes made by callers show up in the style.
	 */
	private Vector entries=new Vector();
	private String name=null;
	private Vector values=new Vector();
	private Vector filters=null;
	private String label="";
	private Color fillColor=Color.black;
	private Color lineColor=Color.red;
	private int lineWidth=1;
	MetadataRecord record=null;
	public void setRecord(MetadataRecord mri)
	{
		if(mri==null)
			{
				this.record=null;
				return;
			}
		this.record=mri.copy();
	}
	public LayerStyle(String nm)
	{
		this.name=nm;
	}
	
	public String getLabel()
	{
		return this.label;
	}
	public void setLabel(String nm)
	{
		this.label=nm;
	}

	public Vector getEntries()
	{
		return this.entries;
	}
	public Color getFillColor()
	{
		return this.fillColor;
	}
	public Color getLineColor()
	{
		return this.lineColor;
	}
	public int getLineWidth()
	{
		return this.lineWidth;
	}
	public Vector getValues()
	{
		return this.values;
	}
	public void setFilters(Vector values)
	{
		this.filters=values;
	}
	public void setEntries(Vector values)
	{
		this.entries=values;
	}
	public void setValues(Vector values)
	{
		this.values=values;
	}
	public void setFillColor(Color fillColor)
	{
		this.fillColor=fillColor;
	}
	public void setLineColor(Color lineColor)
	{
		this.lineColor=lineColor;
	}
	public void setLineWidth(int lineWidth)
	{
		this.lineWidth=lineWidth;
	}			
}
