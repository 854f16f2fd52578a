/*
 * Draws one of three charts from category summaries, picked by mode: horizontal bars of counts,
 * horizontal bars of volume percentages, or a pie chart. Each draw method renders into a fresh
 * off-screen image and then copies it onto the Graphics it was given. The bar modes show at most
 * ten categories plus one "Others" entry that totals the rest, placed where that total ranks.
 * Every draw stores its axis origin, scale and slot size in fields, and mouseMoved reads them to
 * turn the pointer position into chart values for the owning panel or dialog. Beyond a white fill,
 * nothing is drawn unless an owner and data are set.
 */
package app.stats;

import app.MainApp;
import app.bucket.CategorySummary;
import app.dialog.StatisticsDialog;
import app.ui2.MathUtil;
import stats.qualitative.QualitativeStatistics;
import stats.qualitative.SimpleQualitativeStatistics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Handles its own mouse and motion events; the wheel, click, press, release, enter and exit
 * handlers do nothing.
 */
public class ChartPanel extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener
{					
	private static String pattern = "########.##";
	/**
	 * Static, so every instance shares one formatter, and each constructor call swaps in a new
	 * one.
	 */
	private static DecimalFormat formatter = new DecimalFormat(pattern);	

	/**
	 * Rebuilt at the current panel size on every draw. TYPE_INT_RGB has no alpha channel, so
	 * translucent fills blend with the white already painted into it.
	 */
	private BufferedImage buffer = null;	
	/**
	 * 1 draws count bars, 2 percentage bars and 3 the pie chart; any other value leaves only the
	 * white fill.
	 */
	private int mode = 1;	
	private JPanel panel = null;
	private JDialog dialog = null;
		
	/**
	 * Layout state written by each draw and read by mouseMoved: scale is pixels per value along x,
	 * slotSize is pixels per bar along y, and the offsets are the values at the axis origin.
	 */
	private double scale = 1;
	private double slotSize = 1;
	private double offsetX = 0 ;
	private double offsetY = 0;
	/**
	 * baseX and baseY are the axis origin in pixels, axisEndX is the right end of the value axis
	 * and topY is the top of the bar stack; the pie chart reuses them as its bounds.
	 */
	private int baseX = 0;	
	private int baseY = -1;
	private int axisEndX = 1;
	private int topY = 0;	
		
	/**
	 * Used by every mode, and drawPieChart reads only this one, so mode 3 needs it to be non-null.
	 */
	private QualitativeStatistics primaryData = null;	
	/**
	 * The bar modes draw this only when primaryData is null, and setData always clears it.
	 */
	private SimpleQualitativeStatistics secondaryData = null;
		
	/**
	 * Chart coordinates of the pointer. They stay NaN until the first mouse move made while an
	 * owner is set.
	 */
	public double hoverX = Double.NaN;	
	public double hoverY = Double.NaN;

	/**
	 * Opacity of bar fills, outlines and text in the bar modes; the pie chart uses opaque colours
	 * and ignores it.
	 */
	public float alpha = 1.0f;
	
	public ChartPanel()
	{				
		// Fixes '.' as the decimal separator whatever the default locale. The pattern keeps up to
		// three fractional digits and drops trailing zeros, so 12.5 prints 12.5, 1/3 prints 0.333
		// and 2.0 prints 2.
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		otherSymbols.setDecimalSeparator('.');
		otherSymbols.setGroupingSeparator(',');
		formatter = new DecimalFormat("########0.###",otherSymbols);			
					
		setBackground(Color.WHITE);
		this.addMouseMotionListener(this);
		this.addMouseListener(this);
		// Both sizes are 40 font units square, so a fontSize of 12 gives 480 by 480 pixels.
		this.setPreferredSize(new Dimension(MainApp.fontSize*40, MainApp.fontSize*40));
		this.setMinimumSize(new Dimension(MainApp.fontSize*40, MainApp.fontSize*40));
		this.setBorder(MainApp.createBorder(this.getBackground()));
		this.setVisible(true);
	}
			
