/*
 * Paints a legend in one of two modes. When a LegendPanel data source is set, its entry map is
 * sorted and each entry is drawn as a filled square with a label, one row per entry. Otherwise,
 * when a color ramp is set, a 256-pixel vertical color bar is drawn with labels for the maximum,
 * middle and minimum. Both modes paint over a diagonal gradient and then set the preferred height
 * to the last row used. paint goes straight to paintComponent, and refresh paints outside the
 * normal Swing paint cycle.
 */
package app.ui2;

import app.MainApp;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JRootPane;

public class LegendPanel3 extends JRootPane{
	/**
	 * Flips both the order of the entries and the direction of the color bar.
	 */
	private boolean reversed=false;
	private LegendPanel dataSource=null;
	private ColorRamp colorScale=null;
	private double minValue,maxValue;
	private String title="Legende";
	private boolean showOptimum=false;
	private boolean showPercent=false;
	/**
	 * These are compared, within 1E-6, with the rounded min, middle and max to tag the bar labels
	 * as worst, acceptable or optimum.
	 */
	private double worstValue,optimumValue;
	public void setDataSource(LegendPanel legend){
		dataSource=legend;
	}
	public void setColorScale(ColorRamp ramp,double min,double max){
		colorScale=ramp;
		minValue=min;
		maxValue=max;
	}
	public void setTitle(String s){
		title=s;
	}
	public void setOptimum(boolean show,double worst,double optimum){
		showOptimum=show;
		worstValue=worst;
		optimumValue=optimum;
	}
	@Override
	public void paint(Graphics g){
		paintComponent(g);
	}
	/**
	 * Paints at once with a fresh Graphics and then disposes it. Does nothing while the component
	 * has no Graphics, for example before it is shown.
	 */
	public void refresh(){
		Graphics g=this.getGraphics();
		if(g!=null){
			paintComponent(g);
			g.dispose();
		}
	}
	/**
	 * Draws the same swatch as drawEntry but labels it as a range: "name - note" when a note is
	 * given and is not "NN", else " >= name". The description is appended in parentheses when it
	 * is non-empty and differs from that label, and the text starts 5 pixels further right than in
	 * drawEntry.
	 */
	public final void drawEntryWithNote(Graphics gc,int x1,int y1,SymbolEntry entry,String note){
		Graphics2D g2= (Graphics2D) gc;
        g2.setPaint(null);
        g2.setColor(entry.getFillColor());
        // With textures on, the texture paint replaces the fill color, so dataSource must then be
        // non-null.
        if(MainApp.texturesOn){
        	g2.setPaint(entry.lookupTexture(dataSource.getTexturePaints()));
        }
        g2.fillRect(5+x1,5+y1,MainApp.fontSize,MainApp.fontSize);
        g2.setColor(Color.black);
        g2.drawRect(5+x1,5+y1,MainApp.fontSize,MainApp.fontSize);
        String value=entry.getName();
        String kText="";
        if(note.length()>0 && note.compareToIgnoreCase("NN")!=0){
            kText=value+" - "+note;
        }else{
            kText=" >= "+value;
        }
        String k=kText;
        String val2=entry.getDescription().trim();
        if(val2!=null && val2.length()>0 && val2.compareTo(k)!=0){
            k=k+" ( "+val2+" )";
        }
        g2.drawString(k,x1+MainApp.fontSize+15,y1+MainApp.fontSize);
	}
	public final void drawEntry(Graphics gc,int x1,int y1,SymbolEntry entry){
		Graphics2D g2= (Graphics2D) gc;
        g2.setPaint(null);
        g2.setColor(entry.getFillColor());
        if(MainApp.texturesOn){
        	g2.setPaint(entry.lookupTexture(dataSource.getTexturePaints()));
        }
        g2.fillRect(5+x1,5+y1,MainApp.fontSize,MainApp.fontSize);
        g2.setColor(Color.black);
        g2.drawRect(5+x1,5+y1,MainApp.fontSize,MainApp.fontSize);
        String value=entry.getName();
        String k=value;
        String val2=entry.getDescription().trim();
        if(val2!=null && val2.length()>0 && val2.compareTo(k)!=0){
            k=k+" ( "+val2+" )";
        }
        g2.drawString(k,x1+MainApp.fontSize+10,y1+MainApp.fontSize);
	}
	@Override
	@SuppressWarnings("unchecked")
	public void paintComponent(Graphics gc){
		Dimension d=getSize();
		setOpaque(false);
		Graphics2D g2= (Graphics2D) gc;
        Color c = getBackground();
        // Very light backgrounds are darkened by 30 per channel so the gradient toward white stays
        // visible.
        if(c.getRed()>200&&c.getGreen()>200&&c.getBlue()>200){
            c=new Color(c.getRed()-30,c.getGreen()-30,c.getBlue()-30);
        }
        Paint p = new GradientPaint(0, 0, c, d.width, d.height, Color.WHITE);
        g2.setPaint(p);
        g2.fillRect(0, 0, d.width, d.height);
        int x1=20;
        int y1=20;
        g2.setPaint(null);
        g2.setColor(Color.BLACK);
        g2.drawString(title,x1+40,y1);
        int yValue=y1+MainApp.fontSize;
        String k=null;
        //printing label for all legend entries
        if(dataSource!=null){
        	Hashtable keys=null;
	        keys=dataSource.getEntryMap();
			Vector v = new Vector(keys.keySet());
			boolean isFloat=true;
			// The key type is judged from the first key only. An empty map skips the check.
			try{
				if(!v.isEmpty()) Float.parseFloat((String)v.get(0));
			}catch(NumberFormatException e){
				isFloat=false;
			}
			// Keys are sorted as strings first and then bubble-sorted by float value, so
			// "10","9","2" becomes "10","2","9" and then 2, 9, 10. A pair that fails to parse is
			// left in place.
			if(isFloat){
				boolean swapped = true;
				Collections.sort(v);
				while (swapped) {
					swapped = false;
					for (int i = 0; i < v.size() - 1; i++) {
						try{
							String a = (String) v.get(i);
							String a1 = (String) v.get(i + 1);
							if((Float.parseFloat(a)>Float.parseFloat(a1))){
								v.setElementAt(a1, i);
								v.setElementAt(a, i+1); // Objekte vertauschen.
								swapped = true;
							}
						}catch(Exception e){
						}
					}
				}
			}else{
				// Non-numeric keys are ordered by each SymbolEntry's index, so every key must map
				// to an entry.
				boolean swapped = true;
				while (swapped) {
					swapped = false;
					for (int i = 0; i < v.size() - 1; i++) {
						String a = (String) v.get(i);
						String a1 = (String) v.get(i + 1);
						SymbolEntry se=(SymbolEntry)keys.get(a);
						SymbolEntry se1=(SymbolEntry)keys.get(a1);
						if(se.getIndex()>se1.getIndex()){
							v.setElementAt(a1, i);
							v.setElementAt(a, i+1);
							swapped = true;
						}
					}
				}
			}
			SymbolEntry entry=null;
	        // The key "NN" is never drawn and takes no row.
	        if(reversed){
	        	for(int j=v.size()-1;j>=0;j--){
					k=(String)v.elementAt(j);
					if(k.compareTo("NN")==0){
						continue;
					}
					entry=(SymbolEntry)keys.get(k);
					drawEntry(gc,x1,yValue,entry);
					yValue+=MainApp.fontSize+10;
	        	}
	        }else{
				for(int j=0;j<v.size();j++){
					k=(String)v.elementAt(j);
					if(k.compareTo("NN")==0){
						continue;
					}
					if(dataSource.isDivergingMode()){
						String note="";
						// In diverging mode the note is the next entry's name, so each row shows a
						// range up to its neighbour. Only entries with at least two keys after
						// them are drawn, while every non-NN key still moves down one row.
						if(j<v.size()-2){
							note=((SymbolEntry)keys.get((String)v.elementAt(j+1))).getName();
							drawEntryWithNote(gc,x1,yValue,(SymbolEntry)keys.get(k),note);
						}
					}else{
						entry=(SymbolEntry)keys.get(k);
						drawEntry(gc,x1,yValue,entry);
					}
					yValue+=MainApp.fontSize+10;
				}
	        }
        }else if(colorScale!=null){
        	//draws Map-Legend
        	int steps=256;
        	// factor maps a value span of max-min onto ramp indices 0 to 255 and is computed
        	// before min and max are rounded. For example, min 0 and max 10 give a factor of 25.5.
        	float factor=(steps-1)/(float)(maxValue-minValue);
	        minValue=MathUtil.round(minValue,5);
	        maxValue=MathUtil.round(maxValue,5);
			g2.setColor(Color.BLACK);
	        String label=Double.toString(maxValue);
	        if(showOptimum && Math.abs(maxValue-optimumValue)<1E-6){
	        	label=Double.toString(maxValue)+" (optimum)";
	        }
			if(showPercent){
				label="1. (100 %)";
			}
			g2.drawString(label,x1+55,yValue+15);
			label=Double.toString((maxValue+minValue)/2d);
			if(showOptimum && Math.abs((maxValue+minValue)/2d-(optimumValue+worstValue)/2d)<1E-6){
	        	label=Double.toString((maxValue+minValue)/2d)+" (acceptable)";
	        }
			if(showPercent){
				label="0.5 (50 %)";
			}
			// The labels sit at offsets 0, 128 and 256 from the bar's start, which match its top,
			// middle and bottom pixel rows.
			g2.drawString(label,x1+55,yValue+15+128);
			label=Double.toString(minValue);
			if(showOptimum && Math.abs(minValue-worstValue)<1E-6){
	        	label=Double.toString(minValue)+" (worst)";
	        }
			if(showPercent){
				label="0. (0 %)";
			}
			g2.drawString(label,x1+55,yValue+256);
			double dataValue=0.0;
			for(int i=0;i<256;i++){
	          	dataValue=i;
				// Unless the bar is reversed, row i uses 255-i, so the maximum is at the top. With
				// min 0 and max 10, i=0 gives dataValue 10 and index 10*25.5=255, and i=255 gives
				// index 0.
				if(!reversed){
					dataValue=255-i;
				}
				dataValue=dataValue/255.d*(maxValue-minValue);
				g2.setColor(Color.BLACK);
                g2.setPaint(null);
                g2.setColor(colorScale.colorAt((int)((dataValue)*factor)));
				g2.drawLine(x1+5,yValue,x1+45,yValue);
				yValue++;
			}
        }
        // The height is the final yValue, so the preferred size grows with the number of entries
        // or with the bar.
        setPreferredSize(new Dimension(200,yValue));
        revalidate();
	}
}
