/*
 * Turns scattered points (value in z) or grid cells (value in the value field) into indicator
 * arrays, one per threshold, each marking either membership in the half-open interval starting at
 * that threshold or being at or below it. The two variance methods take such a Vector of bins and
 * return each bin's indicator variance keyed by bin index, so they must be given bins of the
 * element type they cast to. updateIsotonicBounds stands apart: it adjusts one array of values
 * clamped into [0, 1] into endIsos and accumulates statistics about the corrections.
 */
package torlevan;

import app.math.Point3d;
import app.math.Segment;

import java.util.HashMap;
import java.util.Vector;

public class IndicatorThresholds
{
     // Marks each point with 1.0 when its value lies in [threshold i, threshold i+1), else 0.0; the last bin is open-ended.
     public static Vector classifyIntoBins(Point3d[] p3, Vector thresholds)		
    {
        // Each bin is a new Point3d array as long as p3 and in its order, so index j means the
        // same input point in every bin, and the inputs are never modified. Thresholds must be
        // Double objects, or the cast throws, and only ascending thresholds make the bins
        // non-overlapping.
        Vector bins = new Vector();
        for(int i = 0;  i<thresholds.size();i++)
        {
           Point3d[] bin = new Point3d[p3.length];
           double val = (Double)thresholds.get(i);
          
            // Example with thresholds [1, 3, 5]: a value of 3 gets 1.0 only in bin 1 (3 >= 3 and 3
            // < 5), a value of 7 only in the last bin, and a value of 0.5 in no bin at all, since
            // nothing covers values below the first threshold.
            if(i == thresholds.size()-1)
            {
               
                for(int j=0;j<p3.length;j++)
                {
                    Point3d pp = new Point3d();
                    if((p3[j].z>=val))
                    {
                    
                        pp.x=p3[j].x;
                        pp.y=p3[j].y;
                        pp.z=1.0;
                        bin[j]=pp;
                        
                        
                    } else {
                        pp.x=p3[j].x;
                        pp.y=p3[j].y;
                        pp.z=0.0;
                        bin[j]=pp;
                        
                    }
                }
            } else {
                
                 double nextval = (Double)thresholds.get(i+1);
                 for(int j=0;j<p3.length;j++)
                    {   
                        Point3d pp = new Point3d();
                        if((p3[j].z>=val)&&(p3[j].z<nextval))
                        {
                            pp.x=p3[j].x;
                            pp.y=p3[j].y;
                            pp.z=1.0;
                            bin[j]=pp;
                            
                        } else {
                                pp.x=p3[j].x;
                                pp.y=p3[j].y;
                                pp.z=0.0;
                                bin[j]=pp;
                            }
                    } 
             }
            bins.add(bin);
        }
        return bins;
    }
     
     /**
      * Same half-open binning as classifyIntoBins, but on grid cells: x, y and z are copied into
      * new Segment objects and the indicator is written to value.
      */
     public static Vector classifyGridIntoBins(Segment[] g3, Vector thresholds)
    {
        Vector bins = new Vector();
        for(int i = 0;  i<thresholds.size();i++)
        {
           Segment[] bin = new Segment[g3.length];
           double val = (Double)thresholds.get(i);
          
            if(i == (thresholds.size()-1))
            {
                for(int j=0;j<g3.length;j++)
                {
                    Segment pp = new Segment();
                    
                    if((g3[j].value)>=val)
                    { 
                        pp.x=g3[j].x;
                         pp.y=g3[j].y;
                          pp.z=g3[j].z;
                        pp.value=1.0;
                        bin[j]=pp;
                    } else {
                         pp.x=g3[j].x;
                         pp.y=g3[j].y;
                          pp.z=g3[j].z;
                        pp.value=0.0;
                        bin[j]=pp;
                    }
                }
            } else {
                 double valnext = (Double)thresholds.get(i+1);
                for(int j=0;j<g3.length;j++)
                { 
                    Segment pp = new Segment();
                    
                     if((g3[j].value)>=val&&(g3[j].value)<valnext)
                    {  
                        pp.x=g3[j].x;
                         pp.y=g3[j].y;
                          pp.z=g3[j].z;
                        pp.value=1.0;
                        bin[j]=pp;
                    } else {
                         pp.x=g3[j].x;
                         pp.y=g3[j].y;
                          pp.z=g3[j].z;
                        pp.value=0.0;
                        bin[j]=pp;
                    }
                }
             }
            bins.add(bin);
        }
        return bins;
    }
    
