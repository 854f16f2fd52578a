/*
 * Holds a material's lighting options, scalar surface properties and texture map paths, and turns
 * the diffuse map file into a GL texture id on first use. loadTexture stores the id in textureId,
 * so the image is read and uploaded at most once until resetTextureId sets it back to -1. A
 * missing file, a failed load or a -1 id from the loader clears diffuseMap, so every later call
 * returns -1 at once.
 */
package contour;

import com.jogamp.opengl.GL2;
import image.JaiImageLoader;
import app.render.TextureLoader;
import app.model.RenderOptions;

import java.io.File;

public class Material {

        public RenderOptions ambient = new RenderOptions();
        public RenderOptions diffuse = new RenderOptions();
        public RenderOptions specular = new RenderOptions();
        public RenderOptions emission = new RenderOptions();
        
        public int shininess = 0;
        public boolean transparent = false;
        public double alpha = 0;
        public double density = 0;
        public double refraction = 0;
        public double sharpness = 0;
        
        public String ambientMap;
        public String diffuseMap;
        public String specularMap;
        public String emissiveMap;
        public String bumpMap;
        public String alphaMap;
        public String displacementMap;
        public String normalMap;
        
        public int displayList = -1;
        public String name;
        
        /**
         * -1 means no texture has been built yet for diffuseMap; the constructor starts it there.
         */
        private int textureId;
                

        public Material(String name)
        {
        	ambientMap = null;
        	diffuseMap = null;
        	specularMap = null;
        	emissiveMap = null;
        	bumpMap = null;
        	alphaMap = null;
        	displayList = -1;
        	this.name = name;
        	textureId = -1;
        }
        
        /**
         * Only clears the cached id, so the next loadTexture call reads and uploads the file
         * again.
         */
        public void resetTextureId(){textureId = -1;}
        
        public RenderOptions getDiffuse(){return diffuse;}


	/**
	 * Returns the cached id when there is one, otherwise builds it from the diffuseMap path; gl is
	 * handed to TextureLoader, so it must belong to the context that will draw with the texture.
	 */
	public int loadTexture(GL2 gl)
    {
		if (diffuseMap == null) return -1;
		
		if (textureId == -1)
		{
	    	File f = new File (diffuseMap);
	    	if (f.exists())
	    	{
	    		try {
	        	    textureId = TextureLoader.loadTexture(gl, JaiImageLoader.loadImage(diffuseMap));
	        	    if (textureId == -1) 
	        	    {
	        	    	System.out.println("failled to build texture :"+diffuseMap);
	        	    	// Dropping the path stops later calls from retrying a file that has
	        	    	// already failed.
	        	    	diffuseMap = null;
	        	    	return -1;
	        	    }
	        	    else System.out.println("textur build from :"+diffuseMap+" number = "+textureId);
	    		}
	        	catch(Exception e) {System.out.println("Unable to load image: "+diffuseMap);diffuseMap = null;return -1;}
	    	}
	    	else diffuseMap = null;
		}
        
        return textureId;
        
    }
       
       
}
