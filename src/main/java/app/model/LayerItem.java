/*
 * Holds one layer's source, given at construction, plus a caption, opacity, symbology and file
 * path set afterwards through setters with no checks.
 */
package app.model;

import app.ui2.Projection;
import contour.MetadataRecord;

class LayerItem
{
	private float opacity=0.0f;
	String caption=null;
	private Projection symbology=null;
	String source=null;
	String filePath=null;
	MetadataRecord record=null;	
	public LayerItem(String source)
	{
		this.source=source;
	}
	public void setOpacity(float x)
	{
		this.opacity=x;
	}
	public void setCaption(String nm)
	{
		this.caption=nm;
	}
	public void setSymbology(Projection p)
	{
		this.symbology=p;
	}
	public void setFilePath(String p)
	{
		this.filePath=p;
	}
}