     // Marks each point with 1.0 when its value is at or below threshold i, else 0.0.
     public static Vector classifyBelowThresholds(Point3d[] p3, Vector thresholds)
    { 
        // Unlike the interval bins these are cumulative: for ascending thresholds a point marked
        // in bin i is also marked in every later bin, and a value exactly equal to a threshold
        // counts as below it.
        Vector bins = new Vector();
        for(int i = 0;  i<thresholds.size();i++)
        {
           Point3d[] bin = new Point3d[p3.length];
           double val = (Double)thresholds.get(i);
          
         
                for(int j=0;j<p3.length;j++)
                {
                    Point3d pp = new Point3d();
                    if(p3[j].z<=val)
                    {   
                        pp.x=p3[j].x;
                        pp.y=p3[j].y;
                        pp.z=1.0;
                        bin[j]=pp;
                        
                    } else {
                           
                            pp.x=p3[j].x;
                            pp.y=p3[j].y;
                            pp.z=0.0;
                            bin[j]=pp;
                        }
                }
             
            bins.add(bin);
        }
        return bins;
    }
    
    /**
     * Grid counterpart of classifyBelowThresholds; each new Segment copies x, y and z and gets
     * value 1.0 when the cell value is at or below the threshold.
     */
    public static Vector classifyGridBelowThresholds(Segment[] g3, Vector thresholds)
    {
        Vector bins = new Vector();
        for(int i = 0;  i<thresholds.size();i++)
        {
           
           Segment[] bin = new Segment[g3.length];
           double val = (Double)thresholds.get(i);
          
              
                for(int j=0;j<g3.length;j++)
                {
                    Segment pp = new Segment();
                    
                    if(g3[j].value<=val)
                    { 
                        pp.x=g3[j].x;
                         pp.y=g3[j].y;
                          pp.z=g3[j].z;
                          pp.value=1.0;
                        bin[j]=pp;
                    } else {
                        
                             pp.x=g3[j].x;
                         pp.y=g3[j].y;
                          pp.z=g3[j].z;
                          pp.value=0.0;
                        bin[j]=pp;
                    } 
                }
            
            bins.add(bin);
        }
        return bins;
    }
    
    // Sill of each indicator bin: p*(1-p), p being the share of points marked 1.0.
    public static HashMap computeBinVariance(Vector bins)
    {
        HashMap vars = new HashMap();
        for(int i = 0; i<bins.size();i++)
        {
            // The cast only accepts bins from the Point3d classifiers; a Vector of Segment arrays
            // here throws ClassCastException and belongs in computeGridBinVariance.
            Point3d[] bin = (Point3d[])bins.get(i);
            int count = 0;
            for(int j=0;j<bin.length;j++)
            {
                if(bin[j].z==1.0)count++;
            }
            // Example: 4 of 10 points marked gives prob 0.4 and variance 0.4 * 0.6 = 0.24. A
            // zero-length bin divides 0 by 0 and stores NaN.
            double prob = (double)count/(double)bin.length;
            double var = prob*(1-prob);
            // Keys are the bin indexes autoboxed to Integer, so key i belongs to threshold i of
            // the classifier that built the bins.
            vars.put(i,var);
        }
        return vars;
    }
    