	@Override
	public void paintComponent(Graphics graphics)
	{	
		// refresh can pass null, because getGraphics returns null while the component is not
		// displayable.
		if(graphics == null)
			return;
		
		super.paintComponent(graphics);
		graphics.setColor(Color.white);
		graphics.fillRect(0,0, this.getWidth(),this.getHeight());
		
		// With neither owner set, only the white fill shows.
		if(this.panel == null && this.dialog == null)
			return;
								
		if(primaryData == null && secondaryData == null)
			return;
		
		switch(mode)
		{			
			case 1: drawBars(graphics);
					break;
				
			case 2: drawPercentBars(graphics);
					break;
				
			case 3: drawPieChart(graphics);
				break;
		}
		
	}	
		
	@SuppressWarnings("unchecked")
	private void drawBars(Graphics graphics)
	{			
		Graphics g = graphics;
		int x1 = -1;
		
		// A new image on each call keeps the drawing matched to the current size; it is copied to
		// graphics at the end.
		this.buffer = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		g = buffer.getGraphics();
		
		g.setColor(Color.white);
		g.fillRect(0,0, this.getWidth(), this.getHeight());

		if(primaryData != null)
		{				
			// Index 0 is taken as the largest count and indices 10 and up as the tail, so the
			// order sortByCount leaves decides which ten get their own bar. Summaries must be
			// non-empty, because get(0) is read unconditionally.
			primaryData.sortByCount();
			Vector summaries = primaryData.getSummaries();
					
			int max = ((CategorySummary)summaries.get(0)).getCount();		
			double min = 0;	
			// c is the number of bar slots: one per category up to ten, or 11 when an Others slot
			// is needed.
			double c = summaries.size();
					
			if(c > 10)
				c = 11.0;
					
			// Totals the counts at indices 10 and up. With ten or fewer categories it stays 0 and
			// no Others bar is drawn anywhere.
			int accumulator = 0;			
			if(summaries.size() > 10)
			{
				for(int i = 0; i < summaries.size(); i++)
				{
					int v = ((CategorySummary)summaries.get(i)).getCount();
					if(i > 9)
						accumulator += v;
				}
			}
					
			// Raising max lets the axis reach the Others bar when the tail outweighs the top
			// category.
			if(accumulator > max)
				max = accumulator;
					
			// scale is pixels per count on the horizontal axis, taken from three quarters of the
			// height; slotSize is the bar thickness, taken from three quarters of the width. For a
			// 400 by 400 panel with max 50 and 11 slots, scale = 300/50 = 6 and slotSize = 300/11,
			// about 27.27.
			this.scale = (this.getHeight()-this.getHeight()/4)/(double)max;		
			this.slotSize = (this.getWidth()-this.getWidth()/4)/c;
			offsetY = min;
			offsetX = 0;
					
			g.setColor(Color.gray);
			g.drawRoundRect(2, 2, this.getWidth() - 4, this.getHeight() - 4, 10, 10);
			g.setColor(Color.black);	
					
			// The origin sits 30 px from the left and 50 px above the bottom. With the example
			// above, axisEndX = 30 + 300 = 330 and topY = 350 - 300 = 50.
			baseX = 30;				
			baseY = this.getHeight() - 50;			
			axisEndX = 30 + (int)(max*scale);				
			topY = this.getHeight() - 50 - (int)(c*slotSize);
					
			g.drawLine(baseX, baseY, axisEndX, baseY);
			g.drawLine(baseX, baseY, baseX, topY);					
			g.setColor(new Color(0.0f,0.0f,0.0f,alpha));						
			
			// Tick labels go at 0, max/2 and max, each shifted 10 px left of its position.
			g.drawString(formatter.format(0), (int)(baseX  +  (0-min)*scale)-10, baseY + 20);
			g.drawString(formatter.format((double)max/2), (int)(baseX  +  ((double)max/2-min)*scale)-10, baseY + 20);
			g.drawString(formatter.format(max), (int)(baseX  +  (max-min)*scale)-10, baseY + 20);
			
			g.drawString("point value", (baseY-baseX)/2, baseY + 40);
			
			// Bars stack downward from topY, largest first. Each step adds (int)slotSize, so 11
			// slots of 27.27 advance 297 px and the last bar ends 3 px above the axis.
			int posY = topY;
									
			// Others goes first only when its total beats the top category.
			if(accumulator > ((CategorySummary)summaries.get(0)).getCount())				
			{				
				g.setColor(new Color(0.8f,0.8f,1.0f,alpha));
				g.fillRect(baseX, posY, (int)(accumulator*scale), (int)(1*slotSize));
				g.setColor(new Color(0.0f,0.0f,0.0f,alpha));
				g.drawRect(baseX, posY, (int)(accumulator*scale), (int)(1*slotSize));
				g.drawString("Others", baseX+5, posY+(int)(0.5*slotSize));
				posY += (int)(1*slotSize);
			}
							
			for(int i = 0; i < summaries.size(); i++)
			{
				if(i <= 9)
				{
					int v1 = (int)(((CategorySummary)summaries.get(i)).getCount()); 						
					
					// Otherwise Others is inserted just before the first bar whose count it
					// exceeds, provided it does not exceed the bar above. With counts 40, 30, 20
					// and an Others total of 25, it lands between 30 and 20. The i > 0 test keeps
					// i-1 in range.
					if(i > 0 && accumulator > ((CategorySummary)summaries.get(i)).getCount() && accumulator <= ((CategorySummary)summaries.get(i-1)).getCount() )
					{
						g.setColor(new Color(0.8f,0.8f,1.0f,alpha));
						g.fillRect(baseX, posY, (int)(accumulator*scale), (int)(1*slotSize));
						g.setColor(new Color(0.0f,0.0f,0.0f,alpha));
						g.drawRect(baseX, posY, (int)(accumulator*scale), (int)(1*slotSize));
						g.drawString("Others", baseX+5, posY+(int)(0.5*slotSize));
						posY += (int)(1*slotSize);
					}										
										
					
					// Bar length is the count times scale, measured from baseX; the label is drawn
					// inside the bar at its vertical middle.
					g.setColor(new Color(0.8f,0.8f,1.0f,alpha));
					g.fillRect(baseX, posY, (int)(v1*scale), (int)(1*slotSize));
					g.setColor(new Color(0.0f,0.0f,0.0f,alpha));
					g.drawRect(baseX, posY, (int)(v1*scale), (int)(1*slotSize));					
					g.drawString(((CategorySummary)summaries.get(i)).getLabel(), baseX+5, posY+(int)(0.5*slotSize));
	
					posY += (int)(1*slotSize);
				}
				
				
			}								
			// An "Others" total not above the tenth category goes below the ten bars.
			if(summaries.size() > 10 && accumulator <= ((CategorySummary)summaries.get(9)).getCount())
				drawOthersBar(g, baseX, posY, accumulator);
		} 
		else if(secondaryData != null)
		{
			// Same layout and Others placement as the primary branch, applied to the secondary
			// data.
			secondaryData.sortByCount();
			Vector summaries = secondaryData.getSummaries();
									
			int max = ((CategorySummary)summaries.get(0)).getCount();		
			double min = 0;	
			double c = summaries.size();
					
			if(c > 10)
				c = 11.0;
					
			int accumulator = 0;			
			if(summaries.size() > 10)
			{
				for(int i = 0; i < summaries.size(); i++)
				{
					int v = ((CategorySummary)summaries.get(i)).getCount();
					if(i > 9)
						accumulator += v;
				}
			}
			
			if(accumulator > max)
				max = accumulator;
			
			this.scale = (this.getHeight()-this.getHeight()/4)/(double)max;		
			this.slotSize = (this.getWidth()-this.getWidth()/4)/c;
			offsetY = min;
			offsetX = 0;
						
			g.setColor(Color.gray);
			g.drawRoundRect(2, 2, this.getWidth()-4, this.getHeight()-4, 10, 10);
			g.setColor(Color.black);	
							
			baseX = 30;				
			baseY = this.getHeight()-50;			
			axisEndX = 30 + (int)(max*scale);				
			topY = this.getHeight()-50 - (int)(c*slotSize);
							
			g.drawLine(baseX,baseY,axisEndX,baseY);
			g.drawLine(baseX,baseY,baseX, topY);					
			g.setColor(new Color(0.0f,0.0f,0.0f,alpha));						
					
			g.drawString(formatter.format(0), (int)(baseX  +  (0-min)*scale)-10,baseY+20);
			g.drawString(formatter.format((double)max/2), (int)(baseX  +  ((double)max/2-min)*scale)-10,baseY+20);
			g.drawString(formatter.format(max), (int)(baseX  +  (max-min)*scale)-10,baseY+20);
					
			g.drawString("point value", (baseY-baseX)/2, baseY + 40);
					
			int posY = topY;
									
			if(accumulator > ((CategorySummary)summaries.get(0)).getCount())				
			{				
				g.setColor(new Color(0.8f,0.8f,1.0f,alpha));
				g.fillRect(baseX, posY, (int)(accumulator*scale), (int)(1*slotSize));
				g.setColor(new Color(0.0f,0.0f,0.0f,alpha));
				g.drawRect(baseX, posY, (int)(accumulator*scale), (int)(1*slotSize));
				g.drawString("Others", baseX+5, posY+(int)(0.5*slotSize));
				posY += (int)(1*slotSize);
			}
							
			for(int i = 0; i < summaries.size(); i++)
			{
				if(i <= 9)
				{
					int v1 = (int)(((CategorySummary)summaries.get(i)).getCount());				
					
					if(i > 0 && accumulator > ((CategorySummary)summaries.get(i)).getCount() && accumulator <= ((CategorySummary)summaries.get(i-1)).getCount() )
					{
						g.setColor(new Color(0.8f,0.8f,1.0f,alpha));
						g.fillRect(baseX, posY, (int)(accumulator*scale), (int)(1*slotSize));
						g.setColor(new Color(0.0f,0.0f,0.0f,alpha));
						g.drawRect(baseX, posY, (int)(accumulator*scale), (int)(1*slotSize));
						g.drawString("Others", baseX+5, posY+(int)(0.5*slotSize));
						posY += (int)(1*slotSize);
					}										
										
					
					g.setColor(new Color(0.8f,0.8f,1.0f,alpha));
					g.fillRect(baseX, posY, (int)(v1*scale), (int)(1*slotSize));
					g.setColor(new Color(0.0f,0.0f,0.0f,alpha));
					g.drawRect(baseX, posY, (int)(v1*scale), (int)(1*slotSize));					
					g.drawString(((CategorySummary)summaries.get(i)).getLabel(), baseX+5, posY+(int)(0.5*slotSize));
	
					posY += (int)(1*slotSize);
				}
			}
			// An "Others" total not above the tenth category goes below the ten bars.
			if(summaries.size() > 10 && accumulator <= ((CategorySummary)summaries.get(9)).getCount())
				drawOthersBar(g, baseX, posY, accumulator);
		}
		// Disposes only the image's Graphics; the caller's graphics stays usable for the copy
		// below.
		g.dispose();
		graphics.drawImage(buffer, 0, 0, this);	
	}
	
