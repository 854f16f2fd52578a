package app.profile;

import app.MainApp;
import app.ui2.ColorRamp;
import app.ui2.LegendPanel;
import app.ui2.MathUtil;
import app.ui2.SymbolEntry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Vector;

/**
 * An image that draws its whole chart once, in the constructor: a header filled with the profile
 * colour, then one bar per layer stacked downward in vector order. The position fields only serve
 * the overlap and point tests.
 */
public class BarChartImage extends BufferedImage {
    
    //position of this chart, used for overlap and point tests
    private int[] origin = new int[2];
    
    //anchor position (does not change drawing location)
    private int[] anchor = new int[2];
    
    //bars are divided by two categories
    private boolean splitLabels = false;
    
    //pixel:cm scale
    public double scale = 1;
    
    //top and bottom pixels of each bar within chart image
    private HashMap barTops = new HashMap();
    /**
     * Both maps key a bar's index to an image-local y; the bottom of bar i equals the top of bar
     * i+1.
     */
    private HashMap barBottoms = new HashMap();

    /**
     * Bar colours come from the legend, looked up by layer name, or by each half of a
     * "name1.name2" name when labels are split.
     */
    public BarChartImage(int width, int height, int imageType, String customLabel, 
                         int cellCount, float cellPercent, SymbolEntry profileLegend,
                         Vector barVector, double pixelToCmScale, LegendPanel legend,
                         boolean useSplitLabels, boolean allWhite) {
    
        super(width,height,imageType);
        splitLabels = useSplitLabels;
        scale = pixelToCmScale;
        Graphics g = this.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0,0,width,height);
        
        //get the lengths from the bar vector
        double[] barHeights = new double[barVector.size()];
        double totalHeightCm = 0;
        for(int i=0,n=barVector.size(); i<n; i++){
            LayerObject lo = (LayerObject) barVector.get(i); 
            float[] range = lo.getThicknessRange();
            // Each bar is as tall as the midpoint of its thickness range, e.g. [2, 4] gives 3 cm.
            double lengthCm = (range[0] + range[1])/2.0;
            barHeights[i] = lengthCm;
            totalHeightCm += lengthCm;
        }
        
        //translate from cm to pixels
        double heightPixel = totalHeightCm * pixelToCmScale;
        
        //shrink every bar evenly if they don't fit below the header
        if(heightPixel > height - (MainApp.fontSize*3) -3){
            // The room left for bars is the image height minus the header (three font heights) and
            // the 3 px gap above the first bar.
            double buffer = (height - (MainApp.fontSize*3) - 3);
            heightPixel = heightPixel - buffer;
            // The excess is turned back into cm and taken evenly off every bar. Example: height
            // 400 and font size 12 leave 361 px; 10 cm at 40 px/cm is 400 px, 39 px too many, or
            // 0.975 cm, so 0.325 cm comes off each of 3 bars. A bar thinner than its share goes
            // negative and is later drawn with zero height.
            heightPixel = heightPixel / pixelToCmScale;
            heightPixel = heightPixel / barVector.size();
            for(int i=0; i<barHeights.length; i++){
                barHeights[i] -= heightPixel;
            } 
        }//end if
        
        /*draw the header
         determine the correct text color
         use ITU-R Rec 709 luminance coefficients
         if luminance is below a threshold, write in white
         */
        Color headerColor = profileLegend.getFillColor();
        // Rec. 709 luma on 0-255 channels; below 128 the text is white. Pure blue gives about 18
        // (white text), pure green about 182 (black text).
        double YComponent = (0.2126 * (double)(headerColor.getRed()) + 
                           (0.7152 * (double)(headerColor.getGreen())) +
                           (0.0722 * (double)(headerColor.getBlue())));
        g.setColor(headerColor);
        int headerHeight = MainApp.fontSize*3;
        g.fillRect(0,0,width,headerHeight);
        
        //add border
        g.setColor(Color.black);
        ((Graphics2D) g).setStroke(new BasicStroke(2f));
        // The border uses a 2 px stroke, which is reset to 1 px before the bars are outlined.
        g.drawRect(0,0,width,headerHeight);
        ((Graphics2D) g).setStroke(new BasicStroke(1f));
        
        //first line of text: custom label
        if(YComponent < 128) g.setColor(Color.white);
        else g.setColor(Color.black);
        
