/*
 * Holds settings for one titled plot: the x and y origin, a reversed flag, a column list, primary
 * and secondary axis point arrays, and a data path. It also holds a missing-value marker of
 * 1.0e33, a placeholder string "NN" and a VertexTraceSet of plot items. Apart from addPlotItem,
 * methods only store or return fields, and setSelectionRef keeps a copy of the record passed in.
 */
package app.model;

import contour.MetadataRecord;
import contour.VertexTrace;
import contour.VertexTraceSet;

import app.math.Point3d;

import java.util.Vector;

class Settings 
{ private boolean reversed=false;
  private Vector columnList=null;
  private double xOrigin,yOrigin;
  private Point3d[] primaryAxes=null;
  private Point3d[] secondaryAxes=null;
  private VertexTraceSet plotInfo=null;
  /**
   * A large sentinel, 1.0e33, that getMissingValue returns unless setMissingValue replaces it.
   */
  private double missingValue=1.0e33;
  private String dataPath=null;
  private String title=null;
  /**
   * placeholder has a setter but no getter here.
   */
  String placeholder="NN";
  
  MetadataRecord selectionRef=null;
  
  public void setSelectionRef(final MetadataRecord selectedRecord) 
  {  if (selectedRecord==null) { selectionRef=null; }
     else selectionRef=selectedRecord.copy();
  }
       
  /**
   * Sets the same defaults the field initializers already give and stores the title; dataPath and
   * placeholder keep their initializer values.
   */
  public Settings(String title) 
  { xOrigin=0.0;
    yOrigin=0.0;
    reversed=false;
    plotInfo=null;
    columnList=null;
    primaryAxes=null;
    secondaryAxes=null;
    missingValue=1.0e33;
    this.title=title;
  }
    
  /**
   * The trace set is created with the first item, so getPlotInfo returns null until addPlotItem
   * has been called once.
   */
  public void addPlotItem(VertexTrace vt)
  { if (plotInfo==null) plotInfo=new VertexTraceSet();
    plotInfo.add(vt);
  }
  
  public double getXOrigin() { return xOrigin; }
  public String getTitle() { return title; }
  public double getYOrigin() { return yOrigin; }
  public boolean isReversed() { return reversed; }
  public Vector getColumnList() { return columnList; }
  public Point3d[] getPrimaryAxes() { return primaryAxes; }      
  public Point3d[] getSecondaryAxes() { return secondaryAxes; }
  public double getMissingValue() { return missingValue; }
  public String getDataPath() { return dataPath; }
  public VertexTraceSet getPlotInfo() { return plotInfo; }

  public void setXOrigin(double xOrigin) { this.xOrigin=xOrigin;  }
  public void setTitle(String title) { this.title=title;  }
  public void setYOrigin(double yOrigin) {  this.yOrigin=yOrigin;  }
  public void setReversed(boolean reversed) {   this.reversed=reversed; }
  public void setColumnList(Vector columnList) {  this.columnList=columnList; }
  public void setPrimaryAxes(Point3d[] primaryAxes) {  this.primaryAxes=primaryAxes; }
  public void setSecondaryAxes(Point3d[] secondaryAxes) {  this.secondaryAxes=secondaryAxes; }
  public void setMissingValue(double missingValue) {  this.missingValue=missingValue; }
  public void setPlaceholder(String placeholder) {  this.placeholder=placeholder; }
  public void setDataPath(String dataPath) { this.dataPath=dataPath; }
  
  
}