	/** Draws the "Others" bar of the given total at posY. */
	private void drawOthersBar(Graphics g, int baseX, int posY, double total)
	{
		// posY is not advanced, since this bar always fills the last slot.
		g.setColor(new Color(0.8f,0.8f,1.0f,alpha));
		g.fillRect(baseX, posY, (int)(total*scale), (int)(1*slotSize));
		g.setColor(new Color(0.0f,0.0f,0.0f,alpha));
		g.drawRect(baseX, posY, (int)(total*scale), (int)(1*slotSize));
		g.drawString("Others", baseX+5, posY+(int)(0.5*slotSize));
	}

	@SuppressWarnings("unchecked")
	private void drawPercentBars(Graphics graphics)
	{		
		Graphics g = graphics;
		int x1 = -1;
		
		this.buffer = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		g = buffer.getGraphics();
		
		g.setColor(Color.white);
		g.fillRect(0,0, this.getWidth(), this.getHeight());

		if(primaryData != null)
		{				
			// Sorted by volume. Volume times 100 is plotted as a percentage, and the same index
			// rules as drawBars pick the ten bars and the tail.
			primaryData.sortByVolume();
			Vector summaries = primaryData.getSummaries();
					
			double max = ((CategorySummary)summaries.get(0)).getVolume()*100;		
			double min = 0;	
			double c = summaries.size();
					
			if(c > 10)
				c = 11.0;
					
			double accumulator = 0;			
			if(summaries.size() > 10)
			{
				for(int i = 0; i < summaries.size(); i++)
				{
					double v = ((CategorySummary)summaries.get(i)).getVolume()*100;
					if(i > 9)
						accumulator += v;
				}
			}
					
			if(accumulator > max)
				max = accumulator;						
					
			// The axis always spans 0 to 100 percent, whatever max is. A panel 400 px tall gives
			// scale = 300/100 = 3 px per percent, so a 25 percent bar is 75 px long.
			this.scale = (this.getHeight()-this.getHeight()/4)/100.0;		
			this.slotSize = (this.getWidth()-this.getWidth()/4)/c;
			offsetY = min;
			offsetX = 0;
					
			g.setColor(Color.gray);
			g.drawRoundRect(2, 2, this.getWidth() - 4, this.getHeight() - 4, 10, 10);
			g.setColor(Color.black);	
					
			baseX = 30;				
			baseY = this.getHeight() - 50;			
			axisEndX = 30 + (int)(100*scale);				
			topY = this.getHeight() - 50 - (int)(c*slotSize);
					
			g.drawLine(baseX, baseY, axisEndX, baseY);
			g.drawLine(baseX, baseY, baseX, topY);					
			g.setColor(new Color(0.0f,0.0f,0.0f,alpha));						
			
			g.drawString(formatter.format(0), (int)(baseX  +  (0-min)*scale)-10, baseY + 20);
			g.drawString(formatter.format(max/2), (int)(baseX  +  (max/2-min)*scale)-10, baseY + 20);
			g.drawString(formatter.format(max), (int)(baseX  +  (max-min)*scale)-10, baseY + 20);
			// The 0, max/2 and max labels follow the data, while 100 is fixed at the axis end.
			g.drawString(formatter.format(100), (int)(baseX  +  (100)*scale)-10, baseY + 20);
			
			g.drawString("point value", (baseY-baseX)/2, baseY + 40);
			
			int posY = topY;
									
			// Others placement follows the same rank rule as drawBars, compared in percent.
			if(accumulator > ((CategorySummary)summaries.get(0)).getVolume()*100)				
			{				
				g.setColor(new Color(0.8f,1.0f,0.8f,alpha));
				g.fillRect(baseX, posY, (int)(accumulator*scale), (int)(1*slotSize));
				g.setColor(new Color(0.0f,0.0f,0.0f,alpha));
				g.drawRect(baseX, posY, (int)(accumulator*scale), (int)(1*slotSize));
				g.drawString("Others", baseX+5, posY+(int)(0.5*slotSize));
				posY += (int)(1*slotSize);
			}
							
			for(int i = 0; i < summaries.size(); i++)
			{
				if(i <= 9)
				{
					double v1 = ((CategorySummary)summaries.get(i)).getVolume()*100;				
					
					if(i > 0 && accumulator > ((CategorySummary)summaries.get(i)).getVolume()*100 && accumulator <= ((CategorySummary)summaries.get(i-1)).getVolume()*100 )
					{
						// This mid-list Others bar and the one drawn by drawOthersBar use the blue
						// fill; the top Others bar and the category bars use green.
						g.setColor(new Color(0.8f,0.8f,1.0f,alpha));
						g.fillRect(baseX, posY, (int)(accumulator*scale), (int)(1*slotSize));
						g.setColor(new Color(0.0f,0.0f,0.0f,alpha));
						g.drawRect(baseX, posY, (int)(accumulator*scale), (int)(1*slotSize));
						g.drawString("Others", baseX+5, posY+(int)(0.5*slotSize));
						posY += (int)(1*slotSize);
					}										
										
					
					g.setColor(new Color(0.8f,1.0f,0.8f,alpha));
					g.fillRect(baseX, posY, (int)(v1*scale), (int)(1*slotSize));
					g.setColor(new Color(0.0f,0.0f,0.0f,alpha));
					g.drawRect(baseX, posY, (int)(v1*scale), (int)(1*slotSize));					
					g.drawString(((CategorySummary)summaries.get(i)).getLabel(), baseX+5, posY+(int)(0.5*slotSize));
	
					posY += (int)(1*slotSize);
				}
			}								
			// An "Others" total not above the tenth category goes below the ten bars.
			if(summaries.size() > 10 && accumulator <= ((CategorySummary)summaries.get(9)).getVolume()*100)
				drawOthersBar(g, baseX, posY, accumulator);
		}
		else if(secondaryData != null)
		{
			// Same layout and Others placement as the primary branch, applied to the secondary
			// data.
			secondaryData.sortByVolume();
			Vector summaries = secondaryData.getSummaries();
									
			double max = ((CategorySummary)summaries.get(0)).getVolume()*100;		
			double min = 0;	
			double c = summaries.size();
					
			if(c > 10)
				c = 11.0;
					
			double accumulator = 0;			
			if(summaries.size() > 10)
			{
				for(int i = 0; i < summaries.size(); i++)
				{
					double v = ((CategorySummary)summaries.get(i)).getVolume()*100;
					if(i > 9)
						accumulator += v;
				}
			}
			
			if(accumulator > max)
				max = accumulator;
			
			this.scale = (this.getHeight()-this.getHeight()/4)/100.0;		
			this.slotSize = (this.getWidth()-this.getWidth()/4)/c;
			offsetY = min;
			offsetX = 0;
						
			g.setColor(Color.gray);
			g.drawRoundRect(2, 2, this.getWidth()-4, this.getHeight()-4, 10, 10);
			g.setColor(Color.black);	
							
			baseX = 30;				
			baseY = this.getHeight()-50;			
			axisEndX = 30 + (int)(100*scale);				
			topY = this.getHeight()-50 - (int)(c*slotSize);
							
			g.drawLine(baseX,baseY,axisEndX,baseY);
			g.drawLine(baseX,baseY,baseX, topY);					
			g.setColor(new Color(0.0f,0.0f,0.0f,alpha));						
					
			g.drawString(formatter.format(0), (int)(baseX  +  (0-min)*scale)-10,baseY+20);
			g.drawString(formatter.format(max/2), (int)(baseX  +  (max/2-min)*scale)-10,baseY+20);
			g.drawString(formatter.format(max), (int)(baseX  +  (max-min)*scale)-10,baseY+20);
			g.drawString(formatter.format(100), (int)(baseX  +  (100)*scale)-10,baseY+20);
					
			g.drawString("point value", (baseY-baseX)/2, baseY + 40);
					
			int posY = topY;
									
			if(accumulator > ((CategorySummary)summaries.get(0)).getVolume()*100)				
			{				
				g.setColor(new Color(0.8f,1.0f,0.8f,alpha));
				g.fillRect(baseX, posY, (int)(accumulator*scale), (int)(1*slotSize));
				g.setColor(new Color(0.0f,0.0f,0.0f,alpha));
				g.drawRect(baseX, posY, (int)(accumulator*scale), (int)(1*slotSize));
				g.drawString("Others", baseX+5, posY+(int)(0.5*slotSize));
				posY += (int)(1*slotSize);
			}
							
			for(int i = 0; i < summaries.size(); i++)
			{
				if(i <= 9)
				{
					double v1 = ((CategorySummary)summaries.get(i)).getVolume()*100;				
					
					if(i > 0 && accumulator > ((CategorySummary)summaries.get(i)).getVolume()*100 && accumulator <= ((CategorySummary)summaries.get(i-1)).getVolume()*100 )
					{
						g.setColor(new Color(0.8f,0.8f,1.0f,alpha));
						g.fillRect(baseX, posY, (int)(accumulator*scale), (int)(1*slotSize));
						g.setColor(new Color(0.0f,0.0f,0.0f,alpha));
						g.drawRect(baseX, posY, (int)(accumulator*scale), (int)(1*slotSize));
						g.drawString("Others", baseX+5, posY+(int)(0.5*slotSize));
						posY += (int)(1*slotSize);
					}										
										
					
					g.setColor(new Color(0.8f,1.0f,0.8f,alpha));
					g.fillRect(baseX, posY, (int)(v1*scale), (int)(1*slotSize));
					g.setColor(new Color(0.0f,0.0f,0.0f,alpha));
					g.drawRect(baseX, posY, (int)(v1*scale), (int)(1*slotSize));					
					g.drawString(((CategorySummary)summaries.get(i)).getLabel(), baseX+5, posY+(int)(0.5*slotSize));
	
					posY += (int)(1*slotSize);
				}
			}
			// An "Others" total not above the tenth category goes below the ten bars.
			if(summaries.size() > 10 && accumulator <= ((CategorySummary)summaries.get(9)).getVolume()*100)
				drawOthersBar(g, baseX, posY, accumulator);
		}
		g.dispose();
		graphics.drawImage(buffer, 0, 0, this);	
	}
		
