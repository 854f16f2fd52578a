/*
 * Holds the display switches and attribute choices for a cross-section view and saves them as one
 * CROSS_SECTIONLAYOUT XML element. The constructors fill the switches with presets. The getters
 * resolve the "-" placeholder against MainApp.selectedAttribute. writeXml wraps whatever
 * LogLayout.writeXml writes between its own opening and closing tags. Callers read and change the
 * public fields directly, and nothing here validates them.
 */
package app;

import java.io.PrintWriter;

public class CrossSectionLayout extends LogLayout{
public boolean show2DLogs, show3DLogs, showCorrelatedLines,showCorrelatedUnitAreas,
showSyntheticLines, showSyntheticUnitAreas, showKinkLines, connectLogsToDgm;
/**
 * Both constructors set these to "-". A null here would make the matching getter throw, because
 * compareTo is called on the field.
 */
public String attributeNameCorrelated, attributeNameSynthetic;
public boolean textureCorrelated, textureSynthetic, showCrossPoints,showMapPolygon;
/**
 * Neither constructor assigns showVoxels or showFaults, so they keep false and true.
 */
public boolean frontBack, showVoxels, showFaults=true;
public float transparency3D;
public String fontName="Dialog";
public boolean labelSectionOnMap=false;

public String getAttributeNameSynthetic(){
    // compareTo returns 0 only for an exact match, so " -" with a leading space is returned
    // unchanged as an attribute name.
    if(attributeNameSynthetic.compareTo("-")==0){//"-" means one attribute for all
        return MainApp.selectedAttribute;
    }else
        return attributeNameSynthetic;

}
public String getAttributeNameCorrelated(){

    if(attributeNameCorrelated.compareTo("-")==0){//"-" means one attribute for all
        return MainApp.selectedAttribute;
    }else
        return attributeNameCorrelated;
  
}
/**
 * Neither constructor changes showBackgroundImage or zScale, so they start at true and 0.
 */
public boolean showBackgroundImage=true;
public double zScale=0;
@Override
public void writeXml(PrintWriter out){
        // Values are joined by string concatenation, so booleans become "true" or "false". Only
        // the two attribute names pass through MainApp.xmlText. The tag ends with '>' rather than
        // '/>' because superclass content follows.
        out.println("<CROSS_SECTIONLAYOUT"+
        "  SHOW2DLOGS=\"" + show2DLogs + "\"" +
        " SHOW3DLOGS=\"" + show3DLogs + "\"" +
        " SHOWCORRELATEDLINES=\"" + showCorrelatedLines  + "\"" +
        " SHOWSYNTHETICLINES=\"" + showSyntheticLines  + "\"" +
        " SHOWCORRELATEDUNITAREAS=\"" + showCorrelatedUnitAreas  + "\"" +
        " SHOWSYNTHETICUNITAREAS=\"" + showSyntheticUnitAreas  + "\"" +
         " SHOWKINKLINES=\"" + showKinkLines + "\"" +
         " CONNECTLOGSTODGM=\"" + connectLogsToDgm  + "\"" +
         " LABLESECTIONONMAP=\"" + labelSectionOnMap  + "\"" +
         " ATTRIBUTENAMECORRELATED=\"" + MainApp.xmlText(attributeNameCorrelated) + "\"" +
         " ATTRIBUTENAMESYNTHETIC=\"" + MainApp.xmlText(attributeNameSynthetic) + "\"" +
         " TEXTURECORRELATED=\"" + textureCorrelated   + "\"" +
         " TEXTURESYNTHETIC=\"" + textureSynthetic  + "\"" +
         " SHOWCROSSPOINTS=\"" + showCrossPoints  + "\"" +
         " SHOWMAPPOLYGON=\""+showMapPolygon+"\""+
         " FRONTBACK=\"" + frontBack  + "\"" +
         " TRANSPARENCY3D=\"" + transparency3D  + "\"" +
         " SHOWBACKGROUNDIMAGE=\"" + showBackgroundImage  + "\"" +
         " SHOWVOXELS=\"" + showVoxels  + "\"" +
         " FAULTS=\"" + showFaults  + "\"" +
         " FONT=\"" + "Dialog" + "\"" +
         " >");
        // Inherited settings must be written after the opening tag and before the closing one, or
        // they would fall outside CROSS_SECTIONLAYOUT.
        super.writeXml(out);
        out.println("</CROSS_SECTIONLAYOUT>");
        // Flushing does not close the writer, so the caller can keep writing.
        out.flush();
    }
    /**
     * Sets the same values as CrossSectionLayout(false), so a changed default must be changed in
     * both places.
     */
    public CrossSectionLayout(){
    this.show2DLogs=true;
    this.show3DLogs=true;
    this.showCorrelatedLines=true;
    this.showCorrelatedUnitAreas=true;
    this.showSyntheticLines=true;
    this.showSyntheticUnitAreas=false;
    this.showKinkLines=false;
    this.connectLogsToDgm=false;
    this.labelSectionOnMap=false;
    this.attributeNameCorrelated="-";
    this.attributeNameSynthetic="-";
    this.textureCorrelated=false;
    this.textureSynthetic=false;
    this.showCrossPoints=true;
    this.showMapPolygon=false;
    this.frontBack=true;

   }
    /**
     * syntheticOnly=true hides correlated lines, correlated areas, cross points and frontBack, and shows
     * synthetic unit areas instead.
     */
    public CrossSectionLayout(boolean syntheticOnly){
        if(!syntheticOnly){
            this.show2DLogs=true;
            this.show3DLogs=true;
            this.showCorrelatedLines=true;
            this.showCorrelatedUnitAreas=true;
            this.showSyntheticLines=true;
            this.showSyntheticUnitAreas=false;
            this.showKinkLines=false;
            this.connectLogsToDgm=false;
            this.labelSectionOnMap=false;
            this.attributeNameCorrelated="-";
            this.attributeNameSynthetic="-";
            this.textureCorrelated=false;
            this.textureSynthetic=false;
            this.showCrossPoints=true;
            this.showMapPolygon=false;
            this.frontBack=true;

        }else{
            this.show2DLogs=true;
            this.show3DLogs=true;
            this.showCorrelatedLines=false;
            this.showCorrelatedUnitAreas=false;
            this.showSyntheticLines=true;
            this.showSyntheticUnitAreas=true;
            this.showKinkLines=false;
            this.connectLogsToDgm=false;
            this.labelSectionOnMap=false;
            this.attributeNameCorrelated="-";
            this.attributeNameSynthetic="-";
            this.textureCorrelated=false;
            this.textureSynthetic=false;
            this.showCrossPoints=false;
            this.showMapPolygon=false;
            this.frontBack=false;
        }
   }

}
