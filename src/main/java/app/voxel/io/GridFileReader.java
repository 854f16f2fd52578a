/*
 * Reads a grid file line by line after skipping its header, and stops after
 * loadedX*loadedY*loadedZ lines, returning null from then on.
 */
package app.voxel.io;

import java.io.FileReader;
import java.io.LineNumberReader;

/**
 * Reads lines from a grid-file sequentially.
 */
public class GridFileReader {
    public GridFileReader(VoxelGrid spec){
           this.spec=spec;
           try{
               this.reader=new LineNumberReader(new FileReader(spec.filePath));
               for(int i=0;i<spec.headerLines;i++) reader.readLine();
           } catch(Exception exc){exc.printStackTrace();}
    }
    public void close(){
        try{
            reader.close();
        }catch(Exception exc){ exc.printStackTrace();}
    }
    public String readNextLine(){
        // j counts z, k counts y and i counts x, and they advance before each read. With
        // loadedX=1, loadedY=1 and loadedZ=2, two lines are returned and the third call gives
        // null.
        if(i>=spec.loadedX) return null;
        try{
            j++;
            if(j==spec.loadedZ){
                j=0;
                k++;
            }
            if(k==spec.loadedY){
                k=0;
                i++;
            }
            return reader.readLine();
        }catch(Exception exc){
            exc.printStackTrace();
        }
        return null;
    }
    LineNumberReader reader=null;
    int i,j,k;
    VoxelGrid spec;
}