	@SuppressWarnings("unchecked")
	private void drawPieChart(Graphics graphics)
	{			
		
		Graphics2D g = null;
		int x1 = -1;
		
		// Reads only primaryData, which must be non-null and hold at least one summary; the same
		// index rules choose the ten slices and the remainder.
		primaryData.sortByVolume();
		Vector summaries = primaryData.getSummaries();
					
		double max = ((CategorySummary)summaries.get(0)).getVolume()*100;		
		double min = 0;	
		double c = summaries.size();
					
		if(c > 10)
			c = 11.0;				
		
		buffer = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);		
		g = (Graphics2D)buffer.getGraphics();
		
		g.setColor(Color.white);
		g.fillRect(0,0, this.getWidth(), this.getHeight());

		double accumulator = 0;	
		if(summaries.size() > 10)
		{						
			for(int i = 0; i < summaries.size(); i++)
			{
				double v = ((CategorySummary)summaries.get(i)).getVolume()*100;
				if(i > 9)
					accumulator += v;
			}
		}
		
		if(accumulator > max)
			max = accumulator;				
					
		// Unit scale and zero offsets make mouseMoved report plain pixel distances from the
		// origin: hoverX = px - 30 and hoverY = (height - 50) - py.
		this.scale = 1;		
		this.slotSize = 1;
		offsetY = 0;
		offsetX = 0;
		
