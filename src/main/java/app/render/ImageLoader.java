/*
 * Loads an image from a file inside a folder or from an entry in a zip or jar archive, then blocks
 * until it has finished loading. readZipImage picks the source: for a directory path it lets the
 * Toolkit read the named file; otherwise it reads the whole archive entry into a byte array and
 * decodes that. Exceptions are printed and leave the image null.
 */
package app.render;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipFile;

import javax.swing.JComponent;

public class ImageLoader extends JComponent {
	private static Frame frame = new Frame();
	public static Image loadImage(String path, String entryName,Component comp) {
	      Image image = null;
	      image=readZipImage(path,entryName);
	      MediaTracker tracker=new MediaTracker(comp);
	      tracker.addImage(image,1);
	      try{
	    	  // waitForAll returns only once every tracked image has finished loading or failed,
	    	  // so the caller gets an image whose loading is complete.
	    	  tracker.waitForAll();
	      }catch(Exception e){
	    	  System.out.println(e);
	      }
	      return image; 
	   }
	private static Image readZipImage(String path, String entryName){
		Image image=null;
		// Run from a class folder instead of a jar, the entry is a file in that folder.
		File folder=new File(path);
		if(folder.isDirectory()){
			File entryFile=new File(folder, entryName);
			return entryFile.isFile() ? Toolkit.getDefaultToolkit().createImage(entryFile.getAbsolutePath()) : null;
		}
		ZipFile zf=null;
		try{
		zf=new ZipFile(new File(path));
		java.io.InputStream in= zf.getInputStream(zf.getEntry(entryName));
		if(in!=null){
		byte[] buf=new byte[128];
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		int n=0;
		// read the whole entry into memory before decoding it
		while(true){
			n=in.read(buf);
		   
			// read returns a negative count only at end of stream, so the collected bytes are
			// decoded only once the entry has been read in full.
			if(n<0){
				buf=out.toByteArray();
				out.flush();
				image=Toolkit.getDefaultToolkit().createImage(buf);
				break;
			}
			out.write(buf,0,n);
		}	
		}
		    
		}catch(Exception e){
		   System.out.println(e);

		}finally{
			// Closing in finally releases the archive on success and on any exception.
			if(zf!=null){
				try{
					zf.close();
				}catch(Exception e){
					System.out.println(e);
				}
			}
		}
			    
		return image;
	}
}
