/*
 * Holds display settings for one labelled dataset: a GeoFactorLayout renderer, a title, a
 * PiecewiseCurve axis, a values Vector, and drawing parameters. The defaults are line width 2,
 * offset 0, scale 1 and a value range from 0 to 1. Methods only store or return fields.
 * showLabels, fixedScale, description and the min and max values have setters without getters
 * here, and the style and point fields are package-visible with no accessor.
 */
package app.model;

import app.GeoFactorLayout;
import app.profile.LayerCondition;
import app.profile.ProfileTool;
import app.profile.ProfileType;
import app.weights.DecisionDocument;

import contour.MetadataRecord;
import contour.PiecewiseCurve;

import java.util.Vector;

class Dataset 
{ private String label=null;
  private GeoFactorLayout renderer=null;
  private String title=null;     
  MetadataRecord selectionRef=null;

  /**
   * Stores selectedRecord.copy() instead of the reference; null clears the field.
   */
  public void setSelectionRef(final MetadataRecord selectedRecord) 
  { 
    if (selectedRecord==null) { selectionRef=null; }
    else selectionRef=selectedRecord.copy();
  }
   
  private boolean visible=false;
  private boolean showLabels=false;
  private boolean fixedScale=false;
  PiecewiseCurve axis=null;
  /**
   * values stays null until setValues is called, so getValues can return null.
   */
  Vector values=null;  
  int lineWidth=2;
  /**
   * These are float literals widened to double; 0.0f and 1.0f are exact, so the defaults are
   * exactly 0 and 1.
   */
  double offset=0.0f;    
  double scale=1.0f;
  double minValue=0.0f;
  double maxValue=1.0f;
  ProfileTool formatter=null;
  Vector dataPoints=null;
  Vector errorBars=null;
  ProfileType legendStyle=null;
  LayerCondition symbolStyle=null;
  DecisionDocument lineStyle=null;
     
  /**
   * Public and written directly, since it has no setter.
   */
  public boolean highlighted=false;  
  String description="";


  public Dataset(String label)
  { this.label=label;
  }
   
  public GeoFactorLayout getRenderer() { return renderer; }

  public String getTitle()  { return title; }
 
  public Vector getValues() { return values; }

  public int getLineWidth() { return lineWidth; }

  public double getOffset() { return offset; }
      
  public double getScale()  { return scale; }

  public void setRenderer(GeoFactorLayout renderer) { this.renderer=renderer; }
  
  public void setTitle(String title) {  this.title=title;  }

  public void setVisible(boolean visible) {   this.visible=visible;   }
  
  public void setShowLabels(boolean showLabels)  { this.showLabels=showLabels; }

  public void setFixedScale(boolean fixedScale)  { this.fixedScale=fixedScale; }
  
  public void setDescription(String description) { this.description=description; }

  public void setMinValue(double minValue)  { this.minValue=minValue; }

  public void setMaxValue(double maxValue)  { this.maxValue=maxValue;}
    
  public void setAxis(PiecewiseCurve axis) {  this.axis=axis;   }
  
  public void setValues(Vector values) {   this.values=values; }
  
  public void setLineWidth(int lineWidth) {   this.lineWidth=lineWidth;   }
  
  public void setOffset(double offset) {  this.offset=offset;   }
  
  public void setScale(double scale) {  this.scale=scale; }
  
  
}