		g.setColor(Color.gray);
		g.drawRoundRect(2, 2, this.getWidth() - 4, this.getHeight() - 4, 10, 10);
		g.setColor(Color.black);	

		// The axis fields are reused as the pie bounds: width axisEndX - baseX = w - 60 and height
		// baseY - topY = h - 50.
		baseX = 30;				
		baseY = this.getHeight() - 50;			
		axisEndX = this.getWidth() - 30;				
		topY = 0;
		
		double beginDegs = 0;
		double beginRads = 0;
		
		// x and y place the ellipse's top-left corner a sixteenth of its size in from the edge.
		// For a 400 by 400 panel the ellipse is 340 by 350 at (21, 21), centred at (191, 196).
		int x = (axisEndX - baseX) / 16;
		int y = (baseY - topY) / 16;
		 		 
	    double centerX = x + (axisEndX - baseX) * 0.5;
	    double centerY = y + (baseY - topY) * 0.5;
	    double[] beginXY = { 0, 0 };
	    double[] endXY = { 0, 0 };
	    double temp = 0.0;
	    AffineTransform base = g.getTransform();
	 		        
	    // Eleven colours: indices 0 to 9 fill the top ten slices in order, and the last one fills
	    // the remainder slice.
	    Vector colors = new Vector();		    
		
