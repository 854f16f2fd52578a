/*
 * Holds one parameter's description as strings: name, unit, code, type, version, format, range,
 * default, limits, comment and dimension, plus a Vector of choices and an optional metadata
 * record. All values are stored as given, with no parsing or range checks, so min and max stay
 * strings.
 */
package app.model;

import java.util.Vector;

import contour.MetadataRecord;

class ParameterRecord
{
	String name=null;
	String unit=null;
	String code=null;
	String type=null;
	String version=null;
	String description=null;
	String format=null;
	String range=null;
	String defaultValue=null;
	String minValue=null;	
	String maxValue=null;
	String comment=null;
	String dimension=null;
	Vector choices=null;
	MetadataRecord record=null;
	/**
	 * Stores a copy of the record; null clears it.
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
	public String getType()
	{
		return this.type;
	}
	/**
	 * Null until setChoices runs; the Vector is shared with the caller.
	 */
	public Vector getChoices()
	{
		return this.choices;
	}
	/**
	 * Prints name, unit, format, default and dimension on one line; string concatenation shows any
	 * unset field as null.
	 */
	public void printSummary()
	{
			System.out.println("NumPar "+this.name+"  "+this.unit+"  "+this.format+"  "+this.defaultValue+"  "+this.dimension);
	}
	public void setMaxValue(String value)
	{
		this.maxValue=value;
	}
	public void setComment(String value)
	{
		this.comment=value;
	}
	public void setCode(String value)
	{
		this.code=value;
	}
	public void setType(String value)
	{
		this.type=value;
	}
	public void setDescription(String value)
	{
		this.description=value;
	}
	public void setUnit(String value)
	{
		this.unit=value;
	}
	public void setDimension(String value)
	{
		this.dimension=value;
	}
	public void setVersion(String value)
	{
		this.version=value;
	}
	public void setFormat(String value)
	{
		this.format=value;
	}

	public void setRange(String value)
	{
		this.range=value;
	}
	
	public void setDefaultValue(String value)
	{
		this.defaultValue=value;
	}				
	public void setMinValue(String value)
	{
		this.minValue=value;
	}
	public ParameterRecord(String name)
	{
		this.name=name;
	}
	public void setChoices(Vector vi)
	{
		this.choices=vi;
	}	
}
