package app.idw;

import app.math.Cell3d;
import app.math.Point3d;
import app.math.Segment;
import app.sort.DistanceComparator;
import app.sort.DistanceComparator2;
import app.sort.Sorter;
import app.ui2.LinearFit;
import app.ui2.PolygonSet;

import java.util.Vector;

import javax.swing.JProgressBar;

/**Inverse distance weighting on 2D and 3D grids*/
public class GridInterpolator {
    /**
     * Shifted copies of the input, set by computeTorlevan; idwGrid2D reads them and reorders them
     * while sorting.
     */
    private static Segment[] gridPoints;
    private static  double[]trend;
    private static  double[]torlevanFit; 
    private static boolean useTrend=true;
    
    private static  double minX=1e33;
    private static  double maxX=-1e33;
    private static  double minY=1e33;
    private static  double maxY=-1e33;
      
    private static double minZ=1e33;
    private static double maxZ=-1e33;
    
    private static  double maxDistance=1e33;
    
    /**determine a torlevan-function for a given set of points*/
    public static void computeTorlevan(Point3d[]pointArray){
                            
        gridPoints=new Segment[pointArray.length];      
        
        //bounding box
        minX=1.0e33;
        maxX=-1.0e33;
        minY=1.0e33;
        maxY=-1.0e33;
        for ( int i =0; i < pointArray.length; i++){
            if(pointArray[i].x<minX)minX=pointArray[i].x;
            if(pointArray[i].x>maxX)maxX=pointArray[i].x;
            if(pointArray[i].y<minY)minY=pointArray[i].y;
            if(pointArray[i].y>maxY)maxY=pointArray[i].y;                                  
        }
        
        for ( int i =0; i < pointArray.length; i++){
            // Shifting by the minimum corner makes all x and y non-negative; the trend and all
            // distances are computed in this frame.
            gridPoints[i]=new Segment(pointArray[i].x-minX, pointArray[i].y-minY,pointArray[i].z,0);
        }
                
        trend=LinearFit.fit(gridPoints);
        System.out.println("Trend ="+trend[0]+"  "+trend[1]+"  "+trend[2]);
                
        for(int i=0;i<gridPoints.length;i++) {
            if(useTrend){
                // With trend 0.5, -0.2, 10 a point at x=4, y=5 has trend value 11, so z=14 becomes
                // the residual 3.
                double val=trend[0]*gridPoints[i].x+trend[1]*gridPoints[i].y+trend[2];
                gridPoints[i].z=gridPoints[i].z-val;
            }
        }
                        
                                            
        //1.Calculate the experimental semivariogram
        
        //calculate max. distance between two points =diagonal/2
        maxDistance=Math.sqrt((maxX-minX)*(maxX-minX)+(maxY-minY)*(maxY-minY));
        // Half the bounding box diagonal: a 300 by 400 box gives 500/2=250, so each of the 100
        // lags below is 2.5 wide.
        maxDistance=maxDistance/2.0f;//shorten distance    
        
        System.out.println("Max distance "+maxDistance);
                    
        //subdivide distance into intervals
        int numLags=100;
        double lagWidth=maxDistance*0.01;
        double lagWidthDiv2=lagWidth/2.0f;
        
        double[] semivariogram=new double[numLags];
        int[] numPairWithinLag=new int[numLags];

        
        for(int h=0;h<gridPoints.length-1;h++){
            for(int i=h+1;i<gridPoints.length;i++){
                                
                double dx=gridPoints[h].x-gridPoints[i].x;
                double dy=gridPoints[h].y-gridPoints[i].y;
                double dist=Math.sqrt(dx*dx+dy*dy);
                                
                for(int j=0;j<semivariogram.length;j++){
                    // Each lag j accepts distances between (j-0.5)*lagWidth and (j+1.5)*lagWidth,
                    // so neighbouring lags overlap and a pair usually counts in two lags. With
                    // lagWidth 2.5 a distance of 3 falls in lag 0 (-1.25 to 3.75) and lag 1 (1.25
                    // to 6.25).
                    if(dist>j*lagWidth-lagWidthDiv2&&dist<(j+1)*lagWidth+lagWidthDiv2){
                        //add squared difference                        
                        semivariogram[j]+=(gridPoints[h].z-gridPoints[i].z)*(gridPoints[h].z-gridPoints[i].z);                        
                        numPairWithinLag[j]++;
                    }
                    // Lag j+1 starts at (j+0.5)*lagWidth, so once the distance is below that no
                    // later lag can take the pair. Pairs farther than 100.5 lag widths reach no
                    // lag at all.
                    if(dist<(j+1)*lagWidth-lagWidthDiv2)break;                    
                }
            }
        }
        
        //Calculate average for each lag
        for(int i=0;i<semivariogram.length;i++){
            // A lag with a zero sum is marked -1 and left out of the fit; this covers empty lags
            // and also lags whose pairs all have equal z.
            if(semivariogram[i]!=0){
                // Semivariance is the mean squared difference halved: sum/(2*pairs).
                semivariogram[i]=semivariogram[i]/(2*numPairWithinLag[i]); 
            }else{
                semivariogram[i]=-1;
            }
        }
                
        //add points to point-array
        Vector tmp=new Vector();
        for(int i=0;i<semivariogram.length;i++){
            if(semivariogram[i]!=-1){            
                // x is the lag centre, y the semivariance and z the pair count; lag 3 of width 2.5
                // sits at 8.75.
                tmp.add(new Point3d(i*lagWidth+lagWidth/2.0f,semivariogram[i],numPairWithinLag[i]));
            }
        }
    
        //fit theoretical torlevan
        Point3d[] semiTorlevanCloud=new Point3d[tmp.size()];
        for(int i=0;i<semiTorlevanCloud.length;i++){
            semiTorlevanCloud[i]=(Point3d)tmp.get(i);
        }
        torlevanFit=LinearFit.fit(semiTorlevanCloud);//fit linear torlevan
        System.out.println("y = "+torlevanFit[0]+" *x + "+torlevanFit[1]);
       
        // A negative intercept from the linear fit is raised to zero.
        if(torlevanFit[1]<0)torlevanFit[1]=0;
        
    }

       
     
