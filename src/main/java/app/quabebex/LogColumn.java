/*
 * Holds the display settings of one log column and writes them as a single self-closing
 * LASLOGCOLUMN element. Colours are written as packed RGB integers from getRGB, and every other
 * field as its plain string form.
 */
package app.quabebex;

import java.awt.Color;
import java.io.PrintWriter;

public class LogColumn {
    String name;
    float width;
    boolean logScale;
    Color color;
    Color scaleColor;
    private float minValue;
    private float maxValue;
    /**
     * A value of 1e33f in both scale fields marks automatic scaling; LogSettingsDialog sets this
     * when no valid min,max pair was entered.
     */
    float minScale;
    float maxScale;
    boolean newColumn;
    boolean horizontalScale;
    /**
     * Number of vertical scale divisions; the dialog's tooltip gives 0 as no tick marks.
     */
    int verticalScaleColumns;

    public LogColumn(String name,float width,boolean log,Color color,float min,float max,boolean newColumn,
		     float minscale,float maxscale,boolean horizontalscale,Color scaleColor,int verticalScaleColumns) {
	this.name=name;
	this.width=width;
	this.logScale=log;
	this.color=color;
	this.minValue=min;
	this.maxValue=max;
	this.newColumn=newColumn;
	this.scaleColor=scaleColor;
	this.minScale=minscale;
	this.maxScale=maxscale;
	this.horizontalScale=horizontalscale;
	this.verticalScaleColumns=verticalScaleColumns;
    }

    public void write(PrintWriter w) {
	w.println("<LASLOGCOLUMN "+" NAME=\""+name+"\" WIDTH=\""+width+"\" NEWCOLUMN=\""+newColumn+"\" LOGSCALE=\""+
		  logScale+"\" COLOR=\""+color.getRGB()+"\" MINVALUE=\""+ minValue+"\" MAXVALUE=\""+maxValue+
		  "\" MINSCALEVALUE=\""+minScale+"\" MAXSCALEVALUE=\""+maxScale+
		  "\" HORIZONTALSCALE=\""+horizontalScale+"\" SCALECOLOR=\""+scaleColor.getRGB()+
		  "\" NUMVERTICALSCALECOLUMNS=\""+verticalScaleColumns+"\" />");
    }

    @Override
    public String toString() {
	return name+"  "+logScale+"  "+color.getRGB();
    }

}