		colors.add(new Color(51,51,255,255));
		colors.add(new Color(255,255,0,255));
		colors.add(new Color(255,153,0,255));
		colors.add(new Color(255,0,0,255));
		colors.add(new Color(255,0,255,255));
		colors.add(new Color(153,204,0,255));
		colors.add(new Color(0,255,255,255));
		colors.add(new Color(0,153,153,255));
		colors.add(new Color(255,102,102,255));
		colors.add(new Color(153,51,0,255));
		colors.add(new Color(204,204,204,255));		     
		
		// The remainder slice comes first; with ten categories or fewer it is empty and unlabeled
		if(summaries.size() > 0)
		{
			// Extents are in degrees despite the variable names, so a remainder of 25 percent
			// gives 360*25/100 = 90 degrees.
			double aRad = MathUtil.round(360*accumulator/(double)100,0);	
			double percentValue = MathUtil.round(accumulator,1);	
			
			g.setColor((Color)colors.get(colors.size()-1));
            // fillArc takes whole degrees, so the start and extent are cast to int.
            g.fillArc(x, y, axisEndX - baseX, baseY - topY, (int)beginDegs, (int)aRad);        	           
            
            // temp is the slice's middle angle. The label is placed 30 px from the centre at angle
            // 90 - temp, so temp 45 puts it at about (centerX + 21, centerY + 21).
            temp = beginRads + (aRad / 2);			            
            
            beginXY[0] = Math.cos(Math.toRadians(90 - temp)) * 30 + centerX;
            beginXY[1] = Math.sin(Math.toRadians(90 - temp)) * 30 + centerY;
                           
            // Shares under 2 percent get no text.
            if(percentValue >= 2)
            {
            	g.setColor(Color.BLACK);
            	g.drawString(Float.toString((float)percentValue), (int) beginXY[0], (int) beginXY[1]);
            }
            
            // beginDegs and beginRads advance together by the same degree count, so each slice
            // starts where the previous one ended.
            beginDegs += aRad;
            beginRads += aRad;
		
			// One slice for each of the first ten categories, fewer when there are fewer.
			for(int i = 0; i < 10 && i < summaries.size(); i++)
			{
				// A volume of 0.1 becomes 10 percent and a 36 degree slice.
				double percent = (double)((CategorySummary)summaries.get(i)).getVolume() * 100;

				double deg = 360 * percent / (double)100;
				double realPercentValue = MathUtil.round(percent,1);	
				double aRad2 = MathUtil.round(deg,0);	

				g.setColor((Color)colors.get(i));
				g.fillArc(x, y, axisEndX - baseX, baseY - topY, (int)beginDegs, (int)aRad2);        	           
				        
				temp= beginRads + (aRad2 / 2);			   
				        
				beginXY[0] = Math.cos(Math.toRadians(90 - temp)) * 30 + centerX;
				beginXY[1] = Math.sin(Math.toRadians(90 - temp)) * 30 + centerY;
	                                        
				if(realPercentValue >= 2)
				{
					g.setColor(Color.BLACK);
					g.drawString(Float.toString((float)realPercentValue), (int) beginXY[0], (int) beginXY[1]);
				}
				            
				beginDegs += aRad2;
				beginRads += aRad2;
			}
		}
		g.dispose();
		
