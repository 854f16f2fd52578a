/*
 * Holds the geometry of a regular grid (origin, cell counts, cell widths), its loading metadata
 * and value tables, and six arrays of cell-face segments, one per axis direction. buildScene
 * removes hidden faces: for each direction it clips every visible face against the opposite-facing
 * faces that lie in the same plane. It uses ScanlineClipper as shared static state, and either
 * counts the remaining spans or emits them into a VertexBatch. The coordinate methods map cell
 * indices to world positions. applyCentering must run before the loadedX/Y/Z counts are used,
 * since they stay 0 until then.
 */
package app.voxel.io;

import app.render.VertexBatch;

import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * Geometry and cell data of a grid model.
 */
public class VoxelGrid{
    /**
     * Is this a three-dimensional grid ?
     */
    public boolean is3D=false;
    /**
     * Is this a two-dimensional grid ?
     */
    public boolean is2D=false;
    /**
     * Origin coordinates.
     */
    public float originX;
    public float originY;
    public float originZ;
    /**
     * Number of cells in each direction.
     */
    public int countX;
    public int countY;
    public int countZ;
    /**
     * Cell widths in each direction.
     */   
    public float cellWidthX;
    public float cellWidthY;
    public float cellWidthZ;  
    public Vector fieldNames=new Vector();
    public Vector fieldTypes=new Vector();
    public Hashtable attributeTable=null;
    public Hashtable cellTable=new Hashtable();
    public Hashtable indexTable=new Hashtable();
    public Hashtable[] cellTables=null;
    public Hashtable[] cellTablesB=null;
    /**
     * Number of leading lines GridFileReader skips before it reads data.
     */
    public int headerLines=0;
    public String descriptor=null;
    public float valueScale;
    public float noDataValue=1e33f;
    public float minValue,maxValue;
    public String noDataText="NaN";
    /**
     * When true, applyCentering treats the origin as the centre of the first cell and moves it
     * back by half a cell.
     */
    boolean centered=false;
    int sortIndexA=0,sortIndexB=0,sortIndexC=0;
    /**
     * The path GridFileReader opens.
     */
    public String filePath;
    public String zipPath=null;
    public String tmpFileName=null;
    public boolean xyIrregular=false;
    public String title=null;
    /**
     * Cell counts that bound GridFileReader; applyCentering copies them from countX/Y/Z.
     */
    public int loadedX=0,loadedY=0,loadedZ=0;
    public float sampleStepX,sampleStepY;
    /**
     * For grids that are not 3D, rangeMinZ and rangeMaxZ give the z span that coordinateZ splits
     * into steps.
     */
    public float rangeMinX,rangeMinY,rangeMinZ;
    public float rangeMaxX,rangeMaxY,rangeMaxZ;
    public Segment[] cellsA=null;
    /**
     * cellsB holds the +x faces and cellsC the -x faces; buildScene clips each set against the
     * other.
     */
    Segment[] cellsB=null,cellsC=null;
    /**
     * cellsD and cellsE are the +y and -y faces, and cellsF holds the +z faces.
     */
    Segment[] cellsD=null,cellsE=null,cellsF=null;
    /**
     * The -z faces, paired with cellsF in buildScene.
     */
    Segment[] cellsG=null;  
    public String formatName=null;
    public boolean loaded=false;
    public boolean integerFieldsOnly=false;
    public String missingValueText="9999.9";
    public int lastIndexA=-1,lastIndexB=-1,lastIndexC=-1;
    public int lastIndexD=-1;
    public float[][][] valuesA=null,valuesB=null,valuesC=null,valuesD=null;
    public Vector tempPaths=new Vector();
    /**
     * Clips the cell faces in all six directions and either counts the
     * remaining spans or emits the visible faces into the batch.
     */
    public int buildScene(boolean countOnly,VertexBatch batch3D){
        // pcount sums ScanlineClipper span counts and grows only when countOnly is true. Otherwise
        // the result is 0 and the faces go to batch3D, which the counting pass never touches.
        int pcount=0;
        Segment w;
        // A null cellsB is taken to mean the faces have not been built; the other five arrays are
        // used without a null check.
        if(cellsB==null) return 0;
        long time1=System.currentTimeMillis();
        int i=0;
        int jStart=0;
        int kStart;
        // In the +z pass, each cellsF face sets the clip region to its x/y rectangle, and the
        // opposite faces in the window are then carved out of it. Example: a +z face covering x
        // 0..2, y 0..2 at minZ 3 and a -z face covering x 1..2, y 0..2 with maxZ 3 leave only x
        // 0..1 to emit.
        while(i<cellsF.length){// Start of loop for +z direction
            if(cellsF[i].visible) ScanlineClipper.setClipBounds(cellsF[i].minX,cellsF[i].minY,cellsF[i].maxX,cellsF[i].maxY);
            double currentZ=cellsF[i].minZ;
            kStart=jStart;
            // Moves jStart to the first cellsG entry whose maxZ lies beyond this plane. The early
            // break assumes cellsG is ordered by ascending maxZ, so cellsG[kStart..jStart) is the
            // window of candidate blockers.
            for(int j=jStart;j<cellsG.length;j++) if(cellsG[j].maxZ>currentZ){
                jStart=j; break;
            }
            // Consecutive cellsF faces with the same minZ share the window found above instead of
            // rescanning cellsG.
            while(cellsF[i].minZ==currentZ){ // Re-use of segment (optimization)
                for(int j=kStart;j<jStart;j++){
                    w=cellsG[j];                    
                    if(w.minX>=cellsF[i].maxX) continue;
                    // A blocker that lies entirely to the left of this face is skipped, and kStart
                    // moves up to it so the next face in the run resumes scanning there.
                    if(w.maxX<=cellsF[i].minX){
                        kStart=j; continue;
                    }
                    if(!w.visible) continue;
                    if(w.minY>=cellsF[i].maxY) continue;
                    if(w.maxY<=cellsF[i].minY) continue;
                    if(!cellsF[i].visible) continue;
                    // Subtract current segment :
                    ScanlineClipper.carveRect(w.minX, w.minY, w.maxX, w.maxY);
                }            
                // Whatever is left after carving is the visible part; direction code 0 marks +z.
                if(cellsF[i].visible&&!ScanlineClipper.isEmpty()){
                    if(!countOnly) ScanlineClipper.emitFace(0,cellsF[i],batch3D);
                    else pcount+=ScanlineClipper.getSpanCount();
                }
                i++;
                if(i==cellsF.length) break;
                // Sets the clip region for the next face before the while test decides whether
                // that face is still in the same plane. If it is not, the outer loop sets the same
                // bounds again.
                if(cellsF[i].visible) ScanlineClipper.setClipBounds(cellsF[i].minX,cellsF[i].minY,cellsF[i].maxX,cellsF[i].maxY);
            }
        }// Ende Loop über +z Richtung
        // Start loop for -z direction :
        i=cellsG.length-1;
        // The -z pass mirrors the +z pass from the other end. cellsG is walked downward, and the
        // blockers are cellsF faces whose minZ is at or above this face's maxZ, found by scanning
        // cellsF downward.
        jStart=i;
        while(i>=0){
            if(cellsG[i].visible) ScanlineClipper.setClipBounds(cellsG[i].minX,cellsG[i].minY,cellsG[i].maxX,cellsG[i].maxY);
            double currentZ=cellsG[i].maxZ;
            kStart=jStart;
            for(int j=kStart;j>=0;j--) if(cellsF[j].minZ<currentZ){
                jStart=j; break;
            }
            while(cellsG[i].maxZ==currentZ){ // Re-use of segment (optimization)
                for(int j=kStart;j>jStart;j--){
                    w=cellsF[j];                    
                    // Because the scan runs in descending order, a blocker lying entirely to the
                    // right is the one that moves kStart.
                    if(w.minX>=cellsG[i].maxX){
                        kStart=j; continue;
                    }
                    if(w.maxX<=cellsG[i].minX) continue;
                    if(!w.visible) continue;
                    if(w.minY>=cellsG[i].maxY) continue;
                    if(w.maxY<=cellsG[i].minY) continue;
                    if(!cellsG[i].visible) continue;
                    ScanlineClipper.carveRect(w.minX, w.minY, w.maxX, w.maxY);
                }           
                if(cellsG[i].visible&&!ScanlineClipper.isEmpty()){
                    // Direction code 1 marks -z.
                    if(!countOnly) ScanlineClipper.emitFace(1,cellsG[i],batch3D);
                    else pcount+=ScanlineClipper.getSpanCount();
                }
                i--;
                if(i==-1) break;
                if(cellsG[i].visible) ScanlineClipper.setClipBounds(cellsG[i].minX,cellsG[i].minY,cellsG[i].maxX,cellsG[i].maxY);
            }
        }  // End of loop for -z direction.
        // Start loop for +x direction :
        i=0;
        // The +x pass clips in the y/z plane: cellsB faces at minX are carved by cellsC faces
        // whose maxX does not pass that plane.
        jStart=0;
        while(i<cellsB.length){
            if(cellsB[i].visible) ScanlineClipper.setClipBounds(cellsB[i].minY,cellsB[i].minZ,cellsB[i].maxY,cellsB[i].maxZ);
            double currentX=cellsB[i].minX;
            kStart=jStart;
            for(int j=jStart;j<cellsC.length;j++) if(cellsC[j].maxX>currentX){
                jStart=j; break;
            }
            while(cellsB[i].minX==currentX){ // Re-use of segment (optimization)
                for(int j=kStart;j<jStart;j++){
                    w=cellsC[j];                    
                    // This is a break rather than a continue. Once a blocker starts at or past
                    // this face's maxY, the later entries are taken to lie further along y and
                    // cannot overlap.
                    if(w.minY>=cellsB[i].maxY) break;
                    if(w.maxY<=cellsB[i].minY){
                        kStart=j; continue;
                    }
                    if(!w.visible) continue;
                    if(w.minZ>=cellsB[i].maxZ) continue;
                    if(w.maxZ<=cellsB[i].minZ) continue;
                    if(!cellsB[i].visible) continue;
                    ScanlineClipper.carveRect(w.minY,w.minZ,w.maxY,w.maxZ);
                }           
                if(cellsB[i].visible&&!ScanlineClipper.isEmpty()){
                    // Direction code 2 marks +x.
                    if(!countOnly) ScanlineClipper.emitFace(2,cellsB[i],batch3D);
                    else pcount+=ScanlineClipper.getSpanCount();
                }
                i++;
                if(i==cellsB.length) break;
                if(cellsB[i].visible) ScanlineClipper.setClipBounds(cellsB[i].minY,cellsB[i].minZ,cellsB[i].maxY,cellsB[i].maxZ);
            }
        } // Ende Loop für +x direction
        // Start loop for -x direction :
        i=cellsC.length-1;
        // The -x pass walks cellsC downward, with cellsB faces at or beyond its maxX plane as
        // blockers, clipped in y/z.
        jStart=i;
        while(i>=0){
            if(cellsC[i].visible) ScanlineClipper.setClipBounds(cellsC[i].minY,cellsC[i].minZ,cellsC[i].maxY,cellsC[i].maxZ);
            double currentX=cellsC[i].maxX;
            kStart=jStart;
            for(int j=kStart;j>=0;j--) if(cellsB[j].minX<currentX){
                jStart=j; break;
            }
            while(cellsC[i].maxX==currentX){ // Re-use of segment (optimization)
                for(int j=kStart;j>jStart;j--){
                    w=cellsB[j];                    
                    if(w.minY>=cellsC[i].maxY){
                        kStart=j; continue;
                    }
                    // A blocker that ends at or below this face's minY ends the scan, the
                    // descending counterpart of the break in the +x pass.
                    if(w.maxY<=cellsC[i].minY) break;
                    if(!w.visible) continue;
                    if(w.minZ>=cellsC[i].maxZ) continue;
                    if(w.maxZ<=cellsC[i].minZ) continue;
                    if(!cellsC[i].visible) continue;
                    ScanlineClipper.carveRect(w.minY, w.minZ, w.maxY, w.maxZ);
                }           
                if(cellsC[i].visible&&!ScanlineClipper.isEmpty()){
                    if(!countOnly) ScanlineClipper.emitFace(3,cellsC[i],batch3D);
                    else pcount+=ScanlineClipper.getSpanCount();
                }
                i--;
                if(i==-1) break;
                if(cellsC[i].visible) ScanlineClipper.setClipBounds(cellsC[i].minY,cellsC[i].minZ,cellsC[i].maxY,cellsC[i].maxZ);
            }
        } // Ende des Schleifendurchlaufs für die -x direction
        // Start Schleife in +y direction :
        i=0;
        // The +y pass clips in the x/z plane, testing cellsD faces at minY against cellsE faces
        // whose maxY does not pass it. A blocker that starts at or past the face's maxX ends the
        // scan early.
        jStart=0;
        while(i<cellsD.length){ // Loop for +y direction starts
            if(cellsD[i].visible) ScanlineClipper.setClipBounds(cellsD[i].minX,cellsD[i].minZ,cellsD[i].maxX,cellsD[i].maxZ);
            double currentY=cellsD[i].minY;
            kStart=jStart;
            for(int j=jStart;j<cellsE.length;j++) if(cellsE[j].maxY>currentY){
                jStart=j; break;
            }
            while(cellsD[i].minY==currentY){ // Re-Use of segment (optimization):
                for(int j=kStart;j<jStart;j++){
                    w=cellsE[j];                    
                    if(w.minX>=cellsD[i].maxX) break;
                    if(w.maxX<=cellsD[i].minX){
                        kStart=j; continue;
                    }
                    if(!(w.visible)) continue;
                    if(w.minZ>=cellsD[i].maxZ) continue;
                    if(w.maxZ<=cellsD[i].minZ) continue;
                    if(!cellsD[i].visible) continue;
                    ScanlineClipper.carveRect(w.minX, w.minZ, w.maxX, w.maxZ);
                }            
                if(cellsD[i].visible&&!ScanlineClipper.isEmpty()){
                    if(!countOnly) ScanlineClipper.emitFace(4,cellsD[i],batch3D);
                    else pcount+=ScanlineClipper.getSpanCount();
                }        
                i++;
                if(i==cellsD.length) break;
                if(cellsD[i].visible) ScanlineClipper.setClipBounds(cellsD[i].minX,cellsD[i].minZ,cellsD[i].maxX,cellsD[i].maxZ);
            }
        }//  Ende der Schleife in +y direction
        i=cellsD.length-1;
        jStart=i;
        // The -y pass walks cellsE downward, with cellsD faces at or beyond its maxY plane as
        // blockers, clipped in x/z.
        while(i>=0){//  Beginn der Schleife mit -y direction
            if(cellsE[i].visible) ScanlineClipper.setClipBounds(cellsE[i].minX,cellsE[i].minZ,cellsE[i].maxX,cellsE[i].maxZ);
            double currentY=cellsE[i].maxY;
            kStart=jStart;
            for(int j=kStart;j>=0;j--) if(cellsD[j].minY<currentY){
                jStart=j; break;
            }
            while(cellsE[i].maxY==currentY){ // Re-use of segment (optimization)
                for(int j=kStart;j>jStart;j--){
                    w=cellsD[j];                    
                    if(w.minX>=cellsE[i].maxX){
                        kStart=j; continue;
                    }
                    if(w.maxX<=cellsE[i].minX) break;
                    if(!(w.visible)) continue;
                    if(w.minZ>=cellsE[i].maxZ) continue;
                    if(w.maxZ<=cellsE[i].minZ) continue;
                    if(!cellsE[i].visible) continue;
                    ScanlineClipper.carveRect(w.minX, w.minZ, w.maxX, w.maxZ);
                }            
                if(cellsE[i].visible&&!ScanlineClipper.isEmpty()){
                    // Direction code 5 marks -y, the last of the six directions.
                    if(!countOnly) ScanlineClipper.emitFace(5,cellsE[i],batch3D);
                    else pcount+=ScanlineClipper.getSpanCount();
                }
                i--;
                if(i==-1) break;
                if(cellsE[i].visible) ScanlineClipper.setClipBounds(cellsE[i].minX,cellsE[i].minZ,cellsE[i].maxX,cellsE[i].maxZ);            
            }
        } // Ende des -y direction schleifendurchlaufs            
        long time2=System.currentTimeMillis();
        // Prints the elapsed time for whichever pass ran.
        if(countOnly) System.out.println("Time to check visibility (milli seconds)= "+(time2-time1));
        else System.out.println("Time to build 3D scene (milli seconds)= "+(time2-time1));
        return pcount;
    }
    /**
     * Returns the x coordinate for the given index.
     */
    public double coordinateX(int i){
        // Example: originX 10 and cellWidthX 2 give 16 for index 3; the sum is computed in float
        // and then widened to double.
        return originX+i*cellWidthX;
    }
    /**
     * Returns the y coordinate for the given index.
     */
    public double coordinateY(int i){
        // Same form as coordinateX, using originY and cellWidthY.
        return originY+i*cellWidthY;
    }
    /**
     * Returns the z coordinate for the given index.
     */
    public double coordinateZ(int i){
        // is3D selects the real cell spacing; otherwise z is taken from the stored z range.
        if(is3D){
            return originZ+i*cellWidthZ;
        }
        // Example: rangeMinZ 0 and rangeMaxZ 50 give steps of 0.5, so index 10 maps to 5.
        return rangeMinZ+i*((rangeMaxZ-rangeMinZ)/100);// bei 2D-Daten ist der z-Bereich in 100 Schritte geteilt
    }
    /**
     * Shifts the origin by half a cell if the grid is centered and takes
     * over the cell counts.
     */
    public void applyCentering(){
        // Moves the origin from the centre of the first cell to its corner: originX 5 with
        // cellWidthX 2 becomes 4. A second call would shift it by another half cell.
        if(centered){
        	originX-=(cellWidthX/2);
            originY-=(cellWidthY/2);
            originZ-=(cellWidthZ/2);
        }              
        // VoxelData sizes its arrays from the loaded counts, which stay 0 until this runs.
        loadedX=countX;
        loadedY=countY;
        loadedZ=countZ;
    }
}