    /**Calculate IDW on a grid
     @param pointArray			points used for the interpolation
     @param lowerleft_x			x start-coordinate of the grid
     @param lowerleft_y			y start-coordinate of the grid
     @param xspacing			columnwidth
     @param yspacing			rowwidth
     @param cols                columns
     @param rows				rows of the grid
     @param maxPoints			number of nearest points used, all points if below 1
     @param pow					calculate weights as 1/pow(distance,pow)
     @param useTr				remove a linear trend before interpolating
     @param pBar				optional progress bar
     */
    public static Vector idwGrid2D( Point3d[] pointArray, double lowerleft_x, double lowerleft_y,
    double xspacing, double yspacing, int cols,int rows, int maxPoints,double pow, 
    boolean useTr,JProgressBar pBar){
            
        long startTime=0;
        startTime=System.currentTimeMillis();

        
        // 2D cells are numbered row by row with x fastest: cell i is column i%cols, row i/cols, so
        // with 10 columns cell 23 is column 3, row 2.
        int N=cols*rows;
       
        // Set before computeTorlevan so the trend is removed there and added back below under the
        // same flag.
        useTrend=useTr;
        double[] out=new double[N];
        double[] outVar=null;
        
        
        
                
        //calculate variogrammodel
        computeTorlevan(pointArray);
        
        //calculate max. distance used
        maxDistance=Math.pow(maxDistance,pow);
    
                
        double value=0;
        double weight=0;
        double sum=0;
        
        
           
                
       //for all cells of the grid
       Point3d source;
       double dx,dy;
       int MaxPoints=maxPoints;
       // Values below 1 or above the point count mean all points are used.
       if(MaxPoints<1||MaxPoints>gridPoints.length)MaxPoints=gridPoints.length;
       System.out.println("Maxpoints for IDW "+MaxPoints+"  "+maxPoints);
		 
       Sorter sorter=new Sorter();
       boolean found;
      
      // Percent per cell; the bar is repainted only when the whole percentage changes.
      float percent= (float)100/(float)N;
      int percentTmp=0;
        
       for(int i=0;i<N; i++){
                                  
            
          if(pBar!=null ){
            if(percentTmp!=(int)(i*percent)){
                percentTmp=(int)(i*percent);
                pBar.setValue(percentTmp);
                pBar.update(pBar.getGraphics());   
            }
          }
            
          //coordinates of current grid cell
          source = new Point3d(lowerleft_x + (i%cols)*xspacing,
                    lowerleft_y + (i/cols)*yspacing,0);
                    
          // The data points were shifted by minX and minY and the trend was fitted in that frame,
          // so the cell is shifted the same way before distances and the trend are evaluated.
          source.x-=minX;
          source.y-=minY; 
           
          //inverse distance weighting algorithm        
          sum=0; 
          weight=0;  
          value=0;
          
          found=false;
          for(int j=0;j<gridPoints.length;j++){
            dx=(source.x-gridPoints[j].x);
            dy=(source.y-gridPoints[j].y);
            double distance=Math.sqrt(dx*dx+dy*dy);
            gridPoints[j].extra=distance;
          }
          // Sorting reorders gridPoints in place by the distance stored in extra; the loop below
          // takes the first MaxPoints entries as the neighbours.
          sorter.sort(gridPoints,new DistanceComparator(),false);                  
          for(int j=0;j<MaxPoints;j++){   
            // A cell within 1e-6 of a data point takes that point's value directly, which also
            // keeps the division by d away from zero.
            double d =gridPoints[j].extra;
            
            //do not extrapolate values!  
            if(d<0.000001){//if grid-points comes close to data-point
                value=gridPoints[j].z;
                found=true;                 
                break;
            }
            // Weight is 1/d^pow. With pow 2, values 10 and 20 at distances 1 and 2 get weights 1
            // and 0.25, giving (10+5)/1.25=12.
            d=Math.pow(d,pow);
            sum+=gridPoints[j].z/d;
            weight+=1/d;            
          }   
          if(found==false){
            value=sum/weight;
          }
           
           
          //if used de-trend values 
          out[i]=value;       
          // Adds back the trend removed in computeTorlevan, evaluated at the shifted cell
          // position just as it was fitted.
          if(useTrend==true){  
            double val=trend[0]*source.x+trend[1]*source.y+trend[2];
            out[i]+=val;
          }
                   
       }
       
       Vector  aResultVector=new Vector();
       aResultVector.add(out);
               
       if(true){
            double elapsedTimeSec = (System.currentTimeMillis()-startTime)/1000.0;
            System.out.println("IDW procedure. Took " + elapsedTimeSec + " seconds.");       
       }
        
       return aResultVector; 
    }


    

