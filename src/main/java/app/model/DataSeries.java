/*
 * Holds one labelled series: a growing Vector of values, an optional column list, a Bounds model,
 * a visibility flag that starts false, and a copied MetadataRecord source. Apart from addValue,
 * which appends, every method only stores or returns a field.
 */
package app.model;

import app.ui2.Bounds;

import contour.MetadataRecord;

import java.util.Vector;

class DataSeries
{ private Bounds model=null;
  private Vector values=new Vector();
  private Vector columns=null;
  private String label=null; 
  MetadataRecord source=null;
  private boolean visible=false;
  
  /**
   * Stores the result of source.copy() rather than the argument; null clears the field.
   */
  public void setSource(final MetadataRecord source) 
  { if (source==null) { this.source=null; }
    else this.source=source.copy();
  }

  public DataSeries(String label)
  { this.label=label;
  }

  public void setVisible(boolean visible)
  { this.visible=visible;
  }
  
  public boolean isVisible()
  { return visible;
  }
  
  public void addValue(Object value)
  { values.add(value);
  }
     
  public Bounds getModel() 
  { return model;
  }

  public Vector getValues() 
  { return values;
  }

  public Vector getColumns() 
  { return columns;
  }

  public String getLabel() 
  { return label;
  }

  public void setModel(Bounds model) 
  { this.model=model;
  }

  public void setColumns(Vector columns) 
  { this.columns=columns;
  }

  public void setLabel(String label) 
  { this.label=label;
  }
  
  
}