        Font f = new Font(MainApp.fontName,Font.BOLD,MainApp.fontSize);
        int calculatedFontSize = fitFontSize(customLabel,width,headerHeight,f,g);
        f = new Font(MainApp.fontName,Font.BOLD,calculatedFontSize);
        g.setFont(f);
        // Centred by subtracting half the text width from the middle. The two baselines sit at one
        // third and five sixths of the header, e.g. 12 and 30 for a 36 px header.
        g.drawString(customLabel, (int)((double)((double)(width)/(double)2)-
            (double)MathUtil.max((double)g.getFontMetrics().
            stringWidth(customLabel)/(double)2,0)),((int)(headerHeight)/3));
        
        //second line of text: cellCount and the percentage
        String cellCountText = Integer.toString(cellCount)+" [" +
            Float.toString(cellPercent) + "%]";
        f = new Font(MainApp.fontName,Font.PLAIN,MainApp.fontSize);
        calculatedFontSize = fitFontSize(cellCountText,width,headerHeight,
            f,g);
        f = new Font(MainApp.fontName,Font.PLAIN,calculatedFontSize);
        g.setFont(f);
        g.drawString(cellCountText, (int)((double)((double)(width)/(double)2
            )-(double)MathUtil.max((double)g.getFontMetrics().stringWidth(
            cellCountText)/(double)2,0)),((int)((double)(2.5*headerHeight
            ))/3));
        
        //draw each bar as a colored rectangle and write the label if it'll fit
        int x1 = 0;
        // Bars start 3 px below the header, matching the 3 px subtracted in the fit check.
        int y1 = headerHeight+3;
        
