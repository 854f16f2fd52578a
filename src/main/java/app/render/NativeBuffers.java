package app.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Direct buffers in native byte order, the layout OpenGL pointer calls read.
 */
public class NativeBuffers {

	public static ByteBuffer allocate(int nBytes){
		
		 ByteBuffer b =  ByteBuffer.allocateDirect(nBytes);	// allocate a direct byte buffer of the requested size
		 b.order(ByteOrder.nativeOrder());
		 return b;
	 }
	
	 public static FloatBuffer allocateFloats(int n){
		 // Four bytes per float, so n = 1000 allocates 4000 bytes.
		 return allocate(4 * n).asFloatBuffer();
	 }
	 
	 public static IntBuffer allocateInts(int n){
		 return allocate(4 * n).asIntBuffer();
	 }
	 
	 public static FloatBuffer copyFloats(FloatBuffer in){
		 // Returns a new buffer at position 0 holding in.remaining() floats.
		 FloatBuffer b =  toByteBuffer(in).asFloatBuffer();
		 return b;
	 }
	 
	 public static ByteBuffer toByteBuffer(FloatBuffer in){
		 // copies the remaining floats; the position of the input is restored
		 int nBytes = 4 * in.remaining();
		 ByteBuffer b = allocate(nBytes);
		 in.mark();
		 b.asFloatBuffer().put(in);
		 in.reset();
		 b.rewind();
		 return b;
	 }
	
}