    /*makes input values of the 3D IDW routine insensitive for translation*/
    public static Cell3d[] normalizePoints(Segment[] pointArray){
        Cell3d[] result=new Cell3d[pointArray.length];
        
                
        // Bounds are reset here and kept in the static fields, because idwGrid3D subtracts the
        // same minimums from each grid cell.
        maxZ=-1.0e33;
        minZ=1.0e33;
        
        minX=1.0e33;
        maxX=-1.0e33;
        minY=1.0e33;
        maxY=-1.0e33;
        for(int i=0;i< pointArray.length; i++){
            if(pointArray[i].x<minX)minX=pointArray[i].x;
            if(pointArray[i].x>maxX)maxX=pointArray[i].x;
            if(pointArray[i].y<minY)minY=pointArray[i].y;
            if(pointArray[i].y>maxY)maxY=pointArray[i].y;
            if(pointArray[i].z<minZ)minZ=pointArray[i].z;
            if(pointArray[i].z>maxZ)maxZ=pointArray[i].z;
        }
        
        for(int i=0;i< pointArray.length; i++){
            // All three coordinates are shifted so the minimum corner becomes the origin.
            result[i]=new Cell3d(pointArray[i].x-minX,pointArray[i].y-minY,pointArray[i].z-minZ,pointArray[i].value);  
        }
        
        
        
        return result;
    }


    
    public  static Vector idwGrid3D( Segment[] pointArray_in, double lowerleft_x, double lowerleft_y, double lowerleft_z,
    double xspacing, double yspacing, double zspacing, int cols,int rows,int depth, int maxPoints, double zExaggeration, 
    double pow,JProgressBar pBar, PolygonSet aClipPoly){
        
        System.out.println("Start IDW 3D -> max. number of points :"+maxPoints+" exageration :"+zExaggeration+" pow of weighting :"+pow);
        // A maxPoints larger than the point count, or 0, means all points are used.
        maxPoints=(maxPoints>pointArray_in.length)?pointArray_in.length:maxPoints;
        maxPoints=(maxPoints==0)? pointArray_in.length:maxPoints;
        

        long startTime=0;
        startTime=System.currentTimeMillis();

              
        //initialize
        int outputNumCols=cols;
        int outputNumRows=rows;
        int nz=depth;
        double outputGridSpaceX=xspacing;
        double outputGridSpaceY=yspacing;
        double outputGridSpaceZ=zspacing;
        double outputMinX=lowerleft_x;;
        double outputMinY=lowerleft_y;
        double outputMinZ=lowerleft_z;
  
        double val;
        double sum=0;
        double weight=0;
        double dx,dy,dz,d;
        double outMinWeight=1e33;
        double outMaxWeight=-1e33;
        boolean found=false;
        boolean insidePoly=true;
  
        //generate normalized points
        Cell3d[] pointArray=normalizePoints(pointArray_in);
        
        int count=0;      
        int cellsize = outputNumCols * outputNumRows * nz;
        double value;
        
       
        double[] out=new double[cellsize];
        double[] out_err=null;
        
              
       System.out.println("Columns to calculate : "+outputNumCols);
       
       
       Sorter sorter=new Sorter();  
       Cell3d[] sortedArray=null;
       if(maxPoints!=0){
            sortedArray=new Cell3d[maxPoints];//points containing minimum distance from source
       }else{
            sortedArray=pointArray;
       }
       Point3d source;
       
       
       for(int i=0;i<outputNumCols;i++){//for all columns
                       
         for(int j=0;j<outputNumRows;j++){//for all rows
            for(int k=0;k<nz; k++){//for all depths in this column
             
             //coordinates of current grid cell
             source=new Point3d(
                lowerleft_x + i*outputGridSpaceX,
                lowerleft_y + j*outputGridSpaceY,
                lowerleft_z + k*outputGridSpaceZ
             ); 

            
             insidePoly=true;
             if(aClipPoly!=null){ 
                // The clip polygon is tested with the unshifted coordinates, so this test must
                // come before the shift below.
                if(aClipPoly.contains(source.x ,source.y)==false){
                    insidePoly=false;                
                }
             }         
             //shift grid
             source.x-=minX;
             source.y-=minY;
             source.z-=minZ;  
             
             // The 3D output is ordered with depth fastest, then rows, then columns. With nz=5 and
             // 4 rows, cell i=2, j=1, k=3 lands at 3+5+40=48. This differs from the 2D order.
             count=k+j*nz+i*nz*outputNumRows; 
             if(insidePoly==false){//not inside polygon
                 // Cells outside the clip polygon get this fixed marker value and are not
                 // interpolated.
                 out[count]=9.999999944957273E32;
                 continue;
             }else{   
                 //calculate distance from all points
                 for(int h=0;h<pointArray.length;h++){
                   dx=(source.x-pointArray[h].x);
                   dy=(source.y-pointArray[h].y);
                   // Vertical separation is scaled before the distance is formed; with
                   // exaggeration 10 a height difference of 2 counts as 20.
                   dz=(source.z-pointArray[h].z)*zExaggeration;
                       
                   d=Math.sqrt(dx*dx+dy*dy+dz*dz);   
                   pointArray[h].distance=d;
                 }
                 
                 sorter.sort(pointArray,new DistanceComparator2(),false);      
                 
                 for(int h=0;h<maxPoints;h++){
                    sortedArray[h]=pointArray[h];//containing only nearest neighbours
                 }       
                 
                 
                 
                 
                 //Apply IDW value from the nearest points             
                 sum=0;
                 weight=0;     
                 found=false;
                 for(int n=0;n<sortedArray.length;n++) {   
                    d=sortedArray[n].distance;  
                    //do not extrapolate values!
                    if(d<0.000001){//if grid-point is close to a data-point!
                        value=sortedArray[n].value;
                        out[count]=value;
                        found=true;
                        break;
                    }
                    d=Math.pow(d,pow);               
                    sum+=sortedArray[n].value/d;            
                    weight+=1/d;
                 }                
                 if(found==false){//IDW
                    val=sum/weight;
                    out[count]=val;
                 }
             }   
             
        }
       }
       System.out.println("Column "+i+" calculated");
       if(pBar!=null){
            // Progress is reported per finished column: column 10 of 50 shows 20 percent.
            int percent=(int)((double)i/(double)outputNumCols*100);
            pBar.setValue(percent);
            pBar.update(pBar.getGraphics());   
       }
    }
    
    
    //fill the output-container
    Vector  aResultVector=new Vector();
    aResultVector.add(out);
               
   
    double elapsedTimeSec = (System.currentTimeMillis()-startTime)/1000.0;
    System.out.println("Finished IDW procedure. Took " + elapsedTimeSec + " seconds.");
    System.out.println("Weights ->  min : "+outMinWeight+" max :"+outMaxWeight);
    
    
    
    return aResultVector;   
}

}