    /**
     * Grid version of computeBinVariance over Segment bins, counting cells whose value is exactly
     * 1.0; it also prints each bin's variance and proportion to standard output.
     */
    public static HashMap computeGridBinVariance(Vector bins)
    {
        
        HashMap vars = new HashMap();
        for(int i = 0; i<bins.size();i++)
        {
            Segment[] bin = (Segment[])bins.get(i);
            int count = 0;
            for(int j=0;j<bin.length;j++)
            {
                if(bin[j].value==1.0)count++;
            }
            double prob = (double)count/(double)bin.length;
            double var = prob*(1-prob);
            vars.put(i,var);
            System.out.println("for binary: " +i+"    a sill is calculated: "+var+"    with prob.: "+prob);
        }
        return vars;
    }
   /**
    * Results go into endIsos, and ps itself is left unchanged. isoCount, sumOfDif and maxOfDif are
    * only added to, never reset, so they accumulate over calls; the caller creates them, and all
    * four output arrays must be at least ps.length long.
    */
   public static void updateIsotonicBounds(int direction, double[] ps, double[] endIsos, int[] isoCount, double[] sumOfDif, double[] maxOfDif) {
    
        double[] lowerBounds = new double[ps.length];
        double[] upperBounds = new double[ps.length];
    
        // clamp the values into [0, 1]
        for(int i = 0; i< ps.length; ++i)
        {
            if(ps[i]<0.0)
            {
                lowerBounds[i]=0.0;
                upperBounds[i]=0.0;
            } else {
                if(ps[i]>1.0) 
                {
                    lowerBounds[i]=1.0;
                    upperBounds[i]=1.0;
                } else {
                   lowerBounds[i]=ps[i];
                   upperBounds[i]=ps[i]; 
                }
            }
        }
       
        
        // Example: ps [0.2, 0.6, -0.1] clamps to [0.2, 0.6, 0.0], sums to 0.8 and becomes [0.25,
        // 0.75, 0.0]. If no positive value remains, the sum is forced to 1, so the zeros stay
        // zeros instead of dividing by zero.
        if(direction == 0)
        { // normalize here so that this sums 1
            double sum = 0.0;
            for (int i = 0; i<ps.length; ++i)
            {
                sum += lowerBounds[i] ;
            }
            
            if(sum<=0.0)sum=1.0;
            
            for (int i = 0; i<ps.length; ++i)
            {
                endIsos[i] =  lowerBounds[i]/sum;
            }
        } 
        else 
        { // upward pass: make the lower bounds non-decreasing
            
            // The forward running maximum and the backward running minimum are both
            // non-decreasing, so their average is too. Example: ps [0.2, 0.5, 0.3] gives lower
            // [0.2, 0.5, 0.5], upper [0.2, 0.3, 0.3] and endIsos [0.2, 0.4, 0.4].
            for(int i = 1; i< ps.length; ++i)
            {
                  if(lowerBounds[i]<lowerBounds[i-1])
                  {
                    lowerBounds[i] = lowerBounds[i-1];
                  }
            }
            // now apply from top
            for(int i = ps.length-2; i>=0; --i)
            {
                if(upperBounds[i]>upperBounds[i+1]) 
                {
                  upperBounds[i] = upperBounds[i+1];
                }
            }
      
             for (int i = 0; i<ps.length; ++i)
            {
                endIsos[i] =  0.5*(lowerBounds[i]+upperBounds[i]);
            }
       }
         
       // record how often and how much each value was corrected
       for (int i = 0; i<ps.length; ++i)
       {
             // The comparison is exact, so clamped inputs and any change from the normalizing
             // division count as corrections as well; in the example above, indexes 1 and 2 each
             // record a difference of about 0.1.
             if(ps[i]!=endIsos[i])
             {
                  double dif = Math.abs(ps[i]-endIsos[i]);
                  isoCount[i]++;
                  sumOfDif[i]+=dif;
                  maxOfDif[i]=Math.max(maxOfDif[i], dif);
             }
       }
   }
    
}
