/*
 * Collects vertex coordinates, with optional normals, colors and texture coordinate sets, into
 * fixed-size direct float blocks borrowed from the shared pool MainApp.floatBuffers, and draws
 * them block by block with client-side arrays. The constructor takes blocks from the pool and
 * release returns them, so each batch should be released once done. The add methods write each
 * stream in order, moving to the next block when one is full; rewindAll resets positions before
 * draw or a refill. attribMode 0 keeps vertices only, 1 adds normals and 2 adds normals and
 * colors.
 */
package app.render;

import app.MainApp;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import java.nio.FloatBuffer;
import java.util.Vector;

public class VertexBatch {
	
	 /**
	  * mode takes MODE_WIRE or MODE_SOLID and picks the primitive in draw; MODE_NONE, MODE_SMOOTH
	  * and MODE_COLORED are the attribMode values.
	  */
	 public static int MODE_SOLID = 1;
	 public static int MODE_WIRE = 0;
	 
	 public static int MODE_NONE = 0;
	 public static int MODE_SMOOTH = 1;
	 public static int MODE_COLORED = 2;
	 
	 /**
	  * Each stream has a cursor: the block being filled and the floats already in it; the count
	  * arrays keep the filled length of each block.
	  */
	 private int cBufIndex = 0;
	 
	 private int cCount = 0;

	 private int[] _colorCounts;
	 private int mode = MODE_WIRE;
	  
	 private int blockSize = MainApp.bufferSizeFloats;
	 
	 private int nBufIndex = 0;
	 private int nCount = 0;
	 private int[] _normalCounts;
		
	 private int bufferCount = 1;
	 private int tBufIndex = 0;
	 private int tCount = 0;
	 private int[] _texCounts;
	 private int tSetIndex = -1;
	 private FloatBuffer[] _colorBuffers;
	 private FloatBuffer[] _normalBuffers;
	 private FloatBuffer[] _texBuffers;
	 
	 /**
	  * One array of bufferCount blocks per texture set, with its count array; the list index is
	  * what addTexSet returns.
	  */
	 private Vector _texBuffersList = new Vector(); 
	 private Vector _texCountsList = new Vector();
	 
	 private FloatBuffer[] _vertexBuffers;
	
	 private int attribMode = 0;
	 
	 private int vBufIndex = 0;
	 private int vCount = 0;
	 private int[] _vertexCounts;
	 
	 /**
	  * False when the pool had no capacity; the arrays then stay null, draw only prints, and the
	  * add methods throw NullPointerException.
	  */
	 public boolean allocated = true;
	 
	 /**
	  * bufferCount = vertexSize / blockSize + 1 blocks per stream: with blockSize 900, 1800 floats
	  * take 3 and 0 still takes 1; attribMode 2 needs three streams, 9 blocks. Missing blocks are
	  * allocated into the pool before they are taken from its front.
	  */
	 public VertexBatch(final int vertexSize, final int attribMode, final int mode){
		 
		 this.attribMode = attribMode;
		 this.mode = mode;
		 
		 blockSize = MainApp.bufferSizeFloats;
		 bufferCount = vertexSize / blockSize + 1;
		 
		 int totCount = bufferCount ;
		 
		 if (this.attribMode > 0)
			 totCount += bufferCount ;
		 if (this.attribMode == 2 )
			 totCount += bufferCount ;
		 
		 if (!MainApp.hasBufferCapacity(totCount)){
			 allocated = false;
			 return;
		 }
		 //need more 3d buffers
		 if((totCount - MainApp.floatBuffers.size()) > 0){
			 MainApp.allocateBuffers((totCount - MainApp.floatBuffers.size())); 
		 }
		 
		 _vertexBuffers = new FloatBuffer[bufferCount];
		 _vertexCounts = new int[bufferCount];
		 if (this.attribMode > 0){
			 _normalBuffers = new FloatBuffer[bufferCount]; 
			 _normalCounts = new int[bufferCount];
		 }
		 	
		 if (this.attribMode == 2 ){
			_colorBuffers = new FloatBuffer[bufferCount];
			_colorCounts = new int[bufferCount];
		}
		 
		for (int i = 0; i < bufferCount; i++){
			_vertexBuffers[i] = MainApp.floatBuffers.get(0);
			MainApp.floatBuffers.removeElementAt(0);
			_vertexBuffers[i].rewind();
			
			if (this.attribMode > 0){
				_normalBuffers[i] = MainApp.floatBuffers.get(0);
				MainApp.floatBuffers.removeElementAt(0);
				_normalBuffers[i].rewind();
			}
			if (this.attribMode == 2 ){
				_colorBuffers[i] = MainApp.floatBuffers.get(0);
				MainApp.floatBuffers.removeElementAt(0);
				_colorBuffers[i].rewind();
			}
		}
		 
	 }
	 
	 public void setTexSet(int set){
		 tSetIndex = set;
	 }
	 