        for(int i=0,n=barVector.size(); i<n; i++){
            //get the color
            //if splitting labels, the format is "name1.name2"
            String[] parsedLabels;
            String name1 = ((LayerObject) barVector.get(i)).getName();
            String name2 = "";
            if(splitLabels){
                // The dot is escaped because split takes a regex. Only the first two parts are
                // used; a name without a dot keeps its whole text and an empty name2.
                parsedLabels = name1.split("\\.");
                if(parsedLabels != null && parsedLabels.length > 1){
                    name1 = parsedLabels[0];
                    name2 = parsedLabels[1];
                }
            }
            Color barColor1 = legend.colorForKey(name1);
            
            //translate to pixels
            int pixelHeight = (int) MathUtil.max(barHeights[i]*pixelToCmScale,0);
            
            g.setColor(barColor1);
            if(!splitLabels){
                if (!allWhite) g.fillRect(x1,y1,width,pixelHeight);
                else g.drawRect(x1,y1,width,pixelHeight);
            } else {
                //need to check to see if name2 exists in the legend
                Color barColor2;
                try {
                    // If this lookup throws NullPointerException, the right half is light gray.
                    barColor2 = legend.colorForKey(name2);
                } catch (NullPointerException ne){
                    barColor2 = Color.LIGHT_GRAY;
                }
                if (!allWhite) {
                    // Each half is width/2 wide, so with an odd width the last column is covered
                    // only by the outline.
                    g.fillRect(x1,y1,width/2,pixelHeight);
                    g.setColor(barColor2);
                    g.fillRect(x1+(width/2),y1,width/2,pixelHeight);
                } else {
                    g.drawRect(x1,y1,width/2,pixelHeight);
                    g.setColor(barColor2);
                    g.drawRect(x1+(width/2),y1,width/2,pixelHeight);
                }
            }
            
            if (!allWhite){
                //draw a boundary around the entire rectangle
                g.setColor(Color.black);
                g.drawRect(x1,y1,width,pixelHeight);
                
                //fill appropriate background color with black or white text
                //coefficients from ITU-R Rec 709 - sum must equal 1.0
                YComponent = (0.2126 * (double)(barColor1.getRed()) + 
                             (0.7152 * (double)(barColor1.getGreen())) +
                             (0.0722 * (double)(barColor1.getBlue())));
                // Text contrast follows the left colour only, even when the bar is split.
                if(YComponent < 128) g.setColor(Color.white);
                else g.setColor(Color.black);
            } else {
                g.setColor(Color.black);
            }
            
            //check label size and fit it if possible
            f = new Font(MainApp.fontName,Font.PLAIN,MainApp.fontSize);
            // The full layer name, dot included, is fitted and drawn. fitFontSize checks height
            // against the size being tried, so a bar shorter than MainApp.fontSize gets a size
            // no larger than its height.
            calculatedFontSize = fitFontSize(((LayerObject) barVector.get(i)).getName(),width,pixelHeight,f,g);
            f = new Font(MainApp.fontName,Font.PLAIN,calculatedFontSize);
            g.setFont(f);
            int calcWidth = g.getFontMetrics().stringWidth(((LayerObject) barVector.get(i)).getName());
            
            //draw the string
            if(calculatedFontSize <= pixelHeight) {
                g.drawString(((LayerObject) barVector.get(i)).getName(),
                    (int)((double)((double)(width)/(double)2)-(double)MathUtil.max((double)calcWidth/(double)2,0)),
                    y1+((int)((double)pixelHeight/(double)2) + (MainApp.fontSize/2)));
            }
            
            //put the bar top and bottom in the hashmap
            barTops.put(i, y1);
            y1 += pixelHeight;
            // y1 advances by the clamped height, so tops and bottoms never decrease.
            barBottoms.put(i, y1);
        }//end for 
        g.dispose();
    }//end constructor

    /**
     * Same layout as the legend constructor, but a bar's colour comes from its name read as an
     * integer on the ramp.
     */
    public BarChartImage(int width, int height, int imageType, String customLabel, 
                         int cellCount, float cellPercent, SymbolEntry profileLegend,
                         Vector barVector, double pixelToCmScale, ColorRamp ramp,
                         boolean useSplitLabels, boolean allWhite) {
    
        super(width,height,imageType);
        splitLabels = useSplitLabels;
        scale = pixelToCmScale;
        Graphics g = this.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0,0,width,height);
        
        //get the lengths from the bar vector
        double[] barHeights = new double[barVector.size()];
        double totalHeightCm = 0;
        for(int i=0,n=barVector.size(); i<n; i++){
            LayerObject lo = (LayerObject) barVector.get(i); 
            float[] range = lo.getThicknessRange();
            double lengthCm = (range[0] + range[1])/2.0;
            barHeights[i] = lengthCm;
            totalHeightCm += lengthCm;
        }
        
        //translate from cm to pixels
        double heightPixel = totalHeightCm * pixelToCmScale;
        
        //shrink every bar evenly if they don't fit below the header
        if(heightPixel > height - (MainApp.fontSize*3) -3){
            double buffer = (height - (MainApp.fontSize*3) - 3);
            heightPixel = heightPixel - buffer;
            heightPixel = heightPixel / pixelToCmScale;
            heightPixel = heightPixel / barVector.size();
            for(int i=0; i<barHeights.length; i++){
                barHeights[i] -= heightPixel;
            } 
        }//end if
        
        /*draw the header
         determine the correct text color
         use ITU-R Rec 709 luminance coefficients
         if luminance is below a threshold, write in white
         */
        Color headerColor = profileLegend.getFillColor();
        double YComponent = (0.2126 * (double)(headerColor.getRed()) + 
                           (0.7152 * (double)(headerColor.getGreen())) +
                           (0.0722 * (double)(headerColor.getBlue())));
        g.setColor(headerColor);
        int headerHeight = MainApp.fontSize*3;
        g.fillRect(0,0,width,headerHeight);
        
        //add border
        g.setColor(Color.black);
        ((Graphics2D) g).setStroke(new BasicStroke(2f));
        g.drawRect(0,0,width,headerHeight);
        ((Graphics2D) g).setStroke(new BasicStroke(1f));
        
        //first line of text: custom label
        if(YComponent < 128) g.setColor(Color.white);
        else g.setColor(Color.black);
        
        Font f = new Font(MainApp.fontName,Font.BOLD,MainApp.fontSize);
        int calculatedFontSize = fitFontSize(customLabel,width,headerHeight,f,g);
        f = new Font(MainApp.fontName,Font.BOLD,calculatedFontSize);
        g.setFont(f);
        g.drawString(customLabel, (int)((double)((double)(width)/(double)2)-
            (double)MathUtil.max((double)g.getFontMetrics().
            stringWidth(customLabel)/(double)2,0)),((int)(headerHeight)/3));
        
        //second line of text: cellCount and the percentage
        String cellCountText = Integer.toString(cellCount)+" [" +
            Float.toString(cellPercent) + "%]";
        f = new Font(MainApp.fontName,Font.PLAIN,MainApp.fontSize);
        calculatedFontSize = fitFontSize(cellCountText,width,headerHeight,
            f,g);
        f = new Font(MainApp.fontName,Font.PLAIN,calculatedFontSize);
        g.setFont(f);
        g.drawString(cellCountText, (int)((double)((double)(width)/(double)2
            )-(double)MathUtil.max((double)g.getFontMetrics().stringWidth(
            cellCountText)/(double)2,0)),((int)((double)(2.5*headerHeight
            ))/3));
        
        //draw each bar as a colored rectangle and write the label if it'll fit
        int x1 = 0;
        int y1 = headerHeight+3;
        
        for(int i=0,n=barVector.size(); i<n; i++){
            //get the color
            //if splitting labels, the format is "name1.name2"
            String[] parsedLabels;
            String name1 = ((LayerObject) barVector.get(i)).getName();
            String name2 = "";
            if(splitLabels){
                parsedLabels = name1.split("\\.");
                if(parsedLabels != null && parsedLabels.length > 1){
                    name1 = parsedLabels[0];
                    name2 = parsedLabels[1];
                }
            }
            //set default color
            Color barColor1 = Color.LIGHT_GRAY;
            //check whether name1 is a number in the range of the color ramp
            try {
                // Maps the ramp's range onto keys 0-255, e.g. min 0 and max 50 give 5.1 per unit,
                // so "20" becomes key 102. Names that are not integers, or that fall outside the
                // range, stay light gray. If max equals min the factor is infinite, and only a
                // value equal to min gets key 0.
                float factor = (float)255 / (float)(ramp.getMaxValue() - ramp.getMinValue());
                int rgbKey = (int)((Integer.parseInt(name1)-ramp.getMinValue())*factor);
                if (rgbKey >= 0  && rgbKey < 256) 
                    barColor1 = ramp.colorAt(rgbKey);
            } catch (NumberFormatException e){
                //don't need to do anything here because we've already set the default
            }
            
            //translate to pixels
            int pixelHeight = (int) MathUtil.max(barHeights[i]*pixelToCmScale,0);
            
            g.setColor(barColor1);
            if(!splitLabels){
                if (!allWhite) g.fillRect(x1,y1,width,pixelHeight);
                else g.drawRect(x1,y1,width,pixelHeight);
            } else {
                Color barColor2 = Color.LIGHT_GRAY;
                //determine color for name2
                try {
                    float factor2 = (float)255 / (float)(ramp.getMaxValue() - ramp.getMinValue());
                    // Same mapping for the right half, using the text after the dot.
                    int rgbKey2 = (int)((Integer.parseInt(name2)-ramp.getMinValue())*factor2);
                    if (rgbKey2 >= 0  && rgbKey2 < 256) 
                        barColor2 = ramp.colorAt(rgbKey2);
                } catch (NumberFormatException ne){
                    barColor2 = Color.LIGHT_GRAY;
                }
                if (!allWhite) {
                    g.fillRect(x1,y1,width/2,pixelHeight);
                    g.setColor(barColor2);
                    g.fillRect(x1+(width/2),y1,width/2,pixelHeight);
                } else {
                    g.drawRect(x1,y1,width/2,pixelHeight);
                    g.setColor(barColor2);
                    g.drawRect(x1+(width/2),y1,width/2,pixelHeight);
                }
            }
            
            if (!allWhite){
                //draw a boundary around the entire rectangle
                g.setColor(Color.black);
                g.drawRect(x1,y1,width,pixelHeight);
                
                //fill appropriate background color with black or white text
                //coefficients from ITU-R Rec 709 - sum must equal 1.0
                YComponent = (0.2126 * (double)(barColor1.getRed()) + 
                             (0.7152 * (double)(barColor1.getGreen())) +
                             (0.0722 * (double)(barColor1.getBlue())));
                if(YComponent < 128) g.setColor(Color.white);
                else g.setColor(Color.black);
            } else {
                g.setColor(Color.black);
            }
            
            //check label size and fit it if possible
            f = new Font(MainApp.fontName,Font.PLAIN,MainApp.fontSize);
            calculatedFontSize = fitFontSize(((LayerObject) barVector.get(i)).getName(),width,pixelHeight,f,g);
            f = new Font(MainApp.fontName,Font.PLAIN,calculatedFontSize);
            g.setFont(f);
            int calcWidth = g.getFontMetrics().stringWidth(((LayerObject) barVector.get(i)).getName());
            
            //draw the string
            if(calculatedFontSize <= pixelHeight) {
                g.drawString(((LayerObject) barVector.get(i)).getName(),
                    (int)((double)((double)(width)/(double)2)-(double)MathUtil.max((double)calcWidth/(double)2,0)),
                    y1+((int)((double)pixelHeight/(double)2) + (MainApp.fontSize/2)));
            }
            
            //put the bar top and bottom in the hashmap
            barTops.put(i, y1);
            y1 += pixelHeight;
            barBottoms.put(i, y1);
        }//end for 
        g.dispose();
    }//end constructor

    public void setOrigin(int x, int y){
        origin[0] = x;
        origin[1] = y;
    }
    
    public int[] getOrigin(){
        // Returns the live array, so a caller's changes move this chart for the overlap and point
        // tests.
        return origin;
    }
    
    public void setAnchor(int x, int y){
        anchor[0] = x;
        anchor[1] = y;
    }
    
    public int[] getAnchor(){
        return anchor;
    }
    
    public boolean isSplitLabels(){
        return splitLabels;
    }
    
    //overlap area - between this bar chart and candidate
    public double overlapArea(BarChartImage candidate){
        
        // The boxes use origin, not anchor, with each image's own size.
        int[] candidateOrigin = candidate.getOrigin();
        int candidateWidth = candidate.getWidth();
        int candidateHeight = candidate.getHeight();
        
        // Rectangle a is the bounding box containing image A
        int aLeft = origin[0];
        int aTop = origin[1];  
        int aRight = origin[0] + this.getWidth();
        int aBottom = origin[1] + this.getHeight();
        
        // Rectangle b is the bounding box containing image B
        int bLeft = candidateOrigin[0];
        int bTop = candidateOrigin[1];
        int bRight = candidateOrigin[0] + candidateWidth;
        int bBottom = candidateOrigin[1] + candidateHeight;
        
        // Calculate the overlap area.
        double x = Math.max(0, Math.min(aRight, bRight) - Math.max(aLeft, bLeft));
        double y = Math.max(0, Math.min(aBottom, bBottom) - Math.max(aTop, bTop));
        double overlapArea = x * y;
        
        //return
        return overlapArea;
    }
    
    //to determine whether a point is contained in this BarChartImage
    public boolean containsPoint(int x, int y){
        
        // bounding box of this image
        int bLeft = origin[0];
        int bTop = origin[1];  
        int bRight = origin[0] + this.getWidth();
        int bBottom = origin[1] + this.getHeight();
        
        //if the point is contained, return true
        if(x >= bLeft && x <= bRight && y <= bBottom && y >= bTop){
            return true;
        }
        
        //if we got here without returning, then the chart does not contain the point
        return false;
    }
    
    //private method to determine font size
    private int fitFontSize(String text, int width, int height, Font f, Graphics g){

        //reset the font size
        int currentSize = f.getSize();

        boolean shouldExit = false;

        // Each pass leaves the measured font on g, so callers must set their font again after this
        // returns.
        do{
            //create new font for measurement
            Font local = new Font(f.getName(),f.getStyle(),currentSize);

            //set the tiny font
            g.setFont(local);

            //get the width of the string
            int calculatedWidth = g.getFontMetrics().stringWidth(text);
            // The text must fit within about 95% of the width (an integer width/20 margin, e.g.
            // 190 of 200). The size drops one point per pass and stops at 1 even if the text still
            // does not fit.
            if(calculatedWidth <= width-(width/20) && height >= currentSize) shouldExit = true;
            else currentSize--; 

            if(currentSize == 1) shouldExit = true;
        } while(shouldExit == false);

        //this will be the appropriate font size for the text
        return currentSize;
    }//end fitFontSize

    public HashMap getBarTops(){
        // Returns the live map, so changes made through it affect this chart.
        return barTops;
    }
    
    public HashMap getBarBottoms(){
        return barBottoms;
    }
}//end class