		graphics.drawImage(buffer, 0, 0, this);	
	}

	public void refresh()
	{
		// Paints at once with the component's own Graphics rather than scheduling a repaint. A
		// null result is ignored by paintComponent, and a non-null one is disposed after use.
		Graphics g = getGraphics();
		this.paintComponent(g);
		if(g != null)
			g.dispose();
	}
	
	/**
	 * Does not repaint; call refresh or repaint to show the new mode.
	 */
	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	/**
	 * Setting a dialog enables painting and hover reporting; a StatisticsDialog also receives the
	 * hover values.
	 */
	public void setDialog(JDialog dialog)
	{
		this.dialog = dialog;
	}
	
	/**
	 * Clears the secondary data, so every later draw takes the primary branch. It does not
	 * repaint.
	 */
	public void setData(QualitativeStatistics data)
	{		
		this.primaryData = data;
		this.secondaryData = null;
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
	}

	@Override
	public void mouseMoved(MouseEvent arg0)
	{
		if(this.panel == null && this.dialog == null)
			return;
		
		// Inverts the last draw's mapping using the fields it stored. After drawBars with scale 6,
		// a pointer 90 px from the left gives hoverX = 60/6 = 10 counts. hoverY counts slots
		// upward from the axis at height - 50, so a point 54.5 px above it with slotSize 27.27
		// gives about 2. Before any draw, scale and slotSize are 1.
		this.hoverX = (arg0.getX()-30)/scale+offsetX;
		this.hoverY = (offsetY-(arg0.getY()-(getHeight()-50))/slotSize);
		
		// Only owners of these two types are told the hover values.
		if(this.panel != null && this.panel instanceof ChartOptionsPanel)
		{
			ChartOptionsPanel cProfile = (ChartOptionsPanel)this.panel;
			cProfile.setStatsText(this.hoverX, this.hoverY);
		}
		
		if(this.dialog != null && this.dialog instanceof StatisticsDialog)
		{
			StatisticsDialog cProfile = (StatisticsDialog)this.dialog;
			cProfile.showValues(hoverX, hoverY);
		}
		
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
	}
	
	@Override
	public void mouseClicked(MouseEvent arg0){}
	@Override
	public void mouseEntered(MouseEvent arg0){}
	@Override
	public void mouseExited(MouseEvent arg0){}
	@Override
	public void mousePressed(MouseEvent arg0){}
	@Override
	public void mouseReleased(MouseEvent arg0){}
}
