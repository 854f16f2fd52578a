/*
 * Holds drawing attributes for a plot: a LogLayout shape, a list of values, a copied
 * MetadataRecord source, fill, line and text colors, an integer marker style, and a size of 10 by
 * default. The colors start as a green fill, a red line and black text.
 */
package app.model;

import app.LogLayout;

import contour.MetadataRecord;

import java.awt.Color;
import java.util.Vector;

class PlotStyle
{ private LogLayout shape;
  private Vector values=new Vector();
  MetadataRecord source=null;
  private Color fillColor=Color.green;
  private Color lineColor=Color.red;
  private Color textColor=Color.black;
  private int markerStyle=0;
  private float size=10.0f; 

  public void setSource(final MetadataRecord source) 
  { if (source==null) { this.source=null; }
    else this.source=source.copy();
  }
  
  /**
   * The name argument is not stored.
   */
  public PlotStyle(String name)
  {
  }
  
  public void addValue(Object value) 
  { values.add(value);
  }

  public LogLayout getShape() 
  { return shape;
  }

  public Vector getValues() 
  { return values;
  }

  public void setShape(LogLayout shape)
  { this.shape=shape;
  }
  
  public void setSize(float size)
  { this.size=size;
  }
  
  public float getSize()
  { return size;
  }
 
  /**
   * The int is packed RGB for java.awt.Color: bits 16 to 23 are red, 8 to 15 green and 0 to 7
   * blue, and alpha bits are ignored. So 0xFF0000 gives red.
   */
  public void setFillColor(int fillColor)
  { this.fillColor=new Color(fillColor);
  }
  
  public void setLineColor(int lineColor)
  {  this.lineColor=new Color(lineColor);
  }
  
  public void setTextColor(int textColor)
  {  this.textColor=new Color(textColor);
  }
  
  public void setMarkerStyle(int markerStyle)
  { this.markerStyle=markerStyle;
  }
  
  public Color getFillColor()
  { return fillColor;
  }
  
  public Color getLineColor()
  { return lineColor; 
  }
  
  public Color getTextColor()
  { return textColor; 
  }
  
  public int getMarkerStyle()
  {  return markerStyle;
  }

 
}