	 /**
	  * Returns the new set's index, or -1 when the pool cannot grow. The one texture cursor is
	  * reset here and shared by all sets, so fill a set fully before writing another.
	  */
	 public int addTexSet(){
		 
		 boolean success = true;
		
		 if (bufferCount > MainApp.floatBuffers.size())
			 success = MainApp.allocateBuffers(bufferCount - MainApp.floatBuffers.size());
		 
		 if (!success)
			 return -1;
		 
		 FloatBuffer[] texBuffers = new FloatBuffer[bufferCount];
		 int [] tCounts = new int[bufferCount];
		 
		 for (int i = 0; i < texBuffers.length; i++){
			 texBuffers[i] = MainApp.floatBuffers.get(0);
			 MainApp.floatBuffers.removeElementAt(0);
			 texBuffers[i].rewind();
		 }
		 
		
		 _texBuffersList.add(texBuffers);
		 _texCountsList.add(tCounts);
		 
		 tBufIndex = 0;
		 tCount = 0;
		 
		return _texBuffersList.size() - 1;
	 }
	 
	 /**
	  * A second call returns nothing more. Blocks go back unrewound, but the constructor and
	  * addTexSet rewind each block they take.
	  */
	 public void release() {
		 if (_vertexBuffers != null) {
			 for (int i = 0; i < _vertexBuffers.length; i++) {
				 MainApp.floatBuffers.add(_vertexBuffers[i]);
				 _vertexBuffers[i] = null;
				 if (this.attribMode > 0) {
					 MainApp.floatBuffers.add(_normalBuffers[i]);
					 _normalBuffers[i] = null;
				 }
				 if (this.attribMode == 2) {
					 MainApp.floatBuffers.add(_colorBuffers[i]);
					 _colorBuffers[i] = null;
				 }
			 }
		 }
		 for (int i = 0; i < _texBuffersList.size(); i++) {
			 FloatBuffer[] texBuffers = (FloatBuffer[]) _texBuffersList.get(i);
			 for (int k = 0; k < texBuffers.length; k++)
				 MainApp.floatBuffers.add(texBuffers[k]);
		 }
		 _texBuffersList.clear();
		 _texCountsList.clear();
		 _vertexBuffers = null;
		 _normalBuffers = null;
		 _colorBuffers = null;
		 _texBuffers = null;
		 _normalCounts = null;
		 _texCounts = null;
		 _colorCounts = null;
		 _vertexCounts = null;
	 }
	 /**
	  * Fill positions must be rewound first (rewindAll), since JOGL starts each array at its
	  * buffer's current position.
	  */
	 public void draw(final GL2 gl, final GLU glu, final String programName){
		 
		 if (_vertexBuffers == null){
			 System.out.println("vertex buffer is null - can not draw 3D element");
			 return;
		 }
		 // The program is bound only when useShaders; otherwise whatever program is bound stays
		 // in use.
		 if (MainApp.useShaders){
			 if (programName != null)
				 gl.glUseProgram(ShaderPrograms.getShaderProgram(gl, glu, programName));
			 else
				 gl.glUseProgram(0);
		 }
		
			
		 if (attribMode == 2 ){
			 gl.glEnable(GL2.GL_COLOR_MATERIAL);
		 }
		 
		 gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
		 if (attribMode > 0){
			 gl.glEnableClientState(GL2.GL_NORMAL_ARRAY );
		 }
		 
		 if (attribMode == 2 ){
			 gl.glEnableClientState(GL2.GL_COLOR_ARRAY);
		 }
	     
		 if (tSetIndex > -1){
			 gl.glEnableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
		 }
	     
	     for (int i = 0; i < _vertexBuffers.length; i++){
	    	 // an empty block ends the filled part of the batch
	    	 if (_vertexCounts[i] == 0)
				break;
		     gl.glVertexPointer(3, GL2.GL_FLOAT, 0, _vertexBuffers[i]);
		     if (this.attribMode > 0){
		    	 gl.glNormalPointer(GL2.GL_FLOAT, 0, _normalBuffers[i]);
		     }
		     if (this.attribMode == 2 ){
		    	 gl.glColorPointer(3, GL2.GL_FLOAT, 0, _colorBuffers[i]);
		     }
		     
			 if (tSetIndex > -1){
				gl.glTexCoordPointer(2, GL2.GL_FLOAT, 0, ((FloatBuffer [])_texBuffersList.get(tSetIndex))[i]);  
			 }
		     		
		     // MODE_WIRE draws triangles, any other mode quads; 900 floats in a block give 300
		     // vertices.
		     if (mode == MODE_WIRE) {
					gl.glDrawArrays(GL2.GL_TRIANGLES, 0, _vertexCounts[i] / 3);
			 } else {
				 gl.glDrawArrays(GL2.GL_QUADS, 0, _vertexCounts[i] / 3);
			 }	
	    	 
	     }
	     
	     gl.glDisableClientState(GL2.GL_VERTEX_ARRAY );
	     if (this.attribMode > 0){
	    	 gl.glDisableClientState(GL2.GL_NORMAL_ARRAY );
	     }
	     
	     if (this.attribMode == 2 ){
			 gl.glDisableClientState(GL2.GL_COLOR_ARRAY);
		 }
	     
	     if (tSetIndex > -1){
	    	 	gl.glDisableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
		 }
	     // Disabled whatever its state was before draw.
	     gl.glDisable(GL2.GL_COLOR_MATERIAL);
	 }
	 /**
	  * Colors and normals use the vertex block size, three floats per vertex, so their blocks line
	  * up with the vertex blocks drawn with them.
	  */
	 public void addColor(final float c){
		 if (cCount >= blockSize){
			 cBufIndex++;
			 cCount = 0;
		 }
		 _colorBuffers[cBufIndex].put(c);
		 cCount++;
		 _colorCounts[cBufIndex] = cCount;
		 
	 }
	 public void addNormal(final float c){
		 if (nCount >= blockSize){
			 nBufIndex++;
			 nCount = 0;
		 }
		 _normalBuffers[nBufIndex].put(c);
		 nCount++;
		 _normalCounts[nBufIndex] = nCount;
		 
	 }
	 
	 public void addTexCoord(final float c, final int texBufIndex){
		 
		 this._texCounts = (int[])this._texCountsList.get(texBufIndex);
		 this._texBuffers = (FloatBuffer[]) this._texBuffersList.get(texBufIndex);
		 
		 // A texture block holds blockSize / 3 * 2 floats, two per vertex for as many vertices as
		 // a vertex block: 600 floats for 300 vertices when blockSize is 900.
		 if (tCount >= blockSize / 3 * 2){
			 tBufIndex++;
			 tCount = 0;
		 }
		 _texBuffers[tBufIndex].put(c);
		 tCount++;
		 _texCounts[tBufIndex] = tCount;
		
	 }
	 
	 /**
	  * A new block starts after blockSize floats whichever coordinate is written, so vertices stay
	  * whole only when blockSize is a multiple of 3. The floats go in as x, y, z of one vertex after
	  * the other, whichever of the three methods writes them (callers use them in either order), so
	  * each is shifted by the view's offset of its place in the vertex.
	  */
	 private double offsetOfNext(){
		 // With blockSize 900, the first float of block 1 has place (900 + 0) % 3 = 0, an x, and
		 // the fifth float of block 0 has place 4 % 3 = 1, a y.
		 int place = (vBufIndex * blockSize + vCount) % 3;
		 return place == 0 ? MainApp.offsetX : place == 1 ? MainApp.offsetY : MainApp.offsetZ;
	 }

	 /**
	  * Writes the next coordinate; see offsetOfNext.
	  */
	 public void addVertexX(final double x){
		 if (vCount >= blockSize){
			 vBufIndex++;
			 vCount = 0;
		 }
		 // Subtracted in double, then narrowed to float.
		 _vertexBuffers[vBufIndex].put((float)(x - offsetOfNext()));
		 vCount++;
		 _vertexCounts[vBufIndex] = vCount;
		
		 
	 }
	 public void addVertexY(final double y){
		 if (vCount >= blockSize){
			 vBufIndex++;
			 vCount = 0;
		 }
		 _vertexBuffers[vBufIndex].put((float)(y - offsetOfNext()));
		 vCount++;
		 _vertexCounts[vBufIndex] = vCount;
		 
	 }
	 public void addVertexZ(final double z){
		 if (vCount >= blockSize){
			 vBufIndex++;
			 vCount = 0;
		 }
		 _vertexBuffers[vBufIndex].put((float)(z - offsetOfNext()));
		 vCount++;
		 _vertexCounts[vBufIndex] = vCount;
		
	 }
	 
	 	
	 
	 /**
	  * Resets positions and cursors of the streams this batch has; the count arrays are kept, so
	  * draw still sees what was written. rewindColors alone needs attribMode 2, rewindNormals
	  * attribMode above 0.
	  */
	 public void rewindAll(){
		 rewindVertices();
		 if (this.attribMode > 0){
			 rewindNormals();
		 }
		 if (this.attribMode == 2 ){
			 rewindColors();
		 }
		 if (tSetIndex > -1){
			 rewindTexCoords();
		 }
	 }
	 public void rewindColors(){
		 
		 for (int i = 0; i < _colorBuffers.length; i++)
			 _colorBuffers[i].rewind();
		 cBufIndex = 0;
		 cCount = 0;
	 }
	 public void rewindNormals(){
		
		 for (int i = 0; i < _normalBuffers.length; i++)
			 _normalBuffers[i].rewind();
		 nBufIndex = 0;
		 nCount = 0;
	
	 }
	
	 public void rewindTexCoords(){
		
		 for (int i = 0; i < _texBuffersList.size(); i++){
			 _texBuffers = (FloatBuffer [])_texBuffersList.get(i);
			 for (int k = 0; k < this._texBuffers.length; k++)
				 _texBuffers[k].rewind();
			 tBufIndex = 0;
			 tCount = 0;
		 }
	
	 }
	 public void rewindVertices(){
		
		 for (int i = 0; i < _vertexBuffers.length; i++)
			 _vertexBuffers[i].rewind();
		 
		 vBufIndex = 0;
		 vCount = 0;
		 
	 }
}
